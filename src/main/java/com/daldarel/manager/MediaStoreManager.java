/*
 * Counts the media files on the external volume by category and totals their sizes, and asks the
 * system media scanner to index files. init runs refreshMediaCategory for six categories. Each
 * call runs one aggregate MediaStore query filtered by buildSelectionByCategory, and
 * setCategoryInfo stores the single result row in the shared MediaInfo map, keyed by category. The
 * scan methods are separate from the counting path: they only request indexing and do not refresh
 * MediaInfo.
 */
package com.daldarel.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.daldarel.util.CategoryInfo;
import com.daldarel.util.CommonHelper;

import java.io.File;
import java.util.HashMap;

public class MediaStoreManager {
	/**
	 * Holds at most one entry per category. An entry is replaced each time that category's query
	 * returns a row; a failed query leaves the earlier entry as it was.
	 */
	public HashMap<FileCategory, CategoryInfo> MediaInfo;
	private Context mContext;
	public static final String LOG_TAG = "pzx - MediaStore";
	/**
	 * Passed to every getContentUri call to pick the primary external storage volume.
	 */
	public static final String volumeName = "external";

	
	public MediaStoreManager(Context context) {
		mContext = context;
		MediaInfo = new HashMap<FileCategory, CategoryInfo>();
	}

	public void init() {
		// music data
		Uri music = MediaStore.Audio.Media.getContentUri(volumeName);
		refreshMediaCategory(FileCategory.Music, music);
		// video data
		Uri video = MediaStore.Video.Media.getContentUri(volumeName);
		refreshMediaCategory(FileCategory.Video, video);
		// picture data
		Uri pic = MediaStore.Images.Media.getContentUri(volumeName);
		refreshMediaCategory(FileCategory.Picture, pic);

		// Doc, Zip and Apk all query this generic files table, so only their selection strings
		// tell them apart.
		Uri files = MediaStore.Files.getContentUri(volumeName);
		// doc data

		refreshMediaCategory(FileCategory.Doc, files);
		// zip data
		refreshMediaCategory(FileCategory.Zip, files);
		// apk data
		refreshMediaCategory(FileCategory.Apk, files);
	}

	/**
	 * The projection asks the provider for aggregates, so the cursor holds one row: column 0 is
	 * the matching row count and column 1 is the byte total. Returns false, leaving MediaInfo
	 * untouched for fc, when the query gives a null cursor or no row.
	 */
	private boolean refreshMediaCategory(FileCategory fc, Uri uri) {
		boolean bInit = false;
		String[] mProjection = { "COUNT(*)", "SUM(_size)" };
		String select = buildSelectionByCategory(fc);
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(uri, mProjection, select, null, null);
		if (cur == null) {
			Log.e(LOG_TAG, "fail to query uri:" + uri);
			return bInit;
		}

		if (cur.moveToNext()) {
			// Example: three matching files of 100, 200 and 50 bytes give count 3 and size 350.
			setCategoryInfo(fc, cur.getLong(0), cur.getLong(1));
			Log.e(LOG_TAG, "Retrieved " + fc.name() + " info >>> "
					+ "count:" + cur.getLong(0) + " size:" + cur.getLong(1));
			bInit = true;
		}
		// Reached on both the row and no-row paths; the null-cursor branch has already returned.
		cur.close();
		return bInit;
	}

	/**
	 * Builds a new CategoryInfo on every call and overwrites any entry already stored for the same
	 * category.
	 */
	private void setCategoryInfo(FileCategory fc, long count, long size) {
		CategoryInfo cInfo = new CategoryInfo();
		cInfo.setFileCategory(fc);
		cInfo.setCount(count);
		cInfo.setSize(size);
		MediaInfo.put(fc, cInfo);
	}

	/**
	 * Null means no WHERE clause, so every row of the queried table is counted. Theme, Doc, Zip
	 * and Apk get a filename suffix filter; Doc takes the suffixes of
	 * Constants.DOCUMENT_EXTENSION.
	 */
	public String buildSelectionByCategory(FileCategory cat) {
		String selection;
		switch (cat) {
		case Theme:
			selection = "_data LIKE '%.mtz'";
			break;
		case Doc:
			// Each term matches a suffix of the full path in _data, so "/sdcard/a/report.docx"
			// matches '%.docx' but not '%.doc'. SQLite's LIKE ignores ASCII case, so ".PDF" also
			// matches.
			selection = "_data LIKE '%.pdf' OR _data LIKE '%.ppt' OR _data LIKE '%.pptx'"
					+ " OR _data LIKE '%.doc' OR _data LIKE '%.docx' OR _data LIKE '%.xls'"
					+ " OR _data LIKE '%.xlsx' OR _data LIKE '%.txt'";
			break;
		case Zip:
			selection = "_data LIKE '%.zip' OR _data LIKE '%.rar'";
			break;
		case Apk:
			selection = "_data LIKE '%.apk'";
			break;
		default:
			selection = null;
			break;
		}
		return selection;
	}

	/**
	 * MediaScannerConnection.scanFile returns before the scan finishes, so the two requests only
	 * start in this order; their completions can come in any order.
	 */
	public void allScan() {
		// scan OTG_Photo folder firstly
		MediaScannerConnection
				.scanFile(
						mContext,
						new String[] { CommonHelper.getRootPath()+ "/sdcard1/OTG_Photo" },
						null, null);
		// then scan other folder
		MediaScannerConnection.scanFile(mContext, new String[] { CommonHelper.getRootPath()}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					// Only logs; it is called once for each path that is scanned.
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});
	}

	public void fileScan(String fName) {
		Uri data = Uri.parse("file:///" + fName);
		mContext.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}

	/**
	 * Connects when constructed, scans its one file once connected, and disconnects when that scan
	 * completes, so each instance handles a single file.
	 */
	class SingleMediaScanner implements
			MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection mMs;
		private File mFile;

		public SingleMediaScanner(Context context, File f) {
			mFile = f;
			mMs = new MediaScannerConnection(context, this);
			mMs.connect();
		}

		public void onMediaScannerConnected() {
			mMs.scanFile(mFile.getAbsolutePath(), null);
		}

		public void onScanCompleted(String path, Uri uri) {
			mMs.disconnect();
		}

	}

	/**
	 * init fills only Music, Video, Picture, Doc, Zip and Apk. Besides those filters,
	 * buildSelectionByCategory gives a filter only to Theme; every other value gets null.
	 */
	public enum FileCategory {
		All, Music, Video, Picture, Theme, Doc, Zip, Apk, Custom, Other, Favorite,
	}
}

/*
 * Maps file extensions to MIME types through a fixed table and starts the right viewer for a file.
 * Pictures go to PhotoFullScreenActivity with the URL list and the tapped position. Videos and
 * audio go to any app that plays them. Router files go to a download that opens them once fetched.
 * One shared instance keeps the Context from the latest getInstance call, and openFile and
 * openSmbFile use that Context.
 */
package com.daldarel.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.daldarel.view.PhotoFullScreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds a file's MIME type from its extension and opens files with the apps that show them.
 */
public class OpenFile {

	private static OpenFile mOpenFile;
	/**
	 * Keys are lower-case extensions without the dot, filled once by the static block.
	 */
	private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();
	private Context mContext;

	static {
		String[][] types = { { "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" },
				{ "png", "image/png" }, { "gif", "image/gif" }, { "bmp", "image/bmp" },
				{ "mp4", "video/mp4" }, { "3gp", "video/3gpp" }, { "mov", "video/quicktime" },
				{ "mpeg", "video/mpeg" }, { "mpg", "video/mpeg" }, { "avi", "video/x-msvideo" },
				{ "mp3", "audio/mpeg" }, { "wav", "audio/x-wav" }, { "aac", "audio/aac" },
				{ "ogg", "audio/ogg" }, { "flac", "audio/flac" }, { "aiff", "audio/x-aiff" },
				{ "txt", "text/plain" }, { "pdf", "application/pdf" },
				{ "doc", "application/msword" },
				{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
				{ "ppt", "application/vnd.ms-powerpoint" }, { "pptx", "application/vnd.ms-powerpoint" },
				{ "xls", "application/vnd.ms-excel" }, { "xlsx", "application/vnd.ms-excel" } };
		for (String[] type : types) {
			MIME_TYPES.put(type[0], type[1]);
		}
	}

	public static synchronized OpenFile getInstance(Context ctx) {
		if (mOpenFile == null) {
			mOpenFile = new OpenFile();
		}
		// The Context is replaced on every call, so a caller holding the instance from earlier now
		// starts activities from the newest Context.
		mOpenFile.mContext = ctx;
		return mOpenFile;
	}

	// Any name with no known extension is of type "*/*".
	public String getMIMEType(String name) {
		// Lower-casing lets Trip.JPG match jpg and give image/jpeg.
		String type = MIME_TYPES.get(CommonHelper.getFileExtension(name).toLowerCase());
		return type == null ? "*/*" : type;
	}

	public void openFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), getMIMEType(file.getName()));
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CommonHelper.showShortToast(mContext, "No application can open " + file.getName());
		}
	}

	/**
	 * Opens a picture in the full-screen pager, and a video or a track in a player. False for
	 * any other type, which the caller opens itself.
	 */
	public boolean OpenFileByType(Context ctx, String type, String path, String fileName,
			boolean isDriver, ArrayList<String> photoUrls, int position) {
		if (type.startsWith("image")) {
			Intent intent = new Intent(ctx, PhotoFullScreenActivity.class);
			intent.putStringArrayListExtra(Constants.PHOTO_FULL_SCREEN_URLS, photoUrls);
			intent.putExtra(Constants.PHOTO_FULL_SCREEN_POSITION, position);
			ctx.startActivity(intent);
			return true;
		}
		if (type.startsWith("video") || type.startsWith("audio")) {
			// A router path is already a URL and is parsed as one; a phone path is a file path.
			Uri uri = isDriver ? Uri.parse(path) : Uri.fromFile(new File(path));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, type.substring(0, type.indexOf("/")) + "/*");
			try {
				ctx.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				CommonHelper.showShortToast(ctx, "Unable to play");
			}
			// True even when no player was found, because the toast has already told the user.
			return true;
		}
		return false;
	}

	public void openSmbFile(String url, String fileName) {
		// The download runs through DownloadFileToLocalToOpen with the shared Context.
		new DownloadFileToLocalToOpen(fileName, mContext).execute(url);
	}
}

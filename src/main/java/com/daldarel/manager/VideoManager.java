/*
 * Reads video rows from a caller-given MediaStore URI and WHERE clause and groups them by bucket
 * display name into a map of lists. Each row becomes a VideosBean, and rows whose file no longer
 * exists on disk are skipped. The map and key list are instance fields, so repeated calls on one
 * instance add to earlier results instead of starting over.
 */
package com.daldarel.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.daldarel.model.VideosBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoManager {
	/**
	 * Maps bucket name to its videos. It builds up across calls and is returned as is, not copied.
	 */
	private HashMap<String, ArrayList<VideosBean>> mBucketVideos = new HashMap<String, ArrayList<VideosBean>>();

	/**
	 * Bucket names in first-seen order, each added once when its list is created.
	 */
	private ArrayList<String> mKey = new ArrayList<String>();

	public VideoManager() {
	}

	/**
	 * Returns null when the query yields no cursor; mCategory is not read. The order of columns
	 * fixes the indexes 0 to 4 read below.
	 */
	public HashMap<String, ArrayList<VideosBean>> getLocalVideos(Context context, Uri mBaseUri,
			String mWhereClause, MediaStoreManager.FileCategory mCategory) {
		String[] columns = { MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.SIZE,
				MediaStore.MediaColumns.DISPLAY_NAME,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns._ID };
		Cursor c = context.getContentResolver().query(mBaseUri, columns,
				mWhereClause, null, null);

		if (c != null) {
			int count = c.getCount();
			// The loop is bounded by getCount, so with zero rows nothing is read and the
			// moveToFirst result does not matter.
			c.moveToFirst();
			for (int i = 0; i < count; i++) {
				String path = c.getString(0); // path
				long size = c.getLong(1); // size
				String name = c.getString(2); // name
				String bucket_name = c.getString(3); // bucketName

				int id = c.getInt(4); // fromid

				VideosBean object = new VideosBean();
				object.setId(id);
				object.setFilePath(path);
				object.setFileName(name);
				object.setSize(size);
				object.setBucketName(bucket_name);

				File f = new File(path);
				// Skips index rows whose file has been deleted; unlike PictureManager, zero-size
				// files are kept.
				if (f.exists()) {
					ArrayList<VideosBean> list;
					if (mBucketVideos.containsKey(bucket_name)) {
						// get the original list and add the element
						list = mBucketVideos.get(bucket_name);
						list.add(object);
					} else {
						mKey.add(bucket_name);
						// create a new list that stores elements which are
						// with the same name
						list = new ArrayList<VideosBean>();
						list.add(object);
					}
					// Stores a newly created list; for an existing key it puts back the same list.
					mBucketVideos.put(bucket_name, list);
				}

				c.moveToNext();
			}
			c.close();
		} else {
			return null;
		}
		return mBucketVideos;
	}
}

/*
 * Reads audio rows from a caller-given MediaStore URI and WHERE clause and groups them by album
 * into a map of lists. Each row becomes a MusicBean, and rows whose file no longer exists on disk
 * are skipped. The map and key list are instance fields, so repeated calls on one instance add to
 * earlier results instead of starting over.
 */
package com.daldarel.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.daldarel.model.MusicBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicManager {
	/**
	 * Maps album name to its tracks. It builds up across calls and is returned as is, not copied.
	 */
	private HashMap<String, ArrayList<MusicBean>> mBucketMusics = new HashMap<String, ArrayList<MusicBean>>();

	/**
	 * Album names in first-seen order, each added once when its bucket is created.
	 */
	private ArrayList<String> mKey = new ArrayList<String>();

	public MusicManager() {
	}

	/**
	 * Returns null when the query yields no cursor; mCategory is not read. The order of columns
	 * fixes the indexes 0 to 4 read below.
	 */
	public HashMap<String, ArrayList<MusicBean>> getLocalAlbums(Context context,
			Uri mBaseUri, String mWhereClause, MediaStoreManager.FileCategory mCategory) {
		String[] columns = { MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.SIZE,
				MediaStore.MediaColumns.DISPLAY_NAME,
				MediaStore.Audio.Media.ALBUM, MediaStore.MediaColumns._ID };
		Cursor c = context.getContentResolver().query(mBaseUri, columns,
				mWhereClause, null, null);
		
		if (c != null) {
			int count = c.getCount();
			// The loop is bounded by getCount, so with zero rows its body never runs and the
			// moveToFirst result does not matter.
			c.moveToFirst();
			for (int i = 0; i < count; i++) {
				String path = c.getString(0); // path
				long size = c.getLong(1); // size
				String name = c.getString(2); // name
				String bucket_name = c.getString(3); // bucketName

				int id = c.getInt(4); // fromid

				MusicBean object = new MusicBean();
				object.setId(id);
				object.setFilePath(path);
				object.setFileName(name);
				object.setSize(size);
				object.setBucketName(bucket_name);			
				File f = new File(path);
				// Filters out index rows whose file has been deleted since it was scanned.
				if (f.exists()) {
					ArrayList<MusicBean> list;
					// A null album name is a legal HashMap key, so all such tracks share one null
					// bucket.
					if (mBucketMusics.containsKey(bucket_name)) {
						// get the original list and add the element
						list = mBucketMusics.get(bucket_name);
						list.add(object);
					} else {
						mKey.add(bucket_name);
						// create a new list that stores elements which are
						// with the same name
						list = new ArrayList<MusicBean>();
						list.add(object);
					}
					// Needed to store a newly created list; for an existing key it puts back the
					// same list.
					mBucketMusics.put(bucket_name, list);
				}

				c.moveToNext();
			}
			c.close();
		} else{
			return null;
		}
		return mBucketMusics;
	}
}

/*
 * Reads image rows from a caller-given MediaStore URI and WHERE clause and groups them by bucket
 * display name into a map of lists. Each row becomes a PhotoBean. Rows whose file is missing or
 * whose size is zero are dropped, and checkFileExist keeps a bucket from holding the same path
 * twice, ignoring case. The map and key list are instance fields, so later calls add to earlier
 * results.
 */
package com.daldarel.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.daldarel.model.PhotoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PictureManager {
	/**
	 * Maps bucket name to its photos. It builds up across calls and is returned as is.
	 */
	private HashMap<String, ArrayList<PhotoBean>> mBucketPhotos = new HashMap<String, ArrayList<PhotoBean>>();

	private ArrayList<String> mKey = new ArrayList<String>();

	public PictureManager() {
	}

/**
 * Returns null when the query yields no cursor; mCategory is not read. Indexes 0 to 4 below follow
 * the order of columns.
 */
public HashMap<String, ArrayList<PhotoBean>> getLocalAlbums(Context context,
			Uri mBaseUri, String mWhereClause, MediaStoreManager.FileCategory mCategory) {
		String[] columns = { MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.SIZE,
				MediaStore.MediaColumns.DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns._ID };
		Cursor c = context.getContentResolver().query(mBaseUri, columns,
				mWhereClause, null, null);

		if (c != null) {
			int count = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < count; i++) {
				String path = c.getString(0); // path
				long size = c.getLong(1); // size
				String name = c.getString(2); // name
				String bucket_name = c.getString(3); // bucketName

				int id = c.getInt(4); // fromid

				PhotoBean object = new PhotoBean();
				object.setId(id);
				object.setFilePath(path);
				object.setFileName(name);
				object.setSize(size);
				// Only logs the sizes of items in Screenshots buckets; it does not change the
				// result.
				if(bucket_name != null && bucket_name.contains("Screenshots")){
					Log.i("dsd", size+"");
				}
				object.setBucketName(bucket_name);

				File f = new File(path);
				// Zero-size rows are dropped here, along with rows whose file is gone.
				if (f.exists() && size > 0) {
					ArrayList<PhotoBean> list;
					if (mBucketPhotos.containsKey(bucket_name)) {
						// get the original list and add the element
						list = mBucketPhotos.get(bucket_name);
						// Example: "/a/IMG.JPG" already stored makes "/a/img.jpg" in the same
						// bucket be skipped. The check runs only for an existing bucket, since a
						// new bucket cannot hold a duplicate. Each check is a linear scan, so
						// filling a bucket of n photos takes on the order of n² comparisons.
						if(!checkFileExist(path, list)){
							list.add(object);
						}						
					} else {
						// Bucket names are recorded in first-seen order.
						mKey.add(bucket_name);
						// create a new list that stores elements which are
						// with the same name
						list = new ArrayList<PhotoBean>();
						list.add(object);
					}
					mBucketPhotos.put(bucket_name, list);
				}

				c.moveToNext();
			}
			c.close();
		} else {
			return null;
		}
		return mBucketPhotos;
	}
	
	 // returns true if the list already holds an entry with this path (case-insensitive)
	 private boolean checkFileExist(String filePath, ArrayList<PhotoBean> list)
	    {
	        boolean contain = false;
	        for (int i = 0; i < list.size(); i++)
	        {
	        	PhotoBean photoBean = list.get(i);
	        	// Every stored path has already gone through new File(path), which throws on null,
	        	// so temPath is non-null here.
	        	String temPath = photoBean.getFilePath();          
	            
	            if (temPath.equalsIgnoreCase(filePath))
	            {
	                contain = true;
	                break;
	            }            
	        }
	        return contain;
	    }
}

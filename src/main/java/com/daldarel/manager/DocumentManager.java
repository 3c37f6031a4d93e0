/*
 * Walks a local folder tree and collects files whose extension is listed in
 * Constants.DOCUMENT_EXTENSION, grouped by the name of the folder that directly holds them.
 * Results build up in the instance's map across calls, and mKey records each bucket name in the
 * order it was first seen.
 */
package com.daldarel.manager;

import android.text.TextUtils;

import com.daldarel.model.DocumentBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DocumentManager {

	/**
	 * Keyed by folder name only, so folders with the same name in different places share one
	 * bucket.
	 */
	private HashMap<String, ArrayList<DocumentBean>> mBucketDocuments = new HashMap<String, ArrayList<DocumentBean>>();
	private ArrayList<String> mKey = new ArrayList<String>();

	public HashMap<String, ArrayList<DocumentBean>> getLocalDocuments(File file) {
		File[] listFile = file.listFiles();
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isDirectory()) {
					// The recursive call adds into the same map, so its return value isn't needed.
					getLocalDocuments(listFile[i]);
				} else {
					String extension = CommonHelper.getFileExtension(listFile[i].getName());

					// Files without an extension are skipped.
					if (!TextUtils.isEmpty(extension) && Constants.DOCUMENT_EXTENSION.contains(extension)) {
						String bucket_name = file.getName();
						DocumentBean doc = new DocumentBean();
						doc.setName(listFile[i].getName());
						doc.setFilepath(listFile[i].getPath());
						doc.setFileSize(listFile[i].length());
						doc.setBucketName(bucket_name);

						ArrayList<DocumentBean> list;
						if (mBucketDocuments.containsKey(bucket_name)) {
							list  = mBucketDocuments.get(bucket_name);
							list.add(doc);
						} else {
							mKey.add(bucket_name);
							list = new ArrayList<DocumentBean>();
							list.add(doc);
						}
						mBucketDocuments.put(bucket_name, list);

					}

				}
			}
		}
		return mBucketDocuments;
	}

}

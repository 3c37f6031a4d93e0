/*
 * Plain holder that pairs one MediaStoreManager.FileCategory with its count and size; HomeActivity
 * reads count and size to build each row's subtitle.
 */
package com.daldarel.util;

import com.daldarel.manager.MediaStoreManager;

/**
 * Count and total size of one MediaStore category, as MediaStoreManager.init reads them.
 */
public class CategoryInfo {
	MediaStoreManager.FileCategory fileCategory;
	/**
	 * Both stay 0 until set.
	 */
	long count;
	long size;

	public void setFileCategory(MediaStoreManager.FileCategory fileCategory) {
		this.fileCategory = fileCategory;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}

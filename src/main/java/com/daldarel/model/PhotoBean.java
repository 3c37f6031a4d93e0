/*
 * Plain holder for one picture's id, path, name, size and bucket name.
 */
package com.daldarel.model;

/**
 * One picture: a MediaStore row or a file found on the router.
 */
public class PhotoBean {
	/**
	 * The MediaStore _id for phone rows; callers that never set it leave it at 0, the int default.
	 */
	int id;
	String filePath;
	String fileName;
	long size;
	String bucketName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
}

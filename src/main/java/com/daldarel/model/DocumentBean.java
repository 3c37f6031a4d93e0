/*
 * Plain holder for a document's name, path, size and bucket name.
 */
package com.daldarel.model;

/**
 * One document found on the phone or the router.
 */
public class DocumentBean {
	String name;
	String filepath;
	/**
	 * A long, so sizes of 2 GiB and above fit; an int stops one byte short of 2 GiB.
	 */
	long fileSize;
	String bucketName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
}

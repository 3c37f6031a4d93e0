/*
 * Plain holder, with getters and setters, for one pending deletion; it does no work itself.
 */
package com.daldarel.model;

/**
 * One item to delete: a local path, SMB URL, Dropbox path or Drive file id, and the MediaStore _id
 * where the item came from there.
 */
public class DeleteFileBean {
	/**
	 * Stays 0, the int default, for items that have no MediaStore row.
	 */
	int id;
	String fileName;
	String fileSourcePath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSourcePath() {
		return fileSourcePath;
	}

	public void setFileSourcePath(String fileSourcePath) {
		this.fileSourcePath = fileSourcePath;
	}
}

/*
 * Carries one file-copy item between other code: an id, the parent path, the name, source and
 * destination paths, a directory flag and a size, with a getter and setter for each and no checks.
 */
package com.daldarel.model;

public class CopyFileBean {
	String fileId;
	String parentpath;
	String fileName;
	String fileSourcePath;
	String fileDestinationPath;
	/**
	 * A boxed Boolean, so it reads as null until set, and unboxing that null into a boolean throws
	 * NullPointerException.
	 */
	Boolean isDir;
	long fileSize;

	public String getParentpath() {
		return parentpath;
	}

	public void setParentpath(String parentpath) {
		this.parentpath = parentpath;
	}

	public Boolean getIsDir() {
		return isDir;
	}

	public void setIsDir(Boolean isDir) {
		this.isDir = isDir;
	}

	public String getfileId() {
		return fileId;
	}

	public void setfileId(String fileId) {
		this.fileId = fileId;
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

	public String getFileDestinationPath() {
		return fileDestinationPath;
	}

	public void setFileDestinationPath(String fileDestinationPath) {
		this.fileDestinationPath = fileDestinationPath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}

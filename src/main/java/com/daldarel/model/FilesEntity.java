/*
 * Plain holder for one listing row: name, path, kind, modification time, size and category.
 */
package com.daldarel.model;

/**
 * One row of a local or SMB folder listing. attr is 1 for a directory and 0 for a file;
 * category is 1 image, 2 video, 3 audio, 4 document, 5 other.
 */
public class FilesEntity {
	String fileName;
	String filePath;
	/**
	 * Only the values 0 and 1 have a meaning; for example, a folder Photos has attr 1 and a file
	 * notes.txt has attr 0.
	 */
	int attr;
	long lastmodif;
	long size;
	/**
	 * Codes run from 1 to 5, and an unset category reads 0, which matches none of them.
	 */
	int category;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getAttr() {
		return attr;
	}

	public void setAttr(int attr) {
		this.attr = attr;
	}

	public long getLastmodif() {
		return lastmodif;
	}

	public void setLastmodif(long lastmodif) {
		this.lastmodif = lastmodif;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
}

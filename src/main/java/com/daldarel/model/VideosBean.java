/*
 * Plain holder for one video that can be written to a Parcel and read back. The id, path, name,
 * size and bucket name travel; the thumbnail bitmap does not.
 */
package com.daldarel.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video: a MediaStore row or a file found on the router. Parcelable so that a list of them
 * can travel in an intent; the thumbnail bitmap stays behind.
 */
public class VideosBean implements Parcelable {
	int id;
	String filePath;
	String fileName;
	long size;
	String bucketName;
	/**
	 * Never written to the Parcel, so a bean rebuilt from one has a null bitmap.
	 */
	Bitmap fileBitmap;

	public VideosBean() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: int, string, string, long, string. A change
	 * to either side must be mirrored in the other.
	 */
	private VideosBean(Parcel in) {
		id = in.readInt();
		filePath = in.readString();
		fileName = in.readString();
		size = in.readLong();
		bucketName = in.readString();
	}

	/**
	 * Android uses this static CREATOR field to rebuild single beans and arrays of them from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<VideosBean> CREATOR = new Parcelable.Creator<VideosBean>() {
		public VideosBean createFromParcel(Parcel in) {
			return new VideosBean(in);
		}

		public VideosBean[] newArray(int size) {
			return new VideosBean[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(filePath);
		dest.writeString(fileName);
		dest.writeLong(size);
		dest.writeString(bucketName);
	}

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

	public Bitmap getFileBitmap() {
		return fileBitmap;
	}

	public void setFileBitmap(Bitmap fileBitmap) {
		this.fileBitmap = fileBitmap;
	}
}

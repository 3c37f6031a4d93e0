/*
 * Plain holder for one router disk's name, path and space figures.
 */
package com.daldarel.model;

/**
 * One disk of the router, parsed from /usb/disk_info. Free and total space are KiB as text.
 */
public class DiskEntity {
	String diskName;
	String diskPath;
	/**
	 * Space stays as text, so callers parse it before doing sums; for example, "2048" free means 2
	 * MiB.
	 */
	String diskFreeSpace;
	String diskTotalSpace;

	public String getDiskName() {
		return diskName;
	}

	public void setDiskName(String diskName) {
		this.diskName = diskName;
	}

	public String getDiskPath() {
		return diskPath;
	}

	public void setDiskPath(String diskPath) {
		this.diskPath = diskPath;
	}

	public String getDiskFreeSpace() {
		return diskFreeSpace;
	}

	public void setDiskFreeSpace(String diskFreeSpace) {
		this.diskFreeSpace = diskFreeSpace;
	}

	public String getDiskTotalSpace() {
		return diskTotalSpace;
	}

	public void setDiskTotalSpace(String diskTotalSpace) {
		this.diskTotalSpace = diskTotalSpace;
	}
}

/*
 * Sets where the phone keeps files fetched from the router or the clouds, and uses jcifs to move
 * single files between the phone and SMB shares. Both transfers copy through Utils.CopyStream.
 * Each reports success as a boolean and prints any exception instead of throwing it.
 */
package com.daldarel.manager;

import android.os.Environment;

import com.lanvovel.imageloader.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

/**
 * Where files from the router and the clouds are saved, and single-file SMB transfers.
 */
public class SambaManager {

	/**
	 * The external storage root, or null while it is not mounted.
	 */
	public static String SDCARD = Environment.MEDIA_MOUNTED.equals(Environment
			.getExternalStorageState()) ? Environment.getExternalStorageDirectory()
			.getPath() : null;

	/**
	 * The folder that files are downloaded to before they are opened. It is emptied before each
	 * download, so it holds nothing else.
	 */
	public static String FileDownTemploadPath = SDCARD + "/OTGDriver/Temp";

	static {
		// The folder is made once, when the class loads, and only while storage is mounted.
		if (SDCARD != null) {
			new File(FileDownTemploadPath).mkdirs();
		}
	}

	/**
	 * The router serves smb://<router>/mnt/<disk>/<path> at http://<router>/mnt/<disk>/<path>.
	 */
	public static String smbUrlToHttp(String smbUrl) {
		if (smbUrl.startsWith("smb://")) {
			return "http://" + smbUrl.substring("smb://".length());
		}
		return smbUrl;
	}

	public static boolean SmbFileDownload(String smbFileUrl, String localDir, String name) {
		// The target folder is made first so the output stream can create the file there; an
		// existing file of that name is overwritten.
		new File(localDir).mkdirs();
		try {
			InputStream in = new SmbFileInputStream(new SmbFile(smbFileUrl));
			OutputStream out = new FileOutputStream(new File(localDir, name));
			Utils.CopyStream(in, out);
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean UploadLoaclFile(String localPath, String smbDirUrl, String name) {
		if (!smbDirUrl.endsWith("/")) {
			smbDirUrl += "/";
		}
		try {
			SmbFile dir = new SmbFile(smbDirUrl);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			InputStream in = new FileInputStream(localPath);
			OutputStream out = new SmbFileOutputStream(smbDirUrl + name);
			Utils.CopyStream(in, out);
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

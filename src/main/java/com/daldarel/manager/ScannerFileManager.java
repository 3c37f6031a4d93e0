/*
 * Sends one path or a list of paths to the media scanner over a single MediaScannerConnection
 * created once per instance. ScanFile and ScanFilePaths store the pending paths in shared fields
 * and connect. FileScannerClient reads and clears those fields when connected, issues and counts
 * the scans, and disconnects after the last completion. getFilePaths lists a folder's direct
 * children in a form ScanFilePaths accepts.
 */
package com.daldarel.manager;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class ScannerFileManager {
	private Context mContext;	
	private FileScannerClient mFileScannerClient;
	private MediaScannerConnection mMediaScannerConnection;	
	/**
	 * Pending work, set by the public scan calls and read then cleared in onMediaScannerConnected.
	 */
	private String mFilePath = null;
	private ArrayList<String> mFilePaths = null;
	
	public ScannerFileManager(Context ctx) {
		this.mContext = ctx;
		mFileScannerClient = new FileScannerClient();
		mMediaScannerConnection = new MediaScannerConnection(mContext, mFileScannerClient);
	}	

	/**
	 * The path must be stored before connect, because the connected callback is what reads it.
	 */
	public void ScanFile(String filePath) {
		mFilePath = filePath;		
		mMediaScannerConnection.connect();
	}

	public void ScanFilePaths(ArrayList<String> filePaths) {
		mFilePaths = filePaths;
		mMediaScannerConnection.connect();
	}

	/**
	 * Lists direct children only, without recursion; a missing path, a plain file or a folder that
	 * cannot be read gives an empty list.
	 */
	public ArrayList<String> getFilePaths(String path) {
		ArrayList<String> filePaths = new ArrayList<String>();
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (int index = 0; files != null && index < files.length; index++) {
				filePaths.add(files[index].getPath());
			}
			return filePaths;
		}
		return filePaths;
	}

	class FileScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {		
		private int mScansLeft;

		public void onMediaScannerConnected() {
			// Counts the scans about to be issued. Example: a single path plus a list of 3 gives
			// 4, so disconnect happens after the fourth completion.
			mScansLeft = (mFilePath != null ? 1 : 0) + (mFilePaths != null ? mFilePaths.size() : 0);
			if (mFilePath != null)
			{
				mMediaScannerConnection.scanFile(mFilePath, null);
			}
			if(mFilePaths != null)
			{
				for(String p:mFilePaths){
					mMediaScannerConnection.scanFile(p, null);
				}
				
			}
			// Clearing these stops a later connect from scanning the same paths again.
			mFilePaths = null;
			mFilePath = null;
		}

		/**
		 * Disconnects once every scan asked for on connecting has completed.
		 */
		public void onScanCompleted(String path, Uri uri) {
			if (--mScansLeft <= 0) {
				mMediaScannerConnection.disconnect();
			}
		}
	};
}

/*
 * Copies selected files and folders between the device file system ("local"), SMB shares reached
 * through jcifs ("otg"), Dropbox and Google Drive, behind a progress dialog. The static
 * copiedFrom, pasteTo, mSelectedFile and mBaseFolderPath must be set before execute, whose first
 * argument is the target path or Drive folder id. doInBackground sums sizes and expands folders
 * into per-file entries, settling name clashes through checkFileExistOrNot. It then hands each
 * entry to the transfer method for its source and target pair. Transfers share tempSize and
 * lastProgress and publish pipe-joined strings that onProgressUpdate parses; onPostExecute clears
 * the shared static state.
 */
package com.daldarel.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.daldarel.model.CopyFileBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.OpenFile;
import com.daldarel.view.DropBoxListActivity;
import com.daldarel.view.DropBoxLoginActivity;
import com.daldarel.view.FilesActivity;
import com.daldarel.view.GoogleDriveListActivity;
import com.xyzw.otgdriver.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

/**
 * Parameter type is the target (path, SMB URL or Drive folder id), progress type is the six-field
 * string "name|percent|index|count|bytesDone|bytesTotal", and the result is the summary shown as
 * the dialog title when the task ends.
 */
public class CopyFileAsyncTask extends AsyncTask<String, String, String> {

	/**
	 * Progress dialog built in onPreExecute; the OK and Cancel handlers set it to null after
	 * dismissing, so a second click cannot dismiss it twice.
	 */
	Dialog dialog = null;
	private ProgressBar mProgress;
	private TextView mTitle, mProgressText, mSizeText;
	private Activity mContext;
	private Button mCancelButton, mOkButton;
	private LayoutInflater mInflater;
	/**
	 * Keeps params[0] exactly as given, before any slash is appended; it serves as the Drive
	 * parent folder id and is handed to the Drive list screen on refresh.
	 */
	String folderId;
	/**
	 * params[0], with a trailing slash added unless pasting to Google Drive; top-level entries and
	 * folder clash checks build their target paths from it.
	 */
	String url;
	/**
	 * Counts entries reported as copied, including entries that would replace themselves; the
	 * denominator in the result is the expanded file list.
	 */
	int copy_count = 0;
	/**
	 * Running byte count for the whole job, shared by every route. The SMB streaming methods add
	 * bytes as they write; the other routes add each file's size after its transfer, while their
	 * listeners show tempSize plus the bytes in flight.
	 */
	private long tempSize = 0;
	private CheckBox mFileAlreadyExistCheckBox;
	/**
	 * One-shot latch created for each clash prompt; the worker waits on it and each dialog button
	 * counts it down.
	 */
	private CountDownLatch latch;
	/**
	 * Points at the most recently constructed task, set in the constructor.
	 */
	public static CopyFileAsyncTask mCopyContext;
	public static String mBaseFolderPath;
	public static String copiedFrom, pasteTo;
	public static boolean isCopyCompleted = true;
	/**
	 * Work list shared by the scan and transfer steps: it starts as the user's selection, the scan
	 * methods remove folder entries and append one entry per contained file, and onPostExecute
	 * clears it.
	 */
	public static ArrayList<CopyFileBean> mSelectedFile = new ArrayList<CopyFileBean>();
	/**
	 * Target name of the entry being copied; each loop sets it to the entry's name and
	 * duplicateFile may replace it with a numbered name before the transfer reads it.
	 */
	private static String mCurrentFileModifiedName = "";
	/**
	 * Target path for a folder being expanded: the plain path when nothing is there, the existing
	 * path on replace (merge), or a numbered path on duplicate.
	 */
	private static String mCurrentFileModifiedDestinationPath = "";
	/**
	 * Answer remembered when the user ticks the "apply to all" box; empty means ask again at the
	 * next clash.
	 */
	private static String mCopyExistAction;
	private static Uri mFileUri;
	/**
	 * Answer for the current entry: "skip", "replace", "duplicate", or empty when the target did
	 * not exist.
	 */
	private String mCopyExistResponse;
	/**
	 * Last percentage published for the current file; it is reset to 0 before each file and the
	 * SMB streaming loops publish only when the percentage rises, which limits UI updates to about
	 * one per percent.
	 */
	private long lastProgress;
	
	/**
	 * Keeps the activity for dialogs, UI-thread posts and the content resolver, and fetches a
	 * layout inflater from it.
	 */
	public CopyFileAsyncTask(Activity ctx) {
		this.mContext = ctx;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCopyContext = this;
	}

	/**
	 * Target path of the entry in progress, set only on routes that run an existence check; the
	 * Cancel button deletes whatever is at this path.
	 */
	private String currentFilePath;

	@SuppressWarnings("unused")
	@Override
	protected String doInBackground(String... params) {
		boolean isok=false;
		url = params[0];
		folderId = url;
		long totalSize = 0;
		int len = mSelectedFile.size();

		if (!url.endsWith("/") && !pasteTo.equalsIgnoreCase("googledrive")) {
			url = url + "/";
		}
		// Dispatch is on the source first, then on the target; pairs not listed here fall through
		// to default, copy nothing and return "Copied 0 out of N files".
		switch (copiedFrom) {
		case "googledrive":
			 // Every Drive entry, folders included, gets url as its destination, because
			 // scanDriveListForFolder builds each folder's target by appending the folder name to
			 // that destination.
			 for (int i = 0; i < len; ++i) {
		          CopyFileBean fileBean = mSelectedFile.get(i);
		          if (!fileBean.getIsDir()) {
		        	  totalSize += fileBean.getFileSize();
		          }
		          fileBean.setFileDestinationPath(url);
			 }
			 // Replaces the selected Drive folders with their files and adds those files' sizes to
			 // the total.
			 totalSize += scanDriveListForFolder();
			switch (pasteTo) {
			case "otg":

				for (int i = 0; i < mSelectedFile.size(); i++) {

					// Cancellation is seen only here, between entries; a transfer in progress
					// stops only if cancel(true)'s interrupt or the dialog's cleanup makes it
					// fail.
					if (CopyFileAsyncTask.this.isCancelled()) {
						break;
					}
					lastProgress=0;
					String sourcePath = mSelectedFile.get(i)
							.getFileSourcePath();
					String destinationPath = mSelectedFile.get(i)
							.getFileDestinationPath();

					String fileName = mSelectedFile.get(i).getFileName();
					currentFilePath = destinationPath + fileName;
					mCurrentFileModifiedName = fileName;

					// May block until the user answers a clash prompt; it leaves the answer in
					// mCopyExistResponse and may rename the entry through
					// mCurrentFileModifiedName.
					checkFileExistOrNot(currentFilePath, true);

					// A skipped file's size still counts as done so the bar keeps moving; for
					// example with totalSize 1000 and tempSize 0, skipping a 250-byte file
					// publishes 25.
					if (mCopyExistResponse.equalsIgnoreCase("skip")) {
						tempSize += mSelectedFile.get(i).getFileSize();
						long pro = (long) ((((float) tempSize / totalSize) * 100));
						publishProgress(fileName + "|" + pro + "|"
								+ i + "|"
								+ mSelectedFile.size() + "|"
								+ tempSize + "|" + totalSize);

					} else {
						// The Drive downloader's listener shows tempSize plus downloaded bytes,
						// but tempSize itself grows only by the full file size on the next line.
						isok = downloadDriveContentsToOTG(sourcePath, destinationPath, mCurrentFileModifiedName, totalSize, i);
						tempSize += mSelectedFile.get(i).getFileSize();
						if (isok) {
							copy_count++;
						}

					}
				}

				break;

			case "local":

				for (int i = 0; i < mSelectedFile.size(); i++) {

					if (CopyFileAsyncTask.this.isCancelled()) {
						break;
					}
					lastProgress=0;
					String sourcePath = mSelectedFile.get(i)
							.getFileSourcePath();
					String destinationPath = mSelectedFile.get(i)
							.getFileDestinationPath();

					String fileName = mSelectedFile.get(i).getFileName();
					currentFilePath = destinationPath + fileName;
					mCurrentFileModifiedName = fileName;

					checkFileExistOrNot(currentFilePath, true);

					if (mCopyExistResponse.equalsIgnoreCase("skip")) {
						tempSize += mSelectedFile.get(i).getFileSize();
						long pro = (long) ((((float) tempSize / totalSize) * 100));
						publishProgress(fileName + "|" + pro + "|"
								+ i + "|"
								+ mSelectedFile.size() + "|"
								+ tempSize + "|" + totalSize);

					} else {
						isok = downloadDriveContentsToLocal(sourcePath, destinationPath, mCurrentFileModifiedName, totalSize, i);
						tempSize += mSelectedFile.get(i).getFileSize();
						if (isok) {
							// Asks the media scanner to index the destination folder after a
							// successful write to local storage.
							CommonHelper.scanFile(mContext, destinationPath);
							copy_count++;
						}

					}
				}

				break;
			default:
				break;
			}
			break;
		case "otg":
			 // Unlike the Drive source, only plain files get url as destination here; folder
			 // entries get theirs from the scan that follows.
			 for (int i = 0; i < len; ++i) {
		          CopyFileBean fileBean = mSelectedFile.get(i);
		          if (!fileBean.getIsDir()) {
		        	  totalSize += fileBean.getFileSize();
		        	  fileBean.setFileDestinationPath(url);
		          }
			 }
			 // For a Drive target, each selected folder is recreated on Drive first and its files
			 // get the new folder id as destination; other targets instead go through a clash
			 // check on the folder path.
			 if(pasteTo.equalsIgnoreCase("googledrive"))
				 totalSize += scanOTGListAndCreateDriveFolder(folderId);
			 else
			 totalSize += scanOTGListForFolder();
				 
		        
			switch (pasteTo) {
			case "local":

				for (int i = 0; i < mSelectedFile.size(); i++) {

					if (CopyFileAsyncTask.this.isCancelled()) {
						break;
					}
					lastProgress=0;
					String sourcePath = mSelectedFile.get(i)
							.getFileSourcePath();
					String destinationPath = mSelectedFile.get(i)
							.getFileDestinationPath();
					String fileName = mSelectedFile.get(i).getFileName();

					currentFilePath = destinationPath+ fileName;
					mCurrentFileModifiedName = fileName;

					checkFileExistOrNot(currentFilePath, true);

					if (mCopyExistResponse
							.equalsIgnoreCase("skip")) {
						tempSize += mSelectedFile.get(i).getFileSize();
						long pro = (long) ((((float) tempSize / totalSize) * 100));
						publishProgress(fileName + "|" + pro
								+ "|" + i + "|"
								+ mSelectedFile.size() + "|"
								+ tempSize + "|"
								+ totalSize);

					} 

					else {
						// download advances tempSize as it writes, so no size is added after it
						// returns, unlike the Drive and Dropbox routes.
						isok = download( sourcePath, destinationPath, mCurrentFileModifiedName, i,
								totalSize);
						if (isok) {
							CommonHelper.scanFile(mContext,
									destinationPath);
							copy_count++;
						}
					}
				}

				break;

			case "dropbox":

				for (int i = 0; i < mSelectedFile.size(); i++) {

					if (CopyFileAsyncTask.this.isCancelled()) {
						break;
					}
					lastProgress=0;
					String sourcePath = mSelectedFile.get(i)
							.getFileSourcePath();
					String destinationPath = mSelectedFile.get(i)
							.getFileDestinationPath();
					
					String fileName = mSelectedFile.get(i).getFileName();
					// No clash check on this route: the file is written with putFileOverwrite, so
					// an existing Dropbox file of the same name is overwritten.
					isok = UploadSamabFilesonDropBox( sourcePath, destinationPath,
							 fileName, totalSize, i);
					tempSize += mSelectedFile.get(i).getFileSize();
					if (isok) {
						copy_count++;
					}
				}
				break;
				
			case "googledrive":
				for (int i = 0; i < mSelectedFile.size(); i++) {

					if (CopyFileAsyncTask.this.isCancelled()) {
						break;
					}
					lastProgress=0;
					String sourcePath = mSelectedFile.get(i)
							.getFileSourcePath();
					String destinationPath = mSelectedFile.get(i)
							.getFileDestinationPath();
					
					String fileName = mSelectedFile.get(i).getFileName();
					// Here destinationPath is a Drive folder id, either folderId for top-level
					// files or the id of a folder created during the scan.
					isok = uploadOTGFilesToDrive(sourcePath, destinationPath, fileName, totalSize, i);
					tempSize += mSelectedFile.get(i).getFileSize();
					if (isok) {
						copy_count++;
					}
				}
				break;

			case "otg":

				
				for (int i = 0; i < mSelectedFile.size(); i++) {

					if (CopyFileAsyncTask.this.isCancelled()) {
						break;
					}
					lastProgress=0;
					String sourcePath = mSelectedFile.get(i)
							.getFileSourcePath();
					String destinationPath = mSelectedFile.get(i)
							.getFileDestinationPath();
					
					String fileName = mSelectedFile.get(i).getFileName();

					currentFilePath = destinationPath + fileName;
					mCurrentFileModifiedName = fileName;

					checkFileExistOrNot(currentFilePath, true);
					// Replacing a file with itself is treated as already copied
					if(mCopyExistResponse.equalsIgnoreCase("replace")&&sourcePath.equals(destinationPath+mCurrentFileModifiedName)){
						mCopyExistResponse = "skip";
						copy_count++;
					}
					if (mCopyExistResponse
							.equalsIgnoreCase("skip")) {
						tempSize += mSelectedFile.get(i).getFileSize();
						long pro = (long) ((((float) tempSize / totalSize) * 100));
						publishProgress(fileName + "|" + pro
								+ "|" + i + "|"
								+ mSelectedFile.size() + "|"
								+ tempSize + "|"
								+ totalSize);

					} 

					else {
						// CopySmbFile advances tempSize itself while streaming, so nothing is
						// added here.
						isok = CopySmbFile(sourcePath, destinationPath, mCurrentFileModifiedName, i, totalSize);
						if (isok) {
							copy_count++;
						}
					}
				}

				break;
			default:
				break;
			}
			break;
		case "local":
			 for (int i = 0; i < len; ++i) {
		          CopyFileBean fileBean = mSelectedFile.get(i);
		          if (!fileBean.getIsDir()) {
		        	  totalSize += fileBean.getFileSize();
		        	  fileBean.setFileDestinationPath(url);
		          }
			 }
			 // Local folders are recreated on Drive when Drive is the target; otherwise they get a
			 // clash check against url.
			 if(pasteTo.equalsIgnoreCase("googledrive"))
				 totalSize += scanLocalListAndCreateDriveFolder(folderId);
			 else
			 totalSize += scanLocalListForFolder();
			switch (pasteTo) {
			case "dropbox":
				for (int i = 0; i < mSelectedFile.size(); i++) {

					if (CopyFileAsyncTask.this.isCancelled()) {
						break;
					}
					lastProgress=0;
					String sourcePath = mSelectedFile.get(i)
							.getFileSourcePath();
					String destinationPath = mSelectedFile.get(i)
							.getFileDestinationPath();
					
					String fileName = mSelectedFile.get(i).getFileName();
					isok = UploadFilesonDropBox(sourcePath, destinationPath, fileName, totalSize, i);
					tempSize += mSelectedFile.get(i).getFileSize();
					if (isok) {
						copy_count++;
					}
				}
				break;
			case "googledrive":
				for (int i = 0; i < mSelectedFile.size(); i++) {

					if (CopyFileAsyncTask.this.isCancelled()) {
						break;
					}
					lastProgress=0;
					String sourcePath = mSelectedFile.get(i)
							.getFileSourcePath();
					String destinationPath = mSelectedFile.get(i)
							.getFileDestinationPath();
					
					String fileName = mSelectedFile.get(i).getFileName();
					isok = uploadLocalFileToDrive(sourcePath, destinationPath, fileName, totalSize, i);
					tempSize += mSelectedFile.get(i).getFileSize();
					if (isok) {
						copy_count++;
					}
				}
				break;
			case "otg":

				for (int i = 0; i < mSelectedFile.size(); i++) {

					if (CopyFileAsyncTask.this.isCancelled()) {
						break;
					}
					lastProgress=0;
					String sourcePath = mSelectedFile.get(i)
							.getFileSourcePath();
					String destinationPath = mSelectedFile.get(i)
							.getFileDestinationPath();
					// Local expansion stores folder paths without a trailing slash, so one is
					// added before the name is appended.
					if (!destinationPath.endsWith("/")) {
						destinationPath = destinationPath + "/";
					}
					String fileName = mSelectedFile.get(i).getFileName();

					currentFilePath = destinationPath + fileName;
					mCurrentFileModifiedName = fileName;

					checkFileExistOrNot(currentFilePath, true);

					if (mCopyExistResponse
							.equalsIgnoreCase("skip")) {
						tempSize += mSelectedFile.get(i).getFileSize();
						long pro = (long) ((((float) tempSize / totalSize) * 100));
						publishProgress(fileName + "|" + pro
								+ "|" + i + "|"
								+ mSelectedFile.size() + "|"
								+ tempSize + "|"
								+ totalSize);

					}

					else {
						// upload streams the local file onto the share and advances tempSize
						// itself.
						isok = upload(sourcePath, destinationPath, mCurrentFileModifiedName, i,
								totalSize);
						if (isok) {
							copy_count++;
						}
					}
				
				}
				break;
			default:
				break;
			}
			break;
		case "dropbox":
			 for (int i = 0; i < mSelectedFile.size(); i++) {
		          CopyFileBean fileBean = mSelectedFile.get(i);
		          if (!fileBean.getIsDir()) {
		        	  totalSize += fileBean.getFileSize();
		        	  fileBean.setFileDestinationPath(url);
		          }
			 }
			 // Replaces selected Dropbox folders with their files, each file's destination built
			 // under the folder's resolved target path.
			 totalSize += scanDropBoxFolder();
			switch (pasteTo) {
			case "local":

				for (int i = 0; i < mSelectedFile.size(); i++) {
					if (CopyFileAsyncTask.this.isCancelled()) {
						break;
					}
					lastProgress=0;
					String sourcePath = mSelectedFile.get(i)
							.getFileSourcePath();
					String destinationPath = mSelectedFile.get(i)
							.getFileDestinationPath();

					String fileName = mSelectedFile.get(i).getFileName();
					currentFilePath = destinationPath+ fileName;
					mCurrentFileModifiedName = fileName;

					checkFileExistOrNot(currentFilePath, true);

					if (mCopyExistResponse.equalsIgnoreCase("skip")) {
						tempSize += mSelectedFile.get(i).getFileSize();
						long pro = (long) ((((float) tempSize / totalSize) * 100));
						publishProgress(fileName + "|" + pro + "|"
								+ i + "|"
								+ mSelectedFile.size() + "|"
								+ tempSize + "|" + totalSize);

					}

					else {
						// The listener inside shows in-flight bytes; tempSize grows by the file
						// size only after the download returns.
						isok = downloadDropBoxtoLocal(sourcePath, destinationPath, mCurrentFileModifiedName, totalSize, i);
						tempSize += mSelectedFile.get(i).getFileSize();
						if (isok) {
							CommonHelper.scanFile(mContext, destinationPath);
							copy_count++;
						}

					}
				}

				break;
				
			case "otg":

				for (int i = 0; i < mSelectedFile.size(); i++) {

					if (CopyFileAsyncTask.this.isCancelled()) {
						break;
					}
					lastProgress=0;
					String sourcePath = mSelectedFile.get(i)
							.getFileSourcePath();
					String destinationPath = mSelectedFile.get(i)
							.getFileDestinationPath();

					String fileName = mSelectedFile.get(i).getFileName();
					currentFilePath = destinationPath + fileName;
					mCurrentFileModifiedName = fileName;

					checkFileExistOrNot(currentFilePath, true);

					if (mCopyExistResponse.equalsIgnoreCase("skip")) {
						tempSize += mSelectedFile.get(i).getFileSize();
						long pro = (long) ((((float) tempSize / totalSize) * 100));
						publishProgress(fileName + "|" + pro + "|"
								+ i + "|"
								+ mSelectedFile.size() + "|"
								+ tempSize + "|" + totalSize);

					} else {
						isok = downloadDropBoxtoOTG(sourcePath, destinationPath, mCurrentFileModifiedName, totalSize, i);
						tempSize += mSelectedFile.get(i).getFileSize();
						if (isok) {
							copy_count++;
						}

					}
				}

				break;
			default:
				break;
			}
			break;
			
		default:
			break;
		}
		// The count is taken after expansion, so it reports files, not selected items; one
		// selected folder with three files that all copy gives "Copied 3 out of 3 files".
		return "Copied " + copy_count + " out of " + mSelectedFile.size()
				+ " files";
	}

	/**
	 * Downloads one Dropbox file into a local folder, creating the folder and an empty target file
	 * first, then streaming through copyFolder. Any exception leaves an unfinished file and
	 * returns false.
	 */
	private boolean downloadDropBoxtoLocal(String sourcePath,String destinationPath, String filename, long totalsize, int j){
		boolean isok = true;
		String dirr=destinationPath;
		 // Folder destinations are built as path plus "/", so a doubled slash can appear; it is
		 // collapsed before the folder is created.
		 dirr = dirr.replace("//", "/");
		 System.out.println(dirr);
		
		 File dir=new File(dirr);
		try {
			if(!dir.exists()){ 
			 	dir.mkdirs();
					}
		 
         File file = new File(dir+"/"+filename);
         file.createNewFile();
         copyFolder(sourcePath,file,filename,totalsize,j); 
			
		} catch (FileNotFoundException e) {
			isok = false;
			e.printStackTrace();
		} catch (DropboxException e) {
			isok = false;
			e.printStackTrace();
		} catch (IOException e) {
			isok = false;
			e.printStackTrace();
		} catch (Exception e) {
			isok = false;
			e.printStackTrace();
		}
		return isok;
	}

	/**
	 * Streams a local file onto an SMB folder with a 50 KB buffer, creating the folder first and
	 * ignoring a failure there, since opening the output reports it anyway. Percent uses float
	 * division, for example 51,200 of 2,000,000 bytes gives 2, and a new percent is published only
	 * when it rises above lastProgress.
	 */
	private boolean upload(String path,String url,String name,int position,long totalSize) {
		
		boolean isok = true;
		FileInputStream localIn = null;
		SmbFileOutputStream smbOut = null;
		try{
			byte[] buffer = new byte[50*1024];
			if(!url.endsWith("/")) {
				url += "/";
			}
			SmbFile sfdir = new SmbFile(url);
			if(!sfdir.exists()) {
				try{
					sfdir.mkdirs();
				}catch(Exception e) {}
			}
			localIn = new FileInputStream(path);
			smbOut = new SmbFileOutputStream(url+name);
			while (true) {
				int readSize = localIn.read(buffer);
				// read returns -1 at end of stream; the streams are closed and true returned from
				// inside the loop, so the lines after the loop run only after an exception.
				if (readSize<=0) {
					localIn.close();
					smbOut.close();
					return isok;
				}
				smbOut.write(buffer, 0, readSize);
				tempSize += readSize;
				long pro = (long) ((((float)tempSize / totalSize) * 100));
				if (pro>lastProgress) {
					publishProgress(name+"|"+pro+"|"+position+"|"+mSelectedFile.size()+"|"+tempSize+"|"+totalSize);
					lastProgress = pro;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isok = false;
			e.getMessage().contains("0xC000007F");
		} finally {
			try {
				localIn.close();
				smbOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isok;
	}
	
	/**
	 * Streams an SMB file into a local folder, creating the folder if needed. Percent uses
	 * whole-number arithmetic on longs, for example 51,200 of 1,024,000 bytes gives 5, and is
	 * published only when it rises.
	 */
	private boolean download(String smbFilePath, String tagPath, String tagName, int position,long allFilesTotalSize){
		boolean isok = true;
		File f = new File(tagPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		SmbFileInputStream smbIn = null;
		FileOutputStream localOut = null;
		try {
			SmbFile sf = new SmbFile(smbFilePath);
			smbIn = new SmbFileInputStream(sf);
			// The target is built from parent and name, so tagPath may lack a trailing slash.
			localOut = new FileOutputStream(new File(tagPath, tagName));
			byte[] buffer = new byte[50 * 1024];
			while (true) {
				int readByte = smbIn.read(buffer);
				if (readByte <= 0) {
					smbIn.close();
					localOut.close();
					return isok;
				}
				localOut.write(buffer, 0, readByte);
				tempSize += readByte;
				long pro = (int) (tempSize * 100 / allFilesTotalSize);
				if (pro>lastProgress) {
					publishProgress(tagName+"|"+pro+"|"+position+"|"+mSelectedFile.size()+"|"+tempSize+"|"+allFilesTotalSize);
					lastProgress = pro;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isok = false;
		} finally {
			try {
				smbIn.close();
				localOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isok;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mTitle.setText(result);
		mProgressText.setVisibility(View.GONE);
		mProgress.setVisibility(View.GONE);
		mSizeText.setVisibility(View.GONE);
		mCancelButton.setVisibility(View.GONE);
		mOkButton.setVisibility(View.VISIBLE);
		mCopyExistResponse = "";
		mCopyExistAction = "";
		mSelectedFile.clear();
		mBaseFolderPath = "";

	}

	@SuppressLint("InflateParams")
	@Override
	protected void onPreExecute() {
		dialog = null;
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress);
		dialog.setCancelable(false);
		mProgress = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		mTitle = (TextView) dialog.findViewById(R.id.fileName);
		mProgressText = (TextView) dialog.findViewById(R.id.proText);
		mSizeText = (TextView) dialog.findViewById(R.id.sizeText);
		mCancelButton = (Button) dialog.findViewById(R.id.cancel);
		mOkButton = (Button) dialog.findViewById(R.id.ok);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		int width = CommonHelper.getMetricsWidth(mContext);
		int height = CommonHelper.getMetricsHeight(mContext);
		// Uses the smaller screen dimension as the width so the dialog fits in both portrait and
		// landscape.
		if (width <= height) {
			params.width = width;
		} else {
			params.width = height;
		}
		window.setAttributes(params);
		
		// OK is shown only after onPostExecute; it closes the dialog and reloads the screen of the
		// target storage.
		mOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				refreshScreen(false);
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// cancel(true) interrupts the worker. The partially written target is then
				// deleted off the UI thread, since it may be on the SMB share, and the screen
				// refreshed after it; the remembered answer is cleared so the next job asks again.
				cancel(true);
				// The field is copied now because the worker may move on to another entry before
				// the cleanup thread runs.
				final String cancelledFilePath = currentFilePath;
				new Thread(new Runnable() {

					@Override
					public void run() {
						deleteCurrentCopyCancelFile(cancelledFilePath);
						mContext.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								refreshScreen(true);
							}
						});
					}
				}).start();
				// Cleared at once so a remembered answer does not apply to the next copy job.
				mCopyExistAction = "";
				mCopyExistResponse = "";
			}
		});
		// The dialog is not shown when the activity is finishing, since it could no longer be
		// attached to the activity's window.
		if(!mContext.isFinishing()) {
		dialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Splits on the last five pipes only, so a name may itself contain '|'.
		String[] progress = values[0].split("\\|(?=([^|]*\\|){0,4}[^|]*$)");
		int percentage = 0;
		
		try {
			// An unparsable percentage leaves the bar at 0 rather than stopping the update.
			percentage = Integer.parseInt(progress[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String fileName = progress[0];

		mProgress.setProgress(percentage);
		// The index field is zero-based, so index 2 of 5 shows "Copying 3 item out of 5".
		mProgressText.setText("Copying " + (Integer.parseInt(progress[2]) + 1)
				+ " item out of " + progress[3]);

		String individualSize = "";
		String totalSize = "";

		// Sizes above 1 MiB show as whole MB and above 1 KiB as whole KB, truncated; for example
		// 3,500,000 shows "3 MB", 2048 shows "2 KB", and 900 shows nothing.
		if ((int) Float.parseFloat(progress[4]) > (1024 * 1024)) {
			individualSize = String
					.valueOf((int) Float.parseFloat(progress[4]) / (1024 * 1024))
					+ " MB";
		} else if ((int) Float.parseFloat(progress[4]) > 1024) {
			individualSize = String
					.valueOf((int) Float.parseFloat(progress[4]) / 1024)
					+ " KB";
		}

		if ((int) Float.parseFloat(progress[5]) > (1024 * 1024)) {
			totalSize = String
					.valueOf((int) Float.parseFloat(progress[5])
							/ (1024 * 1024)) + " MB";
		} else if ((int) Float.parseFloat(progress[5]) > 1024) {
			totalSize = String.valueOf((int) Float.parseFloat(progress[5])
					/ 1024)+ " KB";
		}

		mSizeText.setText(individualSize + " / " + totalSize);
		mTitle.setText(fileName);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}

	/**
	 * Pauses the calling thread for time milliseconds; an interrupt ends the pause early and is
	 * swallowed.
	 */
	public void Sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
		}
	}
	
	/************ copy from local to other *************/
	
	/* Scan All local file path and get list */
	public long scanLocalListForFolder() {
		long totalSize = 0;
		int i = 0;
		while (i < mSelectedFile.size()) {
			if (mSelectedFile.get(i).getIsDir()) {
				String currentFolderpath = mSelectedFile.get(i)
						.getFileSourcePath();
				String currentFolderName = mSelectedFile.get(i).getFileName();
				mSelectedFile.remove(i);
				checkFileExistOrNot(url + currentFolderName, false);
				if (!mCopyExistResponse.equalsIgnoreCase("skip")) {
					String modifiedFolderName = mCurrentFileModifiedName;
					String modifiedDestinationPath = mCurrentFileModifiedDestinationPath;
					totalSize = totalSize
							+ getLocalFiles(currentFolderpath, currentFolderName,
									modifiedDestinationPath, modifiedFolderName);
					mCurrentFileModifiedName = "";
					mCurrentFileModifiedDestinationPath = "";
				}

			} else {
				i++;
			}
		}

		return totalSize;
	}
	
	/**
	 * Recreates each selected local folder under folderId on Drive with no clash check, then
	 * queues its files with the new folder id; if folder creation returns null, that folder's
	 * contents are left out.
	 */
	public long scanLocalListAndCreateDriveFolder(String folderId) {
		long totalSize = 0;
		int i = 0;
		while (i < mSelectedFile.size()) {
			if (mSelectedFile.get(i).getIsDir()) {
				String currentFolderpath = mSelectedFile.get(i)
						.getFileSourcePath();
				String currentFolderName = mSelectedFile.get(i).getFileName();
				mSelectedFile.remove(i);
				String newCreatedFolderId = createFolderInDrive(currentFolderName,folderId);
				if(newCreatedFolderId!=null){
					totalSize = totalSize
							+ getLocalFilesForDrive(currentFolderpath,
									currentFolderName, newCreatedFolderId);
				}
				
			} else {
				i++;
			}
		}

		return totalSize;
	}
	
	/**
	 * OTG counterpart of the local Drive scan: each selected SMB folder is recreated on Drive and
	 * expanded with the returned id as destination.
	 */
	public long scanOTGListAndCreateDriveFolder(String folderId) {
		long totalSize = 0;
		int i = 0;
		while (i < mSelectedFile.size()) {
			if (mSelectedFile.get(i).getIsDir()) {
				String currentFolderpath = mSelectedFile.get(i)
						.getFileSourcePath();
				String currentFolderName = mSelectedFile.get(i).getFileName();
				mSelectedFile.remove(i);
				String newCreatedFolderId = createFolderInDrive(currentFolderName,folderId);
				totalSize = totalSize
						+ getOTGFilesForDrive(currentFolderpath,
								currentFolderName, newCreatedFolderId);
				
			} else {
				i++;
			}
		}

		return totalSize;
	}
	
	/**
	 * Creates a Drive folder, a file with the folder MIME type, under the given parent, or with no
	 * parent when the id is null or empty. Returns the new id, or null when the insert fails with
	 * an IOException.
	 */
	public String createFolderInDrive(String currentFolderName,String parentFolderId) {
		com.google.api.services.drive.model.File body = null;
		String newCreatedFolderId = null;
		try {
			body = new com.google.api.services.drive.model.File();
			body.setTitle(currentFolderName);
			body.setMimeType("application/vnd.google-apps.folder");

			if (parentFolderId != null && parentFolderId.length() > 0) {
				body.setParents(Arrays
						.asList(new ParentReference().setId(parentFolderId)));
			}

			com.google.api.services.drive.model.File file = GoogleDriveListActivity.mService
					.files().insert(body).execute();
			newCreatedFolderId = file.getId();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return newCreatedFolderId;
	}
	
	/* get all subfolder and file for local */
	public long getLocalFilesForDrive(String folderPath,
			String folderName, String newCreatedDestFolderId) {
		long totalSize = 0;
		String destinationPath = folderPath.substring(mBaseFolderPath.length());
		if (!destinationPath.endsWith("/")) {
			destinationPath = destinationPath + "/";
		}

		File f = new File(folderPath);
		File[] files = f.listFiles();
		// listFiles returns null for a path that is not a readable folder; the folder then
		// contributes nothing.
		if(files==null) {
			return totalSize;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				String currentFolderName = files[i].getName();
				String newFolderId = createFolderInDrive(currentFolderName,newCreatedDestFolderId);
				if(newFolderId!=null){
					totalSize = totalSize
							+ getLocalFilesForDrive(files[i].getPath(),
									files[i].getName(), newFolderId);
				}
				
			} else {
				String filePath = files[i].getPath();
				long fileSize = files[i].length();
				totalSize += fileSize;
				CopyFileBean fileBean = new CopyFileBean();
				fileBean.setFileName(CommonHelper.getFileName(filePath));
				fileBean.setFileSize(fileSize);
				fileBean.setFileSourcePath(filePath);
				fileBean.setFileDestinationPath(newCreatedDestFolderId);
				fileBean.setIsDir(false);
				mSelectedFile.add(fileBean);
			}
		}
		return totalSize;
	}
	
	/************ copy from OTG to other *************/
	
	
	/* Get All Files for OTG */
	public long getOTGFilesForDrive(String folderPath,
			String folderName, String newCreatedDestFolderId) {
		long totalSize = 0;
		String destinationPath = folderPath.substring(mBaseFolderPath.length());
		if (!destinationPath.endsWith("/")) {
			destinationPath = destinationPath + "/";
		}
		SmbFile samba = null;
		try {
			samba = new SmbFile(folderPath);
			samba.connect();
			SmbFile[] files = samba.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						String currentFolderName = files[i].getName();
						String newFolderId = createFolderInDrive(currentFolderName,newCreatedDestFolderId);
						totalSize = totalSize
								+ getOTGFilesForDrive(files[i].getPath(),
										files[i].getName(), newFolderId);
			
					} else {
						String filePath = files[i].getPath();
						long fileSize = files[i].length();
						totalSize += fileSize;
						CopyFileBean fileBean = new CopyFileBean();
						fileBean.setFileName(CommonHelper.getFileName(filePath));
						fileBean.setFileSize(fileSize);
						fileBean.setFileSourcePath(filePath);
						fileBean.setFileDestinationPath(newCreatedDestFolderId);
						fileBean.setIsDir(false);
						mSelectedFile.add(fileBean);

					}
				}
			}

		} catch (SmbException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return totalSize;
	}
	
	/* get all subfolder and file for local */
	public long getLocalFiles(String folderPath,
			String folderName, String modifiedFolderPath,
			String modifiedFolderName) {
		long totalSize = 0;
		String destinationPath = folderPath.substring(mBaseFolderPath.length());
		if (!destinationPath.endsWith("/")) {
			destinationPath = destinationPath + "/";
		}

		File f = new File(folderPath);
		File[] files = f.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					totalSize = totalSize
							+ getLocalFiles(files[i].getPath(), files[i].getName(),
									modifiedFolderPath + "/" + files[i].getName(),
									modifiedFolderName);

				} else {
					if (!files[i].getName().startsWith(".")) {
						String filePath = files[i].getPath();
						long fileSize = files[i].length();
						totalSize += fileSize;
						CopyFileBean fileBean = new CopyFileBean();
						fileBean.setFileName(CommonHelper.getFileName(filePath));
						fileBean.setFileSize(fileSize);
						fileBean.setFileSourcePath(filePath);
						fileBean.setIsDir(false);
						fileBean.setFileDestinationPath(modifiedFolderPath);
						fileBean.setIsDir(false);
						mSelectedFile.add(fileBean);

					}
				}
			}
		}

		return totalSize;
	}
	
	/* Scan All OTG file path and get list */
	public long scanOTGListForFolder() {
		long totalSize = 0;
		int i = 0;
		try {
			while (i < mSelectedFile.size()) {
				if (mSelectedFile.get(i).getIsDir()) {
					String currentFolderpath = mSelectedFile.get(i)
							.getFileSourcePath();
					String currentFolderName = mSelectedFile.get(i).getFileName();
					mSelectedFile.remove(i);
					checkFileExistOrNot(url + currentFolderName, false);
					if (!mCopyExistResponse.equalsIgnoreCase("skip")) {
						String modifiedFolderName = mCurrentFileModifiedName;
						String modifiedDestinationPath = mCurrentFileModifiedDestinationPath;
						// getOTGFiles appends child names with no separator, so the base path must
						// end in a slash.
						if (!modifiedDestinationPath.endsWith("/")) {
							modifiedDestinationPath = modifiedDestinationPath + "/";
						}
						totalSize += getOTGFiles(currentFolderpath, currentFolderName,
								modifiedDestinationPath, modifiedFolderName);
						mCurrentFileModifiedName = "";
						mCurrentFileModifiedDestinationPath = "";
					}

				} else {
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalSize;
	}

	/* Get All Files for OTG */
	public long getOTGFiles(String folderPath,
			String folderName, String modifiedFolderPath, String modifiedFodlerName) {
		long totalSize = 0;
		String destinationPath = folderPath.substring(mBaseFolderPath.length());
		if (!destinationPath.endsWith("/")) {
			destinationPath = destinationPath + "/";
		}
		SmbFile samba = null;
		try {
			samba = new SmbFile(folderPath);
			samba.connect();
			SmbFile[] files = samba.listFiles();
			if(files!=null){
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						totalSize = totalSize
								+ getOTGFiles(files[i].getPath(), files[i].getName(),
										modifiedFolderPath + files[i].getName(), modifiedFodlerName);
					} else {
						if (!files[i].getName().startsWith(".")) {
							String filePath = files[i].getPath();
							long fileSize = files[i].length();
							totalSize += fileSize;
							CopyFileBean fileBean = new CopyFileBean();
							fileBean.setFileName(CommonHelper.getFileName(filePath));
							fileBean.setFileSize(fileSize);
							fileBean.setFileSourcePath(filePath);
							fileBean.setFileDestinationPath(modifiedFolderPath);
							fileBean.setIsDir(false);
							mSelectedFile.add(fileBean);

						}
					}
				}
			}

		} catch (SmbException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return totalSize;
	}

	/* Scan All Drive file path and get list */
	public long scanDriveListForFolder() {
		long totalSize = 0;
		int i = 0;
		while (i < mSelectedFile.size()) {
			if (mSelectedFile.get(i).getIsDir()) {
				String fileId = mSelectedFile.get(i).getfileId();
				String folderName = mSelectedFile.get(i).getFileName();
				String destinationPath = mSelectedFile.get(i)
						.getFileDestinationPath()
						+ folderName;
				mSelectedFile.remove(i);
				if (!isPlainName(folderName)) {
					continue;
				}
				checkFileExistOrNot(destinationPath, false);
				if (!mCopyExistResponse.equalsIgnoreCase("skip")) {
					String modifiedFolderName = mCurrentFileModifiedName;
					String modifiedDestinationPath = mCurrentFileModifiedDestinationPath;
					totalSize = totalSize
							+ getDriveFiles(fileId, destinationPath,
									modifiedDestinationPath, modifiedFolderName);
				}

			} else {
				i++;
			}

		}

		return totalSize;
	}

	/* get all subfolder and file for Drive */
	public long getDriveFiles(String folderId, String currentFolderPath,
			String modifiedFolderPath, String modifiedFolderName) {
		long totalSize = 0;
		ArrayList<com.google.api.services.drive.model.File> driveList = getDriveContents(folderId);

		if (driveList != null) {
			for (int i = 0; i < driveList.size(); i++) {
				if (!isPlainName(driveList.get(i).getTitle())) {
					continue;
				}
				if (driveList
						.get(i)
						.getMimeType()
						.equalsIgnoreCase(
								"application/vnd.google-apps.folder")) {
					totalSize = totalSize
							+ getDriveFiles(driveList.get(i).getId(),
									currentFolderPath + "/"
											+ driveList.get(i).getTitle(),
									modifiedFolderPath + "/"
											+ driveList.get(i).getTitle(),
									modifiedFolderName);
				} else {
					long fileSize = driveList.get(i).getFileSize();
					totalSize += fileSize;
					CopyFileBean fileBean = new CopyFileBean();
					fileBean.setfileId(driveList.get(i).getId());
					fileBean.setFileName(driveList.get(i).getTitle());
					fileBean.setFileSize(fileSize);
					fileBean.setIsDir(driveList
							.get(i)
							.getMimeType()
							.equals("application/vnd.google-apps.folder"));
					fileBean.setFileSourcePath(driveList.get(i).getDownloadUrl());
					fileBean.setFileDestinationPath(modifiedFolderPath + "/");
					mSelectedFile.add(fileBean);

				}
			}
		}

		return totalSize;
	}

	/**
	 * Accepts a single path segment only: "a.txt" passes; "", ".", "..", "a/b" and "../x" fail.
	 */
	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') < 0;
	}

	/**
	 * Gathers every non-trashed child of a Drive folder across result pages; an auth or I/O error
	 * clears the page token, which ends the loop and returns the items collected so far.
	 */
	public ArrayList<com.google.api.services.drive.model.File> getDriveContents(
			String folderId) {

		ArrayList<com.google.api.services.drive.model.File> mResultList = new ArrayList<com.google.api.services.drive.model.File>();
		Drive.Files files = GoogleDriveListActivity.mService.files();
		Drive.Files.List request=null;

		do {
			try {
				
					// On the first pass request is null, so no token is sent; later passes reuse
					// the next-page token stored on the previous request.
					request = files.list().setPageToken(request == null ? null : request.getPageToken());
				
				// Only non-trashed children of folderId, each page's request carrying the token of
				// the one before.
				request.setQ("trashed = false and '" + folderId + "' in parents");
				FileList fileList = request.execute();

				mResultList.addAll(fileList.getItems());
				request.setPageToken(fileList.getNextPageToken());
			} catch (UserRecoverableAuthIOException e) {
				request.setPageToken(null);
			} catch (IOException e) {
				e.printStackTrace();
				if(request!=null){
				request.setPageToken(null);
				}
			} catch (NoClassDefFoundError e) {

			}
		} while (request.getPageToken() != null
				&& request.getPageToken().length() > 0);

		return mResultList;

	}
	
	/**
	 * Copies one SMB file to another SMB folder with a 500 KB buffer, creating the folder first
	 * and ignoring a failure there. Percent is whole-number arithmetic, for example 600,000 of
	 * 2,400,000 bytes gives 25, published only when it rises above lastProgress.
	 */
	public boolean CopySmbFile(String oldPath, String tagPath, String tagName,int position,
			long allFilesTotalSize) {
		
		boolean isok = true;
		SmbFileInputStream sis = null;
		SmbFileOutputStream sos = null;
		try {
			SmbFile oldFile = new SmbFile(oldPath);
			sis = new SmbFileInputStream(oldFile);
			SmbFile sfdir = new SmbFile(tagPath + File.separator);
			if(!sfdir.exists()) {
				try{
					sfdir.mkdirs();
				}catch(Exception e) {}
			}
			// The folder was checked with an added separator, but the output path needs the slash
			// on tagPath itself before the name is appended.
			if (!tagPath.endsWith("/")) {
				tagPath = tagPath + "/";
			}
			sos = new SmbFileOutputStream(tagPath + tagName);
			byte[] buf = new byte[500*1024];
			int bytesRead;
			while ((bytesRead = sis.read(buf)) != -1) {
				sos.write(buf, 0, bytesRead);
				tempSize += bytesRead;
				long pro = (int) ((tempSize * 100) / allFilesTotalSize);
				if(pro > lastProgress) {
					publishProgress(tagName + "|" + pro + "|" + position + "|"
							+ mSelectedFile.size() + "|" + tempSize + "|"
							+ allFilesTotalSize);
					lastProgress = pro;
				}
			}
			sos.flush();
			sos.close();
			sis.close();
		} catch (Exception e) {
			e.printStackTrace();
			isok = false;
            
        } finally {
            try {
            	sis.close();
                sos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		return isok;
	}
	
	/**
	 * Registers a copied image, audio or video file with MediaStore's external collection, chosen
	 * by the MIME type OpenFile derives from the name. The title is the name without its
	 * extension; for audio the album is the last folder name, so "/sdcard/Music/Rock/" with
	 * "a.mp3" gives album "Rock".
	 */
	private void insertFile(String fileDestinationPath, String fileName) {

		String mimeType = OpenFile.getInstance(mContext).getMIMEType(fileName);
		ContentValues values = new ContentValues(2);
		if (mimeType.contains("image")) {
			values.put(MediaStore.Images.Media.TITLE,
					fileName.substring(0, fileName.lastIndexOf(".")));
			values.put(MediaStore.Images.Media.DATA, fileDestinationPath + fileName);
			values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
			mContext.getContentResolver().insert(
					MediaStore.Images.Media.getContentUri("external"), values);
		} else if (mimeType.contains("audio")) {
			String tempFileDestinationPath = "";
			if (fileDestinationPath.endsWith("/")) {
				tempFileDestinationPath = fileDestinationPath.substring(0,
						fileDestinationPath.length() - 1);
			} else {
				tempFileDestinationPath = fileDestinationPath;
			}
			values.put(MediaStore.Audio.Media.TITLE,
					fileName.substring(0, fileName.lastIndexOf(".")));
			values.put(MediaStore.Audio.Media.DATA, fileDestinationPath + fileName);
			values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
			values.put(MediaStore.Audio.AudioColumns.ALBUM,
					tempFileDestinationPath.substring(tempFileDestinationPath
							.lastIndexOf("/") + 1));
			mContext.getContentResolver().insert(
					MediaStore.Audio.Media.getContentUri("external"), values);

		} else if (mimeType.contains("video")) {
			values.put(
					MediaStore.Video.Media.TITLE,
					fileName.substring(0, fileName.lastIndexOf(".")));
			values.put(MediaStore.Video.VideoColumns.DATA, fileDestinationPath
					+ fileName);
			values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
			mContext.getContentResolver().insert(
					MediaStore.Video.Media.getContentUri("external"), values);

		}

	}

	
	/**
	 * Reloads the screen for the target storage by casting the context to that screen's activity
	 * type, so the task must be started from the activity matching pasteTo.
	 */
	public void refreshScreen(boolean isCancelled) {
		if (pasteTo.equals("otg")) {
			
				((FilesActivity) mContext).refreshList(false, isCancelled);
			
		} else if (pasteTo.equals("local")) {
			
				((FilesActivity) mContext).refreshList(true, isCancelled);
			
		} else if (pasteTo.equals("googledrive")) {
			
				((GoogleDriveListActivity) mContext).refreshList(folderId, isCancelled);
			
		} else if (pasteTo.equals("dropbox")) {
			
				((DropBoxListActivity) mContext)
						.refreshList(isCancelled);
			
		}
	}

	/**
	 * Deletes the partially written target after a cancel; runs on a background thread because the
	 * path may be on an SMB share. An empty or null path, as on routes that never set
	 * currentFilePath, does nothing.
	 */
	public void deleteCurrentCopyCancelFile(String filePath) {
		if(TextUtils.isEmpty(filePath)) {
			return;
		}
		// Paths containing "smb:/" or "http:/" go through jcifs; all others are treated as local
		// files.
		if (filePath.contains("smb:/") || filePath.contains("http:/")) {
			try {
				SmbFile currentFile = new SmbFile(filePath);
				if (currentFile.exists()) {
					currentFile.delete();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (SmbException e) {
				e.printStackTrace();
			}

		} else {
			File currentFile = new File(filePath);
			if (currentFile.exists()) {
				currentFile.delete();
			}
		}
	}
	
	
	
	
	/************ Upload from OTG to Dropbox *************/
	
	public boolean UploadSamabFilesonDropBox(String mFile,String dropboxpath,final String  filename, final long totalsize,final int j){
		boolean isok = true;
		try{
			
				 SmbFile oldFile = new SmbFile(mFile);
				 SmbFileInputStream sis = new SmbFileInputStream(oldFile);
				 System.out.println("db path: "+dropboxpath+oldFile.getName());
					 DropBoxLoginActivity.mApi.putFileOverwrite(dropboxpath+oldFile.getName(), sis, oldFile.length(),new ProgressListener(){
		
							@Override
							public void onProgress(long bytes, long total) {
								Log.i("byte", String.valueOf(bytes));
								 int pro = (int) (((tempSize + bytes) * 100) / totalsize);
								 System.out.println(pro + " " + tempSize + " " + totalsize);
								 publishProgress( filename + "|" + pro + "|"
											+ j + "|" + mSelectedFile.size() + "|"
											+ (tempSize + bytes) + "|" + totalsize);
								
							}
							
						});
			}catch (SmbException e1) {
				isok = false;
				e1.printStackTrace();
			} catch (MalformedURLException e1) {
				isok = false;
				e1.printStackTrace();
			} catch (UnknownHostException e) {
				isok = false;
				e.printStackTrace();
			} catch (DropboxException e) {
				isok = false;
				e.printStackTrace();
			}
		return isok;
	}
	
	/**
	 * Same upload as UploadSamabFilesonDropBox but returns nothing, and its size field reports
	 * tempSize without the bytes in flight.
	 */
	public void UploadSamabFilestoDropBox(String mFile,String dropboxpath,final String filename, final long totalsize,final int j){
		try{
				 SmbFile oldFile = new SmbFile(mFile);
				 SmbFileInputStream sis = new SmbFileInputStream(oldFile);
				 System.out.println("db path: "+dropboxpath+oldFile.getName());
					 DropBoxLoginActivity.mApi.putFileOverwrite(dropboxpath+oldFile.getName(), sis, oldFile.length(),new ProgressListener(){
		
							@Override
							public void onProgress(long bytes, long total) {
								Log.i("byte", String.valueOf(bytes));
								 long  pro= (((tempSize + bytes) * 100) / totalsize);
								 System.out.println(pro + " " + tempSize + " " + totalsize);
								 publishProgress( filename + "|" + pro + "|"
											+ j + "|" + mSelectedFile.size() + "|"
											+ (tempSize) + "|" + totalsize);
								
							}
							
						});
			}catch (SmbException e1) {
				e1.printStackTrace();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (DropboxException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Uploads a local file to Dropbox under its own name in dropboxpath, adding the separator if
	 * needed and overwriting any existing file; progress shows tempSize plus bytes sent.
	 */
	public boolean UploadFilesonDropBox(String mFile,String dropboxpath,final String filename, final long totalsize,final int j){
		boolean isok = true;
		try{
			
				File f = new File(mFile);
				FileInputStream fis = new FileInputStream(f);
				if (!dropboxpath.endsWith("/")) {
					dropboxpath = dropboxpath + "/";
				}
				DropBoxLoginActivity.mApi.putFileOverwrite(dropboxpath+f.getName(), fis, f.length(),new ProgressListener(){
	
						@Override
						public void onProgress(long bytes, long total) {
							Log.i("byte", String.valueOf(bytes));
							int pro = (int) (((tempSize + bytes) * 100) / totalsize);
							System.out.println(pro + " " + tempSize + " " + totalsize);
							publishProgress( filename + "|" + pro + "|"
											+ j + "|" + mSelectedFile.size() + "|"
											+ (tempSize + bytes) + "|" + totalsize);
						}
						
					});
			}catch (DropboxException e) {
				isok = false;
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				isok = false;
				e.printStackTrace();
			}
		
		return isok;
	}
	
	/**
	 * Expands selected Dropbox folders with the same in-place walk and clash check as the local
	 * scan, using url plus the folder name as the target.
	 */
	public long scanDropBoxFolder() {
		long totalSize = 0;
		int i = 0;
		while (i < mSelectedFile.size()) {
			if (mSelectedFile.get(i).getIsDir()) {
				String sourcePath = mSelectedFile.get(i).getFileSourcePath();
				String fileName = mSelectedFile.get(i).getFileName();
				mSelectedFile.remove(i);
				checkFileExistOrNot(url + fileName, false);
				if (!mCopyExistResponse.equalsIgnoreCase("skip")) {
					String modifiedFolderName = mCurrentFileModifiedName;
					String modifiedDestinationPath = mCurrentFileModifiedDestinationPath;
					totalSize += getDropBoxFiles(sourcePath,
							modifiedDestinationPath, modifiedFolderName);

				}
			} else {
				i++;
			}

		}
		return totalSize;
	}
	
	/**
	 * Lists a Dropbox folder through metadata, asking for up to 1000 entries, and recurses into
	 * subfolders, extending the target path by "/name". Files become entries with the Dropbox path
	 * as source and the target path plus "/" as destination; a Dropbox error keeps the total
	 * gathered so far.
	 */
	public long getDropBoxFiles(String Dir, String modifiedDestinationPath,
			String modifiedFolderName) {
		long totalSize = 0;
		try {
			      DropboxAPI.Entry dirent = DropBoxLoginActivity.mApi.metadata(Dir, 1000, null, true,null);
			     
			      for (DropboxAPI.Entry ent : dirent.contents) {
			        
			        if (ent.isDir) {
			        	totalSize += getDropBoxFiles(ent.path, modifiedDestinationPath + "/"+ ent.fileName(), modifiedFolderName);
			
			        } else {
			        	 CopyFileBean fileBean = new CopyFileBean();
						 fileBean.setFileName(ent.fileName());
						 fileBean.setFileSize(ent.bytes);
						 fileBean.setFileSourcePath(ent.path);
						 fileBean.setIsDir(ent.isDir);
						 
						 fileBean.setParentpath(ent.parentPath());
						 totalSize += ent.bytes;
						 fileBean.setFileDestinationPath(modifiedDestinationPath+"/");
						 mSelectedFile.add(fileBean);
			        }
			    }
		} catch (DropboxException e) {
			e.printStackTrace();
		}
		return totalSize;
	}
	/**
	 * Downloads one Dropbox file into localFile through getFile, publishing tempSize plus bytes
	 * received on each callback; errors propagate to the caller.
	 */
	public void copyFolder(String fileSelected, File localFile,final String filename,final long totalsize,final int j) throws DropboxException, IOException
	{
		int readerUsed=0,writerUsed=0;
		 BufferedInputStream br=null;
		 BufferedOutputStream bw=null;
		 FileOutputStream outputStream = new FileOutputStream(localFile);
		  DropBoxLoginActivity.mApi.getFile(fileSelected, null, outputStream,
		  new ProgressListener(){
			@Override
			public void onProgress(long bytes, long total) {
				int pro = (int) (((tempSize + bytes) * 100) / totalsize);
				System.out.println(pro + " " + tempSize+ " " + totalsize);
				publishProgress( filename + "|" + pro + "|"
						+ j + "|" + mSelectedFile.size() + "|"
						+ (tempSize + bytes ) + "|" + totalsize);
			}
			 });
		  
		  if(writerUsed!=0)
		 {
			  bw.close();
			  if(readerUsed!=0)
			  br.close(); 
		 }
	}

	/**
	 * Downloads one Dropbox file onto an SMB folder, creating the folder and an empty target file
	 * first, then streaming into an SMB output stream with the same progress reporting as
	 * copyFolder.
	 */
	public boolean downloadDropBoxtoOTG(final String sourcepath,final String destinationPath,final String filename, final long totalsize,final int j){
		
		 boolean isok = true;
		 String dirr=destinationPath;
		int readerUsed=0,writerUsed=0;
		 BufferedInputStream br=null;
		 BufferedOutputStream bw=null;
		try {
			
			 SmbFile dir = new SmbFile(dirr);
			 if (!dir.exists()) {
				 dir.mkdirs();
			 }
			 SmbFile filee = new SmbFile(dirr+"/"+filename);
		        if(!filee.exists())
		        	filee.createNewFile();
		      
			 SmbFileOutputStream outputStream = new SmbFileOutputStream(filee);
			  DropBoxLoginActivity.mApi.getFile(sourcepath, null, outputStream,
					  new ProgressListener(){
							@Override
							public void onProgress(long bytes, long total) {
								 int pro = (int) (((tempSize + bytes) * 100) / totalsize);
								 System.out.println(pro + " " + tempSize+ " " + totalsize);
								 publishProgress( filename + "|" + pro + "|"
											+ j + "|" + mSelectedFile.size() + "|"
											+ (tempSize + bytes) + "|" + totalsize);
							}
						  });
			  
			 
		} catch (DropboxException e) {
			isok = false;
			e.printStackTrace();
		} catch (IOException e) {
			isok = false;
			e.printStackTrace();
		} catch(Exception e){
			isok = false;
			e.printStackTrace();
		} finally {
			if(writerUsed!=0)
			 {
				  try {
					bw.close();
					 if(readerUsed!=0)
					  br.close();
				} catch (IOException e) {
					isok = false;
					e.printStackTrace();
				}  
			 }
		}
		return isok;
		
	}
	
	/**
	 * Uploads a local file to Drive under its own name, with the MIME type the content resolver
	 * gives for its file URI and the parent id when one is present. The listener sets a 1 MiB
	 * chunk size on each callback and publishes tempSize plus uploaded bytes.
	 */
	public boolean uploadLocalFileToDrive(final String filepath, final String parentId, final String filename, final long totalsize,final int j) {
		boolean isok = true;
		try{
			mFileUri = Uri.fromFile(new File(filepath));
			ContentResolver cR = mContext.getContentResolver();
			mFileUri.getPath();
			File f = new File(mFileUri.getPath());
			FileContent mediaContent = new FileContent(cR.getType(mFileUri), f);
			String type = cR.getType(mFileUri);
			com.google.api.services.drive.model.File driveFile = null;
			com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
			body.setTitle(f.getName());
			body.setMimeType(cR.getType(mFileUri));
			if (parentId != null && parentId.length() > 0) {
				body.setParents(Arrays
						.asList(new ParentReference().setId(parentId)));
			}
			Drive.Files files = GoogleDriveListActivity.mService.files();
			Drive.Files.Insert insert = files.insert(body,mediaContent);
			
			insert.getMediaHttpUploader().setProgressListener(new MediaHttpUploaderProgressListener() {
					@Override
					public void progressChanged(MediaHttpUploader uploader)throws IOException {
						
						long bytes = uploader.getNumBytesUploaded();
						uploader.setChunkSize(1048576);
						int pro = (int) (((tempSize + bytes) * 100) / totalsize);
						System.out.println(pro + " " + tempSize+ " " + totalsize);
						publishProgress( filename + "|" + pro + "|"
								+ j + "|" + mSelectedFile.size() + "|"
								+ (tempSize + bytes) + "|" + totalsize);
					}
			});
			driveFile = insert.execute();
			if (driveFile != null) {
				Log.i("Uploaded:",driveFile.getTitle());
			}
		}catch (UserRecoverableAuthIOException e) {
			isok = false;
			e.printStackTrace();
		} catch (IOException e) {
			isok = false;
			e.printStackTrace();
		}
	return isok;
	}
	
	/**
	 * Uploads an SMB file to Drive by wrapping its input stream as upload content. Retry is
	 * reported as unsupported because the stream, once read, cannot be rewound to send again; the
	 * length comes from the SMB content length.
	 */
	public boolean uploadOTGFilesToDrive(String filepath,final String parentId, final String filename, final long totalsize,final int j) {
		boolean isok = true;
		try{
			final SmbFile smb = new SmbFile(filepath);
			final SmbFileInputStream sis = new SmbFileInputStream(smb);
			com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
			body.setTitle(filename);
			if (parentId != null && parentId.length() > 0) {
				body.setParents(Arrays
						.asList(new ParentReference().setId(parentId)));
			}
			Drive.Files files = GoogleDriveListActivity.mService.files();
			Drive.Files.Insert insert = files.insert(body,new AbstractInputStreamContent("") {
				@Override
				public boolean retrySupported() {
					return false;
				}
				@Override
                public long getLength() throws IOException {
                        return (long)smb.getContentLength();
                }
				@Override
				public InputStream getInputStream() throws IOException {
					return sis;
				}
              
			});
			
			insert.getMediaHttpUploader().setProgressListener(new MediaHttpUploaderProgressListener() {
					@Override
					public void progressChanged(MediaHttpUploader uploader)throws IOException {
				
					long bytes = uploader.getNumBytesUploaded();
					uploader.setChunkSize(1048576);
					int pro = (int) (((tempSize + bytes) * 100) / totalsize);
					System.out.println(pro + " " + tempSize+ " " + totalsize);
					publishProgress( filename + "|" + pro + "|"
							+ j + "|" + mSelectedFile.size() + "|"
							+ (tempSize + bytes) + "|" + totalsize);
			}
              });
			insert.execute();
		}catch (UserRecoverableAuthIOException e) {
			isok = false;
		} catch (IOException e) {
			isok = false;
			e.printStackTrace();
		}
	return isok;
	}
	
	
	/********************* Download from Drive to Other ****************/
	private boolean downloadDriveContentsToLocal(String sourcePath, String destPath, final String filename, final long totalsize,final int j) {
			
		boolean isok = true;
		
		if (sourcePath != null && sourcePath.length() > 0) {
			OutputStream out = null;
			try {
				if (!isPlainName(filename)) {
					throw new IOException("Invalid file name");
				}
				File parentDir = new File(destPath);
				if (!parentDir.exists() && !parentDir.mkdirs()) {
					throw new IOException("Unable to create parent directory");
				}
				out = new FileOutputStream(new File(parentDir,filename));
				MediaHttpDownloader downloader = new MediaHttpDownloader(GoogleDriveListActivity.httpTransport, GoogleDriveListActivity.mService.getRequestFactory().getInitializer());
				downloader.setChunkSize(1048576);
				downloader.setProgressListener(new MediaHttpDownloaderProgressListener() {
						@Override
						public void progressChanged(MediaHttpDownloader downloader) {
							long bytes = downloader.getNumBytesDownloaded();
							int pro = (int) (((tempSize + bytes) * 100) / totalsize);
							System.out.println(pro + " " + tempSize+ " " + totalsize);
							publishProgress( filename + "|" + pro + "|"
							+ j + "|" + mSelectedFile.size() + "|"
							+ (tempSize + bytes) + "|" + totalsize);
						}
				});
				downloader.download(new GenericUrl(sourcePath), out);
			} catch(IOException e){
				isok = false;
				e.printStackTrace();
			}
			finally {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
		}
		return isok;
	}	
/**
 * SMB counterpart of the local Drive download: it rejects non-plain names, creates the SMB folder
 * if missing, and streams the download into an SMB output stream in 1 MiB chunks.
 */
private boolean downloadDriveContentsToOTG(String sourcePath, String destPath, final String filename, final long totalsize, final int j) {
		
		boolean isok = true;
		
		if (sourcePath != null && sourcePath.length() > 0) {
			SmbFileOutputStream smbOut = null;
			 
			try {
				
				if (!isPlainName(filename)) {
					throw new IOException("Invalid file name");
				}
				SmbFile sfdir = new SmbFile(destPath);
				if (!sfdir.exists()) {
					sfdir.mkdirs();
				}
				smbOut =new SmbFileOutputStream(new SmbFile(sfdir+"/"+filename));
				 
				MediaHttpDownloader downloader = new MediaHttpDownloader(GoogleDriveListActivity.httpTransport, GoogleDriveListActivity.mService.getRequestFactory().getInitializer());
				downloader.setChunkSize(1048576);
				downloader.setProgressListener(new MediaHttpDownloaderProgressListener() {
						@Override
						public void progressChanged(MediaHttpDownloader downloader) {
							long bytes = downloader.getNumBytesDownloaded();
							int pro = (int) (((tempSize + bytes) * 100) / totalsize);
							System.out.println(pro + " " + tempSize+ " " + totalsize);
							publishProgress( filename + "|" + pro + "|"
							+ j + "|" + mSelectedFile.size() + "|"
							+ (tempSize + bytes) + "|" + totalsize);
						}
				});
				downloader.download(new GenericUrl(sourcePath), smbOut);
			} catch(IOException e){
				isok = false;
				e.printStackTrace();
			}
			finally {
				try {
					smbOut.close();
				} catch (Exception e) {
							e.printStackTrace();
				}
			 }
		}
		return isok;
	}
	
	/**
	 * Copies a stream into a file with a 1 KB buffer, closing the file but leaving iStream open
	 * for the caller; an error when opening the file returns without reading.
	 */
	private void storeFile(File file, InputStream iStream) {
		OutputStream oStream = null;
		try {
			oStream = new FileOutputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		try {
			byte[] buf = new byte[1024];
			int len;

			while ((len = iStream.read(buf)) != -1) {
				oStream.write(buf, 0, len);
			}
			oStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				oStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks whether the target already exists and, if so, asks the user
	 * (or applies the remembered action) how to resolve it.
	 */

	public void checkFileExistOrNot(final String path, final boolean isFile) {
		// Cleared first so the previous entry's answer cannot carry over when this target turns
		// out not to exist.
		mCopyExistResponse = "";
		if (checkFileExist(path)) {
			if (TextUtils.isEmpty(mCopyExistAction)) {
				// A new latch for each prompt, since a counted-down latch cannot be reset.
				latch = new CountDownLatch(1);

				// The alert must be shown on the UI thread; wait here until the user answers
				mContext.runOnUiThread(new Runnable() {

					@SuppressLint("InflateParams")
					@Override
					public void run() {
						showAlert(path, CommonHelper.getFileName(path), isFile);
					}
				});

				try {
					latch.await();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Duplicate and Replace are applied here, off the UI thread, because they query
				// the target, which may be on the SMB share.
				if (mCopyExistResponse.equals("duplicate")) {
					duplicateFile(path);
				} else if (mCopyExistResponse.equals("replace")) {
					replaceFile(path);
				}

			} else {
				switch (mCopyExistAction) {
				case "skip":
					skipFile();
					break;
				case "replace":
					replaceFile(path);
					break;
				case "duplicate":
					duplicateFile(path);
					break;
				default:
					break;
				}
			}
		} else {
			// With no clash, a folder's own path becomes its target; for a file the caller's
			// mCurrentFileModifiedName already holds the name.
			if (!isFile) {
				mCurrentFileModifiedDestinationPath = path;
			}
		}
	}

	/**
	 * Runs on the UI thread. Skip is the positive button, Duplicate the neutral one and Replace
	 * (Merge for folders) the negative one; the checkbox makes the choice stick for later clashes,
	 * and each button releases the waiting worker through the latch.
	 */
	public void showAlert(final String path, String fileName,
			final boolean isFile) {
		String replaceText = "";
		if (isFile) {
			replaceText = "Replace";
		} else {
			replaceText = "Merge";
		}

		View fileAlreadyExistAlertCustom = View.inflate(mContext,
				R.layout.file_already_exist_alert, null);
		mFileAlreadyExistCheckBox = (CheckBox) fileAlreadyExistAlertCustom
				.findViewById(R.id.fileExistAlertCheckBox);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(fileName + " already exist.");
		builder.setView(fileAlreadyExistAlertCustom);
		builder.setCancelable(false);
		builder.setPositiveButton("Skip",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mFileAlreadyExistCheckBox.isChecked()) {
							mCopyExistAction = "skip";

						} else {
							mCopyExistAction = "";
						}
						// Skip sets the answer here since it touches no files; Duplicate and
						// Replace only record it, and the worker does the rest.
						skipFile();
						latch.countDown();
					}
				});
		builder.setNeutralButton("Duplicate",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (mFileAlreadyExistCheckBox.isChecked()) {
							mCopyExistAction = "duplicate";
						} else {
							mCopyExistAction = "";
						}
						mCopyExistResponse = "duplicate";
						latch.countDown();
					}
				});
		builder.setNegativeButton(replaceText,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mFileAlreadyExistCheckBox.isChecked()) {
							mCopyExistAction = "replace";
						} else {
							mCopyExistAction = "";
						}
						mCopyExistResponse = "replace";
						latch.countDown();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Checks whether the file exists at the paste target.
	 */

	public boolean checkFileExist(String filePath) {

		// Only SMB and local targets are checked; for Dropbox and Drive the result is false, so
		// those targets never prompt. SMB errors also yield false.
		boolean fileExist = false;
		switch (pasteTo) {
		case "otg":
			SmbFile sFile = null;
			try {
				sFile = new SmbFile(filePath);
				if (sFile.exists()) {
					fileExist = true;
				} else {
					fileExist = false;
				}
			} catch (SmbException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			break;

		case "local":
			if (new File(filePath).exists()) {
				fileExist = true;
			} else {
				fileExist = false;
			}
			break;
		case "dropbox":
			break;
		}

		return fileExist;
	}

	/**
	 * Checks whether the path at the paste target is a file rather than a folder.
	 */

	public boolean checkIsFile(String filePath) {
		// True only for an existing SMB or local file; Drive, Dropbox and any SMB error give
		// false, so duplicateFile then takes the folder branch.
		boolean isFile = false;
		switch (pasteTo) {
		case "googledrive":
			break;
		case "otg":
			SmbFile sFile = null;
			try {
				sFile = new SmbFile(filePath);
				if (sFile.isFile()) {
					isFile = true;
				} else {
					isFile = false;
				}
			} catch (SmbException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			break;

		case "local":
			if (new File(filePath).isFile()) {
				isFile = true;
			} else {
				isFile = false;
			}
			break;
		case "dropbox":
			break;

		}

		return isFile;
	}


	/**
	 * Sets the current answer to skip; the transfer loops then count the entry's size without
	 * copying it.
	 */
	public void skipFile() {
		mCopyExistResponse = "skip";
	}

	/**
	 * Picks the first free numbered name. For a file, /x/a.txt taken becomes /x/a (1).txt, then
	 * /x/a (2).txt; a name without a dot, /x/Makefile, becomes /x/Makefile (1). For a folder,
	 * /x/Photos becomes /x/Photos (1). Files change mCurrentFileModifiedName; folders change
	 * mCurrentFileModifiedDestinationPath.
	 */
	public void duplicateFile(String path) {
		mCopyExistResponse = "duplicate";
		int i = 1;

		String filePath = path;
		if (checkIsFile(path)) {
			String fileName = CommonHelper.getFileName(filePath);
			String fileExtension = fileName.contains(".") ? "." + CommonHelper.getFileExtension(fileName) : "";
			String filePrePath = filePath.substring(0,
					filePath.length() - fileExtension.length());
			// Each pass probes one candidate against the target storage, stopping at the first
			// free name.
			while (checkFileExist(filePath)) {
				filePath = filePrePath + " (" + i + ")" + fileExtension;
				i++;
			}
			mCurrentFileModifiedName = CommonHelper.getFileName(filePath);
		} else {
			while (checkFileExist(filePath)) {
				filePath = path + " (" + i + ")";
				i++;
			}
			mCurrentFileModifiedDestinationPath = filePath;

		}

	}

	/**
	 * For a folder the existing path stays the target, so its files are merged into it; for a file
	 * the name is unchanged, so the transfer overwrites it.
	 */
	public void replaceFile(String filePath) {
		if (!checkIsFile(filePath)) {
			mCurrentFileModifiedDestinationPath = filePath;
		}

		mCopyExistResponse = "replace";

	}

	
}

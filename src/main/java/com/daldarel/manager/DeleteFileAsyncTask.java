/*
 * Deletes a list of files or folders from one storage source (an SMB share, the local file system,
 * Dropbox or Google Drive) on a background thread while a progress dialog shows which item is
 * being removed. onPreExecute builds the dialog and keeps its widgets in fields. doInBackground
 * deletes the items in list order and publishes "name|percent|index|total" strings, and
 * onPostExecute replaces the progress with a summary from getDeleteMessage. Each item's outcome is
 * kept as "true" or "false" in deletedFilesList, which the OK and Cancel buttons hand to category
 * screens; plain file screens are refreshed by source instead.
 */
package com.daldarel.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.client2.exception.DropboxException;
import com.daldarel.model.DeleteFileBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.view.DocumentGridActivity;
import com.daldarel.view.DropBoxListActivity;
import com.daldarel.view.DropBoxLoginActivity;
import com.daldarel.view.FilesActivity;
import com.daldarel.view.GoogleDriveListActivity;
import com.daldarel.view.MusicGridActivity;
import com.daldarel.view.PhotoGridActivity;
import com.daldarel.view.VideoGridActivity;
import com.xyzw.otgdriver.R;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class DeleteFileAsyncTask extends AsyncTask<String, String, String> {

	private Activity mContext;

	/**
	 * Items to delete, processed by index; the scan methods can replace folder entries in it with
	 * the files beneath them.
	 */
	private ArrayList<DeleteFileBean> mDeleteList = new ArrayList<DeleteFileBean>();

	/**
	 * Holds one "true" or "false" string per processed item, in the same order as mDeleteList, so
	 * a caller can match results to items by position.
	 */
	private ArrayList<String> deletedFilesList = new ArrayList<String>();

	/**
	 * When true, local file deletes also remove the MediaStore row, and the buttons refresh a
	 * category grid instead of a file list.
	 */
	private boolean mIsDeletingFromCategory;

	private LayoutInflater mInflater;

	/**
	 * This and the dialog widgets below are assigned only in onPreExecute, which AsyncTask runs
	 * before onProgressUpdate and onPostExecute use them.
	 */
	private ProgressBar mProgress;

	private TextView mTitle;

	private TextView mProgressText;

	private TextView mSizeText;

	private Button mCancelButton;

	private Button mOkButton;

	private boolean isDriver;

	String folderId;

	/**
	 * Source key compared in doInBackground and refreshScreen: "otg", "local", "dropbox" or a
	 * Google Drive key.
	 */
	private String deleteFrom;

	private String url;

	public DeleteFileAsyncTask(Activity ctx,
			ArrayList<DeleteFileBean> deleteList, String driver,
			boolean isDeletingFromCategory) {
		this.mContext = ctx;
		this.mDeleteList = deleteList;
		this.deleteFrom = driver;
		this.mIsDeletingFromCategory = isDeletingFromCategory;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected String doInBackground(String... params) {

		// The first parameter is required; it is kept both as url and as folderId, which
		// refreshScreen passes to the Google Drive list.
		url = params[0];
		folderId = url;

		int successDeleteCounter = 0;
		int failDeleteCounter = 0;
		boolean isok = true;
		for (int i = 0; i < mDeleteList.size(); i++) {

			// Cancellation is only checked between items, so an item whose delete has already
			// started is finished first. The Cancel button refreshes the screen on the UI thread.
			if (isCancelled()) {
				break;
			}
			DeleteFileBean fileBean = mDeleteList.get(i);
			String path = fileBean.getFileSourcePath();
			System.out.println("Deleting: " + fileBean.getFileName());

			// An SMB entry that no longer exists counts as deleted, since isok stays true and no
			// delete is tried.
			if (deleteFrom.equals("otg")) {
				isok = true;
				try {

					SmbFile smbFile = new SmbFile(path);
					if (smbFile.exists()) {
						smbFile.delete();
					}

				} catch (MalformedURLException e) {
					isok = false;
					e.printStackTrace();
				} catch (SmbException e) {
					isok = false;
					e.printStackTrace();
				} catch (Exception e) {
					isok = false;
					e.printStackTrace();
				}
			} else if (deleteFrom.equals("local")) {

				File file = new File(path);
				if (file.exists()) {
					if (file.isFile()) {
						isok = file.delete();
						// For category deletes of a removed file, the MediaStore row result
						// replaces the file result, so success means both were removed. A file
						// that stays keeps its row. Documents have no such step and keep the file
						// result.
						if (isok && mIsDeletingFromCategory) {
							if (mContext instanceof PhotoGridActivity) {
								isok = deletePhoto(fileBean.getId());
							} else if (mContext instanceof MusicGridActivity) {
								isok = deleteMusic(fileBean.getId());
							} else if (mContext instanceof VideoGridActivity) {
								isok = deleteVideo(fileBean.getId());
							}
						}
					} else {

						// A folder is removed through CommonHelper.deleteDirectory, and its result
						// becomes the item's result.
						isok = CommonHelper.deleteDirectory(file);
					}
				} else {
					// Unlike the SMB branch, a local path that no longer exists counts as a
					// failure.
					isok = false;
				}
			} else if (deleteFrom.equals("dropbox")) {
				isok = deleteFromDropBox(path);
			} else if (deleteFrom.endsWith("googledrive")) {
				// Drive items are addressed by file id, so the bean's source path holds that id
				// here.
				isok = deleteFromGoogleDrive(path);
			}
			deletedFilesList.add(String.valueOf(isok));
			if (isok) {
				successDeleteCounter++;
			} else {
				failDeleteCounter++;
			}
			// The percent uses the index of the current item before it is counted, so with 4 items
			// it reports 0, 25, 50 and 75.
			int progress = i * 100 / mDeleteList.size();
			// Format is "name|percent|index|total". onProgressUpdate splits on the last three '|',
			// so a name may itself contain '|'.
			this.publishProgress(fileBean.getFileName() + "|" + progress + "|"
					+ i + "|" + mDeleteList.size());
		}
		// A cancelled run still computes this message, but AsyncTask then calls onCancelled
		// instead of onPostExecute, so the message is not shown.
		return getDeleteMessage(successDeleteCounter, failDeleteCounter);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The dialog stays open with the summary as its title and only OK visible; closing it is
		// left to the OK handler, which also refreshes the screen.
		mTitle.setText(result);
		mProgressText.setVisibility(View.GONE);
		mProgress.setVisibility(View.GONE);
		mSizeText.setVisibility(View.GONE);
		mCancelButton.setVisibility(View.GONE);
		mOkButton.setVisibility(View.VISIBLE);
		if (isDriver) {
			ScannerFileManager sfm = new ScannerFileManager(mContext);
			sfm.ScanFilePaths(sfm.getFilePaths(url));
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress);
		// Back presses and outside taps can't close the dialog, so it only goes away through the
		// OK or Cancel handlers below.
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
		// The dialog width is the shorter screen side, e.g. 1080 on a 1080 by 1920 screen in
		// either orientation.
		if (width <= height) {
			params.width = width;
		} else {
			params.width = height;
		}

		window.setAttributes(params);

		mOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mIsDeletingFromCategory) {
					refreshCategoryScreen();
				} else {
					refreshScreen();
				}
				dialog.dismiss();
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Passing true lets AsyncTask interrupt the worker thread as well as set the
				// cancelled flag that the loop checks.
				cancel(true);
				if (mIsDeletingFromCategory) {
					refreshCategoryScreen();
				} else {
					refreshScreen();
				}

			}
		});
		dialog.show();
	}

	@Override
	protected void onProgressUpdate(String... values) {

		// Worked example: "a|b|40|2|5" splits into "a|b", "40", "2" and "5".
		String[] progress = values[0].split("\\|(?=([^|]*\\|){0,2}[^|]*$)");

		int percentage = 0;
		String fileName = "";
		try {
			// A percent that doesn't parse leaves the bar at 0 rather than stopping the update.
			percentage = Integer.parseInt(progress[1]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		fileName = progress[0];
		mProgress.setProgress(percentage);
		// The index is zero-based, so index 2 of 5 reads "Deleting 3 item out of 5".
		mProgressText.setText("Deleting "
				+ (Integer.parseInt(progress[2]) + 1) + " item out of "
				+ progress[3]);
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

	public void Sleep(long i) {
		try {
			Thread.sleep(i);
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces each local folder entry with all files found under it, recursively, and removes the
	 * folder entries themselves. The index only advances past files: after remove(i) the next
	 * entry moves into slot i, and the appended entries are all files, so the loop ends.
	 */
	public void scanLocalListForFolder() {
		for (int i = 0; i < mDeleteList.size();) {
			File file = new File(mDeleteList.get(i).getFileSourcePath());
			if (file.isDirectory()) {
				String currentFolderpath = mDeleteList.get(i)
						.getFileSourcePath();
				String currentFolderName = mDeleteList.get(i).getFileName();
				mDeleteList.remove(i);
				getLocalFiles(currentFolderpath, currentFolderName);
			} else {
				i++;
			}
		}
	}

	public void getLocalFiles(String folderPath, String folderName) {
		// listFiles returns null for an unreadable path or a non-folder, and that case adds
		// nothing.
		File[] files = new File(folderPath).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					getLocalFiles(files[i].getPath(), files[i].getName());
				} else {
					String filePath = files[i].getPath();
					// Beans built here carry only a name and a path, with no id set.
					DeleteFileBean fileBean = new DeleteFileBean();
					fileBean.setFileName(CommonHelper.getFileName(filePath));
					fileBean.setFileSourcePath(filePath);
					mDeleteList.add(fileBean);

				}
			}
		}
	}

	/**
	 * Does the same expansion as scanLocalListForFolder but over SMB; connect runs before isFile
	 * is checked. Any exception ends the whole scan, so entries after that point stay unexpanded.
	 */
	public void scanOTGListForFolder() {
		try {
			for (int i = 0; i < mDeleteList.size();) {
				SmbFile file;

				file = new SmbFile(mDeleteList.get(i).getFileSourcePath());

				file.connect();
				if (file.isFile()) {
					i++;
				} else {
					String currentFolderpath = mDeleteList.get(i)
							.getFileSourcePath();
					String currentFolderName = mDeleteList.get(i).getFileName();
					mDeleteList.remove(i);
					getOTGFiles(currentFolderpath, currentFolderName);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SmbException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds every file under an SMB folder to mDeleteList, recursing into sub-folders. Each
	 * recursive call has its own try block, so an error stops the listing of that folder only.
	 */
	public void getOTGFiles(String folderPath, String folderName) {
		try {
			SmbFile samba = new SmbFile(folderPath);
			samba.connect();
			SmbFile[] files = samba.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						getOTGFiles(files[i].getPath(), files[i].getName());
					} else {
						String filePath = files[i].getPath();
						DeleteFileBean fileBean = new DeleteFileBean();
						fileBean.setFileName(CommonHelper.getFileName(filePath));
						fileBean.setFileSourcePath(filePath);
						mDeleteList.add(fileBean);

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
	}

	/**
	 * Removes the row with this _id from the external images table, returning true only if at
	 * least one row went away; deleteMusic and deleteVideo do the same for the audio and video
	 * tables.
	 */
	private boolean deletePhoto(int id) {
		int rows = mContext.getContentResolver().delete(
				MediaStore.Images.Media.getContentUri("external"), "_id=" + id, null);
		return rows > 0;
	}

	private boolean deleteMusic(int id) {
		int rows = mContext.getContentResolver().delete(
				MediaStore.Audio.Media.getContentUri("external"), "_id=" + id, null);
		return rows > 0;
	}

	private boolean deleteVideo(int id) {
		int rows = mContext.getContentResolver().delete(
				MediaStore.Video.Media.getContentUri("external"), "_id=" + id, null);
		return rows > 0;
	}

	/**
	 * Asks the list activity for the source to reload. mContext must be the matching activity
	 * type, or the cast throws ClassCastException. Local deletes pass true as the first flag and
	 * SMB deletes pass false.
	 */
	public void refreshScreen() {

		switch (deleteFrom) {
		case "otg":
			((FilesActivity) mContext).refreshList(false, false);
			break;

		case "local":
			((FilesActivity) mContext).refreshList(true, false);
			break;
		case "dropbox":
			((DropBoxListActivity) mContext).refreshList(false);
			break;
		case "googledrive":
			((GoogleDriveListActivity) mContext).refreshList(folderId, false);
			break;
		}
	}

	/**
	 * Passes the per-item result list to whichever category grid the context is, through that
	 * grid's static instance; a context of any other type refreshes nothing.
	 */
	public void refreshCategoryScreen() {

		if (mContext instanceof PhotoGridActivity) {
			PhotoGridActivity.mPhotoGridActivity.refreshCategory(true,
					deletedFilesList);
		} else if (mContext instanceof MusicGridActivity) {
			MusicGridActivity.mMusicGridActivity.refreshCategory(true,
					deletedFilesList);
		} else if (mContext instanceof VideoGridActivity) {
			VideoGridActivity.mVideoGridActivity.refreshCategory(true,
					deletedFilesList);
		} else if (mContext instanceof DocumentGridActivity) {
			DocumentGridActivity.mDocumentGridActivity.refreshCategory(true,
					deletedFilesList);
		}

	}

	/**
	 * Picks the singular or plural form for each count. Example: 3 deleted and 1 failed gives "3
	 * files/folders deleted. \n\nFailed to delete 1 file/folder". With both counts at 0, as for an
	 * empty list, the result is "".
	 */
	public String getDeleteMessage(int successDeleteCounter,
			int failDeleteCounter) {
		String finalMessage = "";

		if (successDeleteCounter > 0 && failDeleteCounter > 0) {
			if (successDeleteCounter == 1 && failDeleteCounter == 1) {
				finalMessage = successDeleteCounter
						+ " file/folder deleted. \n\nFailed to delete "
						+ failDeleteCounter + " file/folder";
			} else if (successDeleteCounter == 1) {
				finalMessage = successDeleteCounter
						+ " file/folder deleted. \n\nFailed to delete "
						+ failDeleteCounter + " files/folders";
			} else if (failDeleteCounter == 1) {
				finalMessage = successDeleteCounter
						+ " files/folders deleted. \n\nFailed to delete "
						+ failDeleteCounter + " file/folder";
			} else {
				finalMessage = successDeleteCounter
						+ " files/folders deleted. \n\nFailed to delete "
						+ failDeleteCounter + " files/folders";
			}
		} else if (successDeleteCounter <= 0 && failDeleteCounter > 0) {
			if (failDeleteCounter == 1) {
				finalMessage = "Failed to delete " + failDeleteCounter
						+ " file/folder";
			} else {
				finalMessage = "Failed to delete " + failDeleteCounter
						+ " files/folders";
			}
		} else if (successDeleteCounter > 0 && failDeleteCounter <= 0) {
			if (successDeleteCounter == 1) {
				finalMessage = successDeleteCounter + " file/folder deleted.";
			} else {
				finalMessage = successDeleteCounter + " files/folders deleted.";
			}
		}
		return finalMessage;
	}

	/**
	 * Uses the static Dropbox API held by DropBoxLoginActivity; only a DropboxException is turned
	 * into false.
	 */
	public boolean deleteFromDropBox(String filePath) {
		boolean isOk = true;
		try {
			DropBoxLoginActivity.mApi.delete(filePath);
		} catch (DropboxException e) {
			isOk = false;
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * Uses the static Drive service from GoogleDriveListActivity; any IOException from the request
	 * yields false.
	 */
	public boolean deleteFromGoogleDrive(String fileId) {
		boolean isOk = true;

		try {
			GoogleDriveListActivity.mService.files().delete(fileId).execute();
		} catch (IOException e) {
			isOk = false;
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * Callback shape for screens refreshed after a category delete; the list holds one "true" or
	 * "false" per processed item.
	 */
	public interface IRefresh {
		void refreshCategory(boolean isDelete,
				ArrayList<String> deletedFilesList);
	}
}

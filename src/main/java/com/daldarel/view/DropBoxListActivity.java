/*
 * Browses a Dropbox account folder by folder and lets the user open, select, copy, paste, delete,
 * sort and create entries. Each listing goes through the same chain: setLoggedIn checks the
 * network and shows a progress dialog, GetList fetches and sorts the folder off the main thread,
 * and handler message 0 binds the list and closes the dialog. DIR, files, mChecked and
 * mUploadListData are kept in step, so any change of folder or selection resets them together.
 * Copy and paste share static state in CopyFileAsyncTask with the other file screens, and
 * checkPasteMenu reads it to decide which menu items show.
 */
package com.daldarel.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI.DropboxFileInfo;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.exception.DropboxException;
import com.daldarel.adapter.DropBoxFileAdapter;
import com.daldarel.manager.CopyFileAsyncTask;
import com.daldarel.manager.DeleteFileAsyncTask;
import com.daldarel.manager.SambaManager;
import com.daldarel.model.CopyFileBean;
import com.daldarel.model.DeleteFileBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.daldarel.util.OpenFile;
import com.xyzw.otgdriver.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DropBoxListActivity extends BaseDrawerActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Rows come from the files list, so a row position is also an index into files and mChecked.
	 */
	private ListView mDropBoxListView;
	/**
	 * The sorted entries of the folder last loaded. It is null until the first listing succeeds
	 * and is replaced as a whole on each later success.
	 */
	private ArrayList<Entry> files;
	/**
	 * True while taps toggle selection instead of opening entries; it also switches which menu
	 * items onPrepareOptionsMenu shows.
	 */
	private boolean isSelect;
	/**
	 * The Dropbox path being browsed. Back navigation trims it at the last slash, so it can become
	 * an empty string at the top.
	 */
	private String DIR = "/";
	/** The folder that files lists, which DIR goes back to when listing another one fails. */
	private String mListedDir = "/";
	/**
	 * One flag per row, parallel to files. initCheckData rebuilds it to files.size() after every
	 * load, so positions never run past files.
	 */
	public List<Boolean> mChecked = new ArrayList<Boolean>();
	/**
	 * The entries currently selected, in tap order. Copy and delete read this list, not mChecked.
	 */
	private ArrayList<Entry> mUploadListData = new ArrayList<Entry>();
	private EditText mNewFolderEditText;
	/**
	 * Becomes true once a folder has been opened. Until then Back leaves the screen at once,
	 * without walking up the path.
	 */
	private boolean isItemClicked = false;
	private ProgressDialog mProgressDialog;
	/**
	 * One of "Name", "Size" or "Category"; getComparator maps it to a comparator and falls back to
	 * name order.
	 */
	private String mComparatorType = "Name";

	/**
	 * Captured by position in onPrepareOptionsMenu and null before the menu is first prepared,
	 * which is why checkPasteMenu tests them for null.
	 */
	MenuItem menuSelect, menuSelectAll, menuUnselectAll, menuPaste,
			menuDelete, menuCopy, menuCopyToLocal, menuCopyToOtg,
			menuCopyToGoogleDrive, menuCopyToDropbox, menuCancel,
			menuNewFolder, menuSortBy;

	/**
	 * Folders come before files, and each group is ordered by lower-cased name. For a folder "b"
	 * and a file "a.txt" the folder wins (-1) even though "a" sorts first.
	 */
	private Comparator<Entry> comparatorName = new Comparator<Entry>() {

		@Override
		public int compare(Entry f1, final Entry f2) {

			if (f1.isDir == false && f2.isDir == false) {
				return f1.fileName().toLowerCase()
						.compareTo(f2.fileName().toLowerCase());
			} else {
				if (!f1.isDir) {
					return 1;
				} else if (!f2.isDir) {
					return -1;
				} else {

					return f1.fileName().toLowerCase()
							.compareTo(f2.fileName().toLowerCase());

				}
			}

		}
	};
	/**
	 * Files are ordered by size, smallest first, and folders come before files and among
	 * themselves by lower-cased name. For example, 10 bytes against 20 bytes gives -1, equal sizes
	 * give 0, and a file against a folder keeps the default of 1.
	 */
	private Comparator<Entry> comparatorSize = new Comparator<Entry>() {

		@Override
		public int compare(Entry f1, final Entry f2) {
			int returnValue = 1;
			if (f1.isDir == false && f2.isDir == false) {
				if (Long.valueOf(f1.bytes) < Long.valueOf(f2.bytes)) {
					returnValue = -1;
				} else if (f1.bytes == f2.bytes) {
					returnValue = 0;
				}
			} else {
				if (f1.isDir) {
					if (!f2.isDir) {
						returnValue = -1;
					} else {

						returnValue = f1.fileName().toLowerCase()
								.compareTo(f2.fileName().toLowerCase());
					}
				}
			}

			return returnValue;
		}
	};
	/**
	 * Files are grouped by the number getCategory gives, then by lower-cased extension, then by
	 * lower-cased name; folders lead and sort by name. Two ".jpg" files fall through to name
	 * order, while "a.png" against "b.jpg" in the same category sorts by extension, so "jpg" comes
	 * first.
	 */
	private Comparator<Entry> comparatorCategory = new Comparator<Entry>() {

		@Override
		public int compare(Entry f1, final Entry f2) {
			int returnValue;
			if (f1.isDir == false && f2.isDir == false) {

				int categoryF1 = getCategory(f1);
				int categoryF2 = getCategory(f2);

				if (categoryF1 == categoryF2) {

					String extensionF1 = CommonHelper.getFileExtension(CommonHelper
							.getFileName(f1.path));
					String extensionF2 = CommonHelper.getFileExtension(CommonHelper
							.getFileName(f2.path));

					if (extensionF1.equalsIgnoreCase(extensionF2)) {

						returnValue = f1.fileName().toLowerCase()
								.compareTo(f2.fileName().toLowerCase());
					} else {
						returnValue = extensionF1.toLowerCase().compareTo(
								extensionF2.toLowerCase());
					}
				} else {
					returnValue = categoryF1 > categoryF2 ? 1 : -1;
				}

			} else {
				if (!f1.isDir) {
					returnValue = 1;
				} else if (!f2.isDir) {
					returnValue = -1;
				} else {

					returnValue = f1.fileName().toLowerCase()
							.compareTo(f2.fileName().toLowerCase());

				}
			}

			return returnValue;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The base drawer activity owns content_frame, and this screen's layout is added into it
		// rather than set as the whole content view.
		FrameLayout layout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.activity_dropbox_list, null, false);
		layout.addView(v);

		((TextView) findViewById(R.id.tv_text)).setText("DropBox");
		((LinearLayout) findViewById(R.id.btn_logout))
				.setOnClickListener(this);

		mDropBoxListView = (ListView) findViewById(R.id.dropbox_listview);
		mDropBoxListView.setOnItemClickListener(this);
		// Starts the first load, of the root "/".
		setLoggedIn(true);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_logout:
			logout();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

		// In selection mode a tap flips the row's flag and adds or removes the entry in
		// mUploadListData. Outside it, a folder tap loads that folder and a file tap downloads and
		// opens it.
		final Entry fileSelected = files.get(pos);
		if (isSelect) {

			RelativeLayout layout = (RelativeLayout) v;
			// The second child of each row layout is the check mark image, and it is repainted
			// here directly, without rebuilding the adapter.
			ImageView view = (ImageView) layout.getChildAt(1);
			if (mChecked.get(pos)) {
				view.setBackgroundDrawable(null);
				mChecked.set(pos, false);
				mUploadListData.remove(fileSelected);
			} else {
				view.setBackgroundResource(R.drawable.icon_choice);
				mChecked.set(pos, true);
				mUploadListData.add(fileSelected);
			}
		} else {
			if (fileSelected.isDir) {
				isItemClicked = true;
				// Loading goes through setLoggedIn, so the new folder shows only once GetList
				// finishes. If the listing fails, GetList puts DIR back to the folder already
				// shown.
				DIR = files.get(pos).path;
				Log.i("DIR", DIR);
				setLoggedIn(true);
			} else {
				downloadDropboxFile(fileSelected);
			}
		}

	}

	private void logout() {
		// Unlinks the session, stores the logout flag and replaces this screen with the login
		// screen; finish() keeps Back from returning to a list of an unlinked account.
		DropBoxLoginActivity.mApi.getSession().unlink();

		clearKeys();
		goToLoginScreen();
	}

	// Stores a logout flag in the preferences.
	private void clearKeys() {

		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("Logout", "true");
		edit.commit();

	}

	private void goToLoginScreen() {
		Intent dorpboxLoginIntent = new Intent(DropBoxListActivity.this,
				DropBoxLoginActivity.class);
		startActivity(dorpboxLoginIntent);
		finish();
	}

	/**
	 * Only true starts a load. False and a missing network both leave the current listing as it
	 * is.
	 */
	public void setLoggedIn(boolean loggedIn) {
		if (loggedIn) {

			if (CommonHelper.checkNetwork(this)) {
				mProgressDialog = ProgressDialog.show(this, null,
						"Retrieving data...");
				// The dialog shown here is dismissed only by handler message 0, which
				// onPostExecute sends.
				new GetList().execute(loggedIn);
				// The sort type goes back to name on the main thread just after the task is
				// started, so a chosen sort order lasts only until the next reload.
				updateComparator();
			} else {
				CommonHelper.showShortToast(this,
						"The intrnet connection is not availabel");
			}
		}

	}

	/**
	 * All entries are selected and every flag set true. Only rows now on screen get the check mark
	 * painted here; the rest depend on the mChecked list handed to the adapter.
	 */
	private void selectAll() {

		mUploadListData.clear();
		for (int i = 0; i < files.size(); i++) {
			mUploadListData.add(files.get(i));
		}
		initCheckData(true);
		for (int i = 0; i < mDropBoxListView.getChildCount(); i++) {
			RelativeLayout layout = (RelativeLayout) mDropBoxListView
					.getChildAt(i);
			ImageView view = (ImageView) layout.getChildAt(1);
			view.setBackgroundResource(R.drawable.icon_choice);
		}

	}

	/**
	 * Unlike selectAll, this also ends selection mode.
	 */
	private void unSelectAll() {
		isSelect = false;
		mUploadListData.clear();
		initCheckData(false);
		for (int i = 0; i < mDropBoxListView.getChildCount(); i++) {
			RelativeLayout layout = (RelativeLayout) mDropBoxListView
					.getChildAt(i);
			ImageView view = (ImageView) layout.getChildAt(1);
			view.setBackgroundDrawable(null);
		}
	}

	private void initCheckData(boolean isCheck) {
		mChecked.clear();
		for (int i = 0; i < files.size(); i++) {
			mChecked.add(i, isCheck);
		}
	}

	/**
	 * Sets the shared copy-completed flag to the opposite of isCancelled, then redraws the menu
	 * and reloads DIR. Handler message 2 calls this with true after a folder is created.
	 */
	public void refreshList(boolean isCancelled) {

		if (isCancelled) {
			CopyFileAsyncTask.isCopyCompleted = false;
			invalidateOptionsMenu();
		} else {
			CopyFileAsyncTask.isCopyCompleted = true;
			invalidateOptionsMenu();
		}
		try {
			setLoggedIn(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes one Boolean: it is stored in Constants.mLoggedIn, and only true fetches a listing.
	 */
	class GetList extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {
			Log.i("parmas", params[0] + "");
			Constants.mLoggedIn = params[0];
			boolean loggedIn = params[0];
			try {
				if (loggedIn) {
					// Lists at most 1000 entries of DIR with their contents. On a
					// DropboxException, files keeps the previous listing, or stays null on the
					// first load, and DIR goes back to the folder it lists.
					Entry dirent = DropBoxLoginActivity.mApi.metadata(DIR,
							1000, null, true, null);
					files = new ArrayList<Entry>();
					mListedDir = DIR;

					for (Entry ent : dirent.contents) {
						files.add(ent);
					}
					// Sorting happens here, off the main thread, with whatever comparator
					// mComparatorType names when this line runs.
					Collections.sort(files, getComparator());
				}
			} catch (DropboxException e) {
				e.printStackTrace();
				DIR = mListedDir;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The handler message runs after this method returns, so mChecked is already rebuilt
			// to the new files size when the adapter is created.
			try {
				mHandler.sendEmptyMessage(0);
				initCheckData(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);

		}
	}

	/**
	 * Built on the main thread, so its three messages run there. Message 0 rebinds the list and
	 * closes the progress dialog, 1 opens the local file whose path is in obj, and 2 reloads the
	 * folder.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					mDropBoxListView.setAdapter(new DropBoxFileAdapter(
							DropBoxListActivity.this, files, mChecked));
					mProgressDialog.dismiss();
				} catch (Exception e) { 
					mProgressDialog.dismiss();
					CommonHelper.showShortToast(DropBoxListActivity.this,
							"Please Check internet connection");
				}
			} else if (msg.what == 1) {
				OpenFile.getInstance(DropBoxListActivity.this).openFile(
						new File(msg.obj + ""));
			} else if (msg.what == 2) {
				refreshList(true);
			}
		};
	};

	private boolean downloadDropboxFile(final Entry fileSelected) {
		Log.i("file selected path", fileSelected.path);

		Log.i("file selected parent path", fileSelected.parentPath());

		// Downloads go to a shared temporary folder, and a file with the same name there is
		// overwritten. The method returns true once the download is started, before it has run.
		String path = SambaManager.FileDownTemploadPath;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File localFile = null;
		try {
			localFile = new File(dir + "/" + fileSelected.fileName());
			// createNewFile leaves an existing file alone; copy then writes over its contents.
			localFile.createNewFile();
			copy(fileSelected, localFile);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;

	}

	/**
	 * Downloads on a worker thread. On success it hands the local path to the handler in message
	 * 1, so the file is opened on the main thread; on failure it closes the dialog and says so.
	 */
	private void copy(final Entry fileSelected, final File localFile) {
		final ProgressDialog pd = ProgressDialog.show(DropBoxListActivity.this,
				"Downloading...", "Please wait...");
		new Thread(new Runnable() {
			public void run() {
				BufferedInputStream inputStream = null;
				BufferedOutputStream bufferedOutput = null;
				boolean downloaded = false;
				try {
					FileOutputStream outputStream = new FileOutputStream(
							localFile);
					bufferedOutput = new BufferedOutputStream(outputStream);

					// The download writes straight into the raw file stream.
					DropboxFileInfo info = DropBoxLoginActivity.mApi.getFile(
							fileSelected.path, null, outputStream, null);
					Log.i("DbExampleLog", "The file's rev is: "
							+ info.getMetadata().rev);

					// The dialog is closed and message 1 sent only after getFile returns, and the
					// flag set after the send keeps the failure path in finally from also showing
					// an error.
					pd.dismiss();
					Message msg = new Message();
					msg.obj = localFile.getAbsolutePath();
					msg.what = 1;
					mHandler.sendMessage(msg);
					downloaded = true;
				} catch (DropboxException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (!downloaded) {
						pd.dismiss();
						runOnUiThread(new Runnable() {
							public void run() {
								CommonHelper.showShortToast(DropBoxListActivity.this,
										"Sorry, Couldn't download the file from Dropbox. Please Try Again.");
							}
						});
					}
					try {
						if (bufferedOutput != null) {
							bufferedOutput.close();
							if (inputStream != null) {
								inputStream.close();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * Fetches one Dropbox path into the given local file on the caller's thread, blocking until
	 * getFile returns. Failures are only logged, so the caller cannot tell whether the file
	 * arrived.
	 */
	private void copyFolder(final Entry fileSelected, final File localFile) {
		BufferedInputStream inputStream = null;
		BufferedOutputStream bufferedOutput = null;
		try {
			FileOutputStream outputStream = new FileOutputStream(localFile);
			bufferedOutput = new BufferedOutputStream(outputStream);

			DropBoxLoginActivity.mApi.getFile(
					fileSelected.path, null, outputStream, null);

		} catch (DropboxException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferedOutput != null) {
					bufferedOutput.close();
					if (inputStream != null) {
						inputStream.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Recreates the entry's parent path under CommonHelper.getPath() and downloads the entry
	 * there, synchronously through copyFolder. It always returns true.
	 */
	public boolean downloadDropboxFolder(Entry fileSelected) {
		String path = CommonHelper.getPath() + fileSelected.parentPath();
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File localFile = null;
		try {
			localFile = new File(dir + "/" + fileSelected.fileName());
			localFile.createNewFile();
			copyFolder(fileSelected, localFile);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;

	}

	/**
	 * Asks before overwriting: Ok starts the same background download as a normal file tap, and
	 * Cancel just closes the dialog.
	 */
	@SuppressWarnings("unused")
	private void showFileExitsDialog(final Entry fileSelected,
			final File localFile) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

		alertBuilder
				.setMessage("File name with this name already exists.Do you want to replace this file?");

		alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				copy(fileSelected, localFile);
			}
		});

		alertBuilder.setNegativeButton("Cancel", null);
		AlertDialog alert = alertBuilder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		updateComparator();
		// Back steps up one folder, or first leaves selection mode if it is active. For example,
		// DIR "/Photos/2020" becomes "/Photos", and "/Photos" becomes "". A Back press with DIR
		// empty closes the screen with RESULT_OK.
		if (isItemClicked) {
			if (DIR.length() == 0) {
				setResult(RESULT_OK);
				checkPasteMenu();
				invalidateOptionsMenu();
				super.onBackPressed();
			} else {

				if (isSelect) {
					isSelect = false;
					mUploadListData.clear();
					initCheckData(false);
					mHandler.sendEmptyMessage(0);
					checkPasteMenu();
					invalidateOptionsMenu();
				} else {

					DIR = DIR.substring(0, DIR.lastIndexOf('/'));
					setLoggedIn(true);
					checkPasteMenu();
					invalidateOptionsMenu();
				}
				checkPasteMenu();
				invalidateOptionsMenu();
			}
		} else {

			checkPasteMenu();
			invalidateOptionsMenu();
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.context_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items handled here leave result false; only other items go to the superclass.
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.select:
			isSelect = true;
			break;
		// Cancel ends selection mode and empties the shared copy list, marking the copy done so
		// checkPasteMenu hides Paste and Cancel.
		case R.id.cancel:
			isSelect = false;
			CopyFileAsyncTask.isCopyCompleted = true;
			CopyFileAsyncTask.mSelectedFile.clear();
			break;
		case R.id.select_all:
			selectAll();
			break;
		case R.id.unselect_all:
			unSelectAll();
			break;
		// Pastes the shared copy list into the folder shown now, with DIR passed as the target.
		case R.id.paste:
			if (CopyFileAsyncTask.mSelectedFile.size() > 0) {
				CopyFileAsyncTask.pasteTo = "dropbox";
				CopyFileAsyncTask mCopyFileAsyncTask = new CopyFileAsyncTask(
						this);
				mCopyFileAsyncTask.execute(DIR);
			} else {
				Toast.makeText(DropBoxListActivity.this, "No data to transfer",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.delete:
			if (mUploadListData.size() > 0) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setMessage("Are you sure you want to delete?");
				builder.setCancelable(true);
				builder.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deleteSelectedFiles();
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// Cancelling the delete also drops the whole selection and redraws
								// the list.
								isSelect = false;
								mUploadListData.clear();
								initCheckData(false);
								mHandler.sendEmptyMessage(0);
							}
						});
				final AlertDialog alert = builder.create();
				alert.show();
			} else {
				Toast.makeText(DropBoxListActivity.this,
						"Please select files to delete", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.copy:
			if (mUploadListData.size() > 0) {
				copySelectedFiles();
			} else {
				Toast.makeText(DropBoxListActivity.this,
						"Please select files to copy", Toast.LENGTH_LONG)
						.show();
			}
			break;
		// Fills the shared copy list, then opens the local file screen so the copy can be pasted
		// there.
		case R.id.copy_to_local:
			if (mUploadListData.size() > 0) {
				copySelectedFiles();
				CommonHelper.goToAllFilesLocal(this);

			} else {
				Toast.makeText(DropBoxListActivity.this,
						"Please select files to copy", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.copy_to_otg:
			if (mUploadListData.size() > 0) {
				copySelectedFiles();
				CommonHelper.goToAllFilesOTG(this);

			} else {
				Toast.makeText(DropBoxListActivity.this,
						"Please select files to copy", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.newFolder:
			createNewFolderAlert("Create new folder", "");
			break;
		case R.id.sortBy:
			showSortByAlert();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;

	}

	/**
	 * The menu items are read by index, so indexes 0 to 12 must follow the order of items in
	 * R.menu.context_menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menuSelect = menu.getItem(0);
		menuSelectAll = menu.getItem(1);
		menuUnselectAll = menu.getItem(2);
		menuPaste = menu.getItem(3);
		menuDelete = menu.getItem(4);
		menuCopy = menu.getItem(5);
		menuCopyToLocal = menu.getItem(6);
		menuCopyToOtg = menu.getItem(7);
		menuCopyToGoogleDrive = menu.getItem(8);
		menuCopyToDropbox = menu.getItem(9);
		menuCancel = menu.getItem(10);
		menuNewFolder = menu.getItem(11);
		menuSortBy = menu.getItem(12);
		// These five items start hidden on every prepare; only checkPasteMenu can show Paste and
		// Cancel again.
		menuPaste.setVisible(false);
		menuCancel.setVisible(false);
		menuCopyToGoogleDrive.setVisible(false);
		menuCopyToDropbox.setVisible(false);
		menuSortBy.setVisible(false);

		if (!isSelect) {
			menuSelect.setVisible(true);
			menuSelectAll.setVisible(false);
			menuUnselectAll.setVisible(false);
			menuDelete.setVisible(false);
			menuCopy.setVisible(false);
			menuCopyToLocal.setVisible(false);
			menuCopyToOtg.setVisible(false);
		} else {
			menuSelect.setVisible(false);
			menuSelectAll.setVisible(true);
			menuUnselectAll.setVisible(true);
			menuDelete.setVisible(true);
			menuCopy.setVisible(true);
			menuCopyToLocal.setVisible(true);
			menuCopyToOtg.setVisible(true);
		}

		checkPasteMenu();

		return true;
	}

	/**
	 * Paste and Cancel show only while a copy from local or OTG storage is still pending and the
	 * session is linked. A pending copy from Dropbox leaves Paste hidden here. With nothing
	 * copied, Select and New Folder show only outside selection mode and while the session is
	 * linked.
	 */
	public void checkPasteMenu() {
		if (menuPaste != null && menuCancel != null && menuSelect != null) {
			if (CopyFileAsyncTask.mSelectedFile.size() > 0) {
				if (CopyFileAsyncTask.copiedFrom.equals("local")
						|| CopyFileAsyncTask.copiedFrom.equals("otg")) {
					if (CopyFileAsyncTask.isCopyCompleted) {
						menuPaste.setVisible(false);
						menuCancel.setVisible(false);
					} else {
						menuSelect.setVisible(false);
						if (DropBoxLoginActivity.mApi.getSession().isLinked()) {
							menuPaste.setVisible(true);
							menuCancel.setVisible(true);
						}
					}
				} else {
					if (isSelect) {
						menuSelect.setVisible(false);
					} else{
						menuSelect.setVisible(true);
					}
				}
			} else {

				if (isSelect) {
					menuSelect.setVisible(false);
					menuNewFolder.setVisible(false);
				} else {

					if (DropBoxLoginActivity.mApi.getSession().isLinked()) {
						menuSelect.setVisible(true);
						menuNewFolder.setVisible(true);
					} else {
						menuNewFolder.setVisible(false);
						menuSelect.setVisible(false);
					}

				}
			}
		}
	}

	/**
	 * The selection becomes the shared copy list, replacing any earlier one. DIR is recorded as
	 * the base folder and each destination is left empty, after which selection mode ends and the
	 * list is redrawn.
	 */
	public void copySelectedFiles() {
		CopyFileAsyncTask.copiedFrom = "dropbox";
		CopyFileAsyncTask.mBaseFolderPath = DIR;
		CopyFileAsyncTask.isCopyCompleted = false;
		CopyFileAsyncTask.mSelectedFile.clear();
		for (int i = 0; i < mUploadListData.size(); i++) {
			CopyFileBean fileBean = new CopyFileBean();
			fileBean.setFileName(mUploadListData.get(i).fileName());
			fileBean.setFileSize(mUploadListData.get(i).bytes);
			fileBean.setFileSourcePath(mUploadListData.get(i).path);
			fileBean.setParentpath(mUploadListData.get(i).parentPath());
			fileBean.setIsDir(mUploadListData.get(i).isDir);
			fileBean.setFileDestinationPath("");
			CopyFileAsyncTask.mSelectedFile.add(fileBean);
		}
		isSelect = false;
		mUploadListData.clear();
		initCheckData(false);
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * The dialog cannot be dismissed by tapping outside it. defaultText lets createNewFolder show
	 * it again with the name already typed when that name is taken.
	 */
	public void createNewFolderAlert(String message, String defaultText) {
		View newFolderAlertCustom = View.inflate(this,
				R.layout.create_new_folder_alert, null);
		mNewFolderEditText = (EditText) newFolderAlertCustom
				.findViewById(R.id.new_folder_edittext);
		mNewFolderEditText.setText(defaultText);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				DropBoxListActivity.this);
		builder.setMessage(message);
		builder.setView(newFolderAlertCustom);
		builder.setCancelable(false);
		builder.setPositiveButton("Create",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String enteredText = mNewFolderEditText.getText()
								.toString();
						if (!TextUtils.isEmpty(enteredText)) {
							createNewFolder();
						} else {
							CommonHelper.showShortToast(
									DropBoxListActivity.this,
									"Folder name not entered");
						}

					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Any selection is dropped first. The name is then checked against the current listing, and
	 * only a new name is sent to Dropbox on a worker thread; for example DIR "/Docs" and "New"
	 * create "/Docs/New".
	 */
	public void createNewFolder() {
		if (isSelect) {
			isSelect = false;
			mUploadListData.clear();
			initCheckData(false);
			mHandler.sendEmptyMessage(0);
		}
		final String enteredText = mNewFolderEditText.getText().toString();
		boolean exist = folderExistOrNot(enteredText);
		if (exist) {
			createNewFolderAlert("Folder already exist", enteredText);
		} else {
			if (CommonHelper.checkNetwork(this)) {
				new Thread(new Runnable() {
					public void run() {
						try {
							DropBoxLoginActivity.mApi
									.createFolder(DIR + "/" + enteredText);
							// Message 2 reloads the listing on the main thread. On failure the user
							// is told.
							mHandler.sendEmptyMessage(2);
						} catch (DropboxException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									CommonHelper.showShortToast(DropBoxListActivity.this,
											"Folder not created");
								}
							});
						}
					}
				}).start();
			} else {
				CommonHelper.showShortToast(this, "No Internet connection");
			}
		}
	}

	/**
	 * Compares against files and folders alike, ignoring case, so "photos" counts as taken when a
	 * file "Photos" exists. Only the loaded listing is checked, not the server.
	 */
	public boolean folderExistOrNot(String folderNameToCheck) {
		String folderName;
		boolean exist = false;
		for (int i = 0; i < files.size(); i++) {
			folderName = files.get(i).fileName();
			if (folderName.equalsIgnoreCase(folderNameToCheck)) {
				exist = true;
				break;
			}
		}

		return exist;
	}

	/**
	 * Deletes the selected entries with DIR as the folder. The selection is cleared right after
	 * the task is started, without waiting for the delete to finish.
	 */
	public void deleteSelectedFiles() {

		ArrayList<DeleteFileBean> mDeleteList = new ArrayList<DeleteFileBean>();

		for (int i = 0; i < mUploadListData.size(); i++) {

			DeleteFileBean fileBean = new DeleteFileBean();
			fileBean.setFileName(mUploadListData.get(i).fileName());
			fileBean.setFileSourcePath(mUploadListData.get(i).path);
			mDeleteList.add(fileBean);

		}
		DeleteFileAsyncTask mDeleteTask = new DeleteFileAsyncTask(this,
				mDeleteList, "dropbox", false);
		mDeleteTask
				.execute(DIR);
		isSelect = false;
		mUploadListData.clear();
		initCheckData(false);
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * The folder test comes first, then the extension is looked up in the photo, video, music and
	 * document sets in that order; a name that matches none is unknown.
	 */
	public int getCategory(Entry file) {

		String extension = CommonHelper.getFileExtension(CommonHelper
				.getFileName(file.path));

		if (file.isDir) {
			return Constants.COMPARATOR_CATEGORY_FOLDER;
		} else if (Constants.PHOTO_EXTENSION.contains(extension)) {
			return Constants.COMPARATOR_CATEGORY_PHOTO;
		} else if (Constants.VIDEO_EXTENSION.contains(extension)) {
			return Constants.COMPARATOR_CATEGORY_VIDEO;
		} else if (Constants.MUSIC_EXTENSION.contains(extension)) {
			return Constants.COMPARATOR_CATEGORY_AUDIO;
		} else if (Constants.DOCUMENT_EXTENSION.contains(extension)) {
			return Constants.COMPARATOR_CATEGORY_DOCUMENT;
		} else {
			return Constants.COMPARATOR_CATEGORY_UNKNOWN;
		}

	}

	/**
	 * Sorts the loaded files again at once and rebinds them through message 0, without fetching
	 * from the server.
	 */
	public void setComparator(String comparator) {
		mComparatorType = comparator;
		Collections.sort(files, getComparator());
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * An empty or null type is stored back as "Name", and any unknown text also sorts by name.
	 */
	public Comparator<Entry> getComparator() {
		if (TextUtils.isEmpty(mComparatorType)) {
			mComparatorType = "Name";
		}
		switch (mComparatorType) {
		case "Name":
			return comparatorName;
		case "Size":
			return comparatorSize;
		case "Category":
			return comparatorCategory;
		}
		return comparatorName;
	}

	public void showSortByAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				DropBoxListActivity.this);
		builder.setTitle("Sort By");
		builder.setCancelable(true);
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Preselects 0, 1 or 2 for Name, Size or Category. The choice handler instead looks up the
		// label at the tapped index, so any label other than these three is ignored.
		int positionChecked = 0;
		switch (mComparatorType) {
		case "Name":
			positionChecked = 0;
			break;
		case "Size":
			positionChecked = 1;
			break;
		case "Category":
			positionChecked = 2;
			break;

		}
		builder.setSingleChoiceItems(Constants.SORT_BY_ITEMS, positionChecked,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (Constants.SORT_BY_ITEMS[which]) {
						case "Name":
							setComparator("Name");
							dialog.cancel();
							break;
						case "Size":
							setComparator("Size");
							dialog.cancel();
							break;
						case "Category":
							setComparator("Category");
							dialog.cancel();
							break;

						default:
							break;
						}

					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Resets the sort to name order. It runs on every reload and Back press.
	 */
	public void updateComparator() {

		mComparatorType = "Name";

	}

}

/*
 * Shows a set of photos passed in by Intent as a sortable grid, with a select mode for deleting
 * them or queuing them for copy. getIntentValues turns parallel path, size and id arrays into
 * PhotoBeans, and refreshData sorts them and queues a grid refresh on mHandler. Taps and menu
 * actions keep mChecked (per-position flags shared with the adapter) and mUploadListPositions
 * (selected indices) in step. Deletes run in DeleteFileAsyncTask, whose results come back through
 * refreshCategory. Copies only fill CopyFileAsyncTask's static selection list.
 */
package com.daldarel.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldarel.adapter.PhotoGridAdapter;
import com.daldarel.manager.CopyFileAsyncTask;
import com.daldarel.manager.DeleteFileAsyncTask;
import com.daldarel.manager.SambaManager;
import com.daldarel.model.CopyFileBean;
import com.daldarel.model.DeleteFileBean;
import com.daldarel.model.PhotoBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements DeleteFileAsyncTask.IRefresh so it can pass itself to the delete task and update the
 * grid from its results.
 */
public class PhotoGridActivity extends BaseDrawerActivity implements DeleteFileAsyncTask.IRefresh {

	private GridView mGridView;
	private PhotoGridAdapter mGridAdapter;
	private boolean isSelect;
	private boolean isDriver;
	/**
	 * Indices into mPhotoList of the selected photos, in the order they were picked; delete
	 * results are matched back to them by that order.
	 */
	private ArrayList<Integer> mUploadListPositions = new ArrayList<Integer>();
	private List<String> mPhotoPaths = new ArrayList<String>();
	private ArrayList<Long> mPhotoSizes = new ArrayList<Long>();
	private ArrayList<Integer> mPhotoIds = new ArrayList<Integer>();
	public static PhotoGridActivity mPhotoGridActivity;
	private ArrayList<PhotoBean> mPhotoList = new ArrayList<PhotoBean>();
	private ArrayList<String> mPhotoUrls = new ArrayList<String>();
	/**
	 * Same list object given to PhotoGridAdapter, so initCheckData clears and refills it in place
	 * rather than replacing it; its size tracks mPhotoList.
	 */
	public List<Boolean> mChecked = new ArrayList<Boolean>();
	MenuItem menuSelect, menuSelectAll, menuUnselectAll, menuPaste, menuDelete, menuCopy,
			menuCopyToLocal, menuCopyToOtg, menuCopyToGoogleDrive, menuCopyToDropbox,
			menuCancel, menuNewFolder, menuSortBy;
	private String mCurrentDisk;

	/**
	 * Key read by getComparator; "Name", "Size" and "Category" choose a comparator, and anything
	 * else falls back to name order.
	 */
	private String mComparatorType = "Name";

	/**
	 * Case-insensitive name order, so "b.jpg" sorts before "C.jpg".
	 */
	private Comparator<PhotoBean> comparatorName = new Comparator<PhotoBean>() {

		@Override
		public int compare(PhotoBean f1, PhotoBean f2) {
			return f1.getFileName()
					.toLowerCase()
					.compareTo(f2.getFileName().toLowerCase());
		}
	};

	/**
	 * Ascending size, so a 200-byte photo sorts before a 1000-byte one.
	 */
	private Comparator<PhotoBean> comparatorSize = new Comparator<PhotoBean>() {

		@Override
		public int compare(PhotoBean f1, PhotoBean f2) {
			return Long.compare(f1.getSize(), f2.getSize());
		}
	};
	/**
	 * Groups photos by extension taken from the path, then by name within a group.
	 */
	private Comparator<PhotoBean> comparatorCategory = new Comparator<PhotoBean>() {

		@Override
		public int compare(PhotoBean f1, PhotoBean f2) {
			String extensionF1 = CommonHelper.getFileExtension(CommonHelper
					.getFileName(f1.getFilePath()));
			String extensionF2 = CommonHelper.getFileExtension(CommonHelper
					.getFileName(f2.getFilePath()));
			int returnValue;
			// Extensions that differ only in case count as equal; "a.JPG" and "b.jpg" fall back to
			// comparing "a.jpg" with "b.jpg".
			if (extensionF1.equalsIgnoreCase(extensionF2))
				returnValue = f1.getFileName()
						.toLowerCase()
						.compareTo(f2.getFileName().toLowerCase());
			else
				returnValue = extensionF1.toLowerCase().compareTo(
						extensionF2.toLowerCase());

			return returnValue;
		}
	};

	/**
	 * Created during construction on the main thread, so messages run there after the current call
	 * returns.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by refreshData; because it runs later, the refresh from getIntentValues happens
			// only after registerViews has built mGridAdapter.
			case 1:
				mGridAdapter.notifyDataSetChanged();
				break;
			// Expects msg.obj to be a file name String and shows "<name> done!".
			case 2:
				String fileName = (String) msg.obj;
				CommonHelper.showShortToast(PhotoGridActivity.this, fileName
						+ " done!");
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inflated grid goes into the drawer frame supplied by BaseDrawerActivity.
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);
		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.activity_photo_grid, null, false);
		mainLayout.addView(v);

		// Holds the most recently created instance in a static field.
		mPhotoGridActivity = this;
		getIntentValues();
		registerViews();
		registerListeners();

		// The order matters: the photo list must be loaded before the adapter is built and before
		// mChecked is sized to match it.
		initCheckData(false);

	}

	@Override
	public void refreshCategory(boolean status, ArrayList<String> deletedFilesList) {
		
		// On a false status nothing changes, and the selection stays as it was.
		if(status)
		{
			ArrayList<String> deletePaths = new ArrayList<String>();

			// Entry i answers for the photo at mUploadListPositions.get(i), so this list must be
			// in the order deleteSelectedFiles built its delete list; only "true" (any case)
			// counts as deleted.
			for(int i = 0; i < deletedFilesList.size(); i++)
			{
				if(deletedFilesList.get(i).equalsIgnoreCase("true"))
				{
					int pos = mUploadListPositions.get(i);
					String path = mPhotoList.get(pos).getFilePath();
					deletePaths.add(path);
				}
			}
			
			// deletePaths only holds the successfully deleted files
			for (int k = 0; k < deletePaths.size(); k++) {
				for (int l = 0; l < mPhotoList.size(); l++) {

					String photoPath = mPhotoList.get(l).getFilePath();
					String deletePath = deletePaths.get(k);

					if (photoPath.equalsIgnoreCase(deletePath)) {
						mPhotoList.remove(l);
						break;
					}
				}
			}

			// Broadcasts the deleted paths so other screens can drop the same files.
			Intent i = new Intent("PHOTOS_DEL_UPDATE");
			i.putStringArrayListExtra("PHOTOS_DEL_LIST", deletePaths);
			sendBroadcast(i);

			// Leaves select mode, and mChecked is rebuilt at the new, shorter list size.
			isSelect = false;
			mUploadListPositions.clear();
			initCheckData(false);
			mGridAdapter.notifyDataSetChanged();
		}
	}


	public void getIntentValues() {
		Intent intent = getIntent();

		if (intent != null) {
			// PATHS, SIZES and IDS are parallel arrays, and the loop below reads SIZES and IDS at
			// every index of PATHS, so they must be at least as long.
			mPhotoPaths = new ArrayList<String>(Arrays.asList(intent
					.getStringArrayExtra("PATHS")));

			long[] sizes = intent.getLongArrayExtra("SIZES");
			mPhotoSizes = new ArrayList<Long>(sizes.length);
			for (long size : sizes)
				mPhotoSizes.add(size);

			int[] ids = intent.getIntArrayExtra("IDS");
			mPhotoIds = new ArrayList<Integer>(ids.length);
			for (int id : ids)
				mPhotoIds.add(id);

			isDriver = intent.getBooleanExtra("DRIVER", false);
			mCurrentDisk = intent.getStringExtra("currentDisk");

		}

		// With no paths the list stays empty and the grid shows nothing.
		if (mPhotoPaths != null && mPhotoPaths.size() > 0) {
			for (int i = 0; i < mPhotoPaths.size(); i++) {
				PhotoBean photo = new PhotoBean();
				photo.setId(mPhotoIds.get(i));
				photo.setSize(mPhotoSizes.get(i));
				photo.setFilePath(mPhotoPaths.get(i));
				photo.setFileName(CommonHelper.getFileName(mPhotoPaths.get(i)));
				// Every photo gets the same bucket name from the Intent.
				photo.setBucketName(getIntent().getStringExtra("bucket"));
				mPhotoList.add(photo);
			}
		}

		// Sorts by the current key ("Name" at first) before the adapter exists; the grid refresh
		// is deferred through mHandler.
		refreshData();
	}

	public void registerViews() {

		mGridView = (GridView) findViewById(R.id.photo_grid);
		// isDriver tells the adapter whether the paths are Samba paths or local files.
		mGridAdapter = new PhotoGridAdapter(this, isDriver, mPhotoList,
				mChecked);
		mGridView.setAdapter(mGridAdapter);
	}

	public void registerListeners() {

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Outside select mode a tap opens the photo full screen.
				if (isSelect) {
					RelativeLayout v = ((RelativeLayout) view);
					// Child 3 of the item layout is the check icon; changing the item layout order
					// breaks this.
					ImageView check = (ImageView) v.getChildAt(3);

					if (mChecked.get(position)) {
						check.setBackgroundDrawable(null);
						mChecked.set(position, false);

						// Integer.valueOf makes this remove by value; remove(int) would remove by
						// index instead.
						mUploadListPositions.remove(Integer.valueOf(position));

					} else {
						check.setBackgroundResource(R.drawable.icon_choice);
						mChecked.set(position, true);

						mUploadListPositions.add(position);
					}
				} else {

					viewPhotoInFullScreen(position);
				}
			}
		});
	}

	public void viewPhotoInFullScreen(int position) {

		mPhotoUrls.clear();
		// Passes URLs for every photo, so the full-screen viewer can page through them starting at
		// the tapped position.
		for (int i = 0; i < mPhotoList.size(); i++) {
			if (isDriver) {
				String path = mPhotoList.get(i).getFilePath();

				path = CommonHelper.encodeString(SambaManager.smbUrlToHttp(path), "utf-8");

				mPhotoUrls.add(path);
			} else
				mPhotoUrls.add("file://" + mPhotoList.get(i).getFilePath());

		}
		Intent fullImageIntent = new Intent(this, PhotoFullScreenActivity.class);
		fullImageIntent.putStringArrayListExtra("photoUrls", mPhotoUrls);
		// position indexes mPhotoList, which lines up with mPhotoUrls because both follow the same
		// sorted order.
		fullImageIntent.putExtra("photoPosition", position);
		startActivity(fullImageIntent);
	}

	/**
	 * MENU
	 * */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.context_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handled items end with return false; unknown ones go to the base class, which handles
		// the drawer.
		switch (item.getItemId()) {

		case R.id.select:
			isSelect = true;
			break;

		case R.id.select_all:
			selectAll();
			break;

		case R.id.unselect_all:
			unSelectAll();
			break;

		case R.id.delete:
			// Deletion waits for the user to confirm, and Cancel also leaves select mode and
			// clears all checks.
			if (mUploadListPositions.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Are you sure you want to delete?");
				builder.setCancelable(true);
				builder.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The selection is read here when the user confirms, not when the
								// dialog was built.
								deleteSelectedFiles();
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								isSelect = false;
								mUploadListPositions.clear();
								initCheckData(false);
								mGridAdapter.notifyDataSetChanged();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			} else {
				Toast.makeText(this, "Please select files to delete",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.copy:
			if (mUploadListPositions.size() > 0) {
				copySelectedFiles();
			} else {
				Toast.makeText(this, "Please select files to copy",
						Toast.LENGTH_LONG).show();
			}
			break;
		// Each copy-to item queues the files and then opens the target browser, where the copy is
		// finished.
		case R.id.copy_to_local:
			if (mUploadListPositions.size() > 0) {
				copySelectedFiles();

				CommonHelper.goToAllFilesLocal(this);

			} else {
				Toast.makeText(this, "Please select files to copy",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.copy_to_otg:
			if (mUploadListPositions.size() > 0) {
				copySelectedFiles();

				CommonHelper.goToAllFilesOTG(this);

			} else {
				Toast.makeText(this, "Please select files to copy",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.copy_to_googledrive:
			if (mUploadListPositions.size() > 0) {
				copySelectedFiles();

				CommonHelper.goToGoogleDrive(this);

			} else {
				Toast.makeText(this, "Please select files to copy",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.copy_to_dropbox:
			if (mUploadListPositions.size() > 0) {
				copySelectedFiles();

				CommonHelper.goToDropbox(this);

			} else {
				Toast.makeText(this, "Please select files to copy",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.sortBy:
			showSortByAlert();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		// Also reached after the handled items above.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Menu items are taken by position, so the item order in R.menu.context_menu must be these
		// 13 in this order.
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

		menuPaste.setVisible(false);
		menuCancel.setVisible(false);
		menuNewFolder.setVisible(false);

		menuCopyToGoogleDrive.setVisible(false);
		menuCopyToDropbox.setVisible(false);

		// Sort By is always hidden in this menu, so showSortByAlert cannot be reached from it.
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
			// Copy to local is offered only for Samba photos; copy to OTG shows in select mode for
			// both sources.
			if (isDriver)
				menuCopyToLocal.setVisible(true);
			else
				menuCopyToLocal.setVisible(false);
			menuCopyToOtg.setVisible(true);
		}
		return true;
	}

	private void selectAll() {

		// Selects every index in list order and does not change isSelect itself.
		mUploadListPositions.clear();

		int i;
		for (i = 0; i < mPhotoList.size(); i++) {
			mUploadListPositions.add(i);
		}
		initCheckData(true);

		// Only the item views now attached to the grid get their check icon here; the other
		// positions rely on mChecked.
		for (i = 0; i < mGridView.getChildCount(); i++) {
			ImageView check = ((ImageView) ((RelativeLayout) mGridView
					.getChildAt(i)).getChildAt(3));
			check.setBackgroundResource(R.drawable.icon_choice);
		}
	}

	private void unSelectAll() {
		// Unlike selectAll, this also leaves select mode.
		isSelect = false;
		mUploadListPositions.clear();

		initCheckData(false);

		int i;
		for (i = 0; i < mGridView.getChildCount(); i++) {
			ImageView check = ((ImageView) ((RelativeLayout) mGridView
					.getChildAt(i)).getChildAt(3));
			check.setBackgroundDrawable(null);
		}
	}

	private void initCheckData(boolean checked) {
		// Uses add(i, value) after clear(), so the flags end up in index order at the size of
		// mPhotoList.
		mChecked.clear();
		for (int i = 0; i < mPhotoList.size(); i++) {
			mChecked.add(i, checked);
		}
	}

	public void copySelectedFiles() {

		// CopyFileAsyncTask's static fields act as a shared clipboard that another screen reads to
		// paste.
		CopyFileAsyncTask.isCopyCompleted = false;

		if (isDriver)
			CopyFileAsyncTask.copiedFrom = "otg";
		else
			CopyFileAsyncTask.copiedFrom = "local";

		// A new copy replaces any earlier selection that has not been pasted.
		CopyFileAsyncTask.mSelectedFile.clear();

		for (int i = 0; i < mUploadListPositions.size(); i++) {

			CopyFileBean fileBean = new CopyFileBean();
			fileBean.setFileName(mPhotoList.get(mUploadListPositions.get(i))
					.getFileName());
			fileBean.setFileSize(mPhotoList.get(mUploadListPositions.get(i))
					.getSize());
			fileBean.setFileSourcePath(mPhotoList
					.get(mUploadListPositions.get(i)).getFilePath());
			// The destination is left empty here and is not filled in this file.
			fileBean.setFileDestinationPath("");
			fileBean.setIsDir(false);
			CopyFileAsyncTask.mSelectedFile.add(fileBean);

		}
		// Clears the selection right away, so the queued CopyFileBeans are the only record of it.
		isSelect = false;
		mUploadListPositions.clear();
		initCheckData(false);
		mGridAdapter.notifyDataSetChanged();

	}

	@Override
	public void onBackPressed() {
		// In select mode the first Back only leaves select mode and keeps the screen open.
		if (isSelect) {
			isSelect = false;
			mUploadListPositions.clear();
			initCheckData(false);
			mGridAdapter.notifyDataSetChanged();
		} else
			super.onBackPressed();
	}

	public void deleteSelectedFiles() {

		ArrayList<DeleteFileBean> mDeleteList = new ArrayList<DeleteFileBean>();

		for (int i = 0; i < mUploadListPositions.size(); i++) {

			DeleteFileBean fileBean = new DeleteFileBean();
			// Built in mUploadListPositions order, which refreshCategory relies on to match
			// results.
			fileBean.setId(mPhotoList.get(mUploadListPositions.get(i)).getId());
			fileBean.setFileName(mPhotoList.get(mUploadListPositions.get(i))
					.getFileName());
			fileBean.setFileSourcePath(mPhotoList
					.get(mUploadListPositions.get(i))
					.getFilePath());
			mDeleteList.add(fileBean);
		}

		// The source tag ("otg" for Samba photos, else "local") and this activity as the callback
		// are handed to the task.
		if (isDriver) {
			DeleteFileAsyncTask task = new DeleteFileAsyncTask(this,
					mDeleteList, "otg", true);
			task.execute("");
		} else {
			DeleteFileAsyncTask task = new DeleteFileAsyncTask(this,
					mDeleteList, "local", true);
			task.execute("");
		}
	}

	public void setComparator(String comparatorType) {
		mComparatorType = comparatorType;
	}

	public Comparator<PhotoBean> getComparator() {
		// A null or empty key is reset to "Name", which also avoids a switch on a null string.
		if (TextUtils.isEmpty(mComparatorType))
			mComparatorType = "Name";

		switch (mComparatorType) {
		case "Name":
			return comparatorName;
		case "Size":
			return comparatorSize;
		case "Category":
			return comparatorCategory;
		}
		// Reached for any unknown key.
		return comparatorName;

	}

	public void showSortByAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sort By");
		builder.setCancelable(true);
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Used as an index into Constants.SORT_BY_ITEMS, so it marks the right row only when that
		// array lists Name, Size, Category in that order.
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

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reacts to the chosen label, not its index, so only the labels "Name",
						// "Size" and "Category" do anything.
						switch (Constants.SORT_BY_ITEMS[which]) {
						case "Name":
							setComparator("Name");
							dialog.cancel();
							refreshData();
							break;
						case "Size":
							setComparator("Size");
							dialog.cancel();
							refreshData();
							break;
						case "Category":
							setComparator("Category");
							dialog.cancel();
							refreshData();
							break;
						}
					}

				});

		AlertDialog alert = builder.create();

		alert.show();
	}

	public void updateValues() {
		// Resets the key only; the list keeps its order until refreshData runs.
		mComparatorType = "Name";
	}
	
	public void refreshData() {
		// Sorts mPhotoList in place, the list the adapter was given, then queues the grid refresh
		// on the main thread.
		Collections.sort(mPhotoList, getComparator());
		mHandler.sendEmptyMessage(1);
	}

}

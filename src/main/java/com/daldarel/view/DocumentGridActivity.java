/*
 * Shows the document paths handed over in the launching Intent as a sortable grid. A tapped file
 * is opened directly or, in driver mode, passed to DownloadFileToLocalToOpen as an HTTP URL.
 * getIntentValues turns the parallel PATHS and SIZES arrays into DocumentBean entries and sorts
 * them, and registerViews binds them to DocumentGridAdapter together with the mChecked flags. In
 * selection mode, taps toggle entries in both mChecked and mUploadListPositions, which hold
 * indices into mDocumentList in its current order. Copy actions queue the selection in
 * CopyFileAsyncTask's static list, and delete runs DeleteFileAsyncTask, whose result comes back
 * through refreshCategory.
 */
package com.daldarel.view;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldarel.adapter.DocumentGridAdapter;
import com.daldarel.manager.CopyFileAsyncTask;
import com.daldarel.manager.DeleteFileAsyncTask;
import com.daldarel.manager.SambaManager;
import com.daldarel.model.CopyFileBean;
import com.daldarel.model.DeleteFileBean;
import com.daldarel.model.DocumentBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.daldarel.util.DownloadFileToLocalToOpen;
import com.daldarel.util.OpenFile;
import com.xyzw.otgdriver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DocumentGridActivity extends BaseDrawerActivity implements
		DeleteFileAsyncTask.IRefresh {

	/**
	 * Static handle to the most recently created grid, set in onCreate and cleared in onDestroy
	 * only if no newer grid has replaced it; null while no grid is alive.
	 */
	public static DocumentGridActivity mDocumentGridActivity = null;

	private GridView mGridView;
	private DocumentGridAdapter mGridAdapter;
	/**
	 * True when paths are SMB locations: taps convert them with SambaManager.smbUrlToHttp and
	 * download before opening, and copy and delete are told the source is "otg" instead of
	 * "local".
	 */
	private boolean isDriver;
	/**
	 * Parallel to mDocumentSizes as read from the Intent: entry i of each describes the same file.
	 */
	private List<String> mDocumentPaths = new ArrayList<String>();
	private ArrayList<Long> mDocumentSizes = new ArrayList<Long>();
	/**
	 * Entries shown by the grid; sorted in place by refreshData and shrunk by refreshCategory.
	 */
	private ArrayList<DocumentBean> mDocumentList = new ArrayList<DocumentBean>();
	private String mCurrentDisk;
	private boolean isSelect;
	/**
	 * Indices into mDocumentList of the selected entries, in selection order, ascending after
	 * selectAll. Because they are positions, every reordering or removal of mDocumentList must
	 * remap or clear them.
	 */
	private ArrayList<Integer> mUploadListPositions = new ArrayList<Integer>();

	/**
	 * Key read by getComparator: "Name", "Size" or "Category".
	 */
	private String mComparatorType = "Name";
	/**
	 * One flag per entry of mDocumentList, handed to the adapter and kept in step with
	 * mUploadListPositions.
	 */
	public List<Boolean> mChecked = new ArrayList<Boolean>();

	/**
	 * Assigned by position in onPrepareOptionsMenu, so the order of items in R.menu.context_menu
	 * matters.
	 */
	MenuItem menuSelect;
	MenuItem menuSelectAll;
	MenuItem menuUnselectAll;
	MenuItem menuPaste;
	MenuItem menuDelete;
	MenuItem menuCopy;
	MenuItem menuCopyToLocal;
	MenuItem menuCopyToOtg;

	MenuItem menuCopyToGoogleDrive;
	MenuItem menuCopyToDropbox;

	MenuItem menuCancel;
	MenuItem menuNewFolder;
	MenuItem menuSortBy;


	// comparator for sorting by name
	private Comparator<DocumentBean> comparatorName = new Comparator<DocumentBean>() {
		@Override
		public int compare(DocumentBean f1, DocumentBean f2) {
			// Compares lowercased names, so "B.txt" and "a.txt" sort as "a.txt" then "B.txt".
			return f1.getName().toLowerCase()
					.compareTo(f2.getName().toLowerCase());
		}
	};

	// comparator for sorting by size
	private Comparator<DocumentBean> comparatorSize = new Comparator<DocumentBean>() {
		@Override
		public int compare(DocumentBean f1, DocumentBean f2) {
			// Ascending by size; compares explicitly instead of subtracting, so a large difference
			// between two long sizes cannot overflow an int result.
			if (f1.getFileSize() == f2.getFileSize()) {
				return 0;
			}
			return f1.getFileSize() > f2.getFileSize() ? 1 : -1;
		}
	};

	// comparator for sorting by category
	private Comparator<DocumentBean> comparatorCategory = new Comparator<DocumentBean>() {
		@Override
		public int compare(DocumentBean f1, DocumentBean f2) {
			String extensionF1 = CommonHelper.getFileExtension(CommonHelper
					.getFileName(f1.getFilepath()));
			String extensionF2 = CommonHelper.getFileExtension(CommonHelper
					.getFileName(f2.getFilepath()));

			int returnValue;

			// Groups by extension ignoring case and breaks ties by lowercased name, so two files
			// whose extensions differ only in case land in one group ordered by name.
			if (extensionF1.equalsIgnoreCase(extensionF2)) {
				returnValue = f1.getName().toLowerCase()
						.compareTo(f2.getName().toLowerCase());
			} else {
				returnValue = extensionF1.toLowerCase().compareTo(
						extensionF2.toLowerCase());
			}

			return returnValue;
		}
	};

	/**
	 * Created on the main thread, so messages run there after the current callback returns. what 1
	 * redraws the grid; what 2 expects a file name String in obj and toasts it followed by "
	 * done!".
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mGridAdapter.notifyDataSetChanged();
				break;
			case 2:
				String fileName = (String) msg.obj;
				CommonHelper.showShortToast(DocumentGridActivity.this,
						fileName + " done!");
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.activity_document_grid, null, false);
		mainLayout.addView(v);

		DocumentGridActivity.mDocumentGridActivity = this;

		// getIntentValues ends in refreshData, which posts message 1 instead of touching
		// mGridAdapter; that message is handled only after onCreate returns, by when registerViews
		// has created the adapter.
		getIntentValues();

		registerViews();
		registerListeners();
		// mChecked needs one flag per entry before the adapter draws.
		initCheckData(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A grid opened since then keeps its own instance.
		if (mDocumentGridActivity == this) {
			mDocumentGridActivity = null;
		}
	}

	@Override
	public void refreshCategory(boolean status, ArrayList<String> deletedFilesList) {
		// When status is false nothing is removed and the selection stays as it was.
		if (status) {

			ArrayList<String> deletePaths = new ArrayList<String>();

			// Result i is "true" when the i-th file sent by deleteSelectedFiles was deleted; that
			// list was built in mUploadListPositions order, so the same index finds its position.
			// All positions are resolved before any removal, because each removal shifts later
			// indices.
			for (int i = 0; i < deletedFilesList.size(); i++) {
				if (deletedFilesList.get(i).equalsIgnoreCase("true")) {
					int pos = mUploadListPositions.get(i);
					String path = mDocumentList.get(pos).getFilepath();
					deletePaths.add(path);
				}
			}

			// deletePaths only holds successfully deleted files
			for (int k = 0; k < deletePaths.size(); k++) {
				// Paths match ignoring case, and only the first matching entry is removed for each
				// deleted path.
				for (int l = 0; l < mDocumentList.size(); l++) {
					String documentPath = mDocumentList.get(l)
							.getFilepath();
					String deletePath = deletePaths.get(k);
					if (documentPath.equalsIgnoreCase(deletePath)) {
						mDocumentList.remove(l);
						break;
					}
				}
			}

			// Reports the removed paths to receivers of the "PHOTOS_DEL_UPDATE" action.
			Intent i = new Intent("PHOTOS_DEL_UPDATE");
			i.putStringArrayListExtra("PHOTOS_DEL_LIST", deletePaths);
			sendBroadcast(i);

			// Positions referred to the list before removal, so the selection is dropped and
			// mChecked rebuilt for the new size.
			isSelect = false;
			mUploadListPositions.clear();
			initCheckData(false);

			mGridAdapter.notifyDataSetChanged();
		}
	}

	public void getIntentValues() {

		Intent intent = getIntent();
		if (intent != null) {
			// PATHS and SIZES must have equal length and the same order; the loop below reads size
			// i for path i.
			mDocumentPaths = new ArrayList<String>(Arrays.asList(intent
					.getStringArrayExtra("PATHS")));

			long[] sizes = intent
					.getLongArrayExtra("SIZES");
			mDocumentSizes = new ArrayList<Long>(sizes.length);
			for (long size : sizes) {
				mDocumentSizes.add(Long.valueOf(size));
			}

			isDriver = intent
					.getBooleanExtra("DRIVER", false);
			mCurrentDisk = intent
					.getStringExtra("currentDisk");
		}

		if (mDocumentPaths != null && mDocumentPaths.size() > 0) {
			for (int i = 0; i < mDocumentPaths.size(); i++) {
				// Each entry takes its name from its path and shares the single "bucket" extra.
				DocumentBean doc = new DocumentBean();
				doc.setFileSize(mDocumentSizes.get(i).longValue());
				doc.setFilepath(mDocumentPaths.get(i));
				doc.setName(CommonHelper.getFileName(mDocumentPaths.get(i)));
				doc.setBucketName(getIntent().getStringExtra("bucket"));
				mDocumentList.add(doc);
			}

		}

		// Applies the current sort order, "Name" on first launch.
		refreshData();
	}

	public void registerViews() {
		mGridView = (GridView) findViewById(R.id.document_grid);

		// Hands mDocumentList and mChecked to the adapter; this activity changes both lists in
		// place and then calls notifyDataSetChanged.
		mGridAdapter = new DocumentGridAdapter(this, isDriver, mDocumentList,
				mChecked);
		mGridView.setAdapter(mGridAdapter);

	}

	public void registerListeners() {

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (isSelect) {
					// Relies on the cell layout: a LinearLayout whose first child is a
					// RelativeLayout whose second child is the check mark image.
					LinearLayout v = (LinearLayout) view;
					RelativeLayout bg = (RelativeLayout) v.getChildAt(0);
					ImageView check = (ImageView) bg.getChildAt(1);
					if (mChecked.get(position)) {
						check.setBackgroundDrawable(null);
						mChecked.set(position, false);
						// Integer.valueOf makes this remove the value, not the element at index
						// position.
						mUploadListPositions.remove(Integer.valueOf(position));
					} else {
						check.setBackgroundResource(R.drawable.icon_choice);

						mChecked.set(position, true);
						mUploadListPositions.add(position);
					}

				} else {
					String filePath = mDocumentList.get(position).getFilepath();
					String fileName = mDocumentList.get(position).getName();
					OpenFile ofile = OpenFile.getInstance(DocumentGridActivity.this);

					if (isDriver) {
						// The SMB path becomes an HTTP URL, UTF-8 encoded, which is given to
						// DownloadFileToLocalToOpen along with the file name.
						filePath = CommonHelper.encodeString(
								SambaManager.smbUrlToHttp(filePath),
								"utf-8");
						DownloadFileToLocalToOpen dfl = new DownloadFileToLocalToOpen(
								fileName, DocumentGridActivity.this);
						dfl.execute(filePath);
					} else {
						ofile.openFile(new File(filePath));
					}

				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.context_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return false; only unmatched ids go to the superclass.
		boolean result = false;

		switch (item.getItemId()) {

		case R.id.select:

			// Only turns on selection mode; from now on taps toggle entries instead of opening
			// them.
			isSelect = true;
			break;

		case R.id.select_all:

			selectAll();
			break;

		case R.id.unselect_all:

			isSelect = false;
			mUploadListPositions.clear();
			initCheckData(false);
			mGridAdapter.notifyDataSetChanged();
			break;

		case R.id.delete:

			if (mUploadListPositions.size() > 0) {
				// Confirming only starts deleteSelectedFiles; the selection is cleared later in
				// refreshCategory once the task reports success.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Are you sure you want to delete?");
				builder.setCancelable(true);
				builder.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								deleteSelectedFiles();
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								// Cancelling also leaves selection mode.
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
				Toast.makeText(DocumentGridActivity.this,
						"Please select files to delete",
						Toast.LENGTH_LONG).show();
				CopyFileAsyncTask.isCopyCompleted = false;
			}

			break;

		case R.id.copy:

			if (mUploadListPositions.size() > 0) {
				copySelectedFiles();
			} else {

				Toast.makeText(DocumentGridActivity.this,
						"Please select files to copy", Toast.LENGTH_LONG)
						.show();
			}

			break;

		case R.id.copy_to_local:

			if (mUploadListPositions.size() > 0) {
				// copySelectedFiles must run before navigating, since it reads the selection; the
				// queued list lives in CopyFileAsyncTask's static fields, which outlast this
				// screen within the process.
				copySelectedFiles();
				CommonHelper.goToAllFilesLocal(this);
			} else {

				Toast.makeText(DocumentGridActivity.this,
						"Please select files to copy", Toast.LENGTH_LONG)
						.show();
			}

			break;

		case R.id.copy_to_otg:

			if (mUploadListPositions.size() > 0) {
				copySelectedFiles();
				CommonHelper.goToAllFilesOTG(this);
			} else {

				Toast.makeText(DocumentGridActivity.this,
						"Please select files to copy", Toast.LENGTH_LONG)
						.show();
			}

			break;

		case R.id.copy_to_googledrive:

			if (mUploadListPositions.size() > 0) {
				copySelectedFiles();
				CommonHelper.goToGoogleDrive(this);
			} else {

				Toast.makeText(DocumentGridActivity.this,
						"Please select files to copy", Toast.LENGTH_LONG)
						.show();
			}

			break;

		case R.id.copy_to_dropbox:

			if (mUploadListPositions.size() > 0) {
				copySelectedFiles();
				CommonHelper.goToDropbox(this);
			} else {

				Toast.makeText(DocumentGridActivity.this,
						"Please select files to copy", Toast.LENGTH_LONG)
						.show();
			}

			break;

		case R.id.sortBy:

			showSortByAlert();

			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Items are fetched by index 0 to 12, so the menu resource needs at least 13 items in
		// exactly this order.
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

		// These six stay hidden in both modes.
		menuPaste.setVisible(false);
		menuCancel.setVisible(false);
		menuNewFolder.setVisible(false);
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

			// Copy to local is offered only for driver-mode files.
			if (isDriver) {
				menuCopyToLocal.setVisible(true);
			} else {
				menuCopyToLocal.setVisible(false);
			}

			menuCopyToOtg.setVisible(true);
		}

		return true;
	}

	private void selectAll() {

		// Selects every entry with positions 0 to n-1 in ascending order.
		mUploadListPositions.clear();

		for (int i = 0; i < mDocumentList.size(); i++) {
			mUploadListPositions.add(i);
		}

		initCheckData(true);
		mGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears and refills the same list object rather than assigning a new one, so the list handed
	 * to the adapter is the one updated; its size always becomes that of mDocumentList.
	 */
	private void initCheckData(boolean checked) {
		mChecked.clear();
		for (int i = 0; i < mDocumentList.size(); i++) {
			mChecked.add(i, checked);
		}
	}

	public void copySelectedFiles() {
		// Clearing the static list drops any earlier queued selection; entries go in selection
		// order, as files with an empty destination.
		CopyFileAsyncTask.isCopyCompleted = false;
		
		if (isDriver) {
			// "otg" marks the sources as driver paths, "local" as local files.
			CopyFileAsyncTask.copiedFrom = "otg";
		} else {
			CopyFileAsyncTask.copiedFrom = "local";
		}

		CopyFileAsyncTask.mSelectedFile.clear();

		for (int i = 0; i < mUploadListPositions.size(); i++) {
			CopyFileBean fileBean = new CopyFileBean();
			fileBean.setFileName(mDocumentList.get(mUploadListPositions.get(i))
					.getName());
			fileBean.setFileSize(mDocumentList.get(mUploadListPositions.get(i))
					.getFileSize());
			fileBean.setFileSourcePath(mDocumentList.get(
					mUploadListPositions.get(i)).getFilepath());
			fileBean.setFileDestinationPath("");
			fileBean.setIsDir(false);

			CopyFileAsyncTask.mSelectedFile.add(fileBean);
		}

		isSelect = false;
		mUploadListPositions.clear();
		initCheckData(false);
		mGridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {

		// Back first leaves selection mode; only a second press closes the screen.
		if (isSelect) {
			isSelect = false;
			mUploadListPositions.clear();
			initCheckData(false);
			mGridAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	public void deleteSelectedFiles() {
		// Built in mUploadListPositions order; refreshCategory maps the task's results back by
		// that same order, so the selection must not change while the task runs.
		ArrayList<DeleteFileBean> mDeleteList = new ArrayList<DeleteFileBean>();

		for (int i = 0; i < mUploadListPositions.size(); i++) {
			DeleteFileBean fileBean = new DeleteFileBean();
			fileBean.setFileName(mDocumentList.get(mUploadListPositions.get(i))
					.getName());
			fileBean.setFileSourcePath(mDocumentList.get(
					mUploadListPositions.get(i)).getFilepath());

			mDeleteList.add(fileBean);
		}

		// "otg" or "local" tells the task which kind of path it receives, matching isDriver.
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

	public Comparator<DocumentBean> getComparator() {

		// A switch on a null String throws NullPointerException, so null or empty is first reset
		// to "Name"; any other unknown key also falls back to name order.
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

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sort By");
		builder.setCancelable(true);
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Preselection assumes SORT_BY_ITEMS lists Name, Size, Category in that order, while the
		// click handler reads the label at which, so picking works whatever the order.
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

						switch (Constants.SORT_BY_ITEMS[which]) {
						case "Name":
							setComparator("Name");
							dialog.cancel();
							// Re-sorting keeps the current selection, because refreshData remaps
							// it.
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
		// Only changes the key; the list is re-sorted at the next refreshData.
		mComparatorType = "Name";
	}

	public void refreshData() {
		// Sorts mDocumentList in place. Selection positions are indices into this list, so the
		// selected documents are looked up again in the new order, and their checks with them.
		ArrayList<DocumentBean> selected = new ArrayList<DocumentBean>();
		// Example: list [c, a, b] with c selected at position 0; sorted by name it becomes [a, b,
		// c], indexOf finds 2, so position 0 becomes 2 and mChecked[2] is set.
		for (int i = 0; i < mUploadListPositions.size(); i++) {
			selected.add(mDocumentList.get(mUploadListPositions.get(i)));
		}
		Collections.sort(mDocumentList, getComparator());
		initCheckData(false);
		for (int i = 0; i < selected.size(); i++) {
			mUploadListPositions.set(i, mDocumentList.indexOf(selected.get(i)));
			mChecked.set(mUploadListPositions.get(i), true);
		}
		// Posts the redraw through mHandler rather than calling the adapter, which does not exist
		// yet when this runs from onCreate.
		mHandler.sendEmptyMessage(1);
	}

}

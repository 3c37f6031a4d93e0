/*
 * Shows a grid of videos whose paths, sizes and ids arrive as parallel arrays in the launching
 * intent, and lets the user open, select, copy, delete or sort them. The arrays are zipped by
 * index into mVideoList. For local videos a background thread first builds micro thumbnails and
 * then posts message 3 to mHandler, which finishes setup on the handler's thread; for the DRIVER
 * case the list is built and bound at once with no bitmaps. In select mode taps toggle entries,
 * whose mVideoList indices are kept in mUploadListPositions alongside per-row flags in mChecked.
 * Copy fills CopyFileAsyncTask's static list, while delete runs a DeleteFileAsyncTask whose result
 * returns through refreshCategory.
 */
package com.daldarel.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldarel.adapter.VideoGridAdapter;
import com.daldarel.manager.CopyFileAsyncTask;
import com.daldarel.manager.DeleteFileAsyncTask;
import com.daldarel.manager.SambaManager;
import com.daldarel.model.CopyFileBean;
import com.daldarel.model.DeleteFileBean;
import com.daldarel.model.VideosBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoGridActivity extends BaseDrawerActivity implements
		DeleteFileAsyncTask.IRefresh {
	private GridView mGridView;
	private VideoGridAdapter mGridAdapter;
	/**
	 * True while taps toggle selection instead of playing; the menu, back press, copy and finished
	 * deletes reset it.
	 */
	private boolean isSelect;
	/**
	 * Read from the DRIVER extra; it picks no-thumbnail loading, smb-to-http playback URLs and the
	 * "otg" versus "local" source label for copy and delete.
	 */
	private boolean isDriver;
	private String mCurrentDisk;
	/**
	 * Indices into mVideoList in the order they were tapped, so the i-th delete result matches the
	 * i-th entry here.
	 */
	private ArrayList<Integer> mUploadListPositions = new ArrayList<Integer>();
	/**
	 * Paths, sizes and ids are read by the same index i, so SIZES and IDS need at least as many
	 * entries as PATHS.
	 */
	private List<String> mVideoPaths = new ArrayList<String>();
	private ArrayList<Long> mVideoSizes = new ArrayList<Long>();
	private ArrayList<Integer> mVideoIds = new ArrayList<Integer>();

	private ArrayList<VideosBean> mVideoList = new ArrayList<VideosBean>();
	/**
	 * Filled only for local videos, one bitmap per path in path order; an entry may be null if no
	 * thumbnail could be made.
	 */
	private ArrayList<Bitmap> mVideoBitmap = new ArrayList<Bitmap>();

	/**
	 * One flag per mVideoList entry, rebuilt by initCheckData whenever the list or the selection
	 * changes wholesale.
	 */
	public List<Boolean> mChecked = new ArrayList<Boolean>();

	/**
	 * Key read by getComparator and showSortByAlert; only "Name", "Size" and "Category" are
	 * recognised.
	 */
	private String mComparatorType = "Name";
	private Comparator<VideosBean> comparatorName = new Comparator<VideosBean>() {
		@Override
		public int compare(VideosBean f1, VideosBean f2) {
			return f1.getFileName().toLowerCase()
					.compareTo(f2.getFileName().toLowerCase());
		}
	};

	private Comparator<VideosBean> comparatorSize = new Comparator<VideosBean>() {
		@Override
		public int compare(VideosBean f1, VideosBean f2) {
			// Compares instead of subtracting, so long sizes cannot overflow an int result; 10
			// versus 300 gives -1, so smaller files sort first.
			return f1.getSize() == f2.getSize() ? 0 : (f1.getSize() > f2.getSize() ? 1 : -1);
		}
	};

	private Comparator<VideosBean> comparatorCategory = new Comparator<VideosBean>() {
		@Override
		public int compare(VideosBean f1, VideosBean f2) {
			int returnValue = 0;
			final String fileName = CommonHelper.getFileName(f1.getFilePath());
			final String extensionF1 = CommonHelper.getFileExtension(fileName);
			final String fileName2 = CommonHelper.getFileName(f2.getFilePath());
			final String extensionF2 = CommonHelper.getFileExtension(fileName2);
			// Files with the same extension are ordered by name, others by extension alone;
			// "b.avi" comes before "a.mp4" because "avi" < "mp4".
			if (extensionF1.equalsIgnoreCase(extensionF2)) {
				returnValue = f1.getFileName().toLowerCase()
						.compareTo(f2.getFileName().toLowerCase());
			} else {
				returnValue = extensionF1.toLowerCase().compareTo(
						extensionF2.toLowerCase());
			}
			return returnValue;
		}
	};

	/**
	 * Message codes: 1 redraws the grid, 2 toasts "<name> done!", 3 completes the background load
	 * of local videos.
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
				CommonHelper.showShortToast(VideoGridActivity.this, fileName
						+ " done!");
				break;
			case 3:
				// The flags are sized here because mVideoList was still empty when onCreate called
				// initCheckData for local videos.
				initCheckData(false);
				// refreshData posts message 1, which is only handled after this case returns, by
				// which time registerViews below has created mGridAdapter.
				refreshData();
				registerViews();
				registerListeners();
				CommonHelper.closeProgress();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static VideoGridActivity mVideoGridActivity;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater
				.inflate(R.layout.activity_video_grid, null, false);

		// insert into main view
		mainLayout.addView(v);
		// getIntentValues must run before initCheckData so that in the driver case mChecked gets
		// one flag per video.
		mVideoGridActivity = this;
		getIntentValues();
		initCheckData(false);

	}

	@Override
	public void refreshCategory(boolean status, ArrayList<String> deletedFilesList) {
		if (status) {
			String filePathToDelete = "";

			ArrayList<String> deletePaths = new ArrayList<String>();
			// Paths are collected before anything is removed, because removing from mVideoList
			// shifts the positions stored in mUploadListPositions.
			for (int i = 0; i < deletedFilesList.size(); i++) {
				if (deletedFilesList.get(i).equalsIgnoreCase("true")) {

					int pos = mUploadListPositions.get(i);
					filePathToDelete = mVideoList.get(pos).getFilePath();
					deletePaths.add(filePathToDelete);
				}
			}
			// deletePaths holds only the deleted files.
			for (int k = 0; k < deletePaths.size(); k++) {
					// Only the first entry whose path matches, ignoring case, is removed for each
					// deleted path.
					for (int l = 0; l < mVideoList.size(); l++) {
						String videoPath = mVideoList.get(l).getFilePath();
						String deletePath = deletePaths.get(k);
						if (videoPath.equalsIgnoreCase(deletePath)) {
							mVideoList.remove(l);
							break;
						}
					}
			}
			// Other receivers are told which paths are gone, then the selection is cleared and the
			// flags are rebuilt to the new list size.
			Intent i = new Intent("PHOTOS_DEL_UPDATE");
			i.putStringArrayListExtra("PHOTOS_DEL_LIST", deletePaths);
			sendBroadcast(i);
			isSelect = false;
			mUploadListPositions.clear();
			initCheckData(false);
			mGridAdapter.notifyDataSetChanged();
		}

	}

	public void getIntentValues() {
		Intent intent = getIntent();
		if (intent != null) {
			// PATHS, SIZES and IDS are all read without a null check, so the launching intent has
			// to supply every one of them.
			mVideoPaths = new ArrayList<String>(Arrays.asList(intent
					.getStringArrayExtra("PATHS")));
			long[] sizes = intent.getLongArrayExtra("SIZES");
			mVideoSizes = new ArrayList<Long>(sizes.length);
			for (long size : sizes) {
				mVideoSizes.add(size);
			}
			int[] ids = intent.getIntArrayExtra("IDS");
			mVideoIds = new ArrayList<Integer>(ids.length);
			for (int id : ids) {
				mVideoIds.add(id);
			}
			isDriver = intent.getBooleanExtra("DRIVER", false);
			mCurrentDisk = intent.getStringExtra("currentDisk");
			if (!isDriver) {
				// local videos: build thumbnails off the UI thread
				CommonHelper.showProgress(VideoGridActivity.this, "Loading...",
						false, null);
				// Thumbnails are decoded off the UI thread; the adapter does not exist until
				// message 3 arrives, so nothing reads these lists while they grow.
				new Thread(new Runnable() {
					public void run() {
						int i = 0;
						// All bitmaps are made first, so mVideoBitmap.get(i) below lines up with
						// path i.
						for (i = 0; i < mVideoPaths.size(); i++) {
							Bitmap bitmap = ThumbnailUtils
									.createVideoThumbnail(mVideoPaths.get(i),
											MediaStore.Images.Thumbnails.MICRO_KIND);
							mVideoBitmap.add(bitmap);
						}
						if (mVideoPaths != null && mVideoPaths.size() > 0) {
							for (i = 0; i < mVideoPaths.size(); i++) {
								VideosBean video = new VideosBean();
								video.setId(mVideoIds.get(i));
								video.setSize(mVideoSizes.get(i));
								video.setFilePath(mVideoPaths.get(i));
								video.setFileName(CommonHelper
										.getFileName(mVideoPaths.get(i)));
								video.setBucketName(getIntent()
										.getStringExtra("bucket"));
								video.setFileBitmap(mVideoBitmap.get(i));
								mVideoList.add(video);
							}
						}
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				}).start();

			} else {
				// Driver files get no bitmap, so the grid can be bound immediately without a
				// progress dialog.
				if (mVideoPaths != null && mVideoPaths.size() > 0) {
					for (int i = 0; i < mVideoPaths.size(); i++) {
						VideosBean video = new VideosBean();
						video.setId(mVideoIds.get(i));
						video.setSize(mVideoSizes.get(i));
						video.setFilePath(mVideoPaths.get(i));
						video.setFileName(CommonHelper.getFileName(mVideoPaths
								.get(i)));
						video.setBucketName(getIntent().getStringExtra("bucket"));
						video.setFileBitmap(null);
						mVideoList.add(video);
					}
				}
				registerViews();
				registerListeners();
			}
		}
	}

	public void registerViews() {
		mGridView = (GridView) findViewById(R.id.video_grid);
		mGridAdapter = new VideoGridAdapter(VideoGridActivity.this, isDriver,
				mVideoList, mVideoBitmap, mChecked);
		mGridView.setAdapter(mGridAdapter);
	}

	public void registerListeners() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, final long id) {
				// The check mark is found by its place in the row layout: root, first child, that
				// view's first child, then its third child; changing the item layout breaks this
				// lookup.
				if (isSelect) {
					RelativeLayout v = (RelativeLayout) view;
					RelativeLayout bg = (RelativeLayout) v.getChildAt(0);
					RelativeLayout iconContainer = (RelativeLayout) bg
							.getChildAt(0);
					ImageView check = (ImageView) iconContainer.getChildAt(2);
					if (mChecked.get(position)) {
						check.setBackgroundDrawable(null);
						mChecked.set(position, false);
						// Integer.valueOf makes this remove the stored value; remove(position)
						// with an int would drop the element at that index instead.
						mUploadListPositions.remove(Integer.valueOf(position));
					} else {
						check.setBackgroundResource(R.drawable.icon_choice);
						mChecked.set(position, true);
						mUploadListPositions.add(position);
					}
				} else {
					if (parent.getId() == R.id.video_grid) {
						String path = mVideoList.get(position).getFilePath();
						// Samba paths are converted to an http URL and encoded so an external
						// player can open them.
						if (isDriver) {
							path = CommonHelper.encodeString(
									SambaManager.smbUrlToHttp(path), "utf-8");
						}
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(path), "video/*");
							
							startActivity(intent);
						} catch (Exception e) {
							Toast toast = Toast.makeText(
									VideoGridActivity.this, "Unable to play",
									Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
		return true;
	}

	/**
	 * Bound by position in onPrepareOptionsMenu, so their meaning depends on the item order in
	 * context_menu.
	 */
	MenuItem menuSelect, menuSelectAll, menuUnselectAll, menuPaste, menuDelete, menuCopy,
			menuCopyToLocal, menuCopyToOtg, menuCopyToGoogleDrive, menuCopyToDropbox,
			menuCancel, menuNewFolder, menuSortBy;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items fall through to return false; unknown ids go to the base drawer activity.
		switch (item.getItemId()) {
		case R.id.select:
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
			// The selection stays in place while the dialog is open; only Cancel clears it, and a
			// confirmed delete clears it in refreshCategory.
			if (mUploadListPositions.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
		case R.id.copy_to_local:
			if (mUploadListPositions.size() > 0) {
				// Copying here only records the selection in CopyFileAsyncTask; the user is then
				// sent to the destination screen.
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
		return false;
	};

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Expects at least 13 items in this fixed order; getItem throws if the menu has fewer.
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
		// Paste, cancel, new folder, the cloud targets and sort are hidden in both modes.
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
			// Copy to local is offered only for driver videos, since local videos are already on
			// the device.
			if (isDriver) {
				menuCopyToLocal.setVisible(true);
			} else {
				menuCopyToLocal.setVisible(false);
			}

			menuCopyToOtg.setVisible(true);
		}
		return true;
	};

	/**
	 * Selects every index 0..n-1 and checks every row, but leaves isSelect unchanged.
	 */
	private void selectAll() {
		mUploadListPositions.clear();
		for (int i = 0; i < mVideoList.size(); i++) {
			mUploadListPositions.add(i);
		}
		initCheckData(true);
		mGridAdapter.notifyDataSetChanged();

	}

	/**
	 * Clears and refills so the list always matches mVideoList's current size; an empty list
	 * leaves it empty.
	 */
	private void initCheckData(boolean checked) {
		mChecked.clear();
		for (int i = 0; i < mVideoList.size(); i++) {
			mChecked.add(i, checked);
		}
	}

	/**
	 * Stages the selected videos as CopyFileBeans with an empty destination and marks the copy as
	 * not completed; the copy itself is not started here. The selection is then cleared.
	 */
	public void copySelectedFiles() {
		CopyFileAsyncTask.isCopyCompleted = false;
		if (isDriver) {
			CopyFileAsyncTask.copiedFrom = "otg";
		} else {
			CopyFileAsyncTask.copiedFrom = "local";
		}
		CopyFileAsyncTask.mSelectedFile.clear();
		for (int i = 0; i < mUploadListPositions.size(); i++) {
			CopyFileBean fileBean = new CopyFileBean();
			fileBean.setFileName(mVideoList
					.get(mUploadListPositions.get(i).intValue()).getFileName());
			fileBean.setFileSize(mVideoList
					.get(mUploadListPositions.get(i).intValue()).getSize());
			fileBean.setFileSourcePath(mVideoList
					.get(mUploadListPositions.get(i).intValue()).getFilePath());
			fileBean.setIsDir(false);
			fileBean.setFileDestinationPath("");
			CopyFileAsyncTask.mSelectedFile.add(fileBean);
		}
		isSelect = false;
		mUploadListPositions.clear();
		initCheckData(false);
		mGridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		if (isSelect) {
			isSelect = false;
			mUploadListPositions.clear();
			initCheckData(false);
			mGridAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Builds one DeleteFileBean per selected index, in selection order, so results in
	 * refreshCategory can be matched back by index.
	 */
	public void deleteSelectedFiles() {
		ArrayList<DeleteFileBean> mDeleteList = new ArrayList<DeleteFileBean>();
		for (int i = 0; i < mUploadListPositions.size(); i++) {
			DeleteFileBean fileBean = new DeleteFileBean();
			fileBean.setId(mVideoList.get(mUploadListPositions.get(i)).getId());
			fileBean.setFileName(mVideoList.get(mUploadListPositions.get(i))
					.getFileName());
			fileBean.setFileSourcePath(mVideoList.get(
					mUploadListPositions.get(i)).getFilePath());
			mDeleteList.add(fileBean);
		}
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
		this.mComparatorType = comparatorType;
	}

	public Comparator<VideosBean> getComparator() {
		// An empty key falls back to "Name", and any unrecognised key also gets the name
		// comparator.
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
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// An unrecognised key preselects the first choice.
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
						// Matches on the label text, so a SORT_BY_ITEMS entry other than these
						// three strings makes its choice do nothing.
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

	/**
	 * Resets the sort key without re-sorting; the new order applies at the next refreshData.
	 */
	public void updateValues() {
		mComparatorType = "Name";
	}

	public void refreshData() {
		// Sorts mVideoList in place, then posts message 1 so the adapter redraws on the handler's
		// thread.
		Collections.sort(mVideoList, getComparator());
		mHandler.sendEmptyMessage(1);
	}
	
}

/*
 * Browses files either on local storage through java.io.File or on router SMB shares through
 * jcifs, and lets the user open, select, copy, paste, delete, sort and create folders. isDriver
 * picks the mode: local listings follow mCurrentPath and SMB listings follow mCurrentSambaPath,
 * and both fill mFileListData, the row list handed to FileListAdapter. mChecked holds one flag per
 * row and is rebuilt after each listing by message 1 of mHandler, while mUploadListData holds the
 * selected entities. Network work runs on plain threads that report back through mHandler or
 * runOnUiThread, and the rows are filled on the UI thread. Copy and paste pass through static
 * fields of CopyFileAsyncTask, which checkPasteMenu reads to decide which menu items show.
 */
package com.daldarel.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarel.adapter.FileListAdapter;
import com.daldarel.manager.CopyFileAsyncTask;
import com.daldarel.manager.DeleteFileAsyncTask;
import com.daldarel.manager.DiskManager;
import com.daldarel.manager.SambaManager;
import com.daldarel.model.CopyFileBean;
import com.daldarel.model.DeleteFileBean;
import com.daldarel.model.DiskEntity;
import com.daldarel.model.FilesEntity;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.daldarel.util.DownloadFileToLocalToOpen;
import com.daldarel.util.OpenFile;
import com.xyzw.otgdriver.R;

import java.io.File;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * The activity's layout must hold R.id.content_frame, into which onCreate inflates the file list.
 */
public class FilesActivity extends BaseDrawerActivity implements View.OnClickListener {

	private TextView mNoContent;
	private ProgressBar mProgressBar;
	private myOnSrcollListener mOnSrcollListener;
	private FileListAdapter mAdapter;
	private ListView mFileList;
	private RelativeLayout mButtom;
	private LinearLayout mButtonOTGTopBar;
	private LinearLayout mButtonPhoneTopBar;
	private Button mSelect;
	private Button mDel, mCancel, mUpload, mSelectAll;

	private LinearLayout mToolsButtom;
	private int sort = 10000;

	/**
	 * Set from the list's first visible row each time scrolling comes to rest.
	 */
	private int mFirstVisiblePosition;
	private View mSmbToolbar;
	private Button mSD;
	private Button mTF;
	private Button mUSB;
	/**
	 * Disks parsed from the router's disk info in message 4; getAllDiskFiles walks them.
	 */
	private ArrayList<DiskEntity> mDisks = new ArrayList<DiskEntity>();
	private ArrayList<FilesEntity> mFileListData = new ArrayList<FilesEntity>();
	/**
	 * Name of the chosen OTG disk ("USB", "Micro SD" or "SD"), or null in local mode or before a
	 * disk is picked; null makes checkPasteMenu hide Select, Paste, Cancel and New folder on OTG.
	 */
	private String mCurrentDisk;
	/**
	 * True while rows are being picked; item clicks then toggle checks instead of opening files.
	 */
	private boolean isSelect;
	private DiskManager mDiskManger;
	private ArrayList<String> mPhotoUrls = new ArrayList<String>();
	private int mCurrentPosition;

	private List<Boolean> check = new ArrayList<Boolean>();
	/**
	 * Entities the user has selected; delete and copy read this list, not mChecked.
	 */
	private ArrayList<FilesEntity> mUploadListData = new ArrayList<FilesEntity>();

	/**
	 * One-shot disk choice from the OTG_NAV extra, matched case-insensitively against "usb", "sd"
	 * or "tf" in message 4 and then cleared.
	 */
	String navigation_selection = "";
	/**
	 * Root of the local browse; back() finishes the activity when mCurrentPath equals it.
	 */
	private String defaultCurrentPath = "/mnt";
	private String mCurrentPath = defaultCurrentPath;
	/**
	 * Current SMB folder URL; showSambaFiles drops results from getSambaFiles for any other URL.
	 */
	private String mCurrentSambaPath = "smb://" + Constants.ROUTER_HOST + "/mnt/sda1/";
	/**
	 * True when browsing SMB shares; methods use it to pick mCurrentSambaPath over mCurrentPath
	 * and "otg" over "local".
	 */
	private boolean isDriver = false;
	/**
	 * One flag per row of mFileListData at the same index; this same list object is given to
	 * FileListAdapter in init.
	 */
	public List<Boolean> mChecked = new ArrayList<Boolean>();
	private String copyFileName;
	private String copyFilePath;
	private boolean isCopied, isFolder;
	/**
	 * Sort key, "Name", "Size" or "Category"; item clicks, key presses and tab clicks reset it to
	 * "Name", so a chosen order lasts until the next navigation.
	 */
	private String mComparatorType = "Name";

	MenuItem menuSelect;
	MenuItem menuNewFolder;
	MenuItem menuSelectAll;
	MenuItem menuUnselectAll;
	MenuItem menuDelete;
	MenuItem menuPaste;
	MenuItem menuCancel;
	MenuItem menuCopy;
	MenuItem menuCopyToLocal;
	MenuItem menuCopyToOtg;
	MenuItem menuCopyToGoogleDrive;
	MenuItem menuCopyToDropbox;
	MenuItem menuSortBy;
	/**
	 * Kept as a field so the dialog's Create handler and createNewFolder read the same text box.
	 */
	private EditText mNewFolderEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list layout is added into the content frame rather than set as the content view.
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.file_list, null, false);
		mainLayout.addView(v);

		// With no storage extra the "/mnt" root stays, showing every mount under it.
		if (getIntent().getStringExtra("storage") == null) {

			TextView title = (TextView) findViewById(R.id.tv_text);
			title.setText("All Files");

		}

		else {

			String storage = getIntent().getStringExtra("storage");

			// A storage extra equal to EXTERNAL_STORAGE means device storage; any other value
			// switches to SECONDARY_STORAGE.
			String extStore = System.getenv("EXTERNAL_STORAGE");

			Log.i("storage", extStore);

			if (storage.equalsIgnoreCase(extStore)) {

				defaultCurrentPath = extStore;
				mCurrentPath = defaultCurrentPath;
				TextView title = (TextView) findViewById(R.id.tv_text);

				title.setText("Device");

			}

			else {

				String secStore = System.getenv("SECONDARY_STORAGE");
				// Without the variable the path is empty, which the missing-root fallback below
				// replaces.
				if (secStore == null) {
					secStore = "";
				}

				Log.i("storage sec", secStore);

				defaultCurrentPath = secStore;
				mCurrentPath = defaultCurrentPath;
				TextView title = (TextView) findViewById(R.id.tv_text);

				title.setText("microSD");

			}

		}

		// setUpView must run before init, which attaches the adapter to the ListView that
		// setUpView looks up.
		setUpView();
		init();

		// The fallback root also becomes defaultCurrentPath, so back() still finishes the activity
		// at the root actually shown.
		File mnt = new File(mCurrentPath);
		if (!mnt.exists()) {
			mCurrentPath = CommonHelper.getRootPath();
			defaultCurrentPath = mCurrentPath;
		}

		// OTG_NAV opens the OTG view at once; its disk-info reply then uses navigation_selection
		// to pick the disk.
		if (getIntent().getStringExtra("OTG_NAV") != null) {
			navigation_selection = getIntent().getStringExtra("OTG_NAV");
			mButtonOTGTopBar.performClick();
		} else {
			// getFiles returns false when the folder could not be listed, which is reported as a
			// missing microSD card.
			boolean listed = getFiles(mCurrentPath);

			if (listed == false) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Micro SD Not Found", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 56);
				toast.show();
			}

			Log.i("BOOLENA", String.valueOf(listed));

		}

		// Sizes mChecked to the rows already listed; message 1, handled later from the queue,
		// rebuilds it again.
		initCheckData(false);

		// At the /mnt root with no disk the overflow button is hidden, matching checkPasteMenu
		// hiding its items there.
		if (mCurrentPath.equalsIgnoreCase("/mnt") && mCurrentDisk == null) {
			View moreOptions = getActionBar()
					.getCustomView().findViewById(R.id.customOverflow);
			moreOptions.setVisibility(View.INVISIBLE);
		}

	}

	private void setUpView() {

		mNoContent = (TextView) findViewById(R.id.no_content);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mFileList = (ListView) findViewById(R.id.filelist);

		mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				// Any click resets sorting to name order before a new folder may be listed.
				mComparatorType = "Name";

				if (isSelect) {
					// Child 1 of the row layout is taken as the check icon; a toggle flips both
					// the icon and mChecked at this position and adds or removes the entity in
					// mUploadListData.
					RelativeLayout v = (RelativeLayout) view;

					ImageView checkIcon = (ImageView) v.getChildAt(1);
					FilesEntity obj = mFileListData.get(position);
					if (mChecked.get(position)) {
						checkIcon.setBackgroundDrawable(null);
						mChecked.set(position, false);
						mUploadListData.remove(obj);
					} else {
						checkIcon.setBackgroundResource(R.drawable.icon_choice);
						mChecked.set(position, true);
						mUploadListData.add(obj);

					}
				} else {
					// Outside selection mode a click opens the row: folders are listed, files are
					// handed to a viewer.
					mCurrentPosition = position;
					FilesEntity obj = mFileListData.get(position);
					OpenFile(obj);

				}
			}
		});

		mOnSrcollListener = new myOnSrcollListener();
		mFileList.setOnScrollListener(mOnSrcollListener);

		mButtonOTGTopBar = (LinearLayout) findViewById(R.id.btn_otg);
		mButtonPhoneTopBar = (LinearLayout) findViewById(R.id.btn_phone);
		// The phone tab starts highlighted since the activity opens in local mode.
		mButtonPhoneTopBar.setBackgroundResource(R.drawable.device_bg);

		mSmbToolbar = findViewById(R.id.include_otgbar_allfiles);
		mSD = (Button) mSmbToolbar.findViewById(R.id.btnSD);
		mTF = (Button) mSmbToolbar.findViewById(R.id.btnMicroSD);
		mUSB = (Button) mSmbToolbar.findViewById(R.id.btnUSB);

		mButtonOTGTopBar.setOnClickListener(this);
		mButtonPhoneTopBar.setOnClickListener(this);
		mSD.setOnClickListener(this);
		// Disk buttons start disabled; message 4 enables those the router reports.
		mSD.setEnabled(false);
		mTF.setOnClickListener(this);
		mTF.setEnabled(false);
		mUSB.setOnClickListener(this);
		mUSB.setEnabled(false);

	}

	private void init() {
		mDiskManger = DiskManager.getInstance();
		// The adapter gets the live mChecked and mFileListData lists, so later changes show after
		// notifyDataSetChanged.
		mAdapter = new FileListAdapter(this, mChecked);
		mAdapter.setList(mFileListData);
		mFileList.setAdapter(mAdapter);
	}

	/**
	 * Lists a local folder into mFileListData, skipping names that start with ".". It returns true
	 * only when the folder could be listed. When listFiles returns null (not a directory, or
	 * unreadable) it returns false and keeps the rows shown, and callers then keep mCurrentPath
	 * unchanged. The row refresh is posted as message 1.
	 */
	public boolean getFiles(String filePath) {
		Log.e("pzx", "getFiles :" + filePath + ",mcurrentpath:" + mCurrentPath);
		if (filePath != null && !filePath.equals("")) {
			File file = new File(filePath);
			File[] images = file.listFiles();
			if (images != null) {
				mFileListData.clear();
				for (int i = 0; i < images.length; i++) {
					File f = images[i];
					int attr = 0;
					// Names starting with a dot are skipped, as are empty folders directly under
					// /mnt; for example a mount folder /mnt/usb with nothing inside is not listed.
					if (!f.getName().startsWith(".")) {
						if (f.isDirectory()) {
							// attr 1 marks a folder and 0 a file; the comparators, OpenFile and
							// the copy beans all read it that way.
							attr = 1;
							// empty folders are hidden directly under /mnt
							if (filePath.equals("/mnt")
									&& (f.listFiles() == null || f.listFiles().length == 0)) {
								continue;
							}

						}

						FilesEntity obj = new FilesEntity();
						obj.setFileName(f.getName());
						obj.setFilePath(f.getPath());
						obj.setAttr(attr);
						obj.setLastmodif(f.lastModified());
						obj.setSize(f.length());
						obj.setCategory(getFileCategory(f.getPath()));
						mFileListData.add(obj);
					}
				}
				// Sorting uses mComparatorType, which callers have reset to "Name" before
				// navigating.
				Collections.sort(mFileListData, getComparator());
				// Sent rather than handled inline, so the view refresh happens on a later pass of
				// the UI loop.
				mHandler.sendEmptyMessage(1);
				return true;

			} else {

				mAdapter.notifyDataSetChanged();

			}

		}

		return false;
	}

	/**
	 * Lists an SMB folder on a background thread because jcifs does network I/O. The rows are
	 * handed to showSambaFiles, which appends them to mFileListData on the UI thread, so callers
	 * clear it first. An empty folder still shows "No Content". A failure posts 2 and then 6.
	 */
	public void getSambaFiles(final String filePath) {

		Log.e("22pzx11", "filePath = " + filePath);

		new Thread(new Runnable() {

			@Override
			public void run() {
				SmbFile samba;
				final ArrayList<FilesEntity> rows = new ArrayList<FilesEntity>();
				try {
					// connect() throws on an unreachable host or share, which lands in the catch
					// and the failure path.
					samba = new SmbFile(filePath);
					samba.connect();

					SmbFile[] smbFiles = samba.listFiles();

					if (smbFiles != null && smbFiles.length != 0) {
						for (int i = 0; i < smbFiles.length; i++) {
							SmbFile smbFile = smbFiles[i];
							if (!smbFile.getName().startsWith(".")) {
								int attr = 0;
								if (smbFile.isDirectory()) {
									attr = 1;
								}
								FilesEntity obj = new FilesEntity();
								// jcifs folder names end in a slash; it is stripped so names
								// display and sort as plain names, while the stored path keeps it.
								obj.setFileName(smbFile.getName().replace("/", ""));
								obj.setFilePath(smbFile.getPath());
								obj.setAttr(attr);
								obj.setLastmodif(smbFile.lastModified());
								obj.setSize(smbFile.length());
								obj.setCategory(getFileCategory(smbFile.getPath()));
								rows.add(obj);
							}
						}

						showSambaFiles(filePath, rows);
					} else {
						showSambaFiles(filePath, rows);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// null marks failure so showSambaFiles posts the error messages instead of
					// rows.
					showSambaFiles(filePath, null);
				}

			}
		}).start();

	}

	/**
	 * Runs on the UI thread, the only one that changes mFileListData. A listing (rows null after
	 * a failure) of a folder that is no longer the current one is dropped.
	 */
	private void showSambaFiles(final String filePath, final ArrayList<FilesEntity> rows) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Also drops results that arrive after the user has gone back to local mode.
				if (!isDriver || !TextUtils.equals(filePath, mCurrentSambaPath)) {
					return;
				}
				if (rows == null) {
					mHandler.sendEmptyMessage(2);
					mHandler.sendEmptyMessage(6);
				} else {
					mFileListData.addAll(rows);
					Collections.sort(mFileListData, getComparator());
					// handleMessage is called directly, so the rows refresh within this same
					// UI-thread run rather than through the queue.
					mHandler.handleMessage(mHandler.obtainMessage(1));
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		boolean used = true;
		mComparatorType = "Name";
		switch (key) {
		case KeyEvent.KEYCODE_BACK:
			// Back first leaves selection mode, clearing checks and restoring the menu, without
			// leaving the folder.
			if (isSelect) {
				isSelect = false;
				mUploadListData.clear();
				initCheckData(false);
				mAdapter.notifyDataSetChanged();
				checkPasteMenu();
				this.invalidateOptionsMenu();

			} else {
				Log.e("pzx", "keyCode = " + key);

				// Otherwise back() goes up one folder, or finishes the activity at the root.
				back();

				checkPasteMenu();
				this.invalidateOptionsMenu();

				if (mCurrentPath.equalsIgnoreCase("/mnt")
						&& mCurrentDisk == null) {
					View moreOptions = getActionBar()
							.getCustomView().findViewById(R.id.customOverflow);
					moreOptions.setVisibility(View.INVISIBLE);

				}
			}
			break;

		default:
			// Other keys keep the default handling and its result.
			used = super.onKeyDown(key, event);
			break;
		}
		return used;
	}

	/**
	 * Created with the activity on the main thread, so messages sent from worker threads are
	 * handled there: 1 shows new rows then resets checks, 2 resets checks, 3 toasts a finished
	 * transfer, 4 handles disk info, 5 closes the progress dialog, 6 shows an empty OTG view.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// An empty listing shows "No Content" instead of a blank list.
				if (mFileListData.size() == 0) {
					mNoContent.setText("No Content");
					mNoContent.setVisibility(View.VISIBLE);
				} else {
					mNoContent.setVisibility(View.GONE);
				}

				// mPhotoUrls is rebuilt so photo positions match the new rows.
				filterPhotoList();
				mAdapter.notifyDataSetChanged();
				CommonHelper.closeProgress();
				// falls through to reset the selection state for the new list
			case 2:
				// mChecked is sized to the new row count here, since item clicks index it by
				// position.
				initCheckData(false);
				mAdapter.notifyDataSetChanged();
				CommonHelper.closeProgress();
				break;

			case 3:
				// msg.obj carries the file name set by Download or upload.
				String fileName = (String) msg.obj;
				CommonHelper.showShortToast(FilesActivity.this, fileName
						+ " done!");
				break;
			case 4:
				// Dropped if the user went back to local mode before the reply arrived.
				if (isDriver) {
					String diskInfo = (String) msg.obj;
					mProgressBar.setVisibility(View.GONE);
					// null means the HTTP request returned nothing; a reply containing "no_disk"
					// means the router reports no disk.
					if (diskInfo == null) {
						mNoContent.setText("Not Connected to OTG Cloud");
						mNoContent.setVisibility(View.VISIBLE);

						mSmbToolbar.setVisibility(View.GONE);
						CommonHelper.closeProgress();
					} else if (diskInfo.contains("no_disk")) {
						mNoContent.setText("No disk found");
						mNoContent.setVisibility(View.VISIBLE);
						CommonHelper.closeProgress();
					} else {
						ArrayList<DiskEntity> disks = mDiskManger
								.getDiskInfo(diskInfo);
						if (disks != null) {
							mDisks = disks;

							int size = mDisks.size();
							// "SD" and "Micro SD" enable their own buttons; any other disk name
							// enables the USB button, so disks named SD and sda1 enable SD and
							// USB.
							for (int i = 0; i < size; i++) {
								DiskEntity obj = mDisks.get(i);
								String name = obj.getDiskName();
								if (name.equals("SD")) {
									mSD.setEnabled(true);
								} else if (name.equals("Micro SD")) {
									mTF.setEnabled(true);

								} else {
									mUSB.setEnabled(true);
								}
							}
							if (mSD.isEnabled() || mTF.isEnabled()
									|| mUSB.isEnabled()) {
								mNoContent.setText("Please select a disk");
								mNoContent.setVisibility(View.VISIBLE);
							}
							mSmbToolbar.setVisibility(View.VISIBLE);

							// A pending OTG_NAV choice clicks its disk button if that button is
							// enabled; otherwise the matching not-connected text shows. Either way
							// the choice is cleared so later replies do not repeat it.
							if (!navigation_selection.equalsIgnoreCase("")) {
								if (mUSB.isEnabled() == true
										&& navigation_selection
												.equalsIgnoreCase("usb")) {
									// The synthetic click is silent; onClick turns click sound
									// back on for that button.
									mUSB.setSoundEffectsEnabled(false);
									mUSB.performClick();

								} else if (mSD.isEnabled() == true
										&& navigation_selection
												.equalsIgnoreCase("sd")) {
									mSD.setSoundEffectsEnabled(false);
									mSD.performClick();

								} else if (mTF.isEnabled() == true
										&& navigation_selection
												.equalsIgnoreCase("tf")) {
									mTF.setSoundEffectsEnabled(false);
									mTF.performClick();
								} else {
									if (navigation_selection
											.equalsIgnoreCase("usb")) {
										mNoContent.setText("USB not connected");
										mNoContent.setVisibility(View.VISIBLE);
									}

									if (navigation_selection
											.equalsIgnoreCase("sd")) {
										mNoContent.setText("SD not connected");
										mNoContent.setVisibility(View.VISIBLE);
									}

									if (navigation_selection
											.equalsIgnoreCase("tf")) {
										mNoContent
												.setText("microSD not connected");
										mNoContent.setVisibility(View.VISIBLE);
									}
									setDiskBG();
								}

								navigation_selection = "";

							} else {
								setDiskBG();
							}

						}
					}
				}
				break;
			case 5:
				CommonHelper.closeProgress();
				break;
			// Used after an SMB listing failed; the disk bar is hidden as well.
			case 6:
				mNoContent.setText("No Content");
				mNoContent.setVisibility(View.VISIBLE);
				mSmbToolbar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// Any tab or disk click leaves selection mode, drops the selection and resets sorting.
		isSelect = false;
		mUploadListData.clear();
		mComparatorType = "Name";
		switch (v.getId()) {

		case R.id.btnUSB:
			// Each disk button hides the overflow, resets all disk buttons through setDiskBG,
			// highlights itself and lists the URL DiskManager gives for that disk.
			View moreOptions2 = getActionBar()
					.getCustomView().findViewById(R.id.customOverflow);
			moreOptions2.setVisibility(View.GONE);
			setDiskBG();
			mUSB.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.usb_active, 0, 0);
			mUSB.setTextColor(getResources().getColor(R.color.app_red));
			mUSB.setBackgroundColor(getResources().getColor(R.color.app_grey));
			CommonHelper.showProgress(FilesActivity.this, "Loading...", false,
					null);
			getDiskFiles(mDiskManger.getDiskUrl("USB"), "USB");
			// mCurrentDisk lets checkPasteMenu show Select, Paste and New folder on this disk.
			mCurrentDisk = "USB";
			mUSB.setSoundEffectsEnabled(true);
			checkPasteMenu();
			this.invalidateOptionsMenu();
			break;
		case R.id.btnMicroSD:
			View moreOptions3 = getActionBar()
					.getCustomView().findViewById(R.id.customOverflow);
			moreOptions3.setVisibility(View.GONE);
			setDiskBG();
			mTF.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.microsd_active, 0, 0);
			mTF.setTextColor(getResources().getColor(R.color.app_red));
			mTF.setBackgroundColor(getResources().getColor(R.color.app_grey));
			CommonHelper.showProgress(FilesActivity.this, "Loading...", false,
					null);
			getDiskFiles(mDiskManger.getDiskUrl("Micro SD"), "Micro SD");
			mCurrentDisk = "Micro SD";
			mTF.setSoundEffectsEnabled(true);
			checkPasteMenu();
			this.invalidateOptionsMenu();
			break;
		case R.id.btnSD:
			View moreOptions4 = getActionBar()
					.getCustomView().findViewById(R.id.customOverflow);
			moreOptions4.setVisibility(View.GONE);
			setDiskBG();
			mSD.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd_active,
					0, 0);
			mSD.setTextColor(getResources().getColor(R.color.app_red));
			mSD.setBackgroundColor(getResources().getColor(R.color.app_grey));
			CommonHelper.showProgress(FilesActivity.this, "Loading...", false,
					null);
			getDiskFiles(mDiskManger.getDiskUrl("SD"), "SD");
			mCurrentDisk = "SD";
			mSD.setSoundEffectsEnabled(true);
			checkPasteMenu();
			this.invalidateOptionsMenu();
			break;
		case R.id.btn_phone:
			mButtonPhoneTopBar.setBackgroundResource(R.drawable.device_bg);
			mButtonOTGTopBar.setBackgroundColor(Color.TRANSPARENT);
			mCurrentDisk = null;
			mNoContent.setText("");
			mNoContent.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mSmbToolbar.setVisibility(View.GONE);
			// Back to local mode: the SMB bar is hidden and the local root listed again.
			isDriver = false;

			mCurrentPath = defaultCurrentPath;

			// Cleared first so a failed getFiles leaves an empty list rather than the SMB rows,
			// because getFiles keeps rows when listing fails.
			mFileListData.clear();
			getFiles(mCurrentPath);
			checkPasteMenu();
			this.invalidateOptionsMenu();

			if (mCurrentPath.equalsIgnoreCase("/mnt")
					&& mCurrentDisk == null) {
				View moreOptions = getActionBar()
						.getCustomView().findViewById(R.id.customOverflow);
				moreOptions.setVisibility(View.INVISIBLE);
			}

			break;
		case R.id.btn_otg:
			mButtonOTGTopBar.setBackgroundResource(R.drawable.device_bg);
			mButtonPhoneTopBar.setBackgroundColor(Color.TRANSPARENT);
			mCurrentDisk = null;
			// isDriver is set before the thread starts so the reply in message 4 is not dropped.
			isDriver = true;
			mNoContent.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			// The disk-info HTTP request runs off the UI thread; its reply, null or not, goes to
			// message 4.
			new Thread(new Runnable() {
				public void run() {
					String info = mDiskManger
							.HTTPGetOTGInfo("http://" + Constants.ROUTER_HOST + "/usb/disk_info");
					Message msg = new Message();
					msg.what = 4;
					msg.obj = info;
					mHandler.sendMessage(msg);
				}
			}).start();

			// Rows from the previous mode are cleared at once while disk info loads.
			mFileListData.clear();
			mAdapter.notifyDataSetChanged();
			checkPasteMenu();
			this.invalidateOptionsMenu();

			if (mCurrentDisk == null) {
				View moreOptions1 = getActionBar()
						.getCustomView().findViewById(R.id.customOverflow);
				moreOptions1.setVisibility(View.INVISIBLE);
			}

			break;

		default:
			break;
		}

	}

	public void getDiskFiles(final String url, String diskType) {
		
		// mCurrentSambaPath is set before listing so showSambaFiles accepts the result for this
		// URL.
		isDriver = true;
		mFileListData.clear();
		mCurrentSambaPath = url;
		getSambaFiles(url);
	}

	/**
	 * Each disk's listing runs on its own thread. mCurrentSambaPath ends up as the last disk's
	 * URL, so showSambaFiles keeps only that disk's rows.
	 */
	public void getAllDiskFiles() {
		isDriver = true;
		CommonHelper.showProgress(FilesActivity.this, "Loading...", false,
				null);
		mFileListData.clear();
		for (int i = 0; i < mDisks.size(); i++) {
			DiskEntity disk = mDisks.get(i);
			String path = disk.getDiskPath();
			String name = disk.getDiskName();
			if (name.equals("SD") || name.equals("Micro SD")) {
			}
			String url = "smb://" + Constants.ROUTER_HOST + "/mnt/" + path + File.separator;
			mCurrentSambaPath = url;
			getSambaFiles(url);
		}
	}

	/**
	 * Shows the list and bottom bar again and unchecks every row.
	 */
	public void cancel() {
		mFileList.setVisibility(View.VISIBLE);
		mToolsButtom.setVisibility(View.GONE);
		mButtom.setVisibility(View.VISIBLE);
		initCheckData(false);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies the SMB file into tagPath under its own name on a worker thread; message 3 then
	 * toasts the name with "done!" once SmbFileDownload returns.
	 */
	public void Download(FilesEntity file, final String tagPath) {
		final String smbPath = file.getFilePath();
		final String tagName = file.getFileName();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("pzx", "Download=======1111=======>>>>>" + tagName);
				SambaManager.SmbFileDownload(smbPath, tagPath, tagName);
				Log.e("pzx", "Download=======2222=======>>>>>" + tagName);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = tagName;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Sends the local file to smbUrl under its own name on a worker thread; message 3 toasts the
	 * name once UploadLoaclFile returns.
	 */
	public void upload(FilesEntity file, final String smbUrl) {
		final String path = file.getFilePath();
		final String name = file.getFileName();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("pzx", "upload=======1111=======>>>>>" + name);
				SambaManager.UploadLoaclFile(path, smbUrl, name);
				Log.e("pzx", "upload=======2222=======>>>>>" + name);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = name;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * isLocal is the opposite of the isDriver field: false reloads mCurrentSambaPath over SMB,
	 * and true reloads mCurrentPath locally. createNewFolder passes !isDriver for this reason.
	 * isCancelled true leaves isCopyCompleted false, so Paste and Cancel stay visible.
	 */
	public void refreshList(boolean isLocal, boolean isCancelled) {

		if (isCancelled) {
			CopyFileAsyncTask.isCopyCompleted = false;
			this.invalidateOptionsMenu();
		} else {
			CopyFileAsyncTask.isCopyCompleted = true;
			this.invalidateOptionsMenu();
		}

		try {
			if (!isLocal) {
				// Building the SmbFile only checks the URL form; a malformed URL jumps to the
				// catch before any rows are cleared.
				new SmbFile(mCurrentSambaPath);
				CommonHelper.showProgress(FilesActivity.this, "Loading...",
						false, null);
				mFileListData.clear();
				getSambaFiles(mCurrentSambaPath);
			} else {
				mFileListData.clear();
				getFiles(mCurrentPath);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void back() {

		if (isDriver) {
			// The three disk roots count as the top of the OTG view, so back there closes the
			// activity.
			if (mCurrentSambaPath.equals("smb://" + Constants.ROUTER_HOST + "/mnt/sda1/")
					|| mCurrentSambaPath.equals("smb://" + Constants.ROUTER_HOST + "/mnt/sdb1/")
					|| mCurrentSambaPath.equals("smb://" + Constants.ROUTER_HOST + "/mnt/sdc1/")) {
				finish();
				super.onBackPressed();
			} else {
				Log.e("pzx", "========>>>>　+ " + mCurrentSambaPath);
				try {
					SmbFile smbFile = new SmbFile(mCurrentSambaPath);
					// getParent of a folder URL gives the enclosing folder URL with a trailing
					// slash, so .../mnt/sda1/Music/ becomes .../mnt/sda1/, which the root check
					// above then matches.
					mCurrentSambaPath = smbFile.getParent();
					CommonHelper.showProgress(FilesActivity.this,
							"Loading...", false, null);
					mFileListData.clear();
					getSambaFiles(mCurrentSambaPath);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				Log.e("pzx", "========>>>>　+ " + mCurrentSambaPath);
			}
		} else {
			if (mCurrentPath.equals(defaultCurrentPath)) {
				finish();
				super.onBackPressed();
			} else {
				// mCurrentPath moves up only if the parent could be listed, so an unreadable
				// parent keeps the user in place.
				File f = new File(mCurrentPath);
				if (getFiles(f.getParent())){
					mCurrentPath = f.getParent();
				}
			}
		}
	}

	/**
	 * Cuts mCurrentPath at its last slash and stores the result, so /mnt/sdcard/DCIM becomes
	 * /mnt/sdcard; a path with no slash stays as it is.
	 */
	private String getFileParent() {
		int i = mCurrentPath.lastIndexOf("/");
		if (-1 != i) {
			mCurrentPath = mCurrentPath.substring(0, i);
		}
		return mCurrentPath;
	}

	private void OpenFile(FilesEntity obj) {
		String fileName = obj.getFileName();
		String filePath = obj.getFilePath();
		int attr = obj.getAttr();

		OpenFile ofile = OpenFile.getInstance(this);
		// The MIME type comes from the file name and chooses the viewer in OpenFileByType.
		String type = ofile.getMIMEType(fileName);

		if (isDriver) {
			if (attr == 1) {
				CommonHelper.showProgress(FilesActivity.this, "Loading...",
						false, null);
				mFileListData.clear();
				getSambaFiles(filePath);
				// Set after getSambaFiles yet in time: the listing result is posted to the UI
				// thread and handled only after this click handler returns.
				mCurrentSambaPath = filePath;
			} else {

					// Remote files open through an HTTP URL built from the SMB URL and encoded as
					// UTF-8; filterPhotoList builds image URLs the same way so the position lookup
					// matches.
					filePath = SambaManager.smbUrlToHttp(filePath);

					Log.e("pzx", "path = " + filePath);
					Log.e("pzx", "name = " + fileName);
					filePath = CommonHelper.encodeString(filePath, "utf-8");
					Log.e("pzx", "name = " + filePath);
					int position = getClickedPhotoPosition(filePath);
					// When no viewer handles the HTTP URL, the file is downloaded and opened from
					// local storage.
					if (!ofile.OpenFileByType(this, type, filePath,
							fileName, isDriver, mPhotoUrls, position)) {
						// Download the file first and open it locally
						DownloadFileToLocalToOpen downloadFileToLocalToOpen = new DownloadFileToLocalToOpen(fileName, this);
						downloadFileToLocalToOpen.execute(filePath);
					}
				}
			
		} else {
			if (attr == 1) {
				if (getFiles(filePath)) {
					mCurrentPath = filePath;
				}
			} else {
				int position = getClickedPhotoPosition("file://" + filePath);
				if (!ofile.OpenFileByType(this, type, filePath, fileName,
						isDriver, mPhotoUrls, position)) {
					// Open file with default activity
					ofile.openFile(new File(filePath));
				}
			}
		}
		
		// After any open the overflow button is hidden and the menu rebuilt for the new folder.
		View moreOptions = getActionBar()
				.getCustomView().findViewById(R.id.customOverflow);
		moreOptions.setVisibility(View.GONE);
		
		checkPasteMenu();
		this.invalidateOptionsMenu();
	}

	/**
	 * Opens a row like OpenFile but without the photo gallery: remote files go to openSmbFile with
	 * the encoded HTTP URL and local files to openFile.
	 */
	private void OpenOther(FilesEntity obj) {
		String fileName = obj.getFileName();
		String filePath = obj.getFilePath();
		int attr = obj.getAttr();
		OpenFile ofile = OpenFile.getInstance(this);
		if (isDriver) {
			if (attr == 1) {
				CommonHelper.showProgress(FilesActivity.this, "Loading...",
						false, null);
				mFileListData.clear();
				getSambaFiles(filePath);
				mCurrentSambaPath = filePath;
			} else {
				
				filePath = SambaManager.smbUrlToHttp(filePath);
				
				Log.e("pzx", "path = " + filePath);
				Log.e("pzx", "name = " + fileName);
				filePath = CommonHelper.encodeString(filePath, "utf-8");
				Log.e("pzx", "name = " + filePath);
				ofile.openSmbFile(filePath, fileName);
			}
		} else {
			if (attr == 1) {
				if (getFiles(filePath)) {
					mCurrentPath = filePath;
				}
			} else {
				ofile.openFile(new File(filePath));
			}
		}
	}

	/**
	 * Formats bytes with two decimals from 1 KB up: 512 gives 512Byte, 1536 gives 1.50KB, 3145728
	 * gives 3.00MB; zero or a negative size gives 0KB.
	 */
	public static String getSizeSwitch(long size) {
		String sizeStr = "0KB";
		DecimalFormat df = new DecimalFormat("#.00");
		if (size > 0 && size < 1024) {
			sizeStr = String.valueOf(size) + "Byte";
		} else if (size >= 1024 && size < 1024 * 1024) {
			float kb = (float) size / 1024;
			sizeStr = String.valueOf(df.format(kb)) + "KB";
		} else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
			float mb = (float) size / (1024 * 1024);
			sizeStr = String.valueOf(df.format(mb)) + "MB";
		} else if (size >= 1024 * 1024 * 1024) {
			float gb = (float) size / (1024 * 1024 * 1024);
			sizeStr = String.valueOf(df.format(gb)) + "GB";
		}
		return sizeStr;
	}

	/**
	 * Puts every disk button in its idle look, blue when enabled and the disabled style otherwise,
	 * with no background; callers then highlight the chosen one.
	 */
	public void setDiskBG() {
		if (mSD.isEnabled()) {
			mSD.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd, 0, 0);
			mSD.setTextColor(this.getResources().getColor(R.color.app_blue));
		} else {
			mSD.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.sd_disabled, 0, 0);
			mSD.setTextColor(this.getResources().getColor(R.color.app_disable));
		}
		if (mTF.isEnabled()) {
			mTF.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.microsd_1, 0, 0);
			mTF.setTextColor(this.getResources().getColor(R.color.app_blue));
		} else {
			mTF.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.microsd_disabled, 0, 0);
			mTF.setTextColor(this.getResources().getColor(R.color.app_disable));
		}

		if (mUSB.isEnabled()) {
			mUSB.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.usb, 0,
					0);
			mUSB.setTextColor(this.getResources().getColor(R.color.app_blue));
		} else {
			mUSB.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.usb_disabled, 0, 0);
			mUSB.setTextColor(this.getResources().getColor(R.color.app_disable));
		}
		mSD.setBackgroundColor(Color.TRANSPARENT);
		mTF.setBackgroundColor(Color.TRANSPARENT);
		mUSB.setBackgroundColor(Color.TRANSPARENT);
	}

	class myOnSrcollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mFirstVisiblePosition = mFileList.getFirstVisiblePosition();
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.context_menu, menu);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Select enters selection mode; the next onPrepareOptionsMenu then shows the selection
		// items.
		case R.id.select:
			isSelect = true;
			break;
		case R.id.cancel:
			isSelect = false;
			// Cancel drops the pending copy: isCopyCompleted true and an empty mSelectedFile hide
			// Paste and Cancel in checkPasteMenu.
			CopyFileAsyncTask.isCopyCompleted = true;
			CopyFileAsyncTask.mSelectedFile.clear();
			break;
		case R.id.select_all:
			selectAll();
			break;
		case R.id.unselect_all:
			unSelectAll();
			break;
		case R.id.paste:
			// Paste sends the copied items to the folder of the current mode, marked "otg" or
			// "local" in pasteTo.
			if (CopyFileAsyncTask.mSelectedFile.size() > 0) {
				
				if(isDriver){
					CopyFileAsyncTask.pasteTo = "otg";
					CopyFileAsyncTask task = new CopyFileAsyncTask(this);
					task.execute(mCurrentSambaPath);
				}
				else{
					CopyFileAsyncTask.pasteTo = "local";
					CopyFileAsyncTask task = new CopyFileAsyncTask(this);
					task.execute(mCurrentPath);
				}
				
			}else{
				Toast.makeText(this,
						"No data to transfer", Toast.LENGTH_SHORT)
				.show();
			}
			
			// For items copied from Google Drive, mBaseFolderPath is pointed at the paste
			// destination rather than the source folder.
			if(CopyFileAsyncTask.copiedFrom.equalsIgnoreCase("googledrive")){
				if(CopyFileAsyncTask.pasteTo.equalsIgnoreCase("local")){
					CopyFileAsyncTask.mBaseFolderPath = mCurrentPath;
				}
				else if(CopyFileAsyncTask.pasteTo.equalsIgnoreCase("otg")){
					CopyFileAsyncTask.mBaseFolderPath = mCurrentSambaPath;
				}
			}
			
			break;
		case R.id.delete:
			// Delete asks for confirmation first; Cancel in the dialog also leaves selection mode.
			if (mUploadListData.size() > 0) {
				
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
								mUploadListData.clear();
								initCheckData(false);
								mAdapter.notifyDataSetChanged();
				            }
				        });

				AlertDialog alert = builder.create();
				alert.show();
				
			}else{
				Toast.makeText(this, "Please select files to delete",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.copy:
			if (mUploadListData.size() > 0) {
				copySelectedFiles();
			}else{
				Toast.makeText(this, "Please select files to copy",
						Toast.LENGTH_LONG).show();
			}
			break;
		// Copy-to items record the selection with copySelectedFiles and then open the target
		// screen, where Paste is offered.
		case R.id.copy_to_local:
			if (mUploadListData.size() > 0) {
				copySelectedFiles();
				CommonHelper.goToAllFilesLocal(FilesActivity.this);
			}else{
				Toast.makeText(this, "Please select files to copy",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.copy_to_otg:
			if (mUploadListData.size() > 0) {
				copySelectedFiles();
				CommonHelper.goToAllFilesOTG(FilesActivity.this);
			}else{
				Toast.makeText(this, "Please select files to copy",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.copy_to_googledrive:
			if (mUploadListData.size() > 0) {
				copySelectedFiles();
				CommonHelper.goToGoogleDrive(FilesActivity.this);
			}else{
				Toast.makeText(this, "Please select files to copy",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.copy_to_dropbox:
			if (mUploadListData.size() > 0) {
				copySelectedFiles();
				CommonHelper.goToDropbox(FilesActivity.this);
			}else{
				Toast.makeText(this, "Please select files to copy",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.newFolder:
			createNewFolderAlert("Create new folder", "");
			break;
		case R.id.sortBy: 
			showSortByAlert();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Items are taken by index, so this order must match R.menu.context_menu: select, select
		// all, unselect all, paste, delete, copy, copy to local, copy to OTG, Google Drive,
		// Dropbox, cancel, new folder, sort by.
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
		
		// Paste and Cancel start hidden and checkPasteMenu shows them when a copy is pending; Sort
		// by, Google Drive and Dropbox stay hidden here.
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
			// Copy to local is offered only while browsing OTG.
			if(isDriver){
				menuCopyToLocal.setVisible(true);
			}else{
				menuCopyToLocal.setVisible(false);
			}
			menuCopyToOtg.setVisible(true);
			
		}
		checkPasteMenu();
		
		return true;
	}

	private void selectAll() {
		mUploadListData.clear();
		for (int i = 0; i < mFileListData.size(); i++) {
			mUploadListData.add(mFileListData.get(i));
		}
		initCheckData(true);
		// Rows off screen are not touched here; mChecked, shared with the adapter, holds their
		// state.
		for (int i = 0; i < mFileList.getChildCount(); i++) {
			RelativeLayout view = (RelativeLayout) mFileList.getChildAt(i);
			ImageView checkIcon = (ImageView) view.getChildAt(1);
			checkIcon.setBackgroundResource(R.drawable.icon_choice);
		}
	}

	@SuppressWarnings("deprecation")
	private void unSelectAll() {
		// Unselect all also leaves selection mode.
		isSelect = false;
		mUploadListData.clear();
		initCheckData(false);
		for (int i = 0; i < mFileList.getChildCount(); i++) {
			RelativeLayout view = (RelativeLayout) mFileList.getChildAt(i);
			ImageView checkIcon = (ImageView) view.getChildAt(1);
			checkIcon.setBackgroundDrawable(null);

		}
	}

	private void initCheckData(boolean checked) {
		// Cleared and refilled in place so the list object shared with FileListAdapter stays the
		// one updated; its size then equals that of mFileListData.
		mChecked.clear();
		for (int i = 0; i < mFileListData.size(); i++) {
			mChecked.add(i, checked);
		}
	}

	public void copySelectedFiles() {
		
		// isCopyCompleted false marks a pending copy, which lets checkPasteMenu show Paste and
		// Cancel in a target folder.
		CopyFileAsyncTask.isCopyCompleted = false;
		
		if(isDriver){
			CopyFileAsyncTask.copiedFrom = "otg";
			// The source folder and mode go into static fields so they outlive this screen when a
			// copy-to item opens another one.
			CopyFileAsyncTask.mBaseFolderPath = mCurrentSambaPath;
		}else{
			CopyFileAsyncTask.copiedFrom = "local";
			CopyFileAsyncTask.mBaseFolderPath = mCurrentPath;
		}
		
		CopyFileAsyncTask.mSelectedFile.clear();
		for (int i = 0; i < mUploadListData.size(); i++) {
			CopyFileBean fileBean = new CopyFileBean();
			fileBean.setFileName(mUploadListData.get(i).getFileName());
			fileBean.setFileSize(mUploadListData.get(i).getSize());
			fileBean.setFileSourcePath(mUploadListData.get(i).getFilePath());
			fileBean.setIsDir(mUploadListData.get(i).getAttr() == 1);
			// The destination stays empty here; paste passes the target folder to the task.
			fileBean.setFileDestinationPath("");
			CopyFileAsyncTask.mSelectedFile.add(fileBean);
		}// End of for
		isSelect = false;
		mUploadListData.clear();
		initCheckData(false);
		mAdapter.notifyDataSetChanged();
	}

	public void checkPasteMenu() {
		
		// Does nothing until onPrepareOptionsMenu has captured the items.
		if(menuPaste != null && menuCancel !=null && menuSelect != null && menuNewFolder != null){
		if(CopyFileAsyncTask.mSelectedFile.size() > 0){
		// A pending copy from local storage while browsing local storage keeps Paste and Cancel
		// hidden; Select and New folder show except at /mnt.
		if(!isDriver && CopyFileAsyncTask.copiedFrom.equalsIgnoreCase("local")){
			if(mCurrentPath.equalsIgnoreCase("/mnt")){
				menuNewFolder.setVisible(false);
				menuSelect.setVisible(false);
			}else{
				menuNewFolder.setVisible(true);
				menuSelect.setVisible(true);
			}
			menuPaste.setVisible(false);
			menuCancel.setVisible(false);
		}else{		
			// At the /mnt root, or on OTG before a disk is picked, there is no folder to paste
			// into, so these items hide.
			if((!isDriver && mCurrentPath.equalsIgnoreCase("/mnt")) || (isDriver && mCurrentDisk == null)){
				menuSelect.setVisible(false);
				menuPaste.setVisible(false);
				menuCancel.setVisible(false);
				menuNewFolder.setVisible(false);
			}
			else{
			menuNewFolder.setVisible(true);
			// isCopyCompleted false means items wait to be pasted, so Paste and Cancel replace
			// Select.
			if (CopyFileAsyncTask.isCopyCompleted){
				menuPaste.setVisible(false);
				menuCancel.setVisible(false);
			}
			else {
				menuSelect.setVisible(false);
				menuPaste.setVisible(true);
				menuCancel.setVisible(true);
			}
			}
		}
		}
		else{		
			// With nothing copied, Select and New folder show only inside a folder and outside
			// selection mode.
			if((!isDriver && mCurrentPath.equalsIgnoreCase("/mnt")) || (isDriver && mCurrentDisk == null)){
				menuSelect.setVisible(false);
				menuNewFolder.setVisible(false);
			}
			else{
				if(isSelect){
					menuNewFolder.setVisible(false);
					menuSelect.setVisible(false);
				}
				else {
					menuSelect.setVisible(true);
					menuNewFolder.setVisible(true);
				}
			}		
		}
		}
	}

	public void deleteSelectedFiles() {
		
		ArrayList<DeleteFileBean> mDeleteList = new ArrayList<DeleteFileBean>();
		
		// Only name and path of each selected row go to the delete task.
		for (int i = 0; i < mUploadListData.size(); i++) {
			DeleteFileBean fileBean = new DeleteFileBean();
			fileBean.setFileName(mUploadListData.get(i).getFileName());
			fileBean.setFileSourcePath(mUploadListData.get(i).getFilePath());
			mDeleteList.add(fileBean);
		}
		
		// The delete task gets the mode and the current folder of that mode.
		if(isDriver){
		DeleteFileAsyncTask task = new DeleteFileAsyncTask(FilesActivity.this, mDeleteList, "otg", false);
		task.execute(mCurrentSambaPath);
		}
		else{
			DeleteFileAsyncTask task = new DeleteFileAsyncTask(FilesActivity.this, mDeleteList, "local", false);
			task.execute(mCurrentPath);
		}
		
		// Selection is cleared right away, without waiting for the task.
		isSelect = false;
		mUploadListData.clear();
		initCheckData(false);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds mPhotoUrls from rows whose MIME type contains "image", in row order and in the form
	 * OpenFile later looks up.
	 */
	public void filterPhotoList() {
		
		mPhotoUrls.clear();
		
		for(int i=0; i<mFileListData.size();i++){
			
			String fileName = mFileListData.get(i).getFileName();
			if (OpenFile.getInstance(this).getMIMEType(fileName).contains("image")){
				
				if(isDriver){
					String path = mFileListData.get(i).getFilePath();
					path = CommonHelper.encodeString(SambaManager.smbUrlToHttp(path), "utf-8");
					mPhotoUrls.add(path);
				}
				else{
					mPhotoUrls.add("file://" + mFileListData.get(i).getFilePath());
				}
			}
		}
	}

	public int getClickedPhotoPosition(String filePath){
		
		int position = 0;
		
		for (int i=0;i<mPhotoUrls.size();i++){
			String photoPath = mPhotoUrls.get(i);
			if(filePath.equalsIgnoreCase(photoPath)){
				position = i;
				break;
			}
		}
		
		return position;
	}
	
	/**
	 * Shows the folder-name dialog; folderName prefills the box when it reopens after a name
	 * clash, and an empty name only shows a toast.
	 */
	public void createNewFolderAlert(String message, final String folderName) {
		
		View newFolderAlertCustom; 
        
        newFolderAlertCustom = View.inflate(this, R.layout.create_new_folder_alert, null);	
		mNewFolderEditText = (EditText) newFolderAlertCustom.findViewById(R.id.new_folder_edittext);
		mNewFolderEditText.setText(folderName);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setView(newFolderAlertCustom);
		// Not cancelable by back or an outside touch, so only Create or Cancel closes it.
		builder.setCancelable(false);

				builder.setPositiveButton("Create",
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				            	
				            	String enteredText = mNewFolderEditText.getText().toString();
				            	if(!TextUtils.isEmpty(enteredText)){
				            	createNewFolder();
				            	}
				            	else{
				            		CommonHelper.showShortToast(FilesActivity.this, "Folder name not entered");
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
	
	public void createNewFolder(){
		
		// Leaves selection mode first so the reloaded listing starts with nothing checked.
		if(isSelect){
			isSelect = false;
			mUploadListData.clear();
			initCheckData(false);
			mAdapter.notifyDataSetChanged();	
		}
		
		final String enteredText = mNewFolderEditText.getText().toString();
		if(isDriver){
			SmbFile smbFile = null;
			try {
				// A slash is added only when the path lacks one, so .../sda1 and Music give
				// .../sda1/Music while .../sda1/ and Music give the same.
				if(!mCurrentSambaPath.endsWith("/"))
					smbFile = new SmbFile(mCurrentSambaPath +"/"+ enteredText);
				else
					smbFile = new SmbFile(mCurrentSambaPath + enteredText);
				
				// jcifs does network I/O, so the check and mkdirs run on a background thread. An
				// existing name reopens the dialog with the same text. On OTG the listing is
				// reloaded either way.
				final SmbFile newFolder = smbFile;
				new Thread(new Runnable() {
					public void run() {
						try {
							final boolean exists = newFolder.exists();
							if(!exists)
								newFolder.mkdirs();
							runOnUiThread(new Runnable() {
								public void run() {
									if(exists)
										createNewFolderAlert("Folder already exist", enteredText);
									refreshList(!isDriver, true);
								}
							});
						} catch (SmbException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		else{
			File folder = null;
			if(!mCurrentPath.endsWith("/"))
				folder = new File(mCurrentPath +"/"+ enteredText);
			else
				folder = new File(mCurrentPath + enteredText);
			
			// An existing name reopens the dialog with the text kept; otherwise the folder is made
			// and the local list reloaded.
			if(folder.exists())
				createNewFolderAlert("Folder already exist", enteredText);
			else{
				folder.mkdirs();
				refreshList(!isDriver, true);
			}
		}
	
	}
	
	/**
	 * Categories come from the MIME type first (image, video, audio), then from the extension
	 * listed in Constants.DOCUMENT_EXTENSION; anything else is unknown. comparatorCategory orders
	 * files by this number.
	 */
	public int getFileCategory(String filePath){
		
		int category ;
		String type = OpenFile.getInstance(this).getMIMEType(filePath);
		if (type.contains("image")){
			category = Constants.COMPARATOR_CATEGORY_PHOTO;
		}
		else if (type.contains("video")){
			category = Constants.COMPARATOR_CATEGORY_VIDEO;
		}
		else if (type.contains("audio")){
			category = Constants.COMPARATOR_CATEGORY_AUDIO;
		}
		else {
			String extension = CommonHelper.getFileExtension(CommonHelper.getFileName(filePath));
			if (Constants.DOCUMENT_EXTENSION.contains(extension)) {
				category = Constants.COMPARATOR_CATEGORY_DOCUMENT;
			}
			else{
				category = Constants.COMPARATOR_CATEGORY_UNKNOWN;
			}
		}
		
		return category;
	}
	
	/**
	 * Re-sorts the rows in place and drops the selected rows, whose checks message 1 resets.
	 */
	public void setComparator(String comparatorType){
		
		mComparatorType = comparatorType;
		Collections.sort(mFileListData, getComparator());
		mUploadListData.clear();
		mHandler.sendEmptyMessage(1);
	}
	
	public Comparator<FilesEntity> getComparator(){
		
		// An empty key becomes "Name"; an unknown key also falls back to name order.
		if(TextUtils.isEmpty(mComparatorType)){
			mComparatorType = "Name";
		}
		
		switch (mComparatorType) {
		case "Name":
			return comparatorName;

		case "Size":
			return comparatorSize;

		case "Category":
			return comparatorCategory;

		default:
			break;
		}
		
		return comparatorName;
	}
	
	/**
	 * Folders come before files and each group sorts by lowercase name, so folder zeta sorts
	 * before file Alpha, and file Apple before file banana.
	 */
	private Comparator<FilesEntity> comparatorName = new Comparator<FilesEntity>() {

		@Override
		public int compare(FilesEntity f1, FilesEntity f2) {

			String filename1, filename2;

			int compare = 1;
			// compare starts at 1, so a file compared with a folder stays after it.
			if (f1.getAttr() == 1
					|| f2.getAttr() == 1) {
				if (f1.getAttr() == 1) {
					if (f2.getAttr() == 1) {
						filename1 = f1.getFileName();
						filename2 = f2.getFileName();
						compare = filename1.toLowerCase().compareTo(
								filename2.toLowerCase());
					} else
						compare = -1;
				}
			} else {
				filename1 = f1.getFileName();
				filename2 = f2.getFileName();
				compare = filename1.toLowerCase().compareTo(
						filename2.toLowerCase());
			}

			return compare;
		}
	};
	/**
	 * Folders first by lowercase name, then files by size, smallest first; 10 bytes sorts before
	 * 2048 bytes and equal sizes compare as 0.
	 */
	private Comparator<FilesEntity> comparatorSize = new Comparator<FilesEntity>() {
		@Override
		public int compare(FilesEntity f1, FilesEntity f2) {
			int compare = 1;
			if (f1.getAttr() == 1
					|| f2.getAttr() == 1) {
				if (f1.getAttr() == 1) {
					if (f2.getAttr() == 1) {
						String filename1 = f1.getFileName();
						String filename2 = f2.getFileName();
						compare = filename1.toLowerCase().compareTo(
								filename2.toLowerCase());
					} else
						compare = -1;
				}
			} else {
				long l1 = f1.getSize();
				long l2 = f2.getSize();

				if (l1 < l2) {
					compare = -1;
				} else if (l1 == l2) {
					compare = 0;
				}
			}

			return compare;
		}
	};
	
	/**
	 * Folders first by name; files by category number, lower first, then by extension, then by
	 * name. Two photos a.png and b.jpg put b.jpg first since jpg precedes png.
	 */
	private Comparator<FilesEntity> comparatorCategory = new Comparator<FilesEntity>() {
		@Override
		public int compare(FilesEntity f1, FilesEntity f2) {

			int compare = 1;

			if (f1.getAttr() == 1
					|| f2.getAttr() == 1) {
				if (f1.getAttr() == 1) {
					if (f2.getAttr() == 1) {
						String filename1 = f1.getFileName();
						String filename2 = f2.getFileName();
						compare = filename1.toLowerCase().compareTo(
								filename2.toLowerCase());
					} else {
						compare = -1;
					}
				} else {
					compare = 1;
				}

			} else {

				int category1 = f1.getCategory();
				int category2 = f2.getCategory();

				String extension1 = CommonHelper.getFileExtension(CommonHelper
						.getFileName(f1.getFilePath()));
				String extension2 = CommonHelper.getFileExtension(CommonHelper
						.getFileName(f2.getFilePath()));

				if (category1 == category2) {
					if (extension1.equalsIgnoreCase(extension2)) {
						String filename1 = f1.getFileName();
						String filename2 = f2.getFileName();
						compare = filename1.toLowerCase().compareTo(
								filename2.toLowerCase());
					} else {
						compare = extension1.toLowerCase().compareTo(
								extension2.toLowerCase());
					}
				} else {
					if (category1 <= category2) {
						compare = -1;
					}
				}
			}
			return compare;
		}
	};
	
	public void showSortByAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sort By");
		builder.setCancelable(true);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
			}
		});

		// positionChecked assumes SORT_BY_ITEMS lists Name, Size and Category at 0, 1 and 2; the
		// click handler instead matches the tapped item's text.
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

		default:
			break;
		}

		builder.setSingleChoiceItems(Constants.SORT_BY_ITEMS, positionChecked,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// Each choice re-sorts through setComparator and closes the dialog.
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
	 * Lets callers reset sorting to name order.
	 */
	public void updateValues(){
		mComparatorType = "Name";
	}

}

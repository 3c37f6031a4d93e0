/*
 * Lists picture albums grouped by folder and opens one album's photos in PhotoGridActivity when a
 * row is tapped. The albums come either from the phone's media store, loaded on the UI thread, or
 * from a disk the router shares over SMB. For the router, a thread fetches the disk list and
 * handler message 3 enables the matching disk buttons. A disk button then starts PhotoAsyncTask,
 * which walks the share through doInBackground and getSmbPhotos, and message 5 refreshes the rows.
 * mBucketKey and mBucketPhotos hold the albums, are handed to the adapter and are written by that
 * walk only while it holds the lock on mBucketKey.
 */
package com.daldarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldarel.adapter.PhotoListAdapter;
import com.daldarel.manager.DiskManager;
import com.daldarel.manager.MediaStoreManager;
import com.daldarel.manager.PictureManager;
import com.daldarel.model.DiskEntity;
import com.daldarel.model.PhotoBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.HashMap;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

public class PhotoListActivity extends BaseDrawerActivity implements View.OnClickListener {

	private PictureManager mPictureManager;
	private PhotoListAdapter mAdapter;
	private TextView mNoContent;
	private ListView mPhotoList;
	private LinearLayout mButtonOTGTopBar;
	private LinearLayout mButtonPhoneTopBar;
	private MediaStoreManager media;
	private DiskManager mDiskManger;
	private ProgressBar mProgressBar;
	/**
	 * Disks parsed from the router's disk info by handler message 3; replaced only when parsing
	 * returns a list.
	 */
	private ArrayList<DiskEntity> mDisks = new ArrayList<DiskEntity>();
	private View mSmbToolbar;
	private Button mSD, mTF, mUSB;
	/**
	 * Key of the album last opened from the list; the delete receiver only edits this bucket.
	 */
	private String mCurrentBucket;
	/**
	 * "USB", "Micro SD", "SD" or null on the phone and OTG tabs; passed to the grid as
	 * "currentDisk".
	 */
	private String mCurrentDisk;

	/**
	 * Album name to its photos; the adapter rows follow the order of mBucketKey, so each key there
	 * should also be a key here.
	 */
	private HashMap<String, ArrayList<PhotoBean>> mBucketPhotos = new HashMap<String, ArrayList<PhotoBean>>();
	/**
	 * Row order of the albums, and also the object whose lock guards writes made by a running disk
	 * walk.
	 */
	private ArrayList<String> mBucketKey = new ArrayList<String>();
	/**
	 * True from the OTG tab or any disk button, false on the phone tab; message 3 is ignored while
	 * it is false, and the grid receives it as "DRIVER".
	 */
	private boolean isDriver = false;
	private int count = 0;
	private MySmbPhotoFilter mSmbFilter = new MySmbPhotoFilter();
	/**
	 * The load whose walk is running, set by its own worker thread. Tasks run one at a time, so
	 * getSmbPhotos, which that walk calls, checks this task for a cancel.
	 */
	private PhotoAsyncTask mPhotoTask;

	/**
	 * For each deleted path, removes the first photo of the current bucket whose path matches it
	 * ignoring case; a bucket left empty loses both its key and its map entry, so no empty row
	 * stays. For example, deleting all 3 photos of a 3-photo bucket removes that album.
	 */
	private BroadcastReceiver mUpdatePhotosReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("PHOTOS_DEL_UPDATE")) {
				ArrayList<String> deletePaths = intent.getStringArrayListExtra("PHOTOS_DEL_LIST");
				// Null when no album has been opened yet or the opened album was already removed;
				// nothing changes then.
				ArrayList<PhotoBean> beanList = mBucketPhotos.get(mCurrentBucket);
				if (beanList != null) {
					loop: for (int i = 0; i < deletePaths.size(); i++) {
						String deletePath = deletePaths.get(i);
						inner: for (int j = 0; j < beanList.size(); j++) {
							String beanFilePath = beanList.get(j).getFilePath();
							if (beanFilePath.equalsIgnoreCase(deletePath)) {
								mBucketPhotos.get(mCurrentBucket).remove(j);
								// Leaving the inner loop right after remove(j) keeps the shifted
								// indexes from being used for this path.
								break inner;
							}
						}
					}
					if (mBucketPhotos.get(mCurrentBucket).size() == 0) {
						mBucketKey.remove(mCurrentBucket);
						mBucketPhotos.remove(mCurrentBucket);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list layout is added to content_frame before registerViews, because every
		// findViewById there looks for views of activity_photo_list.
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.activity_photo_list, null, false);
		mainLayout.addView(contentView);

		// registerViews also creates mPictureManager and media, which the local album query below
		// needs, so it must run first.
		registerViews();
		registerListeners();

		mBucketPhotos = mPictureManager.getLocalAlbums(this, MediaStore.Images.Media.getContentUri("external"), media.buildSelectionByCategory(MediaStoreManager.FileCategory.Picture), MediaStoreManager.FileCategory.Picture);
		if (mBucketPhotos != null) {
			// Rows are listed in the map's key order, which HashMap does not fix.
			for (String key : mBucketPhotos.keySet()) {
				mBucketKey.add(key);
			}
		}
		if (mBucketPhotos.size() == 0 && mBucketKey.size() == 0) {
			mNoContent.setText("No content");
			mNoContent.setVisibility(View.VISIBLE);

		} else {
			mNoContent.setVisibility(View.GONE);
		}
		mAdapter = new PhotoListAdapter(this);
		mAdapter.setList(mBucketPhotos, mBucketKey);
		mPhotoList.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterPhotosReceiver();
	}

	/**
	 * A disk button resets all three through setDiskBG, highlights itself, records its disk name
	 * and starts a new walk of that disk's URL.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnUSB:
				isDriver = true;
				setDiskBG();
				mUSB.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.usb_active, 0, 0);
				mUSB.setTextColor(getResources().getColor(R.color.app_red));
				mUSB.setBackgroundColor(getResources().getColor(R.color.app_grey));
				mCurrentDisk = "USB";
				getDiskPhotos(mDiskManger.getDiskUrl("USB"), "USB");
				break;
			case R.id.btnMicroSD:
				isDriver = true;
				setDiskBG();

				mTF.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.microsd_active, 0, 0);
				mTF.setTextColor(getResources().getColor(R.color.app_red));
				mTF.setBackgroundColor(getResources().getColor(R.color.app_grey));
				mCurrentDisk = "Micro SD";
				getDiskPhotos(mDiskManger.getDiskUrl("Micro SD"), "Micro SD");
				break;
			case R.id.btnSD:
				isDriver = true;
				setDiskBG();
				mSD.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd_active, 0, 0);
				mSD.setTextColor(getResources().getColor(R.color.app_red));
				mSD.setBackgroundColor(getResources().getColor(R.color.app_grey));
				mCurrentDisk = "SD";
				getDiskPhotos(mDiskManger.getDiskUrl("SD"), "SD");
				break;
			// Phone tab: hides the disk toolbar and reloads the local albums on the UI thread
			// between showProgress and closeProgress.
			case R.id.btn_phone:

				mButtonPhoneTopBar.setBackgroundResource(R.drawable.device_bg);
				mButtonOTGTopBar.setBackgroundColor(Color.TRANSPARENT);
				mCurrentDisk = null;

				mNoContent.setText("");
				mNoContent.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mSmbToolbar.setVisibility(View.GONE);
				CommonHelper.showProgress(this, "Loading...", false, null);

				// Cleared so that a message 3 still pending from an earlier OTG request changes
				// nothing on this tab.
				isDriver = false;

				mBucketKey.clear();
				mBucketPhotos.clear();

				// Replaces the map object itself, unlike the disk walk, which fills the existing
				// one.
				mBucketPhotos = mPictureManager.getLocalAlbums(this, MediaStore.Images.Media.getContentUri("external"), media.buildSelectionByCategory(MediaStoreManager.FileCategory.Picture), MediaStoreManager.FileCategory.Picture);
				if (mBucketPhotos != null) {
					for (String key : mBucketPhotos.keySet()) {
						mBucketKey.add(key);
					}
				}
				mAdapter.notifyDataSetChanged();
				CommonHelper.closeProgress();
				break;

			// OTG tab: the HTTP request runs off the UI thread and its reply, possibly null,
			// reaches the handler as message 3; the albums are cleared at once so the old rows
			// vanish while it waits.
			case R.id.btn_otg:
				mButtonOTGTopBar.setBackgroundResource(R.drawable.device_bg);
				mButtonPhoneTopBar.setBackgroundColor(Color.TRANSPARENT);
				mCurrentDisk = null;
				isDriver = true;
				mNoContent.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						String disInfo = mDiskManger.HTTPGetOTGInfo("http://" + Constants.ROUTER_HOST + "/usb/disk_info");
						Message msg = new Message();
						msg.what = 3;
						msg.obj = disInfo;
						mHandler.sendMessage(msg);
					}
				}).start();

				mBucketKey.clear();
				mBucketPhotos.clear();
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	/**
	 * Besides finding the views, creates the managers and registers the delete receiver, which
	 * onDestroy unregisters.
	 */
	public void registerViews() {
		mPictureManager = new PictureManager();
		media = new MediaStoreManager(this);
		mDiskManger = DiskManager.getInstance();
		registerPhotosReceiver();
		TextView title = (TextView) findViewById(R.id.tv_text);
		title.setText("Pictures");
		mProgressBar = (ProgressBar) findViewById(R.id.progress);

		mNoContent = (TextView) findViewById(R.id.no_content);

		mButtonOTGTopBar = (LinearLayout) findViewById(R.id.btn_otg);
		mButtonPhoneTopBar = (LinearLayout) findViewById(R.id.btn_phone);
		// The phone tab starts highlighted, matching the local albums loaded in onCreate.
		mButtonPhoneTopBar.setBackgroundResource(R.drawable.device_bg);

		mSmbToolbar = findViewById(R.id.include_photootgtop);

		mSD = (Button) mSmbToolbar.findViewById(R.id.btnSD);
		mTF = (Button) mSmbToolbar.findViewById(R.id.btnMicroSD);
		mUSB = (Button) mSmbToolbar.findViewById(R.id.btnUSB);

		mPhotoList = (ListView) findViewById(R.id.photo_list);
	}

	public void registerListeners() {
		mButtonOTGTopBar.setOnClickListener(this);
		mButtonPhoneTopBar.setOnClickListener(this);

		mSD.setOnClickListener(this);
		// Each disk button stays disabled until message 3 finds its disk in the router's reply.
		mSD.setEnabled(false);
		mTF.setOnClickListener(this);
		mTF.setEnabled(false);
		mUSB.setOnClickListener(this);
		mUSB.setEnabled(false);

		// position indexes mBucketKey; the album's photos go to the grid as three parallel arrays,
		// so index i of PATHS, SIZES and IDS describes the same photo.
		mPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String key = mBucketKey.get(position);
				mCurrentBucket = key;
				ArrayList<PhotoBean> itemList = mBucketPhotos.get(key);
				String[] paths = new String[itemList.size()];
				long[] sizes = new long[itemList.size()];
				int[] ids = new int[itemList.size()];

				for (int i = 0; i < itemList.size(); i++) {
					paths[i] = itemList.get(i).getFilePath();
					sizes[i] = itemList.get(i).getSize();
					ids[i] = itemList.get(i).getId();
				}

				Intent intent = new Intent(PhotoListActivity.this, PhotoGridActivity.class);
				intent.putExtra("PATHS", paths);
				intent.putExtra("SIZES", sizes);
				intent.putExtra("IDS", ids);
				intent.putExtra("bucket", key);
				intent.putExtra("DRIVER", isDriver);
				intent.putExtra("currentDisk", mCurrentDisk);
				startActivityForResult(intent, 0);
			}
		});
	}

	// ----------------------------------------------------------------
	// Media Broadcast
	// ----------------------------------------------------------------
	private void registerPhotosReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("PHOTOS_DEL_UPDATE");
		registerReceiver(mUpdatePhotosReceiver, filter);
	}

	private void unregisterPhotosReceiver() {
		if (mUpdatePhotosReceiver != null) {
			unregisterReceiver(mUpdatePhotosReceiver);
		}
	}

	/**
	 * Runs on the UI thread. Codes: 1 refreshes the rows and the empty text, 2 refreshes only, 3
	 * handles the disk info reply, 4 shows not connected, 5 ends a disk walk.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					if (mBucketPhotos.size() == 0 && mBucketKey.size() == 0) {
						mNoContent.setText("No content");
						mNoContent.setVisibility(View.VISIBLE);

					} else {
						mNoContent.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
					CommonHelper.closeProgress();
					break;
				case 2:
					mAdapter.notifyDataSetChanged();
					CommonHelper.closeProgress();
					break;
				case 3:
					// Skipped when the user has gone back to the phone tab before the reply
					// arrived.
					if (isDriver) {
						String diskInfo = (String) msg.obj;
						mProgressBar.setVisibility(View.GONE);
						// A null reply is shown as not connected and hides the disk toolbar.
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
							ArrayList<DiskEntity> disks = mDiskManger.getDiskInfo(diskInfo);
							if (disks != null) {
								mDisks = disks;
								int size = mDisks.size();
								// All three are disabled first and then enabled by name; any name
								// other than "SD" or "Micro SD" enables USB. For disks "SD" and
								// "sda1", SD and USB end enabled and Micro SD disabled.
								mSD.setEnabled(false);
								mTF.setEnabled(false);
								mUSB.setEnabled(false);
								for (int i = 0; i < size; i++) {
									DiskEntity disk = mDisks.get(i);
									String name = disk.getDiskName();
									if (name.equals("SD")) {
										mSD.setEnabled(true);
									} else if (name.equals("Micro SD")) {
										mTF.setEnabled(true);
									} else {
										mUSB.setEnabled(true);
									}
								}
								// The prompt appears only if at least one disk button ended
								// enabled.
								if (mSD.isEnabled() || mTF.isEnabled() || mUSB.isEnabled()) {
									mNoContent.setText("Please select a disk");
									mNoContent.setVisibility(View.VISIBLE);
								}
								mSmbToolbar.setVisibility(View.VISIBLE);
								// Called after the enables so each icon and colour matches its
								// button's new state.
								setDiskBG();
							}
						}
					}
					break;
				case 4:
					// Sent after message 5 when the walk failed, so this text replaces the "No
					// content" that 5 may have just shown.
					mNoContent.setText("Not Connected to OTG Cloud");
					mNoContent.setVisibility(View.VISIBLE);
					mSmbToolbar.setVisibility(View.GONE);
					break;
				case 5:
					System.out.println("bucket pic size: " + mBucketPhotos.size());
					System.out.println("bucket pic size: " + mBucketKey.size());

					// Reached from the cancel button too, so the counts may be partial.
					if (mBucketPhotos.size() == 0 && mBucketKey.size() == 0) {
						mNoContent.setText("No content");
						mNoContent.setVisibility(View.VISIBLE);
					} else if (mBucketPhotos != null && mBucketPhotos.size() > 0) {
						// Every map key must have a row.
						for (String key : mBucketPhotos.keySet()) {
							// keys may already have been added while loading
							if (!mBucketKey.contains(key)) {
								mBucketKey.add(key);
							}
						}
						mNoContent.setVisibility(View.GONE);
					}
					// Refreshes and closes the progress dialog whether the walk ended normally or
					// was cancelled.
					mAdapter.notifyDataSetChanged();
					CommonHelper.closeProgress();
					break;
			}
		}
	};

	/**
	 * Recursive scan of one folder, run on the worker thread of mPhotoTask. Once that task is
	 * cancelled it lists no further entry and adds nothing more. An exception prints its trace and
	 * skips the rest of that folder only.
	 */
	public void getSmbPhotos(String filePath, String diskType) {
		try {
			SmbFile smbFile = new SmbFile(filePath);
			smbFile.connect();
			// jcifs gives a folder's name with a trailing slash, so "Camera/" becomes the bucket
			// "Camera"; photos are grouped by the folder that directly holds them.
			String bucket_name = smbFile.getName().replace("/", "");
			// The filter keeps every folder and only files with a photo extension.
			SmbFile[] files = smbFile.listFiles(mSmbFilter);
			for (int i = 0; i < files.length && !mPhotoTask.isCancelled(); i++) {
				SmbFile tem = files[i];
				String name = tem.getName();
				String path = tem.getPath();
				// Entries whose names start with a dot are skipped, folders included, so their
				// contents are never walked.
				if (name.startsWith(".")) {
					continue;
				}
				if (tem.isFile()) {
					CommonHelper.getFileExtension(name);

					PhotoBean object = new PhotoBean();
					object.setId(0);
					object.setFilePath(path);
					object.setFileName(name);
					object.setSize(tem.getContentLength());
					// Stored with the trailing slash kept, so it can differ from the map key by
					// that slash.
					object.setBucketName(smbFile.getName());
					// Zero-length files are left out of the albums.
					if (tem.getContentLength() > 0) {
						ArrayList<PhotoBean> list = null;
						// Written under the lock the cancel button takes, and only while not
						// cancelled, as in PhotoAsyncTask.
						synchronized (mBucketKey) {
							if (mPhotoTask.isCancelled()) {
								return;
							}
							if (mBucketPhotos.containsKey(bucket_name)) {
								list = mBucketPhotos.get(bucket_name);
								list.add(object);

							} else {
								mBucketKey.add(bucket_name);
								list = new ArrayList<PhotoBean>();
								list.add(object);
							}
							// For an existing bucket this puts back the same list; for a new one
							// it is the first insertion.
							mBucketPhotos.put(bucket_name, list);
						}
						System.out.println("mbucketphoto size: " + mBucketPhotos.size());
					}
				} else {
					// Each subfolder is walked in turn, so recursion depth follows folder depth
					// and diskType passes down unchanged.
					getSmbPhotos(path, diskType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each click makes a new task, since an AsyncTask can be executed only once.
	 */
	public void getDiskPhotos(String url, String diskType) {
		PhotoAsyncTask photoTask = new PhotoAsyncTask();
		photoTask.execute(new String[] { url, diskType });
	}

	/**
	 * Gives each disk button its enabled or disabled icon and colour and a transparent background;
	 * the disk buttons then highlight the chosen one.
	 */
	public void setDiskBG() {
		if (mSD.isEnabled()) {
			mSD.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd, 0, 0);
			mSD.setTextColor(getResources().getColor(R.color.app_blue));
		} else {
			mSD.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd_disabled, 0, 0);
			mSD.setTextColor(getResources().getColor(R.color.app_disable));
		}
		if (mTF.isEnabled()) {
			mTF.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.microsd_1, 0, 0);
			mTF.setTextColor(getResources().getColor(R.color.app_blue));
		} else {
			mTF.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.microsd_disabled, 0, 0);
			mTF.setTextColor(getResources().getColor(R.color.app_disable));
		}
		if (mUSB.isEnabled()) {
			mUSB.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.usb, 0, 0);
			mUSB.setTextColor(getResources().getColor(R.color.app_blue));
		} else {
			mUSB.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.usb_disabled, 0, 0);
			mUSB.setTextColor(getResources().getColor(R.color.app_disable));
		}
		mSD.setBackgroundColor(Color.TRANSPARENT);
		mTF.setBackgroundColor(Color.TRANSPARENT);
		mUSB.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Folders are accepted so the walk can descend into them; files only when their extension is
	 * non-empty and found in Constants.PHOTO_EXTENSION.
	 */
	private class MySmbPhotoFilter implements SmbFileFilter {
		@Override
		public boolean accept(SmbFile smbFile) throws SmbException {
			if (smbFile.isFile()) {
				boolean bFileCondition = false;
				String name = smbFile.getName();
				String extension = CommonHelper.getFileExtension(name);

				if (!TextUtils.isEmpty(extension) && Constants.PHOTO_EXTENSION.contains(extension)) {
					bFileCondition = true;

				}
				return bFileCondition;
			} else {
				return true;
			}

		}
	}

	/**
	 * Takes the disk URL and disk type; its result is an error text or null.
	 */
	public class PhotoAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared on the UI thread before the walk starts, so albums of the previously shown
			// source are dropped.
			mBucketKey.clear();
			mBucketPhotos.clear();
			CommonHelper.showCancelableProgress(PhotoListActivity.this, "Loading ...", false, null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// After cancel(true) AsyncTask calls onCancelled instead of onPostExecute, so
					// message 5 is sent here instead and shows whatever was loaded so far. The
					// cancel is made under the lists' lock, so no walk is midway through a write
					// and none writes after it.
					synchronized (mBucketKey) {
						PhotoAsyncTask.this.cancel(true);
					}
					mHandler.sendEmptyMessage(5);
				}
			});

		}

		@Override
		protected String doInBackground(String... params) {
			// Must be set before the first getSmbPhotos call, which reads it to check for a
			// cancel.
			mPhotoTask = this;
			try {
				SmbFile smbFile = new SmbFile(params[0]);
				smbFile.connect();
				// Photos directly in the disk's root form one bucket named after the root.
				String bucket_name = smbFile.getName().replace("/", "");

				SmbFile[] files = smbFile.listFiles(mSmbFilter);
				loop: for (int i = 0; i < files.length && !isCancelled(); i++) {
					SmbFile tem = files[i];
					String name = tem.getName();
					String path = tem.getPath();
					if (name.startsWith(".")) {
						continue loop;
					}
					if (tem.isFile()) {
						CommonHelper.getFileExtension(name);

						PhotoBean object = new PhotoBean();
						object.setId(0);
						object.setFilePath(path);
						object.setFileName(name);
						object.setSize(tem.getContentLength());
						object.setBucketName(smbFile.getName());

						if (tem.getContentLength() > 0) {
							ArrayList<PhotoBean> list = null;
							// Key and map are written together under the lock the cancel button
							// takes, and only while not cancelled, so a load that was cancelled
							// changes the lists no more.
							synchronized (mBucketKey) {
								if (isCancelled()) {
									return null;
								}
								if (mBucketPhotos.containsKey(bucket_name)) {
									list = mBucketPhotos.get(bucket_name);
									list.add(object);

								} else {
									mBucketKey.add(bucket_name);
									list = new ArrayList<PhotoBean>();
									list.add(object);
								}
								mBucketPhotos.put(bucket_name, list);
							}
							System.out.println("mbucketphoto size: " + mBucketPhotos.size());
						}
					} else {
						// Subfolders are handled by getSmbPhotos with the same disk type.
						getSmbPhotos(path, params[1]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception anywhere in the root listing ends the whole walk; subfolder errors
				// are caught inside getSmbPhotos instead.
				return e.toString();
			}
			// The result is null unless the disk could not be listed; the list is refreshed
			// through message 5 in onPostExecute, and a disk not listed shows as not connected.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 5 is sent before 4, so with an error the handler first shows the partial rows and
			// then the not connected text.
			mHandler.sendEmptyMessage(5);
			if (result != null) {
				mHandler.sendEmptyMessage(4);
			}
		}
	}
}

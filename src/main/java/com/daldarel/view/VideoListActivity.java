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

import com.daldarel.adapter.VideoListAdapter;
import com.daldarel.manager.DiskManager;
import com.daldarel.manager.MediaStoreManager;
import com.daldarel.manager.VideoManager;
import com.daldarel.model.DiskEntity;
import com.daldarel.model.VideosBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.HashMap;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

public class VideoListActivity extends BaseDrawerActivity implements
		View.OnClickListener {

	/**
	 * This variable stores the SD/Micro SD/USB disk data.
	 */
	private ArrayList<DiskEntity> mDisks = new ArrayList<DiskEntity>();

	private LinearLayout mButtonOTGTopBar;
	private LinearLayout mButtonPhoneTopBar;
	/**
	 * This variable is a reference to the ListView.
	 */
	private ListView mVideoList;

	/**
	 * Adapter variable of the ListView.
	 */
	private VideoListAdapter mAdapter;
	private VideoManager mVideoManager;
	private DiskManager mDiskManger;
	/**
	 * The below variable indicates the SD button reference.
	 */
	private Button mSD;
	/**
	 * The below variable indicates the Micro SD button reference.
	 */
	private Button mTF;
	/**
	 * The below variable indicates the USB button reference.
	 */
	private Button mUSB;

	/**
	 * This variable stores the videos of each bucket.
	 */
	private HashMap<String, ArrayList<VideosBean>> mBucketVideos = new HashMap<String, ArrayList<VideosBean>>();
	/**
	 * This variable stores the bucket keys.
	 */
	private ArrayList<String> mBucketKey = new ArrayList<String>();
	/**
	 * This variable is to identify whether the selected disk is OTG or Phone
	 * disk.
	 */
	private boolean isDriver = false;
	private TextView mNoContent;
	/**
	 * This variable is to indicate the loading progress.
	 */
	private ProgressBar mProgressBar;
	private int count = 0;
	private String mCurrentDisk;
	private String mCurrentBucket;
	private View mSmbToolbar;
	private MediaStoreManager media;
	private MySmbVideoFilter mSmbFilter = new MySmbVideoFilter();
	/**
	 * The scan whose walk is running, set by its own worker thread. Tasks run one at a time, so
	 * getSmbVideos, which that walk calls, checks this task for a cancel.
	 */
	private VideoAsyncTask mVideoTask;

	private BroadcastReceiver mUpdateVideosReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This receiver handles only the "PHOTOS_DEL_UPDATE" action, and it applies the
			// deletions to the bucket last opened from this list.
			if (action != null && action.equals("PHOTOS_DEL_UPDATE")) {
				ArrayList<String> deletePaths = intent
						.getStringArrayListExtra("PHOTOS_DEL_LIST");
				ArrayList<VideosBean> beanList = mBucketVideos
						.get(mCurrentBucket);
				if (beanList != null) {
					for (int i = 0; i < deletePaths.size(); i++) {
						String deletePath = deletePaths.get(i);
						for (int j = 0; j < beanList.size(); j++) {
							String beanFilePath = beanList.get(j).getFilePath();
							// Paths are compared case-insensitively. Only the first matching entry
							// is removed for each deleted path.
							if (beanFilePath.equalsIgnoreCase(deletePath)) {
								mBucketVideos.get(mCurrentBucket).remove(j);
								break;
							}
						}
					}
					// An emptied bucket is removed from both the key list and the map, so every
					// key in the list still has a map entry for the adapter.
					if (mBucketVideos.get(mCurrentBucket).size() == 0) {
						mBucketKey.remove(mCurrentBucket);
						mBucketVideos.remove(mCurrentBucket);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * This is the handler of the VideoListActivity. It receives the messages
	 * sent from the background work of this activity and updates the views.
	 */
	private Handler mHandler = new Handler() {

		/**
		 * This method receives the messages and process it based on the
		 * messages.
		 * 
		 */
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (mBucketVideos.size() == 0 && mBucketKey.size() == 0) {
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
				// The disk info is applied only while the OTG side is selected. If the user
				// switched to the phone tab before the response arrived, it is dropped.
				if (isDriver) {

					String diskInfo = (String) msg.obj;
					mProgressBar.setVisibility(View.GONE);
					// A null result means the HTTP request to the device gave nothing back. Any
					// text containing "no_disk" means the device answered but reported no disk.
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
							// All three buttons are disabled first, so a disk missing from this
							// response does not stay enabled from an earlier one.
							mSD.setEnabled(false);
							mTF.setEnabled(false);
							mUSB.setEnabled(false);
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
							// This runs after the enabled states are set, because setDiskBG
							// chooses each icon from isEnabled().
							setDiskBG();
						}
					}
				}
				break;
			case 4:
				mNoContent.setText("Not Connected to OTG Cloud");
				mNoContent.setVisibility(View.VISIBLE);
				mSmbToolbar.setVisibility(View.GONE);
				break;
			case 5:
				System.out.println("bucket video size: "
						+ mBucketVideos.size());
				System.out.println("bucket video size: " + mBucketKey.size());

				// Message 5 is posted by onPostExecute and also by the cancel button, so it can
				// arrive twice for one scan. The contains check keeps the key list free of
				// duplicates.
				if (mBucketVideos.size() == 0 && mBucketKey.size() == 0) {
					mNoContent.setText("No content");
					mNoContent.setVisibility(View.VISIBLE);
				} else {
					if (mBucketVideos != null && mBucketVideos.size() > 0) {
						for (String key : mBucketVideos.keySet()) {
							// keys may already have been added while scanning
							if (!mBucketKey.contains(key)) {
								mBucketKey.add(key);
							}
						}
						mNoContent.setVisibility(View.GONE);
					}
				}
				mAdapter.notifyDataSetChanged();
				CommonHelper.closeProgress();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The below method will be called upon the initial creation of the Activity
	 * class.
	 * 
	 * @param savedInstanceState
	 *            Bundle object, if the activity is to be re-initialized.
	 * 
	 * @return void.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is created in base class.
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.activity_photo_list, null, false);
		mainLayout.addView(v);
		registerViews();
		registerListeners();
		// The local video query runs on the UI thread during creation.
		mBucketVideos = mVideoManager.getLocalVideos(this,
				MediaStore.Video.Media.getContentUri("external"),
				media.buildSelectionByCategory(MediaStoreManager.FileCategory.Picture),
				MediaStoreManager.FileCategory.Picture);
		if (mBucketVideos != null) {
			for (String key : mBucketVideos.keySet()) {
				mBucketKey.add(key);
			}
		}
		if (mBucketVideos.size() == 0 && mBucketKey.size() == 0) {
			mNoContent.setText("No content");
			mNoContent.setVisibility(View.VISIBLE);
		} else {
			mNoContent.setVisibility(View.GONE);
		}
		mAdapter = new VideoListAdapter(this);
		mAdapter.setList(mBucketVideos, mBucketKey);
		mVideoList.setAdapter(mAdapter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration made in registerViews during onCreate.
		unregisterVideosReceiver();
	}

	/**
	 * The below method will handle onclick operation of the buttons in the
	 * VideoListActivity.
	 * 
	 * @param v
	 *            This is the view that is clicked.
	 * 
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnUSB:
			isDriver = true;
			// setDiskBG resets all three buttons to their idle look. The clicked button is then
			// given its active look, so this order must stay.
			setDiskBG();
			mUSB.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.usb_active, 0, 0);
			mUSB.setTextColor(getResources().getColor(R.color.app_red));
			mUSB.setBackgroundColor(getResources().getColor(R.color.app_grey));
			mCurrentDisk = "USB";
			getDiskVideos(mDiskManger.getDiskUrl("USB"), "USB");
			break;
		case R.id.btnMicroSD:
			isDriver = true;
			setDiskBG();
			mTF.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.microsd_active, 0, 0);
			mTF.setTextColor(getResources().getColor(R.color.app_red));
			mTF.setBackgroundColor(getResources().getColor(R.color.app_grey));
			mCurrentDisk = "Micro SD";
			getDiskVideos(mDiskManger.getDiskUrl("Micro SD"), "Micro SD");
			break;
		case R.id.btnSD:
			isDriver = true;
			setDiskBG();
			mSD.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd_active,
					0, 0);
			mSD.setTextColor(getResources().getColor(R.color.app_red));
			mSD.setBackgroundColor(getResources().getColor(R.color.app_grey));
			mCurrentDisk = "SD";
			getDiskVideos(mDiskManger.getDiskUrl("SD"), "SD");
			break;
		case R.id.btn_phone:
			mButtonPhoneTopBar.setBackgroundResource(R.drawable.device_bg);
			mButtonOTGTopBar.setBackgroundColor(Color.TRANSPARENT);
			mCurrentDisk = null;
			mNoContent.setText("");
			mNoContent.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mSmbToolbar.setVisibility(View.GONE);
			// Local videos are loaded on the UI thread between showProgress and closeProgress.
			CommonHelper.showProgress(this, "Loading ...", false, null);
			isDriver = false;
			mBucketKey.clear();
			mBucketVideos.clear();
			mBucketVideos = mVideoManager.getLocalVideos(this,
					MediaStore.Video.Media.getContentUri("external"),
					media.buildSelectionByCategory(MediaStoreManager.FileCategory.Picture),
					MediaStoreManager.FileCategory.Picture);
			if (mBucketVideos != null) {
				for (String key : mBucketVideos.keySet()) {
					mBucketKey.add(key);
				}
			}
			mAdapter.notifyDataSetChanged();
			CommonHelper.closeProgress();

			break;
		case R.id.btn_otg:
			mButtonOTGTopBar.setBackgroundResource(R.drawable.device_bg);
			mButtonPhoneTopBar.setBackgroundColor(Color.TRANSPARENT);
			mCurrentDisk = null;
			isDriver = true;
			mNoContent.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			// The disk info request runs off the UI thread, and its result comes back as message
			// 3. Until then the disk buttons keep their previous enabled state.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String disInfo = mDiskManger
							.HTTPGetOTGInfo("http://" + Constants.ROUTER_HOST + "/usb/disk_info");
					Message msg = new Message();
					msg.what = 3;
					msg.obj = disInfo;
					mHandler.sendMessage(msg);
				}
			}).start();

			// The lists are cleared at once on the UI thread while the request is still running,
			// so the phone videos do not stay on screen.
			mBucketKey.clear();
			mBucketVideos.clear();
			mAdapter.notifyDataSetChanged();
			break;
		}

	}

	/**
	 * This method will register the views in VideoListActivity.
	 * 
	 * @return void
	 * 
	 */
	public void registerViews() {
		mVideoManager = new VideoManager();
		media = new MediaStoreManager(this);
		mDiskManger = DiskManager.getInstance();
		// The receiver is registered here and unregistered in onDestroy.
		registerVideosReceiver();
		((TextView) findViewById(R.id.tv_text)).setText("Videos");
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mNoContent = (TextView) findViewById(R.id.no_content);
		mButtonOTGTopBar = (LinearLayout) findViewById(R.id.btn_otg);
		mButtonPhoneTopBar = (LinearLayout) findViewById(R.id.btn_phone);
		// The phone tab is selected at start, matching the local videos loaded in onCreate.
		mButtonPhoneTopBar.setBackgroundResource(R.drawable.device_bg);
		mSmbToolbar = findViewById(R.id.include_photootgtop);
		mSD = (Button) mSmbToolbar.findViewById(R.id.btnSD);
		mTF = (Button) mSmbToolbar.findViewById(R.id.btnMicroSD);
		mUSB = (Button) mSmbToolbar.findViewById(R.id.btnUSB);
		mVideoList = (ListView) findViewById(R.id.photo_list);
	}

	/**
	 * This method will register the Listeners for the views in
	 * VideoListActivity.
	 * 
	 * @return void
	 * 
	 */
	public void registerListeners() {

		mButtonOTGTopBar.setOnClickListener(this);
		mButtonPhoneTopBar.setOnClickListener(this);
		mSD.setOnClickListener(this);
		// The disk buttons stay disabled until a disk info response (message 3) enables the
		// reported ones.
		mSD.setEnabled(false);
		mTF.setOnClickListener(this);
		mTF.setEnabled(false);
		mUSB.setOnClickListener(this);
		mUSB.setEnabled(false);

		/**
		 * The below is the ListView item click listener.
		 */
		mVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				String key = mBucketKey.get(pos);
				// The bucket is recorded so a later delete broadcast updates this same bucket.
				mCurrentBucket = key;
				ArrayList<VideosBean> itemList = mBucketVideos.get(key);
				// paths, sizes and ids are parallel arrays. Index i in each refers to the same
				// video.
				String paths[] = new String[itemList.size()];
				long sizes[] = new long[itemList.size()];
				int ids[] = new int[itemList.size()];
				for (int i = 0; i < itemList.size(); i++) {
					paths[i] = itemList.get(i).getFilePath();
					sizes[i] = itemList.get(i).getSize();
					ids[i] = itemList.get(i).getId();
				}
				Intent intent = new Intent(VideoListActivity.this,
						VideoGridActivity.class);
				intent.putExtra("PATHS", paths);
				intent.putExtra("SIZES", sizes);
				intent.putExtra("IDS", ids);
				intent.putParcelableArrayListExtra(
						"bucket_list_data",
						itemList);
				intent.putExtra("bucket", key);
				intent.putExtra("DRIVER", isDriver);
				intent.putExtra("currentDisk", mCurrentDisk);
				startActivityForResult(intent, 0);
			}
		});

	}

	private void registerVideosReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("PHOTOS_DEL_UPDATE");
		registerReceiver(mUpdateVideosReceiver, filter);
	}

	private void unregisterVideosReceiver() {
		if (mUpdateVideosReceiver != null) {
			unregisterReceiver(mUpdateVideosReceiver);
		}
	}

	/**
	 * This walks an SMB folder recursively. Files are grouped under their immediate parent
	 * folder's name with slashes stripped, so "Movies/" becomes bucket "Movies". It runs on the
	 * worker thread of mVideoTask and, once that task is cancelled, lists no further entry and
	 * adds nothing more.
	 */
	public void getSmbVideos(String filePath, String diskType) {
		try {
			SmbFile smbFile = new SmbFile(filePath);
			smbFile.connect();
			String bucket_name = smbFile.getName().replace("/", "");
			SmbFile files[] = smbFile.listFiles(mSmbFilter);
			for (int i = 0; i < files.length && !mVideoTask.isCancelled(); i++) {

				SmbFile tem = files[i];
				String name = tem.getName();
				String path = tem.getPath();
				// Entries whose names start with "." are skipped, whether they are files or
				// folders.
				if (!name.startsWith(".")) {
					if (tem.isFile()) {
						CommonHelper.getFileExtension(name);
						VideosBean object = new VideosBean();
						object.setId(0);
						object.setFilePath(path);
						object.setFileName(name);
						object.setSize(tem.getContentLength());
						// The bucket name stored on the bean is the raw folder name and keeps its
						// trailing slash.
						object.setBucketName(smbFile.getName());
						ArrayList<VideosBean> list;
						// Written under the lock the cancel button takes, and only while not
						// cancelled, as in VideoAsyncTask.
						synchronized (mBucketKey) {
							if (mVideoTask.isCancelled()) {
								return;
							}
							if (mBucketVideos.containsKey(bucket_name)) {
								list = mBucketVideos.get(bucket_name);
								list.add(object);
							} else {
								// A key is added the first time a file is found in a folder, so the
								// key list follows discovery order, not map order.
								mBucketKey.add(bucket_name);
								list = new ArrayList<VideosBean>();
								list.add(object);
							}
							mBucketVideos.put(bucket_name, list);
						}
					} else {
						// Each recursive call catches its own exceptions, so a failing subfolder
						// does not stop its siblings from being listed.
						getSmbVideos(path, diskType);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every click starts a new task. onPreExecute clears the current lists before the scan begins.
	 */
	public void getDiskVideos(String url, String diskType) {
		VideoAsyncTask videoTask = new VideoAsyncTask();
		videoTask.execute(url, diskType);
	}

	public class VideoAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The lists are cleared on the UI thread before doInBackground starts filling them.
			mBucketKey.clear();
			mBucketVideos.clear();
			CommonHelper.showCancelableProgress(VideoListActivity.this,
					"Loading ...", false, null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The cancel button ends the dialog at once with message 5, showing
							// whatever was found so far. The cancel is made under the lists' lock,
							// so no walk is midway through a write and none writes after it.
							synchronized (mBucketKey) {
								cancel(true);
							}
							mHandler.sendEmptyMessage(5);
						}
					});
		}

		@Override
		protected String doInBackground(String... params) {
			mVideoTask = this;
			try {
				SmbFile smbFile = new SmbFile(params[0]);
				smbFile.connect();
				String bucket_name = smbFile.getName().replace("/", "");
				SmbFile files[] = smbFile.listFiles(mSmbFilter);
				// Cancellation is checked on each pass, so the scan stops at the next top-level
				// entry after the dialog is cancelled.
				for (int i = 0; i < files.length && !isCancelled(); i++) {
					SmbFile tem = files[i];
					String name = tem.getName();
					String path = tem.getPath();
					if (!name.startsWith(".")) {
						if (tem.isFile()) {
							CommonHelper.getFileExtension(name);
							VideosBean object = new VideosBean();
							object.setId(0);
							object.setFilePath(path);
							object.setFileName(name);
							object.setSize(tem.getContentLength());
							object.setBucketName(smbFile.getName());
							ArrayList<VideosBean> list;
							// Key and map are written together under the lock the cancel button
							// takes, and only while not cancelled, so the lists cannot change
							// after the cancel handler has posted message 5.
							synchronized (mBucketKey) {
								if (isCancelled()) {
									return null;
								}
								if (mBucketVideos.containsKey(bucket_name)) {
									list = mBucketVideos.get(bucket_name);
									list.add(object);
								} else {
									mBucketKey.add(bucket_name);
									list = new ArrayList<VideosBean>();
									list.add(object);
								}
								mBucketVideos.put(bucket_name, list);
							}
							System.out.println("bucket video size: "
									+ mBucketVideos.size());
						} else {
							getSmbVideos(path, params[1]);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The result is null unless the disk could not be listed. Completion is signalled
			// only by message 5; a disk not listed then shows as not connected (4).
			mHandler.sendEmptyMessage(5);
			if (result != null) {
				mHandler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * This method will set background to the disks.
	 * 
	 * @return void
	 */
	public void setDiskBG() {

		if (mSD.isEnabled()) {
			// Enabled buttons get the normal icon and blue text, and disabled ones get the
			// disabled icon and grey text. All backgrounds are then reset to transparent.
			mSD.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd, 0, 0);
			mSD.setTextColor(getResources().getColor(R.color.app_blue));
		} else {
			mSD.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.sd_disabled, 0, 0);
			mSD.setTextColor(getResources().getColor(R.color.app_disable));
		}
		if (mTF.isEnabled()) {
			mTF.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.microsd_1, 0, 0);
			mTF.setTextColor(getResources().getColor(R.color.app_blue));
		} else {
			mTF.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.microsd_disabled, 0, 0);
			mTF.setTextColor(getResources().getColor(R.color.app_disable));
		}
		if (mUSB.isEnabled()) {
			mUSB.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.usb, 0, 0);
			mUSB.setTextColor(getResources().getColor(R.color.app_blue));
		} else {
			mUSB.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.usb_disabled, 0, 0);
			mUSB.setTextColor(getResources().getColor(R.color.app_disable));
		}
		mSD.setBackgroundColor(Color.TRANSPARENT);
		mTF.setBackgroundColor(Color.TRANSPARENT);
		mUSB.setBackgroundColor(Color.TRANSPARENT);

	}

	/**
	 * Folders are always accepted so the scan can descend into them. Files pass only when their
	 * extension is non-empty and is listed in Constants.VIDEO_EXTENSION.
	 */
	private class MySmbVideoFilter implements SmbFileFilter {

		@Override
		public boolean accept(SmbFile smbFile) throws SmbException {
			boolean isVideo = true;

			if (smbFile.isFile()) {
				String name = smbFile.getName();
				String extension = CommonHelper.getFileExtension(name);
				if (TextUtils.isEmpty(extension)
						|| !Constants.VIDEO_EXTENSION.contains(extension)) {
					isVideo = false;
				}
			}
			return isVideo;
		}
	}
}

/*
 * Lists music grouped into folder buckets, taken either from the phone's media store or from disks
 * reached over SMB through an OTG router, and opens a grid screen for the bucket the user taps.
 * Two shared structures drive the list: mBucketMusic maps a bucket name to its tracks, and
 * mBucketKey holds the same names in display order; the adapter reads both. The phone tab reloads
 * them synchronously from the media store. The OTG tab queries the router on a worker thread and
 * reports back through handler message 3, which enables the disk buttons. A disk button starts
 * MusicAsyncTask, whose background walk fills the maps and ends with message 5 to refresh the
 * list.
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

import com.daldarel.adapter.MusicListAdater;
import com.daldarel.manager.DiskManager;
import com.daldarel.manager.MediaStoreManager;
import com.daldarel.manager.MusicManager;
import com.daldarel.model.DiskEntity;
import com.daldarel.model.MusicBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.daldarel.util.DataTimeUtils;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.HashMap;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

public class MusicListActivity extends BaseDrawerActivity implements View.OnClickListener {
	private ListView			          mMusicList;
	private ProgressBar				  mProgressBar;
	private LinearLayout			  mButtonOTGTopBar;
	private LinearLayout			  mButtonPhoneTopBar; 
	private View					  mSmbToolbar;
	private MusicManager 			  mMusicManager;
	private MediaStoreManager  		  media; 					
	private Button					  mSD;
	private Button					  mTF;
	private Button					  mUSB;
	/**
	 * Disk being browsed, "USB", "Micro SD" or "SD", or null on the phone tab and before a disk is
	 * picked; it is forwarded to the grid screen as currentDisk.
	 */
	private String 					  mCurrentDisk;
	/**
	 * Bucket last opened in the grid; the delete broadcast prunes tracks only from this bucket.
	 */
	private String					  mCurrentBucket;

	private DiskManager	              mDiskManger;
	private ArrayList<DiskEntity>     mDisks 			 = new ArrayList<DiskEntity>();


	/**
	 * Bucket name to its tracks. The media store load replaces the map, while the SMB walk clears
	 * it and refills it in place; onCreate and message 5 hand it to the adapter with setList.
	 */
	private HashMap<String, ArrayList<MusicBean>> mBucketMusic = new HashMap<String, ArrayList<MusicBean>>();
	/**
	 * Item clicks look up list position i here, so this list is kept to the same names as the keys
	 * of mBucketMusic, each name once.
	 */
	private ArrayList<String>   mBucketKey  = new ArrayList<String>();

	/**
	 * True while OTG content is shown; message 3 is ignored unless it is set, and it is passed to
	 * the grid as DRIVER.
	 */
	private boolean             isDriver			= false;
	private int 			    count			= 0;
    private MusicListAdater 	mAdapter;
    private TextView            mNoContent;

    /**
     * One filter instance is shared by the root walk and the recursive subfolder walk.
     */
    private MySmbMusicFilter mSmbFilter = new MySmbMusicFilter();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list layout is inflated into the drawer activity's content frame, and registerViews
		// must run after addView because its lookups target these inflated views.
		FrameLayout mainLayout = (FrameLayout)findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.activity_photo_list, null, false);
		mainLayout.addView(v);

		registerViews();
		registerListeners();

		// The first load shows the phone's media store audio, matching the phone tab that
		// registerViews highlights.
		mBucketMusic = mMusicManager.getLocalAlbums(this, MediaStore.Audio.Media.getContentUri("external"),
				media.buildSelectionByCategory(MediaStoreManager.FileCategory.Music),
				MediaStoreManager.FileCategory.Music);

		if (mBucketMusic != null) {
			for (String key : mBucketMusic.keySet()) {
				mBucketKey.add(key);
			}
		}
		
		if (mBucketMusic.size() == 0 && mBucketKey.size() == 0) {
			mNoContent.setText("No content");
			mNoContent.setVisibility(View.VISIBLE);
		} else {
			mNoContent.setVisibility(View.GONE);
		}		
		
		mAdapter = new MusicListAdater(this);
		mAdapter.setList(mBucketMusic, mBucketKey);
		mMusicList.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in registerViews during onCreate.
		unregisterMusicReceiver();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnUSB: 
			isDriver = true;
			// setDiskBG first resets all three disk buttons to their enabled or disabled look, so
			// only the pressed one ends with the active icon and the grey background.
			setDiskBG();
			mUSB.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.usb_active, 0, 0);
			mUSB.setTextColor(getResources().getColor(R.color.app_red));
			mUSB.setBackgroundColor(getResources().getColor(R.color.app_grey));
			mCurrentDisk = "USB";
			// getDiskUrl gives the SMB root for the named disk, and getDiskAlbums walks it in a
			// background task.
			getDiskAlbums(mDiskManger.getDiskUrl("USB"), "USB");

			break;

		case R.id.btnMicroSD:
			isDriver = true;
			setDiskBG();

			mTF.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.microsd_active, 0, 0);
			mTF.setTextColor(getResources().getColor(R.color.app_red));
			mTF.setBackgroundColor(getResources().getColor(R.color.app_grey));
			mCurrentDisk = "Micro SD";
			getDiskAlbums(mDiskManger.getDiskUrl("Micro SD"), "Micro SD");
			break;

		case R.id.btnSD: 
			isDriver = true;
			setDiskBG();

			mSD.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd_active, 0, 0);
			mSD.setTextColor(getResources().getColor(R.color.app_red));
			mSD.setBackgroundColor(getResources().getColor(R.color.app_grey));
			mCurrentDisk = "SD";
			getDiskAlbums(mDiskManger.getDiskUrl("SD"), "SD");
			break;

		case R.id.btn_phone:
			{
				mButtonPhoneTopBar.setBackgroundResource(R.drawable.device_bg);
				mButtonOTGTopBar.setBackgroundColor(Color.TRANSPARENT);
				mCurrentDisk = null;
				mNoContent.setText("");
				mNoContent.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mSmbToolbar.setVisibility(View.GONE);
	
				// Show init progress
				CommonHelper.showProgress(this, "Loading...", false, null);
	
				isDriver = false;
				// Both structures are emptied first so buckets from an SMB disk do not linger;
				// mBucketMusic is then replaced by the map that getLocalAlbums returns.
				mBucketKey.clear();
				mBucketMusic.clear();
	
				mBucketMusic = mMusicManager.getLocalAlbums(this, MediaStore.Audio.Media.getContentUri("external"),
						media.buildSelectionByCategory(MediaStoreManager.FileCategory.Music),
						MediaStoreManager.FileCategory.Music);
	
				if (mBucketMusic != null) {
					for (String key : mBucketMusic.keySet()) {
						mBucketKey.add(key);
					}
				}
	
				mAdapter.notifyDataSetChanged();
	
				// Close progress
				CommonHelper.closeProgress();
			}
			break;

		case R.id.btn_otg:
			{
				mButtonOTGTopBar.setBackgroundResource(R.drawable.device_bg);
				mButtonPhoneTopBar.setBackgroundColor(Color.TRANSPARENT);
				mCurrentDisk = null;
	
				isDriver = true;
				mNoContent.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
	
				// The network requests run off the UI thread. The first sends the current time to
				// the router, and the second fetches the disk list, whose reply reaches message 3;
				// a null reply is shown there as not connected.
				new Thread(new Runnable(){
					@Override
					public void run() {
						String date = DataTimeUtils.getCurTimeStringDef();
						// Spaces in the time string become %20 so the path stays a valid URL.
						mDiskManger.HTTPGetOTGInfo("http://" + Constants.ROUTER_HOST + "/date/" + date.replace(" ", "%20"));
						String disInfo = mDiskManger.HTTPGetOTGInfo("http://" + Constants.ROUTER_HOST + "/usb/disk_info");
						Message msg = new Message();
						msg.what = 3;
						msg.obj = disInfo;
						mHandler.sendMessage(msg);
					}
				}).start();
	
				// The lists are emptied at once so the previous source disappears while the router
				// answers.
				mBucketKey.clear();
				mBucketMusic.clear();
	
				mAdapter.notifyDataSetChanged();
			}
			break;
		default: break;
		}

	}


	/**
	 * Creates the managers and finds the views, and must run before registerListeners, which
	 * attaches listeners to the views found here.
	 */
	public void registerViews() {
		mMusicManager = new MusicManager();
		media = new MediaStoreManager(this);
		
		mDiskManger = DiskManager.getInstance();

		registerMusicReceiver();
		((TextView)findViewById(R.id.tv_text)).setText("Audio");
		mProgressBar 	   = (ProgressBar)findViewById(R.id.progress);
		mNoContent         = (TextView)findViewById(R.id.no_content);

		mButtonOTGTopBar   = (LinearLayout)findViewById(R.id.btn_otg);

		mButtonPhoneTopBar = (LinearLayout)findViewById(R.id.btn_phone);
		// The phone tab starts highlighted because onCreate loads phone media.
		mButtonPhoneTopBar.setBackgroundResource(R.drawable.device_bg);

		mSmbToolbar = findViewById(R.id.include_photootgtop);
		// The three disk buttons sit inside the SMB toolbar include, so they are looked up within
		// it.
		mSD         = (Button)mSmbToolbar.findViewById(R.id.btnSD);
		mTF         = (Button)mSmbToolbar.findViewById(R.id.btnMicroSD);
		mUSB        = (Button)mSmbToolbar.findViewById(R.id.btnUSB);


		mMusicList = (ListView)findViewById(R.id.photo_list);
	}

	public void registerListeners() {
		mButtonOTGTopBar.setOnClickListener(this);
		mButtonPhoneTopBar.setOnClickListener(this);
		mSD.setOnClickListener(this);
		// The disk buttons start disabled; message 3 enables those that the router reports.
		mSD.setEnabled(false);
		mTF.setOnClickListener(this);
		mTF.setEnabled(false);
		mUSB.setOnClickListener(this);
		mUSB.setEnabled(false);
		mMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {              
				// The clicked position indexes mBucketKey, whose order must match what the adapter
				// shows.
				String key = mBucketKey.get(position);
				mCurrentBucket = key;
				ArrayList<MusicBean> itemList = mBucketMusic.get(key);				
				// The bucket's tracks are flattened into parallel arrays, with index i of each
				// describing the same track; SMB tracks carry id 0 because the walk sets it so.
				String[] paths = new String[itemList.size()];
				long[] sizes = new long[itemList.size()];
				int[] ids = new int[itemList.size()];
				for (int i = 0; i < itemList.size(); ++i) {
					paths[i] = itemList.get(i).getFilePath();
					sizes[i] = itemList.get(i).getSize();
					ids[i] = itemList.get(i).getId();
				}
				
				Intent intent = new Intent(MusicListActivity.this, MusicGridActivity.class);
				intent.putExtra("PATHS", paths);
				intent.putExtra("SIZES", sizes);
				intent.putExtra("IDS", ids);
				intent.putExtra("bucket", key);
				intent.putExtra("DRIVER", isDriver);
				intent.putExtra("currentDisk", mCurrentDisk);
				// The open bucket is pruned later by the PHOTOS_DEL_UPDATE broadcast handled in
				// mUpdateMusicReceiver.
				startActivityForResult(intent, 0);
			}

		});
	}

	private void registerMusicReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("PHOTOS_DEL_UPDATE");

		registerReceiver(mUpdateMusicReceiver, filter);
	}

	private void unregisterMusicReceiver() {
		if (mUpdateMusicReceiver != null) {
			unregisterReceiver(mUpdateMusicReceiver);
		}
	}

	/**
	 * For each deleted path, removes the first track in the current bucket whose path matches
	 * ignoring case, then drops the bucket from both structures once it is empty. For example, a
	 * bucket of 3 tracks with 2 matching paths keeps 1; if all 3 match, the bucket name leaves
	 * mBucketKey and mBucketMusic.
	 */
	private BroadcastReceiver mUpdateMusicReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			
			if (action.equals("PHOTOS_DEL_UPDATE")) {
				ArrayList<String> deletePaths = intent.getStringArrayListExtra("PHOTOS_DEL_LIST");
				ArrayList<MusicBean> beanList = mBucketMusic.get(mCurrentBucket);
				if (beanList != null) {
					for (int i = 0; i < deletePaths.size(); i++) {
					    String deletePath = deletePaths.get(i);
					    for (int j = 0; j < beanList.size(); j++) {
							
					    	String beanFilePath = beanList.get(j).getFilePath();
					    	if (beanFilePath.equalsIgnoreCase(deletePath)) {
					    		mBucketMusic.get(mCurrentBucket).remove(j); 
					    		// Stopping after a removal avoids skipping the element that shifts
					    		// into slot j, and removes at most one track per deleted path.
					    		break;
					    	} 	
					    }
					}
					
					if (mBucketMusic.get(mCurrentBucket).size() == 0) {
						// The name is a String, so this removes the matching name by value, not by
						// index.
						mBucketKey.remove(mCurrentBucket);
						mBucketMusic.remove(mCurrentBucket);
					} 
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread;
	 * background work posts its results here before touching views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			case 1:
				if (mBucketMusic.size() == 0 && mBucketKey.size() == 0) {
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
				// The reply is dropped if the user switched back to the phone tab before the
				// router answered.
				if (isDriver) {
					String disks = (String)msg.obj;

					mProgressBar.setVisibility(View.GONE);						
					if (disks == null) {
						mNoContent.setText("Not Connected to OTG Cloud");
						mNoContent.setVisibility(View.VISIBLE);
						mSmbToolbar.setVisibility(View.GONE);
						CommonHelper.closeProgress();
						return;
					} else if (disks.contains("no_disk")) {	
						mNoContent.setText("No disk found");
						mNoContent.setVisibility(View.VISIBLE);
						CommonHelper.closeProgress();
						return;
					} else {
						ArrayList<DiskEntity> result = mDiskManger.getDiskInfo(disks);
						if (result != null) {
							mDisks = result;
							int size = mDisks.size();

							// All three are disabled first so a disk that has gone since the last
							// query stays off. Any name other than SD or Micro SD enables the USB
							// button; names SD and X, for example, enable SD and USB.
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
							
							if (mSD.isEnabled() || mTF.isEnabled() || mUSB.isEnabled()) {
								mNoContent.setText("Please select a disk");
								mNoContent.setVisibility(View.VISIBLE);
							}
						
							mSmbToolbar.setVisibility(View.VISIBLE);		
							// Repaints the icons and colors to match the new enabled states.
							setDiskBG();	
						}	
					}                           				
				}
				break;
				
			case 4:
				// Sent by onPostExecute when the root of the disk could not be listed.
				mNoContent.setText("Not Connected to OTG Cloud");
				mNoContent.setVisibility(View.VISIBLE);
				mSmbToolbar.setVisibility(View.GONE);
				break;
				
			case 5:
				System.out.println("bucket music size: " + mBucketMusic.size());
				System.out.println("bucket music size: " + mBucketKey.size());
				if (mBucketMusic.size() == 0 && mBucketKey.size() == 0) {
					mNoContent.setText("No content");
					mNoContent.setVisibility(View.VISIBLE);
				} else if (mBucketMusic != null && mBucketMusic.size() > 0) {
					for (String key : mBucketMusic.keySet()) {
						// keys may already have been added while loading
						if (!mBucketKey.contains(key))
				  		mBucketKey.add(key);
				  	}
					mNoContent.setVisibility(View.GONE);
				} 
				// onPreExecute gave the adapter empty maps for the walk; it gets these back here.
				mAdapter.setList(mBucketMusic, mBucketKey);
				mAdapter.notifyDataSetChanged();
				CommonHelper.closeProgress();
				break;
	   		}
	    }
	};

	/**
	 * Recursive SMB walk. Each file is grouped under the name of the folder it sits in, with the
	 * trailing slash stripped, so the same folder name on different paths shares one bucket. Names
	 * starting with "." are skipped, files and folders alike. Exceptions are printed and end that
	 * level's walk. The walk stops, and adds nothing more, once task is cancelled.
	 */
	public void getSmbAlbums(String filePath, String diskType, MusicAsyncTask task) {
		try {
			SmbFile smbFile = new SmbFile(filePath);
			smbFile.connect();
			
			// For example, a folder named Rock/ gives the bucket key Rock, while the bean below
			// keeps the raw name with the slash.
			String bucket_name = smbFile.getName().replace("/", "");
			SmbFile files[] = smbFile.listFiles(mSmbFilter);
			
			for (int j = 0; j < files.length && !task.isCancelled(); j++) {
				SmbFile tem = files[j];
				String name = tem.getName();

				String path = tem.getPath();

				if (!name.startsWith(".")) {
					if (tem.isFile()) {
						CommonHelper.getFileExtension(name);
						MusicBean object = new MusicBean();

						object.setId(0);
						object.setFilePath(path);
						object.setFileName(name);
						object.setSize(tem.getContentLength());
						object.setBucketName(smbFile.getName());

						ArrayList<MusicBean> list;
						// Cancel takes the same lock, so nothing is added once it has returned.
						synchronized (task) {
							if (task.isCancelled()) {
								break;
							}
							// For an existing key, put stores the same list again; otherwise it
							// inserts the new one. The name enters mBucketKey only the first time
							// it is seen, which keeps both structures in step.
							if (mBucketMusic.containsKey(bucket_name)) {
								list = mBucketMusic.get(bucket_name);
								list.add(object);
							} else {
								mBucketKey.add(bucket_name);

								list = new ArrayList<MusicBean>();
								list.add(object);
							}

							mBucketMusic.put(bucket_name, list);
						}
					} else {
						// Subfolders recurse with the same task, so one cancel stops every level
						// of the walk.
						getSmbAlbums(path, diskType, task);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A fresh task is made on each call because an AsyncTask instance can be executed only once.
	 */
	public void getDiskAlbums(String url, String diskType) {
		MusicAsyncTask musicTask = new MusicAsyncTask();
		musicTask.execute(url, diskType);
	}

	/**
	 * Resets each disk button to the icon and text color of its enabled state and clears its
	 * background; onClick then highlights the selected button on top of this.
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
	 * params[0] is the SMB URL of the disk root and params[1] the disk type, passed on to the
	 * recursive walk. The result string is null, or the error when the disk could not be listed.
	 */
	public class MusicAsyncTask extends AsyncTask<String, Void, String> {
	    public MusicAsyncTask() { }

	    @Override
	    protected void onPreExecute() {
	      super.onPreExecute();
	      
  		  // Cleared on the UI thread before the background walk fills the maps. The adapter holds
  		  // empty maps until message 5, so the list never reads the maps while the walk fills them.
  		  mBucketKey.clear();
  		  mBucketMusic.clear();
  		  mAdapter.setList(new HashMap<String, ArrayList<MusicBean>>(), new ArrayList<String>());
  		  mAdapter.notifyDataSetChanged();
	      CommonHelper.showCancelableProgress(MusicListActivity.this, "Loading ...", false, null, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A cancelled AsyncTask skips onPostExecute, so message 5 is sent here to refresh
				// the list and close the dialog. The walk adds under this lock, so nothing is added
				// once cancel has returned.
				synchronized (MusicAsyncTask.this) {
					cancel(true);
				}
				mHandler.sendEmptyMessage(5);
			}
	      });
	    }

	    @Override
	    protected String doInBackground(String... params) {
	      try {
	      	// Only the root level is walked here, and getSmbAlbums walks deeper levels with the
	      	// same bucket rule.
	      	SmbFile smbFile = new SmbFile(params[0]);
			smbFile.connect();
			
			String bucket_name = smbFile.getName().replace("/", "");
			SmbFile files[] = smbFile.listFiles(mSmbFilter);
			
			// Cancellation is checked per entry here and in the subfolder walk of getSmbAlbums.
			for (int j = 0; j < files.length && !isCancelled(); j++) {
				SmbFile tem = files[j];
				String name = tem.getName();

				String path = tem.getPath();

				if (!name.startsWith(".")) {
					if (tem.isFile()) {
						CommonHelper.getFileExtension(name);
						MusicBean object = new MusicBean();

						object.setId(0);
						object.setFilePath(path);
						object.setFileName(name);
						object.setSize(tem.getContentLength());
						object.setBucketName(smbFile.getName());

						ArrayList<MusicBean> list;
						// Cancel takes the same lock, so a late entry is not added after message 5
						// has been sent.
						synchronized (this) {
							if (isCancelled()) {
								break;
							}
							if (mBucketMusic.containsKey(bucket_name)) {
								list = mBucketMusic.get(bucket_name);
								list.add(object);
							} else {
								mBucketKey.add(bucket_name);

								list = new ArrayList<MusicBean>();
								list.add(object);
							}

							mBucketMusic.put(bucket_name, list);
						}
						
						System.out.println("bucket music size: " + mBucketMusic.size());
					} else {
						// Failures in subfolders are caught inside getSmbAlbums, so only a failure
						// at the root reaches the catch below and makes the result non-null.
						getSmbAlbums(path, params[1], this);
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
	      // Hands the refresh to the handler, which updates the empty state and closes the
	      // progress dialog; a disk that could not be listed then shows as not connected.
	      mHandler.sendEmptyMessage(5);
	      // Message 5 is queued before message 4, so the not-connected text from message 4
	      // replaces the empty-state text that message 5 sets.
	      if (result != null) {
	    	  mHandler.sendEmptyMessage(4);
	      }
	    }
	}
	
	/**
	 * Folders always pass so the walk can descend into them. A file passes only when
	 * CommonHelper.getFileExtension returns a non-empty extension that Constants.MUSIC_EXTENSION
	 * contains.
	 */
	private class MySmbMusicFilter implements SmbFileFilter {
		@Override
		public boolean accept(SmbFile smbFile) throws SmbException {
			boolean contentValid = true;

			if (smbFile.isFile()) {
				String name = smbFile.getName();
				String extension = CommonHelper.getFileExtension(name);

				if (TextUtils.isEmpty(extension)) {
					contentValid = false;
				} else if (!(Constants.MUSIC_EXTENSION.contains(extension))) {
					contentValid = false;
				}
			} 

			return contentValid;
		}		
	}
}

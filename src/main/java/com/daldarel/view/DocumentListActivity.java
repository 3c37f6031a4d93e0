/*
 * Lists documents grouped into buckets named after their folders, taken either from the phone's
 * own storage or from disks that an OTG router shares over SMB, and opens a chosen bucket in
 * DocumentGridActivity. Phone mode scans two local roots with the Files task. OTG mode fetches
 * disk info over HTTP on a plain thread; message 3 then enables the SD, Micro SD and USB buttons,
 * and each button starts a DocumentAsyncTask over SMB. Each scan fills its own collections off the
 * UI thread, and showDocuments copies them into the adapter's collections only if that scan is
 * still mScan, then message 5 redraws the list. A "PHOTOS_DEL_UPDATE" broadcast removes deleted
 * paths from the bucket opened last.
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldarel.adapter.DocumentListAdapter;
import com.daldarel.manager.DiskManager;
import com.daldarel.manager.DocumentManager;
import com.daldarel.model.DiskEntity;
import com.daldarel.model.DocumentBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

/**
 * The activity is its own click listener for the phone, OTG and three disk buttons, and onClick
 * routes each click by view id.
 */
public class DocumentListActivity extends BaseDrawerActivity implements
		View.OnClickListener {

	private LinearLayout mButtonPhoneTopBar;
	private LinearLayout mButtonOTGTopBar;
	private TextView mNoContent;
	private ProgressBar mProgressBar;
	private DocumentManager mDocumentManager;
	/**
	 * Maps a bucket name to its documents. The adapter gets this exact object in registerViews, so
	 * it is only cleared or filled in place and never reassigned.
	 */
	private HashMap<String, ArrayList<DocumentBean>> mBucketDocuments;
	/**
	 * Holds the bucket order shown in the list, because a row's position is used as an index into
	 * this list.
	 */
	private ArrayList<String> mBucketKey;
	private ListView mDocumentList;
	private DocumentListAdapter mAdapter;
	private DiskManager mDiskManger;
	private View mSmbToolbar;
	/**
	 * True in OTG mode. Message 3 is ignored while it is false, and it is sent to the grid as
	 * "DRIVER".
	 */
	private boolean isDriver;
	private Button mSD;
	private Button mTF;
	private Button mUSB;
	/**
	 * Replaced by the parsed reply each time message 3 gets a non-null disk list.
	 */
	private ArrayList<DiskEntity> mDisks = new ArrayList<DiskEntity>();
	/**
	 * Names the bucket opened last, which is the only bucket the delete receiver edits.
	 */
	private String mCurrentBucket;
	/**
	 * Holds "SD", "Micro SD" or "USB", or null when no disk is chosen, and is sent to the grid as
	 * "currentDisk".
	 */
	private String mCurrentDisk;
	private int count = 0;
	/**
	 * One filter instance serves every SMB listing, at the top level and in the recursive calls.
	 */
	private MySmbDocumentFilter mSmbFilter = new MySmbDocumentFilter();
	/**
	 * The scan whose documents the list is to show. Starting another scan, or opening the OTG
	 * view, cancels it, and a cancelled scan's documents are dropped unless it is still this one.
	 */
	private AsyncTask<?, ?, ?> mScan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both collections must exist before registerViews, which hands these same objects to the
		// adapter.
		mBucketDocuments = new HashMap<String, ArrayList<DocumentBean>>();
		mBucketKey = new ArrayList<String>();
		isDriver = false;

		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The page is inflated without a parent and then added by hand to the drawer base layout's
		// content frame.
		View v = lInflater.inflate(R.layout.activity_photo_list, null, false);
		mainLayout.addView(v);

		// Views are looked up first, because registerListeners attaches listeners to the fields
		// filled here.
		registerViews();
		registerListeners();

		// The activity opens in phone mode, which matches the highlight set on the phone button in
		// registerViews.
		new Files().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// This undoes the registration made in registerViews.
		unregisterDocumentsReceiver();
	}

	public void registerViews() {
		mDiskManger = DiskManager.getInstance();
		mDocumentManager = new DocumentManager();

		// Registered once per onCreate, and paired with unregisterDocumentsReceiver in onDestroy.
		registerDocumentsReceiver();

		((TextView) findViewById(R.id.tv_text)).setText("Documents");

		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mNoContent = (TextView) findViewById(R.id.no_content);
		mButtonOTGTopBar = (LinearLayout) findViewById(R.id.btn_otg);
		mButtonPhoneTopBar = (LinearLayout) findViewById(R.id.btn_phone);
		mButtonPhoneTopBar.setBackgroundResource(R.drawable.device_bg);

		mSmbToolbar = findViewById(R.id.include_photootgtop);
		mSD = (Button) mSmbToolbar.findViewById(R.id.btnSD);
		// All three disk buttons start disabled, and message 3 enables only the disks the router
		// reports.
		mSD.setEnabled(false);
		mTF = (Button) mSmbToolbar.findViewById(R.id.btnMicroSD);
		mTF.setEnabled(false);
		mUSB = (Button) mSmbToolbar.findViewById(R.id.btnUSB);
		mUSB.setEnabled(false);

		mDocumentList = (ListView) findViewById(R.id.photo_list);
		mAdapter = new DocumentListAdapter(this);
		// The adapter gets the collections once, so later changes show up only after
		// notifyDataSetChanged.
		mAdapter.setList(mBucketDocuments, mBucketKey);
		mDocumentList.setAdapter(mAdapter);
	}

	public void registerListeners() {

		mButtonPhoneTopBar.setOnClickListener(this);
		mButtonOTGTopBar.setOnClickListener(this);
		mSD.setOnClickListener(this);
		mTF.setOnClickListener(this);
		mUSB.setOnClickListener(this);

		mDocumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final String key = mBucketKey.get(position);
				mCurrentBucket = key;
				final ArrayList<DocumentBean> itemList = mBucketDocuments.get(key);
				// paths and sizes are parallel arrays: index i in each describes the same
				// document, so a bucket of 3 documents yields two arrays of length 3.
				final String[] paths = new String[itemList.size()];
				final long[] sizes = new long[itemList.size()];
				for (int i = 0; i < itemList.size(); i++) {
					paths[i] = itemList.get(i).getFilepath();
					sizes[i] = itemList.get(i).getFileSize();
				}
				Intent intent = new Intent(DocumentListActivity.this,
						DocumentGridActivity.class);
				intent.putExtra("PATHS", paths);
				intent.putExtra("SIZES", sizes);
				intent.putExtra("bucket", key);
				intent.putExtra("DRIVER", isDriver);
				intent.putExtra("currentDisk", mCurrentDisk);
				startActivityForResult(intent, 0);
			}
		});
	}

	private void registerDocumentsReceiver() {

		IntentFilter filter = new IntentFilter();
		// Only this action is registered, although onReceive checks it again.
		filter.addAction("PHOTOS_DEL_UPDATE");

		registerReceiver(mUpdateDocumentsReceiver, filter);
	}

	private BroadcastReceiver mUpdateDocumentsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if (action != null
					&& action.equals("PHOTOS_DEL_UPDATE")) {
				ArrayList<String> deletePaths = intent
						.getStringArrayListExtra("PHOTOS_DEL_LIST");

				ArrayList<DocumentBean> beanList = mBucketDocuments
						.get(mCurrentBucket);

				if (beanList != null) {
					// For each deleted path, the first bean whose path matches ignoring case is
					// removed and the inner loop stops. Example: deleting [a, b] from [A, c, B]
					// gives [c, B] after a, and then [c].
					for (int i = 0; i < deletePaths.size(); i++) {
						String deletePath = deletePaths.get(i);
						for (int j = 0; j < beanList.size(); j++) {
							String beanFilePath = beanList.get(j).getFilepath();
							if (beanFilePath.equalsIgnoreCase(deletePath)) {
								mBucketDocuments.get(mCurrentBucket).remove(j);
								break;
							}
						}
					}

					// When a bucket empties, its key and its map entry both go, so no empty row
					// remains. A String argument makes remove drop the key by value, not by index.
					if (mBucketDocuments.get(mCurrentBucket).size() == 0) {
						mBucketKey.remove(mCurrentBucket);
						mBucketDocuments.remove(mCurrentBucket);
					}

					mAdapter.notifyDataSetChanged();
				}
			}
		}

	};

	private void unregisterDocumentsReceiver() {
		// The receiver is created with the activity, so this check always passes.
		if (mUpdateDocumentsReceiver != null) {
			unregisterReceiver(mUpdateDocumentsReceiver);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_phone: {
			mButtonPhoneTopBar.setBackgroundResource(R.drawable.device_bg);
			mButtonOTGTopBar.setBackgroundColor(Color.TRANSPARENT);
			// A null disk, together with isDriver set to false below, marks phone mode.
			mCurrentDisk = null;
			
			mNoContent.setText("");
			mNoContent.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			isDriver = false;
			mSmbToolbar.setVisibility(View.GONE);
			
			mBucketKey.clear();
			mBucketDocuments.clear();
			
			// The lists are cleared at once, and Files gathers the documents in the background and
			// then hands them to showDocuments, which sends message 5.
			new Files().execute();
			// This empties the list on screen at once, before the new scan reports anything.
			mAdapter.notifyDataSetChanged();
			break;
		}

		case R.id.btn_otg:
			mButtonOTGTopBar.setBackgroundResource(R.drawable.device_bg);
			mButtonPhoneTopBar.setBackgroundColor(Color.TRANSPARENT);
			
			mNoContent.setVisibility(View.GONE);
			// The spinner shows until message 3 hides it.
			mProgressBar.setVisibility(View.VISIBLE);
			
			connectWithOTGDevice();
			break;

		case R.id.btnSD:
			isDriver = true;
			// setDiskBG resets all three buttons first, and only then is the pressed one
			// highlighted, so only one button looks selected.
			setDiskBG();
			mSD.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd_active, 0, 0);
			mSD.setTextColor(getResources().getColor(R.color.app_red));
			mSD.setBackgroundColor(getResources().getColor(R.color.app_grey));
			mCurrentDisk = "SD";

			// The same disk name picks the URL and is passed on as the diskType parameter.
			getDiskDocuments(mDiskManger.getDiskUrl("SD"), "SD");

			break;
		case R.id.btnMicroSD:
			isDriver = true;
			setDiskBG();
			mTF.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.microsd_active, 0, 0);
			mTF.setTextColor(getResources().getColor(R.color.app_red));
			mTF.setBackgroundColor(getResources().getColor(R.color.app_grey));
			mCurrentDisk = "Micro SD";

			getDiskDocuments(mDiskManger.getDiskUrl("Micro SD"), "Micro SD");

			break;
		case R.id.btnUSB:
			isDriver = true;
			setDiskBG();
			mUSB.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.usb_active, 0, 0);
			mUSB.setTextColor(getResources().getColor(R.color.app_red));
			mUSB.setBackgroundColor(getResources().getColor(R.color.app_grey));
			mCurrentDisk = "USB";

			getDiskDocuments(mDiskManger.getDiskUrl("USB"), "USB");
			break;
		}
	}

	/**
	 * Each button gets its normal icon and blue text when enabled, or its disabled icon and grey
	 * text when not. All backgrounds are then cleared, so the caller must highlight the chosen
	 * button afterwards.
	 */
	public void setDiskBG() {
		if (mSD.isEnabled()) {
			mSD.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd, 0, 0);
			mSD.setTextColor(getResources().getColor(R.color.app_blue));
		} else {
			mSD.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd_disabled, 0, 0);
			mSD.setTextColor(Color.parseColor("#abadae"));
		}
		if (mTF.isEnabled()) {
			mTF.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.microsd_1, 0, 0);
			mTF.setTextColor(getResources().getColor(R.color.app_blue));
		} else {
			mTF.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.microsd_disabled, 0, 0);
			mTF.setTextColor(Color.parseColor("#abadae"));
		}
		if (mUSB.isEnabled()) {
			mUSB.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.usb, 0, 0);
			mUSB.setTextColor(getResources().getColor(R.color.app_blue));
		} else {
			mUSB.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.usb_disabled, 0, 0);
			mUSB.setTextColor(Color.parseColor("#abadae"));
		}

		mSD.setBackgroundColor(Color.TRANSPARENT);
		mTF.setBackgroundColor(Color.TRANSPARENT);
		mUSB.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * The task takes the URL as params[0] and the disk name as params[1]. Its onPreExecute cancels
	 * the previous scan and empties the list.
	 */
	public void getDiskDocuments(String url, String diskType) {

		DocumentAsyncTask documentTask = new DocumentAsyncTask();
		documentTask.execute(new String[] { url, diskType });
		
	}

	/**
	 * Runs on the scan's background thread, so it fills the scan's own map and keys, never the
	 * adapter's.
	 */
	public void getSmbDocumentFile(String filePath, String diskType,
			HashMap<String, ArrayList<DocumentBean>> documents, ArrayList<String> keys) {

		try {
			SmbFile smbFile = new SmbFile(filePath);
			// The connection is made before listing, so a host that cannot be reached ends this
			// folder in the catch below.
			smbFile.connect();

			// jcifs directory names end in "/", so removing slashes turns "Docs/" into the key
			// "Docs".
			final String bucket_name = smbFile.getName().replace("/", "");
			SmbFile[] files = smbFile.listFiles(mSmbFilter);
			for (int i = 0; i < files.length; i++) {
				SmbFile file = files[i];
				String name = file.getName();
				String path = file.getPath();

				// Entries whose names start with "." are skipped, both files and folders.
				if (!name.startsWith("."))
					if (file.isFile()) {
						CommonHelper.getFileExtension(name);

						DocumentBean object = new DocumentBean();
						object.setFilepath(path);
						object.setName(name);
						object.setFileSize(file.getContentLength());
						// The bean keeps the folder name as SmbFile returns it, while the map key
						// has its slashes removed.
						object.setBucketName(smbFile.getName());

						ArrayList<DocumentBean> list;
						// The first file found in a folder adds its key, so keys keep the order in
						// which folders were found.
						if (documents.containsKey(bucket_name)) {
							list = documents.get(bucket_name);
							list.add(object);
						} else {
							keys.add(bucket_name);
							list = new ArrayList<DocumentBean>();
							list.add(object);
						}

						documents.put(bucket_name, list);
					} else {
						// Each subfolder becomes a bucket of its own in the same map, so nested
						// folders are flattened into one level of rows.
						getSmbDocumentFile(file.getPath(), diskType, documents, keys);
					}
			}

		} catch (Exception e) {
			// A failure here ends only this folder. The caller's loop goes on with its next entry,
			// since nothing is thrown further.
			e.printStackTrace();
		}
	}

	/**
	 * Scans one SMB disk. Its String result is always null and is not read.
	 */
	public class DocumentAsyncTask extends AsyncTask<String, Void, String> {

		// The scan fills its own map and keys on the background thread. These names hide the
		// activity's, which only the UI thread changes, in showDocuments.
		private HashMap<String, ArrayList<DocumentBean>> mBucketDocuments = new HashMap<String, ArrayList<DocumentBean>>();
		private ArrayList<String> mBucketKey = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (mScan != null)
				mScan.cancel(true);
			mScan = this;
			// This runs on the UI thread, so the list is empty while the background scan runs.
			DocumentListActivity.this.mBucketKey.clear();
			DocumentListActivity.this.mBucketDocuments.clear();
			
			// This dialog stays open until message 5 or onPause closes it.
			CommonHelper.showCancelableProgress(DocumentListActivity.this,
					"Loading ...", false, null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After cancel(true), onPostExecute is skipped, and onCancelled lists
							// the buckets gathered so far once the scan has stopped.
							cancel(true);
						}
					});
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// params[0] is the disk URL from DiskManager.getDiskUrl.
				SmbFile smbFile = new SmbFile(params[0]);
				smbFile.connect();

				// Files directly under the disk root go into a bucket named after the root folder.
				final String bucket_name = smbFile.getName().replace("/", "");
				SmbFile[] files = smbFile.listFiles(mSmbFilter);
				// isCancelled is checked before each top-level entry. A folder handed to
				// getSmbDocumentFile is scanned to its end before the next check.
				for (int i = 0; i < files.length && !isCancelled(); i++) {
					SmbFile file = files[i];
					String name = file.getName();
					String path = file.getPath();

					if (!name.startsWith("."))
						if (file.isFile()) {
							CommonHelper.getFileExtension(name);

							DocumentBean object = new DocumentBean();
							object.setFilepath(path);
							object.setName(name);
							object.setFileSize(file.getContentLength());
							object.setBucketName(smbFile.getName());

							ArrayList<DocumentBean> list;
							
							if (mBucketDocuments.containsKey(bucket_name)) {
								list = mBucketDocuments.get(bucket_name);
								list.add(object);
							} else {
								if(!isCancelled())
									mBucketKey.add(bucket_name);
								list = new ArrayList<DocumentBean>();
								list.add(object);
							}

							if(!isCancelled())
							mBucketDocuments.put(bucket_name, list);
							System.out.println("bucket document size: "
									+ mBucketDocuments.size());
						} else {
							// params[1] is only passed on, and getSmbDocumentFile passes it on
							// again when it recurses.
							getSmbDocumentFile(file.getPath(), params[1], mBucketDocuments,
									mBucketKey);
						}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, which is where the adapter's collections may be
			// changed.
			showDocuments(this, mBucketDocuments, mBucketKey);
		}

		@Override
		protected void onCancelled() {
			showDocuments(this, mBucketDocuments, mBucketKey);
		}
	}

	/**
	 * Runs on the UI thread once a scan has stopped: the latest scan's documents go into the
	 * adapter's map and keys, and message 5 shows them. An older scan's are dropped.
	 */
	private void showDocuments(AsyncTask<?, ?, ?> scan,
			HashMap<String, ArrayList<DocumentBean>> documents, ArrayList<String> keys) {
		// This is an identity check. connectWithOTGDevice sets mScan to null, so no scan that was
		// still running when it ran can pass.
		if (scan == mScan) {
			// Both collections were emptied before this scan started, so afterwards they hold only
			// its results.
			mBucketDocuments.putAll(documents);
			mBucketKey.addAll(keys);
			mHandler.sendEmptyMessage(5);
		}
	}

	public void connectWithOTGDevice() {

		// No disk counts as chosen until a disk button is pressed after message 3.
		mCurrentDisk = null;
		
		isDriver = true;
		
		if (mScan != null)
			mScan.cancel(true);
		// Clearing mScan as well as cancelling makes showDocuments drop the scan's results.
		mScan = null;
		mBucketDocuments.clear();
		mBucketKey.clear();
		mAdapter.notifyDataSetChanged();
		
		// The HTTP request runs off the UI thread, and its reply returns to the UI thread through
		// message 3.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String disInfo = mDiskManger
						.HTTPGetOTGInfo("http://" + Constants.ROUTER_HOST + "/usb/disk_info");

				System.out.println("otg disk info: " + disInfo);

				Message msg = new Message();
				msg.what = 3;
				// A null reply is passed on as is, and message 3 treats it as "Not Connected to
				// OTG Cloud".
				msg.obj = disInfo;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * This handler is created while the activity is built on the main thread, so handleMessage
	 * runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// "No content" shows only when both collections are empty, and the progress dialog
				// is closed either way.
				if (mBucketDocuments.size() == 0 && mBucketKey.size() == 0) {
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
				// A reply that arrives after switching back to phone mode is ignored, and the
				// spinner stays as it was.
				if (isDriver) {
					String diskInfo = (String) msg.obj;
					mProgressBar.setVisibility(View.GONE);
					if (diskInfo == null) {
						mNoContent.setText("Not Connected to OTG Cloud");
						mNoContent.setVisibility(View.VISIBLE);
						mSmbToolbar.setVisibility(View.GONE);
						CommonHelper.closeProgress();
					} else {
						// Any reply containing "no_disk" means the router has no disk attached,
						// and the disk buttons are left as they were.
						if (diskInfo.contains("no_disk")) {
							mNoContent.setText("No disk found");
							mNoContent.setVisibility(View.VISIBLE);
							CommonHelper.closeProgress();
						} else {
							ArrayList<DiskEntity> disks = mDiskManger
									.getDiskInfo(diskInfo);
							// If parsing yields null, only the spinner is hidden and the toolbar
							// stays as it was.
							if (disks != null) {
								mDisks = disks;

								int size = mDisks.size();
								mSD.setEnabled(false);
								mTF.setEnabled(false);
								mUSB.setEnabled(false);
								// "SD" enables the SD button, "Micro SD" the TF button, and any
								// other name enables USB. Example: disks named SD and X enable SD
								// and USB.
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

								// The prompt shows only if at least one disk matched.
								if (mSD.isEnabled() || mTF.isEnabled()
										|| mUSB.isEnabled()) {
									mNoContent.setText("Please select a disk");
									mNoContent.setVisibility(View.VISIBLE);
								}

								mSmbToolbar.setVisibility(View.VISIBLE);
								// setDiskBG runs after the enabled states change, so the icons
								// match the new states.
								setDiskBG();
							}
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
				System.out.println("bucket doc size: " + mBucketDocuments.size());
				System.out.println("bucket doc size: " + mBucketKey.size());
				if (mBucketDocuments.size() == 0 && mBucketKey.size() == 0) {
					mNoContent.setText("No content");
					mNoContent.setVisibility(View.VISIBLE);
				} else {
					// Any map key missing from mBucketKey is added at the end, so every bucket in
					// the map gets a row.
					if (mBucketDocuments != null
							&& mBucketDocuments.size() > 0) {

						// keys may already have been added while scanning
						for (String key : mBucketDocuments.keySet())
							if (!mBucketKey.contains(key))
								mBucketKey.add(key);

						mNoContent.setVisibility(View.GONE);
					}
				}

				mAdapter.notifyDataSetChanged();
				// This closes the dialog opened in the scan's onPreExecute.
				CommonHelper.closeProgress();
				break;
			}
		}
	};

	/**
	 * Scans local storage for documents.
	 */
	class Files extends AsyncTask<Void, Void, Void> {

		// The scan fills its own map and keys on the background thread. These names hide the
		// activity's, which only the UI thread changes, in showDocuments.
		private HashMap<String, ArrayList<DocumentBean>> mBucketDocuments = new HashMap<String, ArrayList<DocumentBean>>();
		private ArrayList<String> mBucketKey = new ArrayList<String>();

		@Override
		protected void onPreExecute() {

			// Like DocumentAsyncTask it takes over mScan, but it does not clear the list: the
			// phone button's onClick does that before calling execute.
			if (mScan != null)
				mScan.cancel(true);
			mScan = this;
			CommonHelper.showCancelableProgress(DocumentListActivity.this,
					"Loading ...", false, null,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After cancel(true), AsyncTask calls onCancelled instead of
							// onPostExecute, which shows whatever was collected before the
							// cancel once the scan has stopped.
							cancel(true);
						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.i("External storage path", Environment
					.getExternalStorageDirectory().toString());
			Log.i("directory path", Environment.getExternalStorageDirectory()
					.getAbsolutePath());

			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			// listFiles on a path that does not exist returns null, and getLocalDocuments then
			// adds nothing for this root.
			File sdcard = new File("/storage/sdcard1/");
			// getLocalDocuments returns the task's field map itself, so both assignments keep the
			// same object and the second root's entries are added to the first root's rather than
			// replacing them.
			mBucketDocuments = getLocalDocuments(dir);
			mBucketDocuments = getLocalDocuments(sdcard);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			showDocuments(this, mBucketDocuments, mBucketKey);
		}

		@Override
		protected void onCancelled() {
			showDocuments(this, mBucketDocuments, mBucketKey);
		}

		/**
		 * Walks dir depth first. A document's bucket is its direct parent folder's name, so
		 * /a/Docs/x.pdf and /b/Docs/y.doc share the bucket "Docs".
		 */
		public HashMap<String, ArrayList<DocumentBean>> getLocalDocuments(
				File dir) {

			File[] listFile = dir.listFiles();
			// File.listFiles returns null for a path that is not a directory or cannot be read.
			if (listFile != null && listFile.length > 0) {
				// isCancelled is checked in every recursion level's loop, so a cancel stops the
				// walk soon.
				for (int i = 0; i < listFile.length && !isCancelled(); i++) {

					if (listFile[i].isDirectory()) {
						getLocalDocuments(listFile[i]);
					} else {
						String extension = CommonHelper
								.getFileExtension(listFile[i].getName());

						// A file counts only if it has an extension and
						// Constants.DOCUMENT_EXTENSION contains it.
						if (!TextUtils.isEmpty(extension)
								&& Constants.DOCUMENT_EXTENSION
										.contains(extension)) {

							String bucket_name = dir.getName();
							DocumentBean doc = new DocumentBean();
							doc.setName(listFile[i].getName());
							doc.setFilepath(listFile[i].getPath());
							doc.setFileSize(listFile[i].length());
							doc.setBucketName(bucket_name);

							ArrayList<DocumentBean> list;
							if (mBucketDocuments.containsKey(bucket_name)) {
								list = mBucketDocuments.get(bucket_name);
								list.add(doc);
							} else {
								if(!isCancelled())
									mBucketKey.add(bucket_name);
								list = new ArrayList<DocumentBean>();
								list.add(doc);
							}

							if(!isCancelled())
							mBucketDocuments.put(bucket_name, list);
							System.out.println("bucket document size: "
									+ mBucketDocuments.size());
						}
					}
				}
			}
			// This is the task's field, not a new map, so the recursive calls that ignore it still
			// add their entries to it.
			return mBucketDocuments;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// onPause closes any progress dialog without cancelling the scan, so its results still
		// appear later through message 5.
		CommonHelper.closeProgress();
	}
	
	/**
	 * SMB listing filter: directories pass, and a file passes only if its extension is one of the
	 * document extensions.
	 */
	private class MySmbDocumentFilter implements SmbFileFilter {

		@Override
		public boolean accept(SmbFile smbFile) throws SmbException {

			// directories are always accepted so they can be searched
			if (smbFile.isFile()) {
				String name = smbFile.getName();

				String extension = CommonHelper.getFileExtension(name);
				// A file with no extension, or one not in the list, is left out of the listing.
				if (TextUtils.isEmpty(extension)
						|| !Constants.DOCUMENT_EXTENSION
								.contains(extension)) {
					return false;
				}
			}
			
			return true;
		}			
	}
}

/*
 * Builds the OTG settings screen inside the drawer's content frame as a list whose taps open Wi-Fi
 * settings, the wireless mode screen, the OTG password screen or a bundled help PDF. In onCreate
 * the activity starts itself as a Runnable on a worker thread. That thread asks the router for
 * disk information and posts one message per disk to mHandler. mHandler then fills in the SD,
 * Micro SD or USB space label and recolours that button. The help PDF is copied from assets to the
 * Samba download path on first use and opened from that copy.
 */
package com.daldarel.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarel.adapter.SettingListAdapter;
import com.daldarel.manager.DiskManager;
import com.daldarel.manager.SambaManager;
import com.daldarel.model.DiskEntity;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SettingsActivity extends BaseDrawerActivity implements Runnable{
	ListView lvSettings;
	public String[] settings_items;
	private Button mSD, mTF, mUSB;
    TextView tv_microSd_space, tv_sd_space, tv_usb_space;
    ProgressBar progressbar;
    RelativeLayout relative_space;		
	private DiskManager mDiskManager;
	public static String WAN_OP_MODE = "";
	public static String REPEATER = "2";
	public static String ROUTER = "0";
	private static final int NODISK = 11;
	private static final int SDDISKINFO = 12;
	private static final int TFDISKINFO = 13;
	private static final int USBDISKINFO = 14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_settings, null, false);
		mainLayout.addView(view); 

		lvSettings = (ListView) findViewById(R.id.settingListView);
		settings_items = getResources().getStringArray(R.array.settings_items);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lvSettings.getLayoutParams();
		int height = (int) getResources().getDimension(R.dimen.height);
		int two = (int)getResources().getDimension(R.dimen.two);
		// Sizes the list so it shows every row without scrolling, plus room for one extra row. For
		// example, a height of 50 and a two of 2 with 4 items gives 52 * 5 = 260 pixels.
		lp.height = (height + two) * (settings_items.length + 1);
		lvSettings.setLayoutParams(lp);
		lvSettings.setAdapter(new SettingListAdapter(this, settings_items));
		
		TextView tv_Setting_name = (TextView) findViewById(R.id.tv_text);
		tv_Setting_name.setText("OTG Settings");
		
		LinearLayout btn_otg=(LinearLayout) findViewById(R.id.btn_otg);
		btn_otg.setVisibility(View.INVISIBLE);
		LinearLayout btn_phone=(LinearLayout) findViewById(R.id.btn_phone);
		btn_phone.setVisibility(View.INVISIBLE);
		
		/****************************disk info***************************/
		relative_space = (RelativeLayout) findViewById(R.id.setting_space_layout);
		tv_usb_space = (TextView)findViewById(R.id.settingusb_space);
		tv_microSd_space = (TextView) findViewById(R.id.settingmicrosd_space);
		tv_sd_space = (TextView) findViewById(R.id.settingsd_space);

		mSD = (Button)findViewById(R.id.btnSD);
		mTF = (Button)findViewById(R.id.btnMicroSD);
		mUSB = (Button)findViewById(R.id.btnUSB);
		progressbar =(ProgressBar) findViewById(R.id.setting_progressbar);
		mDiskManager = DiskManager.getInstance();
		
		// Runs run() off the main thread because Android forbids network calls there. mHandler is
		// a field initializer, so it already exists before this thread can post to it.
		new Thread(this).start();
		/***********************diskinfo end*************************/

		lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Turns the tapped row into its adapter position, which displayView maps to a
				// settings action in the order of settings_items.
				int itemId = parent.getPositionForView(view);

				SettingsActivity.this.displayView(itemId);
			}
		});	
		
		mDiskManager = DiskManager.getInstance();

	}
	/**
	 * Searches the asset root for sky_help.pdf, matching the name without regard to case. It
	 * creates the download directory if needed, copies the file there and stops looping after the
	 * first successful copy.
	 */
	private void CopyAssetsbrochure() {
		  AssetManager assetManager =getAssets();

		  String[] files = null;
		  try {
		    files = assetManager.list("");
		  } catch (IOException e) {}
		  for(int i=0; i<files.length; i++){
		   if(files[i].equalsIgnoreCase("sky_help.pdf")){
		    InputStream in = null;
		    OutputStream out = null;
		    try {
		     in = assetManager.open(files[i]);
		     File dir = new File(SambaManager.FileDownTemploadPath+"/");
		     if( !dir.exists() ) 
		                {
		                    dir.mkdirs();
		                }
		     out = new FileOutputStream(SambaManager.FileDownTemploadPath+"/"+files[i]);
		     copyFile(in, out);
		     in.close();
		     in = null;
		     out.flush();
		     out.close();
		     out = null;
		     break;
		    } catch(Exception e) {
		     // A failed copy is closed and removed, so no partial file is opened or kept.
		     try { if (in != null) in.close(); } catch (IOException e1) {}
		     try { if (out != null) out.close(); } catch (IOException e1) {}
		     new File(SambaManager.FileDownTemploadPath+"/"+files[i]).delete();
		    }

		   }
		   }  
		} 
	/**
	 * Copies in 1024-byte chunks until read returns -1. Only the bytes actually read are written,
	 * so the last short chunk is not padded. The caller closes both streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		  byte[] buffer = new byte[1024];
		  int read;
		  while((read = in.read(buffer)) != -1){
		    out.write(buffer, 0, read);
		  }
		}

	/**
	 * Positions 0 to 3 each start one screen; any other position does nothing.
	 */
	public void displayView(int itemid) {
		switch (itemid) {
		case 0:
			// Wi-Fi Settings Activity
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			startActivity(intent);	
			break;

		case 1:

			// wireless Mode  Activity		
			Intent wirelessModeIntent = new Intent(this,
					WirelessModeActivity.class);
			startActivity(wirelessModeIntent);
			break;
		
		case 2:
			// OTG password Activity		
			Intent intOtgPassword = new Intent(this,
					OtgPasswordSettingActivity.class);
			startActivity(intOtgPassword);
			break;
			
		case 3:
			{
				File fileBrochure = new File(SambaManager.FileDownTemploadPath +"/sky_help.pdf");
			    // Copies the PDF only when it is missing, so later taps reuse the copy already on
			    // storage.
			    if(!fileBrochure.exists()) {
			    		CopyAssetsbrochure();	
			    }		
				File file = new File(SambaManager.FileDownTemploadPath +"/sky_help.pdf");
				// Checks again after the copy attempt, because the asset may be absent or the copy
				// may have failed and been deleted. In that case a toast is shown instead of an
				// intent being sent.
				if (!file.exists()) {
					Toast.makeText(SettingsActivity.this, "Help file not copied", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent helpIntent=new Intent(Intent.ACTION_VIEW);
				helpIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
				helpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// NEW_TASK is required because the intent is started from the application context
				// rather than from this activity.
				helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					getApplicationContext().startActivity(helpIntent);
				} 
				catch (ActivityNotFoundException e) {
					Toast.makeText(SettingsActivity.this, "NO Pdf Viewer", Toast.LENGTH_SHORT).show();
				}

				break;   
			}
					
		default:
			break;
		}		
	}
	public void run(){
		String response_string = mDiskManager
				.HTTPGetOTGInfo("http://" + Constants.ROUTER_HOST + "/usb/disk_info");
		// A null response or a body containing "no_disk" sends a single NODISK message. Otherwise
		// one message is sent per parsed disk.
		if ((response_string != null) && (!response_string.contains("no_disk"))) {
			ArrayList<DiskEntity> diskList = mDiskManager.getDiskInfo(response_string);
			
			int size = diskList.size();

			for(int index = 0; index < size; index++) {
				DiskEntity  currentDisk = diskList.get(index);
				String diskName = currentDisk.getDiskName();
				String diskFreeSpace = currentDisk.getDiskFreeSpace();
				String diskTotalSpace = currentDisk.getDiskTotalSpace();
				float avail = Float.parseFloat(diskFreeSpace);
				float total = Float.parseFloat(diskTotalSpace);
				// With a free value of 2097152 and a total of 8388608, this gives 25, and the
				// lines below give "2 / 8 GB". A total of 0 makes the division NaN or Infinity,
				// which the int cast turns into 0 or Integer.MAX_VALUE.
				int percent = (int) ((avail / total) * 100);
				// Dividing by 1024 * 1024 and labelling the result GB treats the reported figures
				// as kilobytes.
				float g_avail = (float) (avail/(1024.0*1024.0));
				float g_total = (float) (total/(1024.0*1024.0));
				DecimalFormat df = new DecimalFormat("#.##");

				// A new Message is built on every pass, because a message that has been sent is
				// owned by the queue and cannot be reused.
				Message msg = new Message();
				msg.arg1 = percent;
				msg.obj = df.format(g_avail) + " / " + df.format(g_total)+ " GB";
				// Names must match "SD" or "Micro SD" exactly. Any other disk name is shown as
				// USB.
				if (diskName.equals("SD")) {
					Log.i("SD", avail + " " + total + " " + g_avail);
					msg.what = SDDISKINFO;
				} else if(diskName.equals("Micro SD")){
					Log.i("defaultmicro", avail + " " + total + " " + g_avail);
					msg.what = TFDISKINFO;
				}
				else {
					Log.i("USB",avail + " " + total + " " + g_avail);
					msg.what = USBDISKINFO;
				}
				mHandler.sendMessage(msg);
			}
		} else {
			mHandler.sendEmptyMessage(NODISK);
		}
	}
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that creates the
	 * activity. Because of that, the view updates below run there and not on the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strDisk;
			// obj is null for NODISK, but it is only read in the three disk cases, each of which
			// set it to the formatted size string.
			strDisk = (String) msg.obj;
			switch (msg.what) {
			case 2:
				CommonHelper.closeProgress();
				CommonHelper.showLongToast(SettingsActivity.this, "succeed wait disk reboot...");  
				break;

			case 3:
				CommonHelper.closeProgress();
				CommonHelper.showLongToast(SettingsActivity.this, "save fail");
				break;
			case NODISK:
				CommonHelper.showLongToast(SettingsActivity.this, "no disk");
				break;
			case SDDISKINFO:
				tv_sd_space.setText(strDisk);
				tv_sd_space.setTextColor(getResources().getColor(R.color.app_blue) );
				mSD.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd, 0, 0);
				mSD.setTextColor(getResources().getColor(R.color.app_blue));
				break;

			case TFDISKINFO:
				tv_microSd_space.setText(strDisk);
				tv_microSd_space.setTextColor(getResources().getColor(R.color.app_blue));
				mTF.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.microsd_1, 0, 0);
				mTF.setTextColor(getResources().getColor(R.color.app_blue));
				break;
			case USBDISKINFO:
				tv_usb_space.setText(strDisk);
				tv_usb_space.setTextColor(getResources().getColor(R.color.app_blue));
				mUSB.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.usb, 0, 0);
				mUSB.setTextColor(getResources().getColor(R.color.app_blue));
				break;

			default:
				break;
			}
			// Runs after every message, including NODISK, so the first reply of any kind replaces
			// the spinner with the space area.
			progressbar.setVisibility(View.GONE);
			relative_space.setVisibility(View.VISIBLE);
		}
	};
}

/*
 * Lets the user pick a nearby Wi-Fi network for the repeater and send its credentials to the
 * router at Constants.ROUTER_HOST. onCreate starts run() on a worker thread to fetch
 * getbaseinfo.htm, and mHandler message 1 parses the mode, network and the disk's own SSID and key
 * from it. Only then does updateListData fetch Wifiinfo.htm and fill mWifiINfos. A list click
 * opens a password dialog and calls ConnectWifi, which posts the settings on another thread and
 * reports back through mHandler messages 2 or 3. All list and view changes happen on the UI
 * thread.
 */
package com.daldarel.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldarel.adapter.WifiInfoAdapter;
import com.daldarel.manager.DiskManager;
import com.daldarel.model.WifiInfoEntity;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WifiRepeaterSettingsActivity extends BaseDrawerActivity implements
		Runnable {

	/**
	 * Backing list for the adapter and for item clicks, which index it by list position. It is
	 * only cleared and refilled on the UI thread, in onPostExecute.
	 */
	private List<WifiInfoEntity> mWifiINfos = new ArrayList<WifiInfoEntity>();
	private LayoutInflater mInflater;
	private EditText mPasswrod;
	private CheckBox showpwd;
	private ProgressDialog mProgressDialog;
	private TextView mSelectNetwork;
	private LinearLayout mScanning;

	private DiskManager mDiskManager;

	private WifiInfoAdapter adapter;

	/**
	 * Shared request body for ConnectWifi, rebuilt on every call and then read by the posting
	 * thread.
	 */
	private List<NameValuePair> parameters = new ArrayList<NameValuePair>();

	private Timer mTimer = new Timer();

	// router - 0, repeater - 2
	private String WAN_OP_MODE = "";

	private String Network = "";

	private ListView mWifiNetworkList;

	/**
	 * Taken from the base info and used 90 seconds after a connect to rejoin the disk's own
	 * network.
	 */
	private String mDiskSSID;
	private String mDiskKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getIntent();

		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);
		// Add this screen's layout into the drawer's content frame
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.activity_wifi_repeater_settings, null,
				false);
		mainLayout.addView(header);

		setupView();
		mInflater = LayoutInflater.from(this);
		mDiskManager = DiskManager.getInstance();
		// The fetch must stay off the UI thread; its text comes back as mHandler message 1.
		new Thread(this).start();
	}

	@Override
	protected void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}

	private void setupView() {

		mSelectNetwork = (TextView) findViewById(R.id.selectNetwork);
		mScanning = (LinearLayout) findViewById(R.id.scanning);
		mWifiNetworkList = (ListView) findViewById(R.id.wifiListView);
		// Built while WAN_OP_MODE and Network are still empty; onPostExecute replaces it once the
		// base info has been parsed.
		adapter = new WifiInfoAdapter(this, mWifiINfos, WAN_OP_MODE, Network);
		mWifiNetworkList.setAdapter(adapter);

		mWifiNetworkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				final WifiInfoEntity obj = mWifiINfos.get(position);

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						WifiRepeaterSettingsActivity.this);
				View view = mInflater.inflate(
						R.layout.wifi_repeater_password_alert, null);
				mPasswrod = (EditText) view.findViewById(R.id.password);
				showpwd = (CheckBox) view.findViewById(R.id.showPassword);
				showpwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mPasswrod
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							mPasswrod
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});

				final String ssid = obj.getWifiName();
				final String encryption = obj.getEncrypt();
				// An open network ("no") gets no password view, so Connect reads whatever text the
				// hidden field holds, normally empty.
				if (encryption.equals("no")) {
					dialog.setView(null);
					mPasswrod.setVisibility(View.INVISIBLE);
				} else {
					dialog.setView(view);
				}
				dialog.setTitle(ssid);
				dialog.setNegativeButton("Cancel", null);
				dialog.setPositiveButton("Connect",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String pwd = mPasswrod.getText().toString();
								mProgressDialog = CommonHelper.showProgress(
										WifiRepeaterSettingsActivity.this,
										"Setting Wifi Repeater", false, null);
								// "1" goes out as WifiRepeater_WANAcceesType; the result arrives
								// later as handler message 2 or 3.
								ConnectWifi("1", encryption, ssid, pwd);

								Handler handler = new Handler();
								// This runs after 90000 ms whether the save succeeded or failed.
								// It closes the progress dialog and forces Wi-Fi back to mDiskSSID
								// and mDiskKey.
								handler.postDelayed(
										new Runnable() {

											@Override
											public void run() {
												CommonHelper.closeProgress();
												CommonHelper
														.showLongToast(
																WifiRepeaterSettingsActivity.this,
																"Switching network...");
												CommonHelper
														.ForceWifi(
																WifiRepeaterSettingsActivity.this,
																mDiskSSID,
																mDiskKey);

											}
										}, 90000); // start after 90 sec
							}
						});
				dialog.create().show();
			}
		});
	}

	private void ConnectWifi(final String type, final String Encryption,
			final String ssid, final String pwd) {

		// Clearing first keeps fields from an earlier attempt out of this request.
		parameters.clear();
		parameters.add(new BasicNameValuePair("Setting_value", "2"));
		parameters.add(new BasicNameValuePair("WifiRepeater_WANAcceesType",
				type));
		parameters.add(new BasicNameValuePair("WifiRepeater_ssid", ssid));
		// "no" sends only method "0". Any value containing "wpa2" in any case sends "4", and every
		// other value sends "2". Both encrypted cases add ciphersuite "2", format "1" and the key.
		// For example, "WPA2PSK" gives "4" and "WPA" gives "2".
		if (!Encryption.equals("no")) {
			if (Encryption.toLowerCase().contains("wpa2")) {
				parameters.add(new BasicNameValuePair(
						"WifiRepeater_Encryptionmethod", "4"));
				parameters.add(new BasicNameValuePair(
						"WifiRepeater_ciphersuite", "2"));
				parameters.add(new BasicNameValuePair("WifiRepeater_format","1"));
				parameters.add(new BasicNameValuePair("WifiRepeater_key", pwd));
			} else {
				parameters.add(new BasicNameValuePair(
						"WifiRepeater_Encryptionmethod", "2"));
				parameters.add(new BasicNameValuePair(
						"WifiRepeater_ciphersuite", "2"));
				parameters.add(new BasicNameValuePair("WifiRepeater_format","1"));
				parameters.add(new BasicNameValuePair("WifiRepeater_key", pwd));
			}
		} else {
			parameters.add(new BasicNameValuePair(
					"WifiRepeater_Encryptionmethod", "0"));
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The reboot GET is issued only after a successful post. Message 2 carries the
				// SSID, and message 3 reports failure.
				boolean status = mDiskManager.HTTPPostOTGInfo(
						"http://" + Constants.ROUTER_HOST + "/boafrm/Xiaoluo_Receive_LEO", parameters);
				if (status) {
					mDiskManager.HTTPGetOTGInfo("http://" + Constants.ROUTER_HOST + "/command/reboot");
					Message msg = new Message();
					msg.obj = ssid;
					msg.what = 2;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	public void parseWifiInfo(String Content) {

		// Records end with "&$&" and fields are split by "$#". The last piece after the final
		// separator is skipped. Field 0 is ignored, and fields 3 and 4 become a two-line channel
		// text. For example, "x$#Home$#aa$#6$#20$#AP$#WPA2$#80&$&" yields one entry with signal
		// 80.
		String[] wifis = Content.split("&\\$&");
		for (int i = 0; i < wifis.length - 1; i++) {
			String[] wifi = wifis[i].split("\\$\\#");
			WifiInfoEntity obj = new WifiInfoEntity();
			try {
				obj.setWifiName(wifi[1]);
				obj.setMac(wifi[2]);
				obj.setChannel(wifi[3] + "\n" + wifi[4]);
				obj.setType(wifi[5]);
				obj.setEncrypt(wifi[6]);
				// A short record or a non-numeric signal stops filling at that field, but the
				// partly filled entity is still added.
				obj.setSignal(Integer.parseInt(wifi[7]));
			} catch (Exception ex) {

			}

			mWifiINfos.add(obj);

		}

	}

	@Override
	public void run() {

		// Runs on the thread started in onCreate and hands its text, possibly null, to the UI
		// thread.
		String wifiInfo = mDiskManager
				.HTTPGetOTGInfo("http://" + Constants.ROUTER_HOST + "/getbaseinfo.htm");
		Message msg = new Message();
		msg.what = 1;
		msg.obj = wifiInfo;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// The codes are 1 for base info, 2 for a successful save, 3 for a failed save and 4
			// for showing the scanning indicator.
			switch (msg.what) {

			case 1:

				String wifiInfo = (String) msg.obj;
				if (wifiInfo == null || wifiInfo.length() == 0
						|| wifiInfo.split("\\$\\#\n").length < 15) {
					mTimer.cancel();
					CommonHelper.showLongToast(
							WifiRepeaterSettingsActivity.this, "No Connection");
					break;
				}
				String[] infos = wifiInfo.split("\\$\\#\n");
				// The limit of 2 keeps any later "=" inside the value, so "a=b=c" yields "b=c". A
				// line without "=" would have no index 1.
				WAN_OP_MODE = infos[0].split("=", 2)[1];
				Network = infos[14].split("=", 2)[1];
				System.out.println(WAN_OP_MODE + " " + Network);

				mDiskSSID = infos[4].split("=", 2)[1].replace("\"", "");
				mDiskKey = infos[8].split("=", 2)[1].replace("\"", "");
				System.out.println(mDiskSSID);
				// The scan starts only here, so the adapter built after it receives the parsed
				// mode and network.
				new updateListData().execute("");
				break;

			case 2:
				CommonHelper.closeProgress();
				alertDialogBox();
				break;

			case 3:
				CommonHelper.closeProgress();
				CommonHelper.showLongToast(WifiRepeaterSettingsActivity.this, "Save Fail");
				break;

			case 4:
				mScanning.setVisibility(View.VISIBLE);
				break;

			}
		}
	};

	private TimerTask mTask = new TimerTask() {

		public void run() {
			new updateListData().execute("");
		}
	};

	/**
	 * The dialog cannot be cancelled. Its OK button opens SettingsActivity with the REPEATER
	 * extra.
	 */
	public void alertDialogBox() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				WifiRepeaterSettingsActivity.this);

		// set title
		alertDialogBuilder.setTitle("Wifi Repeater");

		// set dialog message
		alertDialogBuilder
				.setMessage("Settings may take 2 minutes to apply")
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						Intent i = new Intent(
								WifiRepeaterSettingsActivity.this,
								SettingsActivity.class);
						i.putExtra("REPEATER_OR_ROUTER",
								SettingsActivity.REPEATER);
						startActivity(i);

					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	class updateListData extends AsyncTask<String, String, Boolean> {
		// The scan text is parsed into the list in onPostExecute, on the UI thread that owns it.
		private String wifiInfo;

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b;
			// The fetched text is kept in a field because onPostExecute receives only the Boolean.
			wifiInfo = mDiskManager
					.HTTPGetOTGInfo("http://" + Constants.ROUTER_HOST + "/Wifiinfo.htm");
			if (wifiInfo == null || wifiInfo.length() == 0) {
				b = false;
			} else {
				b = true;
			}

			return b;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Message 4 shows the scanning indicator until onPostExecute hides it.
			mHandler.sendEmptyMessage(4);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				mWifiINfos.clear();
				parseWifiInfo(wifiInfo);
				mSelectNetwork.setText("Select a Network");
				mScanning.setVisibility(View.INVISIBLE);
				// A fresh adapter is needed because WAN_OP_MODE and Network are passed in at
				// construction, and reassigning the fields does not update the old adapter.
				adapter = new WifiInfoAdapter(
						WifiRepeaterSettingsActivity.this, mWifiINfos,
						WAN_OP_MODE, Network);
				mWifiNetworkList.setAdapter(adapter);
			} else {
				mSelectNetwork.setText("No Options to Select");
				CommonHelper.showLongToast(WifiRepeaterSettingsActivity.this,
						"No Connection");
				// Emptying the list and notifying the current adapter removes entries from an
				// earlier scan.
				mWifiINfos.clear();
				adapter.notifyDataSetChanged();
				mScanning.setVisibility(View.INVISIBLE);
			}
		}
	}
}

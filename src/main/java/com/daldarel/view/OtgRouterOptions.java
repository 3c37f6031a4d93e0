/*
 * Screen where the user chooses how the OTG device connects to the WAN: DHCP, static or PPPoE.
 * Three toggle buttons act as one exclusive choice. Choosing DHCP posts the setting at once
 * through Setting, while static and PPPoE open OtgRouterSettingsActivity to collect more details.
 * Unless the launching intent asks for repeater mode, every onResume starts run() on a worker
 * thread to read the current mode. mHandler receives both that result (message 1) and the result
 * of the post (2 or 3), and on success offers a return to SettingsActivity.
 */
package com.daldarel.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.daldarel.manager.DiskManager;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OtgRouterOptions extends BaseDrawerActivity implements
		View.OnClickListener, Runnable {

	/**
	 * Only one toggle is checked at a time. onClick and the handler keep this rule by setting all
	 * three together.
	 */
	ToggleButton btn_toggle_dhcp, btn_toggle_static, btn_toggle_ppoe;
	private DiskManager mDiskManager;
	/**
	 * Rebuilt by Setting on each call and read by the posting thread it starts.
	 */
	private List<NameValuePair> parameters = new ArrayList<NameValuePair>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Inflate the layout into the content frame
		View v = inflater
				.inflate(R.layout.router_second_screen, null, false);

		mainLayout.addView(v);

		btn_toggle_dhcp = (ToggleButton) findViewById(R.id.toggle_dhcp);
		btn_toggle_static = (ToggleButton) findViewById(R.id.toggle_static);
		btn_toggle_ppoe = (ToggleButton) findViewById(R.id.toggle_ppoe);
		btn_toggle_dhcp.setOnClickListener(this);
		btn_toggle_static.setOnClickListener(this);
		btn_toggle_ppoe.setOnClickListener(this);

		mDiskManager = DiskManager.getInstance();

		// The launching intent must carry a "click" extra. In repeater mode, performClick flips
		// the DHCP toggle on and runs onClick, which posts DHCP mode straight away.
		if (getIntent().getStringExtra("click").equalsIgnoreCase(
				SettingsActivity.REPEATER)) {
			btn_toggle_dhcp.performClick();
		}
	}

	@Override
	protected void onResume() {
		// Outside repeater mode the current mode is fetched again on every resume, so returning
		// from OtgRouterSettingsActivity refreshes the toggles.
		if (!getIntent().getStringExtra("click").equalsIgnoreCase(
				SettingsActivity.REPEATER)) {
			new Thread(this).start();
			CommonHelper.showProgress(this, "Loading...");
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toggle_dhcp:
			// A click has already flipped the toggle. If it is now checked, DHCP was just chosen
			// and is posted as type "1".
			if (btn_toggle_dhcp.isChecked()) {
				btn_toggle_ppoe.setChecked(false);
				btn_toggle_static.setChecked(false);
				CommonHelper.showProgress(OtgRouterOptions.this,
						"Setting OTG to DHCP-Router Mode");
				Setting("1");
			} else {
				// A click on an already checked DHCP toggle unchecks it. This branch checks it
				// again without posting anything.
				btn_toggle_dhcp.setChecked(true);
				btn_toggle_ppoe.setChecked(false);
				btn_toggle_static.setChecked(false);
			}
			break;

		// Static mode is not posted here. The settings screen opened below collects the details,
		// with "static" as the Static_ppoe extra.
		case R.id.toggle_static:
			btn_toggle_dhcp.setChecked(false);
			btn_toggle_ppoe.setChecked(false);
			btn_toggle_static.setChecked(true);

			Intent i = new Intent(OtgRouterOptions.this,
					OtgRouterSettingsActivity.class);
			i.putExtra("Static_ppoe", "static");
			startActivity(i);
			break;

		case R.id.toggle_ppoe:
			btn_toggle_dhcp.setChecked(false);
			btn_toggle_static.setChecked(false);
			btn_toggle_ppoe.setChecked(true);

			Intent pppoeIntent = new Intent(OtgRouterOptions.this,
					OtgRouterSettingsActivity.class);
			pppoeIntent.putExtra("Static_ppoe", "ppoe");
			startActivity(pppoeIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the worker thread started in onResume and passes the raw reply to mHandler as
	 * message 1.
	 */
	@Override
	public void run() {
		// Fetch the wifiInfo from OTG disk
		String wifiInfo = mDiskManager
				.HTTPGetOTGInfo("http://" + Constants.ROUTER_HOST + "/getbaseinfo.htm");

		// Send message to Handler
		Message msg = new Message();
		msg.what = 1;
		msg.obj = wifiInfo;
		mHandler.sendMessage(msg);
	}

	/*
	 * Handler for receiving messages from Network Thread
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				CommonHelper.closeProgress();
				String wifiInfo = (String) msg.obj;
				// Field 9 is read below, so the reply needs at least 10 records. Otherwise a toast
				// is shown and the toggles stay as they were.
				if (wifiInfo == null || wifiInfo.length() == 0
						|| wifiInfo.split("\\$\\#\n").length < 10) {
					CommonHelper.showLongToast(OtgRouterOptions.this,
							"No Connection");
					break;
				}
				String[] infos = wifiInfo.split("\\$\\#\n");
				String WAN_DHCP = infos[9].split("=", 2)[1];

				// The value maps to a toggle: "0" is static, "1" is DHCP and "3" is PPPoE. Any
				// other value leaves all three unchanged.
				if (WAN_DHCP.equals("0")) {
					btn_toggle_dhcp.setSelected(false);
					btn_toggle_dhcp.setChecked(false);
					btn_toggle_ppoe.setSelected(false);
					btn_toggle_ppoe.setChecked(false);
					btn_toggle_static.setSelected(true);
					btn_toggle_static.setChecked(true);
				} else if (WAN_DHCP.equals("1")) {
					btn_toggle_dhcp.setChecked(true);
					btn_toggle_dhcp.setSelected(true);
					btn_toggle_ppoe.setSelected(false);
					btn_toggle_ppoe.setChecked(false);
					btn_toggle_static.setSelected(false);
					btn_toggle_static.setChecked(false);
				} else if (WAN_DHCP.equals("3")) {
					btn_toggle_dhcp.setSelected(false);
					btn_toggle_dhcp.setChecked(false);
					btn_toggle_ppoe.setChecked(true);
					btn_toggle_ppoe.setSelected(true);
					btn_toggle_static.setSelected(false);
					btn_toggle_static.setChecked(false);
				}

				break;

			case 2:
				CommonHelper.closeProgress();
				// On success the user is asked whether to go back to the main settings.
				alertDialogBox();
				break;
			case 3:
				CommonHelper.closeProgress();
				// On failure the screen stays open, so the toggles may still show the choice that
				// was not saved.
				CommonHelper.showLongToast(OtgRouterOptions.this, "save fail");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends only the WAN access type, with a fixed Setting_value of "3". The post runs on a new
	 * thread and its result comes back to mHandler as message 2 or 3.
	 */
	private void Setting(String type) {

		parameters.clear();
		parameters.add(new BasicNameValuePair("Setting_value", "3"));
		parameters.add(new BasicNameValuePair("router_WANAcceesType", type));

		// commit setting information
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean status = mDiskManager
						.HTTPPostOTGInfo(
								"http://" + Constants.ROUTER_HOST + "/boafrm/Xiaoluo_Receive_LEO",
								parameters);
				if (status) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();

	}

	/**
	 * The dialog cannot be cancelled. Yes opens SettingsActivity in router mode, and No just
	 * closes the dialog and keeps this screen.
	 */
	public void alertDialogBox() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Router Mode Setting");

		alertDialogBuilder
				.setMessage(
						" may take 2 minutes to apply.\n Want to keep default setting?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The REPEATER_OR_ROUTER extra tells SettingsActivity to open in router
						// mode.
						Intent i = new Intent(OtgRouterOptions.this,
								SettingsActivity.class);
						i.putExtra("REPEATER_OR_ROUTER",
								SettingsActivity.ROUTER);
						startActivity(i);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Cancel alert dialog
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		// show alert
		alertDialog.show();
	}

}

/*
 * Shows router and repeater buttons and highlights the current wireless mode. The mode comes from
 * the REPEATER_OR_ROUTER intent extra when one is present. Otherwise run() fetches getbaseinfo.htm
 * on a worker thread and mHandler parses the first line. The static WAN_OP_MODE holds the result,
 * and the router button passes it on to OtgRouterOptions. Both buttons open their own settings
 * screens.
 */
package com.daldarel.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldarel.manager.DiskManager;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

public class WirelessModeActivity extends BaseDrawerActivity implements
		Runnable {

	private DiskManager mDiskManager;

	// router - 0, repeater - 2
	public static String WAN_OP_MODE = "";
	public static String REPEATER = "2";
	public static String ROUTER = "0";
	Button btn_repeater;
	Button btn_router;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);

		// Add this screen's layout into the drawer's content frame
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.activity_wireless_mode, null,
				false);
		mainLayout.addView(header);

		TextView title = (TextView) findViewById(R.id.tv_text);
		title.setText("Wireless Mode");

		LinearLayout btn_otg = (LinearLayout) findViewById(R.id.btn_otg);
		btn_otg.setVisibility(View.INVISIBLE);

		LinearLayout btn_pohne = (LinearLayout) findViewById(R.id.btn_phone);
		btn_pohne.setVisibility(View.INVISIBLE);

		btn_router = (Button) findViewById(R.id.router);
		btn_repeater = (Button) findViewById(R.id.repeater);

		mDiskManager = DiskManager.getInstance();

		btn_router.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intOtgRouter = new Intent(WirelessModeActivity.this,
						OtgRouterOptions.class);
				// The current mode goes along as the "click" extra. It stays empty if no mode has
				// been read yet.
				intOtgRouter.putExtra("click", WAN_OP_MODE);
				startActivity(intOtgRouter);
			}
		});
		btn_repeater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intOtgWifiRepeater = new Intent(
						WirelessModeActivity.this,
						WifiRepeaterSettingsActivity.class);
				startActivity(intOtgWifiRepeater);
			}
		});

		// No network fetch is made when the extra is present. A value other than REPEATER or
		// ROUTER leaves the colours and the static mode as they were.
		if (getIntent().getStringExtra("REPEATER_OR_ROUTER") == null) {
			new Thread(this).start();
		} else {
			if (getIntent().getStringExtra("REPEATER_OR_ROUTER").equalsIgnoreCase(
					REPEATER)) {
				WAN_OP_MODE = REPEATER;
				btn_repeater.setBackgroundColor(getResources().getColor(
						R.color.setting_Router_Green));
				btn_router.setBackgroundColor(getResources().getColor(
						R.color.app_disable));
			} else if (getIntent().getStringExtra("REPEATER_OR_ROUTER")
					.equalsIgnoreCase(ROUTER)) {
				WAN_OP_MODE = ROUTER;

				btn_repeater.setBackgroundColor(getResources().getColor(
						R.color.app_disable));
				btn_router.setBackgroundColor(getResources().getColor(
						R.color.setting_Router_Green));
			}
		}

	}

	@Override
	public void run() {

		String wifiInfo = mDiskManager
				.HTTPGetOTGInfo("http://" + Constants.ROUTER_HOST + "/getbaseinfo.htm");
		Message msg = new Message();
		msg.what = 1;
		msg.obj = wifiInfo;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:

				// This closes any progress dialog CommonHelper is showing before the result is
				// handled.
				CommonHelper.closeProgress();

				String wifiInfo = (String) msg.obj;
				if (wifiInfo == null || wifiInfo.length() == 0
						|| !wifiInfo.split("\\$\\#\n")[0].contains("=")) {
					CommonHelper.showLongToast(WirelessModeActivity.this,
							"OTG Cloud not connected. Please check your Wifi Settings.");
					break;
				}

				// The text after the first "=" becomes the mode, so "k=2" gives "2" and the
				// repeater button turns green. Any other value leaves the colours unchanged.
				WAN_OP_MODE = wifiInfo.split("\\$\\#\n")[0].split("=", 2)[1];

				if (WAN_OP_MODE.equalsIgnoreCase(ROUTER)) {
					btn_repeater.setBackgroundColor(getResources().getColor(
							R.color.app_disable));
					btn_router.setBackgroundColor(getResources().getColor(
							R.color.setting_Router_Green));
				} else if (WAN_OP_MODE.equalsIgnoreCase(REPEATER)) {
					btn_repeater.setBackgroundColor(getResources().getColor(
							R.color.setting_Router_Green));
					btn_router.setBackgroundColor(getResources().getColor(
							R.color.app_disable));
				}

				break;

			}
		}
	};
}

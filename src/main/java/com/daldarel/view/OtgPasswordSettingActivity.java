/*
 * Screen for reading and changing the wireless SSID, security mode and password of the OTG device.
 * onCreate adds its layout to the drawer's content frame and starts run() on a worker thread,
 * which fetches the device's base info over HTTP. The result reaches mHandler on the main thread,
 * where it is parsed to prefill the form. Submit checks the input, then Setting posts the new
 * values from a second worker thread. That thread reports success or failure to the same handler
 * as message 2 or 3, and both outcomes close the screen.
 */
package com.daldarel.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.daldarel.manager.DiskManager;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OtgPasswordSettingActivity extends BaseDrawerActivity implements
	Runnable{
	
	/**
	 * Spinner labels. The position chosen, 0 or 1, becomes item_selected_id and picks the codes
	 * sent on submit.
	 */
	String[] array_spinner = { "None", "WPA2(APS)" };

	EditText etNetSSID, etPassword;
	Spinner spinner_security;
	Button btnSubmit, btnCancel;
	CheckBox chkShowPassword;
	ArrayAdapter<String> adapter;
	/**
	 * 0 means no security and 1 means WPA2. It is written by the spinner listener and read by the
	 * submit handler.
	 */
	int item_selected_id;
	private DiskManager mDiskManager;
	/**
	 * This list is shared with the posting thread that Setting starts, so Setting rebuilds it
	 * completely before starting that thread.
	 */
	private List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	String mSSID, mPassword;
	AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// content_frame is the container looked up in the drawer base layout, and this screen's
		// own layout is added into it.
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.activity_otg_password_setting, null,
				false);

		mainLayout.addView(v);

		getIntent();

		getWidgets();
		mDiskManager = DiskManager.getInstance();
		// The fetch runs off the main thread. The progress dialog shown next stays open until the
		// handler receives message 1.
		new Thread(this).start();
		CommonHelper.showProgress(this, "Loading...");

		adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, array_spinner);
		spinner_security.setAdapter(adapter);

		chkShowPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Switching between the visible and hidden password variations keeps the
						// text and only changes how it is shown.
						if (isChecked) {
							etPassword.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							etPassword.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}

					}
				});

		spinner_security.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The handler's own setSelection calls also reach this listener, so loading saved
				// settings goes through setNone or setWPA as well.
				item_selected_id = parent.getPositionForView(view);
				if (item_selected_id == 0) {
					setNone();
				} else {
					setWPA();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			String ENCRYPT, WPA_CIPHER_SUITE;

			@Override
			public void onClick(View v) {
				mSSID = etNetSSID.getText().toString();
				mPassword = etPassword.getText().toString();
				// The SSID is checked first. A password shorter than 8 characters is refused only
				// when WPA2 is chosen, so "abc1234" (7 characters) fails there, while any password
				// passes with None.
				if (mSSID.length() == 0) {
					Toast.makeText(OtgPasswordSettingActivity.this,
							"Please Enter Network SSID.", Toast.LENGTH_LONG)
							.show();
				} else if (item_selected_id == 1 && mPassword.length() < 8) {
					Toast.makeText(OtgPasswordSettingActivity.this,
							"Password is less than 8 characters.",
							Toast.LENGTH_LONG).show();
				} else {
					// Each choice maps to a fixed pair of codes. None sends an empty cipher suite.
					if (item_selected_id == 0) {
						ENCRYPT = "0";
						WPA_CIPHER_SUITE = "";
					} else {
						ENCRYPT = "3";
						WPA_CIPHER_SUITE = "2";
					}
					CommonHelper.showProgress(OtgPasswordSettingActivity.this,
							"Setting OTG-SSID,Password...");
					// This returns at once. The progress dialog stays up until the posting thread
					// sends message 2 or 3.
					Setting(mSSID, ENCRYPT, WPA_CIPHER_SUITE, mPassword);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Runs on the worker thread started in onCreate. It only fetches and hands the string to
	 * mHandler, so the views are touched only on the main thread.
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
	 * Handler for Network task
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: // When the disk information is fetched.
				CommonHelper.closeProgress();
				String wifiInfo = (String) msg.obj;
				// The fields below are read up to index 8, so the reply must split into at least 9
				// records on the "$#" plus newline separator. Otherwise the screen shows the
				// no-connection dialog instead of throwing.
				if (wifiInfo == null || wifiInfo.length() == 0
						|| wifiInfo.split("\\$\\#\n").length < 9) {
					AlertMsg();
					break;
				}

				String[] infos = wifiInfo.split("\\$\\#\n");
				// A limit of 2 keeps any "=" inside the value, so a record such as name="My=Net"
				// yields My=Net once the quotes are removed.
				String WLAN0_SSID = infos[4].split("=", 2)[1].replace("\"", "");
				String WLAN0_ENCRYPT = infos[5].split("=", 2)[1]; // "WPA2(APS)" = 4, NONE = 0
				String WLAN0_WPA_CIPHER_SUITE = infos[6].split("=", 2)[1];
				String WLAN0_WPA_PSK = infos[8].split("=", 2)[1].replace("\"", "");
				// check if public/private
				if (WLAN0_ENCRYPT.equals("4")) {

					// The password is filled only for cipher suite "2". Any other suite leaves the
					// form in its default state.
					if (WLAN0_WPA_CIPHER_SUITE.equals("2")) {
						spinner_security.setSelection(1);
						etPassword.setText(WLAN0_WPA_PSK);
						chkShowPassword.setEnabled(true);
					}

				} else if (WLAN0_ENCRYPT.equals("0")) {
					// With no encryption, the password box and the show-password box are disabled.
					spinner_security.setSelection(0);
					etPassword.setEnabled(false);
					chkShowPassword.setEnabled(false);
				}
				// The SSID is filled in for every encryption value, including values matched by
				// neither branch above.
				etNetSSID.setText(WLAN0_SSID);
				break;

			// Success: the device is expected to reboot, so the screen closes.
			case 2:
				CommonHelper.closeProgress();
				CommonHelper.showLongToast(OtgPasswordSettingActivity.this,
						"Succeed! Wait Disk Reboot...");
				finish();
				break;

			// On failure the screen also closes, without keeping what was typed.
			case 3:
				CommonHelper.closeProgress();
				CommonHelper.showLongToast(OtgPasswordSettingActivity.this,
						"Save Fail");
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Clearing the text here means a password typed earlier is not submitted once None is chosen.
	 */
	private void setNone() {
		etPassword.setEnabled(false);
		etPassword.clearFocus();
		etPassword.setText("");
		etPassword.setHint("");
		chkShowPassword.setEnabled(false);
	}

	/**
	 * Re-enables input but leaves any existing text, which keeps a prefilled password when the
	 * selection changes to WPA2.
	 */
	private void setWPA() {
		etPassword.setEnabled(true);
		etPassword.setFocusable(true);
		etPassword.setHint(R.string.enterpwd);
		chkShowPassword.setEnabled(true);
	}

	private void getWidgets() {
		etNetSSID = (EditText) findViewById(R.id.et_netSSID);
		etPassword = (EditText) findViewById(R.id.et_password);
		spinner_security = (Spinner) findViewById(R.id.spinner1);
		chkShowPassword = (CheckBox) findViewById(R.id.chk_ShowPassword);
		btnSubmit = (Button) findViewById(R.id.btn_OK);
		btnCancel = (Button) findViewById(R.id.btn_Cancel);
	}
	
	/**
	 * The dialog cannot be cancelled, so the only way out is OK, which closes the activity.
	 */
	private void AlertMsg() {
		alertDialog = new AlertDialog.Builder(this).create();

		// Setting Dialog Title
		alertDialog.setTitle("No Connection !");
		// Setting Dialog Message
		alertDialog.setMessage("Not Connected to OTG Cloud");
		// Setting OK Button
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK",
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,
		int which) {

		alertDialog.dismiss();
	
		finish();
		}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	private void Setting(final String ssid, final String ENCRYPT,
			final String WPA_CIPHER_SUITE, final String password) {

		// Clearing first means the list holds only this submission's five pairs, even after an
		// earlier submit.
		parameters.clear();
		parameters.add(new BasicNameValuePair("Setting_value", "1"));
		parameters.add(new BasicNameValuePair("password_ssid", ssid));
		parameters.add(new BasicNameValuePair("password_Encryptionmethod", ENCRYPT));
		parameters.add(new BasicNameValuePair("password_ciphersuite", WPA_CIPHER_SUITE));
		parameters.add(new BasicNameValuePair("password_pskValue", password));

		// commit setting information
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs here and not on the main thread. Its boolean result
				// becomes message 2 or 3 for mHandler.
				boolean status = mDiskManager.HTTPPostOTGInfo(
						"http://" + Constants.ROUTER_HOST + "/boafrm/Xiaoluo_Receive_LEO", parameters);
				if (status) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.otg_password_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}

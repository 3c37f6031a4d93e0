/*
 * Shows a Google Drive sign-in screen inside the drawer's content frame and, once an account name
 * is known, opens GoogleDriveListActivity with it and closes itself. The name comes from one of
 * two places. onCreate reads it from default shared preferences under "account_name". Otherwise
 * the login button starts the account chooser, and onActivityResult reads the picked name and
 * stores it. Both paths set the name on an OAuth2 credential scoped to Drive, and both check the
 * network before starting the next step.
 */
package com.daldarel.view;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.daldarel.util.CommonHelper;
import com.xyzw.otgdriver.R;

import java.util.Arrays;

public class GoogleDriveLoginActivity extends BaseDrawerActivity implements
		View.OnClickListener {

	private Button mLoginButton;
	static final int RESULT_STORE_FILE = 4;
	/**
	 * Request code sent with the chooser intent; onActivityResult only acts on results that carry
	 * this code.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 1;
	private GoogleAccountCredential mCredential;
	/**
	 * Empty means no account yet; onCreate only skips the login screen when the stored value is
	 * non-empty.
	 */
	private String accountName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Add your screen layout to the frame layout.
		View v = inflater.inflate(R.layout.activity_google_drive_login, null,
				false);
		mainLayout.addView(v);
		mLoginButton = (Button) findViewById(R.id.googleDrive_login_button);
		mLoginButton.setOnClickListener(this);
		TextView txtview = (TextView) findViewById(R.id.tv_text);
		txtview.setText("Google Drive");
		LinearLayout mLinearOTGlay = (LinearLayout) findViewById(R.id.btn_otg);
		mLinearOTGlay.setVisibility(View.INVISIBLE);
		LinearLayout mLinearLocal = (LinearLayout) findViewById(R.id.btn_phone);
		mLinearLocal.setVisibility(View.INVISIBLE);

		mCredential = GoogleAccountCredential.usingOAuth2(this,
				Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive"}));

		SharedPreferences wmbPreference = PreferenceManager
				.getDefaultSharedPreferences(this);
		wmbPreference.getBoolean("FIRSTRUN", true);
		accountName = wmbPreference.getString("account_name", "");
		// With a saved name but no network, the screen stays up with a toast, so the user can
		// retry through the login button.
		if (!accountName.equals("")) {
			if (CommonHelper.checkNetwork(GoogleDriveLoginActivity.this)) {
				mCredential.setSelectedAccountName(accountName);
				showGoogleDriveFiles();
			} else {
				CommonHelper.showShortToast(GoogleDriveLoginActivity.this,"The Internet Connection is not Available.");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.googleDrive_login_button:
			googleDriveLogin();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ACCOUNT_PICKER:
			// A cancelled chooser or a result without extras leaves the screen unchanged, waiting
			// for another tap.
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				accountName = data
						.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					mCredential.setSelectedAccountName(accountName);
					SharedPreferences wmbPreference = PreferenceManager
							.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = wmbPreference.edit();
					editor.putString("account_name", accountName);
					// commit writes synchronously, so the name is saved before
					// showGoogleDriveFiles finishes this activity, and a later onCreate finds it
					// and skips straight to the list.
					editor.commit();
					invalidateOptionsMenu();
					showGoogleDriveFiles();
				}
			}
			break;
		}
	}

	public void googleDriveLogin() {
		if (CommonHelper.checkNetwork(GoogleDriveLoginActivity.this)) {
			startActivityForResult(mCredential.newChooseAccountIntent(),
					REQUEST_ACCOUNT_PICKER);

		} else {
			CommonHelper.showShortToast(GoogleDriveLoginActivity.this,
					"The Internet Connection is not Available.");
		}
	}

	public void showGoogleDriveFiles() {
		Intent googleDriveIntent = new Intent(GoogleDriveLoginActivity.this,
				GoogleDriveListActivity.class);
		googleDriveIntent.putExtra("GoogleDriveAccountName", accountName);
		startActivity(googleDriveIntent);
		// Finishing removes the login screen from the back stack, so Back from the file list does
		// not return here.
		finish();
	}
}

/*
 * Every server call runs on a plain worker thread, and results come back through runOnUiThread.
 * mAuthInfo carries the pending request from the click to the next onResume. Shared preferences
 * carry the token pair and the Logout flag between launches. Any failure ends in a toast and
 * leaves the screen open for another try.
 */
package com.daldarel.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.WebAuthSession;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

/**
 * Drawer screen that links a Dropbox account and then hands over to DropBoxListActivity. The
 * login sends the user to Dropbox's authorize page and takes the access token on return; a
 * stored token pair links at once, unless the list screen's sign-out marked it "Logout".
 */
public class DropBoxLoginActivity extends BaseDrawerActivity implements
		View.OnClickListener {

	/**
	 * Every Dropbox call goes through this API.
	 */
	public static DropboxAPI<WebAuthSession> mApi;
	/**
	 * Set only on the UI thread and cleared by onResume, so one authorize round trip is redeemed
	 * at most once.
	 */
	private WebAuthSession.WebAuthInfo mAuthInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.activity_dropbox_login, null, false);
		mainLayout.addView(v);
		Button loginButton = (Button) findViewById(R.id.dropbox_login_button);
		loginButton.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_text)).setText("DropBox");
		findViewById(R.id.btn_otg).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_phone).setVisibility(View.INVISIBLE);

		// Made afresh on every onCreate and public static, so any class can reach the same
		// session. The server hosts come from Constants instead of the library defaults.
		mApi = new DropboxAPI<WebAuthSession>(new WebAuthSession(new AppKeyPair(
				Constants.DROPBOX_APP_KEY, Constants.DROPBOX_APP_SECRET),
				Constants.ACCESS_TYPE) {
			@Override
			public String getAPIServer() {
				return Constants.DROPBOX_API_HOST;
			}

			@Override
			public String getContentServer() {
				return Constants.DROPBOX_CONTENT_HOST;
			}

			@Override
			public String getWebServer() {
				return Constants.DROPBOX_WEB_HOST;
			}
		});

		SharedPreferences prefs = getSharedPreferences(Constants.ACCOUNT_PREFS_NAME, MODE_PRIVATE);
		String key = prefs.getString(Constants.ACCESS_KEY_NAME, null);
		String secret = prefs.getString(Constants.ACCESS_SECRET_NAME, null);
		// Links at once only when both token halves are stored and the Logout flag is not "true".
		// A flag that was never written reads as "" and counts as logged in.
		if (key != null && secret != null && !"true".equals(prefs.getString("Logout", ""))) {
			mApi.getSession().setAccessTokenPair(new AccessTokenPair(key, secret));
			showDropboxFiles();
		}
	}

	@Override
	public void onClick(View v) {
		if (!CommonHelper.checkNetwork(this)) {
			CommonHelper.showShortToast(this, Constants.NO_INTERNET);
			return;
		}
		// The request token is fetched off the main thread; the authorize page then opens in the
		// browser, and onResume takes the access token when the user comes back.
		new Thread(new Runnable() {
			public void run() {
				try {
					// getAuthInfo talks to the server, which Android forbids on the main thread.
					final WebAuthSession.WebAuthInfo info = mApi.getSession().getAuthInfo();
					runOnUiThread(new Runnable() {
						public void run() {
							mAuthInfo = info;
							// mAuthInfo is set before the browser opens, so it is ready when this
							// screen resumes.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
						}
					});
				} catch (DropboxException e) {
					e.printStackTrace();
					showLoginFailed();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		final WebAuthSession.WebAuthInfo info = mAuthInfo;
		if (info == null) {
			return;
		}
		// Cleared before the exchange starts, so a later resume, such as one after a failed token
		// request, does not retry the same request token.
		mAuthInfo = null;
		new Thread(new Runnable() {
			public void run() {
				try {
					mApi.getSession().retrieveWebAccessToken(info.requestTokenPair);
					AccessTokenPair tokens = mApi.getSession().getAccessTokenPair();
					// commit writes synchronously on this worker thread. Logout is reset to
					// "false" so the next launch links straight away.
					getSharedPreferences(Constants.ACCOUNT_PREFS_NAME, MODE_PRIVATE).edit()
							.putString(Constants.ACCESS_KEY_NAME, tokens.key)
							.putString(Constants.ACCESS_SECRET_NAME, tokens.secret)
							.putString("Logout", "false").commit();
					runOnUiThread(new Runnable() {
						public void run() {
							showDropboxFiles();
						}
					});
				} catch (DropboxException e) {
					e.printStackTrace();
					showLoginFailed();
				}
			}
		}).start();
	}

	private void showLoginFailed() {
		// Called from worker threads, so the toast is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				CommonHelper.showShortToast(DropBoxLoginActivity.this, "Unable to Login");
			}
		});
	}

	public void showDropboxFiles() {
		startActivity(new Intent(this, DropBoxListActivity.class));
		// Finishing removes the login screen, so Back from the list does not return here.
		finish();
	}
}

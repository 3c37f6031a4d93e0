/*
 * Static helpers that many screens share. One progress dialog lives in a static field: both show
 * methods close the previous dialog before opening another, and closeProgress clears the field.
 * The image options are built on first request and reused by every image load. The other helpers
 * keep no state: path and URL text, toasts, network and screen checks, folder deletion, starting
 * the main screens, and joining a Wi-Fi network.
 */
package com.daldarel.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.daldarel.manager.SambaManager;
import com.daldarel.manager.ScannerFileManager;
import com.daldarel.view.DropBoxLoginActivity;
import com.daldarel.view.FilesActivity;
import com.daldarel.view.GoogleDriveLoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.xyzw.otgdriver.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shared helpers: the one progress dialog, toasts, file names, navigation and the image options.
 */
public class CommonHelper {

	/**
	 * Holds the dialog, and with it the Context it was made on, until closeProgress sets it to
	 * null.
	 */
	private static ProgressDialog mProgressDialog;
	private static DisplayImageOptions mDisplayImageOptions;

	public static void initializeDisplayImageOptions() {
		// The default picture covers loading, an empty URI and a failed load. RGB_565 uses 2 bytes
		// a pixel against 4 for ARGB_8888.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic)
				.showImageForEmptyUri(R.drawable.default_pic)
				.showImageOnFail(R.drawable.default_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		// Built on first use, so callers need not call initializeDisplayImageOptions first.
		if (mDisplayImageOptions == null) {
			initializeDisplayImageOptions();
		}
		return mDisplayImageOptions;
	}

	/**
	 * The text after the last "/"; a folder URL ending in "/" gives "".
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * The text after the last ".", without the dot; "" when there is none.
	 */
	public static String getFileExtension(String fileName) {
		int dot = fileName.lastIndexOf(".");
		return dot == -1 ? "" : fileName.substring(dot + 1);
	}

	public static String getFileSize(long size) {
		return FilesActivity.getSizeSwitch(size);
	}

	/**
	 * Percent-encodes each path segment of a URL (a space becomes %20) and keeps the scheme, the
	 * host and every "/".
	 */
	public static String encodeString(String url, String charset) {
		int pathStart = url.indexOf("/", url.indexOf("://") + 3);
		if (pathStart == -1) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, pathStart));
		try {
			// The -1 limit keeps empty segments, so a trailing "/" survives. URLEncoder writes a
			// space as "+" and a literal "+" as %2B, so the replace turns only spaces into %20.
			// For example, /a b/c+d becomes /a%20b/c%2Bd.
			for (String segment : url.substring(pathStart + 1).split("/", -1)) {
				sb.append("/").append(URLEncoder.encode(segment, charset).replace("+", "%20"));
			}
		} catch (UnsupportedEncodingException e) {
			return url;
		}
		return sb.toString();
	}

	public static String getRootPath() {
		return "/storage";
	}

	public static String getPath() {
		return SambaManager.SDCARD;
	}

	/**
	 * Asks the media scanner to index the files of a folder that a copy has written to.
	 */
	public static void scanFile(Context ctx, String folder) {
		ScannerFileManager sfm = new ScannerFileManager(ctx);
		sfm.ScanFilePaths(sfm.getFilePaths(folder));
	}

	public static int getMetricsWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getMetricsHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Deletes a local folder with all it holds; true when it is gone.
	 */
	public static boolean deleteDirectory(File dir) {
		// listFiles gives null for a plain file or an unreadable folder; a plain file then goes
		// straight to its own delete.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Children are emptied before their parent, because File.delete refuses a
					// folder that still holds anything. Single failures are not reported; only the
					// final exists check decides the result.
					deleteDirectory(f);
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
		return !dir.exists();
	}

	public static ProgressDialog showProgress(Context ctx, String message) {
		return showProgress(ctx, message, false, null);
	}

	/**
	 * Shows the one progress dialog, closing any that is still open.
	 */
	public static ProgressDialog showProgress(Context ctx, String message,
			boolean cancelable, DialogInterface.OnCancelListener listener) {
		closeProgress();
		mProgressDialog = ProgressDialog.show(ctx, null, message, true,
				cancelable, listener);
		return mProgressDialog;
	}

	public static ProgressDialog showCancelableProgress(Context ctx,
			String message, boolean cancelable,
			DialogInterface.OnCancelListener listener,
			DialogInterface.OnClickListener onCancel) {
		closeProgress();
		mProgressDialog = new ProgressDialog(ctx);
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.setOnCancelListener(listener);
		// This listener runs when the button is tapped. The cancel listener runs when the dialog
		// is cancelled, for example by Back while cancelable is true.
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				onCancel);
		mProgressDialog.show();
		return mProgressDialog;
	}

	/**
	 * Safe to call when no dialog is open, or when its screen has gone.
	 */
	public static void closeProgress() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Cleared even when dismiss threw, so the dialog and its Context are no longer held and
		// the next show starts fresh.
		mProgressDialog = null;
	}

	public static void showLongToast(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean checkNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True for any connected network; it does not test whether the Internet is reachable.
		return info != null && info.isConnected();
	}

	/**
	 * The phone's Device storage, as the drawer opens it, where Paste is offered at once.
	 */
	public static void goToAllFilesLocal(Activity activity) {
		Intent intent = new Intent(activity, FilesActivity.class);
		intent.putExtra("storage", System.getenv("EXTERNAL_STORAGE"));
		activity.startActivity(intent);
	}

	/**
	 * The router's side of FilesActivity, where the user picks a disk.
	 */
	public static void goToAllFilesOTG(Activity activity) {
		Intent intent = new Intent(activity, FilesActivity.class);
		intent.putExtra("OTG_NAV", "");
		activity.startActivity(intent);
	}

	public static void goToGoogleDrive(Activity activity) {
		activity.startActivity(new Intent(activity, GoogleDriveLoginActivity.class));
	}

	public static void goToDropbox(Activity activity) {
		activity.startActivity(new Intent(activity, DropBoxLoginActivity.class));
	}

	/**
	 * Joins the phone back to the router's own Wi-Fi network.
	 */
	public static void ForceWifi(Context ctx, String ssid, String key) {
		WifiManager wifi = (WifiManager) ctx.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects a plain-text SSID and passphrase wrapped in double quotes.
		// With a null or empty key the network is added as open, with no key management.
		config.SSID = "\"" + ssid + "\"";
		if (key == null || key.length() == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + key + "\"";
		}
		int id = wifi.addNetwork(config);
		// The true argument disables the other saved networks so the phone joins this one;
		// reconnect then starts the join.
		wifi.enableNetwork(id, true);
		wifi.reconnect();
	}
}

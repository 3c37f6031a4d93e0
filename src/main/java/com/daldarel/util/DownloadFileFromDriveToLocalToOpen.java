/*
 * Downloads a Google Drive file by URL into the shared temporary download folder and then opens
 * it. onPreExecute shows a progress dialog, and doInBackground runs DownFile, which empties the
 * folder with deleteAllPrev, fetches through the Drive service's request factory and writes the
 * body with storeFile. The downloadSuccess field, set on the worker thread, decides in
 * onPostExecute whether the file is opened or a failure toast is shown; the Boolean passed along
 * is always true.
 */
package com.daldarel.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.daldarel.manager.SambaManager;
import com.daldarel.view.GoogleDriveListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadFileFromDriveToLocalToOpen extends AsyncTask<String, String, Boolean> {
	private String mFileName;
	private Context mContext;
	private boolean downloadSuccess = false;

	public DownloadFileFromDriveToLocalToOpen(String filename, Context context) {
		this.mFileName = filename;
		this.mContext = context;
	}

	/**
	 * Returns false when SambaManager.SDCARD is null; otherwise true unless an exception is
	 * caught, also when the folder is missing or empty. Only direct children are deleted, and
	 * failed deletes are ignored.
	 */
	public boolean deleteAllPrev() {
		boolean result = false;
		if (SambaManager.SDCARD == null) {
			downloadSuccess = false;
		} else {
			try {
				File file = new File(SambaManager.FileDownTemploadPath);
				if (file.isDirectory()) {
					File[] childFile = file.listFiles();
					if (childFile == null || childFile.length == 0) {
						return true;
					}
					for (File f : childFile) {
						f.delete();
					}
				}

				result = true;

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return result;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		{
			String downloadurl = params[0];
			DownFile(downloadurl, mFileName);
			return true;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		CommonHelper.showProgress(mContext, "Downloading...Please Wait!", false, null);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		CommonHelper.closeProgress();
		if (downloadSuccess) {
			OpenFile.getInstance(mContext).openFile(new File(SambaManager.FileDownTemploadPath, mFileName));
		} else {
			CommonHelper.showLongToast(mContext, Constants.DOWNLOAD_FAIL_FROM_DRIVE);
		}
		super.onPostExecute(result);
	}

	public boolean DownFile(String url, String title) {
		downloadSuccess = deleteAllPrev();

		InputStream iStream = null;
		if (downloadSuccess) {
			try {
				// A null GoogleDriveListActivity.mService throws here and lands in the general
				// catch, marking the download failed.
				HttpResponse resp = GoogleDriveListActivity.mService.getRequestFactory()
						.buildGetRequest(new GenericUrl(url)).execute();
				iStream = resp.getContent();
				try {

					File file = resolveInDir(SambaManager.FileDownTemploadPath, title);
					storeFile(file, iStream);
					System.out.println("filetitle:" + title);
				} finally {
					iStream.close();
				}

			} catch (IOException e) {
				downloadSuccess = false;
				e.printStackTrace();

			} catch (Exception e) {
				downloadSuccess = false;
			}

		}

		// Always false; callers learn the outcome from downloadSuccess.
		return false;
	}

	/**
	 * Compares canonical paths with a trailing separator, so a name such as ../x, which resolves
	 * outside the folder, throws; the separator also keeps a sibling like /tmp/dl2 from passing
	 * for /tmp/dl.
	 */
	private static File resolveInDir(String dirPath, String name) throws IOException {
		File file = new File(dirPath, name);
		String dir = new File(dirPath).getCanonicalPath();
		String target = file.getCanonicalPath();
		if (!target.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Copies in 1024-byte chunks; errors only clear downloadSuccess rather than propagate, so
	 * DownFile's catch never sees them.
	 */
	private void storeFile(File file, InputStream iStream) {
		OutputStream oStream = null;
		try {
			oStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int bytesRead;
			while (true) {
				bytesRead = iStream.read(buffer);
				if (bytesRead == -1)
					break;
				oStream.write(buffer, 0, bytesRead);
			}
			oStream.flush();
		} catch (Exception e) {
			downloadSuccess = false;
			e.printStackTrace();
		} finally {
			if (oStream != null) {
				try {
					oStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}
}

package com.daldarel.view;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.session.WebAuthSession;

/**
 * Signs in to Dropbox and holds the API that every Dropbox call goes through.
 */
public class DropBoxLoginActivity extends BaseDrawerActivity {

	public static DropboxAPI<WebAuthSession> mApi;
}

/*
 * Browses the Google Drive folders of the account named in the launching intent, lets the user
 * select files to copy, delete or open, and creates new folders. onCreate builds an OAuth2
 * credential and a Drive client, then getDriveContents starts a worker thread that runs
 * getCurrentDirectoryData. That method reads every page of the folder listing and posts
 * populateListView to the UI thread, which sorts the list and attaches a new adapter.
 * folderIdStack records the path from root to the folder on screen, and its last entry is the
 * target for paste, delete, new folder and reload. Copy fills static CopyFileAsyncTask fields that
 * other screens read, and the options menu is rebuilt from isSelect and that shared copy state.
 */
package com.daldarel.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.daldarel.adapter.GoogleDriveFileAdapter;
import com.daldarel.manager.CopyFileAsyncTask;
import com.daldarel.manager.DeleteFileAsyncTask;
import com.daldarel.model.CopyFileBean;
import com.daldarel.model.DeleteFileBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.daldarel.util.DownloadFileFromDriveToLocalToOpen;
import com.xyzw.otgdriver.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoogleDriveListActivity extends BaseDrawerActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Bound to accountName with the DRIVE scope, which requests full Drive access; it is used only
     * to build mService.
     */
    private GoogleAccountCredential mCredential;
    private ListView mGoogleDriveListView;
    /**
     * Selection mode flag: when true, a row click toggles its check mark instead of opening the
     * item, and the menu shows the selection actions.
     */
    private boolean isSelect;
    /**
     * Text field of the most recent new-folder dialog; createNewFolder reads the name from here,
     * so createNewFolderAlert must have run first.
     */
    private EditText mNewFolderEditText;
    /**
     * One progress dialog shared by folder loading and folder creation; getCurrentDirectoryData
     * dismisses it when a load ends.
     */
    private ProgressDialog mProgress;
    private GoogleDriveFileAdapter mAdapter;
    /**
     * Holds "Name", "Size" or "Category"; getComparator maps any other value to name order.
     */
    private String mComparatorType = "Name";
	/**
	 * These menu items are cached by onPrepareOptionsMenu and stay null until the menu is first
	 * prepared, which checkPasteMenu guards against.
	 */
	MenuItem menuSelect;
    MenuItem menuSelectAll;
    MenuItem menuUnselectAll;
    MenuItem menuPaste;
    MenuItem menuDelete;
    MenuItem menuCopy;
    MenuItem menuCopyToLocal;
    MenuItem menuCopyToOtg;
    MenuItem menuCopyToGoogleDrive;
    MenuItem menuCopyToDropbox;
    MenuItem menuNewFolder, menuCancel,menuSortBy;
    
    /**
     * Static, so other classes can reach the client; each onCreate replaces it with a client for
     * the current account.
     */
    public static Drive mService;
    public static HttpTransport httpTransport;
    /**
     * Items of the folder on screen, in displayed order: list positions from clicks index straight
     * into it, so it is sorted in place before the adapter is built.
     */
    private ArrayList<File> mResultList = new ArrayList<File>();
    /**
     * Folder ids from root down to the folder on screen; only non-refresh loads push an entry, and
     * the back key removes entries.
     */
    private ArrayList<String> folderIdStack = new ArrayList<String>();
    /**
     * Null or empty means no signed-in account, which makes onResume log out.
     */
    private String accountName = "";
    /**
     * Files chosen in selection mode, in click order; copy and delete act on this list.
     */
    private ArrayList<File> mUploadListData = new ArrayList<File>();
    /**
     * One flag per mResultList position, handed to the adapter so it can draw check marks.
     */
    public List<Boolean> mChecked = new ArrayList<Boolean>();
    
    /**
     * Request code for the consent screen launched when listing throws
     * UserRecoverableAuthIOException; onActivityResult matches on it.
     */
    static final int REQUEST_AUTHORIZATION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.activity_google_drive_list, null, false);
        frameLayout.addView(v);

        // getStringExtra returns null when the extra is absent; onResume's TextUtils.isEmpty check
        // treats that the same as an empty name.
        accountName = this.getIntent().getStringExtra("GoogleDriveAccountName");
        mGoogleDriveListView = (ListView) this.findViewById(R.id.google_drive_list);
        mGoogleDriveListView.setOnItemClickListener(this);
        mResultList = new ArrayList<File>();
        mProgress = new ProgressDialog(this);

        ((TextView) findViewById(R.id.tv_text)).setText("Google Drive");

        ((LinearLayout) findViewById(R.id.btn_logout)).setOnClickListener(this);

        mCredential = GoogleAccountCredential.usingOAuth2(this,
                Arrays.asList(new String[] {
                    DriveScopes.DRIVE
                }));

        mCredential.setSelectedAccountName(accountName);
        mService = getDriveService(mCredential);
        // The listing runs on a worker thread, so the list fills in only after populateListView
        // posts back to the UI thread.
        getDriveContents("root", false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (TextUtils.isEmpty(accountName)) {
            CommonHelper.showShortToast(this, "Unable to Login");
            logout();
        }

    }

    /** Once the user allows the app, the folder on screen is read again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A load that failed authorization still pushed its folder id, so the top of the stack is
        // the folder to read again; isRefresh true keeps it from being pushed a second time.
        if (requestCode == REQUEST_AUTHORIZATION && resultCode == RESULT_OK) {
            getDriveContents(folderIdStack.get(folderIdStack.size() - 1), true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the logout button is wired to this listener.
        switch (v.getId()) {
            case R.id.btn_logout:
                logout();
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isSelect) {
            // Assumes each row is a RelativeLayout whose second child (index 1) is the check
            // image; selectAll and unSelectAll rely on the same layout.
            RelativeLayout v = (RelativeLayout) view;
            ImageView check = (ImageView) v.getChildAt(1);
            File obj = mResultList.get(position);
            // The checked state comes from mChecked by position rather than from the view, so the
            // adapter and this handler agree on it.
            if ((mChecked.get(position)).booleanValue()) {
                check.setBackgroundDrawable(null);
                mChecked.set(position, false);
                // Removes by object equality with the File taken from mResultList at this
                // position.
                mUploadListData.remove(obj);
            } else {
                check.setBackgroundResource(R.drawable.icon_choice);
                mChecked.set(position, true);
                mUploadListData.add(obj);
            }

        } else {
            // Folders are recognised by the Drive folder MIME type, the same test used by the
            // comparators, getCategory and copySelectedFiles.
            if (mResultList.get(position).getMimeType().equals("application/vnd.google-apps.folder")) {
                if (CommonHelper.checkNetwork(this)) {
                	// Opening a folder resets the sort order to name.
                	updateComparator();
                    // isRefresh false pushes the opened folder onto folderIdStack once its listing
                    // finishes.
                    getDriveContents(mResultList.get(position).getId(), false);
                } else {
                    CommonHelper.showShortToast(this, "The Internet Connection is not Available.");
                }
            } else {
                // Any non-folder item is handed to DownloadFileFromDriveToLocalToOpen with its
                // title and download URL.
                DownloadFileFromDriveToLocalToOpen downlaodFile = new DownloadFileFromDriveToLocalToOpen(mResultList.get(position).getTitle(),
                        this);
                downlaodFile.execute(mResultList.get(position).getDownloadUrl());
            }
        }

    }

    /**
     * Logging out wipes stored preferences, then replaces this screen with the login screen.
     */
    private void logout() {
        clearKeys();
        goToLoginScreen();
    }

    private void clearKeys() {

        SharedPreferences googleDrivePreference = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = googleDrivePreference.edit();
        // clear removes every entry in the app's default SharedPreferences, not only Drive
        // entries; commit writes them synchronously.
        editor.clear();
        editor.commit();
    }

    private void goToLoginScreen() {
        Intent googleDriveLoginIntent = new Intent(this, GoogleDriveLoginActivity.class);
        startActivity(googleDriveLoginIntent);
        // finish removes this screen, so back from the login screen does not return here.
        finish();
    }

    /**
     * Builds the Drive client on a fresh HTTP transport with Gson JSON parsing and the root URL
     * from Constants, and keeps the transport in the static field.
     */
    private Drive getDriveService(GoogleAccountCredential credential) {
        httpTransport = AndroidHttp.newCompatibleTransport();
        return new Drive.Builder(
                httpTransport, new GsonFactory(), credential)
                .setRootUrl(Constants.DRIVE_ROOT_URL).build();
    }

    /**
     * Deletes one item by id on a new thread and only prints the outcome; no list reload or UI
     * update follows. The menu's delete goes through deleteSelectedFiles instead.
     */
    public void delete(String fileId) {
        final String fileID = fileId;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.files().delete(fileID).execute();
                    System.out.println("File Deleted");
                } catch (IOException e) {
                    System.out.println("An error occurred: " + e);
                }
            }
        });
        t.start();
    }

    /**
     * Selects every loaded file, sets every flag in mChecked to true, then paints the check icon
     * only on the rows currently attached to the ListView.
     */
    private void selectAll() {

        mUploadListData.clear();
        for (int i = 0; i < mResultList.size(); i++) {
            mUploadListData.add(mResultList.get(i));
        }

        initCheckData(true);

        for (int i = 0; i < mGoogleDriveListView.getChildCount(); i++) {
            RelativeLayout view = (RelativeLayout) mGoogleDriveListView.getChildAt(i);
            ImageView check = (ImageView) view.getChildAt(1);
            check.setBackgroundResource(R.drawable.icon_choice);

        }
    }

    /**
     * Also leaves selection mode and clears the check icon on every attached row.
     */
    private void unSelectAll() {
        isSelect = false;
        mUploadListData.clear();
        initCheckData(false);
        for (int i = 0; i < mGoogleDriveListView.getChildCount(); i++) {
            RelativeLayout view = (RelativeLayout) mGoogleDriveListView.getChildAt(i);
            ImageView check = (ImageView) view.getChildAt(1);
            check.setBackgroundDrawable(null);
        }
    }

    /**
     * Rebuilds mChecked to the size of mResultList with one value, keeping the same list object
     * that the adapter was given.
     */
    private void initCheckData(boolean checkValue) {
        mChecked.clear();
        for (int i = 0; i < mResultList.size(); i++)
            mChecked.add(i, Boolean.valueOf(checkValue));
    }

    /**
     * Shows the progress dialog on the calling thread, then fetches on a new thread; isRefresh
     * true reloads a folder without pushing it onto folderIdStack.
     */
    public void getDriveContents(String folderId, boolean isRefresh) {
        final String finallyFolderID = folderId;
        final boolean refresh = isRefresh;
        mProgress.setMessage("Retrieving Data...Please Wait!");
        mProgress.setIndeterminate(false);
        mProgress.setCancelable(false);
        mProgress.show();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                getCurrentDirectoryData(finallyFolderID, refresh);
            }
        });

        t.start();
    }

    /**
     * isCancelled true marks the copy as not completed and rebuilds the menu, which keeps paste
     * and cancel available; false marks it completed. The folder is then reloaded without pushing
     * it.
     */
    public void refreshList(String folderId, boolean isCancelled) {
        final boolean refresh = true;

        if (isCancelled) {
        	CopyFileAsyncTask.isCopyCompleted = false;
        	invalidateOptionsMenu();
        } else {
        	CopyFileAsyncTask.isCopyCompleted = true;
        }

        getDriveContents(folderId, refresh);
    }

    /**
     * Also used to ask again with "Folder already exist" and the typed name prefilled; Create with
     * a non-empty name calls createNewFolder, and an empty name only shows a toast.
     */
    public void createNewFolderAlert(String message, String folderName) {
        View newFolderAlertCustom = View.inflate(this,
                R.layout.create_new_folder_alert, null);
        mNewFolderEditText = (EditText) newFolderAlertCustom
                .findViewById(R.id.new_folder_edittext);
        mNewFolderEditText.setText(folderName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setView(newFolderAlertCustom);
        builder.setCancelable(false);
        builder.setPositiveButton("Create",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String enteredText = mNewFolderEditText.getText().toString();
                        if (!TextUtils.isEmpty(enteredText)) {
                            createNewFolder();
                        } else {
                            CommonHelper.showShortToast(GoogleDriveListActivity.this, "Folder name not entered");
                        }
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Leaves selection mode, rejects a name already used in the current listing, and otherwise
     * creates the folder on a worker thread inside the folder on screen. For example, with
     * "Photos" listed, typing "photos" matches case-insensitively and reopens the dialog.
     */
    public void createNewFolder() {
        if (isSelect) {
            isSelect = false;
            mUploadListData.clear();
            initCheckData(false);
        }
        final String enteredText = mNewFolderEditText.getText().toString();
        boolean exist = folderExistOrNot(enteredText);
        if (exist) {
            createNewFolderAlert("Folder already exist", enteredText);
        } else {
            mProgress.setMessage("Creating folder...");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The parent is the top of folderIdStack, read on the worker thread.
                        String parentId = folderIdStack.get(folderIdStack.size() - 1);
                        // A null id means the insert threw IOException inside createFolderInDrive.
                        if (createFolderInDrive(enteredText, parentId) == null) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    CommonHelper.showShortToast(GoogleDriveListActivity.this, "Folder not created");
                                }
                            });
                        }
                        // The folder is reloaded whether or not creation succeeded, and the
                        // blocking call is fine here because this already runs off the UI thread.
                        getCurrentDirectoryData(parentId, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    /**
     * Blocking network method meant for a worker thread; callers are getDriveContents and
     * createNewFolder's thread.
     */
    public void getCurrentDirectoryData(String folderId, boolean isRefresh) {
        mResultList = new ArrayList<File>();
        Drive.Files files = mService.files();
        Drive.Files.List request = null;

        // Pages are fetched until the next-page token is null or empty, each request carrying the
        // token of the one before, and every page is appended to a fresh mResultList. On an
        // IOException the token is cleared so the loop ends with whatever pages were already read.
        do {
            try {
                // The first pass has no request, so its token is null; each later pass takes the
                // token that the previous request received at the end of its pass. For example,
                // page one returns token T, the loop sees T, and the next request asks for the
                // page after T.
                request = files.list().setPageToken(request == null ? null : request.getPageToken());

                String queryStr;

                // The root listing also includes files shared with the user
                if (folderId.equals("root")) {
                    queryStr = "trashed = false and  ('" + folderId + "' in parents or sharedWithMe = true)";
                } else {
                    // The folder id is placed between single quotes in the Drive query, and
                    // trashed items are left out.
                    queryStr = "trashed = false and '" + folderId + "' in parents";
                }
                request.setQ(queryStr);

                FileList fileList = request.execute();

                // Each page's items are appended, so mResultList holds every page read before the
                // loop ended.
                mResultList.addAll(fileList.getItems());
                request.setPageToken(fileList.getNextPageToken());

            } catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
                request.setPageToken(null);
                // Opens the consent screen; onActivityResult reloads the folder if the user
                // accepts.
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);

            } catch (IOException e) {
                e.printStackTrace();
                if (request != null) {
                    request.setPageToken(null);
                }
                System.out.println("IOException");

            }
        } while ((request.getPageToken() != null) && (request.getPageToken().length() > 0));
        // The dialog is dismissed once the loop ends, whether the pages loaded or an error stopped
        // them.
        if (mProgress != null)
            mProgress.dismiss();
        // Only navigation loads push the id; refreshes and reloads after folder creation leave the
        // stack as it is.
        if (!isRefresh) {
            folderIdStack.add(folderId);
        }

        populateListView();
    }

    /**
     * Sorting, the check list and adapter replacement run on the UI thread, because
     * getCurrentDirectoryData runs on a worker thread.
     */
    private void populateListView() {
        runOnUiThread(new Runnable() {
            public void run() {
            	// Sorting before the adapter is built keeps click positions matching mResultList.
            	Collections.sort(mResultList, getComparator()); 
                // mChecked must track mResultList index for index, so it is rebuilt to all false
                // after each reload, here where the adapter reads it.
                initCheckData(false);
                // A new adapter is created for each load, around the freshly replaced mResultList.
                mAdapter = new GoogleDriveFileAdapter(GoogleDriveListActivity.this, mResultList, mChecked);
                mGoogleDriveListView.setAdapter(mAdapter);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSelect) {
                isSelect = false;
                mUploadListData.clear();
                initCheckData(false);
                mAdapter.notifyDataSetChanged();
            } else {

                if (folderIdStack.size() > 1) {
                    if (CommonHelper.checkNetwork(this)) {
                        folderIdStack.remove(folderIdStack.size() - 1);
                        String parentId = folderIdStack.get(folderIdStack.size() - 1);
                        folderIdStack.remove(folderIdStack.size() - 1);
                        updateComparator();
                        getDriveContents(parentId, false);
                    } else {
                        Toast.makeText(this, "The Internet Connection is not Available.", 1000).show();
                    }
                } else {
                    // At root, back falls through to the normal activity behaviour.
                    super.onBackPressed();
                }
            }
            // Returning true consumes the back key in every case handled above.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.context_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

        case R.id.select: {
        	isSelect = true;
            break;
        }
        case R.id.cancel: {
        	isSelect = false;
        	// Cancel drops the shared clipboard and marks the copy completed, which hides paste on
        	// the next menu rebuild.
        	CopyFileAsyncTask.isCopyCompleted = true;
            CopyFileAsyncTask.mSelectedFile.clear();
            break;
        }
        case R.id.select_all: {
            selectAll();
            break;
        }
        case R.id.unselect_all: {
            unSelectAll();
            break;
        }
        case R.id.paste: {
            if (CopyFileAsyncTask.mSelectedFile.size() > 0) {
                // Marks Google Drive as the paste destination in the shared task state before the
                // task starts.
                CopyFileAsyncTask.pasteTo = "googledrive";
                CopyFileAsyncTask task = new CopyFileAsyncTask(this);
                // The task receives the id of the folder on screen as the paste target.
                task.execute(folderIdStack.get(folderIdStack.size() - 1));
            } else {
                Toast.makeText(GoogleDriveListActivity.this, "No data to transfer", Toast.LENGTH_SHORT).show();
            }
            break;
        }
        case R.id.delete: {
            if (mUploadListData.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GoogleDriveListActivity.this);
                builder.setMessage("Are you sure you want to delete?");
                builder.setCancelable(true);
                // Confirming hands the selection to deleteSelectedFiles; cancelling also leaves
                // selection mode.
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteSelectedFiles();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        isSelect = false;
                        mUploadListData.clear();
                        initCheckData(false);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Toast.makeText(GoogleDriveListActivity.this, "Please select files to delete", Toast.LENGTH_LONG).show();
            }
            break;
        }
        case R.id.copy: {
            if (mUploadListData.size() > 0) {
                copySelectedFiles();
            } else {
                Toast.makeText(GoogleDriveListActivity.this, "Please select files to copy", Toast.LENGTH_LONG).show();
            }
            break;
        }
        case R.id.copy_to_local: {
            if (mUploadListData.size() > 0) {
                // The clipboard is filled before the local file screen is opened, so that screen
                // can paste it.
                copySelectedFiles();
                CommonHelper.goToAllFilesLocal(this);
            } else {
                Toast.makeText(GoogleDriveListActivity.this, "Please select files to copy", Toast.LENGTH_LONG).show();
            }
            break;
        }
        case R.id.copy_to_otg: {
            if (mUploadListData.size() > 0) {
                copySelectedFiles();
                CommonHelper.goToAllFilesOTG(this);
            } else {
                Toast.makeText(GoogleDriveListActivity.this, "Please select files to copy", Toast.LENGTH_LONG).show();
            }
            break;
        }
        case R.id.newFolder: {
            createNewFolderAlert("Create new folder", "");
            break;
        }
        case R.id.sortBy:{
        	showSortByAlert();
        	break;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
		return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		menuSelect = menu.getItem(0);
		menuSelectAll = menu.getItem(1);
		menuUnselectAll = menu.getItem(2);
		menuPaste = menu.getItem(3);
		menuDelete = menu.getItem(4);
		menuCopy = menu.getItem(5);
		menuCopyToLocal = menu.getItem(6);
		menuCopyToOtg = menu.getItem(7);
		menuCopyToGoogleDrive = menu.getItem(8);
		menuCopyToDropbox = menu.getItem(9);
		menuCancel = menu.getItem(10);
		menuNewFolder = menu.getItem(11);
		menuSortBy = menu.getItem(12);

		menuPaste.setVisible(false);
		menuCancel.setVisible(false);
        menuCopyToGoogleDrive.setVisible(false);
        menuCopyToDropbox.setVisible(false);
        menuSortBy.setVisible(false);

		if (!isSelect) {
			menuSelect.setVisible(true);
			menuSelectAll.setVisible(false);
			menuUnselectAll.setVisible(false);
			menuDelete.setVisible(false);
			menuCopy.setVisible(false);
			menuCopyToLocal.setVisible(false);
			menuCopyToOtg.setVisible(false);
		} else {
			menuSelect.setVisible(false);
			menuSelectAll.setVisible(true);
			menuUnselectAll.setVisible(true);
			menuDelete.setVisible(true);
			menuCopy.setVisible(true);
			menuCopyToLocal.setVisible(true);
			menuCopyToOtg.setVisible(true);
		}
		checkPasteMenu();
		return true;
	}

	/**
	 * Paste and cancel are shown only when the clipboard is not empty, it came from "local" or
	 * "otg", the copy is not completed and an account is signed in. For example, copiedFrom "otg"
	 * with isCopyCompleted false hides select and shows paste and cancel.
	 */
	public void checkPasteMenu() {
		if(menuPaste != null && menuCancel != null && menuSelect != null) {
	        if (CopyFileAsyncTask.mSelectedFile.size() > 0) {
	            if (CopyFileAsyncTask.copiedFrom.equals("local") || CopyFileAsyncTask.copiedFrom.equals("otg")) {
	                if (CopyFileAsyncTask.isCopyCompleted) {
	                	menuPaste.setVisible(false);
	                	menuCancel.setVisible(false);
	                } else {
	                	menuSelect.setVisible(false);
	                	if (!accountName.equals("")) {
	                		menuPaste.setVisible(true);
	                		menuCancel.setVisible(true);
	                    }
	                }
	            } else if (isSelect) {
	            	menuSelect.setVisible(false);
	            } else {
	            	menuSelect.setVisible(true);
	            }
	        } else if(isSelect) {
	        	menuSelect.setVisible(false);
	        } else if(!accountName.equals("")) {
	        	menuSelect.setVisible(true);
	        	menuNewFolder.setVisible(true);
	        } else {
	        	menuSelect.setVisible(false);
	        	menuNewFolder.setVisible(false);
	        }
		}
    }

    /**
     * Replaces the shared clipboard with one CopyFileBean per selected file: Drive id, title, size
     * (0 when Drive gives none), download URL as the source path, a folder flag and an empty
     * destination. It then leaves selection mode.
     */
    public void copySelectedFiles() {
        CopyFileAsyncTask.copiedFrom = "googledrive";
        CopyFileAsyncTask.isCopyCompleted = false;
        CopyFileAsyncTask.mSelectedFile.clear();
        for (int i = 0; i < mUploadListData.size(); i++) {
            CopyFileBean fileBean = new CopyFileBean();
            fileBean.setfileId(mUploadListData.get(i).getId());
            fileBean.setFileName(mUploadListData.get(i).getTitle());
            if (mUploadListData.get(i).getFileSize() == null) {

                fileBean.setFileSize(0L);
            } else {

                fileBean.setFileSize(mUploadListData.get(i).getFileSize().longValue());
            }
            fileBean.setFileSourcePath(mUploadListData.get(i).getDownloadUrl());
            fileBean.setIsDir(mUploadListData.get(i).getMimeType().equals("application/vnd.google-apps.folder"));
            fileBean.setFileDestinationPath("");
            CopyFileAsyncTask.mSelectedFile.add(fileBean);
        }

        isSelect = false;
        mUploadListData.clear();
        initCheckData(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Compares titles case-insensitively against every loaded item, files as well as folders.
     */
    public boolean folderExistOrNot(String folderName) {
        boolean exist = false;

        for (int i = 0; i < mResultList.size(); i++) {
            String fileName = mResultList.get(i).getTitle();
            if (fileName.equalsIgnoreCase(folderName)) {
                exist = true;
                break;
            }

        }
        return exist;
    }

    /**
     * Blocking insert meant for a worker thread; the parent is set only for a non-empty id.
     * Returns the new folder's id, or null when the insert throws IOException.
     */
    public String createFolderInDrive(String currentFolderName,
    		String parentFolderId) {
        String newCreatedFolderId = null;
        try {
            File body = new File();
            body.setTitle(currentFolderName);
            body.setMimeType("application/vnd.google-apps.folder");

            if (parentFolderId != null && parentFolderId.length() > 0) {
                body.setParents(
                        Arrays.asList(new ParentReference().setId(parentFolderId)));
            }
            File file = mService.files().insert(body).execute();
            newCreatedFolderId = file.getId();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newCreatedFolderId;
    }
    
    /**
     * Each DeleteFileBean carries the Drive id in its source path field. The selection is cleared
     * as soon as the task starts, not when it finishes.
     */
    public void deleteSelectedFiles() {
        ArrayList<DeleteFileBean> mDeleteList = new ArrayList<DeleteFileBean>();
        for (int i = 0; i < mUploadListData.size(); i++) {
            DeleteFileBean fileBean = new DeleteFileBean();
            fileBean.setFileName(mUploadListData.get(i).getTitle());
            fileBean.setFileSourcePath(mUploadListData.get(i).getId());
            mDeleteList.add(fileBean);
        }
        DeleteFileAsyncTask task = new DeleteFileAsyncTask(this, mDeleteList, "googledrive", false);
        task.execute(folderIdStack.get(folderIdStack.size() - 1));
        isSelect = false;
        mUploadListData.clear();
        initCheckData(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Folders are tested first by MIME type, then the title's extension against the photo, video,
     * music and document lists in that order, and the first match wins. comparatorCategory
     * compares these values numerically, so their order sets the group order.
     */
    public int getCategory(File file) {
    	String extension = CommonHelper.getFileExtension(file.getTitle());
    	if(file.getMimeType().equals("application/vnd.google-apps.folder")) {
    		return Constants.COMPARATOR_CATEGORY_FOLDER;
    	} else if(Constants.PHOTO_EXTENSION.contains(extension)) {
        	return Constants.COMPARATOR_CATEGORY_PHOTO;
        } else if (Constants.VIDEO_EXTENSION.contains(extension)) {
        	return Constants.COMPARATOR_CATEGORY_VIDEO;
        } else if (Constants.MUSIC_EXTENSION.contains(extension)) {
        	return Constants.COMPARATOR_CATEGORY_AUDIO;
        } else if (Constants.DOCUMENT_EXTENSION.contains(extension)) {
        	return Constants.COMPARATOR_CATEGORY_DOCUMENT;
        }
    	return Constants.COMPARATOR_CATEGORY_UNKNOWN;
    }
    
    /**
     * Re-sorts the current list in place and redraws it; mAdapter must already exist, so at least
     * one load has to have finished.
     */
    public void setComparator(String comparatorType) {
    	mComparatorType = comparatorType;
        Collections.sort(mResultList, getComparator()); 
        mAdapter.notifyDataSetChanged();
    }

    public Comparator<File> getComparator() {

    	// This guard also keeps a null type out of the string switch below, which would throw.
    	if (TextUtils.isEmpty(mComparatorType)) {
    		mComparatorType = "Name";
        } 
    	switch (mComparatorType) {
        case "Name": {
            return comparatorName;
        }
        case "Size": {
        	return comparatorSize;
        }
        case "Category": {
        	return comparatorCategory;
        }
        }
        return comparatorName;
    }
    
    /**
     * The current sort type is preselected, and picking an entry applies it and closes the dialog.
     * An entry applies only if its text in Constants.SORT_BY_ITEMS is exactly "Name", "Size" or
     * "Category".
     */
    public void showSortByAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sort By");
        builder.setCancelable(true);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        int positionChecked = 0;
        
        switch (mComparatorType) {
        case "Name": {
        	positionChecked = 0;
        	break;
        }
        case "Size": {
        	positionChecked = 1;
            break;
        }
        case "Category": {
        	positionChecked = 2;
        	break;
        }
        }

        builder.setSingleChoiceItems(Constants.SORT_BY_ITEMS,
        		positionChecked, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (Constants.SORT_BY_ITEMS[which]) {
                            case "Name": {
                            	setComparator("Name");
                            	dialog.cancel();
                                break;
                            }
                            case "Size": {
                            	setComparator("Size");
                            	dialog.cancel();
                                break;
                            }
                            case "Category": {
                            	setComparator("Category");
                            	dialog.cancel();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }
    
	/**
	 * Called before each navigation, so every newly opened folder starts in name order.
	 */
	public void updateComparator() {
    	mComparatorType = "Name";
    }

    // Folders first, then files, each ordered by title
    private Comparator<File> comparatorName = new Comparator<File>() {
    	public int compare(File f1, File f2) {
    		// result starts at 1, which is the answer when only f2 is a folder. Titles are
    		// lowercased before compareTo, so "b.txt" against "A.txt" compares "b.txt" with
    		// "a.txt" and gives a positive result.
    		int result = 1;
    		boolean isFolderF1 = f1.getMimeType().equals("application/vnd.google-apps.folder") ? true : false;
    		boolean isFolderF2 = f2.getMimeType().equals("application/vnd.google-apps.folder") ? true : false;
    		if (isFolderF1 || isFolderF2) {
    			if(isFolderF1) {
    				if(isFolderF2) {
    					result = f1.getTitle().toLowerCase().compareTo(f2.getTitle().toLowerCase());
    				} else {
    					result = -1;
    				}
    			}
    		} else {
    			result = f1.getTitle().toLowerCase().compareTo(f2.getTitle().toLowerCase());
    		}
    		return result;
    	}
    };

    // Folders first by title, then files by size with unknown sizes first
    private Comparator<File> comparatorSize = new Comparator<File>() {
    	public int compare(File f1, File f2) {
    		// Between two files, the smaller size comes first, equal sizes give 0, and otherwise
    		// result stays 1. A file with no size sorts before one with a size, and two files
    		// without sizes give 0. For example, 100 bytes against 2048 bytes gives -1.
    		int result = 1;
    		boolean isFolderF1 = f1.getMimeType().equals("application/vnd.google-apps.folder") ? true : false;
    		boolean isFolderF2 = f2.getMimeType().equals("application/vnd.google-apps.folder") ? true : false;
    		if (isFolderF1 || isFolderF2) {
    			if(isFolderF1) {
    				if(isFolderF2) {
    					result = f1.getTitle().toLowerCase().compareTo(f2.getTitle().toLowerCase());
    				} else {
    					result = -1;
    				}
    			}
    		} else {
    			if((f1.getFileSize() != null) && (f2.getFileSize() != null)) {
    				if(f1.getFileSize().compareTo(f2.getFileSize()) < 0) {
    					result = -1;
    				} else if(f1.getFileSize().equals(f2.getFileSize())) {
    					result = 0;
    				}
    			} else if(f1.getFileSize() == null) {
    				if(f2.getFileSize() != null) {
    					result = -1;
    				} else {
    					result = 0;
    				}
    			}
    		}
    		return result;
    	}
    };

    // Folders first, then files grouped by category, extension and title
    private Comparator<File> comparatorCategory = new Comparator<File>() {
    	public int compare(File f1, File f2) {
    		int result = 1;
    		boolean isFolderF1 = f1.getMimeType().equals("application/vnd.google-apps.folder") ? true : false;
    		boolean isFolderF2 = f2.getMimeType().equals("application/vnd.google-apps.folder") ? true : false;
    		if (isFolderF1 || isFolderF2) {
    			if(isFolderF1) {
    				if(isFolderF2) {
    					result = f1.getTitle().toLowerCase().compareTo(f2.getTitle().toLowerCase());
    				} else {
    					result = -1;
    				}
    			} else {
    				result = 1;
    			}
    		} else {
    			// A lower category value sorts first. Within one category, extensions sort
    			// alphabetically, then titles. For example, "b.png" and "a.jpg" are both photos,
    			// and "jpg" sorts before "png", so "a.jpg" comes first.
    			int categoryF1 = getCategory(f1);
    	    	int categoryF2 = getCategory(f2);
    	    	String extensionF1 = CommonHelper.getFileExtension(f1.getTitle());
    	    	String extensionF2 = CommonHelper.getFileExtension(f2.getTitle());
    			if(categoryF1 == categoryF2) {
    				if(extensionF1.equalsIgnoreCase(extensionF2)) {
    					result = f1.getTitle().toLowerCase().compareTo(f2.getTitle().toLowerCase());
    				} else {
    					result = extensionF1.toLowerCase().compareTo(extensionF2.toLowerCase());	
    				}
    			} else if(categoryF1 <= categoryF2) {
    				result = -1;
    			} else {
    				result = 1;
    			}
    		}
    		return result;
    	}
    };

}

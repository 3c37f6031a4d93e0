/*
 * Gathers values shared across the app: hosts and a Drive root URL that Java system properties can
 * redirect, Dropbox preference keys and the session access type, file-extension lists, user-facing
 * messages, sort and category codes, choices for a copy whose target exists, and provider codes.
 * Every field is static, and all but mLoggedIn are final, though the final lists can still have
 * their contents changed.
 */
package com.daldarel.util;

import com.dropbox.client2.session.Session;
import com.google.api.services.drive.Drive;

import java.util.ArrayList;

public class Constants {

    /**
     * The router's address, for SMB and HTTP. The Java system property otg.router.host points it
     * at another machine.
     */
    public static final String ROUTER_HOST = System.getProperty("otg.router.host", "10.10.1.1");

    /**
     * The Drive API's root URL. The Java system property drive.root.url points it at another
     * server.
     */
    public static final String DRIVE_ROOT_URL = System.getProperty("drive.root.url",
            Drive.DEFAULT_ROOT_URL);

    /**
     * The Dropbox API, content and web hosts. The Java system properties dropbox.api.host,
     * dropbox.content.host and dropbox.web.host point them at another server.
     */
    public static final String DROPBOX_API_HOST = System.getProperty("dropbox.api.host",
            "api.dropbox.com");
    public static final String DROPBOX_CONTENT_HOST = System.getProperty("dropbox.content.host",
            "api-content.dropbox.com");
    public static final String DROPBOX_WEB_HOST = System.getProperty("dropbox.web.host",
            "www.dropbox.com");

    /**
     * Name of a preferences file and of two keys, next to the Dropbox session access type fixed at
     * DROPBOX.
     */
    public static final String ACCOUNT_PREFS_NAME = "prefs";
    public static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    public static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    public static final Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;

    /**
     * Created empty here; final fixes only the reference, so any code can add to or clear these
     * shared lists, and every reader sees the change.
     */
    public static final ArrayList<String> PHOTO_EXTENSION=new ArrayList<String>();
    
    public static final ArrayList<String> MUSIC_EXTENSION=new ArrayList<String>();
    
    public static final ArrayList<String> VIDEO_EXTENSION=new ArrayList<String>();
    
    public static final ArrayList<String> DOCUMENT_EXTENSION=new ArrayList<String>();
    
    public static final String DRIVER="DRIVER";
    /**
     * Fixed English text for dialogs and toasts, not taken from Android string resources.
     */
    public static final String OTG_NOT_CONNECTED = "Not Connected to OTG Cloud";
    public static final String NO_INTERNET = "The Internet Connection is not Available.";
    public static final String NEW_FOLDER_ALREADY_EXIST_MESSAGE = "Folder already exist";
    public static final String NEW_FOLDER_ALREADY_EXIST_TOAST = "Folder name not entered";
    public static final String COPY_EXIST_ALERT_MESSAGE = " already exist.";
    public static final String NEW_FOLDER_ALERT_MESSAGE = "Create new folder";
    public static final String DELETE_ALERT_MESSAGE = "Are you sure you want to delete?";
    public static final String DISK_SELECT = "Please select a disk";

    public static final String UIL_FILE_PATH_PREFIX = "file://";
    public static final String PICTURE_PATH_LIST = "picture_path_list";
    public static final String COMPARATOR_CATEGORY = "Category";
    public static final String COMPARATOR_NAME = "Name";
    public static final String COMPARATOR_SIZE = "Size";
    public static final String COMPARATOR_TYPE = "Type";
    public static final String SORT_BY = "Sort By";

    /**
     * String values for the three choices offered when a copy's destination name is already taken.
     */
    public static final String COPY_ALREADY_EXIST_REPLACE = "replace";
    public static final String COPY_ALREADY_EXIST_SKIP = "skip";
    public static final String COPY_ALREADY_EXIST_DUPLICATE = "duplicate";

    /**
     * Category codes run from 0 for folders to 5 for unknown types, so comparing codes orders
     * folders before photos, videos, audio and documents, with unknown last.
     */
    public static final int COMPARATOR_CATEGORY_FOLDER = 0;
    public static final int COMPARATOR_CATEGORY_PHOTO = 1;
    public static final int COMPARATOR_CATEGORY_VIDEO = 2;
    public static final int COMPARATOR_CATEGORY_AUDIO = 3;
    public static final int COMPARATOR_CATEGORY_DOCUMENT = 4;
    public static final int COMPARATOR_CATEGORY_UNKNOWN = 5;

    /**
     * All four names hold one value, so as keys they select the same entry; the same holds for the
     * four DEL_UPDATE names below.
     */
    public static final String PHOTOS_DEL_LIST = "PHOTOS_DEL_LIST";
    public static final String MUSIC_DEL_LIST = "PHOTOS_DEL_LIST";
    public static final String VIDEOS_DEL_LIST = "PHOTOS_DEL_LIST";
    public static final String DOCUMENTS_DEL_LIST = "PHOTOS_DEL_LIST";

    public static final String PHOTOS_DEL_UPDATE = "PHOTOS_DEL_UPDATE";
    public static final String MUSIC_DEL_UPDATE = "PHOTOS_DEL_UPDATE";
    public static final String VIDEOS_DEL_UPDATE = "PHOTOS_DEL_UPDATE";
    public static final String DOCUMENTS_DEL_UPDATE = "PHOTOS_DEL_UPDATE";

    public static final String PHOTO_FULL_SCREEN_URLS = "photoUrls";
    public static final String PHOTO_FULL_SCREEN_POSITION = "photoPosition";

    public static final String OVERRIDEMSG="File name with this name already exists.Do you want to replace this file?";
    public static final String DELETE_COUNT="DELETE_COUNT";
    
    /**
     * The only mutable field, one static flag shared by every reader in the process.
     */
    public static boolean mLoggedIn = false;

    public static final String HELP_URL = "http://www.vendor.example/images/retail-graphics/sky/SKY_UserGuide_V1.0.pdf";
    
    public static final String DOWNLOAD_FAIL_FROM_OTG = "Sorry. Couldn't download the file from OTG Cloud. Please  Try Again.";
    public static final String DOWNLOAD_FAIL_FROM_DRIVE = "Sorry, Couldn't download the file from Google Drive. Please Try Again.";
    
    /**
     * Choices in this order, so index 0 is Name, 1 is Size and 2 is Category; COMPARATOR_TYPE is
     * left out.
     */
    public static final String[] SORT_BY_ITEMS = {COMPARATOR_NAME, COMPARATOR_SIZE, COMPARATOR_CATEGORY};

    public static final String BUCKET_LIST_DATA = "bucket_list_data";
    public static final String BUCKET = "bucket";

    public static final String IDS = "IDS";

    public static final String PATHS = "PATHS";
    
    public static final String PROGRESS_MESSAGE = "Retrieving Data...Please Wait!";
    
    public static final String NO_CONTENT = "No Content";

    public static final String SIZES = "SIZES";
    

    public static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
	public static final String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    public static final String GOOGLE_DRIVE_FOLDER_MIMETYPE = "application/vnd.google-apps.folder";
    
    /**
     * The CP_ and DL_ sets hold the same four strings, so a CP_ value equals the DL_ value for the
     * same provider and either can be compared against the other.
     */
    public static final String CP_LOCAL = "local";
    public static final String CP_OTG = "otg";
    public static final String CP_GOOGLE_DRIVE = "googledrive";
    public static final String CP_DROPBOX = "dropbox";
    public static final String DL_LOCAL = "local";
    public static final String DL_OTG = "otg";
    public static final String DL_GOOGLE_DRIVE = "googledrive";
    public static final String DL_DROPBOX = "dropbox";
}

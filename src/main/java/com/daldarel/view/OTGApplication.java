/*
 * Sets up process-wide state once when the application starts, before any activity runs. onCreate
 * configures the Universal Image Loader singleton with memory and disk caches, has CommonHelper
 * prepare its display options, and fills the shared extension lists in Constants that other code
 * reads to sort files into photo, music, video and document groups. It also uses reflection to
 * clear a ViewConfiguration flag so the action bar shows its overflow menu.
 */
package com.daldarel.view;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;

import java.lang.reflect.Field;

public class OTGApplication extends Application {

	/**
	 * Byte budget for the image loader's memory cache, set only in initializeUniversalImageLoader
	 * and passed into its configuration.
	 */
	int memoryCacheSize;

	@Override
	public void onCreate() {
		super.onCreate();
		// ImageLoader.getInstance() must be initialised before any view asks it to display an
		// image, so this runs first and only once per process.
		initializeUniversalImageLoader();
		CommonHelper.initializeDisplayImageOptions();
		insertFileExtensions();
		getOverflowMenu();
	}

	public void initializeUniversalImageLoader() {

		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			// getMemoryClass gives the app's approximate heap limit in megabytes.
			int memClass = ((ActivityManager) getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			// The division happens before scaling, so a 64 MB class gives 64 / 8 = 8, then 8 MiB;
			// a 20 MB class gives 2 MiB, and any class under 8 gives 0.
			memoryCacheSize = memClass / 8 * 1024 * 1024;
		} else
			memoryCacheSize = 2 * 1024 * 1024;
		// One low-priority worker handles downloads in request order, and files are cached under
		// the app cache directory with MD5-hashed names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.threadPoolSize(1).memoryCacheSize(memoryCacheSize)
				.discCache(new UnlimitedDiscCache(getApplicationContext().getCacheDir()))
				.denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(getApplicationContext())).writeDebugLogs() // Remove  for release app
				.build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Each list is filled only while it is empty, so repeated calls add no duplicates. Entries are
	 * lower case and have no leading dot.
	 */
	public void insertFileExtensions(){
		if(Constants.PHOTO_EXTENSION.size() == 0){
			Constants.PHOTO_EXTENSION.add("jpg");
			Constants.PHOTO_EXTENSION.add("png");
			Constants.PHOTO_EXTENSION.add("gif");
			Constants.PHOTO_EXTENSION.add("bmp");	
		}
		
		if(Constants.MUSIC_EXTENSION.size() == 0){
			Constants.MUSIC_EXTENSION.add("aac");
			Constants.MUSIC_EXTENSION.add("mp3");
			Constants.MUSIC_EXTENSION.add("wav");
			Constants.MUSIC_EXTENSION.add("aiff");
			Constants.MUSIC_EXTENSION.add("ogg");
			Constants.MUSIC_EXTENSION.add("flac");
		}
		
		if(Constants.VIDEO_EXTENSION.size() == 0){
			Constants.VIDEO_EXTENSION.add("mp4");
			Constants.VIDEO_EXTENSION.add("mov");
			Constants.VIDEO_EXTENSION.add("mpeg");
			Constants.VIDEO_EXTENSION.add("mpg");
			Constants.VIDEO_EXTENSION.add("avi");
			Constants.VIDEO_EXTENSION.add("3gp");
		}
		
		if(Constants.DOCUMENT_EXTENSION.size() == 0){
			Constants.DOCUMENT_EXTENSION.add("pdf");
			Constants.DOCUMENT_EXTENSION.add("ppt");
			Constants.DOCUMENT_EXTENSION.add("pptx");
			Constants.DOCUMENT_EXTENSION.add("doc");
			Constants.DOCUMENT_EXTENSION.add("docx");
			Constants.DOCUMENT_EXTENSION.add("xls");
			Constants.DOCUMENT_EXTENSION.add("xlsx");
			Constants.DOCUMENT_EXTENSION.add("txt");
		}
	}
	
	/**
	 * Clearing the private sHasPermanentMenuKey flag makes the framework treat the device as
	 * having no hardware menu key, so the overflow button appears in the action bar.
	 */
	private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // If the framework has no such field, getDeclaredField throws and control goes to the
            // catch below.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
            	menuKeyField.setAccessible(true);
            	menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            // The failure is only printed, and the menu keeps the device's default behaviour.
            e.printStackTrace();
        }
    }
	
}

/*
 * Builds a left navigation drawer as an expandable list of six fixed groups, styles the action bar
 * around a drawer toggle, and turns taps on drawer entries into launches of file, media and
 * cloud-login activities. onCreate calls the setup methods in a fixed order: view lookup and the
 * child image map first, then the group list, then the group-to-children map, then the adapter and
 * listeners, and last the action bar and toggle. onChildClick flattens a group and child position
 * into one index from 0 to 11, and displayView switches on that index. The index order matches the
 * order of the twelve images placed in child_images.
 */
package com.daldarel.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldarel.adapter.NavDrawerExpandableListAdapter;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnChildClickListener so that initDrawer can register this activity as the receiver
 * for child taps.
 */
public class BaseDrawerActivity extends Activity implements
		ExpandableListView.OnChildClickListener {
	public String[] navMenuTitles;
	public DrawerLayout mDrawerLayout;
	public ActionBarDrawerToggle mDrawerToggle;
	/**
	 * The main ExpandableListView for the left drawer navigation for this
	 * application.
	 */
	public ExpandableListView expDrawerList;

	// nav drawer title
	public CharSequence mDrawerTitle;
	// used to store app title
	public CharSequence mTitle;
	/**
	 * Group titles in display order; the click handlers rely on their positions (0 Home, 1 Local,
	 * 2 OTG Cloud, 3 Categories, 4 Cloud, 5 Settings).
	 */
	List<String> groupList;
	/**
	 * Scratch list that loadChild replaces on every call; createCollection stores each new
	 * instance under its group.
	 */
	List<String> childList;
	/**
	 * LinkedHashMap keeps insertion order, so the groups stay in the same order as groupList.
	 */
	Map<String, List<String>> CategoriesCollection;
	public List<Integer> groupImages;
	private NavDrawerExpandableListAdapter adapterexpand;
	/**
	 * Keyed by nav_drawer_items titles; if two titles are equal, the later put overwrites the
	 * earlier image.
	 */
	public Map<String, Integer> child_images = new HashMap<String, Integer>();
	public Map<String, Integer> group_images = new HashMap<String, Integer>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_drawer);

		// Order matters: this call sets mDrawerLayout and expDrawerList, which initDrawer and
		// getActionDrawer use, and createCollection iterates the groupList that createGroupList
		// builds.
		getListItemswithImages();
		createGroupList();
		createCollection();
		initDrawer();
		getActionDrawer();

		mDrawerLayout.closeDrawers();
		adapterexpand = new NavDrawerExpandableListAdapter(this, groupList,
				CategoriesCollection, child_images);

		// The count comes from an adapter built from the same groupList, so each of the six groups
		// opens expanded.
		for (int i = 0; i < adapterexpand.getGroupCount(); i++) {
			expDrawerList.expandGroup(i);
		}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	public void getListItemswithImages() {
		// Both titles start as the activity's label.
		mTitle = mDrawerTitle = getTitle();
		// load slide menu items
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

		// The string array must have at least twelve entries, or indexing here throws
		// ArrayIndexOutOfBoundsException.
		child_images.put(navMenuTitles[0], R.drawable.local);
		child_images.put(navMenuTitles[1], R.drawable.microsd);
		child_images.put(navMenuTitles[2], R.drawable.usb_left_menu);
		child_images.put(navMenuTitles[3], R.drawable.microsd);
		child_images.put(navMenuTitles[4], R.drawable.sd_left_menu);
		child_images.put(navMenuTitles[5], R.drawable.pictures);
		child_images.put(navMenuTitles[6], R.drawable.video);
		child_images.put(navMenuTitles[7], R.drawable.audio);
		child_images.put(navMenuTitles[8], R.drawable.document);
		child_images.put(navMenuTitles[9], R.drawable.all_files);
		child_images.put(navMenuTitles[10], R.drawable.google);
		child_images.put(navMenuTitles[11], R.drawable.dropbox);

		// The view lookups depend on setContentView having already run in onCreate.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		expDrawerList = (ExpandableListView) findViewById(R.id.expandable_List_slidermenu);

	}

	public void getActionDrawer() {
		ActionBar bar = getActionBar();

		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.header_back));

		bar.setBackgroundDrawable(background);
		bar.setCustomView(R.layout.action_bar_custom);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));

		// The toggle links the drawer to the home/up icon, which uses the toggle drawable; the
		// same string resource serves as both the open and close accessibility description.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.toggle, R.string.desc_list_item_icon,// "open drawer
																// description"
																// for
																// accessibility
				R.string.desc_list_item_icon // "close drawer description" for
												// accessibility
		) {

			@Override
			public void onDrawerClosed(View view) {

				// A closed drawer shows "aa" as the title, and an open drawer shows an empty
				// title.
				getActionBar().setTitle("aa");

				// calling onPrepareOptionsMenu() to update the options menu
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {

				getActionBar().setTitle("");
				// calling onPrepareOptionsMenu() to update the options menu
				invalidateOptionsMenu();
			}
		};

		// Registering the toggle as the drawer listener is what delivers the open, close and slide
		// events to the overrides above.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	public void createGroupList() {
		groupList = new ArrayList<String>();
		groupList.add("Home");
		groupList.add("Local");
		groupList.add("OTG Cloud");
		groupList.add("Categories");
		groupList.add("Cloud");
		groupList.add("Settings");

	}

	/*
	 * This function builds the child items for each drawer group
	 */
	public void createCollection() {

		// Home and Settings have no children, so taps on them are handled by the group click
		// listener rather than by onChildClick.
		String[] Home = {};
		String LocalValues[] = { "Device", "microSD" };
		String[] DaldaRel = { "USB", "microSD", "SD Card" };

		String CategoriesValues[] = { "Pictures", "Videos", "Audio",
				"Documents", "All Files" };
		String[] CloudValues = { "Google Drive", "DropBox" };

		String[] Settings = {};

		CategoriesCollection = new LinkedHashMap<String, List<String>>();

		// Anything not matched above, including "Settings", falls to the last branch and gets an
		// empty child list.
		for (String group : groupList) {
			if (group.equals("Home"))
				loadChild(Home);
			else if (group.equals("Local"))
				loadChild(LocalValues);
			else if (group.equals("OTG Cloud"))
				loadChild(DaldaRel);
			else if (group.equals("Categories"))
				loadChild(CategoriesValues);
			else if (group.equals("Cloud"))
				loadChild(CloudValues);
			else
				loadChild(Settings);

			// loadChild creates a fresh list on each pass, so no two groups share a child list.
			CategoriesCollection.put(group, childList);
		}
	}

	public void loadChild(String[] CategoriesValues) {
		childList = new ArrayList<String>();
		for (String values : CategoriesValues) {
			childList.add(values);
		}
	}

	public void initDrawer() {

		expDrawerList.setAdapter(new NavDrawerExpandableListAdapter(this,
				groupList, CategoriesCollection, child_images));
		// Indicator bounds depend on the screen width, so they are set here once the list exists.
		setGroupIndicatorToRight();
		expDrawerList.setOnChildClickListener(this);
		expDrawerList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Positions 0 and 5 are Home and Settings in groupList order. Returning
						// false keeps the default expand/collapse behaviour.
						if (groupPosition == 0) {
							Intent intentHome = new Intent(
									BaseDrawerActivity.this, HomeActivity.class);
							startActivity(intentHome);
						}
						if (groupPosition == 5) {

							Intent intentSettings = new Intent(
									BaseDrawerActivity.this,
									SettingsActivity.class);
							startActivity(intentSettings);
						}
						return false;
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.base_drawer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Let the drawer toggle handle the Home/Up button first.
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;
		switch (item.getItemId()) {
		// The settings item is consumed, and no further action is taken.
		case R.id.action_settings:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Starts the activity for the selected nav drawer list item
	 * */
	private void displayView(int res) {
		// res is the flat index from onChildClick: 0–4 are storage, 5–9 are media categories, and
		// 10–11 are cloud logins.
		switch (res) {
		case 0:
			Intent internalStorage = new Intent(this,
					FilesActivity.class);
			// System.getenv returns null if the variable is unset; in that case the "storage"
			// extra is null.
			String storage = System.getenv("EXTERNAL_STORAGE");
			internalStorage.putExtra("storage", storage);
			startActivity(internalStorage);
			
			break;
		case 1:
			Intent externalStorage = new Intent(this,
					FilesActivity.class);
			String secondaryStorage = System.getenv("SECONDARY_STORAGE");
			externalStorage.putExtra("storage", secondaryStorage);
			startActivity(externalStorage);
			
			break;
		case 2:
			Intent intentUSB = new Intent(this,
					FilesActivity.class);
			// The OTG_NAV values "usb", "tf" and "sd" tell FilesActivity which OTG device to open,
			// and no storage path is passed.
			intentUSB.putExtra("OTG_NAV", "usb"); 
			startActivity(intentUSB);

			break;
		case 3:
			Intent intentmicroSD = new Intent(this,
					FilesActivity.class);
			intentmicroSD.putExtra("OTG_NAV", "tf"); 
			startActivity(intentmicroSD);
			break;
		case 4:
			Intent intentSD = new Intent(this,
					FilesActivity.class);
			intentSD.putExtra("OTG_NAV", "sd"); 
			startActivity(intentSD);
			break;

		case 5:
			Intent intentPhoto = new Intent(this, PhotoListActivity.class);
			startActivity(intentPhoto);
			break;

		case 6:
			Intent intentVideos = new Intent(this, VideoListActivity.class);
			startActivity(intentVideos);
			break;
		case 7:
			Intent intentAudio = new Intent(this, MusicListActivity.class);
			startActivity(intentAudio);
			break;
		case 8:
			Intent intentDocument = new Intent(this, DocumentListActivity.class);
			startActivity(intentDocument);
			break;
		case 9:
			// With no extras, FilesActivity receives neither a storage path nor an OTG_NAV value.
			Intent intentAllFiles = new Intent(this,
					FilesActivity.class);
			startActivity(intentAllFiles);
			break;

		case 10:
			Intent intentGoogleDrive = new Intent(this,
					GoogleDriveLoginActivity.class);
			startActivity(intentGoogleDrive);
			break;
		case 11:
			Intent intentDropbox = new Intent(this, DropBoxLoginActivity.class);
			startActivity(intentDropbox);
			break;

		default:
			break;
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);

	}

	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		adapterexpand = new NavDrawerExpandableListAdapter(this, groupList,
				CategoriesCollection, child_images);

		// Map the group/child position to a flat nav item index
		int result = 0;
		// Offsets are the child counts of the preceding groups. For example, group 3, child 2
		// gives 5 + 2 = 7, which opens MusicListActivity. Group 4, child 1 gives 10 + 1 = 11,
		// which opens DropBoxLoginActivity. Groups 0 and 5 have no children, so they never reach
		// this method.
		if (groupPosition == 1)
			result = childPosition;
		else if (groupPosition == 2)
			result = childPosition + 2;
		else if (groupPosition == 3)
			result = childPosition + 5;
		else if (groupPosition == 4)
			result = childPosition + 10;

		displayView(result);

		// Returning false reports the click as not consumed.
		return false;

	}

	private void setGroupIndicatorToRight() {
		/* Get the screen width */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: with widthPixels 1080 and density 3, width is 1040. The indicator then spans
		// from 1040 − 270 = 770 to 1040 − 120 = 920 pixels.
		int width = dm.widthPixels - 40;

		expDrawerList.setIndicatorBounds(width - getPixelsFromDips(90), width
				- getPixelsFromDips(40));
	}

	/**
	 * Rounds to the nearest pixel; for example, 40 dips at density 1.5 gives 60 + 0.5 = 60.5,
	 * which truncates to 60.
	 */
	public int getPixelsFromDips(float dips) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dips * scale + 0.5f);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen always starts with the drawer closed.
		mDrawerLayout.closeDrawer(expDrawerList);
		expDrawerList.clearFocus();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// When the menu has no visible items, the logo gets a fixed 95-pixel right margin.
		if (!menu.hasVisibleItems()) {
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ImageView logo = (ImageView) findViewById(R.id.actionBarLogo);

			rl.setMargins(0, 0, 95, 0);
			logo.setLayoutParams(rl);

		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the push-right animation to match the push-left transition used on entry.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}

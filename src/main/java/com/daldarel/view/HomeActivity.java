/*
 * Builds the home list from four parallel arrays, one row per index: title, MediaStore category,
 * icon, and the screen a tap opens. MediaStoreManager.init fills MediaInfo before the rows are
 * built. A SimpleAdapter then binds each row's title, icon and count text into the photo list row
 * layout.
 */
package com.daldarel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.daldarel.manager.MediaStoreManager;
import com.daldarel.manager.MediaStoreManager.FileCategory;
import com.daldarel.util.CategoryInfo;
import com.daldarel.util.CommonHelper;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher: the phone's pictures, videos and audio with the count and size the MediaStore
 * gives for each; a row opens its list screen.
 */
public class HomeActivity extends BaseDrawerActivity {

	/**
	 * All four arrays must keep the same length and order, because index i of each describes row i
	 * and onItemClick uses the tapped position as that index.
	 */
	private static final String[] TITLES = { "Pictures", "Videos", "Audio" };
	private static final FileCategory[] CATEGORIES = { FileCategory.Picture,
			FileCategory.Video, FileCategory.Music };
	private static final int[] ICONS = { R.drawable.pictures, R.drawable.video_folder,
			R.drawable.audio_folder };
	private static final Class<?>[] SCREENS = { PhotoListActivity.class,
			VideoListActivity.class, MusicListActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.activity_home, null, false);
		mainLayout.addView(v);
		TextView title = (TextView) findViewById(R.id.tv_text);
		title.setText("Home");
		findViewById(R.id.btn_otg).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_phone).setVisibility(View.INVISIBLE);

		MediaStoreManager media = new MediaStoreManager(this);
		media.init();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < TITLES.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("title", TITLES[i]);
			row.put("icon", ICONS[i]);
			// A category missing from MediaInfo gets an empty subtitle. Otherwise a count of 12,
			// for example, gives "12 Pictures, " followed by the size text from
			// FilesActivity.getSizeSwitch.
			CategoryInfo info = media.MediaInfo.get(CATEGORIES[i]);
			row.put("info", info == null ? "" : info.getCount() + " " + TITLES[i] + ", "
					+ CommonHelper.getFileSize(info.getSize()));
			rows.add(row);
		}
		ListView list = (ListView) findViewById(R.id.home_list);
		// SimpleAdapter treats the Integer under "icon" as a drawable resource id for the
		// ImageView.
		list.setAdapter(new SimpleAdapter(this, rows, R.layout.activity_photo_list_row,
				new String[] { "title", "icon", "info" }, new int[] { R.id.photo_title,
						R.id.photo_image, R.id.photo_subtitle }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header rows are added, so position runs from 0 to 2 and maps straight into
				// SCREENS.
				startActivity(new Intent(HomeActivity.this, SCREENS[position]));
			}
		});
	}
}

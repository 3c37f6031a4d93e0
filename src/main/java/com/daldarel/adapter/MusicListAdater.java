/*
 * Lists music folders, one row per key. The row title is the key and the subtitle is how many
 * MusicBeans the key maps to. setList must be called before the list is first drawn, because
 * getCount and getView read the map and key list it stores, and both are null until then. Row
 * order comes from the key list but the row count comes from the map's size, so every map key must
 * appear exactly once in the key list.
 */
package com.daldarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarel.model.MusicBean;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicListAdater extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private HashMap<String, ArrayList<MusicBean>> mMusicList;
	private ArrayList<String> mKey;

	public void setList(HashMap<String, ArrayList<MusicBean>> musicsList,
			ArrayList<String> key) {
		mMusicList = musicsList;
		mKey = key;

	}

	public MusicListAdater(Context ctx) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return mMusicList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMusicList.get(mKey.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;

		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.activity_photo_list_row,
					null);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.photo_title);
			holder.image = (ImageView) convertView
					.findViewById(R.id.photo_image);
			// Every row uses the same folder icon, so it is set only when a row is inflated, and a
			// reused row already has it.
			holder.image.setImageResource(R.drawable.audio_folder);
			holder.fileNumber = (TextView) convertView
					.findViewById(R.id.photo_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		String key = mKey.get(position);
		ArrayList<MusicBean> obj = mMusicList.get(key);
		if (obj != null && obj.size() != 0) {
			holder.fileName.setText(key);
			// For example, a key mapped to 12 beans shows the key as title and "12 Audio" below
			// it.
			holder.fileNumber.setText(new StringBuilder().append(obj.size())
					.append(" Audio").toString());
		} 

		return convertView;
	}

	public class HolderView {
		TextView fileName;
		ImageView image;
		TextView fileNumber;
	}

}

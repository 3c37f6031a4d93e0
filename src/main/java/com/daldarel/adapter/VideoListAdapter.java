/*
 * Lists video folders, one row per key. The title is the key and the subtitle is how many
 * VideosBeans the key maps to. setList must be called before the first draw, since both the map
 * and key list are null until then. getCount uses the map's size while rows are looked up through
 * the key list, so the two must hold the same keys, each once.
 */
package com.daldarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarel.model.VideosBean;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private HashMap<String, ArrayList<VideosBean>> mVideosList;
	private ArrayList<String> mKey;

	public void setList(HashMap<String, ArrayList<VideosBean>> videosList,
			ArrayList<String> key) {
		mVideosList = videosList;
		mKey = key;

	}

	public VideoListAdapter(Context ctx) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return mVideosList.size();
	}

	@Override
	public Object getItem(int position) {

		return mVideosList.get(mKey.get(position));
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
			// Every row uses the same video folder icon, so it is set only when a row is first
			// inflated.
			holder.image.setImageResource(R.drawable.video_folder);
			holder.fileNumber = (TextView) convertView
					.findViewById(R.id.photo_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		String key = mKey.get(position);
		ArrayList<VideosBean> obj = mVideosList.get(key);
		if (obj != null && obj.size() != 0) {
			holder.fileName.setText(key);
			// For example, a key mapped to 4 beans shows the key as title and "4 Videos" below.
			holder.fileNumber.setText(new StringBuilder().append(obj.size())
					.append(" Videos").toString());
		} 

		return convertView;
	}

	public class HolderView {
		TextView fileName;
		ImageView image;
		TextView fileNumber;
	}

}

/*
 * Lists photo folders, one row per key. The title is the key and the subtitle is how many
 * PhotoBeans the key maps to. setList must run before the first draw, since the map and key list
 * stay null until then. The row count comes from the map's size while the row order comes from the
 * key list, so each map key must appear once in the key list.
 */
package com.daldarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarel.model.PhotoBean;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private HashMap<String, ArrayList<PhotoBean>> mPhotosList;
	private ArrayList<String> mKey;

	public void setList(HashMap<String, ArrayList<PhotoBean>> photosList,
			ArrayList<String> key) {
		mPhotosList = photosList;
		mKey = key;

	}

	public PhotoListAdapter(Context ctx) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return mPhotosList.size();
	}

	@Override
	public Object getItem(int position) {

		return mPhotosList.get(mKey.get(position));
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
			// No icon is set here, unlike in the music and video list adapters, so the image view
			// shows whatever the row layout gives it.
			holder.image = (ImageView) convertView
					.findViewById(R.id.photo_image);
			holder.fileNumber = (TextView) convertView
					.findViewById(R.id.photo_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		String key = mKey.get(position);
		ArrayList<PhotoBean> obj = mPhotosList.get(key);
		if (obj != null && obj.size() != 0) {
			holder.fileName.setText(key);
			// For example, a key mapped to 7 beans shows "7 Pictures".
			holder.fileNumber.setText(new StringBuilder().append(obj.size())
					.append(" Pictures").toString());
		} 

		return convertView;
	}

	public class HolderView {
		TextView fileName;
		ImageView image;
		TextView fileNumber;
	}

}

/*
 * Lists document groups as rows, each keyed by a string and backed by a list of DocumentBean
 * entries; a row shows the key and how many documents the group holds. The map and an ordered key
 * list come in through setList, which must be called before the list view asks for a count, since
 * getCount reads the map directly.
 */
package com.daldarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarel.model.DocumentBean;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DocumentListAdapter extends BaseAdapter {
	private Context mContext;
	private HashMap<String, ArrayList<DocumentBean>> mDocumentsList;
	private ArrayList<String> mKey;
	private LayoutInflater mInflater;

	/**
	 * Stores both references as given. The key list fixes row order and must have an entry for
	 * every row that the map's size reports.
	 */
	public void setList(HashMap<String, ArrayList<DocumentBean>> documentsList,
			ArrayList<String> key) {
		mDocumentsList = documentsList;
		mKey = key;
	}

	public DocumentListAdapter(Context ctx) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDocumentsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDocumentsList.get(mKey.get(position));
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
			// Every row shares the same folder icon, so it is set once when the row is inflated
			// and stays on recycled views.
			holder.image.setImageResource(R.drawable.doc_folder);
			holder.fileNumber = (TextView) convertView
					.findViewById(R.id.photo_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		String key = mKey.get(position);
		ArrayList<DocumentBean> obj = mDocumentsList.get(key);
		// A null or empty group leaves the row's texts as they were; otherwise a key "Reports"
		// with three beans shows "Reports" and "3 Documents".
		if (obj != null && obj.size() != 0) {
			obj.get(0).getFilepath();

			holder.fileName.setText(key);
			holder.fileNumber.setText(obj.size() + " Documents");
		}
		return convertView;
	}

	public class HolderView {
		TextView fileName;
		TextView fileNumber;
		ImageView image;
	}

}

/*
 * Shows a list of setting labels, each with a right-arrow icon. Any label containing "Version"
 * instead gets the app's versionName appended and a transparent image. getItem returns the
 * position, not the label.
 */
package com.daldarel.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xyzw.otgdriver.R;

public class SettingListAdapter extends BaseAdapter {

	private Context mContext;
	private String[] setting_items;
	private static LayoutInflater inflater = null;

	public SettingListAdapter(Context c, String[] items) {
		mContext = c;
		setting_items = items;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return setting_items.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no text or icon
		// carries over from another position.
		Holder holder = new Holder();
		View rowView;
		rowView = inflater.inflate(R.layout.activity_settings_list, null);

		holder.tv = (TextView) rowView.findViewById(R.id.tvSetting_name);
		holder.img = (ImageView) rowView.findViewById(R.id.setting_image);

		holder.tv.setText(setting_items[position]);
		
		// The match is case-sensitive and can occur anywhere in the label. For example, "App
		// Version" with a versionName v shows "App Version v".
		if (setting_items[position].contains("Version")) {
			PackageInfo pInfo;
			try {
				pInfo = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(),0);
				String version = pInfo.versionName;
				holder.tv.setText(setting_items[position]+" "+version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		
			// A transparent image keeps the row's layout while showing no arrow on the version
			// line.
			holder.img.setImageResource(android.R.color.transparent);
		} else {
			holder.img.setImageResource(R.drawable.arror_right_blue);
		}

		return rowView;
	}

	public class Holder {
		TextView tv;
		ImageView img;
	}
}

/*
 * Lists Wi-Fi networks from WifiInfoEntity items. Each row shows the network name, a lock icon
 * unless encryption is "no", a signal icon chosen from three bands, and a choice icon when mode is
 * "2" and the name matches the given network. getView inflates a fresh row on every call, so each
 * row starts from the layout's own icon visibility and nothing carries over between positions.
 */
package com.daldarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarel.model.WifiInfoEntity;
import com.xyzw.otgdriver.R;

import java.util.List;

public class WifiInfoAdapter extends BaseAdapter {
	Context context;
	 List<WifiInfoEntity> mWifiInfo;
	 String mode;
	 String network;
	public WifiInfoAdapter(Context ctx, List<WifiInfoEntity> wifiInfo, String mode, String network){
		context = ctx;
		this.mWifiInfo = wifiInfo;
		this.mode=mode;
		this.network=network;
	}

	public LayoutInflater mInflater;

	class Holder {
		TextView wifiName;
		ImageView islocked;
		ImageView wifiSignal;
		ImageView choice_icon;
	}

	@Override
	public int getCount() {
		return mWifiInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mWifiInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder = new Holder();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.wifi_network_list, null);
		mHolder.wifiName = (TextView) view
				.findViewById(R.id.tvNetwork_name);
		mHolder.islocked = (ImageView) view.findViewById(R.id.isLocked);
		mHolder.wifiSignal = (ImageView) view.findViewById(R.id.wifiSignal);
		mHolder.choice_icon = (ImageView) view.findViewById(R.id.choice_icon);
		
		WifiInfoEntity obj = mWifiInfo.get(position);
		String wifiname = obj.getWifiName();
		mHolder.wifiName.setText(wifiname);
		String encryption = obj.getEncrypt();
		int signal = obj.getSignal();
		// The comparison is case-sensitive, so any other value keeps the lock icon visible.
		if (encryption.equals("no")) {
			mHolder.islocked.setVisibility(View.INVISIBLE);
		}
		
		// The bands work like this: below 30 picks icon 1, 30 to 49 picks icon 2, and 50 or more
		// picks icon 3. For example, a signal of 45 gets the middle icon.
		if (signal<30) {
			mHolder.wifiSignal.setBackgroundResource(R.drawable.wifi_signal_icon_1);
		}else if(signal>=30 && signal<50){
			mHolder.wifiSignal.setBackgroundResource(R.drawable.wifi_signal_icon_2);
		}else if (signal>=50) {
			mHolder.wifiSignal.setBackgroundResource(R.drawable.wifi_signal_icon_3);
		}
		
		// Double quotes are stripped so that a network name wrapped in quotes equals the bare
		// name. The result is written back to the field, so later calls see it already stripped.
		network=network.replaceAll("\"", "");
		// The mode check ignores case, but the name must match exactly.
		if(mode.equalsIgnoreCase("2") && network.equals(wifiname))
		{
			mHolder.choice_icon.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
}

package com.daldarel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldarel.manager.SambaManager;
import com.daldarel.model.PhotoBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.SynSimpleImageLoader;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<PhotoBean> mPhotoData;
	private SynSimpleImageLoader mSynSimpleImageLoader;
	private boolean isDriver;
	private int mCount;
	private List<Boolean> mChecked = new ArrayList<Boolean>();
	private LayoutInflater mInflater;

	public PhotoGridAdapter(Context ctx, boolean isdriver,
			List<PhotoBean> data, List<Boolean> mChecked) {
		mContext = ctx;
		mPhotoData = data;
		isDriver = isdriver;
		this.mChecked = mChecked;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mSynSimpleImageLoader = new SynSimpleImageLoader(mContext,
				mImagerLoadListener);
	}

	@Override
	public int getCount() {

		return mPhotoData.size();
	}

	@Override
	public Object getItem(int position) {

		return mPhotoData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Inflation and the id lookups happen only for new cells. A reused cell gets its
		// ViewHolder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater infator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infator.inflate(R.layout.activity_photo_grid_item,
					null);

			holder.checkView = (RelativeLayout) convertView
					.findViewById(R.id.checkView);
			holder.mPhoto = (ImageView) convertView.findViewById(R.id.photo);
			holder.mPhotoText = (TextView) convertView
					.findViewById(R.id.photo_text);
			holder.select = (ImageView) convertView
					.findViewById(R.id.select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mChecked.size();
		// Both branches set the background, so a reused cell never keeps a tick that belonged to
		// its earlier position.
		if(mChecked.get(position)){
			holder.select.setBackgroundResource(R.drawable.icon_choice);
		}else{
			holder.select.setBackgroundDrawable(null);
		}

		String path = mPhotoData.get(position).getFilePath();
		String name = CommonHelper.getFileName(path);
		// Drops the extension at the last dot, so "a.b.jpg" shows "a.b"; a name without a dot
		// shows whole.
		int dot = name.lastIndexOf(".");
		holder.mPhotoText.setText(dot == -1 ? name : name.substring(0, dot));
		// The loader is asked on every bind, so a reused cell is pointed at this position's image
		// rather than the one it showed before.
		if(isDriver){
			path = CommonHelper.encodeString(SambaManager.smbUrlToHttp(path),"utf-8");
			ImageLoader.getInstance().displayImage(path, holder.mPhoto,CommonHelper.getDisplayImageOptions());
		}else{
			ImageLoader.getInstance().displayImage("file://"+path, holder.mPhoto,CommonHelper.getDisplayImageOptions());
		}
		return convertView;
	}

	private class ViewHolder {
		public RelativeLayout checkView;
		ImageView mPhoto;
		TextView mPhotoText;
		public ImageView select;
	}

	/**
	 * Sets a bitmap handed back by SynSimpleImageLoader straight onto the ImageView it was loaded
	 * for.
	 */
	private SynSimpleImageLoader.OnImagerLoadListener mImagerLoadListener = new SynSimpleImageLoader.OnImagerLoadListener() {

		@Override
		public void OnImageLoad(ImageView img, Bitmap bitmap) {
			img.setImageBitmap(bitmap);
		}

		@Override
		public void OnError() {

		}
	};

}

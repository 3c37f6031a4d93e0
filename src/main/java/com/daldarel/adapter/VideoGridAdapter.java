/*
 * Backs a grid of videos. Each cell shows the file name, a tick when the parallel Boolean list is
 * true at that position, and, for local files, the thumbnail bitmap stored in the VideosBean
 * itself. Cells are reused through a Holder kept in each view's tag. The bean list and checked
 * list are held by reference, and the checked list needs an entry for every bean.
 */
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

import com.daldarel.manager.SambaManager;
import com.daldarel.model.VideosBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.SynSimpleImageLoader;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<VideosBean> mVideoData;
	private SynSimpleImageLoader mSynSimpleImageLoader;
	private boolean isDriver;
	private int mCount;
	private List<Boolean> mChecked = new ArrayList<Boolean>();

	public VideoGridAdapter(Context ctx, boolean isdriver,
			List<VideosBean> data, ArrayList<Bitmap> bitmapData, List<Boolean> mChecked) {
		mContext = ctx;
		mVideoData = data;
		isDriver = isdriver;
		this.mChecked = mChecked;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSynSimpleImageLoader = new SynSimpleImageLoader(mContext,
				mImagerLoadListener);
	}

	@Override
	public int getCount() {
		return mVideoData.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideoData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = mInflater.inflate(R.layout.activity_video_grid_item,
					null);
			mHolder.img = (ImageView) convertView
					.findViewById(R.id.video_image);
			mHolder.text = (TextView) convertView
					.findViewById(R.id.video_text);
			mHolder.checkView = (RelativeLayout) convertView
					.findViewById(R.id.checkView);
			mHolder.select = (ImageView) convertView
					.findViewById(R.id.select);
			
			convertView.setTag(mHolder);

		} else {
			mHolder = (Holder) convertView.getTag();
		}
		String path = mVideoData.get(position).getFilePath();
		// The name from CommonHelper.getFileName is shown as is, without the extension trimming
		// the photo grid applies.
		String name = CommonHelper.getFileName(path);
		// Both branches set the background, so a reused cell never keeps a tick from its earlier
		// position.
		if(mChecked.get(position)){
			mHolder.select.setBackgroundResource(R.drawable.icon_choice);
		}else{
			mHolder.select.setBackgroundDrawable(null);
		}
		if (isDriver) {
			String url= CommonHelper.encodeString(SambaManager.smbUrlToHttp(path),"utf-8");
		} else {
			// The bitmap is set on every bind, so a reused cell shows this position's thumbnail.
			// The bean must already hold its bitmap when the grid binds it.
			mHolder.img.setImageBitmap(mVideoData.get(position).getFileBitmap());
		}
		mHolder.text.setText(name);
		return convertView;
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

	class Holder {
		public RelativeLayout checkView;
		public ImageView select;
		ImageView img;
		TextView text;
	}
}

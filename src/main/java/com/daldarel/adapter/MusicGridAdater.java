/*
 * Backs a grid of music files. Each cell shows the file name taken from a MusicBean's path, plus a
 * tick icon when the matching entry in a parallel list of Booleans is true. The caller passes in
 * the bean list and the checked list, and the adapter keeps references to them, so edits the
 * caller makes appear on the next redraw. Cells are reused through a Holder kept in each view's
 * tag.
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

import com.daldarel.model.MusicBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.SynSimpleImageLoader;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.List;

public class MusicGridAdater extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<MusicBean> mMusicData;
	private SynSimpleImageLoader mSynSimpleImageLoader;
	private boolean isDriver;
	private int mCount;
	/**
	 * The constructor overwrites this with the caller's list. That list needs an entry for every
	 * data position, or List.get throws in getView.
	 */
	private List<Boolean> mChecked = new ArrayList<Boolean>();

	public MusicGridAdater(Context ctx, boolean isdriver,
			List<MusicBean> data, List<Boolean> mChecked) {
		mContext = ctx;
		mMusicData = data;
		isDriver = isdriver;
		this.mChecked = mChecked;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSynSimpleImageLoader = new SynSimpleImageLoader(mContext,
				mImagerLoadListener);
	}

	@Override
	public int getCount() {
		
		return mMusicData.size();
	}

	@Override
	public Object getItem(int position) {
		return mMusicData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;

		// A view that is passed back in already carries its Holder in its tag, so the findViewById
		// lookups only run when a fresh view is inflated.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = mInflater.inflate(R.layout.activity_music_grid_item,
					null);
			mHolder.checkView = (RelativeLayout) convertView
					.findViewById(R.id.checkView);
			mHolder.select = (ImageView) convertView
					.findViewById(R.id.select);
			mHolder.img = (ImageView) convertView
					.findViewById(R.id.music_grid_image);
			mHolder.tv_name = (TextView) convertView
					.findViewById(R.id.music_grid_text);

			convertView.setTag(mHolder);

		} else {
			mHolder = (Holder) convertView.getTag();
		}
		String path = mMusicData.get(position).getFilePath();
		// Both branches set the background, so a reused cell never keeps the tick of the position
		// it showed before.
		if(mChecked.get(position)){
			mHolder.select.setBackgroundResource(R.drawable.icon_choice);
		}else{
			mHolder.select.setBackgroundDrawable(null);
		}

		mHolder.tv_name.setText(CommonHelper.getFileName(path));
		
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
		TextView tv_name;

	}

}

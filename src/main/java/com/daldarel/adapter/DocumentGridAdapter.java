/*
 * Feeds a grid of document tiles from DocumentBean entries and a parallel list of selection flags.
 * Each tile shows the name taken from the bean's path, an icon chosen by the name's extension, and
 * a check mark when the flag at the same position is true. Tiles are recycled through a Holder
 * kept as the view tag.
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

import com.daldarel.model.DocumentBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.SynSimpleImageLoader;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.List;

public class DocumentGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<DocumentBean> mDocumentData;
	private int mCount;
	private LayoutInflater mInflater;
	private boolean isDriver;

	/**
	 * Replaced by the constructor's list and read by position, so it must be at least as long as
	 * the document list.
	 */
	private List<Boolean> mChecked=new ArrayList<Boolean>();
	private SynSimpleImageLoader mSynSimpleImageLoader;
	/**
	 * A loaded bitmap goes straight onto the target view; an error leaves the view as it was.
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

	public DocumentGridAdapter(Context ctx, boolean isdriver,List<DocumentBean> data,List<Boolean> mCheckedList) {
		mContext = ctx;
		mDocumentData = data;
		isDriver=isdriver;
		mChecked=mCheckedList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mSynSimpleImageLoader = new SynSimpleImageLoader(mContext,
				mImagerLoadListener);
	}

	@Override
	public int getCount() {
		return mDocumentData.size();
	}

	@Override
	public Object getItem(int position) {
		return mDocumentData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		// With no recycled tile, the layout is inflated and its children are cached in a Holder;
		// later calls get that Holder back from the tag.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = mInflater.inflate(
					R.layout.activity_document_grid_item, null);
			mHolder.img = (ImageView) convertView
					.findViewById(R.id.document_grid_image);
			mHolder.tv_name = (TextView) convertView
					.findViewById(R.id.document_grid_text);
			mHolder.checkView=(RelativeLayout)convertView.findViewById(R.id.checkView);
			mHolder.select=(ImageView)convertView.findViewById(R.id.select);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		String path = mDocumentData.get(position).getFilepath();
		
		// A recycled tile may still carry an earlier row's check mark, so the unselected case
		// clears it explicitly.
		if (mChecked.get(position)) {
			mHolder.select.setBackgroundResource(R.drawable.icon_choice);
		} else {
			mHolder.select.setBackgroundDrawable(null);
		}

		String name = CommonHelper.getFileName(path);
		mHolder.tv_name.setText(name);

		setDocImage(mHolder.img, name);

		return convertView;
	}

	class Holder {
		ImageView img;
		TextView tv_name;
		public RelativeLayout checkView;
		public ImageView select;
	}
	
	/**
	 * Suffix tests are case-sensitive, so "REPORT.PDF" gets the text icon, as does any unmatched
	 * name. "a.pptx" does not end with ".ppt", so it reaches the pptx branch.
	 */
	public void setDocImage(ImageView imgView,String name){
		if (name.endsWith(".pdf")) {
			imgView.setImageResource(R.drawable.pdf);
		} else if (name.endsWith(".ppt")) {
			imgView.setImageResource(R.drawable.ppt);
		} else if (name.endsWith(".pptx")) {
			imgView.setImageResource(R.drawable.pptx);
		} else if (name.endsWith(".doc")) {
			imgView.setImageResource(R.drawable.word);
		} else if (name.endsWith(".docx")) {
			imgView.setImageResource(R.drawable.wordx);
		} else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
			imgView.setImageResource(R.drawable.xlsfile);
		} else {
			imgView.setImageResource(R.drawable.text);
		}
	}
}

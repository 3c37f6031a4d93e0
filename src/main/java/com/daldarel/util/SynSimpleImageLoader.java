/*
 * Keeps a Context and a listener from its constructor and holds no image state of its own.
 */
package com.daldarel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds an image listener for the adapters; the images themselves are loaded by Universal Image
 * Loader.
 */
public class SynSimpleImageLoader {
	private Context mContext;
	private OnImagerLoadListener mListener;

	public SynSimpleImageLoader(Context ctx, OnImagerLoadListener listener) {
		mContext = ctx;
		mListener = listener;
	}

	/**
	 * OnImageLoad hands over the target view with its bitmap; OnError carries no detail of what
	 * failed.
	 */
	public interface OnImagerLoadListener {
		public void OnImageLoad(ImageView img, Bitmap bitmap);

		public void OnError();
	}
}

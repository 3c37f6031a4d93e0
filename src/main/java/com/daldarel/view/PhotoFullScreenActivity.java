/*
 * Shows a list of photo URLs full screen in a swipeable ViewPager, starting at the index passed in
 * the intent. getIntentValues must run before registerViews, because the adapter is built from
 * mPhotoUrls and the pager is positioned from mCurrentPhotoPosition. ImagePagerAdapter inflates
 * each page on demand, labels it with the file name minus its extension and fills it
 * asynchronously through the shared ImageLoader. DetailOnPageChangeListener keeps
 * mCurrentPhotoPosition in step with swipes.
 */
package com.daldarel.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.daldarel.util.CommonHelper;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;

public class PhotoFullScreenActivity extends BaseDrawerActivity {
	private ViewPager pager;
 	private ArrayList<String> mPhotoUrls;
	private int mCurrentPhotoPosition;
	/**
	 * Set by every completed load, so it holds whichever page finished last; because the pager
	 * also builds neighbouring pages, that need not be the page on screen.
	 */
	private Bitmap mCurrentBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);
		// Getting the layout inflater service.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflating the xml file to be used as a screen body.
		View v = inflater.inflate(R.layout.photo_full_screen, null, false);
		mainLayout.addView(v);
		getIntentValues();
		registerViews();
		this.getActionBar().hide();	 


	}

	public void getIntentValues() {
		mPhotoUrls = new ArrayList<String>();
		mPhotoUrls = getIntent().getStringArrayListExtra("photoUrls");
		// Defaults to the first photo when no position is passed.
		mCurrentPhotoPosition = getIntent().getIntExtra("photoPosition", 0);
	}

	public void registerViews() {
 		pager = (ViewPager) findViewById(R.id.photo_pager);
		pager.setAdapter(new ImagePagerAdapter(mPhotoUrls));
		pager.setCurrentItem(mCurrentPhotoPosition);
		pager.setOnPageChangeListener(new DetailOnPageChangeListener());
	}

	public class PagerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

	public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Keeps the field in step with swipes; getCurrentPage reads it back.
			mCurrentPhotoPosition = position;

		}

		public final int getCurrentPage() {
			return mCurrentPhotoPosition;
		}

	}

	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<String> mImageUrls;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<String> imageUrls) {
			this.mImageUrls = imageUrls;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the layout returned by instantiateItem, so it can be removed from the
			// container directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(
					R.layout.photo_full_screen_item, view, false);
			assert imageLayout != null;

			String currentImageUrl = mImageUrls.get(position);
			String currentImageFullName = CommonHelper
					.getFileName(currentImageUrl);
			// The label drops the text from the last '.', so "a.b.jpg" shows as "a.b"; a name
			// without a dot shows whole.
			int dot = currentImageFullName.lastIndexOf(".");
			String currentImageName = dot == -1 ? currentImageFullName
					: currentImageFullName.substring(0, dot);

			TouchImageView imageView = (TouchImageView) imageLayout
					.findViewById(R.id.photo_full_screen);
			imageView.setOnClickListener(new PagerClickListener());

			TextView imageName = (TextView) imageLayout
					.findViewById(R.id.full_photo_text);
			imageName.setText(currentImageName);

			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.photo_full_screen_progress);

			// Loading is asynchronous: the spinner shows when a load starts and hides on either
			// failure or completion.
			ImageLoader.getInstance().displayImage(currentImageUrl, imageView,
					CommonHelper.getDisplayImageOptions(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							mCurrentBitmap = loadedImage;
 							spinner.setVisibility(View.GONE);
						}
					});
			
			// The page layout itself is returned as the key object, which is why isViewFromObject
			// compares the view with it directly.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Adapter state is not saved, and restoreState ignores whatever it is given.
			return null;
		}

	}

}

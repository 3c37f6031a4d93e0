package com.daldarel.util;

import android.app.Activity;

import com.xyzw.otgdriver.R;

public class AnimUtil
{
	private static AnimUtil mAnimUtil;
	private Activity        mActivity;

	private AnimUtil(Activity ctx)
	{
		mActivity = ctx;
	}

	/**
	 * Keeps one instance, pointed at the Activity given by the latest call.
	 */
	public static AnimUtil getInstence(Activity aty)
	{

		if (mAnimUtil == null)
		{
			mAnimUtil = new AnimUtil(aty);
		}
		mAnimUtil.mActivity = aty;
		return mAnimUtil;
	}

	public void setActivityAnim()
	{
		mActivity.overridePendingTransition(R.anim.default_anim_in,
				R.anim.default_anim_out);
	}
}

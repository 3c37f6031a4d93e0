/*
 * A plain ImageView under its own name; the two-argument constructor lets layout XML inflate it.
 */
package com.daldarel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of a full-screen photo page.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

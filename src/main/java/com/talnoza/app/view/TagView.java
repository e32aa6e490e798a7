/*
 * A ViewGroup that reads an optional tag drawable from its TagView style attributes and keeps it
 * as a 35 dp square bitmap. Its onLayout is empty, so it does not position any child views.
 */
package com.talnoza.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.talnoza.app.R;
import com.talnoza.app.util.AppUtils;

public class TagView extends ViewGroup {

	private Bitmap mTag;
	private int dp1 = 0;

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		dp1 = AppUtils.dip2px(context, 1);
		// defStyleAttr is also used as the default style attribute when resolving these values.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagView, defStyleAttr, 0);
		// First attribute of the TagView styleable holds the tag image
		if (a.hasValue(0)) {
			mTag = AppUtils.toBitmap(a.getDrawable(0));
			// At a density of 2 this gives a 70 by 70 pixel bitmap.
			mTag = Bitmap.createScaledBitmap(mTag, dp1 * 35, dp1 * 35, true);
		}
		// The TypedArray must be recycled once its values have been read.
		a.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}
}

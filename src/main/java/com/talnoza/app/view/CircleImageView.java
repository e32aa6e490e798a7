/*
 * Clips its image to the largest centred circle and can paint a translucent circle over it;
 * showShelter and hideShelter only flip a flag and invalidate, leaving the drawing to onDraw.
 */
package com.talnoza.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image clipped to a circle; a shown shelter lays a translucent veil over it.
 */
public class CircleImageView extends ImageView {

	private final Path clip = new Path();
	private final Paint shelterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean shelter;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// CENTER_CROP applies only when the layout sets no android:scaleType, so the image fills
		// the circle unless overridden.
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		shelterPaint.setColor(0x55000000);
	}

	public void showShelter() {
		shelter = true;
		invalidate();
	}

	public void hideShelter() {
		shelter = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Radius is half the shorter side; e.g. 200 x 120 gives r = 60 centred at (100, 60).
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		clip.reset();
		clip.addCircle(cx, cy, r, Path.Direction.CW);
		// save and restore confine the clip to the image drawn by super.onDraw.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (shelter) {
			canvas.drawCircle(cx, cy, r, shelterPaint);
		}
	}
}

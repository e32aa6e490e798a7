/*
 * A non-cancelable dialog, centred on screen, that shows an animated loading image. show(Activity)
 * resets and starts the frame animation before displaying the dialog, and dismiss stops it.
 */
package com.talnoza.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.talnoza.app.R;

public class LoadingDialog extends Dialog {

	private AnimationDrawable animationDrawable;
	private ImageView iv_loading_img;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.loading_dialog);
		iv_loading_img = (ImageView) findViewById(R.id.iv_loading);// 加载动画
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCancelable(false);
	}

	public void show(final Activity activity) {
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		// The animation is read back from the background right after setting it, so
		// animationDrawable always follows the current resource.
		iv_loading_img.setBackgroundResource(R.drawable.mv_loading);
		animationDrawable = (AnimationDrawable) iv_loading_img.getBackground();
		// The start is posted to the UI thread through the activity, so it runs only after this
		// call on the UI thread returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						animationDrawable.start();
					}
				});
			}
		}).start();

		super.show();
	}

	@Override
	public void dismiss() {
		// Exceptions from stopping the animation or dismissing are caught and dropped here.
		try {
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			super.dismiss();
		} catch (Exception e) {
			e.getMessage();
		}
	}
}

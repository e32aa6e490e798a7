package com.talnoza.app.ui.doctor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.talnoza.app.R;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;

/**
 * Full-screen popup that shows one image with its description over a dimmed backdrop; an instance
 * is reused across shows.
 */
public class DoctorDisplayPop extends PopupWindow {

	private View popView;
	
	private ImageView iv_image;
	private TextView tv_description;
	
	public DoctorDisplayPop(Activity activity){
		super(activity);
		
		popView = LayoutInflater.from(activity).inflate(R.layout.pop_doctor_display, null);
		iv_image = (ImageView) popView.findViewById(R.id.iv_image);
		tv_description = (TextView) popView.findViewById(R.id.tv_description);
		
		setContentView(popView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		
		// Partly transparent black fills the whole window, so the screen behind shows through
		// dimmed.
		ColorDrawable dw = new ColorDrawable(0xbb000000);
		setBackgroundDrawable(dw);
		
		// any touch on the popup closes it
		popView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}

	/**
	 * Shows a local bitmap scaled to the display width. The passed bitmap is recycled here, or shown
	 * when it already has that width, so the caller must not use it afterwards.
	 */
	public void show(View container,Bitmap img,String desc){
		tv_description.setText(desc);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iv_image.setLayoutParams(lp);
		
		Point displaySize = AppContext.getInstance().getDisplaySize();
		int w = displaySize.x;
		// Height keeps the aspect ratio for the new width, e.g. a 400x300 image on a 1080-wide
		// display becomes 1080x810.
		int h = AppUtils.getImageHeightByWidth(img, w);
		Bitmap scaled = Bitmap.createScaledBitmap(img, w, h, true);
		// Recycling only after the scaled copy exists; done before, createScaledBitmap would read
		// a recycled bitmap. A bitmap already of that size comes back itself and is kept.
		if(scaled != img){
			img.recycle();
		}
		iv_image.setImageBitmap(scaled);
		
		showAtLocation(container, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Shows an image loaded from a path; an empty or null path falls back to the default user
	 * image.
	 */
	public void show(View container,String path,String desc){
		AppContext ctx = AppContext.getInstance();
		

		Log.d("SHOW_IMG", "URL:" + path);
		tv_description.setText(desc);
		
		if(!TextUtils.isEmpty(path)){
			AppUtils.loadImage(ctx.getImageLoader(), iv_image, path, new AppUtils.DefaultImageListener(iv_image){
				@Override
				public void onResponse(ImageLoader.ImageContainer imageContainer,
						boolean isImmediate) {
					Bitmap img = imageContainer.getBitmap();
					// A null bitmap leaves the current image in place instead of clearing it.
					if(img != null){
						iv_image.setImageBitmap(img);
					}
				}
			});
		}else{
			iv_image.setImageResource(R.drawable.img_user_default);
		}
		
		showAtLocation(container, Gravity.CENTER, 0, 0);
	}
	
	public View getPopView() {
		return popView;
	}

	public void setPopView(View popView) {
		this.popView = popView;
	}
	
}

/*
 * A full-screen, dimmed popup shows one image stretched to the display width and closes on any
 * touch. The Bitmap overload scales the given image at once and then shows the window. The String
 * overload shows the window right away and fills the ImageView later, when Volley's ImageLoader
 * delivers the bitmap for that path. Both size the image with AppUtils.getImageHeightByWidth for
 * the display width taken from AppContext.
 */
package com.talnoza.app.ui.pop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.volley.toolbox.ImageLoader;
import com.talnoza.app.R;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;

/**
 * 图片显示窗口，触摸即关闭
 */
public class ImageDisplayPopWindow extends PopupWindow {
	private View popView;
	private ImageView iv_image;

	public ImageDisplayPopWindow(Activity activity) {
		super(activity);
		popView = LayoutInflater.from(activity).inflate(R.layout.pop_image_display, null);
		iv_image = (ImageView) popView.findViewById(R.id.iv_image);

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x66000000);
        setBackgroundDrawable(dw);


		// Returning true consumes every touch, so the first down event anywhere on the content
		// closes the window.
		popView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}


	public void show(View container, Bitmap img) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        iv_image.setLayoutParams(lp);

        Point p = AppContext.getInstance().getDisplaySize();
        int w = p.x;
        int h = AppUtils.getImageHeightByWidth(img, w);
        // With filter true, createScaledBitmap smooths the result. When the image is already w by
        // h, it may return the same object, and the check below allows for that.
        Bitmap scaled = Bitmap.createScaledBitmap(img, w, h, true);
        // The caller's bitmap is recycled, unless it came back as the scaled one and is shown,
        // and must not be used after this call.
        if (scaled != img) {
            img.recycle();
        }
        iv_image.setImageBitmap(scaled);
		showAtLocation(container, Gravity.CENTER, 0, 0);
	}

    public void show(View container, String path) {
        final AppContext ctx = AppContext.getInstance();
        Log.d("SHOW_IMG", "URL:" + path);
        AppUtils.loadImage(ctx.getImageLoader(), iv_image, path, new AppUtils.DefaultImageListener(iv_image){
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                Bitmap img = imageContainer.getBitmap();
                    // Volley first calls onResponse with a null bitmap when the image is not in
                    // its cache, then calls it again once loading ends. This check skips that
                    // first call.
                    if (img != null) {
                        Point p = AppContext.getInstance().getDisplaySize();
                        int w = p.x;
                        int h = AppUtils.getImageHeightByWidth(img, w);
                        // The loaded bitmap belongs to the Volley image cache and stays
                        // unrecycled: other views draw it too.
                        Bitmap scaled = Bitmap.createScaledBitmap(img, w, h, true);
                        ImageDisplayPopWindow.this.iv_image.setImageBitmap(scaled);
                    }
            }
        });

        // The window is shown without waiting for the load; the scaled bitmap is set later from
        // onResponse.
        showAtLocation(container, Gravity.CENTER, 0, 0);
    }

	public View getPopView() {
		return popView;
	}

	/**
	 * Replaces only the field. The window keeps the content view set in the constructor.
	 */
	public void setPopView(View popView) {
		this.popView = popView;
	}
}

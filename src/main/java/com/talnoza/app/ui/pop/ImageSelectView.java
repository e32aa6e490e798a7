/*
 * Offers a choice to take a photo, pick one from the gallery, or cancel, inside a full-width
 * dimmed popup sized to its content. Each choice dismisses the window. The first two also start an
 * activity for a result from the given activity. They use TAKE_PICTURE or RESULT_LOAD_IMAGE as the
 * request code, so the activity's onActivityResult can tell them apart. Releasing a touch above
 * the popup_view part of the layout also closes the window.
 */
package com.talnoza.app.ui.pop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnoza.app.R;

/*
 * 选择照片窗口
 */
public class ImageSelectView extends PopupWindow implements View.OnClickListener {
	private View popView;
	private Activity activity;

	private TextView tv_take_photo, tv_from_album, tv_cancel;
	/**
	 * Request codes passed to startActivityForResult; the host activity matches them when the
	 * result comes back.
	 */
	public static final int RESULT_LOAD_IMAGE = 998;
	public static final int TAKE_PICTURE = 999;

	public ImageSelectView(Activity activity) {
		super(activity);
		this.activity = activity;
		this.popView = LayoutInflater.from(activity).inflate(R.layout.pop_select_image, null);

		setContentView(popView);

		tv_take_photo = (TextView) popView.findViewById(R.id.tv_take_photo);
		tv_take_photo.setOnClickListener(this);

		tv_from_album = (TextView) popView.findViewById(R.id.tv_from_album);
		tv_from_album.setOnClickListener(this);

		tv_cancel = (TextView) popView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.fade_animation);
		ColorDrawable dw = new ColorDrawable(0x66000000);
		setBackgroundDrawable(dw);

		// 点击弹出内容上方的区域时关闭窗口
		popView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Top of the popup_view child within the content, e.g. a release at y 200 against
				// a top of 600 closes the window, while one at y 700 does not.
				int height = popView.findViewById(R.id.popup_view).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch is consumed, whether or not it dismisses the window.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_take_photo:
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        activity.startActivityForResult(cameraIntent, TAKE_PICTURE);
			dismiss();
			break;
		case R.id.tv_from_album:
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(intent, RESULT_LOAD_IMAGE);
            dismiss();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		}
	}

	public void show(View container) {
		showAtLocation(container, Gravity.CENTER, 0, 0);
	}
}

/*
 * Shows a full-screen popup with a title, a message and cancel and confirm buttons over a
 * translucent dark backdrop. The constructor inflates the layout, caches the views and wires the
 * buttons once. show fills in the two texts and centres the popup each time it is opened, so one
 * instance can be reused. Cancel only dismisses, while confirm first forwards its click to the
 * caller's listener and then dismisses.
 */
package com.talnoza.app.ui.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnoza.app.R;

public class MessageDialogView extends PopupWindow {

	private View popView;

	private TextView tv_title, tv_message;
	private Button btn_cancel, btn_confirm;

	public MessageDialogView(final Activity activity, final OnClickListener listener) {
		super(activity);
		// Inflated with no parent, so the layout root's own size attributes are dropped and the
		// MATCH_PARENT width and height set below decide the popup's size.
		popView = LayoutInflater.from(activity).inflate(R.layout.pop_message_dialog, null);

		tv_title = (TextView) popView.findViewById(R.id.tv_title);
		tv_message = (TextView) popView.findViewById(R.id.tv_message);

		this.setContentView(popView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// Alpha 0x66 is 102 of 255, about 40 percent black, which dims what lies behind the
		// dialog.
		ColorDrawable dw = new ColorDrawable(0x66000000);
		this.setBackgroundDrawable(dw);

		btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageDialogView.this.dismiss();
			}
		});

		btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; confirm then behaves like cancel.
				if (listener != null) {
					listener.onClick(v);
				}
				// Runs after the listener, so the listener still sees the popup showing when it is
				// called.
				MessageDialogView.this.dismiss();
			}
		});
	}
	
	/**
	 * The container is only the anchor for the window; Gravity.CENTER with zero offsets centres
	 * the popup in that window.
	 */
	public void show(View container,String title,String message) {
		this.tv_title.setText(title);
		this.tv_message.setText(message);
		this.showAtLocation(container, Gravity.CENTER, 0, 0);
	}

	public View getPopView() {
		return popView;
	}

	/**
	 * Replaces only the field; the popup keeps showing the view that was set in the constructor.
	 */
	public void setPopView(View popView) {
		this.popView = popView;
	}

	public TextView getTv_title() {
		return tv_title;
	}

	public void setTv_title(TextView tv_title) {
		this.tv_title = tv_title;
	}

	public TextView getTv_message() {
		return tv_message;
	}

	public void setTv_message(TextView tv_message) {
		this.tv_message = tv_message;
	}

	public Button getBtn_cancel() {
		return btn_cancel;
	}

	public void setBtn_cancel(Button btn_cancel) {
		this.btn_cancel = btn_cancel;
	}

	public Button getBtn_confirm() {
		return btn_confirm;
	}

	public void setBtn_confirm(Button btn_confirm) {
		this.btn_confirm = btn_confirm;
	}

}

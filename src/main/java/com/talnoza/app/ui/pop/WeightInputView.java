/*
 * A full-screen popup with a dimmed backdrop that asks for one decimal value. Cancel only
 * dismisses it. Confirm parses the text as a Float, sets it as the confirm button's tag and hands
 * that button to the constructor's listener. The popup is not dismissed on confirm, so the
 * listener decides when to close it.
 */
package com.talnoza.app.ui.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talnoza.app.R;
import com.talnoza.app.util.AppUtils;

public class WeightInputView extends PopupWindow {

	private View popView;

	private EditText et_weight;

	private Button btn_cancel, btn_confirm;

	public WeightInputView(final Activity activity, final OnClickListener listener) {
		super(activity);
		popView = LayoutInflater.from(activity).inflate(R.layout.pop_weight_input_dialog, null);

		et_weight = (EditText) popView.findViewById(R.id.et_weight);

		this.setContentView(popView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// Alpha 0x66 over black gives a partly transparent layer that dims the activity behind the
		// full-size popup.
		ColorDrawable dw = new ColorDrawable(0x66000000);
		this.setBackgroundDrawable(dw);

		btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WeightInputView.this.dismiss();
			}
		});

		btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_weight.getText())) {
					AppUtils.toast("体重值不能为空！");
				} else {
					Float weight;
					try {
						// parseFloat accepts decimals such as 62.5 and trims surrounding
						// whitespace; text that is not a number throws and reaches the catch,
						// which shows the empty-input toast and returns without calling the
						// listener.
						weight = Float.parseFloat(et_weight.getText().toString());
					} catch (NumberFormatException e) {
						AppUtils.toast("体重值不能为空！");
						return;
					}
					// The tag is a Float, not an Integer as in the other input popup, so listeners
					// must cast accordingly.
					v.setTag(weight);
					listener.onClick(v);
				}
			}
		});
	}

}

/*
 * A full-screen popup with a dimmed backdrop that asks for one whole-number value. Cancel only
 * dismisses it. Confirm checks the text and stores the parsed Integer as the tag of the confirm
 * button. It then passes that button to the listener given to the constructor, which reads the
 * number with getTag. Confirm does not dismiss the popup, so closing it after a valid entry is
 * left to that listener.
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

public class OxygenInputView extends PopupWindow {

	private View popView;

	private EditText et_value_saturation;

	private Button btn_cancel, btn_confirm;

	public OxygenInputView(final Activity activity, final OnClickListener listener) {
		super(activity);
		popView = LayoutInflater.from(activity).inflate(R.layout.pop_data_input_oxygen, null);

		et_value_saturation = (EditText) popView.findViewById(R.id.et_value_saturation);

		this.setContentView(popView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Focusable so the EditText inside the popup can receive keyboard input.
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x66000000);
		this.setBackgroundDrawable(dw);

		btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OxygenInputView.this.dismiss();
			}
		});

		btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_value_saturation.getText())) {
					AppUtils.toast("血氧值不能为空！");
				} else {
					Integer i;
					try {
						// parseInt accepts only an integer, so input such as "97.5" throws and
						// falls to the catch, which shows the empty-input toast and returns
						// without calling the listener.
						i = Integer.parseInt(et_value_saturation.getText().toString());
					} catch (NumberFormatException e) {
						AppUtils.toast("血氧值不能为空！");
						return;
					}
					// The tag is an Integer, so the listener must cast getTag() to Integer.
					v.setTag(i);
					listener.onClick(v);
				}
			}
		});
	}

}

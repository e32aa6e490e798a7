/*
 * A full-screen popup offers one field for a temperature reading, taken as a Float. Cancel closes
 * the window. Confirm shows a message from the string resources when the field is empty or not a
 * number. Otherwise it tags the clicked button with the value and calls the caller's listener,
 * leaving the window open.
 */
package com.talnoza.app.ui.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talnoza.app.R;
import com.talnoza.app.util.AppUtils;

public class EarTemperatureInputView extends PopupWindow {
    
	private View popView;
	private EditText tv_ear_temperature;
	private Button btn_cancel, btn_confirm;

	public EarTemperatureInputView(final Activity activity,final View.OnClickListener listener) {
		super(activity);
		popView = LayoutInflater.from(activity).inflate(R.layout.pop_temperature_input_dialog, null);

		tv_ear_temperature = (EditText) popView.findViewById(R.id.tv_ear_temperature);
		setContentView(popView);
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		ColorDrawable dw = new ColorDrawable(0x66000000);
		setBackgroundDrawable(dw);

		btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(TextUtils.isEmpty(tv_ear_temperature.getText())){
                    // The message is looked up through the activity on each click, so it follows
                    // the locale of that activity's resources.
                    AppUtils.toast(activity.getString(R.string.text_ear_temperature_empty));
                    return;
                }

                // Text that is not a valid float is answered like an empty field.
                Float f;
                try {
                    f = Float.parseFloat(tv_ear_temperature.getText().toString());
                } catch (NumberFormatException e) {
                    AppUtils.toast(activity.getString(R.string.text_ear_temperature_empty));
                    return;
                }
				// A reading of "37.2" leaves 37.2f as the tag. No range check is made, so "0" or
				// "-5" pass as well.
				v.setTag(f);
				listener.onClick(v);
			}
		});
	}

}

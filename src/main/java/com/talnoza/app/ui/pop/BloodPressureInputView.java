/*
 * A full-screen popup asks for two whole numbers, a high and a low reading, in separate fields.
 * Confirm requires both fields to be filled and parseable by Integer.parseInt, and shows the same
 * toast for any failure. It then tags the clicked button with both values and calls the caller's
 * listener without closing the window.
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

public class BloodPressureInputView extends PopupWindow {
    
	private View popView;
	private EditText et_value_high;
	private EditText et_value_low;
	private Button btn_cancel, btn_confirm;

	public BloodPressureInputView(final Activity activity,final View.OnClickListener listener) {
		super(activity);
		
		popView = LayoutInflater.from(activity).inflate(R.layout.pop_data_input_dialog, null);

		et_value_high = (EditText) popView.findViewById(R.id.et_value_high);
		et_value_low = (EditText) popView.findViewById(R.id.et_value_low);

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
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
                // Both fields are checked before any parsing, so one empty field stops the confirm
                // even when the other holds a valid number.
                if(TextUtils.isEmpty(et_value_high.getText()) || TextUtils.isEmpty(et_value_low.getText())){
                    AppUtils.toast("血压值不能为空！");
                    return;
                }

                Integer h, l;
                // Decimal text such as "120.5", or a value past the int range, throws here and is
                // reported as an empty entry.
                try {
                    h = Integer.parseInt(et_value_high.getText().toString());
                    l = Integer.parseInt(et_value_low.getText().toString());
                } catch (NumberFormatException e) {
                    AppUtils.toast("血压值不能为空！");
                    return;
                }
                // The order is low then high: high "120" and low "80" give a tag of {80, 120}. No
                // relation between the two values is enforced.
                v.setTag(new Object[]{l, h});
                listener.onClick(v);
            }
        });
	}

}

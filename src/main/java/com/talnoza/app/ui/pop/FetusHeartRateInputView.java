/*
 * A full-screen popup offers one field for a whole-number rate. Confirm toasts when the field is
 * empty or Integer.parseInt cannot read it. Otherwise it stores the Integer as the clicked
 * button's tag and calls the caller's listener, which is left to close the window. Cancel only
 * dismisses.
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

public class FetusHeartRateInputView extends PopupWindow {
    
	private View popView;
	private EditText tv_fetus_heart_rate;
	private Button btn_cancel, btn_confirm;

	public FetusHeartRateInputView(final Activity activity,final View.OnClickListener listener) {
		super(activity);
		
		popView = LayoutInflater.from(activity).inflate(R.layout.pop_fetus_heart_rate_input_dialog, null);

		tv_fetus_heart_rate = (EditText) popView.findViewById(R.id.tv_fetus_heart_rate);

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the EditText take keyboard input. The half-transparent black background
        // below dims what lies behind the popup.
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
                // Empty text is stopped here, before parsing. The catch below handles text that is
                // present but is not an int.
                if(TextUtils.isEmpty(tv_fetus_heart_rate.getText())){
                    AppUtils.toast("胎心值输入不能为空！");
                    return;
                }

                // Decimal, non-numeric or too long text is answered like an empty field.
                Integer i;
                try {
                    i = Integer.parseInt(tv_fetus_heart_rate.getText().toString());
                } catch (NumberFormatException e) {
                    AppUtils.toast("胎心值输入不能为空！");
                    return;
                }
                // Typing "140" yields Integer 140 as the tag. A sign is accepted, so "-3" gets
                // through as -3.
                v.setTag(i);
                listener.onClick(v);
            }
        });
	}

}

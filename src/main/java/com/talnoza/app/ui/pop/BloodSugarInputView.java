/*
 * A full-screen popup offers one field for a decimal reading. Cancel dismisses it. Confirm toasts
 * on an empty field or unreadable text; otherwise it sets the clicked button's tag to the parsed
 * Float and calls the caller's listener, which must close the window itself.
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

public class BloodSugarInputView extends PopupWindow {

    private View popView;
    private EditText et_value_blood_sugar;
    private Button  btn_cancel, btn_confirm;

    public BloodSugarInputView(final Activity activity, final View.OnClickListener listener) {
        super(activity);
        popView = LayoutInflater.from(activity).inflate(R.layout.pop_data_input_blood_sugar, null);

        et_value_blood_sugar = (EditText) popView.findViewById(R.id.et_value_blood_sugar);

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the field receive the soft keyboard, and lets the back key close the
        // popup.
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
                // TextUtils.isEmpty treats null or zero-length text as empty. Whitespace passes on
                // to the parse step.
                if(TextUtils.isEmpty(et_value_blood_sugar.getText())){
                    AppUtils.toast("输入值不能为空！");
                    return;
                }

                // Text that Float.parseFloat cannot read is answered like an empty field.
                Float f;
                try {
                    f = Float.parseFloat(et_value_blood_sugar.getText().toString());
                } catch (NumberFormatException e) {
                    AppUtils.toast("输入值不能为空！");
                    return;
                }
                // The listener gets the Float through v.getTag(), so entering "5.6" yields 5.6f.
                v.setTag(f);
                listener.onClick(v);
            }
        });
    }

}

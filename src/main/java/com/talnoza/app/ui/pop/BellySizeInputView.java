/*
 * A full-screen popup takes one decimal value typed into a single field. Confirm rejects an empty
 * or unparseable entry with a toast. Otherwise it tags the clicked button with the parsed Float
 * and calls the caller's listener. The window stays open until the listener or the cancel button
 * dismisses it.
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

public class BellySizeInputView extends PopupWindow {
    
	private View popView;
	private EditText et_belly_size;

    private Button btn_cancel, btn_confirm;

	public BellySizeInputView(final Activity activity,final View.OnClickListener listener) {
		super(activity);
		popView = LayoutInflater.from(activity).inflate(R.layout.pop_data_input_belly_size, null);
		et_belly_size = (EditText) popView.findViewById(R.id.et_belly_size);

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the EditText take keyboard input inside the popup window.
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
                // Only empty text is caught here. Text of spaces only gets past this check and
                // then fails in parseFloat, which trims it to nothing.
                if(TextUtils.isEmpty(et_belly_size.getText())){
                    AppUtils.toast("输入值不能为空！");
                    return;
                }

                // Text that is no number, such as ".", is answered like an empty field.
                Float f;
                try {
                    f = Float.parseFloat(et_belly_size.getText().toString());
                } catch (NumberFormatException e) {
                    AppUtils.toast("输入值不能为空！");
                    return;
                }
                // The value goes out as a Float tag. parseFloat also accepts forms such as "1e2"
                // (100.0) or "12f" (12.0).
                v.setTag(f);
                listener.onClick(v);
            }
        });
	}

}

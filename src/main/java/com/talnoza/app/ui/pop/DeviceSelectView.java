/*
 * Shows a full-screen dimmed popup with a device spinner and tells a listener when the user
 * confirms. The spinner is filled from the devs array through an ArrayAdapter that uses the
 * platform's simple item layouts. Confirm calls the listener with the button, setting no tag, and
 * then dismisses the window; Cancel just dismisses.
 */
package com.talnoza.app.ui.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.talnoza.app.R;
import com.talnoza.app.util.AppUtils;

public class DeviceSelectView extends PopupWindow {

    private View popView;
    private Spinner spinner_dev_select;
    private Button btn_cancel, btn_confirm;
    private int dp1 = 0;
    /**
     * The adapter's only data source; the spinner lists exactly the entries this array holds.
     */
    private String[] devs = new String[]{"shebei"};

    public DeviceSelectView(Activity activity,final View.OnClickListener listener) {
        super(activity);
        popView = LayoutInflater.from(activity).inflate(R.layout.pop_dev_select_dialog, null);

        spinner_dev_select = (Spinner) popView.findViewById(R.id.spinner_dev_select);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, devs);
        // The closed spinner shows simple_spinner_item, while the open list uses the dropdown
        // layout set here.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_dev_select.setAdapter(adapter);
        spinner_dev_select.setVisibility(View.VISIBLE);

        dp1 = AppUtils.dip2px(activity, 1f);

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
                // Unlike the input popups, this one closes itself after the listener returns, and
                // the listener finds no selected value on the tag.
                listener.onClick(v);
                dismiss();
            }
        });
    }

    /**
     * An item described by an id string and a display name string.
     */
    public static interface DataModel{
        public String getId();
        public String getName();
    }
}

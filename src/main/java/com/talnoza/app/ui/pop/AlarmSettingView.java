/*
 * A full-screen popup lets the user pick a date and time on a WheelMain built over the inflated
 * layout, then hands the choice back to the caller. Cancel closes the window. Confirm stores the
 * picked Date as the tag of the clicked button and passes that button to the caller's listener.
 * The window stays open, so the listener reads v.getTag() and dismisses it itself. Call
 * show(container) to center it over the given view.
 */
package com.talnoza.app.ui.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnoza.app.R;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.view.WheelMain;

import java.util.Date;

public class AlarmSettingView extends PopupWindow {

    private View popView;
    private int dp1 = 0;
    private WheelMain holder;
    private Button btn_cancel, btn_confirm;
    private TextView tv_input_title;

    public AlarmSettingView(final Activity activity, final View.OnClickListener listener, int selectType) {
        super(activity);
        popView = LayoutInflater.from(activity).inflate(R.layout.pop_alarm_setting_view, null);

        tv_input_title = (TextView) popView.findViewById(R.id.tv_input_title);

        holder = new WheelMain(popView, selectType);
        // Set before initDateTimePicker runs, so the height is already in place for that
        // initialization.
        holder.screenheight = AppContext.getInstance().getDisplaySize().y;
        holder.initDateTimePicker();
        dp1 = AppUtils.dip2px(activity, 1f);

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // The ARGB color has alpha 0x66 (102 of 255, about 40%) over black, so it dims the screen
        // behind the full-size window.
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
                v.setTag(getTime());
                listener.onClick(v);
            }
        });
    }

    public Date getTime() {
        return holder.getTime();
    }

    public void show(View container) {
        showAtLocation(container, Gravity.CENTER, 0, 0);
    }

    public String getName() {
        return tv_input_title.getText().toString();
    }
}

/*
 * Lets the user pick a calendar date on a wheel picker inside a full-screen dimmed popup, starting
 * from today. A non-empty title replaces the layout's title text. On Confirm, getDate turns the
 * picker's date string into a Date, which is put on the clicked button's tag before the listener
 * runs. With autoDismiss the window then closes itself; otherwise the listener must close it. The
 * three-argument constructor turns auto-dismiss on.
 */
package com.talnoza.app.ui.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoza.app.R;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.view.WheelMain;

import java.util.Calendar;
import java.util.Date;

public class DateSelectView extends PopupWindow {

    private View popView;

    private String TAG = getClass().getSimpleName();
    private int dp1 = 0;
    private WheelMain holder;
    private Button btn_cancel, btn_confirm;

    public DateSelectView(String title, final Activity activity, final View.OnClickListener listener, final boolean autoDismiss) {
        super(activity);
        popView = LayoutInflater.from(activity).inflate(R.layout.pop_date_select_view, null);

        TextView tv_title = (TextView) popView.findViewById(R.id.tv_title);
        // A null or empty title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }

        holder = new WheelMain(popView);
        holder.screenheight = AppContext.getInstance().getDisplaySize().y;
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so in March the picker receives 2 along with the current
        // year and day of month.
        holder.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dp1 = AppUtils.dip2px(activity, 1f);//手机实际1像素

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
                v.setTag(getDate());
                listener.onClick(v);

                // Dismissal comes after the listener returns, so the listener still runs while the
                // window is showing.
                if (autoDismiss)
                    dismiss();
            }
        });
    }

    /**
     * Same as the main constructor with autoDismiss set to true.
     */
    public DateSelectView(String title, final Activity activity, final View.OnClickListener listener) {
        this(title, activity, listener, true);
    }

    /**
     * Parses the picker's string with AppUtils.sdf_short_6. If reading or parsing throws, the
     * error is logged and its message shown as a toast, and the method returns null. In that case
     * Confirm hands the listener a null tag.
     */
    public Date getDate() {
        Date date = null;
        try {
            String date_str = holder.getDate();
            Log.v(TAG, date_str);
            date = AppUtils.sdf_short_6.parse(date_str);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AppContext.getInstance(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return date;
    }
}

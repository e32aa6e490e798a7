/*
 * Binds a back area, two tab buttons with caller-supplied labels and a function text view from an
 * Activity's layout, and marks one tab as selected. The constructor stores the labels, and from
 * writes them onto the buttons while it binds the views and attaches one shared click listener.
 * setTabActive takes the clicked view's id, not an index, so a listener can pass v.getId()
 * straight through. It reads no resources from the Activity, so it only needs the buttons bound.
 */
package com.talnoza.app.ui.holder;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoza.app.R;

/**
 *
 * Class : com.talnoza.app.ui.holder.HeaderTab2Holder
*
 * Description : btn_tab0 和 btn_tab1 的文字由构造参数传入
 */
public class HeaderTab2Holder {

    protected LinearLayout ll_btn_back;//返回键
    protected Button btn_tab0;
    protected Button btn_tab1;

    /**
     * Also gets the shared listener, so the listener must tell it apart from the tabs by id.
     */
    protected TextView tv_func;//头标题的功能按键

    /**
     * Written onto the buttons only inside from; setting a label afterward does not change the
     * button text.
     */
    protected String textTab0;
    protected String textTab1;

    public HeaderTab2Holder(String textTab0, String textTab1) {
        this.textTab0 = textTab0;
        this.textTab1 = textTab1;
    }

    /**
     * A null Activity binds nothing and the method returns this; a null listener leaves all four
     * views without handlers.
     */
    public HeaderTab2Holder from(Activity context, View.OnClickListener onClickListener) {
        if (context != null) {
            ll_btn_back = (LinearLayout) context.findViewById(R.id.ll_btn_back);
            btn_tab0 = (Button) context.findViewById(R.id.btn_tab0);
            btn_tab0.setText(textTab0);
            btn_tab1 = (Button) context.findViewById(R.id.btn_tab1);
            btn_tab1.setText(textTab1);
            tv_func = (TextView) context.findViewById(R.id.tv_func);
            if (onClickListener != null) {
                if (ll_btn_back != null)
                    ll_btn_back.setOnClickListener(onClickListener);
                if (onClickListener != null)
                    btn_tab0.setOnClickListener(onClickListener);
                if (onClickListener != null)
                    btn_tab1.setOnClickListener(onClickListener);
                if (onClickListener != null)
                    tv_func.setOnClickListener(onClickListener);
            }
        }
        return this;
    }

    /**
     * Both tabs first get the unselected background and pink text, then only the tab whose id
     * matches is switched to the selected style; an id such as R.id.tv_func leaves both
     * unselected.
     */
    public void setTabActive(int id) {
        btn_tab0.setBackgroundResource(R.drawable.my_post_button2);
        btn_tab0.setTextColor(Color.parseColor("#FD9493"));
        btn_tab1.setBackgroundResource(R.drawable.my_post_button2);
        btn_tab1.setTextColor(Color.parseColor("#FD9493"));
        // A switch on R.id values needs them to be compile-time constants, which holds in an
        // application module.
        switch (id) {
            case R.id.btn_tab0: {
                btn_tab0.setBackgroundResource(R.drawable.my_post_button1);
                btn_tab0.setTextColor(Color.parseColor("#ffffff"));
                break;
            }
            case R.id.btn_tab1: {
                btn_tab1.setBackgroundResource(R.drawable.my_post_button1);
                btn_tab1.setTextColor(Color.parseColor("#ffffff"));
                break;
            }
        }
    }

    public Button getBtn_tab0() {
        return btn_tab0;
    }

    public void setBtn_tab0(Button btn_tab0) {
        this.btn_tab0 = btn_tab0;
    }

    public Button getBtn_tab1() {
        return btn_tab1;
    }

    public void setBtn_tab1(Button btn_tab1) {
        this.btn_tab1 = btn_tab1;
    }

    public LinearLayout getLl_btn_back() {
        return ll_btn_back;
    }

    public void setLl_btn_back(LinearLayout ll_btn_back) {
        this.ll_btn_back = ll_btn_back;
    }

    public TextView getTv_func() {
        return tv_func;
    }

    public void setTv_func(TextView tv_func) {
        this.tv_func = tv_func;
    }

    public String getTextTab0() {
        return textTab0;
    }

    public void setTextTab0(String textTab0) {
        this.textTab0 = textTab0;
    }

    public String getTextTab1() {
        return textTab1;
    }

    public void setTextTab1(String textTab1) {
        this.textTab1 = textTab1;
    }
}

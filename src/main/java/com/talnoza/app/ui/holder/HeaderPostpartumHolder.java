/*
 * Binds a back area and three tab buttons from a fragment's root view, and marks one button as
 * selected. from looks the views up under the given root and tags the buttons 0, 1 and 2, the same
 * numbers setTabActive uses as indices. It keeps the Fragment for color resources and sends every
 * click to one listener. So from must run before setTabActive.
 */
package com.talnoza.app.ui.holder;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talnoza.app.R;

public class HeaderPostpartumHolder {

    /**
     * Used only in setTabActive for getResources, which needs the fragment attached to an Activity
     * when the call is made.
     */
    protected Fragment context;
    protected LinearLayout ll_btn_back;//返回键
    protected Button btn_header_0;
    protected Button btn_header_1;
    protected Button btn_header_2;

    /**
     * The view is the fragment's inflated root, e.g. the one onCreateView returns; a null view
     * binds nothing, and the method returns this for chaining.
     */
    public HeaderPostpartumHolder from(Fragment context, View view, View.OnClickListener onClickListener) {
        this.context = context;
        if (view != null) {
            ll_btn_back = (LinearLayout) view.findViewById(R.id.ll_btn_back);
            btn_header_0 = (Button) view.findViewById(R.id.btn_header_0);
            // The Integer tags let a click handler call setTabActive((Integer) v.getTag()) without
            // mapping ids to indices.
            btn_header_0.setTag(0);
            btn_header_1 = (Button) view.findViewById(R.id.btn_header_1);
            btn_header_1.setTag(1);
            btn_header_2 = (Button) view.findViewById(R.id.btn_header_2);
            btn_header_2.setTag(2);
            if (onClickListener != null) {
                if (ll_btn_back != null)
                    ll_btn_back.setOnClickListener(onClickListener);
                if (onClickListener != null)
                    btn_header_0.setOnClickListener(onClickListener);
                if (onClickListener != null)
                    btn_header_1.setOnClickListener(onClickListener);
                if (onClickListener != null)
                    btn_header_2.setOnClickListener(onClickListener);
            }
        }
        return this;
    }

    /**
     * Resets all three buttons to pink text on white, then highlights the one at index 0, 1 or 2;
     * any other index leaves none selected.
     */
    public void setTabActive(int index) {
        int pinkColor = context.getResources().getColor(R.color.text_pink);
        int whiteColor = context.getResources().getColor(R.color.white);
        btn_header_0.setTextColor(pinkColor);
        btn_header_1.setTextColor(pinkColor);
        btn_header_2.setTextColor(pinkColor);
        btn_header_0.setBackgroundResource(R.drawable.bg_btn_title_switch_white);
        btn_header_1.setBackgroundResource(R.drawable.bg_btn_title_switch_white);
        btn_header_2.setBackgroundResource(R.drawable.bg_btn_title_switch_white);

        switch (index) {
            case 0:{
                btn_header_0.setTextColor(whiteColor);
                btn_header_0.setBackgroundResource(R.drawable.bg_btn_title_switch);
            } break;
            case 1:{
                btn_header_1.setTextColor(whiteColor);
                btn_header_1.setBackgroundResource(R.drawable.bg_btn_title_switch);
            } break;
            case 2:{
                btn_header_2.setTextColor(whiteColor);
                btn_header_2.setBackgroundResource(R.drawable.bg_btn_title_switch);
            } break;
            default:break;
        }

    }

    /**
     * A replaced button keeps neither the tag nor the listener set in from.
     */
    public Button getBtn_header_0() {
        return btn_header_0;
    }

    public void setBtn_header_0(Button btn_header_0) {
        this.btn_header_0 = btn_header_0;
    }

    public Button getBtn_header_1() {
        return btn_header_1;
    }

    public void setBtn_header_1(Button btn_header_1) {
        this.btn_header_1 = btn_header_1;
    }

    public Button getBtn_header_2() {
        return btn_header_2;
    }

    public void setBtn_header_2(Button btn_header_2) {
        this.btn_header_2 = btn_header_2;
    }

    public LinearLayout getLl_btn_back() {
        return ll_btn_back;
    }

    public void setLl_btn_back(LinearLayout ll_btn_back) {
        this.ll_btn_back = ll_btn_back;
    }
}

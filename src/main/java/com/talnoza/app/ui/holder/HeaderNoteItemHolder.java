/*
 * Binds a back area and three toggle buttons from an Activity's current layout, and marks one of
 * the buttons as the selected tab. from looks the views up by id, keeps the Activity, and points
 * every click at one shared listener. setTabActive then uses the kept Activity for color resources
 * and restyles the buttons that from bound. So from must run before setTabActive. The accessors
 * let callers read or swap the bound views.
 */
package com.talnoza.app.ui.holder;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talnoza.app.R;

/**
 * <p/>
 * Class : com.talnoza.app.ui.holder.HeaderNoteItemHolder
 */
public class HeaderNoteItemHolder {

    /**
     * Set only by from; setTabActive reads its resources, so it stays null until from has run.
     */
    protected Activity context;

    protected LinearLayout ll_btn_back;//返回键
    protected Button btn_latest_replay;//最新回复
    protected Button btn_earlies_replay;//最早回复
    protected Button btn_host_replay;//只看楼主


    /**
     * Searches the Activity's content view, so setContentView must already have run; returns this
     * so creation and binding chain, as in new HeaderNoteItemHolder().from(this, this). A null
     * Activity binds nothing, and a null listener binds the views without click handlers.
     */
    public HeaderNoteItemHolder from(Activity context, View.OnClickListener onClickListener) {
        this.context = context;
        if (context != null) {
            ll_btn_back = (LinearLayout) context.findViewById(R.id.ll_btn_back);
            btn_latest_replay = (Button) context.findViewById(R.id.btn_latest_replay);
            btn_earlies_replay = (Button) context.findViewById(R.id.btn_earlies_replay);
            btn_host_replay = (Button) context .findViewById(R.id.btn_host_replay);
            // All four views share one listener, which has to tell them apart by view id.
            if (onClickListener != null) {
                if (ll_btn_back != null)
                    ll_btn_back.setOnClickListener(onClickListener);
                if (onClickListener != null)
                    btn_latest_replay.setOnClickListener(onClickListener);
                if (onClickListener != null)
                    btn_earlies_replay.setOnClickListener(onClickListener);
                if (onClickListener != null)
                    btn_host_replay.setOnClickListener(onClickListener);
            }
        }
        return this;
    }

    /**
     * Puts pink text on the white background for all three buttons, then highlights just the one
     * at index: 0 is btn_latest_replay, 1 is btn_earlies_replay, 2 is btn_host_replay.
     */
    public void setTabActive(int index) {
        int pinkColor = context.getResources().getColor(R.color.text_pink);
        int whiteColor = context.getResources().getColor(R.color.white);
        btn_latest_replay.setTextColor(pinkColor);
        btn_earlies_replay.setTextColor(pinkColor);
        btn_host_replay.setTextColor(pinkColor);
        btn_latest_replay.setBackgroundResource(R.drawable.bg_btn_title_switch_white);
        btn_earlies_replay.setBackgroundResource(R.drawable.bg_btn_title_switch_white);
        btn_host_replay.setBackgroundResource(R.drawable.bg_btn_title_switch_white);

        // Any other index, e.g. -1 or 3, leaves all three in the unselected style.
        switch (index) {
            case 0:{
                btn_latest_replay.setTextColor(whiteColor);
                btn_latest_replay.setBackgroundResource(R.drawable.bg_btn_title_switch);
            } break;
            case 1:{
                btn_earlies_replay.setTextColor(whiteColor);
                btn_earlies_replay.setBackgroundResource(R.drawable.bg_btn_title_switch);
            } break;
            case 2:{
                btn_host_replay.setTextColor(whiteColor);
                btn_host_replay.setBackgroundResource(R.drawable.bg_btn_title_switch);
            } break;
            default:break;
        }

    }

    /**
     * A setter replaces only the field and attaches no listener, but setTabActive styles whatever
     * button the field holds at that point.
     */
    public Button getBtn_latest_replay() {
        return btn_latest_replay;
    }

    public void setBtn_latest_replay(Button btn_latest_replay) {
        this.btn_latest_replay = btn_latest_replay;
    }

    public Button getBtn_earlies_replay() {
        return btn_earlies_replay;
    }

    public void setBtn_earlies_replay(Button btn_earlies_replay) {
        this.btn_earlies_replay = btn_earlies_replay;
    }

    public Button getBtn_host_replay() {
        return btn_host_replay;
    }

    public void setBtn_host_replay(Button btn_host_replay) {
        this.btn_host_replay = btn_host_replay;
    }

    public LinearLayout getLl_btn_back() {
        return ll_btn_back;
    }

    public void setLl_btn_back(LinearLayout ll_btn_back) {
        this.ll_btn_back = ll_btn_back;
    }
}

/*
 * Renders one day card for the postpartum pager: the baby's age in days, the first image and text
 * of that day's PregnantEvent, and two arrows that slide in or out. The parent may set the date
 * before the view exists, then sends DATE_CHANGED messages whose obj is a Date or a PregnantEvent.
 * Tapping the card opens PregnantEventActivity with the last received event as JSON.
 */
package com.talnoza.app.ui.afairs.postpartum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnoza.app.R;
import com.talnoza.app.bean.Image;
import com.talnoza.app.bean.PregnantEvent;
import com.talnoza.app.ui.afairs.PregnantEventActivity;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.CircleImageView;

import java.util.Date;

/**
 * 分娩后，宝宝体验卡
 */
public class BabyVPFragment extends BaseFragment {

    /**
     * Set by the parent, possibly before onInitView, which then renders it; later replaced by
     * DATE_CHANGED messages that carry a Date.
     */
    private Date onDate; //当前时段

    /**
     * Static, so all cards share it: it slides a view down from one own height above into place
     * over 500 ms, and mHiddenAction moves it up by its own height.
     */
    private static TranslateAnimation mShowAction = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
            0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f);

    private static TranslateAnimation mHiddenAction = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
            0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f);

    static {
        mShowAction.setDuration(500);
        mHiddenAction.setDuration(500);
    }

    private TextView tv_baby_day_count;
    private ImageView iv_btn_left;
    private ImageView iv_btn_right;
    private CircleImageView img_status;
    private TextView tv_description;
    /**
     * Becomes true once onInitView has found the views, so showArrow and hideArrow do nothing
     * before then; it is never reset.
     */
    private boolean ready = false;
    /**
     * Last event received; it stays null until the parent forwards one.
     */
    private PregnantEvent data;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vp_baby, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), PregnantEventActivity.class);
                i.putExtra("DATA", AppUtils.toJson(data));
                startActivity(i);
            }
        });
        tv_baby_day_count = (TextView) view.findViewById(R.id.tv_baby_day_count);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        iv_btn_right = (ImageView) view.findViewById(R.id.iv_btn_right);
        iv_btn_left = (ImageView) view.findViewById(R.id.iv_btn_left);
        img_status = (CircleImageView) view.findViewById(R.id.img_status);
        // A date set before the view existed is shown here: birthdayAfter returning 0 shows "出生",
        // while 12 shows "12 天".
        if (onDate != null) {
            int d = AppUtils.birthdayAfter(onDate);
            tv_baby_day_count.setText(d == 0 ? "出生" : d + " 天");
        }
        ready = true;
        return view;
    }

    @Override
    public void onInitListener(View view) {
        // The handler exists only after this runs, which is why the parent checks getHandler() for
        // null before messaging.
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case DATE_CHANGED: { //日期变化后
                        if (msg.obj instanceof Date) {
                            onDate = (Date) msg.obj;
                            int d = AppUtils.birthdayAfter((Date) msg.obj);
                            if (d == 0) {
                                tv_baby_day_count.setText("出生");
                            } else {
                                tv_baby_day_count.setText("" + d + " 天");
                            }
                        } else if (msg.obj instanceof PregnantEvent) {
                            data = (PregnantEvent) msg.obj;
                            // Only the first image is shown; an event without images leaves the
                            // previous image in place.
                            if (data.getImageList() != null && data.getImageList().size() > 0) {
                                Image img = data.getImageList().get(0);
                                AppUtils.loadImage(imageLoader, img_status, img.getPath());
                            }
                            tv_description.setText(data.getContent());
                        }
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onInitData(View view) {
    }

    public Date getOnDate() {
        return onDate;
    }

    public void setOnDate(Date onDate) {
        this.onDate = onDate;
    }

    /**
     * The animation is started and then VISIBLE is set so the arrows slide in; hideArrow sets GONE
     * right after its own animation starts.
     */
    public void showArrow() {
        if (ready) {
            iv_btn_left.startAnimation(mShowAction);
            iv_btn_right.startAnimation(mShowAction);
            iv_btn_left.setVisibility(View.VISIBLE);
            iv_btn_right.setVisibility(View.VISIBLE);
        }
    }

    public void hideArrow() {
        if (ready) {
            iv_btn_left.startAnimation(mHiddenAction);
            iv_btn_right.startAnimation(mHiddenAction);
            iv_btn_left.setVisibility(View.GONE);
            iv_btn_right.setVisibility(View.GONE);
        }
    }
}

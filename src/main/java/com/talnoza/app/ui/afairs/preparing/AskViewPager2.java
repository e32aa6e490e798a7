/*
 * A ViewPager that holds a list of AskView pages, keeps its ancestors from intercepting its
 * touches, and loads fade-in and fade-out animations when it is constructed.
 */
package com.talnoza.app.ui.afairs.preparing;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talnoza.app.R;

import java.util.List;

public class AskViewPager2 extends ViewPager {

    private static final String TAG = AskViewPager2.class.getSimpleName();

    private List<AskView> views;
    /**
     * These fields are static, so each construction replaces the animations shared by all
     * instances; the show animation fades over 500 ms and the hide animation over 50 ms.
     */
    protected static Animation mShowAction = null;
    protected static Animation mHiddenAction = null;

    public AskViewPager2(Context context) {
        this(context, null);
    }

    public AskViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShowAction = AnimationUtils
                .loadAnimation(context, R.anim.abc_fade_in);
        mShowAction.setDuration(500);

        mHiddenAction = AnimationUtils.loadAnimation(
                context, R.anim.abc_fade_out);
        mHiddenAction.setDuration(50);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sent on every event, so an enclosing scrolling parent cannot take over a swipe that
        // started here.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d(TAG,"AskViewPager2====OnTouchEvent");
        return super.onTouchEvent(ev);
    }

    public List<AskView> getViews() {
        return views;
    }

    public void setViews(List<AskView> views) {
        // Stored for getViews; nothing else in this class reads it.
        this.views = views;
    }

    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);


    }
}

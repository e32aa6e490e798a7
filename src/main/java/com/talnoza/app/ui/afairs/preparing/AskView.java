/*
 * Draws a fixed-size circular background bitmap centered in the view, an envelope icon near the
 * circle's top, a centered title at the vertical midpoint and description lines below it. onLayout
 * caches the view size and builds the circle's square bounds, which onDraw and onTouchEvent then
 * read, so layout has to happen before the first touch. A press that both starts and ends inside
 * that square calls the listener given to setOnClickListener. All sizes are multiples of dp1, so
 * if dp1 is 3 the circle is 480 px across.
 */
package com.talnoza.app.ui.afairs.preparing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talnoza.app.R;
import com.talnoza.app.ui.main.OnMotionListener;
import com.talnoza.app.util.AppUtils;

public class AskView extends View implements OnMotionListener {
    private static final String TAG = AskView.class.getSimpleName();


    boolean show_arrow = true;
    /**
     * View width and height, set in onLayout and used by onDraw to center every element.
     */
    int vw, vh;
    //背景
    Bitmap bm_blue_circle_bg = null;
    Rect bm_blue_circle_bg_rect;
    private View.OnClickListener click = null;
    /**
     * True only while a gesture that began inside the circle's rectangle is in progress; every
     * ACTION_UP resets it.
     */
    boolean down_in_bm_blue_circle_bg_rect = false;
    float dx, dy;//click x,y
    int touch_status = 0;
    /**
     * Pixel sizes of one dp and one sp from AppUtils; the fixed sizes below are multiples of dp1.
     */
    int dp1, sp1;
    int BG_CIRCLE_SIZE;
    int ICON_MSG_SIZE;

    Paint paint, titlePaint, descPaint;
    /**
     * Line height of one description line, used as the vertical step between lines in onDraw.
     */
    int descLh;

    //信封
    Bitmap  icon_msg;

    //箭头
    Bitmap arrow_left;
    Bitmap arrow_right;


    String title;//问达人
    String[] desc;

    public AskView(Context context) {
        this(context, null);
    }

    /**
     * The attrs are passed on, so XML attributes such as the id and background reach the View
     * superclass.
     */
    public AskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dp1 = AppUtils.dip2px(context, 1);
        sp1 = AppUtils.sp2px(context, 1);
        BG_CIRCLE_SIZE = dp1 * 160;
        ICON_MSG_SIZE= dp1 * 50;

        paint = new Paint();
        paint.setAntiAlias(true);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setStrokeWidth(3);
        titlePaint.setTextSize(AppUtils.sp2px(getContext(), 22));
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        descPaint = new Paint();
        descPaint.setAntiAlias(true);
        descPaint.setStrokeWidth(3);
        descPaint.setTextSize(AppUtils.sp2px(getContext(), 14));
        descPaint.setColor(Color.WHITE);
        descPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = descPaint.getFontMetrics();
        // Rounds bottom minus top to the nearest int by adding 0.5 before truncating, e.g. 18.7
        // becomes 19.
        descLh = (int) (fm.bottom - fm.top + 0.5);

        icon_msg = AppUtils.toBitmap(getResources().getDrawable(R.drawable.icon_message_big));
        // Scaled to a square of ICON_MSG_SIZE so onDraw can center it with (vw - ICON_MSG_SIZE) /
        // 2.
        icon_msg =Bitmap.createScaledBitmap(icon_msg,ICON_MSG_SIZE,ICON_MSG_SIZE,true);

        bm_blue_circle_bg = AppUtils.toBitmap(getResources().getDrawable(R.drawable.bg_ask_circle_blue));
        // Scaled to BG_CIRCLE_SIZE, the same size onLayout uses for the hit rectangle, so the
        // touch area matches the drawn circle.
        bm_blue_circle_bg = Bitmap.createScaledBitmap(bm_blue_circle_bg, BG_CIRCLE_SIZE, BG_CIRCLE_SIZE, true);

        arrow_left = AppUtils.toBitmap(getResources().getDrawable(R.drawable.icon_arrow_left_t_w));
        arrow_right = AppUtils.toBitmap(getResources().getDrawable(R.drawable.icon_arrow_righ_t_w));

        title = "问达人";
        // Each element of desc is drawn as its own line.
        desc = "育儿达人帮你忙\n进入论坛板块".split("\n");


    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        vw = getWidth();
        vh = getHeight();
        // Integer division centers the square; e.g. vw 1080 and size 480 give l = 300 and r = 780.
        int l = (vw - BG_CIRCLE_SIZE) / 2, t = (vh - BG_CIRCLE_SIZE) / 2;
        int r = l + BG_CIRCLE_SIZE, b = t + BG_CIRCLE_SIZE;
        bm_blue_circle_bg_rect = new Rect(l, t, r, b);
    }

    /**
     * The title baseline sits at vh / 2; description baselines start 25 dp lower and step down by
     * descLh, e.g. by, by + descLh, by + 2 * descLh.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        //背景
        canvas.drawBitmap(bm_blue_circle_bg, (vw - BG_CIRCLE_SIZE) / 2, (vh - BG_CIRCLE_SIZE) / 2, paint);
        //信封
        canvas.drawBitmap(icon_msg, (vw - ICON_MSG_SIZE) / 2, (vh - BG_CIRCLE_SIZE) / 2 +dp1*10, paint);


        //title
        int t = vh / 2;
        // drawText's y is the text baseline, and the CENTER alignment set in the constructor makes
        // x the horizontal center.
        canvas.drawText(title, vw / 2, t, titlePaint);
        //desc
        int bx= vw / 2,by=vh / 2+dp1*25;
        int i=0;
        for (String s : desc)
            canvas.drawText(s, bx, by+descLh*(i++), descPaint);

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        // Only stores the split lines; nothing here calls invalidate, so the view shows the new
        // text on its next draw. A null argument throws from split.
        this.desc = desc.split("\n");
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        touch_status = event.getAction();
        Log.d(TAG, "onTouchEvent:" + touch_status);
        dx = event.getX();
        dy = event.getY();
        // Only DOWN and UP are handled; MOVE and CANCEL fall through and leave the down flag
        // unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "ACTION_DOWN");
                // Rect.contains counts the left and top edges as inside but the right and bottom
                // edges as outside.
                down_in_bm_blue_circle_bg_rect = bm_blue_circle_bg_rect.contains((int) dx, (int) dy);
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION_UP");
                // Both ends must hit the circle's square, so a press that drags out and releases
                // outside fires nothing.
                if (down_in_bm_blue_circle_bg_rect
                        && bm_blue_circle_bg_rect.contains((int) dx, (int) dy)
                        && click != null) {
                    Log.d(TAG, "INVOKE_CLICK");
                    click.onClick(this);
                }
                down_in_bm_blue_circle_bg_rect = false;
                break;
        }

        // Returning true for every event keeps the gesture, so the later UP event arrives here.
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Overrides View's handling so the listener is called only from onTouchEvent for hits
        // inside the circle.
        click = l;
    }

    @Override
    public void onActionDown() {
        // The OnMotionListener callbacks set show_arrow to false on press and back to true on
        // release.
        show_arrow = false;
    }

    @Override
    public void onActionUp() {
        show_arrow = true;
    }

    @Override
    public void onMove() {

    }
}

/*
 * Shows a postpartum day view in which a three-page ViewPager of BabyVPFragment cards works as an
 * endless day stepper, next to physical-reading rows, a status calendar and a task list. A
 * DefaultHandler takes network results and DATE_CHANGED messages. On a date change it re-queries
 * readings and tasks, pushes the new date to each card, then loads that day's PregnantEvent and
 * forwards it to the cards. Swiping to an outer page moves onDate by one day, points the calendar
 * at it, and once scrolling stops jumps back to the middle page. onInitData uses the pager that
 * onInitView looks up, so onInitView must run first.
 */
package com.talnoza.app.ui.afairs.postpartum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnoza.app.R;
import com.talnoza.app.bean.EquipmentDetectResult;
import com.talnoza.app.bean.PregnantEvent;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.device.DeviceActivity;
import com.talnoza.app.ui.holder.PartPhysicalInfoHolder;
import com.talnoza.app.ui.holder.StatusCalendarHolder;
import com.talnoza.app.ui.holder.UserTaskViewHolder;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.DefaultHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 当前（分娩后）宝贝
 */
public class BabyNowFragment extends BaseFragment {


    /**
     * The cast holds because onInitData fills fragments only with BabyVPFragment instances.
     */
    public BabyVPFragment getCurrentBabyVPFragment() {
        return (BabyVPFragment) fragments.get(vp_view_pager_baby.getCurrentItem());
    }

    private List<Fragment> fragments = new ArrayList<>(3);
    private FragmentPagerAdapter adapter_vp = null;
    private PartPhysicalInfoHolder partPhysicalInfoHolder = new PartPhysicalInfoHolder();
    private StatusCalendarHolder statusCalendarHolder = null;
    /**
     * Index of the page last seen selected; it starts at 1 to match setCurrentItem(1) in
     * onInitData, and onPageSelected compares against it to tell a backward swipe from a forward
     * one.
     */
    private Integer vp_position = 1;
    private ViewPager vp_view_pager_baby;
    private EquipmentDetectResult edr;
    private List<PartPhysicalInfoHolder.DataModel> phyInfo = new ArrayList<>(3);
    private PregnantEvent pregnantEvent;
    private UserTaskViewHolder userTaskViewHolder;
    /**
     * Day the screen shows; it starts at the current time, is moved by swipes and DATE_CHANGED,
     * and is used for every query and for DeviceActivity.
     */
    private Date onDate = new Date();

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_baby_now, null);

        handler = new DefaultHandler((ActivityContext) getActivity(), new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case QUERY_USER_TASKS_SUCCESS:
                        userTaskViewHolder.loadUserTasks((List) msg.obj, onDate);
                        break;
                    case QUERY_USER_COLLECT_SUCCESS:
                        //获取前设备验血数据
                        edr = (EquipmentDetectResult) msg.obj;

                        // Rows are rebuilt per result: weight, blood pressure as "low-high", then
                        // temperature; a null weight or temperature shows as "0.0" because w is a
                        // float.
                        phyInfo = new ArrayList<>(3);
                        float w = edr.getWeight() == null ? 0 : edr.getWeight();
                        phyInfo.add(PartPhysicalInfoHolder.dataModelInstance(getString(R.string.text_my_weight), w + "", ""));
                        phyInfo.add(PartPhysicalInfoHolder.dataModelInstance(getString(R.string.text_my_blood_pressure), edr.getLow() + "-" + edr.getHigh(), ""));
                        w = edr.getTemperature() == null ? 0 : edr.getTemperature();
                        phyInfo.add(PartPhysicalInfoHolder.dataModelInstance(getString(R.string.text_my_belly_temperature), w + "", ""));

                        // Binds the holder to this view on each result, before setValue fills the
                        // rows.
                        partPhysicalInfoHolder.from(view, BabyNowFragment.this);
                        partPhysicalInfoHolder.setValue(phyInfo);
                        break;
                    case DATE_CHANGED: {  //日期变化后
                        onDate = (Date) msg.obj;
                        Log.d(TAG, "onDate:" + onDate.toString());
                        NetClient.queryUserCollect(BabyNowFragment.this, onDate);
                        userTaskViewHolder.queryData(onDate);
                        for (Fragment f :
                                fragments) {
                            BabyVPFragment t = (BabyVPFragment) f;
                            t.setOnDate(onDate);
                            // Each card gets the date through setOnDate, so a card whose view is
                            // built later shows it from onInitView; only cards whose handler
                            // already exists are also messaged.
                            if (t.getHandler() != null) {
                                Message msg1 = t.getHandler().obtainMessage(DATE_CHANGED);
                                msg1.obj = onDate;
                                msg1.sendToTarget();
                            }
                        }
                        // The day's event is loaded last, after each card already holds the new
                        // date.
                        NetClient.loadDayPregnantEvent(BabyNowFragment.this, onDate);
                    }
                    break;
                    case SET_CALENDAR_DATE:
                        statusCalendarHolder.setPointingDate((Date) msg.obj);
                        break;
                    // Sent under the same DATE_CHANGED code; the card tells the two payloads apart
                    // by whether obj is a Date or a PregnantEvent.
                    case QUERY_DAY_PREGNANT_EVENT_SUCCESS: {
                        pregnantEvent = (PregnantEvent) msg.obj;
                        for (Fragment f :
                                fragments) {
                            BabyVPFragment t = (BabyVPFragment) f;
                            t.setOnDate(onDate);
                            if (t.getHandler() != null) {
                                Message msg1 = t.getHandler().obtainMessage(DATE_CHANGED);
                                msg1.obj = pregnantEvent;
                                msg1.sendToTarget();
                            }
                        }
                        break;
                    }
                    case FINISH_USER_TASK_SUCCESS:
                        userTaskViewHolder.loadUserTasks(onDate);
                        break;
                }
                return true;
            }
        });
        // The holders are built after handler is assigned, since UserTaskViewHolder is given it
        // here.
        statusCalendarHolder = new StatusCalendarHolder(this);
        statusCalendarHolder.from(view);
        userTaskViewHolder = new UserTaskViewHolder(this, handler);
        userTaskViewHolder.from(view);
        vp_view_pager_baby = (ViewPager) view.findViewById(R.id.vp_view_pager_baby);

        return view;
    }

    @Override
    public void onInitListener(final View view) {

    }

    @Override
    public void onResume() {
        NetClient.queryUserCollect(this, onDate);
        super.onResume();
    }

    @Override
    public void onInitData(View view) {
        fragments.add(new BabyVPFragment());
        fragments.add(new BabyVPFragment());
        fragments.add(new BabyVPFragment());
        // The same three card instances serve every day; pages are never added or removed.
        adapter_vp = new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        vp_view_pager_baby.setAdapter(adapter_vp);

        vp_view_pager_baby.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // replace is true while the pager sits on an outer page and must jump back to
            // pageIndex when scrolling stops; that jump fires onPageSelected again, and this flag
            // keeps it from moving the date twice.
            private boolean replace = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            private int pageIndex;

            @Override
            public void onPageSelected(int position) {
                if (!replace) { //如果不是在调整，则执行
                    Calendar c = Calendar.getInstance();
                    c.setTime(onDate);
                    // The direction comes from the previous position: 1 to 0 steps back one day, 1
                    // to 2 forward one day. A backward step that would land before the baby's
                    // birthday returns early, leaving onDate, vp_position and replace untouched.
                    if (vp_position > position) {//前一页
                        c.add(Calendar.DAY_OF_YEAR, -1);
                        //检查日期，不能小于出生日期
                        if (c.getTime().getTime() < appContext.getAppUser().getBabyBirthDay().getTime()) {
                            return;
                        }
                        Log.v(TAG, "==PREV");
                    } else if (vp_position < position) {//后一页
                        Log.v(TAG, "==NEXT");
                        c.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    onDate = c.getTime();
                    if (vp_position != position) {
                        Message msg = handler.obtainMessage(SET_CALENDAR_DATE);
                        msg.obj = onDate;
                        msg.sendToTarget();
                    }
                }

                vp_position = position;
                pageIndex = position;
                // With three pages, both outer positions map to page 1: position 0 gives size-2 =
                // 1 and position 2 gives 1, so after each swipe the pager returns to the middle
                // and can go either way again.
                if (position == 0) {
                    pageIndex = fragments.size() - 2;
                } else if (position == fragments.size() - 1) {
                    pageIndex = 1;
                }
                if (position != pageIndex) {
                    replace = true;
                } else {
                    replace = false;
                }
                Log.d(TAG, "onPageSelected POSITION:" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump waits until the pager is idle and runs without animation, so the card
                // appears not to move.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (replace) {
                        vp_view_pager_baby.setCurrentItem(pageIndex, false);
                    }
                }
            }
        });
        ((BabyVPFragment) fragments.get(1)).setOnDate(new Date());
        // Opens on the middle page, which was just given today's date, so swipes work in both
        // directions.
        vp_view_pager_baby.setCurrentItem(1);
        userTaskViewHolder.queryData(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_btn_device:
                Intent i = new Intent(getActivity(), DeviceActivity.class);
                // DeviceActivity receives the shown day as epoch milliseconds in string form under
                // "DATA".
                if (onDate != null) {
                    i.putExtra("DATA", String.valueOf(onDate.getTime()));
                }
                startActivity(i);
                break;
        }
        super.onClick(view);
    }
}

/*
 * Shows a calendar grid with the user's avatar and manages a repeating reminder built from the
 * user's period date. The switch state is stored under PERIOD_ALARM_STATUS_KEY and restored when
 * the view is built, and each toggle schedules or cancels the alarm. The header function button
 * opens a date picker. The picked date becomes the user's period, the status is sent through
 * NetClient, and the alarm is applied again for the new date. When the handler receives
 * UPDATE_USER_INFO_SUCCESS, it rebuilds the grid adapter and the avatar.
 */
package com.talnoza.app.ui.afairs.preparing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;

import com.talnoza.app.R;
import com.talnoza.app.bean.Alarm;
import com.talnoza.app.bean.Circulation;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.alarm.AlarmNotifyReceiver;
import com.talnoza.app.ui.pop.DateSelectView;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.CircleImageView;
import com.talnoza.app.view.SwitcherDefault;

import java.util.Date;

public class CalendarActivity extends BaseActivity {

    /**
     * The same id serves as the PendingIntent request code in both turnOn and turnOff. Together
     * with the same "ALARM_CLOCK" action, this lets cancel match the alarm that was set. Reminders'
     * alarm ids must differ from it.
     */
    public static final int PERIOD_ALARM_ID = 1;
    /**
     * Preference key for the switch; written on every toggle and read at startup and in the date
     * picker callback.
     */
    private static final String PERIOD_ALARM_STATUS_KEY = "PERIOD_ALARM_STATUS_KEY";
    private GridView gv_calendar;
    private CircleImageView civ_image;
    private CalendarGridViewAdapter calendarAdapter;
    private DateSelectView dateSelectView = null;
    private SwitcherDefault alarmSwitcher;

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_calendar);
        alarmSwitcher = (SwitcherDefault) findViewById(R.id.switch_period_alarm);
        // Restores the switch from the stored flag, which defaults to off if it was never written.
        if (appContext.getBoolean(PERIOD_ALARM_STATUS_KEY, false))
            alarmSwitcher.setOn();
        else
            alarmSwitcher.setOff();
        alarmSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows toggle()'s return value: true schedules the alarm and stores
                // true, false cancels it and stores false.
                if (alarmSwitcher.toggle()) {
                    turnOnPeriodAlarm();
                    Log.d(TAG, "ON");
                    appContext.setProperty(PERIOD_ALARM_STATUS_KEY, true);
                } else {
                    turnOffPeriodAlarm();
                    Log.d(TAG, "OFF");
                    appContext.setProperty(PERIOD_ALARM_STATUS_KEY, false);
                }
            }
        });
        gv_calendar = (GridView) findViewById(R.id.gv_calendar);
        civ_image = (CircleImageView) findViewById(R.id.civ_image);
        // The avatar is loaded only when both the user and the image are non-null; otherwise the
        // layout's own image stays.
        if (appContext.getAppUser() != null && appContext.getAppUser().getImage() != null)
            AppUtils.loadImage(imageLoader, civ_image, appContext.getAppUser().getImage().getPath());
        calendarAdapter = new CalendarGridViewAdapter(this);
        gv_calendar.setAdapter(calendarAdapter);

        return null;
    }

    /**
     * Needs a non-null appContext.getAppUser(), whose period date is the first time of the
     * circulation.
     */
    public void turnOnPeriodAlarm() {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = AlarmNotifyReceiver.intent(this);
        Alarm a = new Alarm();
        a.setAlarmId(PERIOD_ALARM_ID);
        a.setName(getString(R.string.text_period_alarm));
        Circulation c = new Circulation();
        c.setFirstTime(appContext.getAppUser().getPeriod());
        // Unit 2 with period 28 and circulate true form the cycle; the Alarm is sent as JSON in
        // the DATA extra for the receiver.
        c.setUnit(2);
        c.setPeriod(28l);
        c.setCirculate(true);
        a.setCirculation(c);
        i.putExtra("DATA", AppUtils.toJson(a));
        // FLAG_UPDATE_CURRENT puts this DATA into an existing PendingIntent with the same id and
        // action (such as the one turnOffPeriodAlarm made), so the broadcast carries this alarm.
        PendingIntent sender = PendingIntent.getBroadcast(this, a.getAlarmId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device at wall-clock time nextTime() and repeats every getMod()
        // milliseconds. Calling this again with a matching PendingIntent replaces the earlier
        // alarm.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, a.getCirculation().nextTime(), a.getCirculation().getMod(), sender);
    }

    public void turnOffPeriodAlarm() {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = AlarmNotifyReceiver.intent(this);

        // The intent must match the one in turnOnPeriodAlarm by action and package for cancel to find it.
        // Extras are ignored in that match.
        PendingIntent sender = PendingIntent.getBroadcast(this, PERIOD_ALARM_ID, i, 0);
        // If no alarm matches sender, cancel does nothing, so turning off twice is harmless.
        manager.cancel(sender);
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
        // The header title shows the current date in sdf_y_m format, and the function button is
        // made visible so onClick can open the date picker.
        headerHolder.getTv_title().setText(AppUtils.sdf_y_m.format(new Date()));
        headerHolder.getTv_func().setText(getString(R.string.header_func_setting));
        headerHolder.getTv_func().setVisibility(View.VISIBLE);
        // The handler field is replaced here; onClick passes it to NetClient.updateUserStatus, so
        // that call's result messages arrive in this callback.
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    // The stored user status rebuilds the calendar from the new period date and
                    // refreshes the avatar.
                    case UPDATE_USER_INFO_SUCCESS:
                        // A new adapter is created so the grid reads the newly stored period date.
                        calendarAdapter = new CalendarGridViewAdapter(CalendarActivity.this);
                        gv_calendar.setAdapter(calendarAdapter);
                        // When no user image is set, the default avatar is restored, so an image
                        // from an earlier user does not stay.
                        civ_image = (CircleImageView) findViewById(R.id.civ_image);
                        if (appContext.getAppUser() != null && appContext.getAppUser().getImage() != null)
                            AppUtils.loadImage(imageLoader, civ_image, appContext.getAppUser().getImage().getPath());
                        else
                            civ_image.setImageResource(R.drawable.img_user_default);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_func:
                dateSelectView = new DateSelectView(getString(R.string.text_period_date), this,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picker must put a Date in the clicked view's tag; any other
                                // type throws ClassCastException here.
                                appContext.getAppUser().setPeriod((Date) v.getTag());
                                appContext.setUserStatus(1);
                                NetClient.updateUserStatus(CalendarActivity.this, handler, TAG);
                                // The alarm is applied again only if the switch is stored as on,
                                // so its next trigger follows the new period date.
                                if (appContext.getBoolean(PERIOD_ALARM_STATUS_KEY, false))
                                    turnOnPeriodAlarm();
                                else
                                    turnOffPeriodAlarm();
                            }
                        });
                dateSelectView.showAtLocation((View) findViewById(R.id.ll_activity_wraper),
                        Gravity.CENTER, 0, 0);

                break;
        }
        // Every click, including tv_func, is also passed on to BaseActivity's handler.
        super.onClick(view);
    }

}

/*
 * Receives the alarm broadcast, decodes the Alarm JSON carried under DATA, and posts a
 * notification. The notification's title is the alarm name, its text is the remark, and tapping it
 * opens MainActivity and clears it. It then calls AppContext.initAlarms. From API 26 the
 * notification goes through a high-importance channel; older versions build it without one.
 */
package com.talnoza.app.ui.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.bean.Alarm;
import com.talnoza.app.ui.MainActivity;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;

/**
 * 闹钟到点("ALARM_CLOCK"广播, DATA为提醒的JSON): 通知用户提醒名和备注, 点开进入应用;
 * 然后按用户的提醒设置各自的下一次时间
 */
public class AlarmNotifyReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "alarm";

	/**
	 * The "ALARM_CLOCK" broadcast for this app's receiver. Setting and cancelling an alarm both
	 * build it here, so the two PendingIntents match.
	 */
	public static Intent intent(Context context) {
		return new Intent("ALARM_CLOCK").setPackage(context.getPackageName());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Alarm a = AppUtils.fromJson(intent.getStringExtra(AppConstants.PARAM.DATA), new TypeToken<Alarm>() {
		}.getType());
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		// From API 26 (O) a notification needs a channel. Creating this one on every alarm does no
		// harm, because registering an ID that already exists does not reset the channel's
		// settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.text_alarm_channel),
					NotificationManager.IMPORTANCE_HIGH));
			b = new Notification.Builder(context, CHANNEL_ID);
		} else {
			b = new Notification.Builder(context);
		}
		b.setSmallIcon(R.drawable.alarm_0).setContentTitle(a.getName()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
		// Each "||" in the remark is shown as a space, so "buy milk||call home" becomes "buy milk
		// call home"; an empty or null remark leaves the text unset.
		if (!TextUtils.isEmpty(a.getRemark())) {
			b.setContentText(a.getRemark().replace("||", " "));
		}
		// The alarm ID is used as the notification ID, so a later firing of the same alarm
		// replaces its earlier notification instead of adding another.
		nm.notify(a.getAlarmId(), b.build());
		AppContext.initAlarms();
	}
}

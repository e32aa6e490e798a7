/*
 * Draws one Monday-to-Sunday week as seven day cells, each showing the weekday, the day of the
 * month and a mark based on the app user's status, plus a title for the pointed date. from() must
 * run first, because show() fills the cells it creates. weekStart and pointingDate are the shared
 * state that show() renders. Prev and next move only weekStart. Tapping a day moves pointingDate
 * and posts DATE_CHANGED with that Date to the owner's handler.
 */
package com.talnoza.app.ui.holder;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoza.app.R;
import com.talnoza.app.bean.User;
import com.talnoza.app.ui.afairs.preparing.CalendarGridViewAdapter;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.HandlerWhat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 状态日历: 一周七天的日期条, 按用户状态标出经期/排卵日、孕周或宝宝天数。
 * 点选某天时向所属页面的handler发送 DATE_CHANGED, obj 为所选日期; setPointingDate 只移动指示。
 */
public class StatusCalendarHolder implements View.OnClickListener {

	/**
	 * The pattern "E" with the Chinese locale gives the short weekday name shown on the first line
	 * of each cell.
	 */
	private static final SimpleDateFormat sdf_week = new SimpleDateFormat("E", Locale.CHINA);

	private ActivityContext owner;
	private TextView tv_cal_title, tv_cal_prev, tv_cal_next;
	private LinearLayout ll_cal_days;
	private Date pointingDate = new Date();
	/**
	 * Always holds the Monday of the displayed week. Its time of day is whatever the pointed date
	 * had.
	 */
	private Calendar weekStart = Calendar.getInstance();

	public StatusCalendarHolder(ActivityContext owner) {
		this.owner = owner;
	}

	public StatusCalendarHolder from(View view) {
		tv_cal_title = (TextView) view.findViewById(R.id.tv_cal_title);
		tv_cal_prev = (TextView) view.findViewById(R.id.tv_cal_prev);
		tv_cal_next = (TextView) view.findViewById(R.id.tv_cal_next);
		ll_cal_days = (LinearLayout) view.findViewById(R.id.ll_cal_days);
		tv_cal_prev.setOnClickListener(this);
		tv_cal_next.setOnClickListener(this);
		// Width 0 with weight 1 splits the row evenly among the seven cells. show() fills them by
		// index 0 to 6.
		for (int i = 0; i < 7; i++) {
			TextView tv = new TextView(view.getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(12);
			tv.setPadding(0, 8, 0, 8);
			tv.setOnClickListener(this);
			ll_cal_days.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// The first render anchors the week to the current pointingDate, which is today by
		// default.
		setPointingDate(pointingDate);
		return this;
	}

	public void setPointingDate(Date date) {
		pointingDate = date;
		// The offset below counts back to Monday: Sunday (1) gives (1+5)%7 = 6 days back, Monday
		// (2) gives 0, and Saturday (7) gives 12%7 = 5.
		weekStart.setTime(date);
		// 每周从周一开始
		weekStart.add(Calendar.DATE, -((weekStart.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		show();
	}

	@Override
	public void onClick(View v) {
		// Paging changes neither pointingDate nor the title, so the highlighted day can be off
		// screen.
		if (v == tv_cal_prev || v == tv_cal_next) {
			weekStart.add(Calendar.DATE, v == tv_cal_prev ? -7 : 7);
			show();
			return;
		}
		// The cell's Date comes from the tag set in show(). Cells that show() disabled do not
		// deliver clicks, so only selectable days reach here.
		pointingDate = (Date) v.getTag();
		show();
		Handler handler = owner.getHandler();
		Message msg = handler.obtainMessage(HandlerWhat.DATE_CHANGED);
		msg.obj = pointingDate;
		msg.sendToTarget();
	}

	private void show() {
		tv_cal_title.setText(AppUtils.sdf_time_nyr.format(pointingDate) + "  " + mark(pointingDate, true));
		// Works on a clone so that stepping through the days does not move weekStart.
		Calendar c = (Calendar) weekStart.clone();
		for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) {
			TextView tv = (TextView) ll_cal_days.getChildAt(i);
			Date d = c.getTime();
			// Compares calendar days only, ignoring the time of day.
			boolean on = dayOf(d) == dayOf(pointingDate);
			boolean selectable = selectable(d);
			tv.setTag(d);
			tv.setText(sdf_week.format(d) + "\n" + c.get(Calendar.DATE) + "\n" + mark(d, false));
			tv.setEnabled(selectable);
			tv.setBackgroundColor(on ? 0xFFDF4A72 : Color.TRANSPARENT);
			tv.setTextColor(on ? Color.WHITE : selectable ? 0xFF333333 : 0xFFBBBBBB);
		}
	}

	/** 该天的状态标记; full 为标题所用的完整说法 */
	private String mark(Date d, boolean full) {
		// Status 1 marks period or ovulation days. Status 2 counts pregnancy days as 280 minus the
		// days remaining: 100 remaining gives 180, shown as 孕25周5天. Any other status, or null,
		// falls through to the baby-day count, where 0 days after birth shows as day 1.
		Integer status = AppContext.getInstance().getUserStatus();
		if (status != null && status == 1) {
			if (AppUtils.isPeriodDay(d, CalendarGridViewAdapter.PERIOD_DAYS)) {
				return full ? "经期" : "经";
			}
			return AppUtils.isOvulationDay(d, CalendarGridViewAdapter.PERIOD_DAYS) ? (full ? "排卵日" : "排") : "";
		}
		if (status != null && status == 2) {
			int n = 280 - AppUtils.birthdayRemain(d);
			return full ? String.format("孕%d周%d天", n / 7, n % 7) : "孕" + n / 7 + "周";
		}
		int n = AppUtils.birthdayAfter(d);
		return full ? "宝宝第" + (n + 1) + "天" : (n + 1) + "天";
	}

	/** 孕期不能晚于预产期, 产后不能早于宝宝生日 */
	private boolean selectable(Date d) {
		// When the relevant birthday is null, or the status is neither 2 nor 3, every day is
		// selectable.
		User user = AppContext.getInstance().getAppUser();
		Integer status = user.getStatus();
		if (status != null && status == 2 && user.getExBabyBirthDay() != null) {
			return dayOf(d) <= dayOf(user.getExBabyBirthDay());
		}
		if (status != null && status == 3 && user.getBabyBirthDay() != null) {
			return dayOf(d) >= dayOf(user.getBabyBirthDay());
		}
		return true;
	}

	/**
	 * Day-of-year never exceeds 366, so year*1000 plus day-of-year sorts in calendar order: day 45
	 * of year Y gives Y*1000+45, which is less than day 1 of year Y+1.
	 */
	private static int dayOf(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
	}
}

package com.talnoza.app.view;

import android.view.View;

import com.talnoza.app.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Drives the wheels of a picker layout: year, month and day (ids year, month, day) for a date, plus
 * hour and min for a time. Type 2 picks only a time of today and hides the date wheels.
 */
public class WheelMain {

	private static final int START_YEAR = 1900, END_YEAR = 2100;

	/** Display height in px; set before initDateTimePicker, it scales the wheel text. */
	public int screenheight;

	private final View view;
	private final int type;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;

	public WheelMain(View view) {
		this(view, 0);
	}

	public WheelMain(View view, int type) {
		this.view = view;
		this.type = type;
	}

	/** Starts on the current date and time. */
	public void initDateTimePicker() {
		Calendar c = Calendar.getInstance();
		initDateTimePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		wv_hours = wheel(R.id.hour, new NumericAdapter(0, 23, "%02d时"), c.get(Calendar.HOUR_OF_DAY));
		wv_mins = wheel(R.id.min, new NumericAdapter(0, 59, "%02d分"), c.get(Calendar.MINUTE));
		if (type == 2) {
			wv_year.setVisibility(View.GONE);
			wv_month.setVisibility(View.GONE);
			wv_day.setVisibility(View.GONE);
		}
	}

	/** @param month zero-based, as Calendar.MONTH */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = wheel(R.id.year, new NumericAdapter(START_YEAR, END_YEAR, "%d年"), year - START_YEAR);
		wv_month = wheel(R.id.month, new NumericAdapter(1, 12, "%02d月"), month);
		wv_day = wheel(R.id.day, new NumericAdapter(1, daysOf(year, month), "%02d日"), day - 1);
		OnWheelChangedListener fitDays = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int days = daysOf(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
				wv_day.setAdapter(new NumericAdapter(1, days, "%02d日"));
				if (wv_day.getCurrentItem() >= days) {
					wv_day.setCurrentItem(days - 1);
				}
			}
		};
		wv_year.addChangingListener(fitDays);
		wv_month.addChangingListener(fitDays);
	}

	private WheelView wheel(int id, WheelAdapter adapter, int current) {
		WheelView wv = (WheelView) view.findViewById(id);
		if (screenheight > 0) {
			wv.setTextSize(screenheight / 50f);
		}
		wv.setAdapter(adapter);
		wv.setCurrentItem(current);
		return wv;
	}

	private static int daysOf(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The chosen date as yyyy-MM-dd. */
	public String getDate() {
		return String.format(Locale.US, "%04d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}

	/** The chosen moment (after the no-argument init), seconds cleared; type 2 keeps today's date. */
	public Date getTime() {
		Calendar c = Calendar.getInstance();
		if (type != 2) {
			c.set(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), wv_day.getCurrentItem() + 1);
		}
		c.set(Calendar.HOUR_OF_DAY, wv_hours.getCurrentItem());
		c.set(Calendar.MINUTE, wv_mins.getCurrentItem());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static class NumericAdapter implements WheelAdapter {
		private final int min, max;
		private final String format;

		NumericAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.format(Locale.US, format, min + index);
		}

		@Override
		public int getMaximumLength() {
			return getItem(getItemsCount() - 1).length();
		}
	}
}

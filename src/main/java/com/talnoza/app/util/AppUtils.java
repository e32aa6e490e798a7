/*
 * Static helpers used across the app: Gson conversion with one fixed date format, toasts and
 * strings through the AppContext singleton, reflective resource id lookup, unit conversion, and
 * Volley image loading with placeholder handling. The date helpers format times, describe elapsed
 * time and count whole local days between dates. The cycle helpers build on that count and on the
 * current user's last-period date, placing a day in a repeating cycle with floorMod so that days
 * before the period still land in range. Star sign and zodiac lookups index fixed tables by month
 * and by year.
 */
package com.talnoza.app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnoza.app.R;
import com.talnoza.app.bean.User;
import com.talnoza.app.ui.LoginActivity;
import com.talnoza.app.ui.afairs.preparing.CalendarGridViewAdapter;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用工具: JSON、图片加载、尺寸换算、日期格式及备孕/孕期日历计算
 */
public class AppUtils {

	public static final SimpleDateFormat sdf_default = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	public static final SimpleDateFormat sdf_default_lecture = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	public static final SimpleDateFormat sdf_time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	public static final SimpleDateFormat sdf_time_nyr = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
	public static final SimpleDateFormat sdf_short_6 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	public static final SimpleDateFormat sdf_short_6_6 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public static final SimpleDateFormat sdf_trans_time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
	public static final SimpleDateFormat sdf_y_m = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);

	/** 大陆手机号 */
	public static final Pattern ptn_mobile = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Date fields are read and written in this pattern, e.g. "2020-01-01 08:00:00".
	 */
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	/**
	 * One day in milliseconds; the L keeps the product in long.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/** 经期天数 */
	private static final int PERIOD_LENGTH = 5;
	/** 排卵日在下次月经前的天数 */
	private static final int LUTEAL_DAYS = 14;
	/** 预产期: 末次月经后280天 */
	private static final int PREGNANCY_DAYS = 280;

	/**
	 * Index m holds the sign that begins in month m (0 = January), and CONSTELLATION_EDGES[m] is
	 * the first day of that sign within month m.
	 */
	private static final String[] CONSTELLATIONS = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
	private static final int[] CONSTELLATION_EDGES = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
	/**
	 * Twelve characters, indexed by (year - 4) mod 12 in getZodiac.
	 */
	private static final String ZODIAC = "鼠牛虎兔龙蛇马羊猴鸡狗猪";

	/**
	 * Shared click listener that only shows the text_not_opened string as a toast.
	 */
	public static final View.OnClickListener developingNoticeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toast(AppContext.getInstance().getString(R.string.text_not_opened));
		}
	};

	public static <T> T fromJson(JSONObject json, Type type) {
		// Goes through the string form so both overloads use the same Gson settings.
		return fromJson(json.toString(), type);
	}

	public static <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public static String toJson(Object o) {
		return gson.toJson(o);
	}

	public static void toast(String msg) {
		// Uses the application context, so no Activity is needed, but AppContext must be created.
		Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static String strFormat(int resId, Object... args) {
		return AppContext.getInstance().getResources().getString(resId, args);
	}

	/** 按名称取 R 内部类(R.string.class、R.drawable.class...)的资源Id, 没有时为0 */
	public static int getRIDByName(Class<?> c, String name) {
		try {
			// Reads the public static int field with that name; a missing field or any reflection
			// error gives 0, which no Android resource uses, so callers can test for 0.
			return c.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/** 等级图标 icon_grade_等级 */
	public static int getGradeId(Integer grade) {
		// A null grade maps to "icon_grade_0"; a grade with no such drawable gives 0.
		return getRIDByName(R.drawable.class, "icon_grade_" + (grade == null ? 0 : grade));
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncation rounds positive values to nearest: 3 dp at density 1.5 is
		// 4.5, plus 0.5 is 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static Bitmap toBitmap(Drawable d) {
		// A BitmapDrawable's own bitmap is returned instead of drawing it again.
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		// Drawables with no intrinsic size report 0 or less; those are drawn at 100x100.
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 100;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 100;
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);
		return bm;
	}

	/** 按宽度等比缩放后的高度 */
	public static int getImageHeightByWidth(Bitmap bm, int width) {
		// The long cast keeps height times width from overflowing int: 600 high and 400 wide,
		// scaled to width 200, gives 600 * 200 / 400 = 300.
		return (int) ((long) bm.getHeight() * width / bm.getWidth());
	}

	public static void loadImage(ImageLoader loader, ImageView iv, String path) {
		loadImage(loader, iv, path, null, 0);
	}

	public static void loadImage(ImageLoader loader, ImageView iv, String path, ImageLoader.ImageListener listener) {
		loadImage(loader, iv, path, listener, 0);
	}

	/** 路径不以 http 开头时相对于图片服务器; 空路径保留占位图 */
	public static void loadImage(ImageLoader loader, ImageView iv, String path, ImageLoader.ImageListener listener,
			int defaultResId) {
		// The placeholder is set first, so it shows while loading and stays when path is empty.
		if (defaultResId != 0) {
			iv.setImageResource(defaultResId);
		}
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// "https" also starts with "http", so both are used as given; "/a.jpg" becomes
		// IMG_SERVER_URI + "/a.jpg".
		String url = path.startsWith("http") ? path : AppConstants.APIUris.IMG_SERVER_URI + path;
		// A caller's listener replaces the default one, so it must put the bitmap into the view
		// itself.
		loader.get(url, listener != null ? listener : new DefaultImageListener(iv, defaultResId));
	}

	/**
	 * Puts a loaded bitmap into the view and, on failure, the error resource when one was given.
	 */
	public static class DefaultImageListener implements ImageLoader.ImageListener {

		protected ImageView imageView;
		private int errorResId;

		public DefaultImageListener(ImageView imageView) {
			this(imageView, 0);
		}

		DefaultImageListener(ImageView imageView, int errorResId) {
			this.imageView = imageView;
			this.errorResId = errorResId;
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
			// Volley can call onResponse with no bitmap while the request is still pending;
			// skipping that keeps the placeholder.
			if (imageContainer.getBitmap() != null) {
				imageView.setImageBitmap(imageContainer.getBitmap());
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// With errorResId 0, as the public constructor passes, a failure leaves whatever the
			// view already shows.
			if (errorResId != 0) {
				imageView.setImageResource(errorResId);
			}
		}
	}

	public interface OnLoginInterceptListener {
		/** @param intercept true: 未登录或游客, 已转去登录页 */
		void intercept(boolean intercept);
	}

	/** 游客或未登录时前往登录页; 结果交给 listener */
	public static void loginIntercept(ActivityContext ctx, OnLoginInterceptListener listener) {
		AppContext ac = AppContext.getInstance();
		// A cleared login flag or a guest user each count on their own, since the flag and the
		// stored user are kept apart.
		boolean intercept = !ac.isLogin() || ac.getAppUser().isGuest();
		if (intercept) {
			ctx.startActivity(new Intent(ctx.getActivity(), LoginActivity.class));
		}
		// Called in both cases, after the login screen has been started; listener must not be
		// null.
		listener.intercept(intercept);
	}

	/** 如 "刚刚"、"5分钟前"、"3小时前"、"2天前", 30天以上原样返回 */
	public static String getInterval(String time) {
		try {
			// Whole minutes, floored: 90 minutes ago gives 1 hour. A future time gives a negative
			// count, which falls in the first branch; a parse error is logged and the input
			// returned.
			long m = (System.currentTimeMillis() - sdf_time.parse(time).getTime()) / 60000;
			if (m < 1) {
				return "刚刚";
			} else if (m < 60) {
				return m + "分钟前";
			} else if (m < 24 * 60) {
				return m / 60 + "小时前";
			} else if (m < 30 * 24 * 60) {
				return m / (24 * 60) + "天前";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for 30 days or more and for input that failed to parse.
		return time;
	}

	/** 本月1日0时 */
	public static Calendar currentMonthStartDate() {
		Calendar c = Calendar.getInstance();
		// Truncating to midnight before moving to day 1 leaves the result at 00:00 on the 1st.
		c.setTimeInMillis(startOfDay(new Date()));
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c;
	}

	/** 按本地日期计的相隔天数(to - from) */
	private static int daysBetween(Date from, Date to) {
		// Both ends are truncated to midnight, so times of day do not matter; rounding absorbs
		// days of 23 or 25 hours around daylight-saving changes, e.g. 23 hours is 0.96, rounded to
		// 1.
		return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY);
	}

	private static long startOfDay(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** day 在用户月经周期中的第几天(0起), 未设末次月经时为-1 */
	private static int cycleDay(Date day, int cycle) {
		Date period = AppContext.getInstance().getAppUser().getPeriod();
		// floorMod keeps the result in 0..cycle-1 even before the period date: with cycle 28 and a
		// period on 1 March, 30 March is 29 mod 28 = 1 and 27 February is -2 mod 28 = 26.
		return period == null ? -1 : Math.floorMod(daysBetween(period, day), cycle);
	}

	public static boolean isPeriodDay(Date day, int cycle) {
		int p = cycleDay(day, cycle);
		// Cycle days 0 to 4 are period days; -1 (no period set) fails the first test.
		return p >= 0 && p < PERIOD_LENGTH;
	}

	public static boolean isOvulationDay(Date day, int cycle) {
		// Ovulation falls LUTEAL_DAYS before the next period: cycle day 14 when cycle is 28.
		return cycleDay(day, cycle) == cycle - LUTEAL_DAYS;
	}

	/** 本月内(自1日起)第一个排卵日 */
	public static Date ovulationDayInMonth(Date period, int cycle) {
		if (period == null) {
			return null;
		}
		Calendar c = currentMonthStartDate();
		// p is the cycle day of the 1st; the offset moves 0 to cycle-1 days forward. With cycle 28
		// and p 20, (14 - 20) mod 28 = 22, so the 23rd, whose cycle day is 42 mod 28 = 14.
		int p = Math.floorMod(daysBetween(period, c.getTime()), cycle);
		c.add(Calendar.DATE, Math.floorMod(cycle - LUTEAL_DAYS - p, cycle));
		return c.getTime();
	}

	/** 易孕期: 排卵日前5天至后4天 */
	public static boolean isAptPregnant(Date ovulationDay, Date day) {
		if (ovulationDay == null) {
			return false;
		}
		int d = daysBetween(ovulationDay, day);
		// Ten days inclusive: d from -5 to 4.
		return d >= -5 && d <= 4;
	}

	/** 今天是否在易孕期 */
	public static boolean isAptToPregnant() {
		// The same window as isAptPregnant, written as cycle days of the fixed
		// CalendarGridViewAdapter.PERIOD_DAYS cycle.
		int p = cycleDay(new Date(), CalendarGridViewAdapter.PERIOD_DAYS);
		int ov = CalendarGridViewAdapter.PERIOD_DAYS - LUTEAL_DAYS;
		return p >= ov - 5 && p <= ov + 4;
	}

	/** 距下次月经的天数, 未设末次月经时为-1 */
	public static int periodDayRemain(Date day) {
		int cycle = CalendarGridViewAdapter.PERIOD_DAYS;
		int p = cycleDay(day, cycle);
		// The modulo makes the first period day give 0 instead of cycle: with cycle 28, p 0 gives
		// 0, p 1 gives 27 and p 20 gives 8.
		return p < 0 ? -1 : (cycle - p) % cycle;
	}

	/** 距预产期的天数; 未设预产期时按末次月经后280天计 */
	public static int birthdayRemain(Date day) {
		User user = AppContext.getInstance().getAppUser();
		Date due = user.getExBabyBirthDay();
		if (due == null && user.getPeriod() != null) {
			// PREGNANCY_DAYS * DAY multiplies an int by a long, so it is computed in long.
			due = new Date(user.getPeriod().getTime() + PREGNANCY_DAYS * DAY);
		}
		// 0 when neither date is known; negative once day is past the due date.
		return due == null ? 0 : daysBetween(day, due);
	}

	/** 宝宝出生后的天数, 出生当天为0 */
	public static int birthdayAfter(Date day) {
		Date birthday = AppContext.getInstance().getAppUser().getBabyBirthDay();
		// 0 both without a birthday and on the birth day itself.
		return birthday == null ? 0 : daysBetween(birthday, day);
	}

	public static String getConstellation(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int m = c.get(Calendar.MONTH);
		// Before the month's edge day a date still belongs to the previous month's sign: 10
		// January gives index (0 + 11) % 12 = 11, 25 January gives 0.
		return c.get(Calendar.DATE) < CONSTELLATION_EDGES[m] ? CONSTELLATIONS[(m + 11) % 12] : CONSTELLATIONS[m];
	}

	/** 生肖, 如 "属马" */
	public static String getZodiac(int year) {
		// floorMod keeps years before 4 in 0..11: 2014 gives 2010 mod 12 = 6, the seventh
		// character, and 2020 gives 0.
		return "属" + ZODIAC.charAt(Math.floorMod(year - 4, 12));
	}
}

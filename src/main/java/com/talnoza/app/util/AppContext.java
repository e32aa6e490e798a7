/*
 * Holds app-wide state as the Application object. onCreate stores the singleton that static
 * callers reach through getInstance, then builds one Volley request queue and an image loader over
 * a byte-sized LRU bitmap cache. The current user and the baby settings are read lazily from the
 * private preferences file as Gson JSON and cached in fields, and their setters write both the
 * field and the file. loadUserAlarms fetches the user's alarms into the shared AlarmSetting, then
 * initAlarms registers or cancels one AlarmManager broadcast per alarm. logout clears the caches
 * and the stored entries together.
 */
package com.talnoza.app.util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.IBinder;
import android.util.LruCache;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.bean.Ad;
import com.talnoza.app.bean.Alarm;
import com.talnoza.app.bean.AlarmSetting;
import com.talnoza.app.bean.BabySetting;
import com.talnoza.app.bean.User;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.alarm.AlarmNotifyReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 应用全局上下文: 网络请求队列、图片加载、登录用户及本地配置
 */
public class AppContext extends Application {

	/**
	 * Set in onCreate and never cleared, so getInstance, initAlarms and the AppUtils helpers that
	 * go through it need onCreate to have run first.
	 */
	private static AppContext instance;

	/**
	 * Directory under the app's private files dir, ending in a slash so callers can append a file
	 * name; null until onCreate runs.
	 */
	public static String music_cache_file_path;

	private static final String PREFERENCES = "talnoza";
	private static final String APP_USER = "APP_USER";
	private static final String BABY_SETTING = "BABY_SETTING";

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	/**
	 * A daemon timer (constructor argument true), so its thread does not keep the process alive;
	 * every caller of getTimer shares it.
	 */
	private final Timer timer = new Timer(true);
	/**
	 * getAppAdMap hands out this same map, so callers read and fill it directly.
	 */
	private final Map<String, List<Ad>> appAdMap = new HashMap<String, List<Ad>>();
	/**
	 * One instance for the process lifetime: logout clears it instead of replacing it, so
	 * references from getAlarmSetting stay valid.
	 */
	private final AlarmSetting alarmSetting = new AlarmSetting();
	/**
	 * Null means not yet read from preferences; getAppUser fills it on first use, as
	 * getBabySetting does for babySetting.
	 */
	private User appUser;
	private BabySetting babySetting;

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so anything reached from the rest of onCreate can already use
		// getInstance.
		instance = this;
		music_cache_file_path = getFilesDir().getAbsolutePath() + "/music/";
		requestQueue = Volley.newRequestQueue(this);
		// The 4 MiB limit counts bytes because sizeOf returns each bitmap's byte size: a 100x100
		// ARGB_8888 bitmap has 400 row bytes times 100 rows, 40,000 bytes, so about 104 of them
		// fit before the least recently used are evicted.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		// Volley's ImageLoader asks this cache before queuing a request and stores each decoded
		// bitmap in it afterwards.
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public Timer getTimer() {
		return timer;
	}

	public Map<String, List<Ad>> getAppAdMap() {
		return appAdMap;
	}

	public SharedPreferences getPreferences() {
		return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public String getProperty(String key) {
		return getPreferences().getString(key, null);
	}

	/**
	 * commit writes synchronously, so the value is on disk when this returns.
	 */
	public void setProperty(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public void setProperty(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	/** 未登录时为游客(无id)用户 */
	public User getAppUser() {
		// With no stored user (missing or empty JSON) a fresh User without an id is made; later
		// calls return that same object, so changes made to it stay in memory until setAppUser
		// saves them.
		if (appUser == null) {
			String json = getProperty(APP_USER);
			appUser = TextUtils.isEmpty(json) ? new User() : AppUtils.<User>fromJson(json, new TypeToken<User>() {
			}.getType());
		}
		return appUser;
	}

	/**
	 * Updates the cache and the stored JSON together so the next start of the process sees the
	 * same user.
	 */
	public void setAppUser(User user) {
		appUser = user;
		setProperty(APP_USER, AppUtils.toJson(user));
	}

	public String getAppUserId() {
		return getAppUser().getId();
	}

	public String getAppUserImagePath() {
		// Null when the user has no image object.
		return getAppUser().getImage() == null ? null : getAppUser().getImage().getPath();
	}

	public Integer getUserStatus() {
		return getAppUser().getStatus();
	}

	/**
	 * Changes the cached user, then saves it through setAppUser so the change is persisted.
	 */
	public void setUserStatus(Integer status) {
		getAppUser().setStatus(status);
		setAppUser(getAppUser());
	}

	/**
	 * The login flag is stored apart from the user JSON; a stored user alone does not make this
	 * true.
	 */
	public boolean isLogin() {
		return getBoolean(AppConstants.PK.IS_LOGIN, false);
	}

	public void setLogin() {
		setProperty(AppConstants.PK.IS_LOGIN, true);
	}

	/**
	 * Nulling the caches makes the next getters re-read preferences, where the same commit has
	 * removed the entries, so they return fresh defaults and the user becomes an id-less guest.
	 */
	public void logout() {
		appUser = null;
		babySetting = null;
		alarmSetting.clear();
		getPreferences().edit().remove(APP_USER).remove(BABY_SETTING).remove(AppConstant.PK_PASSWORD)
				.putBoolean(AppConstants.PK.IS_LOGIN, false).commit();
	}

	public BabySetting getBabySetting() {
		if (babySetting == null) {
			String json = getProperty(BABY_SETTING);
			babySetting = TextUtils.isEmpty(json) ? new BabySetting() : AppUtils.<BabySetting>fromJson(json,
					new TypeToken<BabySetting>() {
					}.getType());
		}
		return babySetting;
	}

	public void setBabySetting(BabySetting babySetting) {
		this.babySetting = babySetting;
		setProperty(BABY_SETTING, AppUtils.toJson(babySetting));
	}

	public AlarmSetting getAlarmSetting() {
		return alarmSetting;
	}

	/**
	 * 取回用户的提醒列表, 恢复本地关闭状态并重新设置系统闹钟
	 */
	public void loadUserAlarms(final ActivityContext ctx) {
		// Without an id there is nothing to fetch, and the current alarms are left as they are.
		if (getAppUserId() == null) {
			return;
		}
		NetClient.queryUserAlarms(ctx, new NetClient.Success<List<Alarm>>() {
			@Override
			public void on(List<Alarm> alarms) {
				// Order matters: the local off states are put back onto the fetched list before
				// initAlarms reads each status to choose between set and cancel.
				alarmSetting.setUserAlarms(alarms);
				alarmSetting.recoverOffAlarms();
				initAlarms();
			}
		});
	}

	/**
	 * 按当前提醒设置重设系统闹钟: 开启的提醒按其周期设置, 关闭的取消
	 */
	public static void initAlarms() {
		// Each alarm with an id maps to one PendingIntent whose request code is that id;
		// FLAG_UPDATE_CURRENT replaces the extras of a matching one, so running this again
		// reschedules rather than duplicates, and cancel finds the same PendingIntent.
		AlarmManager manager = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
		for (Alarm a : instance.alarmSetting.getUserAlarms()) {
			// Without an id there is no request code to match, so the alarm is neither set nor
			// cancelled.
			if (a.getAlarmId() == null) {
				continue;
			}
			Intent i = AlarmNotifyReceiver.intent(instance);
			i.putExtra(AppConstants.PARAM.DATA, AppUtils.toJson(a));
			PendingIntent sender = PendingIntent.getBroadcast(instance, a.getAlarmId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
			// remainTime is added to currentTimeMillis below, so it is the delay in milliseconds
			// to the next occurrence; a missing circulation leaves it null.
			Long remain = a.getCirculation() == null ? null : a.getCirculation().remainTime();
			// A null status is compared as -1 instead of being unboxed. Off, no remaining time or
			// a negative one cancels; otherwise, e.g. remain 90,000, the broadcast fires 90
			// seconds from now and RTC_WAKEUP wakes the device.
			if (Alarm.STATUS_OFF == (a.getStatus() == null ? -1 : a.getStatus()) || remain == null || remain < 0) {
				manager.cancel(sender);
			} else {
				manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + remain, sender);
			}
		}
	}

	public Point getDisplaySize() {
		Point p = new Point();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
		return p;
	}

	public void hideSoftInput(IBinder token) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token, 0);
	}
}

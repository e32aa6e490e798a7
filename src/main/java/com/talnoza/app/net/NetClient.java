/*
 * Wraps server calls in Volley POST requests whose JSON body gets the current user's userId added
 * when it is missing. Each typed call builds its body with entity, userModel or idModel and then
 * goes through post. post parses the reply into a DefaultResponse of the given Type, runs an
 * optional Success callback and posts a Message to a Handler. On success that message carries the
 * agreed what and the data; otherwise it is the default toast message with the server's
 * description or the exception text. Several callbacks write results into the shared AppContext
 * singleton (ads, baby setting, user, alarms), while fileDownload and fileUpload use blocking
 * HttpURLConnection calls on the caller's thread.
 */
package com.talnoza.app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.bean.Ad;
import com.talnoza.app.bean.Alarm;
import com.talnoza.app.bean.BabySetting;
import com.talnoza.app.bean.Doctor;
import com.talnoza.app.bean.EquipmentDetectResult;
import com.talnoza.app.bean.Lecture;
import com.talnoza.app.bean.MusicCategory;
import com.talnoza.app.bean.NoteModuleBean;
import com.talnoza.app.bean.PregnantEvent;
import com.talnoza.app.bean.User;
import com.talnoza.app.bean.UserLecture;
import com.talnoza.app.bean.UserTask;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.net.bean.QueryRequest;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.util.HandlerWhat;
import com.talnoza.app.util.UpdateManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 所有网络请求. 请求体为 JSON(见 EntityRequest/QueryRequest), 另附当前用户 userId;
 * 返回 DefaultResponse, 成功时以约定的 HandlerWhat 通知调用方的 Handler.
 */
public class NetClient {

	/**
	 * Log tag for request bodies, reply parse failures and download or upload errors.
	 */
	private static final String TAG = NetClient.class.getSimpleName();

	/** 返回数据的处理, 在主线程上执行 */
	public interface Success<T> {
		/**
		 * Called from post's response listener before the handler message is sent, with the data
		 * of a successful DefaultResponse, which may be null.
		 */
		void on(T data);
	}

	/**
	 * Low-level POST used by post and directly by activities with their own listener. It mutates
	 * json by adding userId only when a user id exists and the key is absent, so a userId set by
	 * the caller wins. The tag lets Volley requests be cancelled as a group.
	 */
	public static void volleyPost(final ActivityContext ctx, JSONObject json, String url,
			Response.Listener<JSONObject> listener, final Handler handler, String tag) {
		try {
			String userId = AppContext.getInstance().getAppUserId();
			// A failed JSON put is only printed, and the request still goes out without userId.
			if (userId != null && !json.has("userId")) {
				json.put("userId", userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "[" + tag + "] " + url + " " + json);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, json, listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (ctx != null) {
							ctx.dismissLoading();
						}
						if (handler != null) {
							Message msg = handler.obtainMessage(DefaultHandler.DEFAULT_TOAST_MESSAGE);
							// NoConnectionError gets a fixed prompt text; any other error passes
							// error.getMessage(), which can be null.
							msg.obj = error instanceof NoConnectionError ? "网络连接错误，请检查网络！" : error.getMessage();
							msg.sendToTarget();
						}
					}
				});
		request.setTag(tag);
		// Enqueued on the app-wide queue; the listener and the error listener run later, when
		// Volley delivers the result.
		AppContext.getInstance().addToRequestQueue(request);
	}

	/** 发送请求, 成功时交给 success 处理后以 what 通知 handler, 失败时提示服务端的描述 */
	static <T> void post(final ActivityContext ctx, final Handler handler, final String url, JSONObject json,
			final Type type, final int what, final Success<T> success) {
		// Every reply first dismisses loading. The message starts with the default toast what and
		// is switched to what only when the server reports success, so a failure or parse
		// exception reaches the handler as a toast with the description or the exception text.
		volleyPost(ctx, json, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (ctx != null) {
					ctx.dismissLoading();
				}
				// With a null handler no message is built or sent, so only success sees the
				// result; queryUserAlarms depends on this.
				Message msg = handler == null ? null : handler.obtainMessage(DefaultHandler.DEFAULT_TOAST_MESSAGE);
				try {
					// Parsing uses the caller's full DefaultResponse<...> Type; a mismatched reply
					// or one without a message throws here and falls into the catch.
					DefaultResponse<T> res = AppUtils.fromJson(response, type);
					if (res.getMessage().isSuccess()) {
						if (success != null) {
							// success runs before the message is sent, so a handler reacting to
							// what already sees any AppContext updates made in success.
							success.on(res.getData());
						}
						if (msg != null) {
							msg.what = what;
							msg.obj = res.getData();
						}
					} else if (msg != null) {
						msg.obj = res.getMessage().getDesc();
					}
				} catch (Exception e) {
					Log.e(TAG, url, e);
					if (msg != null) {
						msg.obj = e.getMessage();
					}
				}
				if (msg != null) {
					msg.sendToTarget();
				}
			}
		}, handler, url);
	}

	/**
	 * Shorthand that sends the reply to ctx's own handler with no Success callback; ctx must be
	 * non-null because getHandler is called on it.
	 */
	static <T> void post(ActivityContext ctx, String url, JSONObject json, Type type, int what) {
		post(ctx, ctx.getHandler(), url, json, type, what, null);
	}

	/**
	 * Wraps entity in an EntityRequest body; calls that need no parameters pass null.
	 */
	static JSONObject entity(Object entity) {
		EntityRequest<Object> req = new EntityRequest<Object>();
		req.setEntity(entity);
		return req.toJson();
	}

	/** {"user":{"id":当前用户}} 加上其他键值 */
	static JSONObject userModel(Object... kv) {
		JSONObject m = new JSONObject();
		try {
			// With no user id stored, JSONObject.put with a null value drops the key, so user
			// becomes {}.
			m.put("user", new JSONObject().put("id", AppContext.getInstance().getAppUserId()));
			for (int i = 0; i < kv.length; i += 2) {
				m.put((String) kv[i], kv[i + 1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}

	static String day(Date date) {
		// Formats with the shared sdf_default pattern; a null date means the current day.
		return AppUtils.sdf_default.format(date == null ? new Date() : date);
	}

	/**
	 * Replaces the shared ad map wholesale by clearing it and then calling putAll, so any category
	 * missing from the reply disappears.
	 */
	public static void loadAppAds(ActivityContext ctx) {
		post(ctx, ctx.getHandler(), AppConstants.APIUris.APP_ADS, entity(null),
				new TypeToken<DefaultResponse<Map<String, List<Ad>>>>() {
				}.getType(), HandlerWhat.LOAD_APP_ADS_SUCCESS, new Success<Map<String, List<Ad>>>() {
					@Override
					public void on(Map<String, List<Ad>> data) {
						AppContext.getInstance().getAppAdMap().clear();
						AppContext.getInstance().getAppAdMap().putAll(data);
					}
				});
	}

	public static void queryAppVersionInfo(ActivityContext ctx) {
		post(ctx, AppConstants.APIUris.QUERY_APP_VERSION, entity(null),
				new TypeToken<DefaultResponse<UpdateManager.UpdateInfo>>() {
				}.getType(), HandlerWhat.QUERY_APP_VERSION_SUCCESS);
	}

	public static void queryMainPageLectures(ActivityContext ctx) {
		post(ctx, AppConstants.APIUris.MAIN_PAGE_LECTURES, entity(userModel()),
				new TypeToken<DefaultResponse<List<Lecture>>>() {
				}.getType(), HandlerWhat.QUERY_MAIN_PAGE_LECTURE_SUCCESS);
	}

	/**
	 * The lecture goes inside the entity as {"id":lectureId}, next to the current user.
	 */
	public static void checkUserSubscription(ActivityContext ctx, String lectureId) {
		post(ctx, AppConstants.APIUris.CHECK_USER_LECTURE_SUBSCRIPTION,
				entity(userModel("lecture", idModel(lectureId))), new TypeToken<DefaultResponse<UserLecture>>() {
				}.getType(), HandlerWhat.CHECK_USER_LECTURE_SUBSCRIPTION_SUCCESS);
	}

	public static void userLectureSubscribe(ActivityContext ctx, String lectureId) {
		post(ctx, AppConstants.APIUris.USER_LECTURE_SUBSCRIBE, entity(userModel("lecture", idModel(lectureId))),
				new TypeToken<DefaultResponse<UserLecture>>() {
				}.getType(), HandlerWhat.USER_LECTURE_SUBSCRIBE_SUCCESS);
	}

	/**
	 * Returns null only if put throws; a null id yields {} because put drops null values.
	 */
	static JSONObject idModel(String id) {
		try {
			return new JSONObject().put("id", id);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * page and pageSize are passed as given; the query model holds only the current user.
	 */
	public static void queryMySubscriptions(ActivityContext ctx, int page, int pageSize) {
		QueryRequest<JSONObject> req = new QueryRequest<JSONObject>();
		req.setModel(userModel());
		req.setPageNumber(page);
		req.setPageSize(pageSize);
		post(ctx, AppConstants.APIUris.ADDRESS_APP_MY_APPLICATION, req.toJson(),
				new TypeToken<DefaultResponse<List<UserLecture>>>() {
				}.getType(), HandlerWhat.QUERY_MY_SUBSCRIPTIONS_SUCCESS);
	}

	public static void queryBaby(ActivityContext ctx) {
		// Skipped while no user is logged in, so the handler receives no message at all.
		if (AppContext.getInstance().getAppUserId() == null) {
			return;
		}
		post(ctx, ctx.getHandler(), AppConstants.APIUris.QUERY_BABY, entity(userModel()),
				new TypeToken<DefaultResponse<BabySetting>>() {
				}.getType(), HandlerWhat.QUERY_BABY_SUCCESS, new Success<BabySetting>() {
					@Override
					public void on(BabySetting data) {
						// A null reply leaves the stored BabySetting unchanged, unlike
						// BABY_UPDATE.
						if (data != null) {
							AppContext.getInstance().setBabySetting(data);
						}
					}
				});
	}

	/**
	 * Mutates req's entity: sex is copied from the stored BabySetting only when the entity has
	 * none. Any exception here is only printed, and the request still goes out.
	 */
	public static void babySync(ActivityContext ctx, Handler handler, EntityRequest<JSONObject> req, String tag) {
		try {
			// 首次同步时带上本地选择的宝宝性别
			if (!req.getEntity().has("sex")) {
				req.getEntity().put("sex", AppContext.getInstance().getBabySetting().getSex());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		post(ctx, handler, AppConstants.APIUris.URL_GAME_SYN, req.toJson(), new TypeToken<DefaultResponse<BabySetting>>() {
		}.getType(), HandlerWhat.BABY_SYNC_SUCCESS, BABY_UPDATE);
	}

	/**
	 * Uses the same reply handling as babySync: BABY_UPDATE stores the returned setting, and then
	 * SUBMIT_SUCCESS is sent to handler.
	 */
	public static void gamePlay(ActivityContext ctx, Handler handler, EntityRequest<String[]> req, String tag) {
		post(ctx, handler, AppConstants.APIUris.URL_GAME_PLAY, req.toJson(), new TypeToken<DefaultResponse<BabySetting>>() {
		}.getType(), HandlerWhat.SUBMIT_SUCCESS, BABY_UPDATE);
	}

	/**
	 * Shared callback that stores whatever setting the server returns, including null.
	 */
	static final Success<BabySetting> BABY_UPDATE = new Success<BabySetting>() {
		@Override
		public void on(BabySetting data) {
			AppContext.getInstance().setBabySetting(data);
		}
	};

	/**
	 * Sends the whole stored user as the entity; the returned user replaces it only when non-null.
	 */
	public static void updateUserStatus(ActivityContext ctx, Handler handler, String tag) {
		User u = AppContext.getInstance().getAppUser();
		post(ctx, handler, AppConstants.APIUris.URL_USER_UPDATE, entity(u), new TypeToken<DefaultResponse<User>>() {
		}.getType(), HandlerWhat.UPDATE_USER_INFO_SUCCESS, new Success<User>() {
			@Override
			public void on(User data) {
				if (data != null) {
					AppContext.getInstance().setAppUser(data);
				}
			}
		});
	}

	/**
	 * The day goes next to user in the entity; a null date queries the current day.
	 */
	public static void loadDayPregnantEvent(ActivityContext ctx, Date date) {
		post(ctx, AppConstants.APIUris.URL_PREGNANT_EVENT, entity(userModel("day", day(date))),
				new TypeToken<DefaultResponse<PregnantEvent>>() {
				}.getType(), HandlerWhat.QUERY_DAY_PREGNANT_EVENT_SUCCESS);
	}

	public static void queryUserTasks(ActivityContext ctx, Date date) {
		post(ctx, AppConstants.APIUris.URL_DAILY_TASKS, entity(userModel("day", day(date))),
				new TypeToken<DefaultResponse<List<UserTask>>>() {
				}.getType(), HandlerWhat.QUERY_USER_TASKS_SUCCESS);
	}

	/**
	 * The id is written as a top-level key beside user, not inside it.
	 */
	public static void finishUserTask(ActivityContext ctx, String userTaskId) {
		post(ctx, AppConstants.APIUris.URL_TASK_DONE, entity(userModel("id", userTaskId)),
				new TypeToken<DefaultResponse<UserTask>>() {
				}.getType(), HandlerWhat.FINISH_USER_TASK_SUCCESS);
	}

	public static void queryUserCollect(ActivityContext ctx, Date date) {
		post(ctx, AppConstants.APIUris.TODAY_DATA, entity(userModel("day", day(date))),
				new TypeToken<DefaultResponse<EquipmentDetectResult>>() {
				}.getType(), HandlerWhat.QUERY_USER_COLLECT_SUCCESS);
	}

	/**
	 * Shared by the collectUser* methods. The kv pairs become top-level fields beside user, and
	 * the reply data is parsed as a plain Object. For example, collectUserBloodPressure(ctx, 80,
	 * 120) sends {"user":{"id":...},"high":120,"low":80}.
	 */
	static void collect(ActivityContext ctx, String url, int what, Object... kv) {
		post(ctx, url, entity(userModel(kv)), new TypeToken<DefaultResponse<Object>>() {
		}.getType(), what);
	}

	public static void collectUserWeight(ActivityContext ctx, Float weight) {
		collect(ctx, AppConstants.APIUris.COLLECT_USER_WEIGHT, HandlerWhat.COLLECT_USER_WEIGHT_SUCCESS, "weight", weight);
	}

	public static void collectUserBellySize(ActivityContext ctx, Float size) {
		collect(ctx, AppConstants.APIUris.COLLECT_USER_BELLY_SIZE, HandlerWhat.COLLECT_USER_BELLY_SIZE_SUCCESS,
				"abCircumference", size);
	}

	/**
	 * The parameters arrive as low, high but are written high first; both are named keys, so their
	 * order in the JSON has no effect.
	 */
	public static void collectUserBloodPressure(ActivityContext ctx, Integer low, Integer high) {
		collect(ctx, AppConstants.APIUris.EQUIPMENT_BLOOD_PRESSURE, HandlerWhat.COLLECT_USER_BLOOD_PRESSURE_SUCCESS,
				"high", high, "low", low);
	}

	public static void collectUserBloodOxygen(ActivityContext ctx, Integer oxygen) {
		collect(ctx, AppConstants.APIUris.EQUIPMENT_BLOOD_OXYGEN, HandlerWhat.COLLECT_USER_BLOOD_OXYGEN_SUCCESS,
				"bloodOxygen", oxygen);
	}

	public static void collectUserBloodSugar(ActivityContext ctx, Float sugar) {
		collect(ctx, AppConstants.APIUris.EQUIPMENT_BLOOD_GLUCOSE, HandlerWhat.COLLECT_USER_BLOOD_SUGAR_SUCCESS,
				"bloodSugar", sugar);
	}

	public static void collectUserFetusHeartRate(ActivityContext ctx, Integer rate) {
		collect(ctx, AppConstants.APIUris.EQUIPMENT_FETAL_HEART, HandlerWhat.COLLECT_USER_FETUS_HEART_RATE_SUCCESS,
				"fetalHeart", rate);
	}

	public static void collectUserEarTemperature(ActivityContext ctx, Float temperature) {
		collect(ctx, AppConstants.APIUris.EQUIPMENT_EAR_TEMPERATURE, HandlerWhat.COLLECT_USER_EAR_TEMPERATURE_SUCCESS,
				"earTemperature", temperature);
	}

	public static void userCollectKnowledge(ActivityContext ctx, String knowledgeId) {
		post(ctx, AppConstants.APIUris.USER_COLLECT_KNOWLEDGE, entity(userModel("knowledge", idModel(knowledgeId))),
				new TypeToken<DefaultResponse<Object>>() {
				}.getType(), HandlerWhat.USER_COLLECT_KNOWLEDGE_SUCCESS);
	}

	public static void queryNoteModules(ActivityContext ctx) {
		post(ctx, AppConstants.APIUris.QUERY_NOTE_MODULE, entity(null), new TypeToken<DefaultResponse<List<NoteModuleBean>>>() {
		}.getType(), HandlerWhat.QUERY_NOTE_MODULES_SUCCESS);
	}

	public static void queryMusicCategory(ActivityContext ctx) {
		post(ctx, AppConstants.APIUris.QUERY_MUSIC_CATEGORY, entity(null), new TypeToken<DefaultResponse<List<MusicCategory>>>() {
		}.getType(), HandlerWhat.QUERY_MUSIC_CATEGORY_SUCCESS);
	}

	public static void queryDoctors(ActivityContext ctx) {
		post(ctx, AppConstants.APIUris.QUERY_DOCTORS, entity(null), new TypeToken<DefaultResponse<List<Doctor>>>() {
		}.getType(), HandlerWhat.QUERY_DOCTOR_SUCCESS);
	}

	public static void queryUserAlarms(ActivityContext ctx, Success<List<Alarm>> success) {
		// Passing a null handler means the result reaches the caller only through success;
		// failures produce no toast and do not call success.
		post(ctx, null, AppConstants.APIUris.URL_MY_ALARMS, entity(userModel()), new TypeToken<DefaultResponse<List<Alarm>>>() {
		}.getType(), HandlerWhat.QUERY_USER_ALARM_SUCCESS, success);
	}

	public static void addUserAlarm(final ActivityContext ctx, Alarm alarm) {
		post(ctx, ctx.getHandler(), AppConstants.APIUris.URL_ALARM_CREATE, entity(alarm.toJson()),
				new TypeToken<DefaultResponse<Alarm>>() {
				}.getType(), HandlerWhat.ADD_USER_ALARM_SUCCESS, new Success<Alarm>() {
					@Override
					public void on(Alarm data) {
						// The alarm is added to the stored setting before initAlarms runs, so
						// initAlarms sees the new alarm.
						AppContext.getInstance().getAlarmSetting().addUserAlarm(data);
						AppContext.initAlarms();
					}
				});
	}

	public static void delUserAlarm(final ActivityContext ctx, final Alarm alarm) {
		// Only notifies the handler; unlike addUserAlarm, it does not change the locally stored
		// alarm setting.
		post(ctx, ctx.getHandler(), AppConstants.APIUris.URL_ALARM_DEL, entity(userModel("id", alarm.getId())),
				new TypeToken<DefaultResponse<Alarm>>() {
				}.getType(), HandlerWhat.DEL_USER_ALARM_SUCCESS, null);
	}

	/**
	 * 同步下载文件到 dir/fname (在调用线程上执行), 失败时删除未完成的文件
	 */
	public static boolean fileDownload(String url, String fname, String dir) {
		File folder = new File(dir);
		// The result of mkdirs is ignored; if the folder is missing, FileOutputStream throws and
		// the catch returns false.
		folder.mkdirs();
		File file = new File(folder, fname);
		try {
			// Values starting with "http" (which includes https) are used as they are; any other
			// value is treated as a path on IMG_SERVER_URI.
			HttpURLConnection conn = (HttpURLConnection) new URL(url.startsWith("http") ? url
					: AppConstants.APIUris.IMG_SERVER_URI + url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			copy(in, out);
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "download " + url, e);
			file.delete();
			return false;
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// Copies until read returns -1 at end of stream. The caller closes both streams.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * 同步上传一个文件到 url (multipart, 在调用线程上执行), 返回服务器存放它的路径; 失败时为 null
	 */
	public static String fileUpload(String url, String fname, byte[] data) {
		// The boundary is "----" followed by the current millisecond count. It opens the part with
		// a "--" prefix and closes the body with "--" on both sides.
		String boundary = "----" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// Sends a single part named file; the part headers are encoded as UTF-8, and the data
			// bytes are written raw between them and the closing boundary.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fname
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(data);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			copy(in, res);
			in.close();
			DefaultResponse<List<String>> r = AppUtils.fromJson(res.toString("UTF-8"),
					new TypeToken<DefaultResponse<List<String>>>() {
					}.getType());
			// Only the first returned path is used. An unsuccessful reply or an empty list gives
			// null, and a null list throws and is caught, also giving null.
			return r.getMessage().isSuccess() && r.getData().size() > 0 ? r.getData().get(0) : null;
		} catch (Exception e) {
			Log.e(TAG, "upload " + url, e);
			return null;
		}
	}
}

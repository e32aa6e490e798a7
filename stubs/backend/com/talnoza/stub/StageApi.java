/* Part of the stand-in back-end (see Backend.java): the stage pages' day event, daily tasks and device data. */
package com.talnoza.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class StageApi {

	private static final long DAY = 24L * 60 * 60 * 1000;

	static void register(final Backend b) {
		// the event of the user's pregnancy day (status 2) or of the baby's day (status 3)
		b.route("/app/user/day.json", req -> {
			JsonObject user = req.user();
			String day = day(req);
			int status = user.has("status") ? user.get("status").getAsInt() : 0;
			int n;
			String title;
			if (status == 2) {
				String due = Backend.str(user, "exBabyBirthDay");
				String period = Backend.str(user, "period");
				if (due == null && period == null) {
					throw new Backend.Refused("请先设置预产期");
				}
				n = due != null ? 280 - days(day, due) : days(period, day);
				if (n < 0 || n > 300) {
					throw new Backend.Refused("该日期不在孕期内");
				}
				title = String.format("孕%d周%d天", n / 7, n % 7);
			} else if (status == 3) {
				String birth = Backend.str(user, "babyBirthDay");
				if (birth == null) {
					throw new Backend.Refused("请先设置宝宝生日");
				}
				n = days(birth, day);
				if (n < 0) {
					throw new Backend.Refused("宝宝还未出生");
				}
				title = String.format("宝宝第%d天", n + 1);
			} else {
				throw new Backend.Refused("暂无当天的内容");
			}
			JsonObject event = null;
			for (JsonObject e : b.where("pregnantEvents", "status", String.valueOf(status))) {
				int week = e.get("week").getAsInt();
				if (week <= n / 7 && (event == null || week > event.get("week").getAsInt())) {
					event = e;
				}
			}
			if (event == null) {
				throw new Backend.Refused("暂无当天的内容");
			}
			JsonObject res = event.deepCopy();
			res.addProperty("title", title + " " + Backend.str(event, "title"));
			res.addProperty("createTime", day + " 00:00:00");
			return res;
		});
		// the user's tasks of the day, made from the tasks of the user's status when first asked for
		b.route("/app/user/tasks.json", req -> {
			JsonObject user = req.user();
			String day = day(req);
			List<JsonObject> res = new ArrayList<JsonObject>();
			for (JsonObject t : b.where("userTasks", "user.id", Backend.str(user, "id"))) {
				if (day.equals(Backend.str(t, "day"))) {
					res.add(t);
				}
			}
			if (res.isEmpty()) {
				for (JsonObject t : b.where("tasks", "status", Backend.str(user, "status"))) {
					JsonObject ut = new JsonObject();
					ut.add("user", userRef(user));
					ut.addProperty("day", day);
					ut.addProperty("content", Backend.str(t, "content"));
					ut.addProperty("checked", false);
					res.add(b.insert("userTasks", ut));
				}
			}
			return res;
		});
		b.route("/app/task/finish.json", req -> {
			JsonObject user = req.user();
			JsonObject t = b.find("userTasks", Backend.str(req.entityObject(), "id"));
			if (t == null || !Backend.str(user, "id").equals(Backend.str(t, "user.id"))) {
				throw new Backend.Refused("任务不存在");
			}
			if (!today().equals(Backend.str(t, "day"))) {
				throw new Backend.Refused("只能完成当天的任务");
			}
			if (t.get("checked").getAsBoolean()) {
				throw new Backend.Refused("任务已完成");
			}
			t.addProperty("checked", true);
			return t;
		});
		// the user's device data of the day (empty when nothing was entered)
		b.route("/app/user/eqiupment.json", req -> {
			JsonObject m = measurement(b, req.user(), day(req), false);
			return m == null ? new JsonObject() : m;
		});
		collect(b, "/add/weight.json", 20, 300, "weight", "weight");
		collect(b, "/add/abCircumferenc.json", 30, 200, "abCircumference", "abCircumference");
		collect(b, "/dev/xy/blood_oxygen.json", 50, 100, "bloodOxygen", "saturation");
		collect(b, "/dev/xy/blood_sugar.json", 1, 40, "bloodSugar", "bloodSugar");
		collect(b, "/dev/xy/fetal_hart.json", 60, 240, "fetalHeart", "rate");
		collect(b, "/dev/xy/ear_temperature.json", 30, 45, "earTemperature", "temperature");
		b.route("/dev/xy/blood_pressure.json", req -> {
			JsonObject e = req.entityObject();
			double high = value(e, "high", 40, 300), low = value(e, "low", 20, 200);
			if (low >= high) {
				throw new Backend.Refused("舒张压应低于收缩压");
			}
			JsonObject m = measurement(b, req.user(), today(), true);
			m.add("high", e.get("high"));
			m.add("low", e.get("low"));
			return m;
		});
	}

	/** A measurement route: the app's field (in its range) is stored as the result's field for today. */
	private static void collect(Backend b, String path, double min, double max, String field, String stored) {
		b.route(path, req -> {
			JsonObject e = req.entityObject();
			value(e, field, min, max);
			JsonObject m = measurement(b, req.user(), today(), true);
			m.add(stored, e.get(field));
			return m;
		});
	}

	private static double value(JsonObject e, String field, double min, double max) {
		JsonElement v = e.get(field);
		if (v == null || v.isJsonNull()) {
			throw new Backend.Refused("请输入测量值");
		}
		double d = v.getAsDouble();
		if (d < min || d > max) {
			throw new Backend.Refused("测量值超出范围");
		}
		return d;
	}

	private static JsonObject measurement(Backend b, JsonObject user, String day, boolean create) {
		for (JsonObject m : b.where("measurements", "user.id", Backend.str(user, "id"))) {
			if (day.equals(Backend.str(m, "day"))) {
				return m;
			}
		}
		if (!create) {
			return null;
		}
		JsonObject m = new JsonObject();
		m.add("user", userRef(user));
		m.addProperty("day", day);
		return b.insert("measurements", m);
	}

	private static JsonObject userRef(JsonObject user) {
		JsonObject u = new JsonObject();
		u.addProperty("id", Backend.str(user, "id"));
		return u;
	}

	private static String day(Backend.Req req) {
		String day = Backend.str(req.entityObject(), "day");
		if (day == null) {
			return today();
		}
		try {
			return fmt().format(fmt().parse(day));
		} catch (ParseException e) {
			throw new Backend.Refused("日期格式错误");
		}
	}

	private static String today() {
		return fmt().format(new Date());
	}

	/** Days from a to b, each a date string starting with yyyy-MM-dd. */
	private static int days(String a, String b) {
		try {
			return (int) Math.round((fmt().parse(b.substring(0, 10)).getTime() - fmt().parse(a.substring(0, 10)).getTime())
					/ (double) DAY);
		} catch (ParseException e) {
			throw new Backend.Refused("日期格式错误");
		}
	}

	private static SimpleDateFormat fmt() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}
}

/* Part of the stand-in back-end (see Backend.java): diaries, doctors, alarms and the private Q&A. */
package com.talnoza.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ServiceApi {
	static void register(final Backend b) {
		// my diaries, newest first
		b.route("/app/user/my_diarys.json", req -> Backend.page(newestFirst(b.where("diaries", "user.id", Backend.str(req.user(), "id"))), req));
		b.route("/app/diary/create.json", req -> {
			JsonObject e = req.entityObject();
			JsonObject d = new JsonObject();
			d.addProperty("content", content(e, "日记内容不能为空"));
			d.add("images", e.has("images") ? e.get("images") : new com.google.gson.JsonArray());
			d.add("user", ref(req.user()));
			return b.insert("diaries", d);
		});
		b.route("/app/diary/update.json", req -> {
			JsonObject e = req.entityObject();
			JsonObject d = owned(b, "diaries", e, req, "日记不存在");
			d.addProperty("content", content(e, "日记内容不能为空"));
			if (e.has("images")) {
				d.add("images", e.get("images"));
			}
			return d;
		});
		b.route("/app/diary/diary_del.json", req -> {
			JsonObject d = owned(b, "diaries", req.entityObject(), req, "日记不存在");
			b.table("diaries").remove(d);
			return d;
		});

		b.route("/app/doctor.json", req -> b.table("doctors"));

		b.route("/app/user/my_alarms.json", req -> b.where("alarms", "user.id", Backend.str(req.user(), "id")));
		b.route("/app/alarm/create.json", req -> {
			JsonObject a = req.entityObject().deepCopy();
			content(a, "请输入提醒内容");
			String cat = Backend.str(a, "category");
			if (cat == null || !cat.matches("[123]")) {
				throw new Backend.Refused("提醒类别错误");
			}
			JsonObject c = a.has("circulation") && a.get("circulation").isJsonObject() ? a.getAsJsonObject("circulation") : null;
			if (c == null || Backend.str(c, "firstTime") == null) {
				throw new Backend.Refused("请选择提醒时间");
			}
			if (!"true".equals(Backend.str(c, "circulate"))) {
				c.addProperty("startTime", Backend.str(c, "firstTime"));
			}
			a.add("user", ref(req.user()));
			a.addProperty("type", 2);
			if (!a.has("status")) {
				a.addProperty("status", 1);
			}
			// above the app's own period alarm id (1)
			int max = 100;
			for (JsonObject o : b.table("alarms")) {
				max = Math.max(max, o.get("alarmId").getAsInt());
			}
			a.addProperty("alarmId", max + 1);
			return b.insert("alarms", a);
		});
		b.route("/app/user/del/alarm.json", req -> {
			JsonObject a = owned(b, "alarms", req.entityObject(), req, "提醒不存在");
			if (!"2".equals(Backend.str(a, "type"))) {
				throw new Backend.Refused("系统提醒不能删除");
			}
			b.table("alarms").remove(a);
			return a;
		});

		// my questions (the first message of each session), newest first, with their reply counts
		b.route("/app/user/my_privateAnswer.json", req -> {
			List<JsonObject> res = new ArrayList<JsonObject>();
			for (JsonObject q : b.where("askAnswers", "user.id", Backend.str(req.user(), "id"))) {
				if (Backend.str(q, "id").equals(Backend.str(q, "session"))) {
					JsonObject o = q.deepCopy();
					o.addProperty("replyCount", b.where("askAnswers", "session", Backend.str(q, "id")).size() - 1);
					res.add(o);
				}
			}
			return Backend.page(newestFirst(res), req);
		});
		b.route("/app/answer/create.json", req -> {
			JsonObject e = req.entityObject();
			JsonObject q = new JsonObject();
			q.addProperty("content", content(e, "提问内容不能为空"));
			q.add("user", ref(req.user()));
			b.insert("askAnswers", q);
			q.addProperty("session", Backend.str(q, "id"));
			return q;
		});
		// the answers and follow-ups of one of my questions, oldest first
		b.route("/app/answer/response.json", req -> Backend.page(conversation(b, Backend.str(req.model(), "session"), req), req));
		b.route("/app/answer/res.json", req -> {
			JsonObject e = req.entityObject();
			String session = Backend.str(e, "session");
			conversation(b, session, req);
			JsonObject m = new JsonObject();
			m.addProperty("session", session);
			m.addProperty("content", content(e, "提问内容不能为空"));
			m.add("user", ref(req.user()));
			b.insert("askAnswers", m);
			return Backend.page(conversation(b, session, req), req);
		});
	}

	static List<JsonObject> conversation(Backend b, String session, Backend.Req req) {
		JsonObject q = b.find("askAnswers", session);
		if (q == null || !Backend.str(q, "user.id").equals(Backend.str(req.user(), "id"))) {
			throw new Backend.Refused("问题不存在");
		}
		List<JsonObject> res = b.where("askAnswers", "session", session);
		res.remove(q);
		return res;
	}

	static JsonObject owned(Backend b, String table, JsonObject e, Backend.Req req, String missing) {
		JsonObject o = b.find(table, Backend.str(e, "id"));
		if (o == null || !Backend.str(req.user(), "id").equals(Backend.str(o, "user.id"))) {
			throw new Backend.Refused(missing);
		}
		return o;
	}

	static String content(JsonObject e, String empty) {
		String s = Backend.str(e, e.has("content") ? "content" : "name");
		if (s == null || s.trim().isEmpty()) {
			throw new Backend.Refused(empty);
		}
		return s;
	}

	/** The user as other rows refer to it: id, nick, status and image, never the password. */
	static JsonObject ref(JsonObject user) {
		JsonObject u = new JsonObject();
		for (String k : new String[] {"id", "nick", "username", "status", "grade", "image"}) {
			if (user.has(k)) {
				u.add(k, user.get(k));
			}
		}
		return u;
	}

	static List<JsonObject> newestFirst(List<JsonObject> rows) {
		List<JsonObject> res = new ArrayList<JsonObject>(rows);
		Collections.reverse(res);
		res.sort((x, y) -> Backend.str(y, "createTime").compareTo(Backend.str(x, "createTime")));
		return res;
	}
}

/* Part of the stand-in back-end (see Backend.java): forum modules, notes and their replies. */
package com.talnoza.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ForumApi {
	static void register(final Backend b) {
		b.route("/app/note_modules_index.json", req -> modules(b));
		b.route("/app/notemodule.json", req -> modules(b));
		// a module's notes (model.id; all modules without it), the most replied or the newest first
		b.route("/app/hostnote.json", req -> Backend.page(notes(b, req, Comparator.comparingInt(
				(JsonObject n) -> n.get("replyCount").getAsInt()).reversed()), req));
		b.route("/app/newnote.json", req -> Backend.page(notes(b, req, null), req));
		b.route("/app/note/create.json", req -> {
			JsonObject e = req.entityObject();
			JsonObject module = b.find("noteModules", Backend.str(e, "module.id"));
			if (module == null) {
				throw new Backend.Refused("请选择板块");
			}
			JsonObject note = new JsonObject();
			note.addProperty("subject", text(e, "subject", "请输入标题"));
			note.addProperty("content", text(e, "content", "请输入内容"));
			note.addProperty("replyCount", 0);
			JsonObject m = new JsonObject();
			m.addProperty("id", Backend.str(module, "id"));
			m.addProperty("name", Backend.str(module, "name"));
			note.add("module", m);
			note.add("user", poster(req.user()));
			return b.insert("notes", note);
		});
		// a note's replies: the newest first, the earliest first, or only the poster's
		b.route("/app/note/new_response.json", req -> Backend.page(replies(b, req, true, false), req));
		b.route("/app/note/new_response_ago.json", req -> Backend.page(replies(b, req, false, false), req));
		b.route("/app/user/only/note.json", req -> Backend.page(replies(b, req, false, true), req));
		b.route("/app/note/res.json", req -> {
			JsonObject e = req.entityObject();
			JsonObject note = b.find("notes", Backend.str(e, "note.id"));
			if (note == null) {
				throw new Backend.Refused("帖子不存在");
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("content", text(e, "content", "请输入回复内容"));
			JsonObject n = new JsonObject();
			n.addProperty("id", Backend.str(note, "id"));
			n.addProperty("subject", Backend.str(note, "subject"));
			reply.add("note", n);
			reply.add("user", poster(req.user()));
			note.addProperty("replyCount", note.get("replyCount").getAsInt() + 1);
			return b.insert("replies", reply);
		});
	}

	/** Modules with the subject of their latest note and the count of today's notes. */
	static List<JsonObject> modules(Backend b) {
		List<JsonObject> res = new ArrayList<JsonObject>();
		String today = Backend.now().substring(0, 10);
		for (JsonObject m : b.table("noteModules")) {
			JsonObject o = m.deepCopy();
			int daily = 0;
			String latest = null;
			for (JsonObject n : b.where("notes", "module.id", Backend.str(m, "id"))) {
				String t = Backend.str(n, "createTime");
				if (t.startsWith(today)) {
					daily++;
				}
				if (latest == null || t.compareTo(latest) >= 0) {
					latest = t;
					o.addProperty("subject", Backend.str(n, "subject"));
				}
			}
			o.addProperty("dailyCount", daily);
			res.add(o);
		}
		return res;
	}

	/** Newest first (the later stored first on equal times), then by the given order if any. */
	static List<JsonObject> notes(Backend b, Backend.Req req, Comparator<JsonObject> order) {
		String moduleId = Backend.str(req.model(), "id");
		List<JsonObject> res = new ArrayList<JsonObject>(moduleId == null ? b.table("notes") : b.where("notes", "module.id", moduleId));
		newestFirst(res);
		if (order != null) {
			res.sort(order);
		}
		return res;
	}

	static List<JsonObject> replies(Backend b, Backend.Req req, boolean newest, boolean posterOnly) {
		JsonObject note = b.find("notes", Backend.str(req.model(), "id"));
		if (note == null) {
			throw new Backend.Refused("帖子不存在");
		}
		List<JsonObject> res = new ArrayList<JsonObject>();
		for (JsonObject r : b.where("replies", "note.id", Backend.str(note, "id"))) {
			if (!posterOnly || Backend.str(note, "user.id").equals(Backend.str(r, "user.id"))) {
				res.add(r);
			}
		}
		newestFirst(res);
		if (!newest) {
			Collections.reverse(res);
		}
		return res;
	}

	static void newestFirst(List<JsonObject> rows) {
		Collections.reverse(rows);
		rows.sort((x, y) -> Backend.str(y, "createTime").compareTo(Backend.str(x, "createTime")));
	}

	static String text(JsonObject e, String field, String refusal) {
		String s = Backend.str(e, field);
		if (s == null || s.trim().isEmpty()) {
			throw new Backend.Refused(refusal);
		}
		return s.trim();
	}

	/** What a note or reply shows of its writer. */
	static JsonObject poster(JsonObject user) {
		JsonObject u = new JsonObject();
		for (String k : new String[] {"id", "username", "nick", "status", "grade", "image", "deliverAddr"}) {
			if (user.has(k)) {
				u.add(k, user.get(k).deepCopy());
			}
		}
		return u;
	}
}

/* Part of the stand-in back-end (see Backend.java): the personal center, its figures and "my" lists. */
package com.talnoza.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class CenterApi {
	static void register(final Backend b) {
		b.route("/app/user/center.json", req -> {
			JsonObject u = owner(b, req, entityId(req));
			String id = Backend.str(u, "id");
			int notification = 0;
			for (JsonObject r : b.table("replies")) {
				JsonObject n = b.find("notes", Backend.str(r, "note.id"));
				if (n != null && id.equals(Backend.str(n, "user.id")) && !id.equals(Backend.str(r, "user.id"))) {
					notification++;
				}
			}
			JsonObject c = new JsonObject();
			c.add("score", u.get("score"));
			c.add("balance", u.get("balance"));
			c.add("grade", u.get("grade"));
			c.addProperty("notification", notification);
			c.addProperty("consumption", mine(b, "orders", id).size());
			c.addProperty("note", mine(b, "notes", id).size());
			c.addProperty("collection", mine(b, "collections", id).size());
			c.addProperty("userLecture", mine(b, "userLectures", id).size());
			c.addProperty("alarm", mine(b, "alarms", id).size());
			return c;
		});
		b.route("/app/user/info.json", req -> AccountApi.out(owner(b, req, entityId(req))));
		b.route("/app/user/my_collections.json", req -> Backend.page(mine(b, "collections", modelUser(b, req)), req));
		b.route("/app/user/my_orders.json", req -> Backend.page(mine(b, "orders", modelUser(b, req)), req));
		b.route("/app/user/my_notes.json", req -> Backend.page(mine(b, "notes", modelUser(b, req)), req));
		// each reply as a note: the reply's text with its note's author, subject, module and reply count
		b.route("/app/user/my_responsenotes.json", req -> {
			List<JsonObject> res = new ArrayList<JsonObject>();
			for (JsonObject r : mine(b, "replies", modelUser(b, req))) {
				JsonObject n = b.find("notes", Backend.str(r, "note.id"));
				JsonObject o = new JsonObject();
				o.add("id", r.get("id"));
				o.add("content", r.get("content"));
				o.add("createTime", r.get("createTime"));
				if (n != null) {
					o.add("user", AccountApi.out(b.find("users", Backend.str(n, "user.id"))));
					o.add("subject", n.get("subject"));
					o.add("module", n.get("module"));
					o.add("replyCount", n.get("replyCount"));
				}
				res.add(o);
			}
			return Backend.page(res, req);
		});
		// a plain list: the content of the requested page
		b.route("/app/user/sign_up_lectures.json", req -> {
			String id = Backend.str(req.model(), "user.id");
			return Backend.page(mine(b, "userLectures", owner(b, req, id).get("id").getAsString()), req).get("content");
		});
	}

	/** Rows of the table whose user.id is the user's, newest first. */
	static List<JsonObject> mine(Backend b, String table, String userId) {
		List<JsonObject> l = b.where(table, "user.id", userId);
		l.sort(Comparator.comparing((JsonObject o) -> String.valueOf(Backend.str(o, "createTime"))).reversed());
		return l;
	}

	private static String entityId(Backend.Req req) {
		JsonElement e = req.entity();
		return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
	}

	private static String modelUser(Backend b, Backend.Req req) {
		return owner(b, req, Backend.str(req.model(), "id")).get("id").getAsString();
	}

	/** The user named by the request (else the caller); refused when there is none. */
	private static JsonObject owner(Backend b, Backend.Req req, String id) {
		JsonObject u = b.find("users", id == null ? req.userId() : id);
		if (u == null) {
			throw new Backend.Refused("请先登录");
		}
		return u;
	}
}

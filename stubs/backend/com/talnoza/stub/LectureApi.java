/* Part of the stand-in back-end (see Backend.java): lectures, the user's subscription check and joining a lecture. */
package com.talnoza.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class LectureApi {
	static void register(final Backend b) {
		// all lectures, the latest start first
		b.route("/app/start/lecture.json", req -> sorted(b));
		b.route("/app/lectures.json", req -> Backend.page(sorted(b), req));
		// the user's sign-up of the lecture; refused when there is none
		b.route("/app/user/entrance.json", req -> {
			JsonObject ul = signUp(b, req.user(), lecture(b, req));
			if (ul == null) {
				throw new Backend.Refused("您还没有报名该讲座");
			}
			return ul;
		});
		// signs the user up once, while places are left
		b.route("/app/lecture/join.json", req -> {
			JsonObject user = req.user();
			JsonObject lecture = lecture(b, req);
			if (signUp(b, user, lecture) != null) {
				throw new Backend.Refused("您已报名该讲座");
			}
			int joined = lecture.get("joinCount").getAsInt();
			if (joined >= lecture.get("count").getAsInt()) {
				throw new Backend.Refused("报名人数已满");
			}
			lecture.addProperty("joinCount", joined + 1);
			JsonObject ul = new JsonObject();
			JsonObject u = new JsonObject();
			u.addProperty("id", Backend.str(user, "id"));
			ul.add("user", u);
			ul.add("lecture", lecture.deepCopy());
			return b.insert("userLectures", ul);
		});
	}

	static List<JsonObject> sorted(Backend b) {
		List<JsonObject> all = new ArrayList<JsonObject>(b.table("lectures"));
		all.sort((x, y) -> Backend.str(y, "startDate").compareTo(Backend.str(x, "startDate")));
		return all;
	}

	static JsonObject lecture(Backend b, Backend.Req req) {
		JsonObject l = b.find("lectures", Backend.str(req.entityObject(), "lecture.id"));
		if (l == null) {
			throw new Backend.Refused("讲座不存在");
		}
		return l;
	}

	static JsonObject signUp(Backend b, JsonObject user, JsonObject lecture) {
		for (JsonObject ul : b.where("userLectures", "user.id", Backend.str(user, "id"))) {
			if (Backend.str(lecture, "id").equals(Backend.str(ul, "lecture.id"))) {
				return ul;
			}
		}
		return null;
	}
}

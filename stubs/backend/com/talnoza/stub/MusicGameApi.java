/* Part of the stand-in back-end (see Backend.java): music categories and music, the baby game and its ranking. */
package com.talnoza.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class MusicGameApi {
	/** The figure each play action raises: 1 food, 2 play, 3 bath, 4 sleep (shown as the sleep figure). */
	static final String[] FIGURES = {null, "feeding", "mood", "clean", "favors"};

	static void register(final Backend b) {
		b.route("/app/user/music_catagory.json", req -> b.table("musicCategories"));
		b.route("/app/music.json", req -> {
			String id = Backend.str(req.model(), "id");
			if (b.find("musicCategories", id) == null) {
				throw new Backend.Refused("音乐分类不存在");
			}
			return Backend.page(b.where("musics", "category.id", id), req);
		});

		b.route("/app/query/baby.json", req -> {
			JsonObject baby = baby(b, req);
			return baby == null ? null : view(b, baby);
		});
		b.route("/app/baby/update.json", req -> {
			JsonObject e = req.entityObject();
			JsonObject baby = baby(b, req);
			String sex = Backend.str(e, "sex");
			if (sex != null && !sex.matches("[12]")) {
				throw new Backend.Refused("宝宝性别错误");
			}
			if (baby == null) {
				if (sex == null) {
					throw new Backend.Refused("请选择宝宝性别");
				}
				baby = new JsonObject();
				baby.add("user", ServiceApi.ref(req.user()));
				baby.addProperty("name", "宝宝");
				for (int i = 1; i < FIGURES.length; i++) {
					baby.addProperty(FIGURES[i], 50);
				}
				baby.addProperty("grade", 1);
				baby.addProperty("score", 0);
				baby.addProperty("sleepStatus", 0);
				baby.addProperty("status", 1);
				b.insert("babies", baby);
			}
			if (sex != null) {
				baby.addProperty("sex", Integer.parseInt(sex));
			}
			baby.addProperty("action", 1);
			return view(b, baby);
		});
		b.route("/app/baby/play.json", req -> {
			JsonElement e = req.entity();
			if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() < 2) {
				throw new Backend.Refused("参数错误");
			}
			JsonArray a = e.getAsJsonArray();
			JsonObject baby = b.find("babies", a.get(1).isJsonNull() ? null : a.get(1).getAsString());
			if (baby == null || !Backend.str(req.user(), "id").equals(Backend.str(baby, "user.id"))) {
				throw new Backend.Refused("宝宝不存在");
			}
			int action = a.get(0).getAsString().matches("[1-4]") ? a.get(0).getAsInt() : 0;
			if (action == 0) {
				throw new Backend.Refused("未知的动作");
			}
			for (int i = 1; i < FIGURES.length; i++) {
				int v = baby.get(FIGURES[i]).getAsInt();
				baby.addProperty(FIGURES[i], i == action ? Math.min(100, v + 10) : Math.max(0, v - 2));
			}
			int score = baby.get("score").getAsInt() + 1;
			baby.addProperty("score", score);
			baby.addProperty("grade", 1 + score / 20);
			baby.addProperty("action", action);
			return view(b, baby);
		});
		// babies ranked by their owners' game score
		b.route("/app/game.json", req -> {
			List<JsonObject> ranks = new ArrayList<JsonObject>();
			for (JsonObject baby : b.table("babies")) {
				JsonObject u = b.find("users", Backend.str(baby, "user.id"));
				JsonObject r = new JsonObject();
				r.addProperty("username", Backend.str(u, "nick") != null ? Backend.str(u, "nick") : Backend.str(u, "username"));
				r.add("score", baby.get("score"));
				r.add("userGrade", u.get("grade"));
				r.add("babyGrade", baby.get("grade"));
				r.addProperty("image", Backend.str(u, "image.path"));
				ranks.add(r);
			}
			ranks.sort((x, y) -> y.get("score").getAsInt() - x.get("score").getAsInt());
			return Backend.page(ranks, req).get("content");
		});
	}

	static JsonObject baby(Backend b, Backend.Req req) {
		List<JsonObject> l = b.where("babies", "user.id", Backend.str(req.user(), "id"));
		return l.isEmpty() ? null : l.get(0);
	}

	/** The baby as the app reads it (BabySetting), with its owner and the owner's game score. */
	static JsonObject view(Backend b, JsonObject baby) {
		JsonObject v = baby.deepCopy();
		JsonObject owner = ServiceApi.ref(b.find("users", Backend.str(baby, "user.id")));
		owner.add("score", baby.get("score"));
		v.add("owner", owner);
		return v;
	}
}

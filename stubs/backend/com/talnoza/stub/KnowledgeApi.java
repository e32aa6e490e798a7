/* Part of the stand-in back-end (see Backend.java): knowledge, its keyword config, its detail and collecting it. */
package com.talnoza.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class KnowledgeApi {
	static void register(final Backend b) {
		// paged, newest first; model.keywords matches name or content, model.category the category
		b.route("/app/knowledge.json", req -> {
			String kw = Backend.str(req.model(), "keywords");
			String category = Backend.str(req.model(), "category");
			List<JsonObject> res = new ArrayList<JsonObject>();
			for (JsonObject k : b.table("knowledge")) {
				boolean kwOk = kw == null || kw.trim().isEmpty() || Backend.str(k, "name").contains(kw.trim())
						|| Backend.str(k, "content").contains(kw.trim());
				if (kwOk && (category == null || category.equals(Backend.str(k, "category")))) {
					res.add(k);
				}
			}
			res.sort((x, y) -> Backend.str(y, "createTime").compareTo(Backend.str(x, "createTime")));
			return Backend.page(res, req);
		});
		// a config value by its code, e.g. the keyword groups of KNOWLEDGE_KEYWORDS_CONFIG
		b.route("/app/config.json", req -> {
			List<JsonObject> c = b.where("configs", "code", Backend.str(req.entityObject(), "code"));
			if (c.isEmpty()) {
				throw new Backend.Refused("配置不存在");
			}
			return c.get(0).get("value");
		});
		// one item by id (also the knowledge of a collection id); each read is counted
		b.route("/app/user/collection/detail.json", req -> {
			JsonElement e = req.entity();
			String id = e == null || !e.isJsonPrimitive() ? null : e.getAsString();
			JsonObject k = b.find("knowledge", id);
			if (k == null && b.find("collections", id) != null) {
				k = b.find("knowledge", Backend.str(b.find("collections", id), "knowledge.id"));
			}
			if (k == null) {
				throw new Backend.Refused("该知识不存在");
			}
			k.addProperty("read", k.get("read").getAsInt() + 1);
			return k;
		});
		// the user collects an item once
		b.route("/app/collection/create.json", req -> {
			String userId = Backend.str(req.user(), "id");
			JsonObject k = b.find("knowledge", Backend.str(req.entityObject(), "knowledge.id"));
			if (k == null) {
				throw new Backend.Refused("该知识不存在");
			}
			for (JsonObject c : b.where("collections", "user.id", userId)) {
				if (Backend.str(k, "id").equals(Backend.str(c, "knowledge.id"))) {
					throw new Backend.Refused("您已收藏过该知识");
				}
			}
			JsonObject c = new JsonObject();
			JsonObject u = new JsonObject();
			u.addProperty("id", userId);
			c.add("user", u);
			c.add("knowledge", k.deepCopy());
			return b.insert("collections", c);
		});
	}
}

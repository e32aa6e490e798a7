/* Part of the stand-in back-end (see Backend.java): the home page's ads and the app version. */
package com.talnoza.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class HomeApi {
	static void register(final Backend b) {
		// ads grouped by their position (e.g. MAIN_PAGE), each group in its sort order
		b.route("/app/ad.json", req -> {
			List<JsonObject> ads = new ArrayList<JsonObject>(b.table("ads"));
			ads.sort(Comparator.comparingInt(a -> a.get("sort").getAsInt()));
			JsonObject map = new JsonObject();
			for (JsonObject ad : ads) {
				String pos = Backend.str(ad, "position");
				if (!map.has(pos)) {
					map.add(pos, new JsonArray());
				}
				map.getAsJsonArray(pos).add(ad);
			}
			return map;
		});
		// the newest published version
		b.route("/app/new/appVersion.json", req -> {
			JsonObject latest = null;
			for (JsonObject v : b.table("appVersions")) {
				if (latest == null || v.get("versionCode").getAsInt() > latest.get("versionCode").getAsInt()) {
					latest = v;
				}
			}
			if (latest == null) {
				throw new Backend.Refused("暂无版本信息");
			}
			return latest;
		});
	}
}

package com.ixvonix.yayibao.server;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the stand-in for the app's backend: the home banner and the app version check. */
final class CoreApi {

	static void register(final Server s) {
		// banners of a type, in display order: image as a URL, link without its scheme
		s.on("index/banner", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject b : s.where("banners", "type", r.p("type"))) {
				String url = b.getString("url");
				out.put(new JSONObject().put("name", b.getString("name")).put("image", s.image(b.getString("image")))
						.put("url", url.isEmpty() ? "" : s.root().replace("http://", "") + url));
			}
			return Server.ok(out);
		});
		// the latest version of a platform (type 0 = Android), "1" only when it is newer than code
		s.on("index/banben", r -> {
			JSONObject v = s.data.getJSONObject("version");
			int code = Server.toInt(r.p("code"));
			if (Integer.parseInt(v.getString("number")) <= code) {
				return Server.fail("已是最新版本");
			}
			return Server.ok(new JSONObject().put("number", v.getString("number")).put("message", v.getString("message"))
					.put("url", s.root() + v.getString("url")).put("tuisong", v.getString("tuisong")));
		});
	}
}

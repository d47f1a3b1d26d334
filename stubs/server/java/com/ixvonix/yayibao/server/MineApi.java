package com.ixvonix.yayibao.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Part of the stand-in for the app's backend: the user's records and settings endpoints (my bookings, rating, my collections, feedback, clinic activities). */
final class MineApi {

	static void register(final Server s) {
		// 我的预约：预约日期已过即可评价（1），评价过的为 2
		s.on("login/my_reserve", r -> {
			JSONObject user = s.find("users", "session_id", r.p("uid"));
			if (user == null || r.p("uid").isEmpty()) {
				return Server.fail("请先登录");
			}
			List<JSONObject> mine = new ArrayList<JSONObject>(s.where("bookings", "uid", user.getString("uid")));
			Collections.reverse(mine);
			JSONArray out = new JSONArray();
			for (JSONObject b : Server.page(mine, r.p("page"))) {
				JSONObject doc = s.find("doctors", "uid", b.optString("did"));
				JSONObject hos = s.find("hospitals", "hid", b.optString("hid"));
				String day = b.optString("day");
				out.put(new JSONObject().put("uid", b.getString("uid")).put("did", b.optString("did"))
						.put("rid", b.getString("id")).put("r_name", b.optString("r_name"))
						.put("r_time", b.optString("r_time"))
						.put("day", day.equals("0") ? "上午" : day.equals("1") ? "下午" : day)
						.put("time", b.optString("time")).put("status", status(b))
						.put("nickname", doc == null ? "" : doc.optString("nickname"))
						.put("d_phone", doc == null ? "" : doc.optString("phone"))
						.put("image", doc == null ? "" : s.url(doc.optString("image")))
						.put("hospitalname", hos == null ? "" : hos.optString("hospitalname"))
						.put("rpwd", b.optString("rpwd")));
			}
			return Server.ok(out);
		});

		// 评价医生和诊所：只有待评价（1）的本人预约可评，评后预约为 2，诊所评分与评价数随之更新
		s.on("doctor/post_evaluation", r -> {
			JSONObject user = s.find("users", "session_id", r.p("uid"));
			JSONObject b = s.find("bookings", "id", r.p("rid"));
			if (user == null || r.p("uid").isEmpty()) {
				return Server.fail("请先登录");
			}
			if (b == null || !b.getString("uid").equals(user.getString("uid"))) {
				return Server.fail("预约不存在");
			}
			if (!status(b).equals("1")) {
				return Server.fail(status(b).equals("2") ? "您已评价过了" : "就诊后才能评价");
			}
			int stars;
			try {
				stars = Math.round(Float.parseFloat(r.p("type")));
			} catch (NumberFormatException e) {
				stars = 0;
			}
			if (stars < 1 || stars > 5 || r.p("d_evaluation").trim().isEmpty()) {
				return Server.fail("请填写评价并选择星级");
			}
			s.insert("evaluations", new JSONObject().put("uid", user.getString("uid")).put("nickname", user.optString("nickname"))
					.put("userimage", user.optString("image")).put("hid", b.optString("hid"))
					.put("did", b.optString("did")).put("rid", b.getString("id"))
					.put("evaluation", r.p("evaluation")).put("d_evaluation", r.p("d_evaluation"))
					.put("type", String.valueOf(stars)).put("time", Server.now()));
			b.put("status", "2");
			JSONObject hos = s.find("hospitals", "hid", b.optString("hid"));
			if (hos != null) {
				int n = Server.toInt(hos.optString("order"));
				List<JSONObject> rated = s.where("evaluations", "hid", b.optString("hid"));
				int sum = 0;
				for (JSONObject e : rated) {
					sum += Server.toInt(e.optString("type"));
				}
				int avg = Math.round(sum / (float) rated.size());
				hos.put("order", String.valueOf(n + 1)).put("evaluate", String.valueOf(avg));
			}
			return Server.ok("评论成功");
		});

		// 我的收藏：type 2 诊所，type 3 医生（login/add_collect 存入）
		s.on("login/my_collect", r -> {
			JSONObject user = s.find("users", "session_id", r.p("uid"));
			if (user == null || r.p("uid").isEmpty()) {
				return Server.fail("请先登录");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : s.where("collections", "uid", user.getString("uid"))) {
				if (c.optString("type").equals(r.p("type"))) {
					rows.add(c);
				}
			}
			Collections.reverse(rows);
			JSONArray out = new JSONArray();
			for (JSONObject c : Server.page(rows, r.p("page"))) {
				JSONObject row;
				JSONObject hos;
				String lat = r.p("lat"), lng = r.p("lng");
				if (c.optString("type").equals("2")) {
					hos = s.find("hospitals", "hid", c.optString("cid"));
					if (hos == null) {
						continue;
					}
					row = new JSONObject(hos.toString()).put("hospitalimage", s.url(hos.optString("hospitalimage")));
					for (String k : new String[] { "images", "jiuz", "hospitalimg", "yiyuan" }) {
						row.remove(k);
					}
				} else {
					JSONObject doc = s.find("doctors", "uid", c.optString("cid"));
					if (doc == null) {
						continue;
					}
					hos = s.find("hospitals", "hid", doc.optString("hid"));
					row = new JSONObject().put("did", doc.getString("uid")).put("nickname", doc.optString("nickname"))
							.put("phone", doc.optString("phone")).put("image", s.url(doc.optString("image")))
							.put("hid", doc.optString("hid"))
							.put("hospitalname", hos == null ? "" : hos.optString("hospitalname"));
					// 医生收藏不带位置：用用户登录时留下的位置
					lat = user.optString("lat");
					lng = user.optString("lng");
				}
				row.put("distance", hos == null ? "" : Server.km(Server.distanceKm(lat, lng, hos.optString("lat"), hos.optString("lng"))));
				out.put(row.put("id", c.getString("id")).put("cid", c.optString("cid")).put("uid", user.getString("uid"))
						.put("type", c.optString("type")).put("time", c.optString("time")));
			}
			return Server.ok(out);
		});

		// 意见反馈
		s.on("new/suggestion", r -> {
			if (r.p("name").trim().isEmpty() || r.p("content").trim().isEmpty()) {
				return Server.fail("请填写姓名和意见内容");
			}
			if (!r.p("phone").matches("^1[3-9]\\d{9}$")) {
				return Server.fail("请输入合法手机号码");
			}
			s.insert("suggestions", new JSONObject().put("name", r.p("name")).put("phone", r.p("phone"))
					.put("content", r.p("content")).put("time", Server.now()));
			return Server.ok("提交成功，感谢您的意见！");
		});

		// 附近诊所活动：按与 (lat,lng) 的距离，再按 sort 排，分页
		s.on("new/nearby_activity", r -> {
			final List<Object[]> rows = new ArrayList<Object[]>();
			for (JSONObject a : s.table("activities")) {
				JSONObject hos = s.find("hospitals", "hid", a.optString("hid"));
				if (hos == null) {
					continue;
				}
				double d = Server.distanceKm(r.p("lat"), r.p("lng"), hos.optString("lat"), hos.optString("lng"));
				String first = s.image(a.getJSONArray("images").optString(0));
				rows.add(new Object[] { d, new JSONObject().put("id", a.getString("id")).put("hid", a.getString("hid"))
						.put("title", a.optString("title")).put("content", a.optString("content")).put("image", first)
						.put("thumb", first).put("time", a.optString("time")).put("likes", a.optString("likes"))
						.put("views", a.optString("views")).put("sort", a.optString("sort"))
						.put("hospitalimage", s.url(hos.optString("hospitalimage")))
						.put("hospitalname", hos.optString("hospitalname")).put("distance", Server.km(d)) });
			}
			if (rows.isEmpty()) {
				return Server.fail("附近暂无诊所活动");
			}
			rows.sort((x, y) -> {
				int c = Double.compare((Double) x[0], (Double) y[0]);
				return c != 0 ? c : Server.toInt(((JSONObject) x[1]).optString("sort")) - Server.toInt(((JSONObject) y[1]).optString("sort"));
			});
			JSONArray out = new JSONArray();
			for (Object[] row : Server.page(rows, r.p("page"))) {
				out.put(row[1]);
			}
			return Server.ok(out);
		});

		// 活动详情：图片为 URL 数组，浏览数加一
		s.on("new/activity_info", r -> {
			JSONObject a = s.find("activities", "id", r.p("id"));
			if (a == null) {
				return Server.fail("活动不存在");
			}
			a.put("views", String.valueOf(Server.toInt(a.optString("views")) + 1));
			JSONArray images = new JSONArray();
			for (int i = 0; i < a.getJSONArray("images").length(); i++) {
				images.put(s.image(a.getJSONArray("images").getString(i)));
			}
			return Server.ok(new JSONObject().put("title", a.optString("title")).put("time", a.optString("time"))
					.put("content", a.optString("content")).put("image", images));
		});
	}

	/** 预约状态：评价过的 2；日期（Y-M-D）已过的 1；其余 0 */
	static String status(JSONObject b) {
		if (b.optString("status").equals("2")) {
			return "2";
		}
		String[] ymd = b.optString("r_time").split("-");
		try {
			Calendar day = Calendar.getInstance();
			day.clear();
			day.set(Integer.parseInt(ymd[0].trim()), Integer.parseInt(ymd[1].trim()) - 1, Integer.parseInt(ymd[2].trim()));
			day.add(Calendar.DAY_OF_MONTH, 1);
			return day.getTimeInMillis() <= System.currentTimeMillis() ? "1" : "0";
		} catch (RuntimeException e) {
			return "0";
		}
	}
}

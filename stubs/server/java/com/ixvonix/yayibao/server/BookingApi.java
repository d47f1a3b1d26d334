package com.ixvonix.yayibao.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/** Part of the stand-in for the app's backend: the hospital and booking endpoints (hospital lists, detail, doctors, bookings, collections, reviews, offers). */
final class BookingApi {

	static void register(final Server s) {
		// 医院列表：按城市（"深圳市" 与 "深圳" 同城；"0" 为未定位，不限城市）、区域、名称或地址筛选；
		// order_by 1 距离，2 评分，3 评价数，其它不排序
		s.on("new/hospital_list", r -> {
			final String lat = r.p("lat"), lng = r.p("lng");
			String city = cityName(r.p("city"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject h : s.table("hospitals")) {
				if (!city.isEmpty() && !city.equals("0") && !cityName(h.optString("city")).equals(city)) {
					continue;
				}
				if (!r.p("borough").isEmpty() && !h.optString("borough").equals(r.p("borough"))) {
					continue;
				}
				if (!r.p("search").isEmpty() && !h.optString("hospitalname").contains(r.p("search"))
						&& !h.optString("addr").contains(r.p("search"))) {
					continue;
				}
				rows.add(h);
			}
			Comparator<JSONObject> order = null;
			switch (r.p("order_by")) {
			case "1":
				order = Comparator.comparingDouble(h -> far(km(lat, lng, h)));
				break;
			case "2":
				order = Comparator.comparingInt(h -> -Server.toInt(h.optString("evaluate")));
				break;
			case "3":
				order = Comparator.comparingInt(h -> -Server.toInt(h.optString("order")));
				break;
			}
			if (order != null) {
				rows.sort(order);
			}
			JSONArray out = new JSONArray();
			for (JSONObject h : Server.page(rows, r.p("page"))) {
				out.put(hospital(s, h, lat, lng));
			}
			return Server.ok(out);
		});

		// 一家医院（GetHospitalData）：列表的一行加电话和城市
		s.on("new/hospital_id", r -> {
			JSONObject h = s.find("hospitals", "hid", r.p("hid"));
			if (h == null) {
				return Server.fail("医院不存在");
			}
			return Server.ok(hospital(s, h, r.p("lat"), r.p("lng")).put("telphone", h.optString("telphone"))
					.put("city", h.optString("city")));
		});

		// 医院详情：简介、执照与门面照片、图片、医生（头像为相对路径）、就诊人数（含预约）
		s.on("new/tooth_id", r -> {
			JSONObject h = s.find("hospitals", "hid", r.p("hid"));
			if (h == null) {
				return Server.fail("医院不存在");
			}
			JSONArray doctors = new JSONArray();
			for (JSONObject d : s.where("doctors", "hid", h.getString("hid"))) {
				doctors.put(new JSONObject().put("uid", d.getString("uid")).put("nickname", d.optString("nickname"))
						.put("sign", d.optString("sign")).put("image", "img/" + d.optString("image")));
			}
			JSONArray images = new JSONArray();
			JSONArray names = h.optJSONArray("images");
			for (int i = 0; names != null && i < names.length(); i++) {
				images.put(new JSONObject().put("image", s.image(names.getString(i))));
			}
			int jiuz = Server.toInt(h.optString("jiuz")) + s.where("bookings", "hid", h.getString("hid")).size();
			return Server.ok(new JSONObject().put("hid", h.getString("hid"))
					.put("hospitalname", h.optString("hospitalname")).put("introduction", h.optString("introduction"))
					.put("jiuz", String.valueOf(jiuz)).put("hospitalimg", s.url(h.optString("hospitalimg")))
					.put("yiyuan", s.url(h.optString("yiyuan"))).put("doctor", doctors).put("hospitalimage", images));
		});

		// 医生详情：距离为到其医院的距离
		s.on("new/doctor_id", r -> {
			JSONObject d = s.find("doctors", "uid", r.p("did"));
			if (d == null) {
				return Server.fail("医生不存在");
			}
			JSONObject h = s.find("hospitals", "hid", d.optString("hid"));
			String distance = h == null ? ""
					: Server.km(km(r.p("lat"), r.p("lng"), h));
			return Server.ok(new JSONObject().put("uid", d.getString("uid")).put("nickname", d.optString("nickname"))
					.put("sign", d.optString("sign")).put("phone", d.optString("phone")).put("distance", distance)
					.put("image", s.image(d.optString("image")))
					.put("qualificationimg", s.url(d.optString("qualificationimg"))));
		});

		// 可预约的医生
		s.on("doctor/h_doctor", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject d : s.where("doctors", "hid", r.p("hid"))) {
				out.put(new JSONObject().put("uid", d.getString("uid")).put("nickname", d.optString("nickname")));
			}
			return Server.ok(out);
		});

		// 预约医生：本院医生、Y-M-D 日期、上午（0）或下午（1）、姓名；存入 bookings
		s.on("doctor/user_reserve", r -> {
			JSONObject user = s.find("users", "session_id", r.p("uid"));
			if (user == null || r.p("uid").isEmpty()) {
				return Server.fail("请先登录");
			}
			JSONObject d = s.find("doctors", "uid", r.p("re_did"));
			if (d == null || !d.optString("hid").equals(r.p("re_hid"))) {
				return Server.fail("请选择本院的医生");
			}
			if (!r.p("r_time").matches("\\d{4}-\\d{1,2}-\\d{1,2}") || !r.p("day").matches("[01]")) {
				return Server.fail("请选择预约日期和时段");
			}
			if (r.p("r_name").trim().isEmpty()) {
				return Server.fail("请输入您的姓名");
			}
			s.insert("bookings", new JSONObject().put("uid", user.getString("uid")).put("did", d.getString("uid"))
					.put("hid", r.p("re_hid")).put("r_name", r.p("r_name").trim()).put("r_time", r.p("r_time"))
					.put("day", r.p("day")).put("time", Server.now()).put("status", "0")
					.put("rpwd", String.format(Locale.US, "%06d", new Random().nextInt(1000000))));
			return Server.ok("预约成功");
		});

		// 收藏：type 2 医院，type 3 医生；login/my_collect 列出
		s.on("login/add_collect", r -> {
			JSONObject user = s.find("users", "session_id", r.p("uid"));
			if (user == null || r.p("uid").isEmpty()) {
				return Server.fail("请先登录");
			}
			String type = r.p("type"), cid = r.p("cid");
			if (!(type.equals("2") ? s.find("hospitals", "hid", cid) != null
					: type.equals("3") && s.find("doctors", "uid", cid) != null)) {
				return Server.fail("收藏的内容不存在");
			}
			for (JSONObject c : s.where("collections", "uid", user.getString("uid"))) {
				if (c.optString("type").equals(type) && c.optString("cid").equals(cid)) {
					return Server.fail("您已收藏过了");
				}
			}
			s.insert("collections", new JSONObject().put("uid", user.getString("uid")).put("type", type)
					.put("cid", cid).put("time", Server.now()));
			return Server.ok("收藏成功");
		});

		// 医院的评价（doctor/post_evaluation 存入），新的在前
		s.on("new/h_evaluation", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>(s.where("evaluations", "hid", r.p("hid")));
			Collections.reverse(rows);
			JSONArray out = new JSONArray();
			for (JSONObject e : Server.page(rows, r.p("page"))) {
				JSONObject u = s.find("users", "uid", e.optString("uid"));
				out.put(new JSONObject().put("eid", e.getString("id")).put("uid", e.optString("uid"))
						.put("hid", e.optString("hid")).put("evaluation", e.optString("evaluation"))
						.put("time", e.optString("time"))
						.put("nickname", u != null ? u.optString("nickname") : e.optString("nickname"))
						.put("image", s.url(u != null ? u.optString("image") : e.optString("userimage"))));
			}
			return Server.ok(out);
		});

		// 医院的优惠：按 sort、时间
		s.on("new/h_yh", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>(s.where("offers", "hid", r.p("hid")));
			rows.sort(Comparator.<JSONObject>comparingInt(o -> Server.toInt(o.optString("sort")))
					.thenComparing(o -> o.optString("time")));
			JSONArray out = new JSONArray();
			for (JSONObject o : Server.page(rows, r.p("page"))) {
				out.put(new JSONObject().put("id", o.getString("id")).put("hid", o.optString("hid"))
						.put("title", o.optString("title")).put("content", o.optString("content"))
						.put("sort", o.optString("sort")).put("time", o.optString("time"))
						.put("url", o.optString("url")).put("image", s.image(o.optString("image"))));
			}
			return Server.ok(out);
		});

		// 一条优惠的页面
		s.on("new/h_yh_id", r -> {
			JSONObject o = s.find("offers", "id", r.p("id"));
			if (o == null) {
				return Server.html("优惠信息", "<p>该优惠不存在</p>");
			}
			return Server.html(o.optString("title"), "<p>" + o.optString("time") + "</p><img src=\""
					+ s.image(o.optString("image")) + "\" width=\"100%\"/><p>" + o.optString("content") + "</p>");
		});
	}

	/** one row of the hospital list, with the distance from (lat, lng) */
	private static JSONObject hospital(Server s, JSONObject h, String lat, String lng) throws Exception {
		return new JSONObject().put("hid", h.getString("hid")).put("hospitalname", h.optString("hospitalname"))
				.put("hospitalimage", s.image(h.optString("hospitalimage")))
				.put("distance", Server.km(km(lat, lng, h)))
				.put("evaluate", h.optString("evaluate")).put("order", h.optString("order"))
				.put("borough", h.optString("borough")).put("lat", h.optString("lat")).put("lng", h.optString("lng"))
				.put("worktime", h.optString("worktime")).put("addr", h.optString("addr"))
				.put("introduction", h.optString("introduction"));
	}

	/** kilometres from (lat, lng) to the hospital; -1 when the app has no location ("0" or "null") */
	private static double km(String lat, String lng, JSONObject h) {
		return Server.distanceKm(lat, lng, h.optString("lat"), h.optString("lng"));
	}

	/** a city name without its trailing 市 */
	private static String cityName(String city) {
		city = city.trim();
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	/** unknown distances sort last */
	private static double far(double km) {
		return km < 0 ? Double.MAX_VALUE : km;
	}
}

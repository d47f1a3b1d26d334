package com.ixvonix.yayibao.server;

import org.json.JSONObject;

import java.util.List;
import java.util.Random;

/** Part of the stand-in for the app's backend: the account endpoints (login/...: SMS codes, register, log in, passwords, profile). */
final class AccountApi {

	/** an SMS code stays valid this long */
	static final long CODE_MS = 30 * 60 * 1000L;
	private static final Random RANDOM = new Random();

	static void register(final Server s) {
		// "sends" an SMS code: it is stored with its time and kept here, the reply holds only the time
		s.on("login/smsmobile", r -> {
			String phone = r.p("phone").isEmpty() ? r.p("mobile") : r.p("phone");
			if (!phone.matches("1[3-9]\\d{9}")) {
				return Server.fail("手机号码不合法");
			}
			JSONObject code = s.insert("codes", new JSONObject().put("phone", phone).put("type", r.p("type"))
					.put("code", String.valueOf(100000 + RANDOM.nextInt(900000)))
					.put("shijian", String.valueOf(System.currentTimeMillis())));
			return Server.ok("发送成功").put("data", new JSONObject().put("mobile", phone)
					.put("shijian", code.getString("shijian")));
		});
		// the code typed is the one sent at that time and still valid: its phone counts as verified
		s.on("login/validate", r -> {
			JSONObject code = s.find("codes", "shijian", r.p("time"));
			if (code == null || !valid(code) || !code.getString("code").equals(r.p("code"))) {
				return Server.fail("验证码错误或已失效");
			}
			code.put("verified", "1");
			return Server.ok("验证成功");
		});
		s.on("login/register", r -> {
			String phone = r.p("phone");
			if (phone.isEmpty() || r.p("password").isEmpty() || r.p("nickname").isEmpty()) {
				return Server.fail("请填写完整的注册信息");
			}
			if (s.find("users", "phone", phone) != null) {
				return Server.fail("该手机号已注册");
			}
			boolean verified = false;
			for (JSONObject code : s.where("codes", "phone", phone)) {
				verified |= code.has("verified") && valid(code);
			}
			if (!verified) {
				return Server.fail("请先验证手机号");
			}
			JSONObject u = s.insert("users", new JSONObject().put("phone", phone).put("password", r.p("password"))
					.put("nickname", r.p("nickname")).put("sex", r.p("sex").equals("0") ? "0" : "1").put("name", "")
					.put("sign", "").put("image", "").put("background", ""));
			u.put("uid", u.getString("id")).put("session_id", "s" + u.getString("id"));
			return Server.ok("注册成功");
		});
		s.on("login/login", r -> {
			JSONObject u = s.find("users", "phone", r.p("phone"));
			if (u == null) {
				return Server.fail("该手机号未注册");
			}
			if (!u.optString("password").equals(r.p("password"))) {
				return Server.fail("密码错误");
			}
			u.put("lat", r.p("lat")).put("lng", r.p("lng"));
			JSONObject info = new JSONObject();
			for (String k : new String[] { "uid", "session_id", "name", "sign", "nickname", "sex", "phone" }) {
				info.put(k, u.optString(k));
			}
			return Server.ok(info.put("image", s.url(u.optString("image"))).put("background",
					s.url(u.optString("background"))));
		});
		// a new password, with the latest code sent to the phone
		s.on("login/modify_pwd", r -> {
			JSONObject u = s.find("users", "phone", r.p("phone"));
			if (u == null) {
				return Server.fail("该手机号未注册");
			}
			List<JSONObject> codes = s.where("codes", "phone", r.p("phone"));
			JSONObject code = codes.isEmpty() ? null : codes.get(codes.size() - 1);
			if (code == null || !valid(code) || code.has("used") || !code.getString("code").equals(r.p("code"))) {
				return Server.fail("验证码错误或已失效");
			}
			if (r.p("password").isEmpty()) {
				return Server.fail("请输入新密码");
			}
			code.put("used", "1");
			u.put("password", r.p("password"));
			return Server.ok("修改成功");
		});
		// the profile's text fields, and an avatar (image) or background picture when sent
		s.on("login/modify_user", r -> {
			JSONObject u = s.find("users", "session_id", r.p("uid"));
			if (u == null) {
				return Server.fail("用户不存在").put("msg", "用户不存在");
			}
			for (String k : new String[] { "sign", "sex", "name", "nickname" }) {
				if (r.params.containsKey(k)) {
					u.put(k, r.p(k));
				}
			}
			for (String k : new String[] { "image", "background" }) {
				if (r.files.containsKey(k)) {
					u.put(k, s.saveUpload(r.files.get(k)));
				}
			}
			return Server.ok("修改成功");
		});
	}

	private static boolean valid(JSONObject code) {
		return System.currentTimeMillis() - Long.parseLong(code.optString("shijian", "0")) < CODE_MS;
	}
}

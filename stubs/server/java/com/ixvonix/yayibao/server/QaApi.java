package com.ixvonix.yayibao.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's backend: the question-and-answer endpoints (questions, answers, replies, likes).
 * Table "questions": id, uid (the asker's user id), title, content, sex, age, image (picture URLs or seed file
 * names), time, zan, views, search, status ("1" = closed). Table "answers": the thread of a question in order: id,
 * qid, fid (the sender: a doctor's uid, a hospital's hid or a user's id), type (0 doctor, 1 hospital, 2 user),
 * content, time, isin ("1" = the accepted answer).
 */
final class QaApi {

	static void register(final Server s) {
		// answered questions, newest first, filtered by a keyword in title or content; each with its expert answer
		s.on("question/question_search", r -> {
			String name = r.p("name").trim();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject q : newestFirst(s.table("questions"))) {
				JSONObject a = expertAnswer(s, q);
				if (a != null && (q.optString("title").contains(name) || q.optString("content").contains(name))) {
					rows.add(q);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject q : Server.page(rows, r.p("page"))) {
				if (!name.isEmpty()) {
					q.put("search", String.valueOf(q.optInt("search") + 1));
				}
				JSONObject a = expertAnswer(s, q);
				JSONObject from = sender(s, a);
				out.put(new JSONObject().put("id", q.getString("id")).put("uid", q.getString("uid"))
						.put("content", q.getString("content")).put("time", q.getString("time"))
						.put("zan", q.optString("zan", "0")).put("aid", a.getString("fid")).put("type", a.getString("type"))
						.put("nickname", from.getString("name")).put("image", from.getString("image"))
						.put("a_content", a.getString("content")));
			}
			return Server.ok(out);
		});
		// a new question from the session user: content, optional title, sex, age and pictures (image, image0..8)
		s.on("question/question_post", r -> {
			JSONObject u = s.find("users", "session_id", r.p("uid"));
			if (u == null || r.p("uid").isEmpty()) {
				return Server.fail("请先登录");
			}
			String content = r.p("content").trim();
			if (content.isEmpty()) {
				return Server.fail("请输入内容");
			}
			JSONArray images = new JSONArray();
			for (String k : new String[] { "image", "image0", "image1", "image2", "image3", "image4", "image5",
					"image6", "image7", "image8" }) {
				if (r.files.containsKey(k) && r.files.get(k).length > 0) {
					images.put(s.saveUpload(r.files.get(k)));
				}
			}
			String title = r.p("title").trim().isEmpty() ? content.substring(0, Math.min(20, content.length()))
					: r.p("title").trim();
			s.insert("questions", new JSONObject().put("uid", u.getString("id")).put("title", title)
					.put("content", content).put("sex", r.p("sex")).put("age", r.p("age")).put("image", images)
					.put("time", Server.now()).put("zan", "0").put("views", "0").put("search", "0").put("status", "0"));
			return Server.ok("提问成功");
		});
		// the session user's questions: answered by an expert, or (no=1) not yet
		s.on("login/my_question", r -> {
			JSONObject u = s.find("users", "session_id", r.p("uid"));
			if (u == null || r.p("uid").isEmpty()) {
				return Server.fail("请先登录");
			}
			boolean unanswered = r.p("no").equals("1");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject q : newestFirst(s.where("questions", "uid", u.getString("id")))) {
				if ((expertAnswer(s, q) == null) == unanswered) {
					rows.add(q);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject q : Server.page(rows, r.p("page"))) {
				int answers = 0;
				for (JSONObject a : s.where("answers", "qid", q.getString("id"))) {
					answers += a.getString("type").equals("2") ? 0 : 1;
				}
				out.put(new JSONObject().put("id", q.getString("id")).put("uid", q.getString("uid"))
						.put("title", q.getString("title")).put("time", q.getString("time"))
						.put("totle", String.valueOf(answers)).put("search", q.optString("search", "0"))
						.put("views", q.optString("views", "0")));
			}
			return Server.ok(out);
		});
		// one question with its whole thread (the fields both the thread and "my question" screens read)
		s.on("doctor/d_question_one", r -> {
			JSONObject q = s.find("questions", "id", r.p("id"));
			if (q == null) {
				return Server.fail("问题不存在");
			}
			q.put("views", String.valueOf(q.optInt("views") + 1));
			JSONObject asker = asker(s, q);
			JSONObject expert = expertAnswer(s, q);
			JSONArray answer = new JSONArray();
			for (JSONObject a : s.where("answers", "qid", q.getString("id"))) {
				JSONObject from = sender(s, a);
				answer.put(new JSONObject().put("id", a.getString("id")).put("qid", a.getString("qid"))
						.put("did", a.getString("fid")).put("fid", a.getString("fid")).put("type", a.getString("type"))
						.put("content", a.getString("content")).put("time", a.getString("time"))
						.put("isin", a.optString("isin", "0")).put("fname", from.getString("name"))
						.put("nickname", from.getString("name")).put("fimage", from.getString("image"))
						.put("userimage", from.getString("image")).put("phone", from.getString("phone")));
			}
			JSONArray images = images(s, q);
			return Server.ok(new JSONObject().put("id", q.getString("id")).put("uid", q.getString("uid"))
					.put("title", q.getString("title")).put("content", q.getString("content"))
					.put("time", q.getString("time")).put("username", asker.getString("name"))
					.put("nickname", asker.getString("name")).put("userimage", asker.getString("image"))
					.put("img", asker.getString("image")).put("image", images)
					.put("count", String.valueOf(images.length())).put("status", q.optString("status", "0"))
					.put("aid", expert == null ? "" : expert.getString("fid")).put("zan", q.optString("zan", "0"))
					.put("answer", answer));
		});
		// the asker accepts an expert's answer (aid = the answer's id): it is marked, the question closes
		s.on("question/set_answer", r -> {
			JSONObject u = s.find("users", "session_id", r.p("uid"));
			JSONObject q = s.find("questions", "id", r.p("qid"));
			JSONObject a = s.find("answers", "id", r.p("aid"));
			if (u == null || q == null || !q.getString("uid").equals(u.getString("id"))) {
				return Server.fail("只有提问者可以采纳");
			}
			if (a == null || !a.getString("qid").equals(q.getString("id")) || a.getString("type").equals("2")) {
				return Server.fail("只能采纳医生的回答");
			}
			for (JSONObject other : s.where("answers", "qid", q.getString("id"))) {
				other.put("isin", "0");
			}
			a.put("isin", "1");
			q.put("status", "1");
			return Server.ok("采纳成功");
		});
		s.on("question/question_zan", r -> {
			JSONObject q = s.find("questions", "id", r.p("id"));
			if (q == null) {
				return Server.fail("问题不存在");
			}
			q.put("zan", String.valueOf(q.optInt("zan") + 1));
			return Server.ok("点赞成功");
		});
		// a message from the session user added to an open question's thread
		s.on("question/question_huifu", r -> {
			JSONObject u = s.find("users", "session_id", r.p("uid"));
			JSONObject q = s.find("questions", "id", r.p("id"));
			if (u == null || r.p("uid").isEmpty()) {
				return Server.fail("请先登录");
			}
			if (q == null) {
				return Server.fail("问题不存在");
			}
			if (q.optString("status").equals("1")) {
				return Server.fail("问题已结束");
			}
			if (r.p("content").trim().isEmpty()) {
				return Server.fail("请输入内容");
			}
			s.insert("answers", new JSONObject().put("qid", q.getString("id")).put("fid", u.getString("id"))
					.put("type", "2").put("content", r.p("content").trim()).put("time", Server.now()).put("isin", "0"));
			return Server.ok("回复成功");
		});
		// the session user's questions, newest first, with the asker's name, avatar and pictures
		s.on("doctor/my_answer", r -> {
			JSONObject u = s.find("users", "session_id", r.p("uid"));
			if (u == null || r.p("uid").isEmpty()) {
				return Server.fail("请先登录");
			}
			JSONArray out = new JSONArray();
			for (JSONObject q : Server.page(newestFirst(s.where("questions", "uid", u.getString("id"))), r.p("page"))) {
				JSONObject asker = asker(s, q);
				JSONArray images = images(s, q);
				out.put(new JSONObject().put("id", q.getString("id")).put("uid", q.getString("uid"))
						.put("content", q.getString("content")).put("time", q.getString("time"))
						.put("nickname", asker.getString("name")).put("userimage", asker.getString("image"))
						.put("image", images).put("count", String.valueOf(images.length())));
			}
			return Server.ok(out);
		});
	}

	private static List<JSONObject> newestFirst(List<JSONObject> questions) {
		List<JSONObject> out = new ArrayList<JSONObject>(questions);
		out.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		return out;
	}

	/** the accepted answer of a doctor or hospital, else the first one, else null */
	private static JSONObject expertAnswer(Server s, JSONObject q) {
		JSONObject first = null;
		for (JSONObject a : s.where("answers", "qid", q.optString("id"))) {
			if (!a.optString("type").equals("2")) {
				if (a.optString("isin").equals("1")) {
					return a;
				}
				first = first == null ? a : first;
			}
		}
		return first;
	}

	/** name, image (URL) and phone of whoever sent an answer */
	private static JSONObject sender(Server s, JSONObject a) throws Exception {
		String type = a.optString("type"), fid = a.optString("fid");
		if (type.equals("0")) {
			JSONObject d = s.find("doctors", "uid", fid);
			return who(s, d == null ? "" : d.optString("nickname"), d == null ? "" : d.optString("image"),
					d == null ? "" : d.optString("phone"));
		}
		if (type.equals("1")) {
			JSONObject h = s.find("hospitals", "hid", fid);
			return who(s, h == null ? "" : h.optString("hospitalname"), h == null ? "" : h.optString("hospitalimage"),
					h == null ? "" : h.optString("telphone"));
		}
		JSONObject q = s.find("questions", "id", a.optString("qid"));
		return q != null && q.optString("uid").equals(fid) ? asker(s, q) : asker(s, new JSONObject().put("uid", fid));
	}

	/** the asker as a user; a seeded question names its asker itself */
	private static JSONObject asker(Server s, JSONObject q) throws Exception {
		JSONObject u = s.find("users", "id", q.optString("uid"));
		return u != null ? who(s, u.optString("nickname"), u.optString("image"), u.optString("phone"))
				: who(s, q.optString("nickname"), q.optString("userimage"), "");
	}

	private static JSONObject who(Server s, String name, String image, String phone) throws Exception {
		return new JSONObject().put("name", name).put("image", s.url(image)).put("phone", phone);
	}

	private static JSONArray images(Server s, JSONObject q) {
		JSONArray in = q.optJSONArray("image"), out = new JSONArray();
		for (int i = 0; in != null && i < in.length(); i++) {
			out.put(s.url(in.optString(i)));
		}
		return out;
	}
}

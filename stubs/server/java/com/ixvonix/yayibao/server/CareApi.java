package com.ixvonix.yayibao.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Part of the stand-in for the app's backend: the tooth-care endpoints (articles, symptoms, the self-check questionnaire). */
final class CareApi {

	private static final String LETTERS = "ABCDE";

	static void register(final Server s) {
		// shown articles of a category (id = typeid), thumb as a URL; a page of them when page is sent
		s.on("new/news_list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : s.where("articles", "typeid", r.p("id"))) {
				if ("1".equals(a.getString("isshow"))) {
					rows.add(new JSONObject(a.toString()).put("thumb", s.image(a.getString("thumb"))));
				}
			}
			return Server.ok(Server.array(r.p("page").isEmpty() ? rows : Server.page(rows, r.p("page"))));
		});
		// one article as a page; each reading counts a view
		s.on("new/new_id", r -> {
			JSONObject a = s.find("articles", "nid", r.p("id"));
			if (a == null) {
				return Server.html("文章不存在", "");
			}
			a.put("views", String.valueOf(Integer.parseInt(a.getString("views")) + 1));
			return Server.html(a.getString("title"), "<p>" + a.getString("time") + "</p><img src=\""
					+ s.image(a.getString("thumb")) + "\" width=\"100%\"/><p>" + a.getString("content") + "</p>");
		});
		// the symptoms of an age type (1 adult, 0 child): single-tooth ones under dan, whole-mouth ones under suan
		s.on("question/symptom_list", r -> {
			List<JSONObject> rows = s.where("symptoms", "type", r.p("type"));
			if (rows.isEmpty()) {
				return Server.fail("暂无症状信息");
			}
			JSONObject info = new JSONObject().put("dan", new JSONArray()).put("suan", new JSONArray());
			for (JSONObject y : rows) {
				info.getJSONArray(y.getString("kind")).put(new JSONObject().put("type", y.getString("type"))
						.put("id", y.getString("id")).put("symptom", y.getString("symptom")).put("name", y.getString("name")));
			}
			return Server.ok(info);
		});
		// one symptom as a page
		s.on("question/symptom_one", r -> {
			JSONObject y = s.find("symptoms", "id", r.p("id"));
			if (y == null) {
				return Server.html("症状不存在", "");
			}
			return Server.html(y.getString("name"), "<p>" + y.getString("symptom") + "</p><p>" + y.getString("advice") + "</p>");
		});
		// the saved answers of a user who has taken the test (status 0), else the questions
		s.on("question/questionnaire", r -> {
			JSONObject saved = s.find("wenjuan_answers", "uid", userId(s, r.p("uid")));
			if (saved != null) {
				return Server.reply("0", saved.getString("option"));
			}
			return Server.ok(Server.array(s.table("wenjuan")));
		});
		// the questions, to take the test again
		s.on("question/questionnaire1", r -> Server.ok(Server.array(s.table("wenjuan"))));
		// the result of the answers (option codes in question order), kept for a known user
		s.on("question/questionnaire_key", r -> {
			String[] codes = r.p("option").split(",");
			List<JSONObject> questions = s.table("wenjuan");
			StringBuilder body = new StringBuilder("<ol>");
			int score = 0, max = 0;
			for (int i = 0; i < questions.size(); i++) {
				JSONObject q = questions.get(i);
				String label = "未作答";
				for (int j = 0; j < LETTERS.length(); j++) {
					JSONArray opt = q.optJSONArray(LETTERS.substring(j, j + 1));
					if (opt == null) {
						break;
					}
					max += j > 0 ? 1 : 0;
					if (i < codes.length && opt.getString(0).equals(codes[i])) {
						label = opt.getString(1);
						score += j;
					}
				}
				body.append("<li>").append(q.getString("title")).append(" ").append(label).append("</li>");
			}
			String verdict = score * 3 <= max ? "口腔状况良好，请继续保持。"
					: score * 3 <= max * 2 ? "口腔状况一般，请注意清洁并定期检查。" : "口腔状况较差，建议尽快咨询医生。";
			body.append("</ol><p>得分 ").append(score).append("/").append(max).append("</p><p>").append(verdict).append("</p>");
			String uid = userId(s, r.p("uid"));
			if (uid != null) {
				JSONObject saved = s.find("wenjuan_answers", "uid", uid);
				if (saved == null) {
					saved = s.insert("wenjuan_answers", new JSONObject().put("uid", uid));
				}
				saved.put("option", r.p("option"));
			}
			return Server.html("自检结果", body.toString());
		});
	}

	/** the id of the user a session id belongs to, or null */
	private static String userId(Server s, String session) throws Exception {
		JSONObject u = session.isEmpty() ? null : s.find("users", "session_id", session);
		return u == null ? null : u.getString("id");
	}
}

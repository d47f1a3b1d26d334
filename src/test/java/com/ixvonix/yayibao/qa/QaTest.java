/*
 * Base for the Q&A tests: static helpers read a ListView by data row, skipping headers. Instance
 * helpers write question, doctor and answer rows into the in-test server with the fields the
 * screens read.
 */
package com.ixvonix.yayibao.qa;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvonix.yayibao.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;

/** The Q&A area's helpers: list rows, and questions and answers stored as the server keeps them. */
abstract class QaTest extends AppTest {

	static int rows(ListView lv) {
		// An adapter's count includes the list's headers and footers, so they are subtracted. No
		// adapter yet counts as 0, so idleUntil can poll before the screen sets one.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int i) {
		// The view is built fresh, with convertView null, rather than taken from the screen.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	static void clickRow(ListView lv, int i) {
		lv.performItemClick(row(lv, i), lv.getHeaderViewsCount() + i, i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** a question of the user, asked at that time */
	JSONObject question(JSONObject user, String content, String time) throws Exception {
		return server.insert("questions", new JSONObject().put("uid", user.getString("uid")).put("title", content)
				.put("content", content).put("image", new JSONArray()).put("time", time).put("zan", "0")
				.put("views", "0").put("search", "0").put("status", "0"));
	}

	/** a doctor of our own, for answers */
	JSONObject doctor() throws Exception {
		return server.insert("doctors", new JSONObject().put("uid", "d9").put("nickname", "李医生").put("image", "")
				.put("phone", "13900001111"));
	}

	JSONObject answer(JSONObject q, String fid, String type, String content) throws Exception {
		return server.insert("answers", new JSONObject().put("qid", q.getString("id")).put("fid", fid).put("type", type)
				.put("content", content).put("time", "2015-06-20 10:00:00").put("isin", "0"));
	}
}

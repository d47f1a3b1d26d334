/*
 * Tests the self-check questionnaire. Answering a question moves to the next one and updates the
 * progress text, and the last answer submits and opens the result page. An empty choice is refused
 * with a toast, and a stored answer set skips straight to its result unless the Flag extra asks
 * for a retake. open waits until either the first question is visible or the activity is
 * finishing, because a user with saved answers leaves at once for the result page.
 */
package com.ixvonix.yayibao.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvonix.yayibao.AppTest;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityWebView;
import com.ixvonix.yayibao.activity.ActivityZiJianWenJuan;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

public class CareWenJuanTest extends AppTest {

	static ActivityZiJianWenJuan open(Intent in) {
		ActivityZiJianWenJuan a = Robolectric.buildActivity(ActivityZiJianWenJuan.class, in).setup().get();
		idleUntil(() -> a.isFinishing() || a.findViewById(R.id.zijian_question_title).getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * Checks the radio button rb and presses next; on the last question the same button submits.
	 */
	static void answer(ActivityZiJianWenJuan a, int rb) {
		((RadioButton) a.findViewById(rb)).setChecked(true);
		click(a, R.id.zijian_next);
	}

	@Test
	public void answersGiveTheResultPageWithItsBar() throws Exception {
		JSONObject u = login();
		ActivityZiJianWenJuan a = open(new Intent(app(), ActivityZiJianWenJuan.class));
		assertEquals("1.您每天刷几次牙？", text(a, R.id.zijian_question_title));
		assertEquals(View.GONE, a.findViewById(R.id.zijian_rb4).getVisibility());
		answer(a, R.id.zijian_rb2);
		assertEquals("2.刷牙时牙龈是否出血？", text(a, R.id.zijian_question_title));
		// One of three questions answered gives 33%.
		assertEquals("33%", text(a, R.id.progress_text));
		answer(a, R.id.zijian_rb3);
		assertEquals("提交", text(a, R.id.zijian_next));
		answer(a, R.id.zijian_rb5);
		Intent web = started(a);
		HashMap<?, ?> data = (HashMap<?, ?>) web.getSerializableExtra("data");
		String url = (String) data.get("url");
		// Each chosen option appears as a three-digit code in answer order. The uid parameter
		// carries the session id, not the user id the stored row uses.
		assertTrue(url, url.contains("questionnaire_key?option=102,203,305&uid=" + u.getString("session_id")));
		assertTrue(CareArticleTest.get(url).contains("得分 7/9"));
		// The server keeps the same option string against the user's id.
		assertEquals("102,203,305", server.find("wenjuan_answers", "uid", u.getString("id")).getString("option"));

		ActivityWebView w = Robolectric.buildActivity(ActivityWebView.class, web).setup().get();
		// Built from the started intent, the result page shows web_line and hides ll_right, unlike
		// the plain article page in HomeTest, where web_line is gone.
		assertEquals(View.VISIBLE, w.findViewById(R.id.web_line).getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.ll_right).getVisibility());
	}

	@Test
	public void unansweredDoesNotGoOn() {
		ActivityZiJianWenJuan a = open(new Intent(app(), ActivityZiJianWenJuan.class));
		((RadioGroup) a.findViewById(R.id.zijian_group)).clearCheck();
		click(a, R.id.zijian_next);
		assertEquals("请选择答案！", toast());
		assertEquals("1.您每天刷几次牙？", text(a, R.id.zijian_question_title));
	}

	@Test
	public void savedAnswersOpenTheResultUnlessRetaking() throws Exception {
		JSONObject u = login();
		// The saved answers exist before the activity opens, so open returns once the activity has
		// already started the result page.
		server.insert("wenjuan_answers", new JSONObject().put("uid", u.getString("id")).put("option", "101,201,301"));
		ActivityZiJianWenJuan a = open(new Intent(app(), ActivityZiJianWenJuan.class));
		String url = (String) ((HashMap<?, ?>) started(a).getSerializableExtra("data")).get("url");
		assertTrue(url, url.contains("option=101,201,301"));
		// Flag "1" makes it show the first question again despite the saved answers.
		ActivityZiJianWenJuan again = open(new Intent(app(), ActivityZiJianWenJuan.class).putExtra("Flag", "1"));
		assertEquals("1.您每天刷几次牙？", text(again, R.id.zijian_question_title));
	}
}

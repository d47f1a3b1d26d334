/*
 * Tests the tooth chart flow. A chart cell starts ActivityTooth with a quadrant Tag, a tooth row
 * starts the symptom detail page, a symptom row opens its web page, and the ask button opens
 * ActivityWenWen. When the server has no symptoms, its message is toasted and nothing is started.
 * row reads one text view from a freshly built row view.
 */
package com.ixvonix.yayibao.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvonix.yayibao.AppTest;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityTooth;
import com.ixvonix.yayibao.activity.ActivityToothDeltail;
import com.ixvonix.yayibao.activity.ActivityToothInfo;
import com.ixvonix.yayibao.activity.ActivityWebView;
import com.ixvonix.yayibao.activity.ActivityWenWen;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

public class CareToothTest extends AppTest {

	/**
	 * i is an adapter position; these lists are read with position 0 as the first row, so they
	 * carry no header.
	 */
	static String row(ListView lv, int i, int id) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void chartOpensTheQuadrantOfTheChosenAge() {
		ActivityToothInfo a = Robolectric.buildActivity(ActivityToothInfo.class).setup().get();
		click(a, R.id.tooth_view1);
		// The adult chart shows first, and its view1 maps to Tag "1".
		assertEquals("1", started(a).getStringExtra("Tag"));
		// After the switch to the child chart, the same kind of click yields Tag "6", the value
		// the next test uses to build ActivityTooth.
		click(a, R.id.tooth_btn); // child chart
		click(a, R.id.tooth_view2);
		Intent next = started(a);
		assertEquals(ActivityTooth.class.getName(), next.getComponent().getClassName());
		assertEquals("6", next.getStringExtra("Tag"));
	}

	@Test
	public void toothRowLeadsToSymptomsPageAndAsk() throws Exception {
		Intent in = new Intent(app(), ActivityTooth.class).putExtra("Tag", "6");
		ActivityTooth a = Robolectric.buildActivity(ActivityTooth.class, in).setup().get();
		ListView teeth = a.findViewById(R.id.tooth_info_listview);
		assertEquals(5, teeth.getAdapter().getCount());
		assertEquals("乳中切牙", row(teeth, 0, R.id.tooth_item_name));
		teeth.performItemClick(null, 0, 0);
		// A one-slot array lets the lambda keep the intent it saw, since a lambda cannot assign a
		// local variable.
		Intent[] next = new Intent[1];
		// The detail page starts only after a server reply, so the test waits for it instead of
		// checking once.
		idleUntil(() -> (next[0] = started(a)) != null);
		assertEquals(ActivityToothDeltail.class.getName(), next[0].getComponent().getClassName());

		// The started intent is replayed to build the detail page, so that page sees the extras
		// the tooth page sent.
		ActivityToothDeltail d = Robolectric.buildActivity(ActivityToothDeltail.class, next[0]).setup().get();
		ListView dan = d.findViewById(R.id.tooth_detail_only);
		ListView suan = d.findViewById(R.id.tooth_detail_double);
		assertEquals("乳牙变黑", row(dan, 0, R.id.tooth_del_name));
		assertEquals("口臭", row(suan, 0, R.id.tooth_del_name));
		suan.performItemClick(null, 0, 0);
		Intent web = started(d);
		assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
		String url = (String) ((HashMap<?, ?>) web.getSerializableExtra("data")).get("url");
		// The url is passed as the failure message, so a mismatch shows what was built.
		assertTrue(url, url.endsWith("question/symptom_one?id=5"));
		assertTrue(CareArticleTest.get(url).contains("孩子早起口腔异味明显"));
		click(d, R.id.tooth_ask);
		assertEquals(ActivityWenWen.class.getName(), started(d).getComponent().getClassName());
	}

	@Test
	public void noSymptomsShowsTheServersMessage() {
		// Emptying the symptoms table forces the reply that carries the no-data message.
		server.table("symptoms").clear();
		Intent in = new Intent(app(), ActivityTooth.class).putExtra("Tag", "2");
		ActivityTooth a = Robolectric.buildActivity(ActivityTooth.class, in).setup().get();
		((ListView) a.findViewById(R.id.tooth_info_listview)).performItemClick(null, 3, 3);
		idleUntil(() -> "暂无症状信息".equals(toast()));
		// No detail page may be opened when there are no symptoms.
		assertNull(started(a));
	}
}

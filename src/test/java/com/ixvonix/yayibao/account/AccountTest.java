/*
 * Exercises registration, login and password reset end to end against Server. Each step opens a
 * screen, types into fields, clicks, and waits on the main looper for a toast or the next started
 * screen. smsCode and verify are the shared front half of registration and reset: ask for a code,
 * enter a wrong code, then enter the one the server stored. The last test makes each account
 * endpoint throw and checks that every screen closes its progress dialog and shows the network
 * error.
 */
package com.ixvonix.yayibao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.activity.ChatActivity;
import com.ixvonix.yayibao.AppTest;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityPhoneLogin;
import com.ixvonix.yayibao.activity.ActivityShouYe;
import com.ixvonix.yayibao.activity.ActivityYanZheng;
import com.ixvonix.yayibao.activity.RegisterActivity;
import com.ixvonix.yayibao.activity.RegiterStepActivity;
import com.ixvonix.yayibao.activity.TiJiaoMimaActivity;
import com.ixvonix.yayibao.activity.XiuGaiMimaActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Register, log in and reset the password, against the stand-in server. */
public class AccountTest extends AppTest {

	/**
	 * setup runs create, start and resume, so the views are ready to type into. ChatTest reuses
	 * this helper.
	 */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** the next started activity, once there is one, checked to be of class c */
	static Intent next(Activity a, Class<?> c) {
		// A one-element array lets the lambda keep the intent it found.
		Intent[] i = new Intent[1];
		// Polls until something has been started, because the start may only follow a server reply
		// handled on another thread.
		idleUntil(() -> (i[0] = started(a)) != null);
		// Fails if the started screen is of a different class.
		assertEquals(c.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	private Intent smsCode(Class<? extends Activity> screen, String phone) {
		Activity a = open(screen, new Intent());
		type(a, R.id.register_phone_num, phone);
		click(a, R.id.bt_register);
		// Both screens that request a code use the same phone field and button ids.
		return next(a, ActivityYanZheng.class);
	}

	/** ActivityYanZheng with the code the server sent to the phone; returns the next screen's intent */
	private Intent verify(Intent toVerify, Class<?> next) throws Exception {
		ActivityYanZheng v = open(ActivityYanZheng.class, toVerify);
		// A wrong code goes first, so the server's rejection toast is checked before the real code
		// is entered.
		type(v, R.id.register_yanzhengma, "000");
		click(v, R.id.btn_yanzheng);
		idleUntil(() -> "验证码错误或已失效".equals(toast()));
		// Picks the code row whose shijian matches the time extra from the previous screen, so the
		// right code is used even if several were sent.
		type(v, R.id.register_yanzhengma, server.find("codes", "shijian", toVerify.getStringExtra("time")).getString("code"));
		click(v, R.id.btn_yanzheng);
		return next(v, next);
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		RegisterActivity r = open(RegisterActivity.class, new Intent());
		click(r, R.id.bt_register);
		// Empty and malformed numbers are refused with a toast and send no request, which is why
		// no code row exists afterwards.
		assertEquals("手机号码不能为空", toast());
		type(r, R.id.register_phone_num, "1234");
		click(r, R.id.bt_register);
		assertEquals("手机号码输入不合法！", toast());
		assertTrue(server.table("codes").isEmpty());

		Intent code = smsCode(RegisterActivity.class, "13912345678");
		assertEquals("13912345678", code.getStringExtra("tel"));
		assertNull(code.getStringExtra("code")); // the code stays on the server, which checks it

		ActivityYanZheng v = open(ActivityYanZheng.class, code);
		// The resend countdown starts as soon as the screen opens and keeps the resend control
		// disabled while it runs.
		idleUntil(() -> text(v, R.id.yanzheng_shuttime).endsWith("秒后重新获取"));
		assertFalse(v.findViewById(R.id.yanzheng_shuttime).isEnabled());

		Intent step = verify(code, RegiterStepActivity.class);
		RegiterStepActivity s = open(RegiterStepActivity.class, step);
		type(s, R.id.register_username, "小明");
		// The &, + and % characters check that the password reaches the server unchanged, as
		// asserted below.
		type(s, R.id.register_password, "p&w+1%");
		type(s, R.id.register_password2, "p&w+1%");
		// Clicking one option and then the other checks that the last click is the one stored,
		// asserted below as sex "1".
		click(s, R.id.reg_sex_woman);
		click(s, R.id.reg_sex_man);
		click(s, R.id.bt_register);
		// Registration ends on the login screen with reg set to "1".
		assertEquals("1", next(s, ActivityPhoneLogin.class).getStringExtra("reg"));
		JSONObject u = server.find("users", "phone", "13912345678");
		assertEquals("小明", u.getString("nickname"));
		assertEquals("p&w+1%", u.getString("password"));
		assertEquals("1", u.getString("sex"));
	}

	private ActivityPhoneLogin logIn(String phone, String pwd) {
		ActivityPhoneLogin a = open(ActivityPhoneLogin.class, new Intent());
		type(a, R.id.login_phone_num, phone);
		type(a, R.id.login_phone_pwd, pwd);
		click(a, R.id.login_phone_login);
		return a;
	}

	@Test
	public void logInStoresUserAndShowsNicknameAtHome() throws Exception {
		JSONObject u = server.insert("users", new JSONObject().put("phone", "13800138001").put("password", "good")
				.put("nickname", "阿牙").put("sex", "0").put("name", "").put("sign", "").put("image", "h1.png")
				.put("background", ""));
		u.put("uid", u.getString("id")).put("session_id", "s" + u.getString("id"));
		EMChatManager.getInstance().logout(); // no chat session left from another test
		logIn("13800138001", "bad");
		idleUntil(() -> "密码错误".equals(toast()));
		// A rejected password stores nothing, so uid is still empty.
		assertEquals("", app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("uid", ""));

		ActivityPhoneLogin a = logIn("13800138001", "good");
		next(a, ActivityShouYe.class);
		android.content.SharedPreferences p = app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		assertEquals(u.getString("id"), p.getString("uid", ""));
		assertEquals(u.getString("session_id"), p.getString("session_id", ""));
		// The stored image is whatever Server.image gives for the bare file name, not the name
		// itself.
		assertEquals(server.image("h1.png"), p.getString("image", ""));
		ActivityShouYe home = open(ActivityShouYe.class, new Intent());
		assertEquals("阿牙", text(home, R.id.user_name));
		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("userId", "13900000000d")
				.putExtra("title", "王医生").putExtra("userHead", ""));
		ListView lines = (ListView) chat.findViewById(R.id.chat_list);
		// Typing and sending are repeated on every poll, and the wait ends once exactly one line
		// is listed.
		idleUntil(() -> { // the chat service is logged into in the background; a message goes once it is
			type(chat, R.id.chat_input, "你好");
			click(chat, R.id.chat_send);
			return lines.getAdapter().getCount() == 1;
		});
	}

	@Test
	public void resetPassword() throws Exception {
		login();
		Intent code = smsCode(XiuGaiMimaActivity.class, "13800138000");
		// The reset flow's intent carries flag, and verify below expects the new-password screen
		// to follow.
		assertEquals("flag", code.getStringExtra("flag"));
		Intent submit = verify(code, TiJiaoMimaActivity.class);

		// The code is overridden with "1", which the server rejects, so this submit ends in the
		// wrong-code toast.
		TiJiaoMimaActivity t = open(TiJiaoMimaActivity.class, new Intent(submit).putExtra("code", "1"));
		type(t, R.id.xiugai_password, "new1");
		type(t, R.id.xiugai_password2, "new1");
		click(t, R.id.bt_xiugai);
		idleUntil(() -> "验证码错误或已失效".equals(toast()));

		// Reopened with the intent verify returned, unmodified, so this submit goes through.
		t = open(TiJiaoMimaActivity.class, submit);
		type(t, R.id.xiugai_password, "n&w+1%");
		type(t, R.id.xiugai_password2, "n&w+1%");
		click(t, R.id.bt_xiugai);
		// After a reset the login screen gets no reg extra, unlike after registration.
		assertNull(next(t, ActivityPhoneLogin.class).getStringExtra("reg"));
		// The old password is now refused, while the new one reaches home.
		logIn("13800138000", "123456");
		idleUntil(() -> "密码错误".equals(toast()));
		next(logIn("13800138000", "n&w+1%"), ActivityShouYe.class);
	}

	/** a click whose request the server fails: the progress dialog closes and the failure is shown */
	private static void failsAndCloses(Activity a, int button) {
		// Cleared so that the toast checked below can only come from this click.
		ShadowToast.reset();
		click(a, button);
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog must be showing right after the click, before the failed reply is handled.
		assertTrue(d.isShowing());
		idleUntil(() -> !d.isShowing());
		assertEquals("网络错误，请重试！", toast());
	}

	@Test
	public void failedRequestsCloseTheProgressDialog() throws Exception {
		// Every account endpoint throws on the server, so each request below fails.
		for (String e : new String[] { "smsmobile", "validate", "register", "modify_pwd" }) {
			server.on("login/" + e, r -> {
				throw new Exception("server down");
			});
		}
		// Both code-requesting screens share the phone field and button ids.
		for (Class<? extends Activity> c : Arrays.asList(RegisterActivity.class, XiuGaiMimaActivity.class)) {
			Activity a = open(c, new Intent());
			type(a, R.id.register_phone_num, "13912345678");
			failsAndCloses(a, R.id.bt_register);
		}
		// A hand-made intent gives each later screen its phone, time and code extras directly,
		// without a real code exchange.
		Intent phone = new Intent().putExtra("tel", "13912345678").putExtra("time", "1").putExtra("code", "123456");
		ActivityYanZheng v = open(ActivityYanZheng.class, phone);
		type(v, R.id.register_yanzhengma, "123456");
		failsAndCloses(v, R.id.btn_yanzheng);
		RegiterStepActivity s = open(RegiterStepActivity.class, phone);
		type(s, R.id.register_username, "小明");
		type(s, R.id.register_password, "pw1");
		type(s, R.id.register_password2, "pw1");
		failsAndCloses(s, R.id.bt_register);
		TiJiaoMimaActivity t = open(TiJiaoMimaActivity.class, phone);
		type(t, R.id.xiugai_password, "pw1");
		type(t, R.id.xiugai_password2, "pw1");
		failsAndCloses(t, R.id.bt_xiugai);
	}
}

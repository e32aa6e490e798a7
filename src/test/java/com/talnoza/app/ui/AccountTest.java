/*
 * Robolectric tests that drive the account screens through clicks and typing, starting from
 * MainActivity's center tab and checking results against the backend inherited from
 * AppTestSupport. Effects that may come later, such as toasts, finished activities and swapped
 * fragments, are checked by polling with waitFor. Robolectric records started activities without
 * launching them, so opened takes the next recorded intent and builds that activity by hand; each
 * click that starts a screen is followed by one opened call. CenterTest imports the static
 * helpers.
 */
package com.talnoza.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.talnoza.app.AppTestSupport;
import com.talnoza.app.R;
import com.talnoza.app.ui.center.CenterFragment;
import com.talnoza.app.ui.center.CenterLoginFragment;
import com.talnoza.app.ui.center.SettingActivity;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.Utils;
import com.talnoza.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

	/**
	 * The fragment on top of the current tab's stack, or null when no tab is selected or it is not
	 * visible yet.
	 */
	static Fragment shown(MainActivity a) {
		Fragment f = a.currentTab == null ? null : a.fragmentHost.get(a.currentTab).peek();
		return f != null && f.isVisible() ? f : null;
	}

	/** MainActivity on the "me" tab. */
	static ActivityController<MainActivity> meTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.tab_btn_center).performClick();
		// Waits for both visibility and an inflated view, so callers can find the fragment's
		// widgets right away.
		waitFor(() -> shown(c.get()) != null && shown(c.get()).getView() != null);
		return c;
	}

	/** Opens the activity the last click started, checking it is the expected one. */
	static <T extends Activity> T opened(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each start is
		// opened once; building with that intent carries its extras.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static void type(Activity a, int id, String text) {
		EditText et = (EditText) a.findViewById(id);
		// Focus goes both to the view and into the shadow, so getCurrentFocus on the activity
		// returns this field before the text changes.
		et.requestFocus();
		shadowOf(a).setCurrentFocus(et);
		et.setText(text);
	}

	static void toastIs(String text) {
		// Polls for the text; only the most recent toast is compared.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static LoginActivity login(Activity from, String mobile, String password) {
		// The caller must already have clicked a login entry; this submits without waiting for the
		// result.
		LoginActivity l = opened(from, LoginActivity.class);
		type(l, R.id.et_mobile, mobile);
		type(l, R.id.et_password, password);
		l.findViewById(R.id.btn_login).performClick();
		return l;
	}

	@Test
	public void registersANewMobileOnce() {
		MainActivity m = meTab().get();
		m.findViewById(R.id.btn_register).performClick();
		RegisterActivity r = opened(m, RegisterActivity.class);
		type(r, R.id.et_mobile, "13911112222");
		type(r, R.id.et_password, "abc123");
		type(r, R.id.et_password_again, "abc123");
		r.findViewById(R.id.btn_register).performClick();
		waitFor(r::isFinishing);
		assertTrue(AppContext.getInstance().isLogin());
		assertEquals("13911112222", AppContext.getInstance().getAppUser().getUsername());
		// Exactly one back-end row exists for the mobile after the first registration.
		assertEquals(1, backend.where("users", "username", "13911112222").size());

		// A second registration of the same mobile is refused with a toast, and its screen stays
		// open.
		m.findViewById(R.id.btn_register).performClick();
		RegisterActivity again = opened(m, RegisterActivity.class);
		type(again, R.id.et_mobile, "13911112222");
		type(again, R.id.et_password, "other1");
		type(again, R.id.et_password_again, "other1");
		again.findViewById(R.id.btn_register).performClick();
		toastIs("该手机号已注册");
		assertFalse(again.isFinishing());
	}

	@Test
	public void logsInAndTheMeTabShowsTheCenter() {
		ActivityController<MainActivity> c = meTab();
		assertTrue(shown(c.get()) instanceof CenterLoginFragment);
		c.get().findViewById(R.id.btn_login).performClick();
		LoginActivity wrong = login(c.get(), "13800000001", "654321");
		toastIs("密码错误");
		assertFalse(AppContext.getInstance().isLogin());

		c.get().findViewById(R.id.btn_login).performClick();
		LoginActivity l = login(c.get(), "13800000001", "123456");
		waitFor(l::isFinishing);
		// User "1" and this nick come from the back-end's seeded data.
		assertEquals("1", AppContext.getInstance().getAppUserId());
		assertEquals("小雨妈妈", AppContext.getInstance().getAppUser().getNick());
		// Pausing and resuming lets MainActivity re-check the login and swap the center tab's
		// fragment.
		c.pause().resume();
		waitFor(() -> shown(c.get()) instanceof CenterFragment);
		assertFalse(wrong.isFinishing());
	}

	@Test
	public void retrievesThePasswordWithTheSmsCode() {
		MainActivity m = meTab().get();
		m.findViewById(R.id.btn_login).performClick();
		LoginActivity l = opened(m, LoginActivity.class);
		l.findViewById(R.id.tv_btn_retrieve_password).performClick();
		RetrievePasswordActivity r = opened(l, RetrievePasswordActivity.class);
		r.findViewById(R.id.btn_reset_password).performClick();
		// Asserted without waiting: an empty mobile is refused before any request.
		assertEquals("请输入您的手机号！", ShadowToast.getTextOfLatestToast());
		JsonObject u = new JsonObject();
		u.addProperty("username", "13900000033");
		// Stores the password hashed as MD5 of the password followed by the mobile.
		u.addProperty("password", Utils.MD5("123456" + "13900000033"));
		String id = backend.insert("users", u).get("id").getAsString();
		// Remembers the log length so the SMS line read next is surely new.
		int logged = Backend.LOG.size();
		type(r, R.id.et_mobile, "13900000033");
		r.findViewById(R.id.btn_captcha).performClick();
		toastIs("短信发送成功，请注意接收！");
		String sms = Backend.LOG.get(Backend.LOG.size() - 1);
		assertTrue(Backend.LOG.size() > logged && sms.startsWith("SMS 13900000033 "));
		// The code is the last six characters of the logged SMS line.
		String code = sms.substring(sms.length() - 6);

		// Changing only the first digit gives a code that surely differs from the one sent.
		type(r, R.id.et_captcha, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		r.findViewById(R.id.btn_reset_password).performClick();
		toastIs("验证码不正确！");
		assertEquals(null, shadowOf(r).getNextStartedActivity());

		// the code resets only the number it was sent to
		type(r, R.id.et_mobile, "13800000001");
		type(r, R.id.et_captcha, code);
		r.findViewById(R.id.btn_reset_password).performClick();
		assertEquals(null, shadowOf(r).getNextStartedActivity());
		// Puts back the mobile the code was sent to before the attempt that succeeds.
		type(r, R.id.et_mobile, "13900000033");

		type(r, R.id.et_captcha, code);
		r.findViewById(R.id.btn_reset_password).performClick();
		SetPasswordActivity s = opened(r, SetPasswordActivity.class);
		type(s, R.id.et_password, "newpass8");
		s.findViewById(R.id.btn_set_password).performClick();
		waitFor(s::isFinishing);
		toastIs("密码设置成功，请重新登陆！");

		LoginActivity again = login(s, "13900000033", "newpass8");
		waitFor(again::isFinishing);
		// Logging in with the new password resolves to the row inserted above.
		assertEquals(id, AppContext.getInstance().getAppUserId());
	}

	@Test
	public void settingsOpenAboutUsAndLogOut() {
		// Logs in as seeded user "1" through the base class helper, before any activity is built.
		login("1");
		ActivityController<MainActivity> c = meTab();
		c.get().findViewById(R.id.ll_btn_setting).performClick();
		SettingActivity s = opened(c.get(), SettingActivity.class);
		s.findViewById(R.id.ll_btn_about_us).performClick();
		assertTrue(texts(opened(s, AboutUsActivity.class)).contains("关于我们"));

		s.findViewById(R.id.btn_logout).performClick();
		assertTrue(s.isFinishing());
		assertFalse(AppContext.getInstance().isLogin());
		assertTrue(AppContext.getInstance().getAppUser().isGuest());
		// Logout also starts MainActivity; the test resumes the existing controller instead of
		// opening that intent.
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		c.pause().resume();
		waitFor(() -> shown(c.get()) instanceof CenterLoginFragment);
	}

	@Test
	public void legalStatementOpensFromTheGuestCenter() {
		MainActivity m = meTab().get();
		m.findViewById(R.id.ll_btn_legal_statement).performClick();
		LegalStatementActivity l = opened(m, LegalStatementActivity.class);
		assertTrue(texts(l).contains("法律声明"));
	}

	@Test
	public void resetOfAnUnregisteredMobileIsRefused() {
		// Sets the mobile only on the in-memory user, since setAppUser is not called; no back-end
		// user has 13700000000.
		AppContext.getInstance().getAppUser().setUsername("13700000000");
		SetPasswordActivity s = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
		type(s, R.id.et_password, "newpass8");
		s.findViewById(R.id.btn_set_password).performClick();
		toastIs("该手机号未注册");
		assertFalse(s.isFinishing());
	}
}

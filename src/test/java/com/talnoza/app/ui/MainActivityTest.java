/*
 * Robolectric tests of MainActivity's tabs and home page against the test back-end: tab switching
 * for guests and logged-in users, the stage tab following the user's status, ads, lectures and
 * baby data, the update dialog, lecture sign-up, and the entries that start other activities. The
 * shown fragment of a tab is taken as the top of that tab's stack in fragmentHost, read together
 * with currentTab straight from MainActivity. Changes of login are picked up by pausing and
 * resuming the activity.
 */
package com.talnoza.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.talnoza.app.AppTestSupport;
import com.talnoza.app.R;
import com.talnoza.app.bean.Lecture;
import com.talnoza.app.ui.afairs.NursingFragment;
import com.talnoza.app.ui.afairs.conceiving.ConceivingFragment;
import com.talnoza.app.ui.center.CenterFragment;
import com.talnoza.app.ui.center.CenterLoginFragment;
import com.talnoza.app.ui.doctor.DoctorsActivity;
import com.talnoza.app.ui.game.GameIndexActivity;
import com.talnoza.app.ui.lecture.LectureActivity;
import com.talnoza.app.ui.main.MainFragment;
import com.talnoza.app.ui.music.MusicIndexActivity;
import com.talnoza.app.ui.note.NoteModuleFragment;
import com.talnoza.app.util.AppContext;
import com.talnoza.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	private static Fragment shown(MainActivity a) {
		// Returns the top fragment only while it is visible, so null during a switch; callers poll
		// with waitFor until the expected type appears.
		Fragment f = a.currentTab == null ? null : a.fragmentHost.get(a.currentTab).peek();
		return f != null && f.isVisible() ? f : null;
	}

	private static String nextStarted(MainActivity a) {
		// Consumes the recorded Intent; if none was started, getNextStartedActivity returns null
		// and this throws NullPointerException.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startsOnHomeAndSwitchesTabs() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		waitFor(() -> shown(a) != null);
		assertTrue(shown(a) instanceof MainFragment);
		// a guest's home page asks nothing of the user's own and shows no refusal
		LinearLayout lectures = (LinearLayout) a.findViewById(R.id.ll_started_lecture_wraper);
		waitFor(() -> lectures.getChildCount() > 0);
		// Once the lectures show, another 500 ms passes before checking, so a late refusal would
		// still have raised its toast.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.tab_btn_afairs).performClick();
		waitFor(() -> shown(a) instanceof NursingFragment);
		a.findViewById(R.id.tab_btn_note).performClick();
		waitFor(() -> shown(a) instanceof NoteModuleFragment);
		a.findViewById(R.id.tab_btn_center).performClick();
		waitFor(() -> shown(a) instanceof CenterLoginFragment);
		assertTrue(a.findViewById(R.id.tab_btn_center).isSelected());

		login("1");
		// The pause and resume make the centre tab notice the login and replace
		// CenterLoginFragment with CenterFragment.
		c.pause().resume();
		waitFor(() -> shown(a) instanceof CenterFragment);
		a.findViewById(R.id.tab_btn_main).performClick();
		waitFor(() -> shown(a) instanceof MainFragment);
	}

	@Test
	public void stageTabFollowsTheUserStatus() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		a.findViewById(R.id.tab_btn_afairs).performClick();
		waitFor(() -> shown(a) instanceof NursingFragment);
		a.findViewById(R.id.tab_btn_main).performClick();
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_view_pager1);
		((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.tv_btn_enter_game).performClick();
		LoginActivity l = AccountTest.login(a, "13800000001", "123456");
		waitFor(l::isFinishing);
		// After LoginActivity finishes, pause and resume let the stage tab follow the logged-in
		// user's status.
		c.pause().resume();
		a.findViewById(R.id.tab_btn_afairs).performClick();
		waitFor(() -> shown(a) instanceof ConceivingFragment);
	}

	@Test
	public void homeShowsAdsLecturesAndBabyFromTheBackEnd() throws InterruptedException {
		login("1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		ViewPager ads = (ViewPager) a.findViewById(R.id.vp_ad);
		// three ads plus the two wrap copies
		waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 5);
		assertEquals(View.VISIBLE, ads.getVisibility());

		LinearLayout lectures = (LinearLayout) a.findViewById(R.id.ll_started_lecture_wraper);
		waitFor(() -> lectures.getChildCount() > 0);
		String subject = Backend.str(backend.table("lectures").get(0), "subject");
		assertTrue(texts(lectures).contains(subject));

		waitFor(() -> appContextBabyId() != null);
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_view_pager1);
		waitFor(() -> texts(pager).stream().anyMatch(t -> t.contains("积分")));
		// the second game page, made only when the pager nears it, shows the baby at once
		pager.setCurrentItem(3);
		ShadowLooper.idleMainLooper();
		View game = ((Fragment) pager.getAdapter().instantiateItem(pager, 4)).getView();
		assertTrue(texts(game).stream().anyMatch(t -> t.contains("积分")));

		// the ads stop flipping (every 5 s) once the home page is gone
		Handler home = ((MainFragment) shown(a)).getHandler();
		c.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		// Sleeping past one 5 s interval: message 100 must not be queued again once the home page
		// is destroyed.
		Thread.sleep(5500);
		assertFalse(home.hasMessages(100));
	}

	@Test
	public void newerAppVersionOffersTheUpdate() {
		// The inserted record is removed in finally, so later tests start without this version.
		JsonObject v = new JsonObject();
		v.addProperty("versionCode", 2);
		v.addProperty("versionName", "1.1");
		v.addProperty("url", "http://img.example/repo/app/app-1.1.apk");
		backend.insert("appVersions", v);
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// The dialog's title must name the offered version.
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("1.1"));
		} finally {
			backend.table("appVersions").remove(v);
		}
	}

	@Test
	public void subscribingToALectureIsStored() {
		login("2");
		// user 2 has no baby on the back-end, and the app holds no baby setting
		AppContext.getInstance().setBabySetting(null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout lectures = (LinearLayout) a.findViewById(R.id.ll_started_lecture_wraper);
		waitFor(() -> lectures.getChildCount() > 0);
		View notStarted = null;
		// The loop stops at the first lecture that has not started; if none exists, notStarted
		// stays null and the next line throws NullPointerException.
		for (int i = 0; i < lectures.getChildCount() && notStarted == null; i++) {
			View b = lectures.getChildAt(i).findViewById(R.id.btn_subscribe);
			if (!((Lecture) b.getTag()).isStarted()) {
				notStarted = b;
			}
		}
		String id = ((Lecture) notStarted.getTag()).getId();
		int before = backend.where("userLectures", "user.id", "2").size();
		notStarted.performClick();
		waitFor(() -> a.getString(R.string.text_user_subscribe_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.where("userLectures", "user.id", "2").stream()
				.anyMatch(r -> id.equals(Backend.str(r, "lecture.id"))));
		// Exactly one row is added, so a repeated insert would fail this check.
		assertEquals(before + 1, backend.where("userLectures", "user.id", "2").size());
	}

	@Test
	public void homeEntriesOpenTheirActivities() {
		login("1");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.tv_btn_more_experts).performClick();
		assertEquals(DoctorsActivity.class.getName(), nextStarted(a));

		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_view_pager1);
		assertEquals(5, pager.getAdapter().getCount());
		View music = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
		music.findViewById(R.id.btn_liebiao).performClick();
		assertEquals(MusicIndexActivity.class.getName(), nextStarted(a));
		View game = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
		game.findViewById(R.id.tv_btn_enter_game).performClick();
		assertTrue(nextStarted(a).startsWith(GameIndexActivity.class.getPackage().getName()));
		View miaosha = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
		// The arrow on page 0 moves the pager one page on from the current item, here from 1 to 2.
		pager.setCurrentItem(1);
		miaosha.findViewById(R.id.iv_btn_right_view_m).performClick();
		waitFor(() -> pager.getCurrentItem() == 2);

		// a started lecture opens the lecture room once the subscription is confirmed
		LinearLayout lectures = (LinearLayout) a.findViewById(R.id.ll_started_lecture_wraper);
		waitFor(() -> lectures.getChildCount() > 0);
		for (int i = 0; i < lectures.getChildCount(); i++) {
			View b = lectures.getChildAt(i).findViewById(R.id.tv_host);
			Lecture l = (Lecture) b.getTag();
			// Optional.isEmpty is negated, so only a started lecture that user 1 holds a
			// userLectures row for is clicked.
			if (l.isStarted() && !backend.where("userLectures", "lecture.id", l.getId()).stream()
					.filter(r -> "1".equals(Backend.str(r, "user.id"))).findAny().isEmpty()) {
				b.performClick();
				waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
				assertEquals(LectureActivity.class.getName(), nextStarted(a));
				return;
			}
		}
		// Reached only when no lecture qualifies, so the test fails instead of passing without
		// checking anything.
		throw new AssertionError("no started lecture that user 1 signed up for");
	}

	private static String appContextBabyId() {
		// Throws NullPointerException while AppContext holds no baby setting.
		return AppContext.getInstance().getBabySetting().getId();
	}
}

/*
 * Robolectric tests that open the stage tab of MainActivity as different users and check each
 * stage's fragment against rows in the in-process back-end held by `backend`. `stage` builds the
 * activity, clicks the tab and waits until `shown` finds the wanted fragment, which can be nested
 * inside a container's inner tab. The other helpers read the next started intent or find a day
 * cell. Tests that insert or edit back-end rows undo those edits in `finally`, because the rows
 * outlive the test method.
 */
package com.talnoza.app.ui.afairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnoza.app.AppTestSupport;
import com.talnoza.app.R;
import com.talnoza.app.bean.Alarm;
import com.talnoza.app.bean.Circulation;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.MainActivity;
import com.talnoza.app.ui.aa.PrivateAskAnswerActivity;
import com.talnoza.app.ui.afairs.conceiving.ConceivingFragment;
import com.talnoza.app.ui.afairs.conceiving.FetusNowFragment;
import com.talnoza.app.ui.afairs.postpartum.BabyNowFragment;
import com.talnoza.app.ui.afairs.postpartum.PostpartumServiceFragment;
import com.talnoza.app.ui.afairs.preparing.CalendarActivity;
import com.talnoza.app.ui.afairs.preparing.PreparingFragment;
import com.talnoza.app.ui.alarm.AlarmContentActivity;
import com.talnoza.app.ui.alarm.AlarmSettingActivity;
import com.talnoza.app.ui.game.GameActivity;
import com.talnoza.app.ui.game.GameIndexActivity;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

/**
 * Each test logs in as a user id first, and that user's stored status decides which stage fragment
 * the tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StageTest extends AppTestSupport {

	/** Opens the stage tab of MainActivity and waits for the fragment of the given class to show. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T stage(Activity[] out, Class<T> cls) {
		// `setup()` runs the activity through create, start and resume, so the tab button exists
		// and can be clicked at once.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The activity goes back through the one-slot array because the method already returns the
		// fragment, and callers need the activity for `shadowOf` and header buttons.
		out[0] = a;
		a.findViewById(R.id.tab_btn_afairs).performClick();
		Fragment[] f = new Fragment[1];
		// The lambda may only capture effectively final locals, so the match is stored in an array
		// slot; the last successful poll leaves the fragment there.
		waitFor(() -> (f[0] = shown(a, cls)) != null);
		// The cast holds because `shown` returns only an instance of `cls`.
		return (T) f[0];
	}

	/** The stage page of the tab, or the page of its first (or given) inner tab. */
	static Fragment shown(Activity a, Class<?> cls) {
		Fragment f = ((MainActivity) a).getSupportFragmentManager().findFragmentById(R.id.fl_container);
		// `PostpartumServiceFragment` sits in inner tab 2; any other class is looked for in tab 0,
		// e.g. `BabyNowFragment` or `FetusNowFragment`.
		int tab = cls == PostpartumServiceFragment.class ? 2 : 0;
		// Only a visible container is descended into; for other fragments, such as
		// `PreparingFragment` or `NursingFragment`, `f` stays the container's own fragment and is
		// matched directly.
		if (f instanceof ConceivingFragment && f.isVisible()) {
			f = ((ConceivingFragment) f).fragmentInstance(tab);
		} else if (f instanceof PostpartumFragment && f.isVisible()) {
			f = ((PostpartumFragment) f).fragmentInstance(tab);
		}
		// It returns null while the fragment is missing, of another class or hidden, which keeps
		// `waitFor` polling.
		return cls.isInstance(f) && f.isVisible() ? f : null;
	}

	static String started(Activity a) {
		// `getNextStartedActivity` consumes the intent it returns, so each call sees the next
		// start, and it gives null when nothing is queued.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Picks the day in the status calendar strip (the week shown must hold it). */
	static void pickDay(View page, Date day) {
		ViewGroup days = (ViewGroup) page.findViewById(R.id.ll_cal_days);
		for (int i = 0; i < days.getChildCount(); i++) {
			// Both sides are formatted with `sdf_default`, so the time of day in the tag is
			// ignored; each child's tag must be a `Date`.
			if (AppUtils.sdf_default.format((Date) days.getChildAt(i).getTag()).equals(AppUtils.sdf_default.format(day))) {
				days.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("day not shown: " + day);
	}

	/** Taps the pager page and returns the event JSON that it passes to PregnantEventActivity. */
	static String tapEvent(Activity a, View page) {
		page.performClick();
		// The started intent is consumed here; a click that starts nothing makes this line throw
		// `NullPointerException`.
		return shadowOf(a).getNextStartedActivity().getStringExtra("DATA");
	}

	static String pregnancyDay(Date d) {
		// For example, if `birthdayRemain` gives 100, then n = 180, and the label reads week 25,
		// day 5.
		int n = 280 - AppUtils.birthdayRemain(d);
		return String.format("孕%d周%d天", n / 7, n % 7);
	}

	/** Today's cell in the open period calendar. */
	static View todayCell(Activity cal) {
		ViewGroup grid = (ViewGroup) cal.findViewById(R.id.gv_calendar);
		// This is today's day of month as text, e.g. "7" on the 7th; the first cell showing it is
		// taken.
		String day = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (day.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_day_text)).getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("today not shown");
	}

	static ViewGroup tasks(Fragment f) {
		return (ViewGroup) f.getView().findViewById(R.id.ll_user_tasks_wraper);
	}

	@Test
	public void preparingPeriodCalendarSetsTheDateAndThePageFollows() {
		// The live row object is kept so the test can both poll it and put its period back.
		JsonObject row = backend.find("users", "2");
		String period = Backend.str(row, "period");
		login("2");
		Activity[] a = new Activity[1];
		PreparingFragment f = stage(a, PreparingFragment.class);
		TextView memo = (TextView) f.getView().findViewById(R.id.tv_memo);
		// The page must first finish loading its three task rows before its texts are checked.
		waitFor(() -> tasks(f).getChildCount() == 3);
		assertTrue(texts(f.getView()).contains("02、服用一片叶酸"));
		// no reading of the day: blood pressure shows as 0-0
		waitFor(() -> "0-0".equals(((TextView) f.getView().findViewById(R.id.pinf_val_1)).getText().toString()));

		f.getView().findViewById(R.id.tv_btn_setting).performClick();
		// This intent is reused below to build `CalendarActivity` directly, with the same extras.
		Intent i = shadowOf(a[0]).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), i.getComponent().getClassName());
		Calendar twoWeeksAgo = Calendar.getInstance();
		twoWeeksAgo.add(Calendar.DATE, -14);
		// The app user's period is moved to 14 days ago before the calendar is built, so the
		// calendar marks today with the ovulation icon, as the next assertion checks.
		AppContext.getInstance().getAppUser().setPeriod(twoWeeksAgo.getTime());
		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class, i).setup().get();
		assertEquals(View.VISIBLE, todayCell(cal).findViewById(R.id.iv_day_ovulation).getVisibility());
		cal.findViewById(R.id.tv_func).performClick();
		// Confirming the popup saves today as the new period start.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
		String today = AppUtils.sdf_default.format(new Date());
		// `finally` restores the stored period even when a wait fails, so later tests see the
		// user's original row.
		try {
			waitFor(() -> Backend.str(row, "period").startsWith(today));
			// Saving the period is expected to set the user status to 1.
			assertEquals(Integer.valueOf(1), AppContext.getInstance().getUserStatus());
			// the open calendar marks the new period
			waitFor(() -> todayCell(cal).findViewById(R.id.iv_day_ovulation).getVisibility() == View.GONE);
			assertEquals(cal.getResources().getColor(R.color.pink_2),
					((TextView) todayCell(cal).findViewById(R.id.tv_day_text)).getCurrentTextColor());

			// Back on the stage page, picking today should show day 0 of the period in the memo.
			pickDay(f.getView(), new Date());
			waitFor(() -> memo.getText().toString().equals(String.format(f.getString(R.string.memo_period_day), 0)));
			assertTrue(((TextView) f.getView().findViewById(R.id.tv_cal_title)).getText().toString().endsWith("经期"));
		} finally {
			row.addProperty("period", period);
		}
	}

	@Test
	public void conceivingShowsTheDayEventAndPagesToOtherDays() {
		login("1");
		Activity[] a = new Activity[1];
		FetusNowFragment f = stage(a, FetusNowFragment.class);
		// support-v4 wraps a fragment's view: the page's own view is the wrapper's child
		View page = ((ViewGroup) f.getCurrentFetusVPFragment().getView()).getChildAt(0);
		Date today = new Date();
		// `String.valueOf` turns a missing extra into "null", so polling continues instead of
		// `contains` throwing.
		waitFor(() -> String.valueOf(tapEvent(a[0], page)).contains(pregnancyDay(today)));

		// The strip moves back a week, so the day seven days ago can be picked.
		f.getView().findViewById(R.id.tv_cal_prev).performClick();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -7);
		pickDay(f.getView(), c.getTime());
		String[] json = new String[1];
		// `json[0]` keeps the event JSON from the successful poll to feed `PregnantEventActivity`.
		waitFor(() -> (json[0] = tapEvent(a[0], page)).contains(pregnancyDay(c.getTime())));

		// The event activity is built from a fresh intent carrying the captured JSON, not from the
		// started one.
		Intent i = new Intent(a[0], PregnantEventActivity.class).putExtra("DATA", json[0]);
		Activity e = Robolectric.buildActivity(PregnantEventActivity.class, i).setup().get();
		assertTrue(((TextView) e.findViewById(R.id.tv_event_title)).getText().toString().startsWith(pregnancyDay(c.getTime())));
		assertEquals(AppUtils.sdf_default.format(c.getTime()), ((TextView) e.findViewById(R.id.tv_date_time)).getText());

		// back from the service tab, the page reloads the picked day's reading and event
		a[0].findViewById(R.id.btn_header_2).performClick();
		// Same arithmetic as `pregnancyDay`: n = 180 gives week 25.
		int week = (280 - AppUtils.birthdayRemain(today)) / 7;
		// A status-2 event for the current week is added and is removed again in `finally`.
		JsonObject now = backend.insert("pregnantEvents", Backend.GSON.fromJson(
				String.format("{\"status\": 2, \"week\": %d, \"title\": \"本周\"}", week), JsonObject.class));
		JsonObject picked = null, m = Backend.GSON.fromJson("{\"user\": {\"id\": \"1\"}, \"weight\": 60.5}", JsonObject.class);
		for (JsonObject ev : backend.where("pregnantEvents", "status", "2")) {
			// This picks the status-2 event with the largest week below the current one, e.g.
			// weeks 20, 23 and 24 with a current week of 25 give 24; the test expects the picked
			// day's page to show it.
			if (ev.get("week").getAsInt() < week && (picked == null || ev.get("week").getAsInt() > picked.get("week").getAsInt())) {
				picked = ev;
			}
		}
		// The original content is saved for restoring.
		String content = Backend.str(picked, "content");
		m.addProperty("day", AppUtils.sdf_default.format(c.getTime()));
		backend.insert("measurements", m);
		// New content and a new weight reading for the picked day should both appear only if
		// returning to the tab reloads that day.
		picked.addProperty("content", "换了内容");
		try {
			a[0].findViewById(R.id.btn_header_0).performClick();
			waitFor(() -> ((TextView) f.getView().findViewById(R.id.pinf_val_0)).getText().toString().equals("60.5"));
			waitFor(() -> tapEvent(a[0], page).contains("换了内容"));
		} finally {
			picked.addProperty("content", content);
			backend.table("pregnantEvents").remove(now);
			backend.table("measurements").remove(m);
		}

		// swiping the pager moves the calendar's pointer one day on
		((ViewPager) f.getView().findViewById(R.id.vp_view_pager_fetus)).setCurrentItem(2);
		c.add(Calendar.DATE, 1);
		waitFor(() -> ((TextView) f.getView().findViewById(R.id.tv_cal_title)).getText().toString()
				.startsWith(AppUtils.sdf_time_nyr.format(c.getTime())));
	}

	@Test
	public void postpartumShowsTheBabyDayAndTheServiceTab() {
		login("3");
		Activity[] a = new Activity[1];
		BabyNowFragment f = stage(a, BabyNowFragment.class);
		String expected = null;
		// `week` starts at -1 so that an event for week 0 can still match; n is whole weeks since
		// birth.
		int week = -1, n = AppUtils.birthdayAfter(new Date()) / 7;
		for (JsonObject e : backend.where("pregnantEvents", "status", "3")) {
			// This keeps the status-3 event with the largest week not above n, e.g. n = 10 with
			// weeks 0, 8 and 12 gives 8.
			if (e.get("week").getAsInt() <= n && e.get("week").getAsInt() > week) {
				week = e.get("week").getAsInt();
				expected = Backend.str(e, "content");
			}
		}
		TextView desc = (TextView) f.getCurrentBabyVPFragment().getView().findViewById(R.id.tv_description);
		pickDay(f.getView(), new Date());
		// The value is copied into an effectively final local for the lambda.
		String content = expected;
		waitFor(() -> desc.getText().toString().equals(content));
		assertTrue(texts(f.getCurrentBabyVPFragment().getView()).contains(AppUtils.birthdayAfter(new Date()) + " 天"));

		// the baby button opens the game once the baby has a setting, else adopting one
		f.getView().findViewById(R.id.tv_btn_baby).performClick();
		// The expected activity depends on the baby setting at run time, so both outcomes pass.
		assertEquals((AppContext.getInstance().getBabySetting().getSex() != null ? GameActivity.class
				: GameIndexActivity.class).getName(), started(a[0]));

		// the day picked a week ago keeps its reading when the page comes back from the service tab
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -7);
		JsonObject m = Backend.GSON.fromJson("{\"user\": {\"id\": \"3\"}, \"weight\": 61.5}", JsonObject.class);
		m.addProperty("day", AppUtils.sdf_default.format(c.getTime()));
		backend.insert("measurements", m);
		try {
			f.getView().findViewById(R.id.tv_cal_prev).performClick();
			pickDay(f.getView(), c.getTime());
			TextView weight = (TextView) f.getView().findViewById(R.id.pinf_val_0);
			waitFor(() -> weight.getText().toString().equals("61.5"));
			// The weight is changed after 61.5 is shown, so seeing 60.5 later proves the page
			// reloaded on its return from the service tab.
			m.addProperty("weight", 60.5);

			a[0].findViewById(R.id.btn_header_2).performClick();
			waitFor(() -> shown(a[0], PostpartumServiceFragment.class) != null);
			shown(a[0], PostpartumServiceFragment.class).getView().findViewById(R.id.ll_btn_0).performClick();
			assertEquals("该功能暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
			a[0].findViewById(R.id.btn_header_0).performClick();
			waitFor(() -> weight.getText().toString().equals("60.5"));
		} finally {
			backend.table("measurements").remove(m);
		}
	}

	@Test
	public void nursingEntriesOpenAlarmsAndPrivateQa() {
		login("1");
		// Status 4 is set before `stage` builds the activity, so the tab opens the nursing stage
		// for user 1.
		AppContext.getInstance().setUserStatus(4);
		Activity[] a = new Activity[1];
		NursingFragment f = stage(a, NursingFragment.class);
		Alarm alarm = new Alarm();
		alarm.setId("a1");
		alarm.setName("喝水提醒");
		alarm.setCategory(1);
		alarm.setStatus(1);
		alarm.setGroup("water");
		Circulation c = new Circulation();
		c.setFirstTime(new Date());
		alarm.setCirculation(c);
		// The alarm is added to the app's local alarm setting, not to the back-end, and `onResume`
		// redraws the list from it.
		AppContext.getInstance().getAlarmSetting().addUserAlarm(alarm);
		f.onResume();

		f.getView().findViewById(R.id.btn_setting_daily).performClick();
		Intent i = shadowOf(a[0]).getNextStartedActivity();
		assertEquals(AlarmSettingActivity.class.getName(), i.getComponent().getClassName());
		// The daily button passes 1 in `DATA`, and the period button passes 2.
		assertEquals(1, i.getIntExtra("DATA", 0));
		f.getView().findViewById(R.id.btn_setting_period).performClick();
		assertEquals(2, shadowOf(a[0]).getNextStartedActivity().getIntExtra("DATA", 0));
		View row = ((ViewGroup) f.getView().findViewById(R.id.ll_daily_alarm_wraper)).getChildAt(0);
		String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
		row.performClick();
		i = shadowOf(a[0]).getNextStartedActivity();
		assertEquals(AlarmContentActivity.class.getName(), i.getComponent().getClassName());
		// The row's JSON must carry the name the row displays.
		assertTrue(i.getStringExtra("DATA").contains(name));
		f.getView().findViewById(R.id.ll_btn_private_ask_answer).performClick();
		assertEquals(PrivateAskAnswerActivity.class.getName(), started(a[0]));
	}

	@Test
	public void dailyTaskIsFinishedOnlyOnce() {
		login("1");
		Activity[] a = new Activity[1];
		FetusNowFragment f = stage(a, FetusNowFragment.class);
		waitFor(() -> tasks(f).getChildCount() == 3);
		View row = tasks(f).getChildAt(0);
		CheckBox cb = (CheckBox) row.findViewById(R.id.cb_done);
		cb.performClick();
		waitFor(() -> tasks(f).getChildAt(0) != row);
		View done = tasks(f).getChildAt(0);
		assertEquals(View.VISIBLE, done.findViewById(R.id.tv_status).getVisibility());
		assertFalse(done.findViewById(R.id.cb_done).isEnabled());
		// The finished task's id is read from the checkbox tag of the redrawn first row.
		String id = ((com.talnoza.app.bean.UserTask) ((CheckBox) done.findViewById(R.id.cb_done)).getTag()).getId();
		assertEquals("true", Backend.str(backend.find("userTasks", id), "checked"));

		// Finishing the same task a second time should produce the toast checked below.
		NetClient.finishUserTask(f, id);
		waitFor(() -> "任务已完成".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tasksOfTheSameDayLastYearAreNotEditable() {
		login("1");
		Activity[] a = new Activity[1];
		FetusNowFragment f = stage(a, FetusNowFragment.class);
		waitFor(() -> tasks(f).getChildCount() == 3);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -1);
		View first = tasks(f).getChildAt(0);
		// The message with `what` 314 carries a date one year back; the test expects the
		// fragment's handler to reload the task list for that date.
		android.os.Message m = f.getHandler().obtainMessage(314);
		m.obj = c.getTime();
		m.sendToTarget();
		// The wait needs both three rows and a new first row, because the old rows stay on screen
		// until the reload.
		waitFor(() -> tasks(f).getChildCount() == 3 && tasks(f).getChildAt(0) != first);
		assertFalse(tasks(f).getChildAt(0).findViewById(R.id.cb_done).isClickable());
		// the day lies outside the pregnancy: the back-end refuses its event
		waitFor(() -> "该日期不在孕期内".equals(ShadowToast.getTextOfLatestToast()));
	}
}

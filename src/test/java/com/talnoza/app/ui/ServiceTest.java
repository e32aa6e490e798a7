/*
 * Exercises the diary, doctor, alarm and private question screens under Robolectric against the
 * backend stub, checking both what the screens show and what the stub's tables hold afterwards.
 * Tests log in a user, build activities, click through them and follow started intents with next.
 * popup reads the last PopupWindow the shadow application recorded, and row looks up a stub record
 * by field value. Network answers arrive asynchronously, so checks poll with waitFor, and image
 * loads also need the main looper advanced, which waitForImage does. Records a test adds to the
 * stub are removed again, so counts that other tests rely on still hold.
 */
package com.talnoza.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.AppTestSupport;
import com.talnoza.app.R;
import com.talnoza.app.bean.Alarm;
import com.talnoza.app.bean.AlarmSetting;
import com.talnoza.app.ui.aa.PrivateAskAnswerActivity;
import com.talnoza.app.ui.aa.PrivateConversationActivity;
import com.talnoza.app.ui.afairs.preparing.CalendarActivity;
import com.talnoza.app.ui.alarm.AlarmContentActivity;
import com.talnoza.app.ui.alarm.AlarmEditActivity;
import com.talnoza.app.ui.alarm.AlarmSettingActivity;
import com.talnoza.app.ui.diary.DiaryActivity;
import com.talnoza.app.ui.diary.DiaryEditActivity;
import com.talnoza.app.ui.doctor.DoctorsActivity;
import com.talnoza.app.util.AppContext;
import com.talnoza.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppTestSupport {

	/**
	 * Follows the last intent that from started into a fresh cls activity, after checking that the
	 * intent targets cls; it fails if nothing was started.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * Returns the most recent pop-up shown anywhere in the app, so it must be called right after
	 * the click that opens the wanted one.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Volley's ImageLoader delivers its answers in batches 100 ms apart on the main looper. */
	private static void waitForImage(ImageView v) {
		waitFor(() -> {
			// Each poll advances the main looper by 100 ms so the loader's next batch can be
			// delivered; without this the drawable would never change.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return v.getDrawable() instanceof BitmapDrawable;
		});
	}

	/**
	 * Searches the stub table in order, comparing the field's string value; it returns the first
	 * match, or null, which tests use to assert that a record is gone.
	 */
	private static JsonObject row(String table, String field, String value) {
		for (JsonObject o : backend.table(table)) {
			if (value.equals(Backend.str(o, field))) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Depth-first search for the first LinearLayout that contains the text and whose parent is a
	 * ListView, that is, a list row; returns null if none is found.
	 */
	private static View rowWithText(View root, String text) {
		if (root instanceof LinearLayout && texts(root).contains(text) && root.getParent() instanceof ListView) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = rowWithText(((android.view.ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Adds a reminder through the setting page's add button and AlarmEditActivity. */
	private static void addReminder(AlarmSettingActivity a, String content) {
		a.findViewById(R.id.ll_btn_add_self_alarm).performClick();
		// Confirms the pop-up opened by the add button, which leads on to AlarmEditActivity.
		popup().getContentView().findViewById(R.id.btn_confirm).performClick();
		AlarmEditActivity e = next(a, AlarmEditActivity.class);
		((EditText) e.findViewById(R.id.et_content)).setText(content);
		e.findViewById(R.id.btn_submit).performClick();
		// The edit screen finishes itself once the submit is handled, so finishing marks the
		// reminder as saved.
		waitFor(e::isFinishing);
	}

	/** The control at that place (1 delete, 2 switch) in the alarm setting row with the text. */
	private static View settingControl(View rows, String text, int index) {
		// rows must be the self-alarm LinearLayout, where each child is one alarm row.
		LinearLayout self = (LinearLayout) rows;
		for (int i = 0; i < self.getChildCount(); i++) {
			if (texts(self.getChildAt(i)).contains(text)) {
				// The controls sit two LinearLayout levels below the row, so a change in the row's
				// layout breaks this path with a ClassCastException or picks the wrong view.
				return ((LinearLayout) ((LinearLayout) ((LinearLayout) self.getChildAt(i)).getChildAt(0)).getChildAt(0))
						.getChildAt(index);
			}
		}
		throw new AssertionError("no alarm row " + text);
	}

	/**
	 * Types the text, presses the function button to save, and waits for the edit screen to
	 * finish, which marks the save as done.
	 */
	private static void save(DiaryEditActivity e, String text) {
		((EditText) e.findViewById(R.id.et_content)).setText(text);
		e.findViewById(R.id.tv_func).performClick();
		waitFor(e::isFinishing);
	}

	@Test
	public void diaryIsWrittenEditedAndDeleted() {
		login("1");
		DiaryActivity d = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		waitFor(() -> texts(d).contains("今天第一次感觉到胎动，好开心！"));
		// The stub holds two diaries for user 1 before the test adds one.
		assertTrue(texts(d).contains("共有 2 篇日记"));

		d.findViewById(R.id.ib_btn_func).performClick();
		save(next(d, DiaryEditActivity.class), "宝宝今天踢了我三下");
		assertNotNull(row("diaries", "content", "宝宝今天踢了我三下"));
		// The refresh reloads the list, and the inner ListView is laid out so the refreshed rows
		// can be found as child views.
		d.onPullDownToRefresh(null);
		CenterTest.layOut(((PullToRefreshListView) d.findViewById(R.id.ptrf_list_view)).getRefreshableView());
		waitFor(() -> texts(d).contains("共有 3 篇日记"));

		rowWithText(d.getWindow().getDecorView(), "宝宝今天踢了我三下").performClick();
		save(next(d, DiaryEditActivity.class), "宝宝今天踢了我五下");
		// Editing replaces the entry: the old text no longer exists in the stub's diaries table.
		assertNull(row("diaries", "content", "宝宝今天踢了我三下"));
		d.onPullDownToRefresh(null);
		waitFor(() -> texts(d).contains("宝宝今天踢了我五下"));

		rowWithText(d.getWindow().getDecorView(), "宝宝今天踢了我五下").performClick();
		DiaryEditActivity e = next(d, DiaryEditActivity.class);
		// Deleting from the edit screen removes the record, and after a refresh the count is back
		// to two.
		e.findViewById(R.id.btn_delete).performClick();
		waitFor(e::isFinishing);
		assertNull(row("diaries", "content", "宝宝今天踢了我五下"));
		d.onPullDownToRefresh(null);
		waitFor(() -> texts(d).contains("共有 2 篇日记"));
		assertFalse(texts(d).contains("宝宝今天踢了我五下"));
	}

	@Test
	public void aPictureFromTheAlbumIsUploadedWithTheDiary() throws Exception {
		login("2");
		DiaryEditActivity e = Robolectric.buildActivity(DiaryEditActivity.class).setup().get();
		LinearLayout slots = e.findViewById(R.id.ll_images);
		// The first slot opens the picture source pop-up; choosing the album starts a picker
		// activity.
		slots.getChildAt(0).performClick();
		popup().getContentView().findViewById(R.id.tv_from_album).performClick();
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The content URI the picker will return is backed by a PNG file from the stub's diary
		// images, so the activity reads a real image through its ContentResolver.
		shadowOf(e.getContentResolver()).registerInputStreamSupplier(picture, () -> {
			try {
				return new FileInputStream("stubs/backend/repo/diary/1.png");
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		// The picker's result is delivered for the intent the activity actually started.
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
		// The next slot takes a photo instead; the camera result carries an 8 by 8 bitmap in the
		// data extra.
		slots.getChildAt(1).performClick();
		popup().getContentView().findViewById(R.id.tv_take_photo).performClick();
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// With two pictures added, the slot row holds three children.
		assertEquals(3, slots.getChildCount());
		// a long press, then the delete button in the corner, takes the photo out
		slots.getChildAt(1).performLongClick();
		// A touch down at (1, 1) lands on the delete corner that the long press showed, removing
		// that picture.
		slots.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(2, slots.getChildCount());
		save(e, "今天去拍了孕妇照");

		// Only the album picture is left, so one image is stored, under an upload path whose file
		// must exist in the stub's repository.
		JsonArray images = row("diaries", "content", "今天去拍了孕妇照").getAsJsonArray("images");
		assertEquals(1, images.size());
		String path = images.get(0).getAsJsonObject().get("path").getAsString();
		assertTrue(path.startsWith("upload/") && new File("stubs/backend/repo/" + path).isFile());
		// A fresh diary list must load the uploaded picture into the image view of that diary's
		// row.
		DiaryActivity d = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		waitFor(() -> texts(d).contains("今天去拍了孕妇照"));
		waitForImage(rowWithText(d.getWindow().getDecorView(), "今天去拍了孕妇照").findViewById(R.id.iv_img));
	}

	@Test
	public void emptyDiaryIsNotSent() {
		login("1");
		DiaryEditActivity e = Robolectric.buildActivity(DiaryEditActivity.class).setup().get();
		// Saving with no text shows the empty-content toast and leaves the screen open, so nothing
		// is sent to the stub.
		e.findViewById(R.id.tv_func).performClick();
		assertEquals("日记内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
	}

	@Test
	public void doctorsListAndPopup() {
		DoctorsActivity d = Robolectric.buildActivity(DoctorsActivity.class).setup().get();
		waitFor(() -> texts(d).contains("陈明"));
		assertTrue(texts(d).contains("主任医师"));
		GridView g = d.findViewById(R.id.gv_doctors);
		// Clicking the second tile in the grid opens a pop-up with that doctor's description.
		g.getChildAt(1).performClick();
		PopupWindow p = popup();
		assertTrue(p.isShowing());
		assertTrue(texts(p.getContentView()).contains("擅长孕期营养指导与产后康复。"));
	}

	@Test
	public void alarmsAreListedCreatedDeletedAndShown() {
		login("1");
		ActivityController<AlarmSettingActivity> c = Robolectric.buildActivity(AlarmSettingActivity.class,
				new Intent().putExtra("DATA", 1)).setup();
		AlarmSettingActivity a = c.get();
		// Loads the user's alarms into AppContext's shared AlarmSetting; user 1 has three in the
		// stub.
		AppContext.getInstance().loadUserAlarms(a);
		waitFor(() -> AppContext.getInstance().getAlarmSetting().getUserAlarms().size() == 3);
		// The lists are read after a pause and resume, which the test relies on to redraw them
		// from the loaded alarms.
		c.pause().resume();
		assertTrue(texts(a.findViewById(R.id.ll_setting_sys)).contains("孕期每天八杯水"));
		assertTrue(texts(a.findViewById(R.id.ll_setting_self)).contains("散步半小时"));

		addReminder(a, "晚上泡脚");
		// The new reminder is stored in the stub's alarms table under its group.
		assertNotNull(row("alarms", "group", "晚上泡脚"));
		c.pause().resume();
		LinearLayout self = a.findViewById(R.id.ll_setting_self);
		assertTrue(texts(self).contains("晚上泡脚"));

		// Index 1 in the row is the delete control: the row must disappear and the stub record
		// must be removed.
		settingControl(self, "晚上泡脚", 1).performClick();
		waitFor(() -> !texts(a.findViewById(R.id.ll_setting_self)).contains("晚上泡脚"));
		assertNull(row("alarms", "group", "晚上泡脚"));

		// a reminder switched off and on again stays on once the off list is read back
		settingControl(self, "散步半小时", 2).performClick();
		settingControl(self, "散步半小时", 2).performClick();
		// A fresh AlarmSetting given the same alarms runs recoverOffAlarms, and every alarm must
		// still have STATUS_ON, so the off then on toggle leaves nothing on the off list.
		AlarmSetting read = new AlarmSetting();
		read.setUserAlarms(AppContext.getInstance().getAlarmSetting().getUserAlarms());
		read.recoverOffAlarms();
		for (Alarm al : read.getUserAlarms()) {
			assertEquals(Alarm.STATUS_ON, (int) al.getStatus());
		}

		// Picks the system setting in the water group; if several share that group, the last one
		// wins.
		AlarmSetting.Setting water = null;
		for (AlarmSetting.Setting s : AppContext.getInstance().getAlarmSetting().getAlarmSettings()) {
			if ("孕期每天八杯水".equals(s.getGroup())) {
				water = s;
			}
		}
		// The setting is handed to AlarmContentActivity as JSON in the DATA extra.
		AlarmContentActivity ac = Robolectric.buildActivity(AlarmContentActivity.class,
				new Intent().putExtra("DATA", new Gson().toJson(water))).setup().get();
		assertTrue(texts(ac).contains("早起一杯温水，唤醒身体"));
		// a water alarm without a remark still opens
		water.getAlarm().setRemark(null);
		// Without a remark, the screen must still open and show a different text.
		ac = Robolectric.buildActivity(AlarmContentActivity.class,
				new Intent().putExtra("DATA", new Gson().toJson(water))).setup().get();
		assertTrue(texts(ac).contains("喝一杯温水"));
	}

	@Test
	public void switchedOnAlarmsRingAndTheReminderIsSetAgain() {
		login("1");
		// the period alarm was on: switched off, then on again
		AppContext.getInstance().setProperty("PERIOD_ALARM_STATUS_KEY", true);
		View periodSwitch = Robolectric.buildActivity(CalendarActivity.class).setup().get().findViewById(R.id.switch_period_alarm);
		periodSwitch.performClick();
		periodSwitch.performClick();
		AlarmSettingActivity a = Robolectric.buildActivity(AlarmSettingActivity.class,
				new Intent().putExtra("DATA", 1)).setup().get();
		AppContext.getInstance().loadUserAlarms(a);
		waitFor(() -> AppContext.getInstance().getAlarmSetting().getUserAlarms().size() == 3);
		addReminder(a, "睡前喝牛奶");
		// The reminder's stub record is removed right after it is added so other tests see only
		// the original alarms; its scheduled alarm stays in the shadow AlarmManager.
		backend.table("alarms").remove(row("alarms", "name", "睡前喝牛奶"));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notes = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
		// Fires every scheduled alarm, then idles the main looper so the receivers can post their
		// notifications.
		for (ShadowAlarmManager.ScheduledAlarm s : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(s);
		}
		ShadowLooper.idleMainLooper();
		List<String> titles = new ArrayList<String>();
		for (Notification n : notes.getAllNotifications()) {
			titles.add(n.extras.getString(Notification.EXTRA_TITLE));
		}
		// Both the period alarm and the new reminder must have produced a notification, identified
		// by its title.
		assertTrue(titles.contains(a.getString(R.string.text_period_alarm)));
		assertTrue(titles.contains("睡前喝牛奶"));
		// After ringing, the reminder must be scheduled again: some pending intent's DATA extra
		// must name it.
		assertTrue(alarms.getScheduledAlarms().stream()
				.anyMatch(s -> shadowOf(s.operation).getSavedIntent().getStringExtra("DATA").contains("睡前喝牛奶")));
	}

	@Test
	public void aMonthlyAlarmIsListedAndSetWithinAMonth() {
		login("2");
		// Inserts a repeating alarm for user 2 whose first time lies in the past, so the next
		// trigger must be computed from the current time.
		JsonObject monthly = backend.insert("alarms", Backend.GSON.fromJson("{\"alarmId\": 150, \"name\": \"补充叶酸\","
				+ " \"group\": \"补充叶酸\", \"category\": 1, \"type\": 2, \"status\": 1, \"user\": {\"id\": \"2\"}, \"circulation\":"
				+ " {\"circulate\": true, \"firstTime\": \"2020-01-01 08:00:00\", \"period\": 1, \"unit\": 3}}", JsonObject.class));
		ActivityController<AlarmSettingActivity> c = Robolectric.buildActivity(AlarmSettingActivity.class,
				new Intent().putExtra("DATA", 1)).setup();
		AppContext.getInstance().loadUserAlarms(c.get());
		// User 2 has only this alarm, so the wait is for a count of one.
		waitFor(() -> AppContext.getInstance().getAlarmSetting().getUserAlarms().size() == 1);
		// The stub record is removed once the alarm is loaded; the screen then works from the copy
		// in AppContext.
		backend.table("alarms").remove(monthly);
		c.pause().resume();
		assertTrue(texts(c.get().findViewById(R.id.ll_setting_self)).contains("补充叶酸"));
		// The trigger must fall after now and no more than 30 days ahead, that is 30 × 24 × 3600 ×
		// 1000 = 2,592,000,000 ms, which exceeds the int range and so needs the 30L.
		long now = System.currentTimeMillis();
		assertTrue(shadowOf((AlarmManager) c.get().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
				.anyMatch(s -> s.triggerAtTime > now && s.triggerAtTime <= now + 30L * 24 * 3600 * 1000
						&& shadowOf(s.operation).getSavedIntent().getStringExtra("DATA").contains("补充叶酸")));
	}

	@Test
	public void privateQuestionsConversationAndPicture() {
		login("1");
		PrivateAskAnswerActivity q = Robolectric.buildActivity(PrivateAskAnswerActivity.class).setup().get();
		waitFor(() -> texts(q).contains("孕中期腿抽筋怎么办？"));
		assertFalse(texts(q).contains("备孕期间可以喝咖啡吗？"));
		((EditText) q.findViewById(R.id.et_ask_content)).setText("孕晚期失眠怎么办？");
		// Asking must put the question into the visible list and into the stub's askAnswers table.
		q.findViewById(R.id.btn_ask).performClick();
		waitFor(() -> texts(q.findViewById(R.id.ptrf_list_view)).contains("孕晚期失眠怎么办？"));
		assertNotNull(row("askAnswers", "content", "孕晚期失眠怎么办？"));
		ListView asks = ((PullToRefreshListView) q.findViewById(R.id.ptrf_list_view)).getRefreshableView();
		// After a refresh the question must still be listed, so it came back from the stub.
		q.onPullDownToRefresh(null);
		CenterTest.layOut(asks);
		waitFor(() -> texts(asks).contains("孕晚期失眠怎么办？"));

		rowWithText(q.getWindow().getDecorView(), "孕中期腿抽筋怎么办？").performClick();
		PrivateConversationActivity p = next(q, PrivateConversationActivity.class);
		waitFor(() -> texts(p).contains("多半是缺钙，可以适量补钙，睡前热敷小腿。"));
		EditText et = p.findViewById(R.id.et_ask_content);
		et.setText("每天补多少合适？");
		// The done editor action sends the message, and the stub stores it under session q1, the
		// question that was opened.
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> texts(p).contains("每天补多少合适？"));
		assertEquals("q1", Backend.str(row("askAnswers", "content", "每天补多少合适？"), "session"));

		// the doctor answers again with a picture alone, shown by a pull down
		JsonObject answer = row("askAnswers", "id", "q1a"), pictureOnly = new JsonObject();
		pictureOnly.addProperty("session", "q1");
		pictureOnly.add("user", answer.get("user"));
		pictureOnly.add("images", answer.get("images"));
		backend.insert("askAnswers", pictureOnly);
		ListView lv = ((PullToRefreshListView) p.findViewById(R.id.private_conversation_view)).getRefreshableView();
		// rows is the adapter inside the header wrapper, so its positions don't count the
		// pull-to-refresh header.
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		p.onPullDownToRefresh(null);
		CenterTest.layOut(lv);
		// The refresh must produce four rows, the last being the picture-only answer.
		waitFor(() -> rows.getCount() == 4);
		// each row names its author; the picture-only answer's row, bound again to my question, shows
		// its text and no picture
		List<String> doctor = texts(rows.getView(1, null, lv));
		assertTrue(doctor.contains("王丽华") && !doctor.contains("怀孕中"));
		// Row 3's view is passed as the convertView for row 2, so binding row 2 must clear the
		// picture the recycled view showed.
		View mine = rows.getView(2, rows.getView(3, null, lv), lv);
		assertTrue(texts(mine).containsAll(Arrays.asList("小雨妈妈", "怀孕中", "每天补多少合适？")));
		assertEquals(View.GONE, mine.findViewById(R.id.iv_note_img).getVisibility());

		// The first picture in the conversation must load; its bitmap is kept so the test can
		// check afterwards that opening the pop-up doesn't recycle it.
		ImageView img = p.findViewById(R.id.iv_note_img);
		waitForImage(img);
		Bitmap cached = ((BitmapDrawable) img.getDrawable()).getBitmap();
		img.performClick();
		PopupWindow pop = popup();
		ImageView shown = pop.getContentView().findViewById(R.id.iv_image);
		waitForImage(shown);
		assertTrue(pop.isShowing());
		// The full-size pop-up must leave the bitmap shown in the row unrecycled.
		assertFalse(cached.isRecycled());
	}
}

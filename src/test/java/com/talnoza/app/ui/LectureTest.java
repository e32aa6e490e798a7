/*
 * Robolectric tests of the lecture index on the stage tab, signing up, the lecture room's webcast
 * join and chat, and the refusals, against the test back-end. Shared view helpers also sit here
 * and are reused by the other UI tests: find lays the window out at a fixed size and walks the
 * view tree depth-first, shown returns the texts after such a layout, field reads private fields
 * by reflection, and tap sends a touch down and up pair. The webcast Player is checked through its
 * private fields, so those assertions depend on the field names used inside the player library.
 */
package com.talnoza.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gensee.chat.ChatMsgQueue;
import com.gensee.chat.msg.PrivateMessage;
import com.gensee.player.Player;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.AppTestSupport;
import com.talnoza.app.R;
import com.talnoza.app.bean.Lecture;
import com.talnoza.app.ui.afairs.LectureIndexFragment;
import com.talnoza.app.ui.afairs.preparing.AskView;
import com.talnoza.app.ui.doctor.DoctorsActivity;
import com.talnoza.app.ui.knowledge.KnowledgeActivity;
import com.talnoza.app.ui.lecture.LectureActivity;
import com.talnoza.app.ui.note.NoteModuleFragment;
import com.talnoza.app.util.AppUtils;
import com.talnoza.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class LectureTest extends AppTestSupport {

	/** Lays the window out (so lists make their rows) and returns the views matching the test. */
	static List<View> find(Activity a, Predicate<View> test) {
		// The decor view is measured at exactly 1080 by 4000 pixels and laid out, so adapter views
		// such as ListView create their child rows; a freshly built activity's lists otherwise
		// have no children to search.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 4000);
		List<View> res = new ArrayList<View>();
		collect(root, test, res);
		return res;
	}

	/** The visible texts once the window is laid out (list rows included). */
	static List<String> shown(Activity a) {
		// A predicate that never matches is passed only to trigger the layout; texts, from
		// AppTestSupport, then reads the laid-out tree.
		find(a, v -> false);
		return texts(a);
	}

	/**
	 * Preorder walk: a parent is added before its children, so results come in tree order and
	 * get(0) is the first match from the top.
	 */
	private static void collect(View v, Predicate<View> test, List<View> res) {
		if (test.test(v)) {
			res.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), test, res);
			}
		}
	}

	/**
	 * getDeclaredField searches only the object's runtime class, so a field declared in a
	 * superclass throws NoSuchFieldException; setAccessible lets private fields be read.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Unlike performClick, this sends ACTION_DOWN then ACTION_UP 50 ms apart at the view's centre,
	 * for views that react to touch events; the coordinates are view-local, so the view needs to
	 * have been laid out.
	 */
	static void tap(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/**
	 * Both the view id and the tagged Lecture's id must match; get(0) throws
	 * IndexOutOfBoundsException when no such view is shown.
	 */
	private static View lectureView(Activity a, int id, String lectureId) {
		return find(a, v -> v.getId() == id && v.getTag() instanceof Lecture
				&& lectureId.equals(((Lecture) v.getTag()).getId())).get(0);
	}

	/** MainActivity on the stage tab's lecture page (the user 1 is pregnant). */
	private static ActivityController<MainActivity> lectureIndex() {
		// Logging in before MainActivity is built makes the activity start with user 1.
		login("1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		a.findViewById(R.id.tab_btn_afairs).performClick();
		// The stage tab's header buttons exist only once its fragment has been attached, so the
		// click waits for btn_header_1.
		waitFor(() -> a.findViewById(R.id.btn_header_1) != null);
		a.findViewById(R.id.btn_header_1).performClick();
		waitFor(() -> shown(a).contains("科学备孕公开课"));
		return c;
	}

	@Test
	public void lectureIndexSignsUpAndOpensItsEntries() {
		// User 1's sign-up for lecture 3 is removed first, so the subscribe click below is the
		// first one.
		backend.table("userLectures").removeIf(r -> "1".equals(Backend.str(r, "user.id")) && "3".equals(Backend.str(r, "lecture.id")));
		ActivityController<MainActivity> c = lectureIndex();
		MainActivity a = c.get();
		// The join count comes from the back-end; for example 5 must show as 报名人数:5/100, and after
		// the sign-up as 报名人数:6/100.
		int joined = backend.find("lectures", "3").get("joinCount").getAsInt();
		assertTrue(shown(a).contains("报名人数:" + joined + "/100"));

		lectureView(a, R.id.btn_subscribe, "3").performClick();
		waitFor(() -> a.getString(R.string.text_user_subscribe_success).equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one userLectures row must pair user 1 with lecture 3.
		assertEquals(1, backend.where("userLectures", "user.id", "1").stream()
				.filter(r -> "3".equals(Backend.str(r, "lecture.id"))).count());
		// scrolled before the back-end answers, the reloading list asks for no row that it cleared
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_list_view_lectures)).getRefreshableView();
		synchronized (backend) {
			// pause then resume starts the list's reload, and the scroll by one list height runs
			// while this thread still holds the backend object's monitor.
			c.pause().resume();
			list.scrollListBy(list.getHeight());
		}
		waitFor(() -> shown(a).contains("报名人数:" + (joined + 1) + "/100"));
		// A second subscribe to the same lecture is refused with a toast.
		lectureView(a, R.id.btn_subscribe, "3").performClick();
		waitFor(() -> "您已报名该讲座".equals(ShadowToast.getTextOfLatestToast()));

		// AskView entries are matched by title and tapped with touch events; the knowledge entry
		// starts KnowledgeActivity and the more-experts button starts DoctorsActivity.
		tap(find(a, v -> v instanceof AskView && "知识库".equals(((AskView) v).getTitle())).get(0));
		assertEquals(KnowledgeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		find(a, v -> v.getId() == R.id.tv_btn_more_experts).get(0).performClick();
		assertEquals(DoctorsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// This entry starts no activity: it switches MainActivity to the note tab, checked through
		// the visible top fragment of that tab's stack.
		tap(find(a, v -> v instanceof AskView && "问达人".equals(((AskView) v).getTitle())).get(0));
		waitFor(() -> {
			// fragmentHost holds no stack for the note tab until it has been opened, hence the
			// null check.
			Fragment f = a.fragmentHost.get(R.id.tab_btn_note) == null ? null : a.fragmentHost.get(R.id.tab_btn_note).peek();
			return f instanceof NoteModuleFragment && f.isVisible();
		});
	}

	@Test
	public void lectureRoomJoinsTheWebcastShowsChatAndLeaves() throws Exception {
		MainActivity a = lectureIndex().get();
		// The room is started asynchronously, so peekNextStartedActivity waits without consuming
		// the Intent that is read next.
		lectureView(a, R.id.tv_host, "1").performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(LectureActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<LectureActivity> c = Robolectric.buildActivity(LectureActivity.class, intent).setup();
		LectureActivity room = c.get();
		List<String> shown = texts(room);
		assertTrue(shown.contains("孕期营养怎么吃"));
		assertTrue(shown.contains("王丽华 主任医师"));
		assertTrue(shown.contains("王"));
		assertTrue(shown.contains("从事妇产科临床工作二十年\n杭州市妇产科医院"));

		// mPlayer inside the room's videoPlayer is the webcast Player; its private joined flag
		// turns true once the join has run.
		Player player = (Player) field(field(room, "videoPlayer"), "mPlayer");
		waitFor(() -> {
			try {
				return (Boolean) field(player, "joined");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The join parameters are read back from the player's join task and must carry the
		// expected webcast number, password and nickname.
		Object param = field(field(player, "joinTask"), "val$param");
		assertEquals("55012345", field(param, "number"));
		assertEquals("3721", field(param, "joinPwd"));
		assertEquals("小雨妈妈", field(param, "nickName"));

		// A private chat message posted to the room's handler as CHAT_MESSAGE must show as
		// "sender: text" and be queued exactly once.
		room.getHandler().obtainMessage(LectureActivity.CHAT_MESSAGE, new PrivateMessage("老师好", "豆豆爸爸", 3, 1)).sendToTarget();
		waitFor(() -> shown(room).contains("豆豆爸爸: 老师好"));
		assertEquals(1, ChatMsgQueue.getIns().getMsgList().size());

		// Destroying the room must leave the webcast, drop the player's listener and empty the
		// queue returned by the static ChatMsgQueue.getIns().
		c.pause().stop().destroy();
		assertFalse((Boolean) field(player, "joined"));
		assertNull(field(player, "listener"));
		assertTrue(ChatMsgQueue.getIns().getMsgList().isEmpty());
	}

	@Test
	public void aStartedLectureWithoutSignUpIsRefused() {
		// Without user 1's sign-up for lecture 2, clicking its host is refused with a toast and no
		// activity is started.
		backend.table("userLectures").removeIf(r -> "1".equals(Backend.str(r, "user.id")) && "2".equals(Backend.str(r, "lecture.id")));
		MainActivity a = lectureIndex().get();
		lectureView(a, R.id.tv_host, "2").performClick();
		waitFor(() -> "您还没有报名该讲座".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aWebcastThatCannotBeJoinedShowsWhy() {
		login("1");
		Lecture l = Backend.GSON.fromJson(backend.find("lectures", "1"), Lecture.class);
		// With no webcast id the room cannot build complete join parameters, and the player's own
		// error text is shown as a toast.
		l.setWebCastId(null);
		// The lecture is handed over as JSON under the "DATA" extra.
		Intent intent = new Intent().putExtra("DATA", AppUtils.toJson(l));
		Robolectric.buildActivity(LectureActivity.class, intent).setup();
		waitFor(() -> "initparam参数不全".equals(ShadowToast.getTextOfLatestToast()));
	}
}

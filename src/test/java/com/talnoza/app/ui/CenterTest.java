/*
 * Robolectric tests for the screens opened from the center tab, reusing AccountTest's helpers and
 * seeding the stub back-end directly. newUser creates and logs in a fresh user, and insert adds
 * rows owned by a user with a createTime derived from the table size. Lists are
 * PullToRefreshListViews whose adapters wrap header rows, so counts are read from the wrapped
 * adapter. Each pull-down refresh is followed by layOut and a wait for the same count, so a
 * refresh that adds rows twice fails. Opened screens are checked through the intents the activity
 * shadow recorded.
 */
package com.talnoza.app.ui;

import static com.talnoza.app.ui.AccountTest.meTab;
import static com.talnoza.app.ui.AccountTest.opened;
import static com.talnoza.app.ui.AccountTest.toastIs;
import static com.talnoza.app.ui.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.AppTestSupport;
import com.talnoza.app.R;
import com.talnoza.app.bean.UserLecture;
import com.talnoza.app.ui.center.CenterFragment;
import com.talnoza.app.ui.center.ModifyPersonalData;
import com.talnoza.app.ui.center.MyCollectionsActivity;
import com.talnoza.app.ui.center.MyConsumptionActivity;
import com.talnoza.app.ui.center.MyNoteActivity;
import com.talnoza.app.ui.center.MyNoteFragment;
import com.talnoza.app.ui.center.MyNoteReplyFragment;
import com.talnoza.app.ui.center.MyRegistrationActivity;
import com.talnoza.app.ui.center.UserDetailActivity;
import com.talnoza.app.ui.knowledge.KnowledgeDetailActivity;
import com.talnoza.app.ui.lecture.LectureActivity;
import com.talnoza.app.ui.note.NoteDetailActivity;
import com.talnoza.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CenterTest extends AppTestSupport {

	private static int serial = 0;

	/** A new user of the back-end, logged in; rows given as JSON get this user and an old createTime. */
	private static String newUser(String nick) {
		// "1360000" plus a four-digit serial is eleven digits starting with 13, a form ptn_mobile
		// accepts; serial 1 gives "13600000001", and the static counter keeps names distinct
		// within a run.
		JsonObject u = obj("{'username':'1360000%04d','nick':'%s','status':1,'score':5}", ++serial, nick);
		String id = backend.insert("users", u).get("id").getAsString();
		// login is the base class helper; the new id becomes the current user.
		login(id);
		return id;
	}

	private static JsonObject obj(String json, Object... args) {
		// Lets JSON be written with single quotes inside Java strings: after formatting, every '
		// becomes ", including any inside the formatted values.
		return JsonParser.parseString(String.format(json, args).replace('\'', '"')).getAsJsonObject();
	}

	private static JsonObject insert(String table, String userId, String json, Object... args) {
		JsonObject row = obj(json, args);
		// Each row points at its owner by id only.
		row.add("user", obj("{'id':'%s'}", userId));
		// The day is 1 + size mod 9, so successive rows of a table get later days: a table already
		// holding 3 rows gives "2020-01-04", and after nine rows the days wrap back to 01.
		row.addProperty("createTime", "2020-01-0" + (1 + backend.table(table).size() % 9) + " 08:00:00");
		return backend.insert(table, row);
	}

	/** The activity the "me" tab's entry opens. */
	private static <T extends Activity> T fromCenter(int entry, Class<T> cls) {
		MainActivity m = meTab().get();
		m.findViewById(entry).performClick();
		return opened(m, cls);
	}

	private static ListView list(Activity a, int id) {
		// The inner ListView that holds the rows.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static ListAdapter data(ListView lv) {
		// Unwraps the header adapter so counts and positions cover data rows only.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Lays the list out in a new frame, as the pull-down header or a resize does before the reply
	 * arrives; ListView then checks that the adapter told it of each change of its rows.
	 */
	static void layOut(ListView lv) {
		// One extra pixel of height makes the frame differ, so a layout pass really runs.
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom() + 1);
	}

	private static Intent waitStarted(Activity a) {
		// A one-element array lets the lambda hand out the intent it read.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	@Test
	public void centerShowsTheUsersFigures() {
		login("1");
		MainActivity m = meTab().get();
		assertTrue(m.fragmentHost.get(R.id.tab_btn_center).peek() instanceof CenterFragment);
		String orders = "" + backend.where("orders", "user.id", "1").size();
		String collections = "" + backend.where("collections", "user.id", "1").size();
		// Waiting on the first figure covers the reply; the others are then asserted directly.
		waitFor(() -> orders.equals(((TextView) m.findViewById(R.id.tv_consumption)).getText().toString()));
		assertEquals(collections, ((TextView) m.findViewById(R.id.tv_collections)).getText().toString());
		// "120" and the nick come from the seeded user 1.
		assertEquals("120", ((TextView) m.findViewById(R.id.tv_score)).getText().toString());
		assertEquals("小雨妈妈", ((TextView) m.findViewById(R.id.tv_username)).getText().toString());
	}

	@Test
	public void editsTheNickInTheDetails() {
		String id = newUser("新妈妈");
		MainActivity m = meTab().get();
		m.findViewById(R.id.ll_btn_my_info).performClick();
		// Built by hand from the recorded intent, keeping the controller for the pause and resume
		// at the end.
		ActivityController<UserDetailActivity> c = Robolectric.buildActivity(UserDetailActivity.class,
				shadowOf(m).getNextStartedActivity()).setup();
		TextView nick = (TextView) c.get().findViewById(R.id.tv_nick);
		waitFor(() -> "新妈妈".equals(nick.getText().toString()));

		c.get().findViewById(R.id.ll_btn_nick).performClick();
		ModifyPersonalData edit = opened(c.get(), ModifyPersonalData.class);
		assertTrue(texts(edit).contains("亲,修改昵称呗～"));
		// Submitting empty text is refused with a toast.
		edit.findViewById(R.id.modify_personal_Submit).performClick();
		toastIs("请填写修改内容");
		type(edit, R.id.modify_personal_data, "改名妈妈");
		edit.findViewById(R.id.modify_personal_Submit).performClick();
		waitFor(edit::isFinishing);
		toastIs("修改成功");
		// The edit reaches the back-end row, not just the screen.
		assertEquals("改名妈妈", backend.find("users", id).get("nick").getAsString());

		// Resuming must reload the details and show the new nick.
		c.pause().resume();
		waitFor(() -> "改名妈妈".equals(nick.getText().toString()));
	}

	@Test
	public void aMobileTakenByAnotherUserIsRefused() {
		newUser("换号妈妈");
		UserDetailActivity d = fromCenter(R.id.ll_btn_my_info, UserDetailActivity.class);
		d.findViewById(R.id.ll_btn_mobile).performClick();
		ModifyPersonalData edit = opened(d, ModifyPersonalData.class);
		// "13800000001" is seeded user 1's mobile, the one AccountTest logs in with.
		type(edit, R.id.modify_personal_data, "13800000001");
		edit.findViewById(R.id.modify_personal_Submit).performClick();
		toastIs("该手机号已注册");
	}

	@Test
	public void collectionsArePagedAndOpenTheKnowledge() {
		String id = newUser("收藏妈妈");
		// Six collections against a page of five: a full first page, then one more row.
		for (int i = 1; i <= 6; i++) {
			insert("collections", id, "{'knowledge':{'id':'kc%d','name':'知识%d','read':%d,'createTime':'2020-01-01 08:00:00'}}", i, i, i);
		}
		MyCollectionsActivity a = fromCenter(R.id.ll_btn_my_collections, MyCollectionsActivity.class);
		ListView lv = list(a, R.id.ptrf_list_view);
		waitFor(() -> data(lv).getCount() == 5);
		// Pull-up appends the next page; pull-down then reloads from the first page, so the count
		// goes back to 5.
		a.onPullUpToRefresh(null);
		waitFor(() -> data(lv).getCount() == 6);
		a.onPullDownToRefresh(null);
		layOut(lv);
		waitFor(() -> data(lv).getCount() == 5);

		// The newest row by createTime should come first; the fixed-width format makes string
		// order match time order.
		JsonObject first = backend.where("collections", "user.id", id).stream()
				.max((x, y) -> x.get("createTime").getAsString().compareTo(y.get("createTime").getAsString())).get();
		// Position 1 of the wrapping adapter, since position 0 there is the list header.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(KnowledgeDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(first.getAsJsonObject("knowledge").get("id").getAsString(), i.getStringExtra("id"));
	}

	@Test
	public void ordersListTheUsersOrders() {
		login("1");
		MyConsumptionActivity a = fromCenter(R.id.ll_btn_my_consumption, MyConsumptionActivity.class);
		ListView lv = list(a, R.id.ptrf_list_view);
		int n = backend.where("orders", "user.id", "1").size();
		waitFor(() -> data(lv).getCount() == n);
		// The loading dialog must be closed once the rows have arrived.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		a.onPullDownToRefresh(null);
		layOut(lv);
		// The refresh replaces the rows, so the count stays n.
		waitFor(() -> data(lv).getCount() == n);
		// 199.5 comes from the seeded orders of user 1.
		assertTrue(texts(data(lv).getView(0, null, lv)).contains("199.5"));
	}

	@Test
	public void myNotesAndMyRepliesTabs() {
		String id = newUser("发帖妈妈");
		JsonObject note = insert("notes", id, "{'subject':'我的帖子','content':'帖子内容','module':{'id':'m9','name':'备孕交流'},'replyCount':1}");
		// Gives the note's user a nick and status after insert, replacing the bare id reference.
		note.add("user", obj("{'id':'%s','nick':'发帖妈妈','status':1}", id));
		// A reply by the new user to seeded note 4.
		insert("replies", id, "{'note':{'id':'4','subject':'宝宝夜里总醒'},'content':'我的回复内容'}");

		MyNoteActivity a = fromCenter(R.id.ll_btn_my_notes, MyNoteActivity.class);
		ListView notes = list(a, R.id.ptrf_list_view_hotest);
		waitFor(() -> data(notes).getCount() == 1);
		((MyNoteFragment) a.fragmentHost.get(R.id.btn_tab0).peek()).onPullDownToRefresh(null);
		layOut(notes);
		waitFor(() -> data(notes).getCount() == 1);
		data(notes).getView(0, null, notes).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteDetailActivity.class.getName(), i.getComponent().getClassName());
		// The detail screen gets the note as JSON in the "DATA" extra.
		assertTrue(i.getStringExtra("DATA").contains("我的帖子"));

		a.findViewById(R.id.btn_tab1).performClick();
		// The replies list exists only once the tab switch has shown its fragment.
		waitFor(() -> a.findViewById(R.id.latesFragement_lates) != null);
		ListView replies = list(a, R.id.latesFragement_lates);
		waitFor(() -> data(replies).getCount() == 1);
		((MyNoteReplyFragment) a.fragmentHost.get(R.id.btn_tab1).peek()).onPullDownToRefresh(null);
		layOut(replies);
		waitFor(() -> data(replies).getCount() == 1);
		assertTrue(texts(data(replies).getView(0, null, replies)).contains("我的回复内容"));
		// the row names the poster of the note replied to
		assertTrue(texts(data(replies).getView(0, null, replies)).contains("13800000003"));
	}

	@Test
	public void signUpsListAndOpenTheLecture() {
		String id = newUser("报名妈妈");
		// Start dates are compared as strings with Backend.now(), giving one started and one
		// coming lecture; the deep copies keep the lecture rows apart from the sign-up rows.
		JsonObject started = backend.table("lectures").stream()
				.filter(l -> l.get("startDate").getAsString().compareTo(Backend.now()) < 0).findFirst().get();
		JsonObject coming = backend.table("lectures").stream()
				.filter(l -> l.get("startDate").getAsString().compareTo(Backend.now()) > 0).findFirst().get();
		insert("userLectures", id, "{}").add("lecture", started.deepCopy());
		insert("userLectures", id, "{}").add("lecture", coming.deepCopy());
		MainActivity m = meTab().get();
		m.findViewById(R.id.ll_btn_my_registrations).performClick();
		ActivityController<MyRegistrationActivity> c = Robolectric.buildActivity(MyRegistrationActivity.class,
				shadowOf(m).getNextStartedActivity()).setup();
		MyRegistrationActivity a = c.get();
		ListView lv = list(a, R.id.ptrf_list_view);
		waitFor(() -> data(lv).getCount() == 2);
		a.onPullDownToRefresh(null);
		layOut(lv);
		waitFor(() -> data(lv).getCount() == 2);
		// Exactly two rows must remain after the first load, a pull-down refresh and a resume.
		c.pause().resume();
		layOut(lv);
		waitFor(() -> data(lv).getCount() == 2);

		// the row of the lecture to come, whose button is hidden, shows it again for the started one
		int s = ((UserLecture) data(lv).getItem(0)).getLecture().isStarted() ? 0 : 1;
		// The coming row is built first and passed as convertView for the started row, so the
		// adapter must set the hidden button back to VISIBLE when it reuses a view.
		View row = data(lv).getView(s, data(lv).getView(1 - s, null, lv), lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_subscribe).getVisibility());
		row.findViewById(R.id.tv_host).performClick();
		// Waits because the click may start the activity later.
		assertEquals(LectureActivity.class.getName(), waitStarted(a).getComponent().getClassName());
	}
}

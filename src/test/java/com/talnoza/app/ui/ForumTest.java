/*
 * Robolectric tests of the forum screens against the test back-end held in `backend`: module
 * lists, paged note lists, a note's replies with their sort buttons and reply box, and posting a
 * note from the user's own notes page. A click only records the next Intent on the activity's
 * shadow, so each test builds the started activity itself from that Intent. Asynchronous loads are
 * awaited with waitFor polling a condition. Expected counts are mostly read from the back-end
 * tables rather than fixed in the test.
 */
package com.talnoza.app.ui;

import static com.talnoza.app.ui.KnowledgeTest.rows;
import static com.talnoza.app.ui.LectureTest.find;
import static com.talnoza.app.ui.LectureTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.AppTestSupport;
import com.talnoza.app.R;
import com.talnoza.app.bean.Note;
import com.talnoza.app.bean.NoteModuleBean;
import com.talnoza.app.ui.center.MyNoteActivity;
import com.talnoza.app.ui.note.NoteActivity;
import com.talnoza.app.ui.note.NoteDetailActivity;
import com.talnoza.app.ui.note.NoteLatestFragment;
import com.talnoza.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumTest extends AppTestSupport {

	/** The forum tab, then the module with that name opened in NoteActivity. */
	private static NoteActivity openModule(String name) {
		// setup() takes MainActivity to the resumed state before the forum tab is clicked; the
		// module list fills asynchronously, hence the wait until the module's name is shown.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.tab_btn_note).performClick();
		waitFor(() -> shown(m).contains(name));
		// Module rows carry their NoteModuleBean in the tag_extra slot, and the first row whose
		// bean name matches is clicked, so with duplicate names the topmost row wins.
		find(m, v -> v.getTag(R.id.tag_extra) instanceof NoteModuleBean
				&& name.equals(((NoteModuleBean) v.getTag(R.id.tag_extra)).getName())).get(0).performClick();
		// getNextStartedActivity consumes the recorded Intent; it is checked to target
		// NoteActivity before that activity is built from it.
		Intent intent = shadowOf(m).getNextStartedActivity();
		assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
	}

	private static PopupWindow popup(MyNoteActivity a) {
		try {
			// Reads MyNoteActivity's private module_sel field, which stays null until the post
			// button has built the picker, and rethrows reflection failures unchecked so callers
			// need no throws clause.
			return (PopupWindow) LectureTest.field(a, "module_sel");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static PullToRefreshListView notes(NoteActivity a) {
		return (PullToRefreshListView) a.findViewById(R.id.lv_list_view_latest);
	}

	@Test
	public void modulesShowAndAModuleListsItsNotes() {
		NoteActivity a = openModule("孕期生活");
		// rows counts only the wrapped adapter's items, leaving out header and footer views; the
		// expected value is the number of notes whose module.id is "2".
		waitFor(() -> rows(notes(a).getRefreshableView()) == backend.where("notes", "module.id", "2").size());
		List<String> texts = shown(a);
		assertTrue(texts.contains("孕期可以喝咖啡吗") && texts.contains("孕吐好难受"));
		// A note from another module must not appear in this module's list.
		assertFalse(texts.contains("备孕半年还没动静"));
		// The header_note2 header is present exactly once in the laid-out tree.
		assertEquals(1, find(a, v -> v.getId() == R.id.header_note2).size());
	}

	@Test
	public void latestNotesPage() throws Exception {
		// Eleven copies of note "4" are inserted, each with its own numbered subject and without
		// the original's createTime; the first page must show the last one, numbered 10.
		for (int i = 0; i < 11; i++) {
			// deepCopy leaves the stored note untouched while the copy is edited.
			JsonObject n = Backend.GSON.toJsonTree(backend.find("notes", "4")).getAsJsonObject().deepCopy();
			n.remove("createTime");
			n.addProperty("subject", "分页帖子" + i);
			backend.insert("notes", n);
		}
		// Counted after the inserts, so this is the total that the next page must bring the list
		// up to.
		int all = backend.where("notes", "module.id", "3").size();
		NoteActivity a = openModule("育儿经验");
		// The first load stops at one page of 10 rows.
		waitFor(() -> rows(notes(a).getRefreshableView()) == 10);
		assertTrue(shown(a).contains("分页帖子10"));
		// The fragment is reached through NoteActivity's private latestFragment field, and its
		// pull callbacks are called directly instead of dragging the list.
		NoteLatestFragment f = (NoteLatestFragment) LectureTest.field(a, "latestFragment");
		f.onPullUpToRefresh(notes(a));
		waitFor(() -> rows(notes(a).getRefreshableView()) == all);
		// A pull-up with nothing left, then a pull-down, must leave the list reset to the first 10
		// rows rather than appended to.
		f.onPullUpToRefresh(notes(a));
		f.onPullDownToRefresh(notes(a));
		CenterTest.layOut(notes(a).getRefreshableView());
		waitFor(() -> rows(notes(a).getRefreshableView()) == 10);
	}

	@Test
	public void aNoteShowsItsRepliesInEachOrderAndTakesAReply() {
		login("1");
		NoteActivity m = openModule("备孕交流");
		// Note rows carry their Note in the plain tag; the wait ensures rows exist before the one
		// with id "1" is picked.
		waitFor(() -> find(m, v -> v.getTag() instanceof Note).size() > 0);
		find(m, v -> v.getTag() instanceof Note && "1".equals(((Note) v.getTag()).getId())).get(0).performClick();
		NoteDetailActivity a = Robolectric.buildActivity(NoteDetailActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_list_view_replies);
		// getItemAtPosition counts header views, so position 2 is read here as the first reply
		// row.
		waitFor(() -> rows(lv.getRefreshableView()) == 2);
		assertTrue(shown(a).contains("大家备孕多久成功的？有什么经验吗？"));
		assertEquals("谢谢，我再坚持一下", ((Note) lv.getRefreshableView().getItemAtPosition(2)).getContent());

		// The earliest-first button reloads the same two replies in the other order, so a
		// different reply comes first.
		a.findViewById(R.id.btn_earlies_replay).performClick();
		waitFor(() -> rows(lv.getRefreshableView()) == 2);
		assertEquals("放松心情，我备孕八个月才成功", ((Note) lv.getRefreshableView().getItemAtPosition(2)).getContent());
		// The host button narrows the list to a single reply.
		a.findViewById(R.id.btn_host_replay).performClick();
		waitFor(() -> rows(lv.getRefreshableView()) == 1);
		assertEquals("谢谢，我再坚持一下", ((Note) lv.getRefreshableView().getItemAtPosition(2)).getContent());

		// Sending with an empty reply box is refused with a prompt toast.
		a.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "请输入回复内容".equals(ShadowToast.getTextOfLatestToast()));
		// The order is switched back to latest first before a real reply is sent; the list then
		// grows from 2 to 3 rows.
		a.findViewById(R.id.btn_latest_replay).performClick();
		((EditText) a.findViewById(R.id.et_reply)).setText("我也在备孕，一起加油");
		a.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> rows(lv.getRefreshableView()) == 3);
		assertTrue(shown(a).contains("我也在备孕，一起加油"));
		// The stored note's replyCount must read "3": the two existing replies plus the new one.
		assertEquals("3", Backend.str(backend.find("notes", "1"), "replyCount"));
	}

	@Test
	public void aNotePostedInAChosenModuleIsStoredAndShows() throws Exception {
		login("2");
		MyNoteActivity my = Robolectric.buildActivity(MyNoteActivity.class).setup().get();
		// tv_func opens the posting popup, whose views are then reached through its content view.
		my.findViewById(R.id.tv_func).performClick();
		waitFor(() -> my.findViewById(R.id.tv_func) != null && popup(my) != null);
		PopupWindow pop = popup(my);
		assertTrue(pop.isShowing());
		View v = pop.getContentView();
		// Confirming with every field empty is refused with the title prompt.
		v.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "请输入标题".equals(ShadowToast.getTextOfLatestToast()));

		((Spinner) v.findViewById(R.id.sp_module)).setSelection(2);
		((EditText) v.findViewById(R.id.et_subject)).setText("二胎经验分享");
		((EditText) v.findViewById(R.id.et_content)).setText("老大三岁了，准备要二胎");
		v.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "发帖成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful post dismisses the popup.
		assertFalse(pop.isShowing());
		JsonObject stored = backend.where("notes", "subject", "二胎经验分享").get(0);
		assertEquals("3", Backend.str(stored, "module.id"));
		assertEquals("2", Backend.str(stored, "user.id"));

		// opened again, the picker shows each module once
		my.findViewById(R.id.tv_func).performClick();
		waitFor(pop::isShowing);
		assertEquals(backend.table("noteModules").size(), ((Spinner) v.findViewById(R.id.sp_module)).getAdapter().getCount());

		// The new note must show both in its module's list and on a freshly built own-notes page.
		NoteActivity m = openModule("育儿经验");
		waitFor(() -> shown(m).contains("二胎经验分享"));
		MyNoteActivity again = Robolectric.buildActivity(MyNoteActivity.class).setup().get();
		waitFor(() -> shown(again).contains("二胎经验分享"));
	}
}

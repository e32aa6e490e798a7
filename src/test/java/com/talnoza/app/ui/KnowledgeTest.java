/*
 * Robolectric tests of the knowledge list with its paging, the search page by grid keyword and by
 * typed text, the detail page's collect button and the collections page, all against the test
 * back-end. Each search result is checked by building KnowledgeActivity from the Intent the search
 * page started. rows, shared with the other UI tests, counts a list's data items without its
 * header or footer views.
 */
package com.talnoza.app.ui;

import static com.talnoza.app.ui.LectureTest.find;
import static com.talnoza.app.ui.LectureTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.AppTestSupport;
import com.talnoza.app.R;
import com.talnoza.app.ui.center.MyCollectionsActivity;
import com.talnoza.app.ui.knowledge.KnowledgeActivity;
import com.talnoza.app.ui.knowledge.KnowledgeDetailActivity;
import com.talnoza.app.ui.knowledge.KnowledgeSearchActivity;
import com.talnoza.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest extends AppTestSupport {

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added;
	 * this cast assumes that has happened, otherwise it throws ClassCastException. Counting the
	 * wrapped adapter leaves out the header and footer rows.
	 */
	static int rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	private static KnowledgeActivity open(Intent intent) {
		return Robolectric.buildActivity(KnowledgeActivity.class, intent).setup().get();
	}

	@Test
	public void knowledgeListPagesAndSearchesByKeyword() {
		KnowledgeActivity a = open(new Intent());
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.ptrf_list_view);
		// The first page holds 10 items; one pull-up loads the rest up to the table size, and a
		// further pull-up only yields the no-more-data toast.
		waitFor(() -> rows(lv.getRefreshableView()) == 10);
		assertTrue(shown(a).contains("宝宝辅食添加顺序"));
		a.onPullUpToRefresh(lv);
		waitFor(() -> rows(lv.getRefreshableView()) == backend.table("knowledge").size());
		a.onPullUpToRefresh(lv);
		waitFor(() -> a.getString(R.string.text_no_more_data).equals(ShadowToast.getTextOfLatestToast()));
		// Pull-down must reset the list to the first page of 10.
		a.onPullDownToRefresh(lv);
		CenterTest.layOut(lv.getRefreshableView());
		waitFor(() -> rows(lv.getRefreshableView()) == 10);

		a.findViewById(R.id.tv_func).performClick();
		// This Intent is kept, so a second search page can be built from it for the typed search.
		Intent search = shadowOf(a).getNextStartedActivity();
		KnowledgeSearchActivity s = Robolectric.buildActivity(KnowledgeSearchActivity.class, search).setup().get();
		GridView grid = (GridView) s.findViewById(R.id.lv_gridView_view_search);
		// The keyword grid fills asynchronously up to 8 entries.
		waitFor(() -> grid.getAdapter().getCount() == 8);
		// Called only for its layout side effect: without it the grid has no child views and
		// getChildAt(0) returns null.
		shown(s);
		// Clicking the first keyword starts a KnowledgeActivity filtered by it, which must list
		// exactly 2 items.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		KnowledgeActivity byGrid = open(shadowOf(s).getNextStartedActivity());
		PullToRefreshListView lv2 = (PullToRefreshListView) byGrid.findViewById(R.id.ptrf_list_view);
		waitFor(() -> rows(lv2.getRefreshableView()) > 0);
		List<String> texts = shown(byGrid);
		assertEquals(2, rows(lv2.getRefreshableView()));
		assertTrue(texts.contains("叶酸什么时候开始吃") && texts.contains("孕早期饮食注意事项"));

		s = Robolectric.buildActivity(KnowledgeSearchActivity.class, search).setup().get();
		((TextView) s.findViewById(R.id.search_text)).setText("黄疸");
		s.findViewById(R.id.search_btn).performClick();
		KnowledgeActivity typed = open(shadowOf(s).getNextStartedActivity());
		PullToRefreshListView lv3 = (PullToRefreshListView) typed.findViewById(R.id.ptrf_list_view);
		// Waiting for any row and then asserting exactly 1 makes an extra result fail the test
		// instead of being waited for.
		waitFor(() -> rows(lv3.getRefreshableView()) > 0);
		assertEquals(1, rows(lv3.getRefreshableView()));
		assertTrue(shown(typed).contains("新生儿黄疸的护理"));
	}

	@Test
	public void detailShowsAndCollectingIsStoredOnce() {
		login("2");
		// User 2's collections are cleared first, so the count below starts from zero.
		backend.table("collections").removeIf(c -> "2".equals(Backend.str(c, "user.id")));
		KnowledgeActivity list = open(new Intent());
		waitFor(() -> find(list, v -> v.getTag(R.id.tag_extra) != null).size() > 0);
		// List rows carry the knowledge id as a String in tag_extra; item "11" is opened.
		find(list, v -> "11".equals(v.getTag(R.id.tag_extra))).get(0).performClick();
		KnowledgeDetailActivity d = Robolectric.buildActivity(KnowledgeDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> texts(d).contains("孕期失眠怎么办"));
		assertTrue(texts(d).contains("睡前少喝水，左侧卧位，保持心情放松。"));

		// The first collect stores one row; a second click is refused with a toast and the count
		// stays at 1.
		d.findViewById(R.id.tv_btn_collect).performClick();
		waitFor(() -> d.getString(R.string.text_knowledge_collect_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.where("collections", "user.id", "2").size());
		d.findViewById(R.id.tv_btn_collect).performClick();
		waitFor(() -> "您已收藏过该知识".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.where("collections", "user.id", "2").size());

		// The collections page must list only what user 2 collected.
		MyCollectionsActivity mine = Robolectric.buildActivity(MyCollectionsActivity.class).setup().get();
		waitFor(() -> shown(mine).contains("孕期失眠怎么办"));
		assertFalse(shown(mine).contains("孕早期饮食注意事项"));
	}
}

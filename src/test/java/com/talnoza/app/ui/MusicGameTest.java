/*
 * Drives the music repository, baby game and ranking screens under Robolectric against the backend
 * stub, checking what each screen shows once its asynchronous answer arrives. Each test builds an
 * activity, clicks its views and polls with waitFor until the result reaches the UI. next follows
 * a started intent into the next activity, and row finds a list row by its text. MusicService2
 * keeps its player and downloaded list statically, so clearLocalMusic resets both before every
 * test. Tests that change backend tables undo the change in finally blocks.
 */
package com.talnoza.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.AppTestSupport;
import com.talnoza.app.R;
import com.talnoza.app.bean.Music;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.game.GameActivity;
import com.talnoza.app.ui.game.GameIndexActivity;
import com.talnoza.app.ui.game.GameRankActivity;
import com.talnoza.app.ui.music.MusicIndexActivity;
import com.talnoza.app.ui.music.MusicRepository2Activity;
import com.talnoza.app.ui.music.MusicService2;
import com.talnoza.app.ui.music.fragment.LocalMusicRepositoryViewPager2;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.HandlerWhat;
import com.talnoza.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicGameTest extends AppTestSupport {

	/**
	 * Runs before each test so that playback or downloads left by one test don't leak into the
	 * next. The media info provider gives every data source a duration of 60000 ms and no
	 * preparation delay, which is why the play test expects a total time of 01:00.
	 */
	@Before
	public void clearLocalMusic() {
		MusicService2.stop();
		MusicService2.getInstance().getDownloaded().clear();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/**
	 * Takes the intent the given activity started last, checks that it targets cls, and builds cls
	 * from that intent through setup, so the extras the app put in reach the new screen. If
	 * nothing was started, the intent is null and the call fails on getComponent.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The list row (or its child with the given id) that shows the text. */
	private static View row(View list, String text, int id) {
		// Accepts either a plain ListView or a pull-to-refresh wrapper; for the wrapper, the inner
		// refreshable ListView holds the rows.
		ListView lv = list instanceof ListView ? (ListView) list : ((PullToRefreshListView) list).getRefreshableView();
		// Only rows currently attached as children are searched, so a row that isn't laid out is
		// not found and the method throws.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text)) {
				// An id of 0 returns the whole row; any other id returns that child of the row,
				// which is null if the row has no such view.
				return id == 0 ? lv.getChildAt(i) : lv.getChildAt(i).findViewById(id);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Opens the repository screen for one category id given in the "id" extra; the stub lists that
	 * category's tracks, or refuses an unknown id as the next test shows.
	 */
	private static MusicRepository2Activity repository(String category) {
		return Robolectric.buildActivity(MusicRepository2Activity.class,
				new Intent().putExtra("id", category)).setup().get();
	}

	@Test
	public void categoriesOpenTheirNetworkMusic() {
		// Picks a category on the index screen, then checks that the repository screen lists two
		// of its tracks and not a track from another category.
		MusicIndexActivity m = Robolectric.buildActivity(MusicIndexActivity.class).setup().get();
		waitFor(() -> texts(m).contains("儿歌童谣"));
		row(m.findViewById(R.id.lv_list_view_music), "胎教古典", 0).performClick();
		MusicRepository2Activity r = next(m, MusicRepository2Activity.class);
		waitFor(() -> texts(r).contains("摇篮曲"));
		assertTrue(texts(r).contains("小夜曲"));
		assertFalse(texts(r).contains("小星星"));
	}

	@Test
	public void unknownCategoryIsRefused() {
		// The activity is not kept; only the toast it raises for a missing category is checked.
		repository("none");
		waitFor(() -> "音乐分类不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadStoresTheFileAndListsItLocally() throws InterruptedException {
		MusicRepository2Activity r = repository("mc1");
		waitFor(() -> texts(r).contains("月光"));
		File f = new File(AppContext.music_cache_file_path, "m2.wav");
		// The file is deleted first, so any length seen below can only come from this download.
		f.delete();
		row(r.findViewById(R.id.ptrf_list_view_net), "月光", R.id.ll_btn_download).performClick();
		// the shared list the local page shows changes on the UI thread only, not when the file is in
		for (long end = System.currentTimeMillis() + 10000; f.length() < 844 && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		// The extra pause lets the download thread finish whatever follows the write. The
		// downloaded list must still be empty here, because only work posted to the UI thread adds
		// to it, and sleeping does not run that work.
		Thread.sleep(300);
		assertTrue(MusicService2.getInstance().getDownloaded().isEmpty());
		// waitFor lets the posted update run: the file must hold all 844 bytes and the row's text
		// must switch to the downloaded label.
		waitFor(() -> f.length() == 844 && texts(row(r.findViewById(R.id.ptrf_list_view_net), "月光", 0)).contains("已下载"));
		// The track is recorded by id in the shared list; it sits at index 0 because
		// clearLocalMusic emptied the list.
		assertEquals("m2", MusicService2.getInstance().getDownloaded().get(0).getId());

		// Switches to the local page and calls its refresh directly; the fragment is found by the
		// tag FragmentPagerAdapter gives page 1 of the pager.
		r.findViewById(R.id.tv_local_repository).performClick();
		((LocalMusicRepositoryViewPager2) r.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_view_pager + ":1")).onPullDownToRefresh(null);
		waitFor(() -> texts(r.findViewById(R.id.lv_list_view_local)).contains("月光"));
	}

	@Test
	public void failedDownloadIsNotListedAndCanBeTriedAgain() {
		// Adds a track to category mc1 whose download the test expects to fail.
		JsonObject lost = Backend.GSON.fromJson("{'name':'失落曲','url':'http://img.example/repo/music/lost.wav',"
				+ "'ext':'wav','size':844,'status':0,'category':{'id':'mc1'}}", JsonObject.class);
		backend.insert("musics", lost);
		try {
			MusicRepository2Activity r = repository("mc1");
			waitFor(() -> texts(r).contains("失落曲"));
			View download = row(r.findViewById(R.id.ptrf_list_view_net), "失落曲", R.id.ll_btn_download);
			download.performClick();
			// The download button's tag holds the row's Music; when its downloading flag clears,
			// the attempt has ended, successfully or not.
			waitFor(() -> !((Music) download.getTag()).isDownloading());
			// The row still shows the plain download label, so the track can be tried again, and
			// nothing was added to the downloaded list.
			assertTrue(texts(row(r.findViewById(R.id.ptrf_list_view_net), "失落曲", 0)).contains("下载"));
			assertTrue(MusicService2.getInstance().getDownloaded().isEmpty());
		} finally {
			// Removed in finally so the extra track doesn't show up in other tests' listings of
			// mc1.
			backend.table("musics").remove(lost);
		}
	}

	@Test
	public void localTracksPlayPauseNextAndPrev() {
		// Downloads m1 and m2 through NetClient into the music cache, sets status 2 on each and
		// adds them to the shared downloaded list, so the bottom bar has two local tracks to play.
		for (String id : new String[] {"m1", "m2"}) {
			Music m = Backend.GSON.fromJson(backend.find("musics", id), Music.class);
			assertTrue(NetClient.fileDownload(m.getUrl(), id + ".wav", AppContext.music_cache_file_path));
			m.setStatus(2);
			MusicService2.getInstance().getDownloaded().add(m);
		}
		MusicRepository2Activity r = repository("mc1");
		TextView bar = r.findViewById(R.id.bottom_music_name);
		View play = r.findViewById(R.id.bottom_btn_play);

		// The first press starts the first local track; the second press pauses it.
		play.performClick();
		waitFor(() -> MusicService2.isPlaying() && "摇篮曲".equals(bar.getText().toString()));
		play.performClick();
		waitFor(() -> !MusicService2.isPlaying());
		// Next moves to the second track and prev moves back to the first, each starting playback.
		r.findViewById(R.id.bottom_btn_next).performClick();
		waitFor(() -> MusicService2.isPlaying() && "月光".equals(bar.getText().toString()));
		r.findViewById(R.id.bottom_btn_prev).performClick();
		waitFor(() -> MusicService2.isPlaying() && "摇篮曲".equals(bar.getText().toString()));
		// a track started while another played shows its own time
		TextView time = r.findViewById(R.id.tv_music_time);
		// With the 60000 ms duration from the media info provider, the total after the slash reads
		// 01:00.
		waitFor(() -> time.getText().toString().endsWith("/01:00"));
	}

	@Test
	public void babyGameSyncsAndEveryActionIsPlayed() {
		login("1");
		GameIndexActivity gi = Robolectric.buildActivity(GameIndexActivity.class).setup().get();
		gi.findViewById(R.id.ll_btn_girl).performClick();
		// The game screen is started asynchronously after the choice, so the test waits for the
		// start before following it.
		waitFor(() -> shadowOf(gi).peekNextStartedActivity() != null);
		GameActivity g = next(gi, GameActivity.class);
		// The loop expects every action to update this same object, which it reads again after
		// each click.
		JsonObject baby = backend.find("babies", AppContext.getInstance().getBabySetting().getId());
		assertEquals("2", Backend.str(baby, "sex"));

		int[] buttons = {R.id.id_btn_play_toy, R.id.id_btn_eat_cookie, R.id.id_btn_play_balloon, R.id.id_btn_nipple,
				R.id.id_btn_milk_paste, R.id.id_btn_feed_milk, R.id.id_btn_listen_music, R.id.id_btn_take_bath,
				R.id.id_btn_sleep};
		for (int b : buttons) {
			// The expected score is the stored score plus one, computed before the click.
			String score = String.valueOf(baby.get("score").getAsInt() + 1);
			g.findViewById(b).performClick();
			waitFor(() -> score.equals(((TextView) g.findViewById(R.id.tv_score)).getText().toString()));
			// Each figure name in the record is paired with the id of the TextView that shows it,
			// stored as a string so both fit one array; every figure on screen must match the
			// record after each action.
			String[][] figures = {{"favors", "" + R.id.tv_sleep}, {"feeding", "" + R.id.tv_feeding},
					{"mood", "" + R.id.tv_mood}, {"clean", "" + R.id.tv_clean}};
			for (String[] fg : figures) {
				assertEquals(Backend.str(baby, fg[0]),
						((TextView) g.findViewById(Integer.parseInt(fg[1]))).getText().toString());
			}
		}
		// After all nine buttons, the record's action field must hold 4.
		assertEquals("4", Backend.str(baby, "action"));
	}

	@Test
	public void rankingListsTheBabiesByScore() {
		GameRankActivity r = Robolectric.buildActivity(GameRankActivity.class).setup().get();
		// After the list loads, the higher-scoring entry must come first, and the score text
		// between the two names must belong to it.
		waitFor(() -> texts(r).contains("小雨妈妈"));
		java.util.List<String> t = texts(r.findViewById(R.id.prl_list_view));
		assertTrue(t.indexOf("豆豆爸爸") < t.indexOf("小雨妈妈"));
		assertTrue(t.subList(t.indexOf("豆豆爸爸"), t.indexOf("小雨妈妈")).contains("积分:88分"));

		// the refresh message reloads from the first page, not from the page after the loaded ones
		ListView lv = ((PullToRefreshListView) r.findViewById(R.id.prl_list_view)).getRefreshableView();
		// Sends the refresh message straight to the activity's handler; the list must then hold
		// exactly two rows once header and footer views are subtracted, so the data was reloaded
		// and not appended.
		r.getHandler().obtainMessage(HandlerWhat.REFRESH).sendToTarget();
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2);
		// pulled down when the ranking has become empty, the old rows go
		java.util.List<JsonObject> babies = new java.util.ArrayList<JsonObject>(backend.table("babies"));
		backend.table("babies").clear();
		try {
			r.onPullDownToRefresh(null);
			waitFor(() -> !texts(lv).contains("小雨妈妈"));
		} finally {
			backend.table("babies").addAll(babies);
		}
	}
}

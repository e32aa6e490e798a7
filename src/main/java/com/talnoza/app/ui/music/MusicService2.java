/*
 * Keeps one MediaPlayer for the whole app behind a lazily created singleton. It plays either a
 * track picked by cursor from a downloaded list or a single given track. Playback is asynchronous:
 * _play(Music) sets the data source and calls prepareAsync, and the prepared listener starts
 * playback and reports MUSIC_PREPARED and MUSIC_STARTED. While a track is active, a TimerTask on
 * the app timer calls refreshPlayerStatus each second to send the time and name. All reports go to
 * the one Handler that the visible screen registers and clears; while none is set they are
 * dropped.
 */
package com.talnoza.app.ui.music;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talnoza.app.bean.Music;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class MusicService2 {

    private static final String TAG = MusicService2.class.getSimpleName();

    private static MusicService2 instance;

    //播放状态
    private boolean stopped = false;
    /**
     * Tracks that next, prev and cursor playback choose from; setDownloaded replaces it wholesale
     * and persistDownloadedMusics saves it.
     */
    private List<Music> downloaded = new ArrayList<>();
    /**
     * When set, finishing a track advances the cursor and plays the next one.
     */
    private boolean loop = false;
    /**
     * Holds the one live refresh task, so a new task can cancel the old one before it is
     * scheduled.
     */
    private TimerTask refreshTask = null;

    /**
     * Cancels the previous task and returns a fresh one, because a Timer refuses a task that was
     * already scheduled or cancelled. This keeps a single once-per-second refresh running.
     */
    private TimerTask refreshViewTask() {
        if (refreshTask != null) refreshTask.cancel();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "refreshViewTask=======");
                refreshPlayerStatus();
            }
        };
        return refreshTask;
    }

    /**
     * @return 播放器动态获取的时间
     */
    public String timeFmt(int time) {
        // Converts milliseconds to zero-padded minutes and seconds: 125000 gives m 2 and s
        // (125000-120000)/1000 = 5, shown as 02:05.
        int m = time / (60 * 1000);
        int s = (time - m * 1000 * 60) / 1000;
        return String.format("%s:%s", dd.format(m), dd.format(s));
    }

    private DecimalFormat dd = new DecimalFormat("00");

    public static final int MUSIC_STARTED = 200;
    public static final int MUSIC_COMPLETE = 201;
    public static final int MUSIC_STOP = 2024;
    public static final int PLAYER_STATUS_REFRESH = 203;
    public static final int MUSIC_PAUSED = 205;
    public static final int MUSIC_PREPARING = 206;
    public static final int MUSIC_PREPARED = 207;

    private Music playingMusic;

    private MediaPlayer mediaPlayer;
    /**
     * False until the first data source is set; after that, the player must be reset before it can
     * take a new source.
     */
    private boolean hasDataSource = false;

    private Handler handler;

    //当前播放指针已从0开始计算
    private Integer cursor = 0;

    private MusicService2() {
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Marks playback stopped so status refreshes report 00:00/00:00.
                stopped = true;
                playingMusic.setPlaying(false);
                if (getHandler() != null) {
                    getHandler().obtainMessage(MUSIC_COMPLETE).sendToTarget();
                }
                // With loop on, cursor playback continues; getCursor wraps past the end, so the
                // list repeats.
                if (loop) {
                    cursor++;
                    _playCursor();
                }
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(TAG, "media is prepared!");
                playingMusic.setPreparing(false);
                playingMusic.setPlaying(true);
                // Playback starts as soon as preparation finishes; no separate start call is
                // needed.
                mp.start();
                if (getHandler() != null) {
                    getHandler().obtainMessage(MUSIC_PREPARED).sendToTarget();
                }
                if (getHandler() != null) {
                    getHandler().obtainMessage(MUSIC_STARTED).sendToTarget();
                }
            }
        });
    }

    /**
     * Wraps the cursor into the list: with 3 tracks, 3 becomes 0 and -1 becomes 2. Callers use it
     * only when the list is non-empty, since the modulo would otherwise divide by zero.
     */
    private Integer getCursor() {
        if (cursor > this.downloaded.size() - 1) {
            cursor = cursor % this.downloaded.size();
        } else if (cursor < 0) {
            cursor = this.downloaded.size() + cursor;
        }
        return cursor;
    }

    public static MusicService2 getInstance() {
        if (instance == null) {
            instance = new MusicService2();
        }
        return instance;
    }

    private void refreshPlayerStatus() {
        Handler h = getHandler();
        if (h != null && mediaPlayer != null) {
            Message msg = h.obtainMessage(PLAYER_STATUS_REFRESH);
            int c = 0;
            int d = 0;
            // While the track is preparing or stopped, the player is not queried and both times
            // stay 0.
            if (!playingMusic.isPreparing() && mediaPlayer != null && !stopped) {
                c = mediaPlayer.getCurrentPosition();
                d = mediaPlayer.getDuration();
            }
            // Element order matches what the repository screen reads: time first, then name.
            msg.obj = new String[]{String.format("%s/%s", timeFmt(c), timeFmt(d)), (playingMusic == null ? "" : playingMusic.getName())};
            Log.d(TAG, "refreshPlayerStatus: " + msg.obj);
            msg.sendToTarget();
        }
    }

    //**** 对外接口 ****
    public static void next() {
        getInstance()._next();
    }

    public static void prev() {
        getInstance()._prev();
    }

    private void _next() {
        cursor++;
        _playCursor();
    }

    private void _prev() {
        cursor--;
        _playCursor();
    }

    // The track at the cursor, not the current one, which _play() would resume or replay.
    private void _playCursor() {
        if (downloaded.size() > 0) {
            _play(downloaded.get(getCursor()));
        } else {
            _play();
        }
    }

    /**
     * Resumes a paused track, otherwise replays the current track, otherwise plays the cursor
     * track. With nothing downloaded, it shows a toast and reports MUSIC_STOP.
     */
    private void _play() {
        if (playingMusic != null && playingMusic.isPaused()) {
            Log.d(TAG, "playingMusic is paused!");
            playingMusic.setPaused(false);
            playingMusic.setPlaying(true);
            mediaPlayer.start();
            if (getHandler() != null) getHandler().obtainMessage(MUSIC_STARTED).sendToTarget();
            // Resuming restarts the per-second refresh that _pause cancelled.
            AppContext.getInstance().getTimer().scheduleAtFixedRate(refreshViewTask(), 0, 1000);
        } else if (playingMusic != null) {
            _play(playingMusic);
        } else if (downloaded.size() > 0) {
            _play(downloaded.get(getCursor()));
        } else if (downloaded.size() == 0) {
            AppUtils.toast("本地音乐列表为空！");
            if (getHandler() != null) getHandler().obtainMessage(MUSIC_STOP).sendToTarget();
        }
    }

    public static void play() {
        getInstance()._play();
    }

    /**
     * A request for the track already loaded is ignored while that track is still preparing, and
     * restarted from 0 if it is playing. In every other case the track is loaded from scratch.
     */
    private void _play(Music music) {
        stopped = false;

        if (playingMusic != null) {
            playingMusic.setPlaying(false);
            if (playingMusic.getId().equals(music.getId())) {
                if (music.isPreparing()) {
                    Log.d(TAG, "music is preparing:" + music.getName());
                    return;
                }
                Log.d(TAG, "music is playing, the same music play is requested, do restart music!");
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(0);
                    playingMusic.setPlaying(true);
                    Log.d(TAG, "media player is playing call seekTo(0)!");
                    return;
                }
            }
        }

        try {
            // Stopping sets stopped and sends MUSIC_STOP; stopped is cleared again because a new
            // track is about to load.
            if (mediaPlayer.isPlaying()) {
                MusicService2.stop();
                stopped = false;
            }

            // Reset returns the player to its idle state, the only state in which setDataSource is
            // allowed.
            if (hasDataSource) {
                mediaPlayer.reset();
            }

            // A downloaded track plays from its local file; any other track streams from its URL.
            if (music.isDownloaded()) {
                String loc = music.getLocalPath();
                Log.d(TAG, String.format("player set datasource loc:(%s) %s", music.getName(), loc));
                mediaPlayer.setDataSource(loc);
            } else {
                Log.d(TAG, String.format("player set datasource url:(%s) %s", music.getName(), music.getUrl()));
                mediaPlayer.setDataSource(music.getUrl());
            }
            if (!hasDataSource) {
                hasDataSource = true;
            }
            playingMusic = music;
            mediaPlayer.prepareAsync();
            // The preparing flag lets a repeat request for the same track return early and keeps
            // status refreshes at zero until onPrepared clears it.
            music.setPreparing(true);
            Log.d(TAG, "music preparing...");
            AppContext.getInstance().getTimer().scheduleAtFixedRate(refreshViewTask(), 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            // No source to prepare: stopped, so the screen shows no endless loading.
            _stop();
            return;
        }
        // Reached only when preparation was started; the screen shows loading until MUSIC_STARTED
        // arrives.
        if (getHandler() != null) getHandler().obtainMessage(MUSIC_PREPARING).sendToTarget();
    }

    public static void play(Music music) {
        getInstance()._play(music);
    }


    /**
     * The player is paused only if it is playing, but MUSIC_PAUSED is sent in every case so the
     * screen shows the play icon.
     */
    private void _pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playingMusic.setPaused(true);
            playingMusic.setPlaying(false);
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
        }
        if (getHandler() != null) getHandler().obtainMessage(MUSIC_PAUSED).sendToTarget();
    }

    public static void pause() {
        getInstance()._pause();
    }

    /**
     * Stop and reset apply only to a playing player; the refresh task is cancelled in any case.
     */
    private void _stop() {
        stopped = true;
        if (mediaPlayer.isPlaying()) {
            playingMusic.setPlaying(false);
            playingMusic.setPaused(false);
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (getHandler() != null) getHandler().obtainMessage(MUSIC_STOP).sendToTarget();

    }

    public static void stop() {
        getInstance()._stop();
    }


    public List<Music> getDownloaded() {
        return downloaded;
    }

    /**
     * The cursor is kept as it is; getCursor wraps it into the new list's range.
     */
    public void setDownloaded(List<Music> downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Saves the list as JSON under MUSIC_DOWNLOADED_IDS; an empty list leaves the stored value
     * unchanged. It reads the static instance directly, so getInstance must have run first.
     */
    public static void persistDownloadedMusics() {
        if (instance.downloaded.size() > 0) {
            AppContext.getInstance().setProperty("MUSIC_DOWNLOADED_IDS", AppUtils.toJson(instance.downloaded));
        }
    }


    public synchronized Handler getHandler() {
        Log.d(TAG, "getHandler:" + (handler == null ? "null" : handler.toString()));
        return handler;
    }

    /**
     * Clears only when the given handler is the registered one, so a screen pausing after another
     * screen has registered does not remove the other's handler.
     */
    public synchronized void clearHandler(Handler handler) {
        if (handler == null) return;
        if (this.handler == null) return;
        if (this.handler.equals(handler)) {
            this.handler = null;
        }
    }

    public synchronized void setHandler(Handler handler) {
        Log.d(TAG, "handler is reset!!! :" + (handler == null ? "null" : handler.toString()));
        this.handler = handler;
    }


    /**
     * Reflects the MediaPlayer's own state, so it is false while a track is preparing or paused.
     */
    public static boolean isPlaying() {
        return getInstance().mediaPlayer.isPlaying();
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

}

// Stand-in for the Gensee live-webcast SDK, which can't be had here: only what the app calls.
// With no webcast server, join() only checks the InitParam and answers on the main looper:
// onErr(-107) when domain, number or service type is missing, otherwise onJoin(JOIN_OK); no video follows.
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gensee.entity.InitParam;
import com.gensee.view.GSChatView;
import com.gensee.view.GSVideoView;

public class Player {

	private static final int JOIN_OK = 6;
	private static final int ERR_PARAM = -107;
	private static final int LEAVE_NORMAL = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPlayListener listener;
	private boolean joined;
	private Runnable joinTask;
	private GSVideoView videoView;
	private GSChatView chatView;
	private boolean videoMuted;
	private boolean audioMuted;

	public void join(Context context, final InitParam param, final OnPlayListener listener) {
		this.listener = listener;
		joinTask = new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(param.getDomain()) || TextUtils.isEmpty(param.getNumber())
						|| param.getServiceType() == null) {
					listener.onErr(ERR_PARAM);
				} else {
					joined = true;
					listener.onJoin(JOIN_OK);
				}
			}
		};
		handler.post(joinTask);
	}

	public void setGSVideoView(GSVideoView videoView) {
		this.videoView = videoView;
	}

	public void setGSChatView(GSChatView chatView) {
		this.chatView = chatView;
	}

	/** @param mute true turns the video off */
	public void videoSet(boolean mute) {
		videoMuted = mute;
	}

	/** @param mute true turns the audio off */
	public void audioSet(boolean mute) {
		audioMuted = mute;
	}

	public void leave() {
		handler.removeCallbacks(joinTask);
		if (joined && listener != null) {
			joined = false;
			final OnPlayListener l = listener;
			handler.post(new Runnable() {
				@Override
				public void run() {
					l.onLeave(LEAVE_NORMAL);
				}
			});
		}
	}

	public void release(Context context) {
		listener = null;
		videoView = null;
		chatView = null;
	}
}

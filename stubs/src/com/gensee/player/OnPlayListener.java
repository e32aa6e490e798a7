// Stand-in for the Gensee live-webcast SDK, which can't be had here: only what the app calls.
package com.gensee.player;

import com.gensee.entity.UserInfo;

public interface OnPlayListener {
	void onJoin(int result);

	void onLeave(int reason);

	void onErr(int errCode);

	void onUserJoin(UserInfo info);

	void onUserLeave(UserInfo info);

	void onUserUpdate(UserInfo info);

	void onReconnecting();

	void onDocSwitch(int docId, String docName);

	void onVideoBegin();

	void onVideoEnd();

	void onAudioLevel(int level);

	void onPublish(boolean isPublishing);

	void onCaching(boolean isCaching);
}

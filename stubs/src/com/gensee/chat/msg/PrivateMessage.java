// Stand-in for the Gensee live-webcast SDK, which can't be had here: only what the app calls.
package com.gensee.chat.msg;

public class PrivateMessage extends AbsChatMessage {

	private final long receiveUserId;

	public PrivateMessage(String text, String sendUserName, long sendUserId, long receiveUserId) {
		super(text, sendUserName, sendUserId);
		this.receiveUserId = receiveUserId;
	}

	public long getReceiveUserId() {
		return receiveUserId;
	}
}

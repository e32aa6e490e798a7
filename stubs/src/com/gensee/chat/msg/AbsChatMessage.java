// Stand-in for the Gensee live-webcast SDK, which can't be had here: only what the app calls.
package com.gensee.chat.msg;

public abstract class AbsChatMessage {

	private final String text;
	private final String sendUserName;
	private final long sendUserId;

	protected AbsChatMessage(String text, String sendUserName, long sendUserId) {
		this.text = text;
		this.sendUserName = sendUserName;
		this.sendUserId = sendUserId;
	}

	public String getText() {
		return text;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public long getSendUserId() {
		return sendUserId;
	}
}

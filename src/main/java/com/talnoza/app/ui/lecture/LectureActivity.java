/*
 * onInitView parses the lecture and installs the handler, onInitData fills the room holder and
 * starts the VideoPlayer with that handler, and onDestroy stops the player. ChatMsgQueue is a
 * singleton shared across rooms. It is cleared on entering and on leaving, and each added message
 * rebuilds chatList from the whole queue.
 */
package com.talnoza.app.ui.lecture;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gensee.chat.ChatMsgQueue;
import com.gensee.chat.msg.AbsChatMessage;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.bean.Lecture;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.holder.LectureRoomHolder;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The live lecture room for the lecture passed as JSON under "DATA": shows the lecture and its host,
 * joins the webcast through VideoPlayer and leaves it when the room closes. Chat messages reaching the
 * handler as CHAT_MESSAGE are kept in ChatMsgQueue and listed.
 */
public class LectureActivity extends BaseActivity {

	/**
	 * Any message posted with this code must carry an AbsChatMessage in obj, or the cast in the
	 * handler throws.
	 */
	public static final int CHAT_MESSAGE = 1000;

	private Lecture lecture;
	private LectureRoomHolder holder = new LectureRoomHolder();
	private VideoPlayer videoPlayer;
	private List<String> chatList = new ArrayList<String>();
	private ArrayAdapter<String> chatAdapter;

	@Override
	public View onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lecture);
		View view = findViewById(R.id.ll_activity_wraper);
		holder.from(view);
		lecture = AppUtils.fromJson(getIntent().getStringExtra("DATA"), new TypeToken<Lecture>() {
		}.getType());
		// The adapter wraps chatList itself, so showChat only needs to refill that list and
		// notify.
		chatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, chatList);
		((ListView) findViewById(R.id.lv_chat)).setAdapter(chatAdapter);
		handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
			@Override
			public boolean handle(Message msg) {
				if (msg.what == CHAT_MESSAGE) {
					ChatMsgQueue.getIns().addMsg((AbsChatMessage) msg.obj);
					showChat();
				}
				return true;
			}
		});
		return view;
	}

	@Override
	public void onInitListener(View view) {
	}

	@Override
	public void onInitData(View view) {
		// Cleared before the player starts, so messages left from an earlier room do not appear.
		ChatMsgQueue.getIns().clearAll();
		holder.setValue(lecture);
		videoPlayer = new VideoPlayer(holder.getVideo_view(), lecture, handler);
	}

	private void showChat() {
		// Rebuilds the full list from the queue on each message rather than appending one line.
		chatList.clear();
		for (AbsChatMessage m : ChatMsgQueue.getIns().getMsgList()) {
			chatList.add(m.getSendUserName() + ": " + m.getText());
		}
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// The null check covers leaving before onInitData created the player.
		if (videoPlayer != null) {
			videoPlayer.stop();
			videoPlayer = null;
		}
		ChatMsgQueue.getIns().clearAll();
		super.onDestroy();
	}
}

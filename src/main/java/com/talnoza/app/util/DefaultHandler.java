/*
 * Passes each incoming Message through a pluggable MessageHandler in three steps. before may stop
 * it, handle does the work, and after runs only if handle returned true. Only after that does a
 * message with the toast code and a non-null obj show obj's text as a short Toast.
 */
package com.talnoza.app.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class DefaultHandler extends Handler {
	
	private ActivityContext context;
	
	private MessageHandler messageHandler;
	
	public static final int DEFAULT_TOAST_MESSAGE = 999;
	
	/**
	 * Returns a message already addressed to this handler with the toast code; set obj to the text
	 * before sending it.
	 */
	public Message obtainDefaultMessage() {
		return this.obtainMessage(DEFAULT_TOAST_MESSAGE);
	}

	public DefaultHandler(ActivityContext context,MessageHandler messageHandler) {
		this.context = context;
		this.messageHandler = messageHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		// With no MessageHandler every message is dropped, the toast included.
		if (messageHandler != null) {
			if(messageHandler.before(msg)) {
				if(messageHandler.handle(msg)) {
					messageHandler.after(msg);
					if(msg.what == DEFAULT_TOAST_MESSAGE && msg.obj != null) {
						Toast.makeText(context.getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * 消息处理接口 
	 */
	public interface MessageHandler {
		
		boolean before(Message msg);
		
		boolean handle(Message msg);
		
		void after(Message msg);
			
	}
	
	/**
	 * before always passes and after does nothing, so subclasses supply only handle; returning
	 * false from it also suppresses the toast.
	 */
	public static abstract class DefaultMessageHandler implements MessageHandler {

		@Override
		public boolean before(Message msg) {
			return true;
		}

		@Override
		public void after(Message msg) {
			
		}
		
	}

}

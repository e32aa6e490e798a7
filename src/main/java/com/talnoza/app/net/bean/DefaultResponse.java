/*
 * Envelope that server replies are parsed into. Callers check message.success first, then read
 * data on success or message.desc on failure; data is generic, so each call names its own payload
 * type.
 */
package com.talnoza.app.net.bean;

/**
 * 服务端统一返回格式: {"message":{"success":true,"code":"0","desc":"..."},"data":...}
 */
public class DefaultResponse<T> {

	private Message message;

	private T data;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public static class Message {

		private boolean success;

		private String code;

		private String desc;

		public boolean isSuccess() {
			return success;
		}

		public String getCode() {
			return code;
		}

		public String getDesc() {
			return desc;
		}

		/**
		 * Prints only the description, so logging or showing a Message gives the server's text.
		 */
		@Override
		public String toString() {
			return desc;
		}
	}
}

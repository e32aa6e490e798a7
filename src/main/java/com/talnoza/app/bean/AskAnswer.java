/*
 * Carries one message of a question-and-answer conversation: its text, attached images, author,
 * reply count and creation time, with the session string grouping messages together.
 */
package com.talnoza.app.bean;

import java.util.Date;
import java.util.List;

/**
 * A question or one message of its conversation; all messages of a conversation share the
 * session.
 */
public class AskAnswer {

	private String session;
	private String content;
	/**
	 * Null rather than empty when no images were set, so check for null before iterating.
	 */
	private List<Image> images;
	private User user;
	/**
	 * Boxed, so it stays null when the data leaves it out instead of reading as 0.
	 */
	private Integer replyCount;
	private Date createTime;

	public String getSession() {
		return session;
	}
	public void setSession(String session) {
		this.session = session;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<Image> getImages() {
		return images;
	}
	public void setImages(List<Image> images) {
		this.images = images;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public Integer getReplyCount() {
		return replyCount;
	}
	public void setReplyCount(Integer replyCount) {
		this.replyCount = replyCount;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}

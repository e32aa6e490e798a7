/*
 * Holds one note: id, author User, the NoteModuleBean it belongs to, subject, body, reply count
 * and creation time. The setters store the nested objects by reference, so a change to a shared
 * User or module shows through every note that holds it.
 */
package com.talnoza.app.bean;

import java.util.Date;

public class Note {

	private String id;
	private User user;
	private NoteModuleBean module;
	private String subject;
	private String content;
	private Integer replyCount;
	private Date createTime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public NoteModuleBean getModule() {
		return module;
	}
	public void setModule(NoteModuleBean module) {
		this.module = module;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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

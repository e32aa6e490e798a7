/*
 * One task of a day, with its id, text and done flag; checked is a Boolean and may be null, so
 * unboxing it directly can throw.
 */
package com.talnoza.app.bean;

public class UserTask {

	private String id;
	private String content;
	private Boolean checked;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Boolean getChecked() {
		return checked;
	}
	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
}

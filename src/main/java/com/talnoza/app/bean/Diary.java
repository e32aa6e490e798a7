/*
 * Holds one diary entry: an id, its text, any attached images and its creation time; the setters
 * do no checks, so each field may be null.
 */
package com.talnoza.app.bean;

import java.util.Date;
import java.util.List;

public class Diary {

	private String id;
	private String content;
	private List<Image> images;
	private Date createTime;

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
	public List<Image> getImages() {
		return images;
	}
	public void setImages(List<Image> images) {
		this.images = images;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}

/*
 * Holds the pregnancy event for one day: title, content, image and video lists, and creation time.
 * NetClient.loadDayPregnantEvent asks for one by day and hands it to the caller's handler.
 */
package com.talnoza.app.bean;

import java.util.Date;
import java.util.List;

public class PregnantEvent {

	private String title;
	private String content;
	/**
	 * Either list may be null when not set.
	 */
	private List<Image> imageList;
	private List<Video> videoList;
	private Date createTime;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<Image> getImageList() {
		return imageList;
	}
	public void setImageList(List<Image> imageList) {
		this.imageList = imageList;
	}
	public List<Video> getVideoList() {
		return videoList;
	}
	public void setVideoList(List<Video> videoList) {
		this.videoList = videoList;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}

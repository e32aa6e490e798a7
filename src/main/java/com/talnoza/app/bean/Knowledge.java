/*
 * Holds one knowledge article: id, name, body text, read count, creation time and its image and
 * video lists. Collection wraps it, and NetClient.userCollectKnowledge refers to it by id.
 */
package com.talnoza.app.bean;

import java.util.Date;
import java.util.List;

public class Knowledge {

	/**
	 * The id that NetClient.userCollectKnowledge sends, nested as knowledge.id.
	 */
	private String id;
	private String name;
	private String content;
	/** read count */
	private Integer read;
	private Date createTime;
	/**
	 * Kept apart from videoList; either list may be null when nothing was set.
	 */
	private List<Image> imageList;
	private List<Video> videoList;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Integer getRead() {
		return read;
	}
	public void setRead(Integer read) {
		this.read = read;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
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
}

/*
 * Describes one note module: id, name, the latest note's subject, a daily count and an image
 * string. NetClient.queryNoteModules loads modules as a list, and each Note links back to one.
 */
package com.talnoza.app.bean;

public class NoteModuleBean {

	private String id;
	private String name;
	/** subject of the module's latest note */
	private String subject;
	private Integer dailyCount;
	private String image;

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
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public Integer getDailyCount() {
		return dailyCount;
	}
	public void setDailyCount(Integer dailyCount) {
		this.dailyCount = dailyCount;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}

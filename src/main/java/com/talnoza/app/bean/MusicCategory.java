/*
 * Names one music category by id and name with a cover Image; NetClient.queryMusicCategory loads
 * them as a list.
 */
package com.talnoza.app.bean;

public class MusicCategory {

	private String id;
	private String name;
	private Image image;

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
	public Image getImage() {
		return image;
	}
	public void setImage(Image image) {
		this.image = image;
	}
}

/*
 * Holds one advertisement's image string, as listed by NetClient.loadAppAds.
 */
package com.talnoza.app.bean;

public class Ad {

	private String image;

	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}

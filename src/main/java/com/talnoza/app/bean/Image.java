/*
 * Wraps one image path; toString prints it as Image{path='...'} for logs.
 */
package com.talnoza.app.bean;

public class Image {

	private String path;

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return "Image{path='" + path + "'}";
	}
}

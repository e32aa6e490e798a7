/*
 * Wraps a single video URL string, as listed in Knowledge and PregnantEvent.
 */
package com.talnoza.app.bean;

public class Video {

	private String url;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}

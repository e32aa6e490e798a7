/*
 * Describes a doctor by name, title, introduction text, portrait Image and hospital, which the
 * nested Hospital type reduces to a name; Lecture uses a Doctor as its host and
 * NetClient.queryDoctors loads lists of them.
 */
package com.talnoza.app.bean;

public class Doctor {

	private String name;
	private String title;
	private String introduce;
	private Image image;
	private Hospital hospital;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public Image getImage() {
		return image;
	}
	public void setImage(Image image) {
		this.image = image;
	}
	public Hospital getHospital() {
		return hospital;
	}
	public void setHospital(Hospital hospital) {
		this.hospital = hospital;
	}

	/**
	 * Static, so a Hospital can be built on its own without a Doctor instance.
	 */
	public static class Hospital {

		private String name;

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
}

/*
 * Wraps one Lecture, as returned for a user's subscription.
 */
package com.talnoza.app.bean;

public class UserLecture {

	private Lecture lecture;

	public Lecture getLecture() {
		return lecture;
	}
	public void setLecture(Lecture lecture) {
		this.lecture = lecture;
	}
}

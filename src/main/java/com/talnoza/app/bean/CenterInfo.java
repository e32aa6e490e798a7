/*
 * Plain holder for a user's totals and counters, score and balance as Long and the rest as
 * Integer. Every field stays null until set, and the getters return it unchanged.
 */
package com.talnoza.app.bean;

public class CenterInfo {
	
	/**
	 * Status codes kept with this type; the class itself never reads them.
	 */
	public static final int STATUS_PREPARING = 1;
	public static final int STATUS_CONCEIVING = 2;
	
	private Long score;
	private Long balance;
	private Integer notification;
	private Integer consumption;
	private Integer grade;
	private Integer note;
	private Integer collection;
	private Integer userLecture;
	private Integer alarm;
	
	public Long getScore() {
		return score;
	}
	public void setScore(Long score) {
		this.score = score;
	}
	public Long getBalance() {
		return balance;
	}
	public void setBalance(Long balance) {
		this.balance = balance;
	}
	public Integer getNotification() {
		return notification;
	}
	public void setNotification(Integer notification) {
		this.notification = notification;
	}
	public Integer getConsumption() {
		return consumption;
	}
	public void setConsumption(Integer consumption) {
		this.consumption = consumption;
	}
	public Integer getGrade() {
		return grade;
	}
	public void setGrade(Integer grade) {
		this.grade = grade;
	}
	public Integer getNote() {
		return note;
	}
	public void setNote(Integer note) {
		this.note = note;
	}
	public Integer getCollection() {
		return collection;
	}
	public void setCollection(Integer collection) {
		this.collection = collection;
	}
	public Integer getUserLecture() {
		return userLecture;
	}
	public void setUserLecture(Integer userLecture) {
		this.userLecture = userLecture;
	}
	
	public Integer getAlarm() {
		return alarm;
	}
	public void setAlarm(Integer alarm) {
		this.alarm = alarm;
	}
	
	@Override
	public String toString() {
		return "CenterInfo{" +
				"score=" + score +
				", balance=" + balance +
				", notification=" + notification +
				", consumption=" + consumption +
				", grade=" + grade +
				", note=" + note +
				", collection=" + collection +
				", userLecture=" + userLecture +
				", alarm=" + alarm +
				'}';
	}
}

/*
 * Models the app user: identity, nick, status, grade, score, avatar Image, delivery Address and
 * three dates. STATUS_TEXT turns status codes 1 to 3 into display text, while isGuest and
 * getNickOrUsername derive state from the id and the names. NetClient.updateUserStatus sends the
 * current user and stores the server's copy.
 */
package com.talnoza.app.bean;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class User {

	/**
	 * Built once in the static block and wrapped unmodifiable, so put or remove throws
	 * UnsupportedOperationException; any code other than 1, 2 or 3 gets null from get.
	 */
	public static final Map<Integer, String> STATUS_TEXT;

	static {
		Map<Integer, String> m = new HashMap<Integer, String>();
		m.put(1, "备孕中");
		m.put(2, "怀孕中");
		m.put(3, "育儿中");
		STATUS_TEXT = Collections.unmodifiableMap(m);
	}

	private String id;
	private String username;
	private String nick;
	private Integer status;
	private Integer grade;
	private Integer score;
	private Image image;
	private Address deliverAddr;
	private Date period;
	private Date exBabyBirthDay;
	private Date babyBirthDay;

	public User() {
	}

	/**
	 * Sets only the id, which is enough to make isGuest false when the id is non-empty.
	 */
	public User(String id) {
		this.id = id;
	}

	/**
	 * A user the server has not registered yet (no id) is a guest.
	 */
	public boolean isGuest() {
		return TextUtils.isEmpty(id);
	}

	public String getNickOrUsername() {
		// TextUtils.isEmpty treats a null nick and an empty one alike, e.g. nick "" and username
		// "u100" give "u100"; when both are missing the result is the username, possibly null.
		return TextUtils.isEmpty(nick) ? username : nick;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getGrade() {
		return grade;
	}
	public void setGrade(Integer grade) {
		this.grade = grade;
	}
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public Image getImage() {
		return image;
	}
	public void setImage(Image image) {
		this.image = image;
	}
	public Address getDeliverAddr() {
		return deliverAddr;
	}
	public void setDeliverAddr(Address deliverAddr) {
		this.deliverAddr = deliverAddr;
	}
	public Date getPeriod() {
		return period;
	}
	public void setPeriod(Date period) {
		this.period = period;
	}
	public Date getExBabyBirthDay() {
		return exBabyBirthDay;
	}
	public void setExBabyBirthDay(Date exBabyBirthDay) {
		this.exBabyBirthDay = exBabyBirthDay;
	}
	public Date getBabyBirthDay() {
		return babyBirthDay;
	}
	public void setBabyBirthDay(Date babyBirthDay) {
		this.babyBirthDay = babyBirthDay;
	}

	/**
	 * Delivery address split into province, city and detail text.
	 */
	public static class Address {

		private String province;
		private String city;
		private String detail;

		public String getProvince() {
			return province;
		}
		public void setProvince(String province) {
			this.province = province;
		}
		public String getCity() {
			return city;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public String getDetail() {
			return detail;
		}
		public void setDetail(String detail) {
			this.detail = detail;
		}
	}
}

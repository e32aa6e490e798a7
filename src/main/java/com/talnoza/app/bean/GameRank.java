/*
 * One row of a game ranking: user name, score, the user's and the baby's grades and an image
 * string; every number is boxed, so a missing value reads as null, not 0.
 */
package com.talnoza.app.bean;

public class GameRank {

	private String username;
	private Integer score;
	private Integer userGrade;
	private Integer babyGrade;
	private String image;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public Integer getUserGrade() {
		return userGrade;
	}
	public void setUserGrade(Integer userGrade) {
		this.userGrade = userGrade;
	}
	public Integer getBabyGrade() {
		return babyGrade;
	}
	public void setBabyGrade(Integer babyGrade) {
		this.babyGrade = babyGrade;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}

/*
 * Holds a virtual baby's state: sex, sleep status and four care values (feeding, favors, mood,
 * clean). It maps that state to the ids of a status string, a speech string and a scene drawable,
 * found by name through AppUtils.getRIDByName. A care value below 35 counts as unmet.
 */
package com.talnoza.app.bean;

import com.talnoza.app.R;
import com.talnoza.app.util.AppUtils;

public class BabySetting {
	
	public static int SEX_BOY = 1;
	public static int SEX_GIRL = 2;

	public static int STATUS_TO_RISE = 0;
	public static int STATUS_NORMAL = 1;
	public static int STATUS_SLEEPING = 2;
	public static int STATUS_CRYING = 3;
	
	private String id;
	private boolean del;
	private User owner;
	/**
	 * Defaults to 0 and is not read by the status methods below, which work out their own local
	 * state.
	 */
	private Integer status = 0;
	private String name;
	private Integer feeding;
	private Integer favors;
	private Integer mood;
	private Integer sex;
	private Integer grade;
	private Integer clean;
	private Integer action;
	private Integer sleepStatus;
	private Integer age;
	
	public String getId() {
		return id;
	}
	
	/**
	 * True only when sleepStatus is 1; null gives false.
	 */
	public boolean isSleeping(){
	    return sleepStatus != null && sleepStatus.equals(new Integer(1));
    }

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

	public void setId(String id) {
		this.id = id;
	}
	public User getOwner() {
		return owner;
	}
	public void setOwner(User owner) {
		this.owner = owner;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getFeeding() {
		return feeding;
	}
	public void setFeeding(Integer feeding) {
		this.feeding = feeding;
	}
	public Integer getAction() {
		return action;
	}
	public void setAction(Integer action) {
		this.action = action;
	}
	public Integer getFavors() {
		return favors;
	}
	public void setFavors(Integer favors) {
		this.favors = favors;
	}
	public Integer getMood() {
		return mood;
	}
	public void setMood(Integer mood) {
		this.mood = mood;
	}
	public Integer getSex() {
		return sex;
	}
	public void setSex(Integer sex) {
		this.sex = sex;
	}
	public Integer getGrade() {
		return grade;
	}
	public void setGrade(Integer grade) {
		this.grade = grade;
	}
	public Integer getAge() {
		return age;
	}
	public void setAge(Integer age) {
		this.age = age;
	}
	public Integer getClean() {
		return clean;
	}
	public void setClean(Integer clean) {
		this.clean = clean;
	}
	public Integer getSleepStatus() {
		return sleepStatus;
	}
	public void setSleepStatus(Integer sleepStatus) {
		this.sleepStatus = sleepStatus;
	}

	@Override
	public String toString() {
		return "BabySetting{" +
				"id='" + id + '\'' +
				", del=" + del +
				", owner=" + owner +
				", status=" + status +
				", name='" + name + '\'' +
				", feeding=" + feeding +
				", favors=" + favors +
				", mood=" + mood +
				", sex=" + sex +
				", grade=" + grade +
				", clean=" + clean +
				", action=" + action +
				", sleepStatus=" + sleepStatus +
				", age=" + age +
				'}';
	}

	/**
	 * With no sex set, the result is state 0. Otherwise it starts at normal (1), becomes crying
	 * (3) if any care value is below 35, and sleeping (2) overrides both. It returns the id of
	 * string baby_status_<state>; for example, feeding 20 with sleepStatus 1 gives baby_status_2.
	 * When sex is set, the care values and sleepStatus are unboxed, so they must be non-null.
	 */
	public int getStatusStr(){

		int s = STATUS_TO_RISE;

		if(sex != null){
			// Always true at this point, since sex is non-null and s still holds its starting
			// value.
			if(s == STATUS_TO_RISE && getSex() != null){
				s = STATUS_NORMAL;
			}

			if(feeding < 35 || favors < 35 || mood < 35 || clean < 35){
				s = STATUS_CRYING;
			}

			if(sleepStatus == 1){
				s = STATUS_SLEEPING;
			}
		}

		return AppUtils.getRIDByName(R.string.class, String.format("baby_status_%s", s));
	}
	
	/**
	 * Later checks override earlier ones, so the priority is clean (5), favors (6), sleeping (2),
	 * feeding (3), mood (4), and 1 when none apply. For example, mood 10 with feeding 20 gives
	 * baby_say_3, and adding clean 30 gives baby_say_5. A null sex gives baby_say_0.
	 */
	public int getBabySay(){
		
		int s = 0;

		if(sex != null){
			if(mood < 35){
				s = 4;
			}

			if(feeding < 35){
				s = 3;
			}

			if(sleepStatus == 1){
				s = 2;
			}

			if(favors < 35){
				s = 6;
			}

			if(clean < 35){
				s = 5;
			}

			if(s == 0){
				s = 1;
			}
		}

		return AppUtils.getRIDByName(R.string.class, String.format("baby_say_%s", s));	
	}
	
	/**
	 * Works out the same state as getStatusStr and returns the drawable baby_scene_<b|g>_<state>.
	 * A null sex, or the boy code, picks b. For example, a crying girl gives baby_scene_g_3.
	 */
	public int getBabyScene(){

		int s = STATUS_TO_RISE;

		if(sex != null){
			if(s == STATUS_TO_RISE && getSex() != null){
				s = STATUS_NORMAL;
			}

			if(feeding < 35 || favors < 35 || mood < 35 || clean < 35){
				s = STATUS_CRYING;
			}

			if(sleepStatus == 1){
				s = STATUS_SLEEPING;
			}
		}

		return AppUtils.getRIDByName(R.drawable.class, String.format("baby_scene_%s_%s", sex == null || sex == SEX_BOY ? "b" : "g", s));
	}
}

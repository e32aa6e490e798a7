/*
 * Describes when an alarm fires: a first time, an optional repeat period in a chosen unit, and a
 * start time used when it does not repeat. remainTime gives milliseconds until the next firing by
 * calling nextTime, which steps forward from the first time in whole periods whose length getMod
 * computes.
 */
package com.talnoza.app.bean;

import android.util.Log;

import java.util.Date;

public class Circulation {
	
	public static final int UNIT_MINUTE = 1;
	public static final int UNIT_DAY = 2;
	public static final int UNIT_MONTH = 3;
	public static final int UNIT_SEASON = 4;
	public static final int UNIT_YEAR = 5;
	
	private String id;
	private Date startTime;
	private Date firstTime;
	private Boolean circulate;
	private Long period;
	private Integer unit = UNIT_DAY;
	private Long delay;
	private boolean del;
	
	public Circulation(){
		
	}
	
	public Circulation(String id){
		this.id = id;
	}
	
	public Circulation(String id, Long delay, Date firstTime, Long period, Date startTime, Integer unit){
		this.id = id;
		this.delay = delay;
		this.firstTime = firstTime;
		this.period = period;
		this.startTime = startTime;
		this.unit = unit;
	}
	
	public Long remainTime(){
		
		if((firstTime != null)){
			// Repeating alarms count from the first time until it passes, then from the next
			// repeat.
			if(circulate != null && circulate){
				if(firstTime.getTime() <= (new Date()).getTime())
					return nextTime() - (new Date()).getTime();
				else
					return firstTime.getTime() - (new Date()).getTime();
			}else if(startTime != null){
				// Non-repeating alarms count to startTime; the result is negative once it has
				// passed.
				return startTime.getTime() - (new Date()).getTime();
			}
		}
		
		return null;
		
	}
	
	public long nextTime(){
		long now = new Date().getTime();
		long nt = 0;
		long exceed = 0;
		long mod = 0;
		long firstT = 0;

		if(circulate != null && circulate){
			firstT = firstTime.getTime();
			exceed = now - firstT;
			
			// Before or at the first time, the first time itself is next.
			if(exceed <= 0){
				Log.d("nextTime", new Date(firstT).toString());
				nt = firstT;
			}else{
				mod = getMod();
				// The time since the first firing modulo one period gives how far into the current
				// period now is, and the rest of the period is added to now; with a one-day period
				// and a first time 2.5 days ago, 0.5 days remain, so the result is now plus 12
				// hours. The modulo needs getMod to be non-zero.
				exceed = (exceed) % mod;
				nt = mod - exceed;
				Log.d("nextTime", new Date(now + nt).toString());
				nt += now;
			}
		}else{
			// Without repeat the first time is returned even if it has passed.
			nt = firstTime.getTime();
		}
		return nt;
	}
	
	/**
	 * Period length in milliseconds. A month counts as 30 days, a season as 90, a year as 365.
	 */
	public long getMod(){
		long mod = 0;
		// An unrecognised unit leaves 0; a day unit with period 2 gives 172,800,000.
		switch (unit){
		case UNIT_MINUTE:mod = 1000*60*period;
			Log.d("MOD", "60000 * " + period);
			break;
		case UNIT_DAY:mod = 24*60*60*1000*period;
			Log.d("MOD", "24* 60 * 60 * 1000 * " + period);
			break;
		case UNIT_MONTH:mod = 30L* 24*60*60*1000*period;
			Log.d("MOD", "30* 24* 60 * 60 * 1000*" + period);
			break;
		case UNIT_SEASON:mod = 90L* 24*60*60*1000*period;
			Log.d("MOD", "90* 24* 60 * 60 * 1000*" + period);
			break;
		case UNIT_YEAR:mod = 365L* 24*60*60*1000*period;
			Log.d("MOD", "365* 24* 60 * 60 * 1000*" + period);
			break;
		}
		
		return mod;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getFirstTime() {
		return firstTime;
	}
	public void setFirstTime(Date firstTime) {
		this.firstTime = firstTime;
	}
	public Boolean getCirculate() {
		return circulate;
	}
	public void setCirculate(Boolean circulate) {
		this.circulate = circulate;
	}
	public Long getPeriod() {
		return period;
	}
	public void setPeriod(Long period) {
		this.period = period;
	}
	public Long getDelay() {
		return delay;
	}
	public void setDelay(Long delay) {
		this.delay = delay;
	}
	public boolean getDel() {
		return del;
	}
	public void setDel(boolean del) {
		this.del = del;
	}
	public Integer getUnit() {
		return unit;
	}
	public void setUnit(Integer unit) {
		this.unit = unit;
	}
	
	@Override
	public String toString() {
		return "Circulation{" +
				"id='" + id + '\'' +
				", startTime=" + startTime +
				", firstTime=" + firstTime +
				", circulate=" + circulate +
				", period=" + period +
				", unit=" + unit +
				", delay=" + delay +
				", del=" + del +
				'}';
	}
}

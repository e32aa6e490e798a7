/*
 * Describes one lecture: subject, hosting Doctor, start date, two counts, and the webCastId and
 * watchPwd strings. isStarted derives its state from the start date, and UserLecture wraps a
 * lecture for subscriptions.
 */
package com.talnoza.app.bean;

import java.util.Date;

public class Lecture {

	private String id;
	private String subject;
	private Doctor host;
	private Date startDate;
	private Integer count;
	private Integer joinCount;
	private String webCastId;
	private String watchPwd;

	/**
	 * Started once the start date is reached; a lecture without a start date has not started.
	 */
	public boolean isStarted() {
		// Reads the device clock on every call, so the answer can change between calls; equality
		// counts as started, e.g. startDate at 1000 ms and now at 1000 ms gives true.
		return startDate != null && startDate.getTime() <= System.currentTimeMillis();
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public Doctor getHost() {
		return host;
	}
	public void setHost(Doctor host) {
		this.host = host;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public Integer getJoinCount() {
		return joinCount;
	}
	public void setJoinCount(Integer joinCount) {
		this.joinCount = joinCount;
	}
	public String getWebCastId() {
		return webCastId;
	}
	public void setWebCastId(String webCastId) {
		this.webCastId = webCastId;
	}
	public String getWatchPwd() {
		return watchPwd;
	}
	public void setWatchPwd(String watchPwd) {
		this.watchPwd = watchPwd;
	}
}

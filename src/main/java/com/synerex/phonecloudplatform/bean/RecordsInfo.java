/*
 * Plain holder for one call detail with a single contact: status, start time and duration in
 * seconds, all as strings.
 */
package com.synerex.phonecloudplatform.bean;

/**
 * 与某联系人的一条通话详情
 */
public class RecordsInfo {

	private String status;
	private String begintime;
	/**
	 * A string of seconds, e.g. "125" for two minutes and five seconds; parse it before
	 * formatting.
	 */
	private String duration;// 通话时长（秒）

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}

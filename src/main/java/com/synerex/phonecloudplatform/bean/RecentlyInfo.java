/*
 * Plain holder for a single call record as shown in the call history. It keeps the other party's
 * name, three kinds of number, start time, direction status and avatar, all as strings.
 */
package com.synerex.phonecloudplatform.bean;

/**
 * 一条通话记录
 */
public class RecentlyInfo {

	private String beginTime;
	private String callName;
	/**
	 * The main number of the other party; the short number and the landline number are kept in
	 * separate fields.
	 */
	private String callNumber;
	private String callSnumber;// 短号
	private String calllnumber;// 座机号
	/**
	 * Compared as a string code, so check against "0", "1" or "2" rather than an int.
	 */
	private String status;// 0拨出 1已接 2未接
	private String callHeadImg;// 头像

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getCallName() {
		return callName;
	}

	public void setCallName(String callName) {
		this.callName = callName;
	}

	public String getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	public String getCallSnumber() {
		return callSnumber;
	}

	public void setCallSnumber(String callSnumber) {
		this.callSnumber = callSnumber;
	}

	public String getCalllnumber() {
		return calllnumber;
	}

	public void setCalllnumber(String calllnumber) {
		this.calllnumber = calllnumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCallHeadImg() {
		return callHeadImg;
	}

	public void setCallHeadImg(String callHeadImg) {
		this.callHeadImg = callHeadImg;
	}
}

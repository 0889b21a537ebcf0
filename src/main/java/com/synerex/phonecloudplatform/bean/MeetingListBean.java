/*
 * Plain holder for one meeting row read from the local meetings table; every field, including the
 * status and type codes, stays a string as stored.
 */
package com.synerex.phonecloudplatform.bean;

/**
 * 会议列表条目（本地数据库）
 */
public class MeetingListBean {

	private String meetingId;// 会议id
	private String theme;// 会议主题
	private String host;// 主持人
	/**
	 * With this fixed-width format, ordering by the text column, as the meeting list query does,
	 * also orders by time.
	 */
	private String startTime;// 开始时间 yyyy-MM-dd HH:mm
	private String status;// 0未开始 1进行中 2已完成 3已取消
	/**
	 * Type 3 marks meetings this user was invited to; 2 is not among the listed codes.
	 */
	private String type;// 0即时会议 1预约会议 3被邀请的会议
	private String isSendEms;// 0发送短信通知 1不发送

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsSendEms() {
		return isSendEms;
	}

	public void setIsSendEms(String isSendEms) {
		this.isSendEms = isSendEms;
	}
}

/*
 * Plain holder for one recent-calls entry after records for the same party are merged. It keeps
 * the latest call time, that call's status, and how many records were merged into it.
 */
package com.synerex.phonecloudplatform.bean;

/**
 * 合并后的最近通话条目
 */
public class RecentlyInfoSort {

	private String name;
	private String number;
	private String snumber;// 短号
	private String lnumber;// 座机号
	private String rtime;// 最近一次通话时间
	/**
	 * Test against the text "null", not a null reference; RecentlyRecordsUtils.selecticonfromdb
	 * returns that text when no avatar is stored.
	 */
	private String img_icon;// 头像，没有时为"null"
	private String status;// 0拨出 1已接 2未接
	/**
	 * Kept as a string, so it must be parsed before any arithmetic or numeric comparison.
	 */
	private String counts;// 合并的记录条数

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSnumber() {
		return snumber;
	}

	public void setSnumber(String snumber) {
		this.snumber = snumber;
	}

	public String getLnumber() {
		return lnumber;
	}

	public void setLnumber(String lnumber) {
		this.lnumber = lnumber;
	}

	public String getRtime() {
		return rtime;
	}

	public void setRtime(String rtime) {
		this.rtime = rtime;
	}

	public String getImg_icon() {
		return img_icon;
	}

	public void setImg_icon(String img_icon) {
		this.img_icon = img_icon;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}
}

/*
 * A serializable value holder for one contact entry: name, mobile number, snumber, picon and
 * lnumber. Each is a String that stays null until its setter is called and is returned unchanged.
 */
package com.synerex.phonecloudplatform.bean;

import java.io.Serializable;

public class CallBean implements Serializable{
	/**
	 * Pinned so that saved CallBean instances keep deserializing after compatible edits; changing
	 * it makes earlier serialized copies unreadable.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	private String name;// 联系人姓名
	private String number;// 联系人号码
	private String snumber;//联系人的简码
	  

	private String picon;//联系人头像
	private String lnumber;//联系人座机号


	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public void setPicon(String picon) {
		this.picon = picon;
	}
	
	public String getPicon() {
		return picon;
	}

	public void setSnumber(String snumber) {
		this.snumber = snumber;
	}
	
	public String getSnumber() {
		return snumber;
	}

	public void setLnumber(String lnumber) {
		this.lnumber = lnumber;
	}
	
	public String getLnumber() {
		return lnumber;
	}
}

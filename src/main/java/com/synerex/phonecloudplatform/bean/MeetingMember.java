/*
 * Represents one participant entry with name, number, icon, type, extension, staff id, status,
 * line number and several pinyin keys, all Strings. Identity rests on number and name alone.
 * Equals and hashCode ignore every other field, so two entries that differ only in status or
 * pinyin count as the same member in sets and maps.
 */
package com.synerex.phonecloudplatform.bean;

public class MeetingMember {

	private String name;
	private String number;
	private String headicon;
	private String type;
	private String subext;
	private String enterprise_staff_id;

	private String pinyin_all;// 全拼
	private String pinyin_all_t9;// 全拼t9
	private String pinyin_simple;// 简拼
	private String pinyin_simple_t9;// 简拼t9
	/**
	 * Any String is accepted here, not just 0 or 1, and it has no part in equals or hashCode.
	 */
	private String status;// 0,1
	private String linenumber;// 座机号
	private String pinyin_jianpin;
	
	

	public String getPinyin_all() {
		return pinyin_all;
	}

	public void setPinyin_all(String pinyin_all) {
		this.pinyin_all = pinyin_all;
	}

	public String getPinyin_all_t9() {
		return pinyin_all_t9;
	}

	public void setPinyin_all_t9(String pinyin_all_t9) {
		this.pinyin_all_t9 = pinyin_all_t9;
	}

	public String getPinyin_simple() {
		return pinyin_simple;
	}

	public void setPinyin_simple(String pinyin_simple) {
		this.pinyin_simple = pinyin_simple;
	}

	public String getPinyin_simple_t9() {
		return pinyin_simple_t9;
	}

	public void setPinyin_simple_t9(String pinyin_simple_t9) {
		this.pinyin_simple_t9 = pinyin_simple_t9;
	}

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

	public String getHeadicon() {
		return headicon;
	}

	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubext() {
		return subext;
	}

	public void setSubext(String subext) {
		this.subext = subext;
	}

	public String getEnterprise_staff_id() {
		return enterprise_staff_id;
	}

	public void setEnterprise_staff_id(String enterprise_staff_id) {
		this.enterprise_staff_id = enterprise_staff_id;
	}

	/**
	 * 判断两个对象是否相等
	 */
	@Override
	public boolean equals(Object obj) {
		// The same reference returns true at once. Null or a non-MeetingMember fails instanceof
		// and returns false. Two null numbers, or two null names, count as a match.
		if (obj != this) {
			if (!(obj instanceof MeetingMember)) {
				return false;
			}
			MeetingMember member = (MeetingMember) obj;
			// 号码或姓名可能为空
			boolean sameNumber = (number == null) ? member.number == null : number.equals(member.number);
			boolean sameName = (name == null) ? member.name == null : name.equals(member.name);
			return sameNumber && sameName;
		}
		return true;
	}

	/**
	 * 获取Hash值
	 */
	@Override
	public int hashCode() {
		// Uses only number, which equals also compares, so equal members share a hash. A null
		// number gives 31, and "100" gives 48625 * 31 = 1507375. Members with the same number but
		// different names collide here yet stay unequal.
		return ((number == null) ? 1 : number.hashCode()) * 31;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLinenumber() {
		return linenumber;
	}

	public void setLinenumber(String linenumber) {
		this.linenumber = linenumber;
	}

	public String getPinyin_jianpin() {
		return pinyin_jianpin;
	}

	public void setPinyin_jianpin(String pinyin_jianpin) {
		this.pinyin_jianpin = pinyin_jianpin;
	}
	

}

/*
 * Describes one enterprise staff member together with the enterprise it belongs to: identity,
 * contact numbers and extensions, department and position, creation data, an image, a flag for
 * showing the mobile in details, and four pinyin search keys. Every field is a String with a
 * matching getter and setter that store and return values unchanged, so numeric-looking data such
 * as order_index and status stays text. toString renders most fields but leaves out the mobile
 * flag, the position and the pinyin keys.
 */
package com.synerex.phonecloudplatform.bean;

public class CompanyInfo {

	private String enterprise_staff_id;
	private String enterprise_staff_name;
	/**
	 * Held as ordinary text next to the other fields and written out by toString along with them.
	 */
	private String enterprise_staff_password;// "",
	private String enterprise_staff_gender;// "男",
	private String enterprise_satff_age;// "保密",
	private String enterprise_staff_deptment;// "",
	private String enterprise_staff_erpext;// "",
	private String enterprise_staff_extension;// "",
	private String enterprise_staff_mobile;
	private String enterprise_staff_subext;// "10001",
	private String enterprise_id;
	/**
	 * Text, not a number: sorted as strings, "10" comes before "9", so parse it before using it to
	 * order staff.
	 */
	private String order_index;// 0,
	private String creater;// ""
	/**
	 * Kept in the text form shown; nothing here parses or checks it, so any date arithmetic must
	 * parse it first.
	 */
	private String create_time;// "2017-01-02 02:11:12",
	/**
	 * A String even though the sample value is numeric, so compare it with "0" as text rather than
	 * with 0.
	 */
	private String status;// 0,
	private String enterprise_name;
	private String enterprise_staff_img;	
	
	/**
	 * Only "0" and "1" have a stated meaning, but this class accepts any text, including null,
	 * without checking.
	 */
	private String enterprise_staff_mobile_hidden_flg;//是否在详情中显示手机号（“0”：不显示 “1”：显示）
	private String enterprise_staff_position;// 职位
	
	/**
	 * The four pinyin keys are independent fields; nothing here derives a T9 key from its pinyin,
	 * so the caller must set both together or searches can match stale digits.
	 */
	private String pinyin_all;//名字全拼
	/**
	 * A T9 key maps each letter to its phone keypad digit, so the pinyin zhang becomes 94264 (z9
	 * h4 a2 n6 g4).
	 */
	private String pinyin_all_t9;//名字全拼t9  联系人搜索用
	private String pinyin_simple;//名字简拼
	private String pinyin_simple_t9;//名字简拼t9
	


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

	public String getEnterprise_staff_id() {
		return enterprise_staff_id;
	}

	public void setEnterprise_staff_id(String enterprise_staff_id) {
		this.enterprise_staff_id = enterprise_staff_id;
	}

	public String getEnterprise_staff_name() {
		return enterprise_staff_name;
	}

	public void setEnterprise_staff_name(String enterprise_staff_name) {
		this.enterprise_staff_name = enterprise_staff_name;
	}

	public String getEnterprise_staff_gender() {
		return enterprise_staff_gender;
	}

	public void setEnterprise_staff_gender(String enterprise_staff_gender) {
		this.enterprise_staff_gender = enterprise_staff_gender;
	}

	public String getEnterprise_satff_age() {
		return enterprise_satff_age;
	}

	public void setEnterprise_satff_age(String enterprise_satff_age) {
		this.enterprise_satff_age = enterprise_satff_age;
	}

	public String getEnterprise_staff_deptment() {
		return enterprise_staff_deptment;
	}

	public void setEnterprise_staff_deptment(String enterprise_staff_deptment) {
		this.enterprise_staff_deptment = enterprise_staff_deptment;
	}

	public String getEnterprise_staff_extension() {
		return enterprise_staff_extension;
	}

	public void setEnterprise_staff_extension(String enterprise_staff_extension) {
		this.enterprise_staff_extension = enterprise_staff_extension;
	}

	public String getEnterprise_staff_mobile() {
		return enterprise_staff_mobile;
	}

	public void setEnterprise_staff_mobile(String enterprise_staff_mobile) {
		this.enterprise_staff_mobile = enterprise_staff_mobile;
	}

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public void setEnterprise_id(String enterprise_id) {
		this.enterprise_id = enterprise_id;
	}

	public String getOrder_index() {
		return order_index;
	}

	public void setOrder_index(String order_index) {
		this.order_index = order_index;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEnterprise_staff_password() {
		return enterprise_staff_password;
	}

	public void setEnterprise_staff_password(String enterprise_staff_password) {
		this.enterprise_staff_password = enterprise_staff_password;
	}

	public String getEnterprise_staff_erpext() {
		return enterprise_staff_erpext;
	}

	public void setEnterprise_staff_erpext(String enterprise_staff_erpext) {
		this.enterprise_staff_erpext = enterprise_staff_erpext;
	}

	public String getEnterprise_staff_subext() {
		return enterprise_staff_subext;
	}

	public void setEnterprise_staff_subext(String enterprise_staff_subext) {
		this.enterprise_staff_subext = enterprise_staff_subext;
	}

	public String getEnterprise_name() {
		return enterprise_name;
	}

	public void setEnterprise_name(String enterprise_name) {
		this.enterprise_name = enterprise_name;
	}

	public String getEnterprise_staff_img() {
		return enterprise_staff_img;
	}

	public void setEnterprise_staff_img(String enterprise_staff_img) {
		this.enterprise_staff_img = enterprise_staff_img;
	}

	/**
	 * Lists seventeen fields in declaration order but skips enterprise_staff_mobile_hidden_flg,
	 * enterprise_staff_position and the four pinyin fields, so a printed value does not show them;
	 * null fields appear as the text null.
	 */
	@Override
	public String toString() {
		return "CompanyInfo [enterprise_staff_id=" + enterprise_staff_id
				+ ", enterprise_staff_name=" + enterprise_staff_name
				+ ", enterprise_staff_password=" + enterprise_staff_password
				+ ", enterprise_staff_gender=" + enterprise_staff_gender
				+ ", enterprise_satff_age=" + enterprise_satff_age
				+ ", enterprise_staff_deptment=" + enterprise_staff_deptment
				+ ", enterprise_staff_erpext=" + enterprise_staff_erpext
				+ ", enterprise_staff_extension=" + enterprise_staff_extension
				+ ", enterprise_staff_mobile=" + enterprise_staff_mobile
				+ ", enterprise_staff_subext=" + enterprise_staff_subext
				+ ", enterprise_id=" + enterprise_id + ", order_index="
				+ order_index + ", creater=" + creater + ", create_time="
				+ create_time + ", status=" + status + ", enterprise_name="
				+ enterprise_name + ",enterprise_staff_img=" + enterprise_staff_img + "]";
	}

	/**
	 * Returns the raw flag; a null or unexpected value is passed on as is, so display code decides
	 * how to treat it.
	 */
	public String getEnterprise_staff_mobile_hidden_flg() {
		return enterprise_staff_mobile_hidden_flg;
	}

	public void setEnterprise_staff_mobile_hidden_flg(
			String enterprise_staff_mobile_hidden_flg) {
		this.enterprise_staff_mobile_hidden_flg = enterprise_staff_mobile_hidden_flg;
	}

	public String getEnterprise_staff_position() {
		return enterprise_staff_position;
	}

	/**
	 * Accepts any text, including null, and does not touch the mobile flag or any other field.
	 */
	public void setEnterprise_staff_position(
			String enterprise_staff_position) {
		this.enterprise_staff_position = enterprise_staff_position;
	}

}

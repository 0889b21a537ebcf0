/*
 * Carries an enterprise's certification record: contact details, an overall certification flag, a
 * rejection reason and five per-document review flags. Every field is a String with a plain getter
 * and setter. Nothing here links the fields, so the overall flag, the reason and the document
 * flags change only when a caller sets each one.
 */
package com.synerex.phonecloudplatform.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping a field changes it and stops earlier serialized copies from being read back.
 */
public class CompanyApproveInfo implements Serializable {

	// 企业电话
	private String enterprise_phone;
	// 企业名称
	private String enterprise_name;
	// 联系人姓名
	private String enterprise_contact;
	// 联系人电话
	private String contact_mobile;
	// 认证状态
	private String enterprise_certification_flg;
	// 未通过的审核原因
	private String enterprise_certification_nopass_reason;

	// 营业执照
	// 是否通过认证（“0”：审核中 “1”：通过 “2”：未通过）
	private String enterprise_business_license_img_passflg;
	// 身份证正面
	// 是否通过认证（“0”：审核中 “1”：通过 “2”：未通过）
	private String contact_id_img_z_passflg;
	// 身份证反面
	// 是否通过认证（“0”：审核中 “1”：通过 “2”：未通过）
	private String contact_id_img_f_passflg;
	// 激活手机图片
	// 是否通过认证（“0”：审核中 “1”：通过 “2”：未通过）
	private String contact_big_img_passflg;
	// 组织机构代码证区
	// 是否通过认证（“0”：审核中 “1”：通过 “2”：未通过）
	private String enterprise_organization_code_img_passflg;

	public String getEnterprise_phone() {
		return enterprise_phone;
	}

	public void setEnterprise_phone(String enterprise_phone) {
		this.enterprise_phone = enterprise_phone;
	}

	public String getEnterprise_name() {
		return enterprise_name;
	}

	public void setEnterprise_name(String enterprise_name) {
		this.enterprise_name = enterprise_name;
	}

	public String getEnterprise_contact() {
		return enterprise_contact;
	}

	public void setEnterprise_contact(String enterprise_contact) {
		this.enterprise_contact = enterprise_contact;
	}

	public String getContact_mobile() {
		return contact_mobile;
	}

	public void setContact_mobile(String contact_mobile) {
		this.contact_mobile = contact_mobile;
	}

	/**
	 * Independent of the five document flags; setting a document flag to "2" leaves this value as
	 * it was, so the caller must keep the two consistent.
	 */
	public String getEnterprise_certification_flg() {
		return enterprise_certification_flg;
	}

	public void setEnterprise_certification_flg(
			String enterprise_certification_flg) {
		this.enterprise_certification_flg = enterprise_certification_flg;
	}

	public String getEnterprise_certification_nopass_reason() {
		return enterprise_certification_nopass_reason;
	}

	/**
	 * Stored as given, including null or empty text, and kept even if the flags are later set to
	 * "1".
	 */
	public void setEnterprise_certification_nopass_reason(
			String enterprise_certification_nopass_reason) {
		this.enterprise_certification_nopass_reason = enterprise_certification_nopass_reason;
	}

	/**
	 * The document flags hold their codes as text, so checks must compare strings:
	 * "1".equals(flag) works, while a null flag means no value was set and matches none of the
	 * three codes.
	 */
	public String getEnterprise_business_license_img_passflg() {
		return enterprise_business_license_img_passflg;
	}

	public void setEnterprise_business_license_img_passflg(
			String enterprise_business_license_img_passflg) {
		this.enterprise_business_license_img_passflg = enterprise_business_license_img_passflg;
	}

	public String getContact_id_img_z_passflg() {
		return contact_id_img_z_passflg;
	}

	public void setContact_id_img_z_passflg(String contact_id_img_z_passflg) {
		this.contact_id_img_z_passflg = contact_id_img_z_passflg;
	}

	public String getContact_id_img_f_passflg() {
		return contact_id_img_f_passflg;
	}

	public void setContact_id_img_f_passflg(String contact_id_img_f_passflg) {
		this.contact_id_img_f_passflg = contact_id_img_f_passflg;
	}

	public String getContact_big_img_passflg() {
		return contact_big_img_passflg;
	}

	public void setContact_big_img_passflg(String contact_big_img_passflg) {
		this.contact_big_img_passflg = contact_big_img_passflg;
	}

	public String getEnterprise_organization_code_img_passflg() {
		return enterprise_organization_code_img_passflg;
	}

	public void setEnterprise_organization_code_img_passflg(
			String enterprise_organization_code_img_passflg) {
		this.enterprise_organization_code_img_passflg = enterprise_organization_code_img_passflg;
	}

}

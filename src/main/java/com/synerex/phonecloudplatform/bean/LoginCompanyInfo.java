/*
 * Serializable holder for the enterprise a user belongs to, as returned at login, with its id,
 * name and trial flag kept as strings.
 */
package com.synerex.phonecloudplatform.bean;

import java.io.Serializable;

/**
 * 登录时返回的用户所属企业
 */
public class LoginCompanyInfo implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String enterprise_id;// 企业id
	private String enterprise_name;// 企业名称
	private String experienced;// 是否体验过：1是0否

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public void setEnterprise_id(String enterprise_id) {
		this.enterprise_id = enterprise_id;
	}

	public String getEnterprise_name() {
		return enterprise_name;
	}

	public void setEnterprise_name(String enterprise_name) {
		this.enterprise_name = enterprise_name;
	}

	public String getExperienced() {
		return experienced;
	}

	public void setExperienced(String experienced) {
		this.experienced = experienced;
	}
}

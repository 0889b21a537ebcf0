/*
 * A Serializable pair of String fields, an enterprise id and a phone, set and read through plain
 * accessors; no serialVersionUID is declared, so the JVM computes one from the class structure.
 */
package com.synerex.phonecloudplatform.bean;

import java.io.Serializable;

public class ExperienceEnterpriseInfo implements Serializable {

	// 企业id
	private String enterprise_id;
	// 企业电话
	private String enterprise_phone;

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public void setEnterprise_id(String enterprise_id) {
		this.enterprise_id = enterprise_id;
	}

	public String getEnterprise_phone() {
		return enterprise_phone;
	}

	public void setEnterprise_phone(String enterprise_phone) {
		this.enterprise_phone = enterprise_phone;
	}
}

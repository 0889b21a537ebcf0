/*
 * Groups an access token with enterprise and staff identifiers, extension, mobile and name, all as
 * Strings. The fields are public and also have getters and setters, so a direct field write and a
 * setter call change the same value. No accessor checks or alters its argument.
 */
package com.synerex.phonecloudplatform.bean;

public class UserInfo {

	/**
	 * Public, so any code can read or replace the token without going through setAccessToken.
	 */
	public String accessToken;
	public String enterprise_id;
	public String enterprise_staff_extension;
	public String enterprise_staff_id;
	public String enterprise_staff_mobile;
	public String enterprise_staff_name;
	
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getEnterprise_id() {
		return enterprise_id;
	}
	public void setEnterprise_id(String enterprise_id) {
		this.enterprise_id = enterprise_id;
	}
	public String getEnterprise_staff_extension() {
		return enterprise_staff_extension;
	}
	public void setEnterprise_staff_extension(String enterprise_staff_extension) {
		this.enterprise_staff_extension = enterprise_staff_extension;
	}
	public String getEnterprise_staff_id() {
		return enterprise_staff_id;
	}
	public void setEnterprise_staff_id(String enterprise_staff_id) {
		this.enterprise_staff_id = enterprise_staff_id;
	}
	public String getEnterprise_staff_mobile() {
		return enterprise_staff_mobile;
	}
	public void setEnterprise_staff_mobile(String enterprise_staff_mobile) {
		this.enterprise_staff_mobile = enterprise_staff_mobile;
	}
	public String getEnterprise_staff_name() {
		return enterprise_staff_name;
	}
	public void setEnterprise_staff_name(String enterprise_staff_name) {
		this.enterprise_staff_name = enterprise_staff_name;
	}
	/**
	 * Prints all six fields, the access token included, and shows missing values as the text null.
	 */
	@Override
	public String toString() {
		return "UserInfo [accessToken=" + accessToken + ", enterprise_id="
				+ enterprise_id + ", enterprise_staff_extension="
				+ enterprise_staff_extension + ", enterprise_staff_id="
				+ enterprise_staff_id + ", enterprise_staff_mobile="
				+ enterprise_staff_mobile + ", enterprise_staff_name="
				+ enterprise_staff_name + "]";
	}
	
	
}

/*
 * A plain pair of mutable String fields, name and numble, with no validation, equality or
 * serialization support.
 */
package com.synerex.phonecloudplatform.bean;

public class CompanyBean {
	private String name;
	private String numble;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumble() {
		return numble;
	}

	public void setNumble(String numble) {
		this.numble = numble;
	}

}

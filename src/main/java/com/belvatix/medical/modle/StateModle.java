/*
 * Bean of two Strings, type and desc, each with a getter and setter and no checks.
 */
package com.belvatix.medical.modle;

public class StateModle {
	private String type, desc;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}

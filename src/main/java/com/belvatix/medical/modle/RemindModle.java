/*
 * Holds five values, two Strings and three ints, with plain accessors; it implements Serializable
 * without a serialVersionUID, so the id is computed from the class and changes when its fields do.
 */
package com.belvatix.medical.modle;

import java.io.Serializable;

public class RemindModle implements Serializable {
	
	/**
	 * Stored as a String rather than a number or date, so no parsing, validation or ordering
	 * happens here.
	 */
	private String time;
	private int remindId;
	private String remindValue;
	private int remindStatus;
	private int remindType;
	
	
	
	public void setRemindId(int remindId) {
		this.remindId = remindId;
	}
	public int getRemindId() {
		return remindId;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTime() {
		return time;
	}
	
	public void setRemindValue(String remindValue) {
		this.remindValue = remindValue;
	}
	public String getRemindValue() {
		return remindValue;
	}
	public void setRemindStatus(int remindStatus) {
		this.remindStatus = remindStatus;
	}
	public int getRemindStatus() {
		return remindStatus;
	}
	public void setRemindType(int remindType) {
		this.remindType = remindType;
	}
	public int getRemindType() {
		return remindType;
	}
}

/*
 * Holds four values with explicit initial values: dateCondition and isChecked start at 0 and both
 * dates at null, the same values Java would assign anyway.
 */
package com.belvatix.medical.modle;

public class MemberSearchModle {
	private int dateCondition=0;
	/**
	 * Dates are plain Strings; nothing checks their format or that startDate precedes endDate.
	 */
	private String  startDate=null;
	private String  endDate=null;
	private int  isChecked=0;
	
	public int getDateCondition() {
		return dateCondition;
	}
	public void setDateCondition(int dateCondition) {
		this.dateCondition = dateCondition;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getStartDate() {
		return startDate;
	}
	public int getIsChecked() {
		return isChecked;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}

	
}

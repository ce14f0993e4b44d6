/*
 * Bean of ints id, project_id, state, nocount and record_type, a long createTime and Strings
 * project_name, abnormal, count and noName. Every value is stored exactly as set; nothing is
 * computed or cross-checked between fields.
 */
package com.belvatix.medical.modle;

public class ResultModle {
	/**
	 * nocount is an int, while count below is a String; the class keeps them independent and never
	 * reconciles one with the other.
	 */
	private int id, project_id, state, nocount, record_type;
	private long createTime;
	/**
	 * abnormal and count are text, so a caller adding counts must parse them first, e.g.
	 * Integer.parseInt("3"), and a null or non-numeric count would throw there.
	 */
	private String project_name, abnormal, count, noName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getNocount() {
		return nocount;
	}

	public void setNocount(int nocount) {
		this.nocount = nocount;
	}

	public int getRecord_type() {
		return record_type;
	}

	public void setRecord_type(int record_type) {
		this.record_type = record_type;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public String getAbnormal() {
		return abnormal;
	}

	public void setAbnormal(String abnormal) {
		this.abnormal = abnormal;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getNoName() {
		return noName;
	}

	public void setNoName(String noName) {
		this.noName = noName;
	}
}

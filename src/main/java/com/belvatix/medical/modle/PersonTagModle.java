/*
 * Bean of tag_id, tag_name and isCheck; isCheck is an int, not a boolean, so callers compare it to
 * a code, and it starts at 0.
 */
package com.belvatix.medical.modle;

public class PersonTagModle {
	private int tag_id, isCheck;
	private String tag_name;

	public int getTag_id() {
		return tag_id;
	}

	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}

	public int getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}
}

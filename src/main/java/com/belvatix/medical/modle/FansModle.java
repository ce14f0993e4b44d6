/*
 * Holds six values with plain getters and setters and implements Serializable without a
 * serialVersionUID, so changing its fields changes the computed id.
 */
package com.belvatix.medical.modle;

import java.io.Serializable;

public class FansModle implements Serializable{
	
	private int _id;
	private String headImg;
	private String level;
	private String name;
	private int status;
	private int userType;
	
	public String getLevel() {
		return level;
	}
	public int get_id() {
		return _id;
	}
	public int getStatus() {
		return status;
	}
	public int getUserType() {
		return userType;
	}
	public String getHeadImg() {
		return headImg;
	}
	public String getName() {
		return name;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	/**
	 * The parameter is named id and assigns to _id directly; no this prefix is needed because the
	 * two names differ.
	 */
	public void set_id(int id) {
		_id = id;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	
}

/*
 * Holds one profile record as plain fields with getters and setters and no logic of its own, and
 * being Serializable it can be passed whole wherever Java serialization is used. Globe keeps one
 * instance as the default profile and reads its fid and appUserId when it builds request
 * parameters, so those two values decide which profile a request names.
 */
package com.belvatix.medical.modle;

import java.io.Serializable;

public class FamilyModle implements Serializable{
	private int uid,fid,abnormal,normal,isDefault,logNum;
	private int sex,isUser;
	private String name,icon,height,weight,birth, mobile,user_code_content;
	private int bar_code_info_id,appUserId,appId;
	public int getAppId() {
		return appId;
	}

	public int getAppUserId() {
		return appUserId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}

	/**
	 * Globe copies this into the app_user_id request parameter for the default profile, and the
	 * value 0 is sent as is.
	 */
	public void setAppUserId(int appUserId) {
		this.appUserId = appUserId;
	}
	public void setUser_code_content(String user_code_content) {
		this.user_code_content = user_code_content;
	}
	public String getUser_code_content() {
		return user_code_content;
	}
	public int getBar_code_info_id() {
		return bar_code_info_id;
	}
	public void setBar_code_info_id(int bar_code_info_id) {
		this.bar_code_info_id = bar_code_info_id;
	}
	public void setLogNum(int logNum) {
		this.logNum = logNum;
	}
	public int getLogNum() {
		return logNum;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getMobile() {
		return mobile;
	}
	/**
	 * Starts at -1 rather than the 0 every other int field gets, so a fresh object can be told
	 * apart from one whose checked was set to 0.
	 */
	private int checked=-1;
	public int getChecked() {
		return checked;
	}
	public void setChecked(int checked) {
		this.checked = checked;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getHeight() {
		return height;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public void setNormal(int normal) {
		this.normal = normal;
	}
	public void setAbnormal(int abnormal) {
		this.abnormal = abnormal;
	}
	public int getNormal() {
		return normal;
	}
	public int getAbnormal() {
		return abnormal;
	}
	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
	public int getIsDefault() {
		return isDefault;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	/**
	 * Globe.getValidFamilyId uses this value only when it is above 0; a value of 0 or less falls
	 * through to the user's fid.
	 */
	public void setFid(int fid) {
		this.fid = fid;
	}
	public int getUid() {
		return uid;
	}
	public int getFid() {
		return fid;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getIsUser() {
		return isUser;
	}
	public void setIsUser(int isUser) {
		this.isUser = isUser;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
}

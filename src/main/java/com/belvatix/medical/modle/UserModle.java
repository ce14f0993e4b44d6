/*
 * Bean for the user's profile: ints uid, fid and sex, and nine Strings such as username, mobile,
 * email and birth. CommonUtil treats a non-null instance in Globe.userModle as being logged in,
 * reads uid for the customer-service login and clears the shared reference on logout.
 */
package com.belvatix.medical.modle;

public class UserModle {
	/**
	 * uid feeds CommonUtil.kefu's chat account, uid * 2 + 88888, so uid 5 logs in as "88898"; sex
	 * is an int code, not text.
	 */
	private int uid, fid, sex;
	/**
	 * birth is plain text rather than a date type, so any age or date arithmetic must parse it.
	 */
	private String username, nickname, mobile, email, birth, headimgurl, usertoken, invate_code, user_code_path;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}

	public String getInvate_code() {
		return invate_code;
	}

	public void setInvate_code(String invate_code) {
		this.invate_code = invate_code;
	}

	public String getUser_code_path() {
		return user_code_path;
	}

	public void setUser_code_path(String user_code_path) {
		this.user_code_path = user_code_path;
	}
}

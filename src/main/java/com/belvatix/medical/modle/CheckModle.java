/*
 * Holds four values with a getter and a setter each, with no checks or conversion; the strings
 * stay null and check_state stays 0 until their setters run.
 */
package com.belvatix.medical.modle;

public class CheckModle {

	private String account;
	private String check_rank;
	private String check_time;
	/**
	 * A primitive int, so it reads 0 rather than null when never set.
	 */
	private int check_state;
	
	
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public int getCheck_state() {
		return check_state;
	}
	public void setCheck_rank(String check_rank) {
		this.check_rank = check_rank;
	}
	public String getCheck_rank() {
		return check_rank;
	}
	
	public void setCheck_state(int check_state) {
		this.check_state = check_state;
	}
	public String getCheck_time() {
		return check_time;
	}
	public void setCheck_time(String check_time) {
		this.check_time = check_time;
	}
	
}

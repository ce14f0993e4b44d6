/*
 * Bean of checkin_days, coins and a check flag; CommonUtil.logout resets the shared copy in Globe
 * to a fresh instance, which reads 0 days, null coins and false.
 */
package com.belvatix.medical.modle;

public class SignModle {
	private int checkin_days;
	/**
	 * coins is text, so arithmetic on it needs parsing.
	 */
	private String coins;
	private boolean check;

	public int getCheckin_days() {
		return checkin_days;
	}

	public void setCheckin_days(int checkin_days) {
		this.checkin_days = checkin_days;
	}

	public String getCoins() {
		return coins;
	}

	public void setCoins(String coins) {
		this.coins = coins;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}

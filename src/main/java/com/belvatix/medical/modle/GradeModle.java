/*
 * Bean of an int state and three Strings, desc, rank and score; score is text, so any arithmetic
 * on it needs parsing by the caller, and unset fields read null or 0.
 */
package com.belvatix.medical.modle;

public class GradeModle {
	private int state;
	private String desc, rank, score;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}

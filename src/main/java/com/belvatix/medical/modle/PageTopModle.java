/*
 * Bean of an int id, a String name and a boolean hot; hot is read through isHot and stays false
 * until set.
 */
package com.belvatix.medical.modle;

public class PageTopModle {
	private int id;
	private String name;
	private boolean hot;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}
}

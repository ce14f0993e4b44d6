/*
 * Bean of an int id and the Strings title and category_desc, each with a getter and setter and no
 * other logic.
 */
package com.belvatix.medical.utils;

public class CategoryModle {
	private int id;
	private String title, category_desc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory_desc() {
		return category_desc;
	}

	public void setCategory_desc(String category_desc) {
		this.category_desc = category_desc;
	}
}

/*
 * Bean of an int id and three Strings, project_name, desc and img, each with a getter and setter;
 * img is stored as given, with no loading or checking done here.
 */
package com.belvatix.medical.modle;

public class ProjectModle {
	private int id;
	private String project_name, desc, img;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}

/*
 * Bean of an int id and state and the Strings task_name, rule_value and img. rule_value is stored
 * as text even if it holds a number, so callers parse it; every field starts as 0 or null.
 */
package com.belvatix.medical.modle;

public class TaskModle {
	private int id, state;
	private String task_name, rule_value, img;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTask_name() {
		return task_name;
	}

	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}

	public String getRule_value() {
		return rule_value;
	}

	public void setRule_value(String rule_value) {
		this.rule_value = rule_value;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}

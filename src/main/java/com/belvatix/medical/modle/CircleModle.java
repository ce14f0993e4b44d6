/*
 * Holds one record of seven fields, four int and three String, each with a plain getter and
 * setter. It implements Serializable without declaring serialVersionUID, so the JVM computes one
 * from the class shape, and adding or renaming a field makes older serialized copies fail to load.
 */
package com.belvatix.medical.modle;

import java.io.Serializable;

public class CircleModle implements Serializable {

	private String circle_name;
	private int circle_id;
	private String circle_desc;
	private String circle_img;
	private int post_counts;
	private int user_counts;
	/**
	 * An int, not a boolean, so any value may be stored; it reads 0 if never set.
	 */
	private int isJoin;
	
	
	
	public int getIsJoin() {
		return isJoin;
	}
	public void setIsJoin(int isJoin) {
		this.isJoin = isJoin;
	}
	public int getPost_counts() {
		return post_counts;
	}
	public void setPost_counts(int post_counts) {
		this.post_counts = post_counts;
	}
	public int getUser_counts() {
		return user_counts;
	}
	public void setUser_counts(int user_counts) {
		this.user_counts = user_counts;
	}
	public void setCircle_name(String circle_name) {
		this.circle_name = circle_name;
	}
	public void setCircle_id(int circle_id) {
		this.circle_id = circle_id;
	}
	public void setCircle_desc(String circle_desc) {
		this.circle_desc = circle_desc;
	}
	public String getCircle_name() {
		return circle_name;
	}
	public int getCircle_id() {
		return circle_id;
	}
	public String getCircle_desc() {
		return circle_desc;
	}
	public void setCircle_img(String circle_img) {
		this.circle_img = circle_img;
	}
	public String getCircle_img() {
		return circle_img;
	}
	
	
}

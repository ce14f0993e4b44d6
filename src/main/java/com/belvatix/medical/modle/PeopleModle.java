/*
 * Holds an id, a name, a description and an is_detected int behind plain accessors.
 */
package com.belvatix.medical.modle;

public class PeopleModle {
	
	private int id;
	private String people_name;
	/**
	 * An int, not a boolean, so it reads 0 until set and accepts any value.
	 */
	private int is_detected;

	public void setIs_detected(int is_detected) {
		this.is_detected = is_detected;
	}
	
	public int getIs_detected() {
		return is_detected;
	}
	/**
	 * Declared after the is_detected methods; field order in the source has no effect on behaviour
	 * here.
	 */
	private String people_desc;

	public void setPeople_desc(String people_desc) {
		this.people_desc = people_desc;
	}
	
	public String getPeople_desc() {
		return people_desc;
	}
	
	public void setPeople_name(String people_name) {
		this.people_name = people_name;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public String getPeople_name() {
		return people_name;
	}

	public int getId() {
		return id;
	}
	

}

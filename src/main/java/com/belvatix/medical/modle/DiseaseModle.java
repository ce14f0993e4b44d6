/*
 * Bean of an int id, an int state and three Strings (name, desc, ddesc), each with a getter and
 * setter; nothing is validated, so unset ints read 0 and unset Strings read null.
 */
package com.belvatix.medical.modle;

public class DiseaseModle {
	private int id, state;
	private String name, desc, ddesc;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDdesc() {
		return ddesc;
	}

	public void setDdesc(String ddesc) {
		this.ddesc = ddesc;
	}
}

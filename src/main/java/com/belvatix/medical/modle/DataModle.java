/*
 * Plain data holder for one named value with its unit, a standard value, two descriptions and
 * several int fields, each read and written only through its own getter and setter. No method
 * checks or converts anything, so a String such as value keeps whatever text was set, including
 * null, and every int and createTime stay 0 until set.
 */
package com.belvatix.medical.modle;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java serialization derives one from the class's shape, so
 * adding, removing or retyping fields makes earlier serialized copies unreadable.
 */
public class DataModle implements Serializable {
	private int id, index, state, normal, abnoraml;
	private long createTime;
	private String name, value, unit, standard_value, desc, category_desc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getNormal() {
		return normal;
	}

	public void setNormal(int normal) {
		this.normal = normal;
	}

	public int getAbnoraml() {
		return abnoraml;
	}

	public void setAbnoraml(int abnoraml) {
		this.abnoraml = abnoraml;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getStandard_value() {
		return standard_value;
	}

	public void setStandard_value(String standard_value) {
		this.standard_value = standard_value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCategory_desc() {
		return category_desc;
	}

	public void setCategory_desc(String category_desc) {
		this.category_desc = category_desc;
	}
}

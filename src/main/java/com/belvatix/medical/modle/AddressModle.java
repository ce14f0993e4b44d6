/*
 * Plain holder for one delivery address: the contact's name and phone, the street address, and the
 * province, city and country names with their numeric ids, plus a default flag. It is
 * Serializable, so it can be passed as an Intent extra or inside a Bundle.
 */
package com.belvatix.medical.modle;

import java.io.Serializable;

public class AddressModle implements Serializable {
	/**
	 * isdefalut can be set but not read through this class.
	 */
	private int id, isdefalut, provinceId, cityId, countryId;
	private String name, phone, address, province, city, country;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsdefalut(int isdefalut) {
		this.isdefalut = isdefalut;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}

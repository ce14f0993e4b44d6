/*
 * Bean of three Strings, certificate, name and version, each with a getter and setter; version is
 * text, so ordering versions needs parsing by the caller.
 */
package com.belvatix.medical.modle;

public class ProductInfoModle {
	private String certificate, name, version;

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

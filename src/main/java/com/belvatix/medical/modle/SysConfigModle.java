/*
 * Holds a type number and a URL string with plain accessors; Globe keeps one shared instance.
 */
package com.belvatix.medical.modle;

public class SysConfigModle {
	public void setKefuType(int kefuType) {
		this.kefuType = kefuType;
	}

	public void setKefuUrl(String kefuUrl) {
		this.kefuUrl = kefuUrl;
	}
	private int kefuType;
	public int getKefuType() {
		return kefuType;
	}
	private String kefuUrl;//客服链接

	public String getKefuUrl() {
		return kefuUrl;
	}
}

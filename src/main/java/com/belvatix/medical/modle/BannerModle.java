/*
 * Holds one banner from the server. Only imgUrl and title can be read back, and GoodsAd and
 * BannerAdView use them to load and label a page.
 */
package com.belvatix.medical.modle;

public class BannerModle {
	private String id, imgUrl, title;
	private int type;

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}
}

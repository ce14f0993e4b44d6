/*
 * Plain holder for one news entry of the info flow, with accessors named after its fields,
 * underscores included.
 */
package com.belvatix.medical.activity.news.bean;

public class News {
	private int news_id;
	/**
	 * A long whose unit nothing here fixes.
	 */
	private long createdtime;
	private String title, img, source;

	public int getNews_id() {
		return news_id;
	}

	public void setNews_id(int news_id) {
		this.news_id = news_id;
	}

	public long getCreatedtime() {
		return createdtime;
	}

	public void setCreatedtime(long createdtime) {
		this.createdtime = createdtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}

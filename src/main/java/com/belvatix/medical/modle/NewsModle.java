/*
 * Serializable bean of news_id, type, a long createdtime and six Strings (title, content, img,
 * source, favorite_id, remark), each with a getter and setter and none checked or converted.
 */
package com.belvatix.medical.modle;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the fields; changing
 * them makes previously serialized instances unreadable.
 */
public class NewsModle implements Serializable {
	private int news_id, type;
	private long createdtime;
	/**
	 * favorite_id is a String while news_id is an int, so matching the two needs a conversion such
	 * as String.valueOf(news_id).
	 */
	private String title, content, img, source, favorite_id, remark;

	public int getNews_id() {
		return news_id;
	}

	public void setNews_id(int news_id) {
		this.news_id = news_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getFavorite_id() {
		return favorite_id;
	}

	public void setFavorite_id(String favorite_id) {
		this.favorite_id = favorite_id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}

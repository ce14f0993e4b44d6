/*
 * Bean of an int id, a long createdtime and the Strings title, content, img and source. Nothing is
 * converted here: createdtime is stored as the raw number it was given, and its unit and
 * formatting are left to callers.
 */
package com.belvatix.medical.modle;

public class HelpModle {
	private int id;
	private long createdtime;
	private String title, content, img, source;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

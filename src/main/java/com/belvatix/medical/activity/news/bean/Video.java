/*
 * Plain holder for one video entry of the info flow: time, title, picture and video address, with
 * no checks.
 */
package com.belvatix.medical.activity.news.bean;

public class Video {
	private long createdtime;
	private String title, img, video_url;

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

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
}

/*
 * One row of the info flow: itemType picks the kind, with a News, Video or Live payload for it.
 */
package com.belvatix.medical.activity.news.bean;

import java.util.List;

public class InfoFlowItem {
	private ItemType itemType;
	private News news;
	private Video video;
	private Live live;
	/**
	 * tagName and talentShowList have getters only, so nothing in this class sets them.
	 */
	private String tagName;
	private List<TalentShow> talentShowList;

	public ItemType getItemType() {
		return itemType;
	}

	public void setItemType(ItemType itemType) {
		this.itemType = itemType;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public Live getLive() {
		return live;
	}

	public void setLive(Live live) {
		this.live = live;
	}

	public String getTagName() {
		return tagName;
	}

	public List<TalentShow> getTalentShowList() {
		return talentShowList;
	}
}

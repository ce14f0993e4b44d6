package com.belvatix.medical.activity.news.bean;

/**
 * Row kinds of the info flow; getValue() is InfoFlowAdapter's view type.
 */
public enum ItemType {
	NEWS(0), LIVE(8), VIDEO(9);

	private final int value;

	ItemType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

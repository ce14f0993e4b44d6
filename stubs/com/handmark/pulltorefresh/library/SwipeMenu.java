// Stand-in for the swipe-menu list's SwipeMenu (com.handmark.pulltorefresh.library): the menu items of one row
// and the row's view type.
package com.handmark.pulltorefresh.library;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final int viewType;
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu(int viewType) {
		this.viewType = viewType;
	}

	public int getViewType() {
		return viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}

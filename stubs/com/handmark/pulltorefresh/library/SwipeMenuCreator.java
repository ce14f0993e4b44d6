// Stand-in for the swipe-menu list's SwipeMenuCreator (com.handmark.pulltorefresh.library): fills the menu of
// a row (its view type tells which menu).
package com.handmark.pulltorefresh.library;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}

// Stand-in for the pull-to-refresh wrapper of the swipe-menu list (com.handmark.pulltorefresh.library
// .PullToRefreshSwipeListView): a SwipeMenuListView with pull-to-refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

	public PullToRefreshSwipeListView(Context context) {
		this(context, null);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeMenuListView list = new SwipeMenuListView(context, attrs);
		list.setId(android.R.id.list);
		// the pull header is the list's first row, as in the library: item clicks come one past the adapter index
		list.addHeaderView(new View(context), null, false);
		return list;
	}
}

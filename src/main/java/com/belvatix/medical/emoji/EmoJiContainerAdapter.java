/*
 * Serves the views of a list the caller owns as pager pages, adding each view to the container
 * when its page is shown and removing it when the page is dropped. The list is held by reference,
 * so callers change it and then call notifyDataSetChanged.
 */
package com.belvatix.medical.emoji;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages a ViewPager through ready-made views. After notifyDataSetChanged every page is built
 * again from the list.
 */
public class EmoJiContainerAdapter extends PagerAdapter {
	private final List<View> views;

	public EmoJiContainerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can still sit in a container from an earlier rebuild, and a view can have only
		// one parent, so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and re-instantiate every page on each
		// notifyDataSetChanged.
		return POSITION_NONE;
	}
}

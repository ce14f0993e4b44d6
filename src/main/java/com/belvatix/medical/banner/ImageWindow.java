/*
 * A ViewPager whose pages are built from a list of AdEntity and a parallel list of picture URLs.
 * setAdList stores both lists, and refresh rebuilds every page from them into the list shared with
 * the adapter.
 */
package com.belvatix.medical.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.belvatix.medical.emoji.EmoJiContainerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager through the pictures of a post, one page per entry.
 */
public class ImageWindow extends ViewPager {
	private final List<View> pages = new ArrayList<View>();
	private final EmoJiContainerAdapter adapter = new EmoJiContainerAdapter(pages);
	private List<AdEntity> ads = new ArrayList<AdEntity>();
	private List<String> urls = new ArrayList<String>();

	public ImageWindow(Context context) {
		this(context, null);
	}

	public ImageWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
	}

	/**
	 * urls.get(i) is the picture of ads.get(i).
	 */
	public void setAdList(List<AdEntity> ads, ArrayList<String> urls) {
		// The lists are stored as references, so a later refresh() sees any changes the caller has
		// made to them.
		this.ads = ads;
		this.urls = urls;
		refresh();
	}

	/**
	 * Builds the pages again from the lists.
	 */
	public void refresh() {
		pages.clear();
		for (int i = 0; i < ads.size(); i++) {
			// An entry with no matching URL gets null.
			pages.add(ads.get(i).getView(i < urls.size() ? urls.get(i) : null));
		}
		adapter.notifyDataSetChanged();
	}

	public void refresh(int position) {
		// The pages are rebuilt before the move, so the target position exists in the adapter.
		refresh();
		setCurrent(position);
	}

	public void setCurrent(int position) {
		// false jumps straight to the page, without the scroll animation.
		setCurrentItem(position, false);
	}
}

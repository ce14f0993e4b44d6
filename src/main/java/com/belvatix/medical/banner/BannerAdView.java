/*
 * Pages through views in a ViewPager, with a CircleIndicator laid over its bottom edge, and moves
 * on one page every TURN_DELAY milliseconds while attached to a window. setAdList turns each
 * AdEntity into a view in the pages list, which the adapter also holds, then tells the adapter and
 * the indicator. The turn runnable posts itself again each time it runs. The attach and detach
 * hooks start and stop that chain.
 */
package com.belvatix.medical.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.belvatix.medical.emoji.CircleIndicator;
import com.belvatix.medical.emoji.EmoJiContainerAdapter;
import com.belvatix.medical.modle.BannerModle;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner at the top of a list: pages through the adverts, with dots below, and turns to the next
 * one every few seconds while shown.
 */
public class BannerAdView extends FrameLayout {
	private static final long TURN_DELAY = 4000;

	/**
	 * Shared with the adapter. The pager learns of new pages only when this list is changed and
	 * notifyDataSetChanged is then called.
	 */
	private final List<View> pages = new ArrayList<View>();
	private final EmoJiContainerAdapter adapter = new EmoJiContainerAdapter(pages);
	private final ViewPager viewPager;
	private final CircleIndicator indicator;
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			// With 0 or 1 page nothing moves, but the runnable still reposts itself, so turning
			// starts once more pages arrive. With 3 pages on page 2, (2 + 1) % 3 = 0 wraps back to
			// the first.
			if (pages.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
			}
			postDelayed(this, TURN_DELAY);
		}
	};

	public BannerAdView(Context context) {
		this(context, null);
	}

	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		viewPager.setAdapter(adapter);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new CircleIndicator(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = (int) (6 * getResources().getDisplayMetrics().density);
		addView(indicator, params);
		indicator.setViewPager(viewPager);
	}

	/**
	 * banners.get(i) is the banner behind ads.get(i).
	 */
	public void setAdList(List<AdEntity> ads, ArrayList<BannerModle> banners) {
		pages.clear();
		for (int i = 0; i < ads.size(); i++) {
			// If the banner list is shorter than the ad list, the remaining pages get a null
			// picture.
			pages.add(ads.get(i).getView(i < banners.size() ? banners.get(i).getImgUrl() : null));
		}
		adapter.notifyDataSetChanged();
		// The indicator's measured width depends on the page count, so it must be laid out again
		// after the pages change.
		indicator.requestLayout();
		indicator.invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first means a second attach cannot start a second chain, which would turn the
		// pages twice as fast.
		removeCallbacks(turn);
		postDelayed(turn, TURN_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the chain so the runnable does not keep posting itself while the view is off
		// screen.
		removeCallbacks(turn);
		super.onDetachedFromWindow();
	}
}

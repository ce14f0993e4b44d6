/*
 * Feeds a ViewPager its pages by position from a fixed fragment list.
 */
package com.belvatix.medical.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a ViewPager through a fixed list of fragments, in list order.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Held by reference, not copied; the page count follows its size.
	 */
	private final List<? extends Fragment> fragments;

	public MyFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// position must lie within the list, or get throws IndexOutOfBoundsException.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}

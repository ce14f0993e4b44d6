/*
 * Pages a ViewPager through a fixed list of ready-made views. Each view is its own page key, so
 * pages are added to and removed from the pager rather than created.
 */
package com.belvatix.medical.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ViewPageImageAdapter extends PagerAdapter {
	
	private ArrayList<View> Views;
	public ViewPageImageAdapter(ArrayList<View> views){
		this.Views = views;
	}
	@Override
	public int getCount() {
		// A null list yields no pages.
		if(Views !=null){
			return Views.size();
		}else{
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(Views.get(position));
	}
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(Views.get(position), 0);
		return Views.get(position);
	}
}

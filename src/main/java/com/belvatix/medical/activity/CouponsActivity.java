/*
 * Hosts three coupon tabs in a ViewPager, each a CouponsFragment whose status argument is 1, 2 or
 * 3, below a row of three header labels with a sliding cursor image. Tapping a label selects its
 * page. Selecting a page, by tap or swipe, slides the cursor one label width per index step, sizes
 * it to the label and recolours the labels. currIndex and textViewW are shared between the delayed
 * first pass and the page listener. In onCreate, views are found before the pager is built, and
 * the delayed runnable relies on InitTextView having run first.
 */
package com.belvatix.medical.activity;

import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.belvatix.medical.R;
import com.belvatix.medical.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class CouponsActivity extends BaseFragmentActivity {
	private MyFragmentPagerAdapter adapter;
	private ImageView imageView;
	private LinearLayout linearLayout1;
	
	
	/**
	 * Bundle key under which each CouponsFragment receives its status; CouponsFragment reads it
	 * with this same constant.
	 */
	public static String ARGUMENTS="status";
	
	
	private LinearLayout right_btn;
	private TextView right_text;
	
	
	
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;

	/**
	 * Index of the page the cursor currently sits under; it is the start point of the next cursor
	 * slide.
	 */
	private int currIndex = 0;
	/**
	 * Width of one header label in pixels; it stays 0 until measured after layout.
	 */
	private int textViewW=0;
	
	private ArrayList<Fragment> mFragments;
	ViewPager mViewPager;
	MyOnPageChangeListener pageChangeListener;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons);
		initControl();
		InitTextView();
		InitImageView();
		initViewPager();
		setBackListener();
		setHeadTitle("我的优惠券");
		
	}
	
	
	
	
	
	private void initControl() {

		right_btn = (LinearLayout) findViewById(R.id.right_btn);
		right_text = (TextView) findViewById(R.id.right_btn_text);
		imageView = ( ImageView)findViewById(R.id.cursor);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		mViewPager = (ViewPager)findViewById(R.id.pvr_user_pager);
		// Keeps up to two pages on each side alive, so with three tabs no coupon page is destroyed
		// and reloaded while swiping.
		mViewPager.setOffscreenPageLimit(2);
		// Views have no width before the first layout pass, so the label width is read 100 ms
		// later. textView1 is assigned by InitTextView, which runs after this method but before
		// the delay elapses.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				textViewW = textView1.getWidth();
				// currIndex is still 0 here, so this is a zero-length move that, with fill-after,
				// pins the cursor under the first label.
				Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * 0, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(200);
				imageView.startAnimation(animation);
				setImageViewWidth(textViewW);
				setTextTitleSelectedColor(0);
			}
		}, 100);
		

	}
	
	private void initViewPager() {
		mFragments = new ArrayList<Fragment>();
		initFragment();
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),mFragments);
		mViewPager.setAdapter(adapter);
		setTextTitleSelectedColor(0);
		pageChangeListener = new MyOnPageChangeListener();
		mViewPager.setOnPageChangeListener(pageChangeListener);

	}
	
	public class MyOnPageChangeListener implements OnPageChangeListener {
		
		// 滑动到哪个Item
		@Override
		public void onPageSelected(int position) {

			// Measures here instead if a page is selected before the delayed runnable has run.
			if (textViewW == 0) {
				textViewW = textView1.getWidth();
			}
			// The start X uses the old index, so currIndex is updated only after the animation is
			// built. For example, width 200 going from page 0 to page 2 slides the cursor from 0
			// to 400 px.
			Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * position, 0, 0);
			currIndex = position;
			// Fill-after keeps the cursor at its end position instead of snapping back when the
			// 200 ms animation ends.
			animation.setFillAfter(true);
			animation.setDuration(200);
			imageView.startAnimation(animation);
			setImageViewWidth(textViewW);
			setTextTitleSelectedColor(position);
			
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}
	
	
	private void InitTextView() {
		textView1 = (TextView) findViewById(R.id.text1);
		textView2 = (TextView) findViewById(R.id.text2);
		textView3= (TextView) findViewById(R.id.text3);
		
		
		// Each label's index matches its page. Tapping a label calls setCurrentItem, and the pager
		// then reports the change through onPageSelected.
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
		textView3.setOnClickListener(new MyOnClickListener(2));
	}
	
	
	private void initFragment() {
		
		// Builds the pages for statuses 1 to 3 in tab order, so page index i shows status i+1.
		for (int i = 1; i < 4; i++) {
			CouponsFragment cf = new CouponsFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(ARGUMENTS, i);
			cf.setArguments(bundle);
			mFragments.add(cf);
		}
	}
	
	
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	};
	
	/**
	 * Colours the selected label blue_cylce and the others opaque grey. The loop bound is the
	 * pager's child count, and every child of linearLayout1 it reaches must be a TextView for the
	 * cast to succeed.
	 */
	private void setTextTitleSelectedColor(int position) {
		TextView textView = null;
		int count = mViewPager.getChildCount();
		for (int i = 0; i < count; i++) {
			textView = (TextView) linearLayout1.getChildAt(i);
			if (position == i) {
				textView.setTextColor(getResources().getColor(
						R.color.blue_cylce));
			} else {
				textView.setTextColor(0xff969696);
			}
		}
	}
	
	
	private void setImageViewWidth(int widthSize) {
		// Skips a layout pass when the cursor already has the wanted width.
		if (widthSize != imageView.getWidth()) {
			LayoutParams linearParams = (LayoutParams) imageView.getLayoutParams();
			linearParams.width = widthSize;
			imageView.setLayoutParams(linearParams);
		}
	}
	

	private void InitImageView() {

		// Applies an identity translation, leaving the cursor image at its origin; the animations
		// do the sliding.
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		imageView.setImageMatrix(matrix);
	}
	
	
	

}

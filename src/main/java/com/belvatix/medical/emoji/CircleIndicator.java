/*
 * Draws one dot per adapter page of the bound ViewPager, spaced 4 × radius apart and centred
 * across the view, and moves the filled dot when the page changes. Its size follows the page count
 * at measure time, so callers that change the adapter must request a new layout.
 */
package com.belvatix.medical.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots under a ViewPager, one for each page; the dot of the page shown is filled.
 */
public class CircleIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 3 dp in pixels. A dot's diameter plus a gap of the same size gives the 4 × radius spacing.
	 */
	private final float radius;
	private ViewPager viewPager;
	private int current;

	public CircleIndicator(Context context) {
		this(context, null);
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		current = viewPager.getCurrentItem();
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position;
				invalidate();
			}
		});
		requestLayout();
		invalidate();
	}

	private int count() {
		// No pager, or a pager with no adapter, counts as zero pages and draws nothing.
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is 4 × radius per dot, and at least one dot's worth even with no pages; the
		// height is 4 × radius.
		setMeasuredDimension(resolveSize((int) (radius * 4 * Math.max(1, count())), widthMeasureSpec),
				resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		// Centres the row. With 3 dots and radius 6 in a 72 px view, start = 36 - 2 × 12 = 12,
		// which puts the centres at 12, 36 and 60.
		float start = getWidth() / 2f - (count - 1) * radius * 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.rgb(0x88, 0x88, 0x88) : Color.rgb(0xD8, 0xD8, 0xD8));
			canvas.drawCircle(start + i * radius * 4, getHeight() / 2f, radius, paint);
		}
	}
}

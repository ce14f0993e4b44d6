package com.belvatix.medical.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Scrolling strip of category tabs. The shade at either end shows only while tabs are hidden past
 * that end.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private View content;
	private ImageView leftShade;
	private ImageView rightShade;
	private int screenWidth;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * content holds the tabs. The strip shares its row (rlColumn) with the "more" button
	 * (llMoreColumns), so the part of the row it can show is its own width, which layout gives it.
	 */
	public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView leftShade,
			ImageView rightShade, LinearLayout llMoreColumns, RelativeLayout rlColumn) {
		this.screenWidth = screenWidth;
		this.content = content;
		this.leftShade = leftShade;
		this.rightShade = rightShade;
		updateShades(getScrollX());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades(l);
	}

	private void updateShades(int scrollX) {
		if (content == null) {
			return;
		}
		int visibleWidth = getWidth() > 0 ? getWidth() : screenWidth;
		if (leftShade != null) {
			leftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		}
		if (rightShade != null) {
			rightShade.setVisibility(content.getWidth() - scrollX > visibleWidth ? View.VISIBLE : View.GONE);
		}
	}
}

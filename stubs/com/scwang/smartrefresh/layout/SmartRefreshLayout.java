// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a vertical layout
// around its content (the views declared inside it). Dragging down by more than REFRESH_DISTANCE_DP while the
// content is at its top starts a refresh: a progress bar shows above the content and the OnRefreshListener is
// called; finishRefresh() hides it again. No custom XML attributes are read.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

	static final int REFRESH_DISTANCE_DP = 60;

	private final ProgressBar header;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY;

	public SmartRefreshLayout(Context context) {
		this(context, null);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new ProgressBar(context);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public RefreshLayout finishRefresh() {
		return finishRefresh(true);
	}

	@Override
	public RefreshLayout finishRefresh(boolean success) {
		refreshing = false;
		header.setVisibility(GONE);
		return this;
	}

	private boolean contentAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != header && child.getVisibility() == VISIBLE && child.canScrollVertically(-1)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return ev.getY() > downY && contentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP
				&& ev.getY() - downY >= REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density
				&& contentAtTop()) {
			refreshing = true;
			header.setVisibility(VISIBLE);
			if (listener != null) {
				listener.onRefresh(this);
			}
		}
		return true;
	}
}

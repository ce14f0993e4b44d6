package com.belvatix.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView that judges each drag before taking it: only a mainly vertical drag scrolls
 * it, so sideways swipes still reach pagers and banners inside.
 */
public class JudgeNestedScrollView extends NestedScrollView {
	private final int touchSlop;
	private float downX, downY;

	public JudgeNestedScrollView(Context context) {
		this(context, null);
	}

	public JudgeNestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			if (dx > touchSlop && dx > dy) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}

// Stand-in for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu): a FrameLayout that, once attached to
// an activity, holds the activity's content and, over its left side, the menu set by setMenu(). The menu is
// hidden until toggle() shows it (calling the OnOpenListener); toggle() again hides it. Its width is the
// behind width if set, else the screen width less the behind offset. No drag gestures, shadow or fading.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout content;
	private final FrameLayout menu;
	private int behindWidth;
	private int behindOffset;
	private OnOpenListener onOpenListener;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		menu = new FrameLayout(context);
		menu.setVisibility(GONE);
		menu.setClickable(true);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		updateMenuWidth();
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		updateMenuWidth();
	}

	private void updateMenuWidth() {
		LayoutParams lp = (LayoutParams) menu.getLayoutParams();
		if (behindWidth > 0) {
			lp.width = behindWidth;
			lp.rightMargin = 0;
		} else {
			lp.width = LayoutParams.MATCH_PARENT;
			lp.rightMargin = behindOffset;
		}
		menu.setLayoutParams(lp);
	}

	/** Moves the activity's content into this menu and puts this in the activity's content frame. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			content.addView(child);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		menu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menu, true);
	}

	private boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing()) {
			menu.setVisibility(GONE);
		} else {
			menu.setVisibility(VISIBLE);
			if (onOpenListener != null) {
				onOpenListener.onOpen();
			}
		}
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}
}

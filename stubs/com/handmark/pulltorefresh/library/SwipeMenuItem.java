// Stand-in for the swipe-menu list's SwipeMenuItem (com.handmark.pulltorefresh.library): one button of a row's
// swipe menu (background, width in px, title with colour and size in sp, or an icon).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	final Context context;
	Drawable background;
	int width;
	String title;
	int titleColor;
	int titleSize;
	int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}

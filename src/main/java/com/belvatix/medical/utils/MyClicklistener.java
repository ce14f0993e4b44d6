package com.belvatix.medical.utils;

import android.view.View;

/**
 * Click listener that ignores a second click within a second.
 */
public abstract class MyClicklistener implements View.OnClickListener {
	private long lastClickTime = 0;

	public abstract void myClicklistener(View v);

	@Override
	public void onClick(View v) {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < 1000) {
			return;
		}
		lastClickTime = now;
		myClicklistener(v);
	}
}

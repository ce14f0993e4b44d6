package com.belvatix.medical.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard opening and closing, from the visible height of the content.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface KeyBoardListener {
		void onKeyboardChange(boolean isShow, int keyboardHeight);
	}

	private final View contentView;
	private KeyBoardListener listener;
	private boolean isShow = false;

	public KeyboardChangeListener(Activity activity) {
		contentView = activity.findViewById(android.R.id.content);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void setKeyBoardListener(KeyBoardListener listener) {
		this.listener = listener;
	}

	@Override
	public void onGlobalLayout() {
		Rect visible = new Rect();
		contentView.getWindowVisibleDisplayFrame(visible);
		int rootHeight = contentView.getRootView().getHeight();
		int keyboardHeight = rootHeight - visible.bottom;
		// A gap of more than a quarter of the screen is the keyboard, not a navigation bar.
		boolean show = keyboardHeight > rootHeight / 4;
		if (show != isShow) {
			isShow = show;
			if (listener != null) {
				listener.onKeyboardChange(show, show ? keyboardHeight : 0);
			}
		}
	}
}

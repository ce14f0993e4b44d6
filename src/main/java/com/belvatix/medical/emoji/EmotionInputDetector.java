/*
 * Built as a chain: with() comes first, then the bind and set calls, each returning the same
 * detector. It holds the edit box, the panel and the toggle, and uses the InputMethodManager
 * fetched in with() to show and hide the keyboard.
 */
package com.belvatix.medical.emoji;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Switches the reply box between the soft keyboard and the emoji panel. The emoji button's
 * checked state tells which one is up: checked shows the panel and hides the keyboard, unchecked
 * the other way round. Touching the edit box brings the keyboard back; touching the content
 * closes both.
 */
public class EmotionInputDetector {
	private Activity mActivity;
	private InputMethodManager mInputManager;
	private EditText mEditText;
	private View mEmotionView;
	private CheckBox mEmotionButton;

	private EmotionInputDetector() {
	}

	/**
	 * Must be the first call: it supplies the activity and the input manager that the other
	 * methods use.
	 */
	public static EmotionInputDetector with(Activity activity) {
		EmotionInputDetector detector = new EmotionInputDetector();
		detector.mActivity = activity;
		detector.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return detector;
	}

	public EmotionInputDetector bindToContent(View contentView) {
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideEmotionLayout();
					hideSoftInput();
				}
				// Returns false so the content view still handles the touch for its own scrolling
				// and clicks.
				return false;
			}
		});
		return this;
	}

	public EmotionInputDetector bindToEditText(EditText editText) {
		mEditText = editText;
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts when the finger lifts and only while the panel is open, so ordinary taps in
				// the box are left alone.
				if (event.getAction() == MotionEvent.ACTION_UP && isEmotionShown()) {
					hideEmotionLayout();
					showSoftInput();
				}
				return false;
			}
		});
		return this;
	}

	public EmotionInputDetector setEmotionView(View emotionView) {
		mEmotionView = emotionView;
		return this;
	}

	public EmotionInputDetector bindToEmotionButton(CheckBox emotionButton) {
		mEmotionButton = emotionButton;
		mEmotionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox toggles before its click listener runs, so isChecked is already the
				// new state here. setEmotionView must have been called before the first tap.
				if (mEmotionButton.isChecked()) {
					hideSoftInput();
					mEmotionView.setVisibility(View.VISIBLE);
				} else {
					mEmotionView.setVisibility(View.GONE);
					showSoftInput();
				}
			}
		});
		return this;
	}

	private boolean isEmotionShown() {
		return mEmotionView != null && mEmotionView.getVisibility() == View.VISIBLE;
	}

	private void hideEmotionLayout() {
		if (mEmotionView != null) {
			mEmotionView.setVisibility(View.GONE);
		}
		if (mEmotionButton != null) {
			// Unchecking keeps the button in step with the hidden panel.
			mEmotionButton.setChecked(false);
		}
	}

	private void showSoftInput() {
		if (mEditText != null) {
			mEditText.requestFocus();
			mInputManager.showSoftInput(mEditText, 0);
		}
	}

	private void hideSoftInput() {
		// Uses the token of whichever view has focus, so the keyboard is hidden even when the
		// focus is not in the edit box; with no focus, nothing happens.
		View focus = mActivity.getCurrentFocus();
		if (focus != null) {
			mInputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}

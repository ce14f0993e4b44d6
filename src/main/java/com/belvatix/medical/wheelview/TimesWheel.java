/*
 * Builds two WheelViews of zero-padded numbers, 00 to 23 and 00 to 59, starts them at the current
 * time and joins their current texts. ScrollingListener registers one listener on both wheels, so
 * it hears each wheel's start and finish separately.
 */
package com.belvatix.medical.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Time of day as an hour wheel and a minute wheel side by side, read as "HH:mm".
 */
public class TimesWheel extends LinearLayout {
	private final WheelView hours;
	private final WheelView minutes;

	public TimesWheel(Context context) {
		this(context, null);
	}

	public TimesWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		hours = addWheel(context, 24);
		minutes = addWheel(context, 60);
		Calendar now = Calendar.getInstance();
		// Each item's index equals its number, so the Calendar hour and minute serve directly as
		// indexes.
		hours.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
		minutes.setCurrentItem(now.get(Calendar.MINUTE));
	}

	private WheelView addWheel(Context context, int count) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			values.add(String.format("%02d", i));
		}
		WheelView wheel = new WheelView(context);
		wheel.setItems(values);
		// Width 0 with weight 1 shares the row's width equally between the wheels.
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/**
	 * The listener hears both wheels.
	 */
	public void ScrollingListener(OnWheelScrollListener listener) {
		hours.addScrollingListener(listener);
		minutes.addScrollingListener(listener);
	}

	public String getTimes() {
		return hours.getCurrentText() + ":" + minutes.getCurrentText();
	}
}

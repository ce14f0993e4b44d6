package com.belvatix.medical.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date as year, month and day wheels, starting on today and read as "yyyy-MM-dd". The day wheel
 * always holds the days of the chosen month.
 */
public class DateWheel extends LinearLayout {
	private static final int FIRST_YEAR = 1920;

	public interface DateWheelSelectListener {
		/**
		 * Called with true each time the date under the wheels changes while they move, and with
		 * false when a wheel has come to rest.
		 */
		void onSelected(boolean scrolling);
	}

	private final WheelView years;
	private final WheelView months;
	private final WheelView days;
	private DateWheelSelectListener listener;

	public DateWheel(Context context) {
		this(context, null);
	}

	public DateWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		Calendar today = Calendar.getInstance();
		years = addWheel(context, FIRST_YEAR, today.get(Calendar.YEAR), "%d");
		months = addWheel(context, 1, 12, "%02d");
		days = addWheel(context, 1, 31, "%02d");
		years.setCurrentItem(today.get(Calendar.YEAR) - FIRST_YEAR);
		months.setCurrentItem(today.get(Calendar.MONTH));
		updateDays();
		days.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);

		WheelView.OnWheelChangedListener changed = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel != days) {
					updateDays();
				}
				if (listener != null) {
					listener.onSelected(true);
				}
			}
		};
		OnWheelScrollListener scrolled = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				if (listener != null) {
					listener.onSelected(false);
				}
			}
		};
		for (WheelView wheel : new WheelView[]{years, months, days}) {
			wheel.addChangingListener(changed);
			wheel.addScrollingListener(scrolled);
		}
	}

	private WheelView addWheel(Context context, int from, int to, String format) {
		WheelView wheel = new WheelView(context);
		wheel.setItems(numbers(from, to, format));
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private static List<String> numbers(int from, int to, String format) {
		List<String> values = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			values.add(String.format(format, i));
		}
		return values;
	}

	/**
	 * Refills the day wheel for the chosen year and month; a day past the month's end becomes its
	 * last day.
	 */
	private void updateDays() {
		Calendar month = Calendar.getInstance();
		month.clear();
		month.set(FIRST_YEAR + years.getCurrentItem(), months.getCurrentItem(), 1);
		int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (days.getItemsCount() != count) {
			days.setItems(numbers(1, count, "%02d"));
		}
	}

	public void setDateWheelSelectListener(DateWheelSelectListener listener) {
		this.listener = listener;
	}

	public String getYearMonthDay() {
		return years.getCurrentText() + "-" + months.getCurrentText() + "-" + days.getCurrentText();
	}
}

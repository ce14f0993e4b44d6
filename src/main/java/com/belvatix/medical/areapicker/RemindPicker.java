package com.belvatix.medical.areapicker;

import android.content.Context;
import android.util.AttributeSet;

import com.belvatix.medical.wheelview.OnWheelScrollListener;
import com.belvatix.medical.wheelview.WheelView;

import java.util.Arrays;

/**
 * Wheel for the kind of test a reminder is for. The server keeps the kind as remind_type, one
 * above the index into reminds.
 */
public class RemindPicker extends WheelView {

	public static final String[] reminds = {"排卵检测", "尿液检测"};

	public interface OnSelectListener {
		/** Called while the wheel moves, each time another kind turns into the centre band. */
		void selecting(int id, String text);

		/** Called when the wheel has come to rest. */
		void endSelect(int id, String text);
	}

	private OnSelectListener onSelectListener;

	public RemindPicker(Context context) {
		this(context, null);
	}

	public RemindPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setItems(Arrays.asList(reminds));
		addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (onSelectListener != null) {
					onSelectListener.selecting(getSelected(), getSelectedText());
				}
			}
		});
		addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				if (onSelectListener != null) {
					onSelectListener.endSelect(getSelected(), getSelectedText());
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener listener) {
		onSelectListener = listener;
	}

	public int getSelected() {
		return getCurrentItem();
	}

	public String getSelectedText() {
		return getCurrentText();
	}

	public void toSelect(int index) {
		setCurrentItem(index);
	}
}

package com.belvatix.medical.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Wheel for choosing a circle by name. Its indexes are one-based: the first item is 1, which is
 * how the publishing screens read them against their circle lists.
 */
public class CircleWheelView extends WheelView {

	public interface OnWheelViewListener {
		/**
		 * Called each time another item turns into the centre band.
		 */
		void onSelected(int selectedIndex, String item);
	}

	private OnWheelViewListener onWheelViewListener;

	public CircleWheelView(Context context) {
		this(context, null);
	}

	public CircleWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (onWheelViewListener != null) {
					onWheelViewListener.onSelected(getSeleted(), getSeletedItem());
				}
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		onWheelViewListener = listener;
	}

	public int getSeleted() {
		return getCurrentItem() + 1;
	}

	public String getSeletedItem() {
		return getCurrentText();
	}
}

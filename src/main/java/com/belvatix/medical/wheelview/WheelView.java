/*
 * Keeps a float scroll position and derives the current index from it by rounding. During touches
 * and settling, moveBy changes the position and fires change listeners; settleTo animates to an
 * item through moveBy and reports the end of scrolling. Touch handling tracks velocity, starts
 * scrolling once movement passes the touch slop, and on release picks a target from the tap point
 * or a fling estimate. setItems and setCurrentItem jump straight to an index and cancel any settle
 * animation.
 */
package com.belvatix.medical.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. The items scroll under a fixed centre band and the one resting there is
 * the current item. Dragging or flinging moves the wheel, tapping an item above or below the band
 * turns it there; on release it settles on the nearest item.
 */
public class WheelView extends View {

	/**
	 * Told whenever the item under the centre band changes, also while the wheel is still moving.
	 */
	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	/**
	 * The default height shows five rows: the centre band and two above and below it.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private final List<String> items = new ArrayList<String>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * 2.2 times the 17sp text size, fixed at construction.
	 */
	private final float itemHeight;

	/**
	 * Index of the item nearest the centre band; it starts at 0 and follows pos.
	 */
	private int current;
	/** Scroll position in pixels: item i sits in the centre band when pos == i * itemHeight. */
	private float pos;
	/**
	 * Last applied touch Y, so each move applies only the distance since then.
	 */
	private float lastY;
	/**
	 * Set by startScrolling and cleared only when a settle ends uncancelled, so a touch that
	 * interrupts settling fires no second start.
	 */
	private boolean scrolling;
	private VelocityTracker velocityTracker;
	private ValueAnimator settleAnimator;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
		itemHeight = textSize * 2.2f;
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setItems(List<String> list) {
		items.clear();
		items.addAll(list);
		stopSettling();
		// The old index is kept when it still fits, otherwise it is clamped to the last item: a
		// day wheel at index 30 given 28 items moves to 27. An empty list gives index 0.
		int index = Math.max(0, Math.min(current, items.size() - 1));
		pos = index * itemHeight;
		setCurrent(index);
		requestLayout();
		invalidate();
	}

	public int getItemsCount() {
		return items.size();
	}

	public int getCurrentItem() {
		return current;
	}

	/**
	 * The text of the current item, or "" while the wheel has no items.
	 */
	public String getCurrentText() {
		return items.isEmpty() ? "" : items.get(current);
	}

	public void setCurrentItem(int index) {
		stopSettling();
		index = Math.max(0, Math.min(index, items.size() - 1));
		pos = index * itemHeight;
		setCurrent(index);
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void setCurrent(int index) {
		// Negative or unchanged indexes are ignored, so listeners hear only real changes.
		if (index < 0 || index == current) {
			return;
		}
		int old = current;
		current = index;
		// Iterates a copy so a listener can add listeners during the callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred size is 2.5 items wide and five tall; resolveSize lets an exact or at-most
		// parent spec override it.
		int width = resolveSize((int) (itemHeight * 2.5f), widthMeasureSpec);
		int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centreY = getHeight() / 2f;
		canvas.drawLine(0, centreY - itemHeight / 2, getWidth(), centreY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centreY + itemHeight / 2, getWidth(), centreY + itemHeight / 2, linePaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Offset from a row's centre to its baseline, so text sits vertically centred on y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		for (int i = 0; i < items.size(); i++) {
			// Row i is centred when pos equals i * itemHeight; a larger pos moves the items up.
			float y = centreY + i * itemHeight - pos;
			// Rows more than one item outside the view are skipped.
			if (y < -itemHeight || y > getHeight() + itemHeight) {
				continue;
			}
			textPaint.setColor(i == current ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xAA, 0xAA, 0xAA));
			canvas.drawText(items.get(i), getWidth() / 2f, y + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty wheel does not consume touches.
		if (items.isEmpty()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any settle mid-way; pos stays where it was.
			stopSettling();
			lastY = event.getY();
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			// The parent is asked not to intercept, so a scrolling container does not take the
			// vertical drag.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
			}
			// Under the touch slop the gesture still counts as a tap; lastY is not updated here,
			// so the first applied move includes the slop distance.
			if (!scrolling && Math.abs(event.getY() - lastY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				return true;
			}
			float dy = event.getY() - lastY;
			lastY = event.getY();
			startScrolling();
			moveBy(dy);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float fling = 0;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				fling = velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
			}
			// Examples with itemHeight 50 and a 250 px view: a tap at y 190 with pos 100 gives
			// round(165 / 50) = 3; a fling of -2000 px/s with pos 500 gives round(800 / 50) = 16.
			int target;
			if (!scrolling) {
				// A tap: the item under the finger turns to the centre band.
				target = Math.round((pos + event.getY() - getHeight() / 2f) / itemHeight);
			} else {
				// A fling carries the wheel on for about a sixth of a second at the release speed.
				target = Math.round((pos - fling * 0.15f) / itemHeight);
			}
			// Called for taps too, so every release reports a start before the settle's finish.
			startScrolling();
			settleTo(target);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		scrolling = false;
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}

	/**
	 * Moves the items down by dy pixels (up when negative), at most half an item past either end.
	 */
	private void moveBy(float dy) {
		// Position of the last item; 0 for an empty list.
		float max = Math.max(0, items.size() - 1) * itemHeight;
		// pos minus dy, because dragging down brings earlier items into the band.
		pos = Math.max(-itemHeight / 2, Math.min(max + itemHeight / 2, pos - dy));
		// The index follows the rounded position during drags, so change listeners fire
		// mid-gesture.
		setCurrent(Math.max(0, Math.min(items.size() - 1, Math.round(pos / itemHeight))));
		invalidate();
	}

	private void settleTo(int target) {
		// Clamped so a fling past either end settles on the first or last item.
		target = Math.max(0, Math.min(items.size() - 1, target));
		final float from = pos;
		final float to = target * itemHeight;
		settleAnimator = ValueAnimator.ofFloat(from, to);
		settleAnimator.setDuration(200);
		settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame moves by the gap between pos and the animated value, so the change
				// passes through moveBy and its listeners.
				moveBy(pos - (Float) animation.getAnimatedValue());
			}
		});
		settleAnimator.addListener(new AnimatorListenerAdapter() {
			// cancel() also leads to onAnimationEnd, so the flag tells the two apart.
			boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				settleAnimator = null;
				if (!cancelled) {
					// Snaps exactly onto the target in case the last frame left a gap, then ends
					// scrolling.
					moveBy(pos - to);
					finishScrolling();
				}
			}
		});
		settleAnimator.start();
	}

	private void stopSettling() {
		if (settleAnimator != null) {
			// Cancelling skips finishScrolling, so scrolling stays true until a later settle
			// completes.
			settleAnimator.cancel();
			settleAnimator = null;
		}
	}
}

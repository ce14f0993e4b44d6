// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library): a vertical
// layout holding the refreshable view. Dragging down at its top (Mode PULL_FROM_START/BOTH) or up at its end
// (PULL_FROM_END/BOTH) by more than REFRESH_DISTANCE_DP starts a refresh: a progress bar shows at that edge and
// the OnRefreshListener2 is called; onRefreshComplete() hides it again. No custom XML attributes are read.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	static final int REFRESH_DISTANCE_DP = 60;

	/**
	 * Unlike the library's Mode, this enum has no MANUAL_REFRESH_ONLY, and the stub offers no
	 * setRefreshing() to start a refresh from code.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	final FrameLayout refreshableViewWrapper;
	private final ProgressBar headerProgress;
	private final ProgressBar footerProgress;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;
	private boolean pulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerProgress = new ProgressBar(context);
		footerProgress = new ProgressBar(context);
		headerProgress.setVisibility(GONE);
		footerProgress.setVisibility(GONE);
		refreshableView = createRefreshableView(context, attrs);
		refreshableViewWrapper = new FrameLayout(context);
		refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(headerProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its very first content at the top. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its very last content at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void onRefreshComplete() {
		// The progress bars are hidden at once, while the library scrolls its loading layout back
		// out of view.
		refreshing = false;
		headerProgress.setVisibility(GONE);
		footerProgress.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// Any vertical move in an allowed direction takes the gesture, with no touch-slop
			// threshold as the library applies. Nothing follows the finger, while the library
			// drags its loading header into view as the user pulls.
			pulling = (dy > 0 && mode.allowsStart() && isReadyForPullStart())
					|| (dy < 0 && mode.allowsEnd() && isReadyForPullEnd());
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			pulling = false;
			float dy = ev.getY() - downY;
			float distance = REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
			if (dy >= distance && mode.allowsStart() && isReadyForPullStart()) {
				startRefresh(true);
			} else if (-dy >= distance && mode.allowsEnd() && isReadyForPullEnd()) {
				startRefresh(false);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void startRefresh(boolean fromStart) {
		refreshing = true;
		(fromStart ? headerProgress : footerProgress).setVisibility(VISIBLE);
		if (listener != null) {
			if (fromStart) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}
}

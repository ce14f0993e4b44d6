/*
 * Adds a per-row swipe menu to ListView: setAdapter wraps the app's adapter in MenuAdapter, which
 * wraps every row view in a MenuRow holding the content plus a strip of buttons laid out past its
 * right edge. onInterceptTouchEvent and onTouchEvent decide whether a gesture is a sideways drag,
 * scroll touchRow by the finger's travel and, on release, settle it open or closed, remembering an
 * open row in openRow. The gesture fields are set again whenever an ACTION_DOWN reaches
 * onInterceptTouchEvent. A row gets its menu once when built, so setMenuCreator belongs before the
 * list fills.
 */
package com.belvatix.medical.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows slide left under the finger to uncover a menu of buttons built by the
 * SwipeMenuCreator. A row swiped past half its menu stays open; touching elsewhere closes it, and
 * a tap on a button closes it and tells the OnMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Distance in pixels a finger must move before a drag counts; isSideways also requires the
	 * horizontal move to exceed the vertical one.
	 */
	private final int touchSlop;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * touchRow is the MenuRow under the current gesture's down point, or null; openRow is the row
	 * last settled open, and a down anywhere but on its buttons closes it before another row can
	 * be swiped.
	 */
	private MenuRow touchRow, openRow;
	private float downX, downY;
	/**
	 * The row's scroll offset at the down point, so a drag on an already open row continues from
	 * its open position instead of jumping back to 0.
	 */
	private int startScroll;
	/**
	 * swiping marks a gesture taken over as a horizontal drag; swallow marks a gesture whose down
	 * only closed the open row, so every later event of it is consumed and never reaches list
	 * clicks or scrolling.
	 */
	private boolean swiping, swallow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Only rows built after this call get menus from it; recycled rows keep the menu they were
	 * built with.
	 */
	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	/**
	 * Called with the row's adapter position, its SwipeMenu and the tapped button's index; with no
	 * listener a tap only closes the row.
	 */
	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// openRow would otherwise point at a row from the old adapter's views.
		openRow = null;
		// null is passed through unwrapped; any other adapter makes every row the list receives a
		// MenuRow.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/**
	 * pointToPosition gives an adapter position and subtracting getFirstVisiblePosition turns it
	 * into a child index, e.g. position 12 with the first visible at 10 is child 2; header or
	 * footer views are not MenuRows and give null.
	 */
	private MenuRow rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	/**
	 * Only a gesture that began on a MenuRow can qualify; with a slop of 16, a move of dx 20, dy
	 * 10 counts, while dx 20, dy 25 does not.
	 */
	private boolean isSideways(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		return touchRow != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			swallow = false;
			touchRow = rowAt(downX, downY);
			if (openRow != null && !(openRow == touchRow && openRow.isOnMenu(downX))) {
				// A touch anywhere but on the open row's buttons only closes it.
				openRow.close();
				openRow = null;
				swallow = true;
				return true;
			}
			// A down on no MenuRow stores 0, and isSideways then never fires because touchRow is
			// null.
			startScroll = touchRow == null ? 0 : touchRow.getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepting a sideways MOVE sends the rest of the gesture to onTouchEvent and an
			// ACTION_CANCEL to the child that had it, so a row's own click does not fire after a
			// swipe.
			if (isSideways(ev)) {
				swiping = true;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swallow) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// When no child took the down, later events skip onInterceptTouchEvent and arrive
			// here, so the sideways check runs again; the list's own handling gets a copied
			// ACTION_CANCEL so it drops its pressed row and any pending click or scroll.
			if (!swiping && isSideways(ev)) {
				swiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				// The row follows the finger from where it started: with startScroll 0, downX 300
				// and x now 220 it scrolls to 80, which swipeTo clamps to between 0 and the menu
				// width.
				touchRow.swipeTo((int) (startScroll + downX - ev.getX()));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release or cancel, settle picks open or closed, and the event is consumed so the
			// list does not treat the drag as a click.
			if (swiping) {
				swiping = false;
				if (touchRow.settle()) {
					openRow = touchRow;
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A list row with its menu laid out just past its right edge; scrolling the row uncovers it.
	 */
	private class MenuRow extends ViewGroup {
		final View content;
		final LinearLayout menuView;
		final SwipeMenu menu;
		/**
		 * Rewritten by MenuAdapter.getView on every bind, so a recycled row reports its current
		 * item to the click listener.
		 */
		int position;

		MenuRow(View content, SwipeMenu menu) {
			super(content.getContext());
			this.content = content;
			this.menu = menu;
			menuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = menu.getMenuItems();
			// One TextView per SwipeMenuItem in list order; i is captured as index so the listener
			// learns which button was tapped, e.g. the second item gives 1.
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setBackground(item.getBackground());
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row is closed and openRow cleared before the listener runs, so the
						// listener finds no row open.
						close();
						openRow = null;
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(position, MenuRow.this.menu, index);
						}
					}
				});
				// Width comes from the item in pixels; the height fills the strip, which onMeasure
				// fixes to the content's height.
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			// content becomes child 0 and menuView child 1; onLayout places them side by side.
			addView(content);
			addView(menuView);
		}

		/**
		 * Valid only after a measure pass; before the first onMeasure it is 0, so swipeTo clamps
		 * every drag to 0.
		 */
		int menuWidth() {
			return menuView.getMeasuredWidth();
		}

		/**
		 * True when x falls on the uncovered strip: with width 1080 and scroll 240 the strip
		 * starts at 840, so x 900 counts and x 800 does not; a closed row never counts.
		 */
		boolean isOnMenu(float x) {
			return getScrollX() > 0 && x > getWidth() - getScrollX();
		}

		void swipeTo(int x) {
			scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
		}

		/** Opens the menu fully or closes it, whichever is nearer; true if it is left open. */
		boolean settle() {
			// With a 240 px menu the threshold is 120, so scroll 121 opens and scroll 120 closes.
			boolean open = getScrollX() > menuWidth() / 2;
			scrollTo(open ? menuWidth() : 0, 0);
			return open;
		}

		void close() {
			scrollTo(0, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A content view with a fixed positive height in its layout params is measured at
			// exactly that height; otherwise it gets the list's own height spec.
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			int childHeightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
			content.measure(widthMeasureSpec, childHeightSpec);
			int height = content.getMeasuredHeight();
			// An UNSPECIFIED width lets the strip be as wide as its buttons together, e.g. two 120
			// px items make 240; the row itself takes only the content's width.
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(content.getMeasuredWidth(), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// menuView starts at the content's right edge, outside the row's bounds, so it shows
			// only while scrollX is above 0.
			content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
			menuView.layout(content.getMeasuredWidth(), 0, content.getMeasuredWidth() + menuView.getMeasuredWidth(),
					content.getMeasuredHeight());
		}
	}

	/**
	 * Hands the list the app's rows, each wrapped in a MenuRow.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		/**
		 * The app's adapter, which getWrappedAdapter returns and every other method forwards to.
		 */
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			// A recycled MenuRow hands its inner content back to the app's adapter for reuse; if
			// the adapter returns a different view, a new MenuRow is built around it with the old
			// menu.
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				View content = mAdapter.getView(position, row.content, row);
				if (content != row.content) {
					row = new MenuRow(content, row.menu);
				}
				// Resets the scroll so a row recycled while open does not show its menu on another
				// item.
				row.close();
			} else {
				// Each new row gets its own SwipeMenu from the creator; with no creator the menu
				// is empty, its width 0, and a swipe uncovers nothing.
				SwipeMenu menu = new SwipeMenu();
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new MenuRow(mAdapter.getView(position, null, parent), menu);
			}
			row.position = position;
			return row;
		}

		/**
		 * These methods forward unchanged, so positions, ids and view types match the app's
		 * adapter and ListView recycles MenuRows only within the app's view types.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}

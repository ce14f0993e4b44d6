// Stand-in for the swipe-menu ListView (com.handmark.pulltorefresh.library.SwipeMenuListView). Each row shows the
// adapter's view with, at its right, the menu the SwipeMenuCreator builds for the row's view type. The menu is
// hidden until the row is swiped left (and hides when swiped right or another row opens); tapping a menu
// button calls OnMenuItemClickListener.onMenuItemClick(position, menu, index), and the menu closes unless that
// returns true.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private float downX, downY;
	private int touchPosition = INVALID_POSITION;
	private RowLayout openRow;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onTouchEvent(ev);
	}

	/** Opens or closes the touched row's menu on a horizontal swipe; true once the swipe was taken. */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		// A new touch leaves an open menu open, whereas the library closes it when the touch lands
		// on a different row.
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			touchPosition = pointToPosition((int) downX, (int) downY);
			return false;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (touchPosition == INVALID_POSITION || Math.abs(dx) <= slop || Math.abs(dx) <= Math.abs(dy)) {
				return false;
			}
			View child = getChildAt(touchPosition - getFirstVisiblePosition());
			if (child instanceof RowLayout) {
				RowLayout row = (RowLayout) child;
				// Once a move passes the touch slop, the whole menu is shown or hidden at once.
				// The library's row instead slides its content with the finger and, on release,
				// animates open only if it was pulled past half the menu's width.
				if (dx < 0) {
					if (openRow != null && openRow != row) {
						openRow.setMenuShown(false);
					}
					row.setMenuShown(true);
					openRow = row;
				} else {
					row.setMenuShown(false);
				}
			}
			return true;
		default:
			return false;
		}
	}

	/** A row: the adapter's view and its menu side by side. */
	private class RowLayout extends LinearLayout {
		final LinearLayout menuView;
		View content;
		int position;
		SwipeMenu menu;

		RowLayout(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			menuView = new LinearLayout(context);
			menuView.setVisibility(GONE);
		}

		void bind(View newContent, int position, int viewType) {
			if (content != newContent) {
				removeAllViews();
				content = newContent;
				addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
				addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			this.position = position;
			setMenuShown(false);
			menuView.removeAllViews();
			menu = new SwipeMenu(viewType);
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			for (int i = 0; i < menu.items.size(); i++) {
				menuView.addView(createButton(menu.items.get(i), i));
			}
		}

		void setMenuShown(boolean shown) {
			menuView.setVisibility(shown ? VISIBLE : GONE);
			if (!shown && openRow == this) {
				openRow = null;
			}
		}

		private View createButton(SwipeMenuItem item, final int index) {
			LinearLayout button = new LinearLayout(getContext());
			button.setOrientation(VERTICAL);
			button.setGravity(Gravity.CENTER);
			button.setBackground(item.background);
			button.setLayoutParams(new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			if (item.icon != 0) {
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(item.icon);
				button.addView(icon);
			}
			if (item.title != null) {
				TextView title = new TextView(getContext());
				title.setText(item.title);
				title.setTextColor(item.titleColor);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				title.setGravity(Gravity.CENTER);
				button.addView(title);
			}
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = onMenuItemClickListener != null
							&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						setMenuShown(false);
					}
				}
			});
			return button;
		}
	}

	/** Wraps the app's adapter so that each of its rows comes inside a RowLayout. */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(getContext());
			View content = adapter.getView(position, row.content, parent);
			if (content.getParent() instanceof ViewGroup && content.getParent() != row) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			row.bind(content, position, adapter.getItemViewType(position));
			return row;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}

// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter (com.chad.library.adapter.base): a
// RecyclerView adapter over a list of items, one layout per item bound by convert(). While the list is empty an
// empty view set by setEmptyView() is shown. With a load-more listener, a footer row follows the items; when it
// comes into view the listener is asked for more, and loadMoreComplete / loadMoreEnd / loadMoreFail set what it
// shows next (tapping the failed footer asks again). Holders are plain BaseViewHolders.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

	public interface RequestLoadMoreListener {
		void onLoadMoreRequested();
	}

	public interface OnItemClickListener {
		void onItemClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface OnItemChildClickListener {
		void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface OnItemChildLongClickListener {
		boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
	}

	private static final int EMPTY_VIEW = 0x555, LOADING_VIEW = 0x222;
	private static final int LOAD_IDLE = 0, LOAD_LOADING = 1, LOAD_FAIL = 2, LOAD_END = 3;

	protected Context mContext;
	private final int layoutResId;
	private List<T> data = new ArrayList<T>();
	private FrameLayout emptyLayout;
	private RequestLoadMoreListener loadMoreListener;
	private int loadState = LOAD_IDLE;
	private boolean loadEndGone;
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;
	OnItemChildClickListener onItemChildClickListener;
	OnItemChildLongClickListener onItemChildLongClickListener;

	public BaseQuickAdapter(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	protected abstract void convert(K helper, T item);

	public List<T> getData() {
		return data;
	}

	public void setNewData(List<T> newData) {
		data = newData == null ? new ArrayList<T>() : newData;
		loadState = LOAD_IDLE;
		notifyDataSetChanged();
	}

	public void addData(Collection<? extends T> newData) {
		int start = data.size();
		data.addAll(newData);
		if (start == 0) {
			notifyDataSetChanged();
		} else {
			notifyItemRangeInserted(start, newData.size());
		}
	}

	public void remove(int position) {
		data.remove(position);
		if (data.isEmpty()) {
			notifyDataSetChanged();
		} else {
			notifyItemRemoved(position);
		}
	}

	public void setEmptyView(View emptyView) {
		if (emptyLayout == null) {
			emptyLayout = new FrameLayout(emptyView.getContext());
			emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		emptyLayout.removeAllViews();
		if (emptyView.getParent() instanceof ViewGroup) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		emptyLayout.addView(emptyView);
		notifyDataSetChanged();
	}

	public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
		// The recyclerView argument is ignored in this stub, whereas the library also binds the
		// adapter to that RecyclerView when it is not yet attached.
		this.loadMoreListener = listener;
		notifyDataSetChanged();
	}

	public void loadMoreComplete() {
		setLoadState(LOAD_IDLE);
	}

	public void loadMoreEnd() {
		loadMoreEnd(false);
	}

	/** No more data: the footer says so, or with gone = true it is removed. */
	public void loadMoreEnd(boolean gone) {
		loadEndGone = gone;
		setLoadState(LOAD_END);
	}

	public void loadMoreFail() {
		setLoadState(LOAD_FAIL);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
	}

	public void setOnItemChildClickListener(OnItemChildClickListener listener) {
		onItemChildClickListener = listener;
	}

	public void setOnItemChildLongClickListener(OnItemChildLongClickListener listener) {
		onItemChildLongClickListener = listener;
	}

	private boolean showsEmptyView() {
		return data.isEmpty() && emptyLayout != null;
	}

	private boolean hasFooter() {
		return loadMoreListener != null && !data.isEmpty() && !(loadState == LOAD_END && loadEndGone);
	}

	private void setLoadState(int state) {
		boolean hadFooter = hasFooter();
		loadState = state;
		if (hadFooter != hasFooter()) {
			notifyDataSetChanged();
		} else if (hadFooter) {
			notifyItemChanged(data.size());
		}
	}

	@Override
	public int getItemCount() {
		if (showsEmptyView()) {
			return 1;
		}
		return data.size() + (hasFooter() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (showsEmptyView()) {
			return EMPTY_VIEW;
		}
		return position < data.size() ? 0 : LOADING_VIEW;
	}

	@SuppressWarnings("unchecked")
	@Override
	public K onCreateViewHolder(ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		if (viewType == EMPTY_VIEW) {
			if (emptyLayout.getParent() instanceof ViewGroup) {
				((ViewGroup) emptyLayout.getParent()).removeView(emptyLayout);
			}
			return (K) new BaseViewHolder(emptyLayout);
		}
		if (viewType == LOADING_VIEW) {
			TextView footer = new TextView(mContext);
			footer.setGravity(Gravity.CENTER);
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			footer.setPadding(pad, pad, pad, pad);
			footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadState == LOAD_FAIL) {
						requestMore();
					}
				}
			});
			return (K) new BaseViewHolder(footer);
		}
		// Item holders here are always plain BaseViewHolder instances cast to K, whereas the
		// library creates the subclass's own K type by reflection.
		final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
		holder.adapter = this;
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getBindingAdapterPosition());
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(
						BaseQuickAdapter.this, v, holder.getBindingAdapterPosition());
			}
		});
		return (K) holder;
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		int type = holder.getItemViewType();
		if (type == EMPTY_VIEW) {
			return;
		}
		if (type == LOADING_VIEW) {
			TextView footer = (TextView) holder.itemView;
			if (loadState == LOAD_IDLE) {
				// the footer came into view: ask for more once the current layout pass is over
				loadState = LOAD_LOADING;
				footer.post(new Runnable() {
					@Override
					public void run() {
						loadMoreListener.onLoadMoreRequested();
					}
				});
			}
			// The footer is a bare TextView with fixed texts in this stub, while the library shows
			// its load-more layout with separate loading, failed and end views.
			footer.setText(loadState == LOAD_FAIL ? "加载失败，点击重试" : loadState == LOAD_END ? "没有更多数据了" : "正在加载…");
			return;
		}
		convert(holder, data.get(position));
	}

	private void requestMore() {
		setLoadState(LOAD_LOADING);
		loadMoreListener.onLoadMoreRequested();
	}
}

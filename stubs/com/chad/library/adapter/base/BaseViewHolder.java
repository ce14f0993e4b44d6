// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder (com.chad.library.adapter.base): a RecyclerView
// holder with view lookup, chained setters and child click registration.
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	BaseQuickAdapter<?, ?> adapter;

	public BaseViewHolder(View view) {
		super(view);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public BaseViewHolder setText(int viewId, CharSequence value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	public BaseViewHolder setTextColor(int viewId, int textColor) {
		TextView view = getView(viewId);
		view.setTextColor(textColor);
		return this;
	}

	/** Clicks on these child views go to the adapter's OnItemChildClickListener. */
	public BaseViewHolder addOnClickListener(int... viewIds) {
		for (int id : viewIds) {
			getView(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter != null && adapter.onItemChildClickListener != null) {
						adapter.onItemChildClickListener.onItemChildClick(adapter, v, getBindingAdapterPosition());
					}
				}
			});
		}
		return this;
	}

	/** Long clicks on these child views go to the adapter's OnItemChildLongClickListener. */
	public BaseViewHolder addOnLongClickListener(int... viewIds) {
		for (int id : viewIds) {
			getView(id).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return adapter != null && adapter.onItemChildLongClickListener != null
							&& adapter.onItemChildLongClickListener.onItemChildLongClick(adapter, v,
									getBindingAdapterPosition());
				}
			});
		}
		return this;
	}
}

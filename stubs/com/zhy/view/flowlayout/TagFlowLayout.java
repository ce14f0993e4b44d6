// Stand-in for the FlowLayout library's TagFlowLayout (com.zhy.view.flowlayout): shows one view per tag of its
// TagAdapter; tapping a tag toggles its selection (shown through the view's selected state), and
// getSelectedList() gives the selected positions. Selection starts from the adapter's selected list.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

	private TagAdapter<?> adapter;
	private final Set<Integer> selected = new HashSet<Integer>();

	public TagFlowLayout(Context context) {
		this(context, null);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TagAdapter<?> adapter) {
		this.adapter = adapter;
		adapter.layout = this;
		populate();
	}

	public Set<Integer> getSelectedList() {
		return new HashSet<Integer>(selected);
	}

	void populate() {
		removeAllViews();
		selected.clear();
		addTagViews(adapter);
	}

	private <T> void addTagViews(TagAdapter<T> adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View tag = adapter.getView(this, i, adapter.getItem(i));
			boolean checked = adapter.checkedPositions.contains(i);
			if (checked) {
				selected.add(i);
			}
			tag.setSelected(checked);
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!selected.remove(position)) {
						selected.add(position);
					}
					tag.setSelected(selected.contains(position));
				}
			});
			addView(tag);
		}
	}
}

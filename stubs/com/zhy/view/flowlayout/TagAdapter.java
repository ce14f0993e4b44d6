// Stand-in for the FlowLayout library's TagAdapter (com.zhy.view.flowlayout): the tags of a TagFlowLayout, the
// view of each, and the positions selected when the tags are (re)built.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

	private final List<T> datas;
	final Set<Integer> checkedPositions = new HashSet<Integer>();
	TagFlowLayout layout;

	public TagAdapter(List<T> datas) {
		this.datas = datas;
	}

	public abstract View getView(FlowLayout parent, int position, T t);

	public void setSelectedList(Set<Integer> set) {
		checkedPositions.clear();
		if (set != null) {
			checkedPositions.addAll(set);
		}
		notifyDataChanged();
	}

	/** Rebuilds the tag views of the layout showing this adapter. */
	public void notifyDataChanged() {
		if (layout != null) {
			layout.populate();
		}
	}

	int getCount() {
		return datas == null ? 0 : datas.size();
	}

	T getItem(int position) {
		return datas.get(position);
	}
}

/*
 * Lists PageTopModle names, showing a hot marker only for hot items, in a recycled item_pagetop
 * row whose text views are cached in a viewHolder tag.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.PageTopModle;

import java.util.ArrayList;

public class PageTopAdapter extends BaseAdapter {
	private Activity mActivity;
	private ArrayList<PageTopModle> mList;

	public PageTopAdapter(ArrayList<PageTopModle> mList, Activity mActivity) {
		this.mList = mList;
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return (mList != null) ? mList.size() : 0;
	}

	@Override
	public PageTopModle getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		// Only new rows are inflated; recycled ones reuse their tagged holder.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.item_pagetop,
					null);
			holder = new viewHolder();
			holder._title = (TextView) convertView.findViewById(R.id.item_page_title);
			holder._isHot = (TextView) convertView.findViewById(R.id.item_page_isHot);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// Logs every row bind with its position at error level.
		Log.e("TAG", "TAG" + position);
		PageTopModle model = mList.get(position);
		holder._title.setText(model.getName());
		// INVISIBLE rather than GONE keeps the marker's space reserved in the row when the item is
		// not hot.
		holder._isHot.setVisibility(model.isHot() == true ? View.VISIBLE : View.INVISIBLE);
		
		
		return convertView;
	}

	private class viewHolder {
		private TextView _title, _isHot;
	}
}

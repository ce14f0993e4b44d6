/*
 * Fills a text-only list with one row per string and marks the row at position flag minus 1 as
 * selected. The selected row gets its indicator image and the selected background. Every other row
 * hides the image and gets the unselected background. Rows are recycled through ExHolder tags, so
 * both branches must reset each property.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatix.medical.activity.R;

public class ExplainListAdapter extends BaseAdapter {

	private String[] strs;
	/**
	 * One-based selection; for example, a flag of 1 marks the first row and a flag of 0 marks
	 * none.
	 */
	private int flag;
	private Activity mContext;

	public ExplainListAdapter(Activity context, String[] strs, int flag) {
		this.strs = strs;
		this.flag = flag;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The row count comes from strs alone.
		return strs.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExHolder holder = null;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_explain_list, null);
			holder = new ExHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ExHolder) convertView.getTag();
		}
		holder.text.setText(strs[position]);
		if (flag - 1 == position) {
			holder.img.setVisibility(View.VISIBLE);
			holder.layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.explain_listblue_selected));
		} else {
			// INVISIBLE rather than GONE keeps the image's space, so the text does not shift
			// between selected and unselected rows.
			holder.img.setVisibility(View.INVISIBLE);
			holder.layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.explain_listblue_unselect));
		}
		return convertView;
	}

	class ExHolder {
		TextView text;
		ImageView img;
		RelativeLayout layout;

		public ExHolder(View v) {
			text = (TextView) v.findViewById(R.id.explain_listitem_text);
			img = (ImageView) v.findViewById(R.id.expalin_listitem_img);
			layout = (RelativeLayout) v.findViewById(R.id.explain_listitem_layout);
		}
	}
}

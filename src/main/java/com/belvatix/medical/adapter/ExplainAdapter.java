/*
 * Fills a grid with one cell per string, showing each text beside the drawable at the same index
 * in images. Views are recycled through ExHolder tags. flag is one-based. The cell at position
 * flag minus 1 gets the selected background and every other cell gets the unselected one. A flag
 * of 0, or one above the count, highlights nothing.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatix.medical.activity.R;

public class ExplainAdapter extends BaseAdapter {

	private String[] strs;
	/**
	 * Read at the same positions as strs, so it needs at least as many entries.
	 */
	private int[] images;
	/**
	 * One-based selection, so a flag of 3 highlights position 2.
	 */
	private int flag;
	private Activity mContext;

	public ExplainAdapter(Activity context, String[] strs, int[] imgs, int flag) {
		this.strs = strs;
		this.images = imgs;
		this.flag = flag;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return strs.length;
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not provided; callers are expected to work from the position alone.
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
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_explain_grid, null);
			holder = new ExHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ExHolder) convertView.getTag();
		}
		holder.text.setText(strs[position]);
		holder.img.setImageResource(images[position]);
		// Both branches set a background so a recycled cell never keeps a highlight from an
		// earlier position.
		if (flag - 1 == position) {
			holder.layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.explain_seleted_backg));
		} else {
			holder.layout.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.explain_listblue_unselect));
		}
		return convertView;
	}

	class ExHolder {
		TextView text;
		ImageView img;
		LinearLayout layout;

		public ExHolder(View v) {
			text = (TextView) v.findViewById(R.id.explain_griditem_text);
			img = (ImageView) v.findViewById(R.id.explain_griditem_img);
			layout = (LinearLayout) v.findViewById(R.id.explain_griditem_btn);
		}
	}
}

/*
 * Shows a list of comments with one TextView per row, whose text comes from EmoJiUtils.parseEmoJi
 * applied to each comment model; rows are recycled through a tag-cached Holder.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.CommentModle;
import com.belvatix.medical.utils.EmoJiUtils;

import java.util.ArrayList;

public class Comment2Adapter extends BaseAdapter {
	private ArrayList<CommentModle> mList;
	private Activity mContext;

	public Comment2Adapter(Activity mContext, ArrayList<CommentModle> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// The list must not be null; an empty list gives no rows.
		return mList.size();
	}

	@Override
	public CommentModle getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item2_comment, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// parseEmoJi receives the whole comment model and the target view, and returns the text to
		// display.
		holder.tx.setText(EmoJiUtils.parseEmoJi(mContext,mList.get(position),holder.tx));
		
		return convertView;
	}
	
	ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#389fe3"));


	class Holder {
		private TextView tx;

		public Holder(View view) {
			tx = (TextView) view.findViewById(R.id.item2_comment_textview);
		}

	}
}

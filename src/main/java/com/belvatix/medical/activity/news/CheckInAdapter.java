/*
 * Fills ranking rows from a list of CheckModle items, showing each item's account, check time and
 * rank in the row's three text views. The first row is drawn in blue and all other rows in black.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.CheckModle;

import java.util.ArrayList;

public class CheckInAdapter extends BaseAdapter {
	ArrayList<CheckModle> lists;
	Activity mContext;

	public CheckInAdapter(Activity context, ArrayList<CheckModle> list) {
		lists = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return lists != null ? lists.size() : 0;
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
		Holder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_fragmet_ranklist, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both branches set colours explicitly, because a recycled view could still carry the blue
		// colours from row 0.
		if(position == 0){
			holder.account.setTextColor(mContext.getResources().getColor(R.color.blue_task));
			holder.days.setTextColor(mContext.getResources().getColor(R.color.blue_task));
			holder.rank.setTextColor(mContext.getResources().getColor(R.color.blue_task));
		}else{
			holder.account.setTextColor(mContext.getResources().getColor(R.color.black_text));
			holder.days.setTextColor(mContext.getResources().getColor(R.color.black_text));
			holder.rank.setTextColor(mContext.getResources().getColor(R.color.black_text));
		}

		CheckModle modle = lists.get(position);
		holder.account.setText(modle.getAccount());
		// The days field shows the model's check time value.
		holder.days.setText(modle.getCheck_time());
		holder.rank.setText(modle.getCheck_rank());
		return convertView;
	}

	private class Holder {
		private TextView days, account, rank;

		public Holder(View convertView) {
			account = (TextView) convertView.findViewById(R.id.rank_account);
			rank = (TextView) convertView.findViewById(R.id.rank_number);
			days = (TextView) convertView.findViewById(R.id.rank_day);
		}
	}
}

/*
 * Shows NewsModle titles as a numbered list in a recycled item_pagetop row, with the row's text
 * views cached in a viewHolder tag.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.NewsModle;

import java.util.ArrayList;

public class KefuQuestionAdapter extends BaseAdapter {
    private Activity mActivity;
    private ArrayList<NewsModle> mList;

    public KefuQuestionAdapter(ArrayList<NewsModle> mList, Activity mActivity) {
        this.mList = mList;
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public NewsModle getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        // Only new rows are inflated; recycled ones reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(
                    R.layout.item_pagetop, null);
            holder = new viewHolder();
            holder._title = (TextView) convertView
                    .findViewById(R.id.item_page_title);
            holder._isHot = (TextView) convertView
                    .findViewById(R.id.item_page_isHot);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        NewsModle model = mList.get(position);
        // Numbering starts at 1 and is joined to the title with an ideographic comma, e.g.
        // position 0 with title "Fees" shows "1、Fees".
        holder._title.setText((position + 1) + "\u3001" + model.getTitle());
        return convertView;
    }

    private class viewHolder {
        private TextView _title, _isHot;
    }
}

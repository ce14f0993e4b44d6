/*
 * Shows each `CircleModle`'s circle name in a row holding a single text view. The inflater is
 * fetched once in the constructor and reused for each new row, and rows are recycled through a
 * `cirHolder` stored in the view tag.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.CircleModle;

import java.util.List;

/**
 * 展开圈子的右边动态listview
 *
 */
public class RightAdapter extends BaseAdapter {

    private Activity mActivity;
    private LayoutInflater mInflater;
    private List<CircleModle> modles;

    public RightAdapter(Activity mActivity, List<CircleModle> modles) {
        this.modles = modles;
        this.mActivity = mActivity;
        mInflater = mActivity.getLayoutInflater();
    }

    // 数据个数
    @Override
    public int getCount() {
        // A null list reports zero rows, so `getItem` is never reached for it.
        return modles != null ? modles.size() : 0;
    }

    // 返回数据
    @Override
    public CircleModle getItem(int position) {
        return modles.get(position);
    }

    // 返回id
    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change if the list order changes.
        return position;
    }

    // 获取view
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        cirHolder holder;
        if (convertView == null) {
            holder = new cirHolder();
            // Inflating with a null parent means the root element's `layout_` attributes are not
            // applied to the row.
            convertView = mInflater.inflate(R.layout.popup_textview, null);
            holder.name_text = (TextView) convertView
                    .findViewById(R.id.window_righttext);// 圈子名字
            convertView.setTag(holder);
        } else {
            holder = (cirHolder) convertView.getTag();
        }
        CircleModle circle = getItem(position);
        // The text is set on every call, because a recycled row would otherwise still show the
        // previous circle's name.
        holder.name_text.setText(circle.getCircle_name());
        return convertView;
    }

    static class cirHolder {
        TextView name_text;
    }
}

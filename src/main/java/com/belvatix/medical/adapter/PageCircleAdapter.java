/*
 * Shows circles as rows of a round image and a name, taken from a list of CircleModle held by
 * reference. Tapping a row's image opens TieziListActivity with that circle passed as a
 * serializable extra under "page".
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.TieziListActivity;
import com.belvatix.medical.modle.CircleModle;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.util.ArrayList;

public class PageCircleAdapter extends BaseAdapter {

    private ArrayList<CircleModle> mList;
    private Activity mActivity;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public PageCircleAdapter(ArrayList<CircleModle> _list, Activity _activity) {
        this.mList = _list;
        this.mActivity = _activity;
        mImageLoader = ImageLoader.getInstance();
        mOptions = ImageUtils.initImageOptionsNotRound(mOptions);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public CircleModle getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        if (convertView != null) {
            // Recycled rows reuse the holder from their tag; new rows inflate item_pagehead and
            // look up the two child views once.
            holder = (viewHolder) convertView.getTag();
        } else {
            convertView = mActivity.getLayoutInflater().inflate(
                    R.layout.item_pagehead, null);
            holder = new viewHolder();
            holder._img = (CircleImageView) convertView
                    .findViewById(R.id.item_page_img);
            holder._title = (TextView) convertView
                    .findViewById(R.id.item_page_text);
            convertView.setTag(holder);
        }
        final CircleModle modle = mList.get(position);
        holder._title.setText(modle.getCircle_name());
        // Circle images are loaded from the stored string directly, not joined to a base URL.
        mImageLoader.displayImage(modle.getCircle_img(), holder._img, mOptions);
        // A new listener is set on every bind so the captured modle matches the row's current item
        // after the view is recycled.
        holder._img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mActivity,
                        TieziListActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable requires CircleModle to be Serializable.
                bundle.putSerializable("page", modle);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the image and title views of an item_pagehead row.
     */
    private class viewHolder {
        private CircleImageView _img;
        private TextView _title;
    }

}

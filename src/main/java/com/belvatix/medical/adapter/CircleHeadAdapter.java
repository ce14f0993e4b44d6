/*
 * Supplies row views for an Android adapter view from a list of CircleModle items. Each row shows
 * an item's name and description and loads its image through the shared ImageLoader, using display
 * options built once in the constructor. getView inflates a row only when no recycled view is
 * given, and keeps the row's three child views in a holder stored as the view's tag.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.CircleModle;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.util.ArrayList;

public class CircleHeadAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<CircleModle> mList;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public CircleHeadAdapter(ArrayList<CircleModle> list, Activity activity) {
		this.mList = list;
		this.mActivity = activity;
		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.initImageOptionsNotRound(mOptions);
	}

	public int getCount() {
		// A null list reports zero rows.
		return mList != null ? mList.size() : 0;
	}

	public CircleModle getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.item_headview_circle, null);
			holder = new viewHolder();
			holder._img = (CircleImageView) convertView.findViewById(R.id.item_circle_headimg);
			holder._title = (TextView) convertView.findViewById(R.id.item_circle_headtitle);
			holder._desc = (TextView) convertView.findViewById(R.id.item_circle_headdesc);
			convertView.setTag(holder);
		} else {
			// The tag holds the holder set when this adapter inflated the row, so the child
			// lookups are skipped.
			holder = (viewHolder) convertView.getTag();
		}
		Log.e("TAG", "TAG" + position);
		CircleModle cm = mList.get(position);
		holder._title.setText(cm.getCircle_name());
		holder._desc.setText(cm.getCircle_desc());
		// Runs on every bind, so a recycled row is pointed at the current item's image.
		mImageLoader.displayImage(cm.getCircle_img(), holder._img, mOptions);
		return convertView;
	}

	private class viewHolder {
		private CircleImageView _img;
		private TextView _title;
		private TextView _desc;
	}
}

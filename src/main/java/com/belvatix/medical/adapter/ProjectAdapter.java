/*
 * Lists FamilyModle names in item_window_person rows with the avatar always hidden, and highlights
 * selected rows with a grav_window background and blue_headtitle text. Selected rows come from the
 * caller's isDefault map, here keyed by uid. When that map is empty, each model's own default flag
 * decides instead. Rows are recycled through a static pHolder kept in the view's tag.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.util.List;
import java.util.Map;

public class ProjectAdapter extends BaseAdapter {
	private List<FamilyModle> modles;
	/**
	 * Keyed by uid rather than fid; it is read on every bind, so changes appear after the list
	 * redraws.
	 */
	private Map<Integer, String> isDefault;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public ProjectAdapter(Activity activity, List<FamilyModle> models,
			Map<Integer, String> isDefault) {
		this.modles = models;
		this.isDefault = isDefault;
		this.mActivity = activity;
		mInflater = mActivity.getLayoutInflater();
		mImageLoader = ImageLoader.getInstance();
		options = ImageUtils.initImageOptionsNotRound(options);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return modles != null ? modles.size() : 0;
	}

	@Override
	public FamilyModle getItem(int position) {
		return modles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		pHolder holder;
		View row = convertView;
		if (convertView == null) {
			holder = new pHolder();
			row = mInflater.inflate(R.layout.item_window_person, null);
			holder.name_text = (TextView) row
					.findViewById(R.id.window_person_name);
			holder.icon = (CircleImageView) row
					.findViewById(R.id.window_person_headimage);
			holder.layout = (LinearLayout) row
					.findViewById(R.id.window_person_layout);
			// The avatar is hidden once when a row is inflated, so recycled rows already have it
			// hidden.
			holder.icon.setVisibility(View.GONE);
			row.setTag(holder);
		} else {
			holder = (pHolder) convertView.getTag();
		}
		FamilyModle model = getItem(position);
		holder.name_text.setText(model.getName());

		// Both branches set background and text color, so recycled rows lose old highlighting;
		// e.g. map {12:"x"} highlights only uid 12 and ignores the isDefault flags.
		if (isDefault.size() == 0) {
			if (model.getIsDefault() == 1) {
				holder.layout.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.grav_window));
				holder.name_text.setTextColor(mActivity.getResources()
						.getColor(R.color.blue_headtitle));
			} else {
				holder.layout.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.white));
				holder.name_text.setTextColor(mActivity.getResources()
						.getColor(R.color.black_text));
			}
		} else {
			if (isDefault.get(model.getUid()) != null) {
				holder.layout.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.grav_window));
				holder.name_text.setTextColor(mActivity.getResources()
						.getColor(R.color.blue_headtitle));
			} else {
				holder.layout.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.white));
				holder.name_text.setTextColor(mActivity.getResources()
						.getColor(R.color.black_text));
			}
		}

		return row;
	}

	/**
	 * Static, so it holds no reference to the adapter instance.
	 */
	static class pHolder {
		TextView name_text;
		CircleImageView icon;
		LinearLayout layout;
	}

}

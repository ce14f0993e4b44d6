/*
 * Lists FamilyModle names in item_window_person rows, optionally with an avatar, and highlights
 * selected rows with a blue background and white text. The type passed to the second constructor
 * decides whether avatars are loaded (0) or hidden, and the first constructor leaves it at 0.
 * Selected rows come from the caller's isDefault map keyed by fid. When that map is empty, each
 * model's own default flag decides instead.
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
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.util.List;
import java.util.Map;

public class PersonAdapter extends BaseAdapter {
	private List<FamilyModle> modles;
	/**
	 * Keyed by fid, where a non-null value marks the row as selected; it is read on every bind.
	 */
	private Map<Integer, String> isDefault;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	/**
	 * 0 shows and loads avatars; any other value hides them.
	 */
	private int type = 0;

	public PersonAdapter(Activity activity, List<FamilyModle> models,
			Map<Integer, String> isDefault) {
		this.modles = models;
		this.isDefault = isDefault;
		this.mActivity = activity;
		mInflater = mActivity.getLayoutInflater();
		mImageLoader = ImageLoader.getInstance();
		options = ImageUtils.initImageOptionsNotRound(options);
	}
	
	public PersonAdapter(Activity activity, List<FamilyModle> models,
			Map<Integer, String> isDefault, int type) {
		this.modles = models;
		this.isDefault = isDefault;
		this.mActivity = activity;
		mInflater = mActivity.getLayoutInflater();
		mImageLoader = ImageLoader.getInstance();
		options = ImageUtils.initImageOptionsNotRound(options);
		this.type = type;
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
		Holder holder;
		View row = convertView;
		if (convertView == null) {
			holder = new Holder();
			row = mInflater.inflate(R.layout.item_window_person, null);
			holder.name_text = (TextView) row
					.findViewById(R.id.window_person_name);
			holder.icon = (CircleImageView) row
					.findViewById(R.id.window_person_headimage);
			holder.layout = (LinearLayout) row
					.findViewById(R.id.window_person_layout);
			row.setTag(holder);
			
			// The avatar is hidden once on inflation, and because type is fixed per adapter,
			// recycled rows keep the right visibility.
			if (type != 0) {
				holder.icon.setVisibility(View.GONE);
			}
		} else {
			holder = (Holder) convertView.getTag();
		}
		FamilyModle model = getItem(position);
		holder.name_text.setText(model.getName());
		// Avatar images are requested only when they are shown.
		if (type == 0) {
			mImageLoader.displayImage(NetRestClient.IMAGE_URL + model.getIcon(),
					holder.icon, options);
		}

		// Both branches set background and text color, so recycled rows lose stale highlighting;
		// e.g. an empty map highlights rows with isDefault 1, while {3:"a"} highlights only the
		// row with fid 3.
		if (isDefault.size() == 0) {
			if (model.getIsDefault() == 1) {
				holder.layout.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.blue_headtitle));
				holder.name_text.setTextColor(mActivity.getResources()
						.getColor(R.color.white_txt));
			} else {
				holder.layout.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.white));
				holder.name_text.setTextColor(mActivity.getResources()
						.getColor(R.color.black_text));
			}
		} else {
			if (isDefault.get(model.getFid()) != null) {
				holder.layout.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.blue_headtitle));
				holder.name_text.setTextColor(mActivity.getResources()
						.getColor(R.color.white_txt));
			} else {
				holder.layout.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.white));
				holder.name_text.setTextColor(mActivity.getResources()
						.getColor(R.color.black_text));
			}
		}

		return row;
	}
}

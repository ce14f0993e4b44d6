/*
 * Lists people by name and highlights those whose id has an entry in a map the caller supplies.
 * Rows are recycled through a holder. The avatar view is hidden once, when a row is inflated, so
 * each bind only changes the name, its color and the background.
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
import com.belvatix.medical.modle.PeopleModle;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.util.List;
import java.util.Map;

public class CopyOfPersonAdapter extends BaseAdapter{
	private Activity mActivity;
	private List<PeopleModle> modles;
	private LayoutInflater mInflater;
	/**
	 * Keyed by person id, and a non-null value marks that person as highlighted. It must be
	 * non-null by the time getView runs, because it is read there without a check.
	 */
	private Map<Integer, String> isDefault=null;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	public CopyOfPersonAdapter(Activity mActivity, List<PeopleModle> modles,Map<Integer, String> isDefault) {
		this.modles = modles;
		this.isDefault=isDefault;
		this.mActivity = mActivity;
		mInflater = mActivity.getLayoutInflater();
		mImageLoader = ImageLoader.getInstance();
		options=ImageUtils.initImageOptionsNotRound(options);
	}
	@Override
	public int getCount() {
		return modles!=null ? modles.size():0;
	}
	@Override
	public PeopleModle getItem(int position) {
		return modles.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PeoPleHolder holder = null;
		if (convertView == null) {
			holder = new PeoPleHolder();
			convertView = mInflater.inflate(R.layout.item_window_person, null);
			holder.name_text = (TextView) convertView.findViewById(R.id.window_person_name);
			holder.icon=(CircleImageView)convertView.findViewById(R.id.window_person_headimage);
			holder.layout=(LinearLayout)convertView.findViewById(R.id.window_person_layout);
			// Hidden only at inflation; nothing in getView shows it again.
			holder.icon.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (PeoPleHolder) convertView.getTag();
		}
		PeopleModle modle = getItem(position);
		holder.name_text.setText(modle.getPeople_name());
		// Both branches set the background and the text color, so a recycled row does not keep the
		// previous person's highlight.
		if(isDefault.get(modle.getId())!=null){
			holder.layout.setBackgroundColor(mActivity.getResources().getColor(R.color.grav_window));
			holder.name_text.setTextColor(mActivity.getResources().getColor(R.color.blue_headtitle));
		}else{
			holder.layout.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
			holder.name_text.setTextColor(mActivity.getResources().getColor(R.color.black_text));
		}
		return convertView;
	}
	 
}

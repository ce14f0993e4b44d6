/*
 * Shows each person's name in a one-line row. Inflated rows are recycled through
 * DiseasePeoPleHolder, so each bind only sets the name text.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.PeopleModle;

import java.util.List;

public class DiseasePersonAdapter extends BaseAdapter{
	private Activity mActivity;
	private List<PeopleModle> modles;
	private LayoutInflater mInflater;
	public DiseasePersonAdapter(Activity mActivity, List<PeopleModle> modles) {
		this.modles = modles;
		this.mActivity = mActivity;
		mInflater = mActivity.getLayoutInflater();
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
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
		DiseasePeoPleHolder holder = null;
		// The name view is looked up once at inflation and read back from the tag on later binds.
		if (convertView == null) {
			holder = new DiseasePeoPleHolder();
			convertView = mInflater.inflate(R.layout.item_diseasepeople, null);
			holder.name_text = (TextView) convertView.findViewById(R.id.item_dpeople_text);
			convertView.setTag(holder);
		} else {
			holder = (DiseasePeoPleHolder) convertView.getTag();
		}
		PeopleModle modle = getItem(position);
		holder.name_text.setText(modle.getPeople_name());
		return convertView;
	}
	 
}

/*
 * Lists measurement results. Each row shows the name, unit, value and standard range of a
 * `DataModle`, and colours the value green when its state is 0 and yellow otherwise. A null list
 * is treated as empty. Rows are recycled through a `cHolder` stored in the view tag.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.DataModle;

import java.util.ArrayList;

class ResdataLsitAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<DataModle> modles;


    public ResdataLsitAdapter(ArrayList<DataModle> modles, Activity mContext) {
        this.modles = modles;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so `getItem` and `getView` are not reached for it.
        return modles != null ? modles.size() : 0;
    }

    @Override
    public DataModle getItem(int position) {
        return modles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        cHolder holder = null;
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_general_analysis, null);
            holder = new cHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (cHolder) convertView.getTag();
        }
        DataModle mm = getItem(position);
        holder._name.setText(mm.getName());
        holder._unit.setText(mm.getUnit());
        holder._result.setText(mm.getValue());
        holder._fanwei.setText(mm.getStandard_value());
        // Any non-zero state, negative values included, gets the abnormal colour. Both branches
        // set the colour, because a recycled row keeps the previous row's colour.
        if (mm.getState() == 0)
            holder._result.setTextColor(mContext.getResources().getColor(R.color.green_normal_text));
        else holder._result.setTextColor(mContext.getResources().getColor(R.color.yellow_abnormal));
        return convertView;
    }

    static class cHolder {
        TextView _name, _unit, _result, _fanwei;

        cHolder(View convertView) {
            _name = (TextView) convertView.findViewById(R.id.res_name);
            _unit = (TextView) convertView.findViewById(R.id.res_unit);
            _result = (TextView) convertView.findViewById(R.id.res_result);
            _fanwei = (TextView) convertView.findViewById(R.id.res_fanwei);
        }
    }

}

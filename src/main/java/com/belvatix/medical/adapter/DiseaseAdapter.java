/*
 * Lists diseases, each with a one-letter tag, a name, a description and a status badge whose text,
 * background and colors follow the item's state. getView recycles rows through Holder. state4
 * applies the styling for states -1, 0 and 1 to the badge, to the tag and to the border of the
 * row's circle image.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.DiseaseModle;
import com.belvatix.medical.widget.CircleImageView;

import java.util.ArrayList;

public class DiseaseAdapter extends BaseAdapter{
	private Activity mContext;
	private ArrayList<DiseaseModle> modles;
	private int[] colors={R.color.disease_color_1,R.color.disease_color_2,R.color.disease_color_3};
	public DiseaseAdapter(Activity mContext,ArrayList<DiseaseModle> modles) {
		this.mContext=mContext;
		this.modles=modles;
	}
	
	@Override
	public int getCount() {
		return modles!=null? modles.size():0;
	}
	
	@Override
	public DiseaseModle getItem(int position) {
		return modles.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so position is the only way to tell rows apart.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(convertView==null){
			convertView=mContext.getLayoutInflater().inflate(R.layout.item_checkself, null);
			holder=new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		
		DiseaseModle modle=getItem(position);
		// The tag is the first character of the name, so the name must be non-empty or substring
		// throws.
		holder._tag.setText(modle.getName().substring(0, 1));
		holder._name.setText(modle.getName());
		holder._desc.setText(modle.getDesc());
		state4(holder._status,holder._tag,holder._img,modle.getState());
		return convertView;
	}
	/**
	 * Maps the state to one drawable and one color, and gives that same color to the badge text,
	 * the tag and the image border. For example, state 1 picks disease_1 and disease_color_1.
	 */
	private void state4(TextView status,TextView tag,CircleImageView img,int pos) {
		/**
		 *  -1 未知 0 正常  1 有症状
		 */
		switch (pos) {
		case -1:
			status.setText("未知");
			status.setBackgroundResource(R.drawable.disease_3);
			status.setTextColor(mContext.getResources().getColor(R.color.disease_color_3));
			tag.setTextColor(mContext.getResources().getColor(R.color.disease_color_3));
			img.setBorderColor(mContext.getResources().getColor(R.color.disease_color_3));
			break;
		case 0:
			status.setText("正常");
			status.setBackgroundResource(R.drawable.disease_2);
			status.setTextColor(mContext.getResources().getColor(R.color.disease_color_2));
			tag.setTextColor(mContext.getResources().getColor(R.color.disease_color_2));
			img.setBorderColor(mContext.getResources().getColor(R.color.disease_color_2));
			break;
		case 1:
			status.setText("有症状");
			status.setBackgroundResource(R.drawable.disease_1);
			status.setTextColor(mContext.getResources().getColor(R.color.disease_color_1));
			tag.setTextColor(mContext.getResources().getColor(R.color.disease_color_1));
			img.setBorderColor(mContext.getResources().getColor(R.color.disease_color_1));
			break;

		// Any other state changes nothing, so the views keep whatever styling they already had.
		default:
			break;
		}
		
	}

	/**
	 * Looks up the five row views once per inflated row.
	 */
	private class Holder{
		TextView _tag,_name,_status,_desc;
		CircleImageView _img;
		public Holder(View convertView) {
			_tag=(TextView) convertView.findViewById(R.id.disease_tag);
			_name=(TextView) convertView.findViewById(R.id.disease_name);
			_status=(TextView) convertView.findViewById(R.id.disease_status);
			_desc=(TextView) convertView.findViewById(R.id.disease_desc);
			_img=(CircleImageView) convertView.findViewById(R.id.disease_img);
		}
	}
}

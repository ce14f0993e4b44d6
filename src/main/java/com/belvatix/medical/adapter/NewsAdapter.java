/*
 * Lists news items with title, source, formatted creation time and a thumbnail loaded by URL.
 * getView inflates item_healthy once per row view, sizes its text column to the screen width and
 * caches the child views in a Holder tag for reuse.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.NewsModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.ImageUtils;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private List<NewsModle> modles;
	private Activity activity;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public NewsAdapter(Activity activity, List<NewsModle> modles) {
		this.activity = activity;
		this.modles = modles;
		mInflater = activity.getLayoutInflater();
		mImageLoader = ImageLoader.getInstance();
		// Image options come from ImageUtils.initImageOptions and are built once for all
		// thumbnails.
		options = ImageUtils.initImageOptions(options);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return modles != null ? modles.size() : 0;
	}

	@Override
	public NewsModle getItem(int position) {
		return modles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_healthy, null);
			holder = new Holder();
			holder.title = (TextView) convertView
					.findViewById(R.id.news_title);
			holder.souce = (TextView)convertView.findViewById(R.id.news_source);
			holder.time = (TextView) convertView.findViewById(R.id.news_time);
			holder.thumb = (CheckBox) convertView.findViewById(R.id.news_thumb);
			holder.img = (ImageView) convertView.findViewById(R.id.news_img);
			holder.news_main_content = (LinearLayout) convertView.findViewById(R.id.news_main_content);
			// The text column is set to the screen width in dip minus 110, then converted to
			// pixels, e.g. a 360 dip screen gives 250 dip; this runs only on inflation because
			// recycled rows keep the width.
			ViewGroup.LayoutParams para = holder.news_main_content.getLayoutParams();
			para.width = DensityUtil.dip2px(activity, Globe.screen_width_dip - 110);
			holder.news_main_content.setLayoutParams(para);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		NewsModle model = getItem(position);
		holder.title.setText(model.getTitle());
		// The raw creation time is shown through CommonUtil.formatTime.
		holder.time.setText(CommonUtil.formatTime(model.getCreatedtime()));
		// The source is shown after a fixed label.
		holder.souce.setText("来源:"+model.getSource());
		// The thumbnail URL is the health image base joined with the item's image path.
		mImageLoader.displayImage(NetRestClient.IMAGE_URL_HEALTHY + model.getImg(), holder.img, options);
		return convertView;
	}

	private class Holder {
		TextView title, souce, time;
		CheckBox thumb;
		ImageView img;
		LinearLayout news_main_content;
	}

}

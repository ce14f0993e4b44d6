/*
 * Shows a list of image addresses, one ImageView per item. The shared ImageLoader loads each image
 * asynchronously, using display options built by ImageUtils.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.utils.ImageUtils;

import java.util.ArrayList;

public class CommentImgAdapter extends BaseAdapter {
	private Activity mActivity;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	private ArrayList<String> mList;
	public CommentImgAdapter(Activity mActivity,ArrayList<String> mList) {
		this.mList=mList;
		this.mActivity=mActivity;
		 mImageLoader = ImageLoader.getInstance();
		 mOptions=ImageUtils.initImageOptions(mOptions);
		}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList!=null ? mList.size() :0;
		}
	@Override
	public String getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// a fresh view is inflated for every item; convertView is not reused
		View itemView=mActivity.getLayoutInflater().inflate(R.layout.item_commentimg, null);
		// The holder is tagged on the view, but this class never reads it back, because views are
		// not reused here.
		viewHolder _viewHolder = new viewHolder();
		_viewHolder._img=(ImageView) itemView.findViewById(R.id.item_commentimg_img);
		itemView.setTag(_viewHolder);
		
		// Each item string is used directly as the image URI, with no base address added.
		mImageLoader.displayImage(mList.get(position), _viewHolder._img, mOptions);
		return itemView;
	}
	
	private class viewHolder{
		private ImageView _img;
	}
}

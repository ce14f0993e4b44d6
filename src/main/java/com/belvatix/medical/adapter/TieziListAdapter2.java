/*
 * Binds a list of circle posts to a ListView. Each row uses one of three layouts, picked by how
 * many images the post has (none, one, or two or more), and an empty list shows a single
 * placeholder row instead. getCount records whether the list is empty in isShowEmpty, and getView
 * reads that flag when it inflates a fresh row, so the ListView's call to getCount before getView
 * keeps the two in step. Click listeners keep only a position or user id and read the shared list
 * when tapped. A successful thumb request updates that post and redraws the list.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.etiennelawlor.imagegallery.library.activities.FullScreenImageGalleryActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.FansPersonActivity;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CircleListModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TieziListAdapter2 extends BaseAdapter{
	private Activity mActivity;
	private ArrayList<CircleListModle> mList;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	/**
	 * Row type ids run 1 to 4 and are matched by the literal case labels in getView, so
	 * renumbering one means changing both places.
	 */
	private static int TYPE_NORMAL=1;
	private static int TYPE_DRAWABLE=2;
	private static int TYPE_MORE_DRAWABLE=3;
	private static int TYPE_EMPTY=4;
	/**
	 * Set by getCount on each call and read by getView when no recycled view is given; true
	 * exactly when the list has no posts.
	 */
	private boolean isShowEmpty=false;
	public TieziListAdapter2(ArrayList<CircleListModle> list,Activity activity){
		this.mActivity=activity;
		this.mList=list;
		this.mImageLoader=ImageLoader.getInstance();
		// These options are shared by every displayImage call below, for avatars and post images
		// alike.
		this.mOptions=ImageUtils.initImageOptionsNotRound(mOptions);
	}
	@Override
	public int getCount() {
		// An empty list still reports one row so the placeholder layout can be shown, e.g. 0 posts
		// gives a count of 1 and 5 posts gives 5.
		if(mList.size()==0){
			isShowEmpty=true;
			return 1;
		}else {
			isShowEmpty=false;
			return mList.size();
		}
	}

	@Override
	public CircleListModle getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The types returned are 1 to 4, and the ListView needs each type below this count, so 5
		// is the smallest value that fits them all.
		return 5;
	}
	@Override
	public int getItemViewType(int position) {
		// Checked first because position 0 of an empty list has no post to read.
		if(mList.size()==0){
			return TYPE_EMPTY;
		}
		// The image count picks the layout: 0 gives the text-only row, 1 gives the single-image
		// row, and 2 or more gives the multi-image row.
		int size=mList.get(position).getBitmaps().size();
		if(size==0){//单文字
			return TYPE_NORMAL;
		}else if(size==1){//单图布局
			return TYPE_DRAWABLE;
		}else {
			return TYPE_MORE_DRAWABLE;
		}
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type=getItemViewType(position);
		viewHolder  vholder=null;
		viewHolder2 vholder2=null;
		viewHolder3 vholder3=null;
		// A recycled view always comes from a row of the same type, so its tag holds the matching
		// holder; the placeholder row has no tag and is returned as it is.
		if(convertView!=null){
			switch (type) {
				case 1:
					vholder=(viewHolder)convertView.getTag();
					break;
				case 2:
					vholder2=(viewHolder2)convertView.getTag();
					break;
				case 3:
					vholder3=(viewHolder3)convertView.getTag();
					break;
				case 4:
					return convertView;
			}
		}else {
			// With no recycled view and an empty list, the placeholder is inflated and returned
			// without binding any post.
			if(isShowEmpty==true){
				LayoutInflater mInfater=mActivity.getLayoutInflater();
				return mInfater.inflate(R.layout.empty_tiezi, null);
			}
			if(type==TYPE_NORMAL){
				LayoutInflater mInfater=mActivity.getLayoutInflater();
				convertView=mInfater.inflate(R.layout.item_circlelist_normal2, null);
				vholder=new viewHolder(convertView);
				convertView.setTag(vholder);
			}else if(type==TYPE_DRAWABLE){
				LayoutInflater mInfater=mActivity.getLayoutInflater();
				convertView=mInfater.inflate(R.layout.item_circlelist_drawable2, null);
				vholder2=new viewHolder2(convertView);
				convertView.setTag(vholder2);
			}else if(type==TYPE_MORE_DRAWABLE){
				LayoutInflater mInfater=mActivity.getLayoutInflater();
				convertView=mInfater.inflate(R.layout.item_circlelist_more2, null);
				vholder3=new viewHolder3(convertView);
				convertView.setTag(vholder3);
			}
		}
		CircleListModle mCircleListModle=mList.get(position);
		mCircleListModle.getTotal_commoent();
		if(type==TYPE_NORMAL){
			// The avatar path is prefixed with NetRestClient.IMAGE_URL, whereas post image strings
			// further down are passed to the loader unchanged.
			mImageLoader.displayImage(NetRestClient.IMAGE_URL+mCircleListModle.getIcon(),vholder.icon,mOptions);
			vholder.name.setText(mCircleListModle.getName());
			vholder.total_commoent.setText(mCircleListModle.getTotal_commoent()+"");
			// The essence badge shows only for the value 1; any other value hides it.
			vholder.essence.setVisibility(mCircleListModle.getEssence()==1?View.VISIBLE:View.GONE);
			vholder.time.setText(CommonUtil.formatDuring(mCircleListModle.getTime(),"yyyy-MM-dd"));
			// The listener is rebuilt on each bind so that a recycled box acts on the post now
			// shown at this position.
			vholder.total_thumb.setOnClickListener(new thumbListener(position,vholder.total_thumb));
			vholder.total_thumb.setText(mCircleListModle.getThumb_count()+"");
			// A nonzero thumb id marks the post as already thumbed, including the -1 set after a
			// successful thumb request.
			vholder.total_thumb.setChecked(mCircleListModle.getThumb_id()!=0);
			initUserType(vholder.type,mCircleListModle.getUsertype());
			vholder.icon.setOnClickListener(new OnIconClickListener(mCircleListModle.getPagePersonId()));
			// Falls back to the body text when the post has no title.
			if(!CommonUtil.isEmpty(mCircleListModle.getTitle())){
				vholder.title.setText(mCircleListModle.getTitle());
			}else {
				vholder.title.setText(mCircleListModle.getContent());
			}
		}else if(type==TYPE_DRAWABLE){
			mImageLoader.displayImage(NetRestClient.IMAGE_URL+mCircleListModle.getIcon(),vholder2.icon,mOptions);
			mImageLoader.displayImage(mCircleListModle.getBitmaps().get(0),vholder2.img,mOptions);
			vholder2.name.setText(mCircleListModle.getName());
			vholder2.total_commoent.setText(mCircleListModle.getTotal_commoent()+"");
			vholder2.time.setText(CommonUtil.formatDuring(mCircleListModle.getTime(),"yyyy-MM-dd"));
			
			// Caps the single image at a third of the window height, e.g. 1920 px gives 640 px.
			int height=CommonUtil.getWindowsHight(mActivity)/3;
			vholder2.img.setMaxHeight(height);
			vholder2.img.setOnClickListener(new ImgClickListener(position, 0));
			
			vholder2.total_thumb.setOnClickListener(new thumbListener(position,vholder2.total_thumb));
			vholder2.total_thumb.setText(mCircleListModle.getThumb_count()+"");
			vholder2.total_thumb.setChecked(mCircleListModle.getThumb_id()!=0);
			// In this layout a thumbed box is also disabled, so it cannot be tapped again.
			vholder2.total_thumb.setEnabled(mCircleListModle.getThumb_id()==0);
			vholder2.essence.setVisibility(mCircleListModle.getEssence()==1?View.VISIBLE:View.GONE);
			initUserType(vholder2.type,mCircleListModle.getUsertype());
			vholder2.icon.setOnClickListener(new OnIconClickListener(mCircleListModle.getPagePersonId()));
			
			if(!CommonUtil.isEmpty(mCircleListModle.getTitle())){
				vholder2.title.setText(mCircleListModle.getTitle());
			}else {
				vholder2.title.setText(mCircleListModle.getContent());
			}
		}else if(type==TYPE_MORE_DRAWABLE){
			mImageLoader.displayImage(NetRestClient.IMAGE_URL+mCircleListModle.getIcon(),vholder3.icon,mOptions);
			vholder3.name.setText(mCircleListModle.getName());
			vholder3.total_commoent.setText(mCircleListModle.getTotal_commoent()+"");
			vholder3.time.setText(CommonUtil.formatDuring(mCircleListModle.getTime(),"yyyy-MM-dd"));
			initHolder3(vholder3,mCircleListModle);
			vholder3.total_thumb.setOnClickListener(new thumbListener(position,vholder3.total_thumb));
			vholder3.total_thumb.setText(mCircleListModle.getThumb_count()+"");
			vholder3.total_thumb.setChecked(mCircleListModle.getThumb_id()!=0);
			Log.e("tag", mCircleListModle.getContent()+mCircleListModle.getThumb_id());
			vholder3.essence.setVisibility(mCircleListModle.getEssence()==1?View.VISIBLE:View.GONE);
			initUserType(vholder3.type,mCircleListModle.getUsertype());
			vholder3.icon.setOnClickListener(new OnIconClickListener(mCircleListModle.getPagePersonId()));
			
			// Each image opens the gallery at its own index, 0 to 2, within the post's full image
			// list.
			vholder3.img.setOnClickListener(new ImgClickListener(position, 0));
			vholder3.img2.setOnClickListener(new ImgClickListener(position, 1));
			vholder3.img3.setOnClickListener(new ImgClickListener(position, 2));
			
			if(!CommonUtil.isEmpty(mCircleListModle.getTitle())){
				vholder3.title.setText(mCircleListModle.getTitle());
			}else {
				vholder3.title.setText(mCircleListModle.getContent());
			}
		}
		return convertView;
	}
	/**
	 * Sets the author badge: 0 hides it but keeps its space, 1 and 2 show a labelled badge with
	 * its own background, and any other value leaves the view as it was.
	 */
	private void initUserType(TextView type, int usertype){
		switch (usertype) {
			case 0:
				type.setVisibility(View.INVISIBLE);
				break;
			case 1:
				type.setVisibility(View.VISIBLE);
				type.setText("达人");
				type.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.page_type_star));
				break;
			case 2:
				type.setVisibility(View.VISIBLE);
				type.setText("医生");
				type.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.page_type_doctor));
				break;

			default:
				break;
		}
	}
	/**
	 * Loads at most the first three images; any at index 3 or beyond fall outside the switch and
	 * are not shown.
	 */
	private void initHolder3(viewHolder3 vholder3, CircleListModle mCircleListModle){
		List<String> bitmaps = mCircleListModle.getBitmaps();
		for (int i = 0; i < bitmaps.size(); i++) {
	    	switch (i) {
			case 0:
				mImageLoader.displayImage(bitmaps.get(i),vholder3.img,mOptions);
				break;
			case 1:
				// The third slot is hidden at index 1 and shown again only if index 2 exists, so a
				// recycled row drops an old third picture: 2 images end with img3 invisible, and 3
				// images end with it visible.
				vholder3.img3.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(bitmaps.get(i),vholder3.img2,mOptions);
				break;
			case 2:
				vholder3.img3.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(bitmaps.get(i),vholder3.img3,mOptions);
				break;
			}
		}
	}
	/**
	 * Holds the text-only row's views so findViewById runs once per inflated row, not once per
	 * bind.
	 */
	private class viewHolder{
		private CircleImageView icon;
		private TextView name;
		private TextView content;
		private TextView time;
		private TextView total_commoent;
		private CheckBox total_thumb;
		private TextView read;
		private ImageView essence;
		private TextView type;
		private TextView title;
		public viewHolder(View view){
			icon=(CircleImageView)view.findViewById(R.id.item_circle_icon);
			name=(TextView) view.findViewById(R.id.item_circle_name);
			content=(TextView) view.findViewById(R.id.item_circle_content);
			time=(TextView) view.findViewById(R.id.item_ciclelist_createtime);
			total_commoent=(TextView) view.findViewById(R.id.item_ciclelist_pinglun);
			total_thumb=(CheckBox) view.findViewById(R.id.item_ciclelist_thumb);
			read=(TextView) view.findViewById(R.id.item_ciclelist_read);
			essence=(ImageView)view.findViewById(R.id.item_circle_essence);
			type=(TextView)view.findViewById(R.id.item_circle_type);
			title=(TextView)view.findViewById(R.id.item_circle_title);
		}
	}
	/**
	 * Same lookups as the text-only holder, plus the single image view.
	 */
	private class viewHolder2{
		private CircleImageView icon;
		private TextView name;
		private TextView content;
		private TextView time;
		private TextView total_commoent;
		private CheckBox total_thumb;
		private ImageView img;
		private TextView read;
		private ImageView essence;
		private TextView type;
		private TextView title;
		public viewHolder2(View view){
			title=(TextView) view.findViewById(R.id.item_circle_title);
			icon=(CircleImageView)view.findViewById(R.id.item_circle_icon);
			name=(TextView) view.findViewById(R.id.item_circle_name);
			time=(TextView) view.findViewById(R.id.item_ciclelist_createtime);
			content=(TextView) view.findViewById(R.id.item_circle_content);
			total_commoent=(TextView) view.findViewById(R.id.item_ciclelist_pinglun);
			total_thumb=(CheckBox) view.findViewById(R.id.item_ciclelist_thumb);
			img=(ImageView) view.findViewById(R.id.item_ciclelist_drawable);
			read=(TextView) view.findViewById(R.id.item_ciclelist_read);
			essence=(ImageView)view.findViewById(R.id.item_circle_essence);
			type=(TextView)view.findViewById(R.id.item_circle_type);
		}
	}
	/**
	 * Adds the three image slots of the multi-image row.
	 */
	private class viewHolder3{
		private CircleImageView icon;
		private TextView name;
		private TextView content;
		private TextView time;
		private TextView total_commoent;
		private CheckBox total_thumb;
		private ImageView img;
		private ImageView img2;
		private ImageView img3;
		private TextView read;
		private ImageView essence;
		private TextView type;
		private TextView title;
		public viewHolder3(View view){
			title=(TextView)view.findViewById(R.id.item_circle_title);
			icon=(CircleImageView)view.findViewById(R.id.item_circle_icon);
			name=(TextView) view.findViewById(R.id.item_circle_name);
			content=(TextView) view.findViewById(R.id.item_circle_content);
			time=(TextView) view.findViewById(R.id.item_ciclelist_createtime);
			total_commoent=(TextView) view.findViewById(R.id.item_ciclelist_pinglun);
			total_thumb=(CheckBox)view.findViewById(R.id.item_ciclelist_thumb);
			img=(ImageView) view.findViewById(R.id.item_ciclelist_drawable);
			img2=(ImageView) view.findViewById(R.id.item_ciclelist_drawable2);
			img3=(ImageView) view.findViewById(R.id.item_ciclelist_drawable3);
			read=(TextView) view.findViewById(R.id.item_ciclelist_read);
			essence=(ImageView)view.findViewById(R.id.item_circle_essence);
			type=(TextView)view.findViewById(R.id.item_circle_type);
		}
	}
	/**
	 * Handles a thumb tap for the post at pos, and captures the box so it can be checked when the
	 * request succeeds.
	 */
	class thumbListener implements OnClickListener{
		 CheckBox box;
		 int pos;
		public thumbListener(int pos,CheckBox box) {
			this.pos=pos;
			this.box=box;
		}
		@Override
		public void onClick(View v) {
			// Tapping a CheckBox toggles it, so for an already thumbed post the box is forced back
			// to checked before the notice is shown.
			if(mList.get(pos).getThumb_id()!=0){
				box.setChecked(true);
				Toast.makeText(mActivity, "您已经赞过了", Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams params=new RequestParams();
			// Only the post id is sent to the server.
			params.put("posts_id",mList.get(pos).getId());
			NetRestClient.post(mActivity, NetRestClient.interface_circleposts_thumb, params, new MyLoadHttpResponseHendler(mActivity){
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					System.out.println(response.toString());
					try {
						// Duration 0 is the value of Toast.LENGTH_SHORT. A missing message key
						// only skips the toast; the local update below still runs.
						Toast.makeText(mActivity,response.getString("message"), 0).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					box.setChecked(true);
					CircleListModle modle=mList.get(pos);
					// Adds one thumb and marks the post with -1, which is nonzero, so the next
					// bind shows a checked box and later taps stop at the early return; e.g. a
					// count of 4 becomes 5.
					modle.setThumb_count(modle.getThumb_count()+1);
					modle.setThumb_id(-1);
					mList.set(pos, modle);
					// Redraws so every visible row rebinds from the updated list.
					notifyDataSetChanged();
				}
			});
		}
		
	}
	/**
	 * Opens the profile screen for the post's author, using only the id taken at bind time.
	 */
	class OnIconClickListener implements OnClickListener{
		private int index_userId;
		public OnIconClickListener(int index_userId) {
			this.index_userId=index_userId;
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(mActivity,FansPersonActivity.class);
			// The id travels as the intent action string rather than as an extra.
			intent.setAction(index_userId+"");
			mActivity.startActivity(intent);
		}
	}
	/**
	 * Opens the full-screen gallery for the post at index, starting on the tapped image.
	 */
	class ImgClickListener implements OnClickListener{
		private int index;
		private int imgIndex;//点击的是第几张图片
		public ImgClickListener(int index,int imgIndex) {
			this.index=index;
			this.imgIndex=imgIndex;
		}
		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(mActivity, FullScreenImageGalleryActivity.class);
	        Bundle mBundle = new Bundle();
	        // Passes the post's whole image list, so the gallery can page through every image,
	        // including any the row does not show.
	        mBundle.putStringArrayList("KEY_IMAGES", mList.get(index).getBitmaps());
	        mBundle.putInt("KEY_POSITION", imgIndex);
	        mIntent.putExtras(mBundle);
	        mActivity.startActivity(mIntent);
		}
	}
}

/*
 * Binds a list of CircleListModle posts into rows that use one of three layouts, chosen by how
 * many image URLs a post carries: none, one, or two or more. getView gets the layout from
 * getItemViewType, inflates it once for each recycled row, and caches its child views in the
 * matching holder. It then fills in the text, avatar, images and a like CheckBox. For the
 * multi-image layout, initHolder3 spreads up to nine URLs over a three-row grid. Each like box
 * gets a thumbListener that posts the like to the server; on success it updates the shared list
 * entry and calls notifyDataSetChanged so every row is rebound.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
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

/** 我的收藏列表 的 适配器 */
public class CollectPageAdapter extends BaseAdapter {
	/**
	 * Backing list read by every method. The like listener changes its entries in place, so the
	 * caller's list also sees the new counts and like flags.
	 */
	private ArrayList<CircleListModle> mList;
	private Activity mActivity;
	private ImageLoader mImageLoader;
	/**
	 * Image options shared by the avatar and the post images, built once in the constructor.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Row type codes 1 to 3. getView also uses them as the literal case labels 1, 2 and 3, so
	 * their values must stay in step with that switch.
	 */
	private static int TYPE_NORMAL = 1;
	private static int TYPE_DRAWABLE = 2;
	private static int TYPE_MORE_DRAWABLE = 3;

	public CollectPageAdapter(ArrayList<CircleListModle> list, Activity activity) {
		this.mActivity = activity;
		this.mList = list;
		mImageLoader = ImageLoader.getInstance();
		// mOptions is still null at this point; only the options returned by
		// initImageOptionsNotRound are kept.
		mOptions = ImageUtils.initImageOptionsNotRound(mOptions);
	}

	@Override
	public int getCount() {
		// A null list counts as empty. The list view only asks getView for positions below this
		// count, so a null list produces no rows.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public CircleListModle getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// The type follows the number of image URLs: 0 gives TYPE_NORMAL, 1 gives TYPE_DRAWABLE
		// and 2 or more gives TYPE_MORE_DRAWABLE. getBitmaps must return a list, not null.
		int s = mList.get(position).getBitmaps().size();
		switch (s) {
		case 0:
			return TYPE_NORMAL;
		case 1:
			return TYPE_DRAWABLE;
		default:
			return TYPE_MORE_DRAWABLE;
		}
	}

	@Override
	public int getViewTypeCount() {
		// The list view requires every value from getItemViewType to be below this count. The
		// codes 1 to 3 fit under 4, and code 0 is never returned.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int t = getItemViewType(position);
		viewHolder holder = null;
		viewHolder2 holder2 = null;
		viewHolder3 holder3 = null;
		// Because the row types are reported to the list view, a recycled convertView always comes
		// from a row of the same type, so the tag cast in the else branch matches the holder
		// created here.
		if (convertView == null) {
			if (t == TYPE_NORMAL) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.item_circlelist_normal, null);
				holder = new viewHolder(convertView);
				convertView.setTag(holder);
			} else if (t == TYPE_DRAWABLE) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.item_circlelist_drawable, null);
				holder2 = new viewHolder2(convertView);
				convertView.setTag(holder2);
			} else if (t == TYPE_MORE_DRAWABLE) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.item_circlelist_more, null);
				holder3 = new viewHolder3(convertView);
				convertView.setTag(holder3);
			}
		} else {
			if (t == TYPE_NORMAL) {
				holder = (viewHolder) convertView.getTag();
			} else if (t == TYPE_DRAWABLE) {
				holder2 = (viewHolder2) convertView.getTag();
			} else if (t == TYPE_MORE_DRAWABLE) {
				holder3 = (viewHolder3) convertView.getTag();
			}
		}
		CircleListModle item = mList.get(position);
		item.getTotal_commoent();
		// Only the holder for type t is non-null, so each case may touch only its own holder.
		switch (t) {
		case 1:
			// Avatar paths are relative and get the server image prefix, while the post image URLs
			// from getBitmaps are used as given.
			mImageLoader.displayImage(NetRestClient.IMAGE_URL+item.getIcon(),
					holder.icon, mOptions);
			holder.name.setText(item.getName());
			holder.total_commoent.setText(item.getTotal_commoent() + "");
			holder.time.setText(CommonUtil.formatDuring(item.getTime(),
					"yyyy-MM-dd"));
			holder.content.setText(item.getContent());
			holder.title.setText(item.getTitle());
			// A new listener on every bind ties the box to the current position; otherwise a
			// recycled view would keep a listener for an older row.
			holder.total_thumb
					.setOnClickListener(new thumbListener(position,holder.total_thumb));
			holder.total_thumb.setText(item.getThumb_count()+"");
			// Any non-zero thumb_id marks the post as already liked; the listener sets it to -1
			// after a successful like.
			holder.total_thumb.setChecked(item.getThumb_id()==0?false:true);
			break;
		case 2:
			mImageLoader.displayImage(NetRestClient.IMAGE_URL+item.getIcon(),
					holder2.icon, mOptions);
			mImageLoader.displayImage(item.getBitmaps().get(0), holder2.img,
					mOptions);
			holder2.name.setText(item.getName());
			holder2.total_commoent.setText(item.getTotal_commoent() + "");
			holder2.time.setText(CommonUtil.formatDuring(item.getTime(),
					"yyyy-MM-dd"));
			holder2.content.setText(item.getContent());
			holder2.title.setText(item.getTitle());
			holder2.total_thumb
					.setOnClickListener(new thumbListener(position,holder2.total_thumb));
			holder2.total_thumb.setText(item.getThumb_count()+"");
			holder2.total_thumb.setChecked(item.getThumb_id()==0?false:true);
			// In the single-image layout, the box is also disabled once the post is liked, so
			// further taps produce no click.
			holder2.total_thumb.setEnabled(item.getThumb_id()==0?true:false);
			break;
		case 3:
			mImageLoader.displayImage(NetRestClient.IMAGE_URL+item.getIcon(),
					holder3.icon, mOptions);
			holder3.name.setText(item.getName());
			holder3.total_commoent.setText(item.getTotal_commoent() + "");
			holder3.time.setText(CommonUtil.formatDuring(item.getTime(),
					"yyyy-MM-dd"));
			holder3.content.setText(item.getContent());
			holder3.title.setText(item.getTitle());
			// Called after the shared text fields are set; it only changes the image grid.
			initHolder3(holder3, item);
			holder3.total_thumb.setOnClickListener(new thumbListener(position,holder3.total_thumb));
			holder3.total_thumb.setText(item.getThumb_count()+"");
			holder3.total_thumb.setChecked(item.getThumb_id()==0?false:true);
			break;
		}

		return convertView;
	}

	/**
	 * Walks the URL list in order and loads each URL into its grid slot while setting row and slot
	 * visibility. Later indexes overwrite the visibility set by earlier ones, so the final layout
	 * depends on the last index. Example with 4 URLs: index 1 hides img3, index 2 shows it again,
	 * and index 3 shows row two with img4 while hiding img5 and img6, leaving rows of three and
	 * one with row three gone. URLs after the ninth have no case and are skipped.
	 */
	private void initHolder3(viewHolder3 holder3, CircleListModle item) {
		List<String> m = item.getBitmaps();
		for (int i = 0; i < m.size(); i++) {
			switch (i) {
			case 0:
				holder3.layout2.setVisibility(View.GONE);
				holder3.layout3.setVisibility(View.GONE);
				mImageLoader.displayImage(m.get(i), holder3.img, mOptions);
				break;
			case 1:
				holder3.layout2.setVisibility(View.GONE);
				holder3.layout3.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps img3's space, so with exactly two images the
				// first row keeps the same spacing as a full row.
				holder3.img3.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(m.get(i), holder3.img2, mOptions);
				break;
			case 2:
				holder3.layout2.setVisibility(View.GONE);
				holder3.layout3.setVisibility(View.GONE);
				holder3.img3.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(m.get(i), holder3.img3, mOptions);
				break;
			case 3:
				holder3.layout2.setVisibility(View.VISIBLE);
				holder3.layout3.setVisibility(View.GONE);
				holder3.img4.setVisibility(View.VISIBLE);
				holder3.img5.setVisibility(View.INVISIBLE);
				holder3.img6.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(m.get(i), holder3.img4, mOptions);
				break;
			case 4:
				holder3.layout2.setVisibility(View.VISIBLE);
				holder3.layout3.setVisibility(View.GONE);
				holder3.img4.setVisibility(View.VISIBLE);
				holder3.img5.setVisibility(View.VISIBLE);
				holder3.img6.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(m.get(i), holder3.img5, mOptions);
				break;
			case 5:
				holder3.layout2.setVisibility(View.VISIBLE);
				holder3.layout3.setVisibility(View.GONE);
				holder3.img5.setVisibility(View.VISIBLE);
				holder3.img6.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(m.get(i), holder3.img6, mOptions);
				break;
			case 6:
				holder3.layout2.setVisibility(View.VISIBLE);
				holder3.layout3.setVisibility(View.VISIBLE);
				// Same rule for row three: with exactly seven images, img8 and img9 keep their
				// space while only img7 shows.
				holder3.img8.setVisibility(View.INVISIBLE);
				holder3.img9.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(m.get(i), holder3.img7, mOptions);
				break;
			case 7:
				holder3.layout2.setVisibility(View.VISIBLE);
				holder3.layout3.setVisibility(View.VISIBLE);
				holder3.img8.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(m.get(i), holder3.img8, mOptions);
				break;
			case 8:
				holder3.layout2.setVisibility(View.VISIBLE);
				holder3.layout3.setVisibility(View.VISIBLE);
				holder3.img9.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(m.get(i), holder3.img9, mOptions);
				break;
			}
		}
	}

	/**
	 * Caches the views of the no-image layout so a recycled row skips findViewById.
	 */
	private class viewHolder {
		private CircleImageView icon;
		private TextView name;
		private TextView time;
		private TextView content;
		private TextView total_commoent;
		private CheckBox total_thumb;
		private LinearLayout pinglun_layout;
		private TextView title;	
		
		public viewHolder(View v) {
			icon = (CircleImageView) v.findViewById(R.id.item_circle_icon);
			name = (TextView) v.findViewById(R.id.item_circle_name);
			content = (TextView) v.findViewById(R.id.item_circle_content);
			time = (TextView) v.findViewById(R.id.item_ciclelist_createtime);
			total_commoent = (TextView) v.findViewById(R.id.item_ciclelist_pinglun);
			total_thumb = (CheckBox) v.findViewById(R.id.item_ciclelist_thumb);
			pinglun_layout = (LinearLayout) v.findViewById(R.id.pinglun_layout);
			title = (TextView) v.findViewById(R.id.item_circle_title);			
		}
	}

	private class viewHolder2 {
		private CircleImageView icon;
		private TextView name;
		private TextView time;
		private TextView content;
		private TextView total_commoent;
		private CheckBox total_thumb;
		private LinearLayout pinglun_layout;
		private ImageView img;
		private TextView title;
		
		public viewHolder2(View v) {
			icon = (CircleImageView) v.findViewById(R.id.item_circle_icon);
			name = (TextView) v.findViewById(R.id.item_circle_name);
			time = (TextView) v.findViewById(R.id.item_ciclelist_createtime);
			content = (TextView) v.findViewById(R.id.item_circle_content);
			total_commoent = (TextView) v.findViewById(R.id.item_ciclelist_pinglun);
			total_thumb = (CheckBox) v.findViewById(R.id.item_ciclelist_thumb);
			pinglun_layout = (LinearLayout) v.findViewById(R.id.pinglun_layout);
			img = (ImageView) v.findViewById(R.id.item_ciclelist_drawable);
			title = (TextView) v.findViewById(R.id.item_circle_title);			
		}
	}

	/**
	 * Holds the views of the multi-image layout, including the nine grid slots and the second and
	 * third rows that initHolder3 shows or hides.
	 */
	private class viewHolder3 {
		private CircleImageView icon;
		private TextView name;
		private TextView content;
		private TextView time;
		private TextView title;
		private TextView total_commoent;
		private CheckBox total_thumb;
		private LinearLayout pinglun_layout;
		private ImageView img;
		private ImageView img2;
		private ImageView img3;
		private ImageView img4;
		private ImageView img5;
		private ImageView img6;
		private ImageView img7;
		private ImageView img8;
		private ImageView img9;
		private LinearLayout layout2;
		private LinearLayout layout3;
		
		public viewHolder3(View v) {
			icon = (CircleImageView) v.findViewById(R.id.item_circle_icon);
			name = (TextView) v.findViewById(R.id.item_circle_name);
			content = (TextView) v.findViewById(R.id.item_circle_content);
			time = (TextView) v.findViewById(R.id.item_ciclelist_createtime);
			title = (TextView) v.findViewById(R.id.item_circle_title);
			total_commoent = (TextView) v.findViewById(R.id.item_ciclelist_pinglun);
			total_thumb = (CheckBox) v.findViewById(R.id.item_ciclelist_thumb);
			pinglun_layout = (LinearLayout) v.findViewById(R.id.pinglun_layout);
			img = (ImageView) v.findViewById(R.id.item_ciclelist_drawable);
			img2 = (ImageView) v.findViewById(R.id.item_ciclelist_drawable2);
			img3 = (ImageView) v.findViewById(R.id.item_ciclelist_drawable3);
			img4 = (ImageView) v.findViewById(R.id.item_ciclelist_drawable4);
			img5 = (ImageView) v.findViewById(R.id.item_ciclelist_drawable5);
			img6 = (ImageView) v.findViewById(R.id.item_ciclelist_drawable6);
			img7 = (ImageView) v.findViewById(R.id.item_ciclelist_drawable7);
			img8 = (ImageView) v.findViewById(R.id.item_ciclelist_drawable8);
			img9 = (ImageView) v.findViewById(R.id.item_ciclelist_drawable9);
			layout2 = (LinearLayout) v.findViewById(R.id.item_ciclelist_imglayout2);
			layout3 = (LinearLayout) v.findViewById(R.id.item_ciclelist_imglayout3);
		}
	}
	/**
	 * Click handler for a row's like box. It stores the row position rather than the item, so it
	 * reads the current list entry at tap time.
	 */
	class thumbListener implements View.OnClickListener{
		int pos;
		CheckBox box;
		public thumbListener(int position,CheckBox box){
			this.pos = position;		
			this.box = box;
		}

		@Override
		public void onClick(View v) {
			// The click has already toggled the box, so checking it again keeps an already-liked
			// post shown as liked.
			if(mList.get(pos).getThumb_id()!=0){//已经点过赞
				box.setChecked(true);
				Toast.makeText(mActivity, "您已经点过赞了", Toast.LENGTH_SHORT).show();
				return;
			}else{		
			RequestParams params = new RequestParams();
			// The post is identified to the server by its id, sent under the key posts_id.
			params.put("posts_id", mList.get(pos).getId());
			NetRestClient.post(mActivity, NetRestClient.interface_circleposts_thumb, params, new MyLoadHttpResponseHendler(mActivity) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					System.out.println(response.toString());
					// The local state changes only when isSuccess accepts the response.
					if(CommonUtil.isSuccess(mActivity, response)){
						try {
							Toast.makeText(mActivity,response.getString("message"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						CircleListModle ci = mList.get(pos);
						// The count goes up by one locally rather than being read from the
						// response, and thumb_id becomes non-zero so later taps take the
						// already-liked branch.
						ci.setThumb_count(ci.getThumb_count()+1);
						ci.setThumb_id(-1);//设置为记过赞的
						mList.set(pos, ci);
						// Rebinding all rows redraws the new count and the checked state from the
						// list.
						notifyDataSetChanged();
					}
				}		
			});
		}
	}
	}
}

/*
 * Binds a list of forum-style posts to rows whose layout depends on how many images a post has.
 * getItemViewType picks one of three layouts from the image count, and getView inflates or
 * recycles a row and fills its holder from the matching CircleListModle. Each row's thumb CheckBox
 * gets a thumbListener, which posts to the server and, on success, updates the same shared list
 * the adapter reads before calling notifyDataSetChanged to rebind. The list is read and written by
 * both the adapter and the listener, so it must stay the same instance for positions to match.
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

public class TieziListAdapter extends BaseAdapter{

	private Activity mActivity;
	/**
	 * Backing list shared with thumbListener, which changes its items in place after a successful
	 * thumb request.
	 */
	private ArrayList<CircleListModle> mList;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	/**
	 * These values feed getItemViewType and must stay below getViewTypeCount, so the largest, 3,
	 * fits under the count of 4.
	 */
	private static int TYPE_NORMAL = 1; // 没有图片
	private static int TYPE_DRAWABLE = 2; // 有一张图片
	private static int TYPE_MORE_DRAWABLE = 3; // 有好几张图片

	public TieziListAdapter(ArrayList<CircleListModle> list, Activity activity) {
		this.mActivity = activity;
		this.mList = list;
		mImageLoader = ImageLoader.getInstance();
		/** 初始化图片显示选项 */
		mOptions = ImageUtils.initImageOptionsNotRound(mOptions);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list rather than throwing; the other methods read mList
		// without this check.
		return mList != null ? mList.size() : 0;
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
		return 4;

	}

	@Override
	public int getItemViewType(int position) {
		// The post's image count picks the layout: 0 images gives TYPE_NORMAL, 1 gives
		// TYPE_DRAWABLE, and any higher count, e.g. 3, falls to default and gives
		// TYPE_MORE_DRAWABLE.
		int type = mList.get(position).getBitmaps().size();
		switch (type) {
		case 0:
			return TYPE_NORMAL;
		case 1:
			return TYPE_DRAWABLE;
		default:
			return TYPE_MORE_DRAWABLE;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is computed first so that both the inflate branch and the recycle branch choose
		// the same holder class.
		int type = getItemViewType(position);
		View view = convertView;
		viewHolder holder = null;
		viewHolder2 holder2 = null;
		viewHolder3 holder3 = null;
		// A new row is inflated only when no recycled view is offered, and its holder is stored as
		// the tag so later recycling can skip the findViewById calls.
		if (convertView == null) {

			if (type == TYPE_NORMAL) { //没有图片只是文字的
				view = mActivity.getLayoutInflater().inflate(
						R.layout.item_circlelist_normal, null);
				holder = new viewHolder(view);
				view.setTag(holder);
			} else if (type == TYPE_DRAWABLE) {//就一张图片的
				view = mActivity.getLayoutInflater().inflate(
						R.layout.item_circlelist_drawable, null);
				holder2 = new viewHolder2(view);
				view.setTag(holder2);
			} else if (type == TYPE_MORE_DRAWABLE) { //有好几张图片的
				view = mActivity.getLayoutInflater().inflate(
						R.layout.item_circlelist_more, null);
				holder3 = new viewHolder3(view);
				view.setTag(holder3);
			}

		} else {
			// The ListView hands back only views of the same view type, so the tag here is the
			// holder class created for this type and the cast matches.
			if (type == TYPE_NORMAL) {
				holder = (viewHolder) view.getTag();
			} else if (type == TYPE_DRAWABLE) {
				holder2 = (viewHolder2) view.getTag();
			} else if (type == TYPE_MORE_DRAWABLE) {
				holder3 = (viewHolder3) view.getTag();
			}

		}
		CircleListModle item = mList.get(position);
		item.getTotal_commoent();
		if (type == TYPE_NORMAL) {
			
			// Avatar paths are prefixed with NetRestClient.IMAGE_URL, while post images below are
			// passed to the loader as stored in getBitmaps.
			mImageLoader.displayImage(NetRestClient.IMAGE_URL + item.getIcon(),
					holder.icon, mOptions);
			holder.name.setText(item.getName());
			holder.total_commoent.setText(item.getTotal_commoent() + "");
			holder.time.setText(CommonUtil.formatDuring(item.getTime(), "yyyy-MM-dd HH"));
			holder.content.setText(item.getContent());
			holder.title.setText(item.getTitle());
			// A new listener is set on every bind, so a recycled CheckBox always reports the
			// position it currently shows, not an older one.
			holder.total_thumb.setOnClickListener(new thumbListener(position,holder.total_thumb));
			holder.total_thumb.setText(item.getThumb_count()+"");
			// A non-zero thumb id marks the post as already thumbed; the listener sets it to -1
			// after a successful request for the same effect.
			holder.total_thumb.setChecked((item.getThumb_id() != 0 ? true : false));
			
			

		} else if (type == TYPE_DRAWABLE) {
			mImageLoader.displayImage(NetRestClient.IMAGE_URL + item.getIcon(),
					holder2.icon, mOptions);
			// This layout has a single image slot, filled from the post's only image.
			mImageLoader.displayImage(item.getBitmaps().get(0), holder2.img,
					mOptions);
			holder2.name.setText(item.getName());
			holder2.total_commoent.setText(item.getTotal_commoent() + "");
			holder2.time.setText(CommonUtil.formatDuring(item.getTime(), "yyyy-MM-dd HH"));
			holder2.content.setText(item.getContent());
			holder2.title.setText(item.getTitle());
			holder2.total_thumb.setOnClickListener(new thumbListener(position,holder2.total_thumb));
			holder2.total_thumb.setText(item.getThumb_count()+"");
			holder2.total_thumb.setChecked((item.getThumb_id() != 0 ? true : false));
			holder2.total_thumb.setEnabled((item.getThumb_id() !=0)?false:true);

		} else if (type == TYPE_MORE_DRAWABLE) {
			mImageLoader.displayImage(NetRestClient.IMAGE_URL + item.getIcon(),
					holder3.icon, mOptions);
			holder3.name.setText(item.getName() );
			holder3.total_commoent.setText(item.getTotal_commoent() + "");
			holder3.time.setText(CommonUtil.formatDuring(item.getTime(), "yyyy-MM-dd HH"));
			holder3.content.setText(item.getContent());
			holder3.title.setText(item.getTitle());

			// The image grid is filled after the text fields; initHolder3 also sets which grid
			// rows and cells are visible.
			initHolder3(holder3, item);
			holder3.total_thumb.setOnClickListener(new thumbListener(position,holder3.total_thumb));
			holder3.total_thumb.setText(item.getThumb_count()+"");
			holder3.total_thumb.setChecked((item.getThumb_id() == 0 ? false : true));
		}

		return view;
	}

	/**
	 * Walks the image list in order, and each index both loads its image into a fixed cell and
	 * resets row visibility, so the final state comes from the last index reached. With 5 images,
	 * indexes 0 to 4 run and index 4 leaves layout2 visible, layout3 gone, img4 and img5 visible
	 * and img6 invisible. Images past the ninth hit default and are not shown.
	 */
	private void initHolder3(viewHolder3 holder3, CircleListModle l) {

		List<String> bitmaps = l.getBitmaps();
		for (int i = 0; i < bitmaps.size(); i++) {
			switch (i) {
			case 0:
				// The first two indexes hide the second and third rows, so a recycled row that
				// once showed more images drops back to one row.
				holder3.layout2.setVisibility(View.GONE);
				holder3.layout3.setVisibility(View.GONE);
				mImageLoader
						.displayImage(bitmaps.get(i), holder3.img, mOptions);
				break;
			case 1:
				holder3.layout2.setVisibility(View.GONE);
				holder3.layout3.setVisibility(View.GONE);
				// With exactly two images, img3 stays in the layout but invisible, so the first
				// row keeps its width split.
				holder3.img3.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(bitmaps.get(i), holder3.img2,
						mOptions);
				break;
			case 2:
				holder3.layout2.setVisibility(View.GONE);
				holder3.layout3.setVisibility(View.GONE);
				holder3.img3.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(bitmaps.get(i), holder3.img3,
						mOptions);
				break;
			// From the fourth image on, the second row is shown; its unused cells are set
			// invisible and overwritten as later indexes arrive.
			case 3:
				holder3.layout2.setVisibility(View.VISIBLE);
				holder3.layout3.setVisibility(View.GONE);
				holder3.img4.setVisibility(View.VISIBLE);
				holder3.img5.setVisibility(View.INVISIBLE);
				holder3.img6.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(bitmaps.get(i), holder3.img4,
						mOptions);
				break;
			case 4:
				holder3.layout2.setVisibility(View.VISIBLE);
				holder3.layout3.setVisibility(View.GONE);
				holder3.img4.setVisibility(View.VISIBLE);
				holder3.img5.setVisibility(View.VISIBLE);
				holder3.img6.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(bitmaps.get(i), holder3.img5,
						mOptions);
				break;
			case 5:
				holder3.layout2.setVisibility(View.VISIBLE);
				holder3.layout3.setVisibility(View.GONE);
				holder3.img5.setVisibility(View.VISIBLE);
				holder3.img6.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(bitmaps.get(i), holder3.img6,
						mOptions);
				break;
			// From the seventh image on, the third row is shown, starting with only img7 visible.
			case 6:
				holder3.layout2.setVisibility(View.VISIBLE);
				holder3.layout3.setVisibility(View.VISIBLE);
				holder3.img7.setVisibility(View.VISIBLE);
				holder3.img8.setVisibility(View.INVISIBLE);
				holder3.img9.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(bitmaps.get(i), holder3.img7,
						mOptions);
				break;
			case 7:
				holder3.layout2.setVisibility(View.VISIBLE);
				holder3.layout3.setVisibility(View.VISIBLE);
				holder3.img8.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(bitmaps.get(i), holder3.img8,
						mOptions);
				break;
			case 8:
				holder3.layout2.setVisibility(View.VISIBLE);
				holder3.layout3.setVisibility(View.VISIBLE);
				holder3.img9.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(bitmaps.get(i), holder3.img9,
						mOptions);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Holder for the text-only layout, caching the views looked up once when the row is inflated.
	 */
	private class viewHolder {
		private CircleImageView icon;
		private TextView name;
		private TextView content;
		private TextView time;
		private TextView total_commoent;
		private CheckBox total_thumb;
		private LinearLayout pinglun_layout;
		private TextView title;

		public viewHolder(View view) {
			this.icon = (CircleImageView) view
					.findViewById(R.id.item_circle_icon);
			this.name = (TextView) view.findViewById(R.id.item_circle_name);
			this.content = (TextView) view
					.findViewById(R.id.item_circle_content);
			this.time = (TextView) view
					.findViewById(R.id.item_ciclelist_createtime);
			this.total_commoent = (TextView) view
					.findViewById(R.id.item_ciclelist_pinglun);
			this.total_thumb = (CheckBox) view
					.findViewById(R.id.item_ciclelist_thumb);
			this.pinglun_layout = (LinearLayout) view
					.findViewById(R.id.pinglun_layout);
			this.title = (TextView)view.findViewById(R.id.item_circle_title);
		}
	}

	/**
	 * Holder for the single-image layout: the same text views plus one ImageView.
	 */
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

		public viewHolder2(View view) {
			this.icon = (CircleImageView) view
					.findViewById(R.id.item_circle_icon);
			this.name = (TextView) view.findViewById(R.id.item_circle_name);
			this.time = (TextView) view
					.findViewById(R.id.item_ciclelist_createtime);
			this.content = (TextView) view
					.findViewById(R.id.item_circle_content);
			this.total_commoent = (TextView) view
					.findViewById(R.id.item_ciclelist_pinglun);
			this.total_thumb = (CheckBox) view
					.findViewById(R.id.item_ciclelist_thumb);
			this.pinglun_layout = (LinearLayout) view
					.findViewById(R.id.pinglun_layout);
			this.img = (ImageView) view
					.findViewById(R.id.item_ciclelist_drawable);
			title = (TextView) view.findViewById(R.id.item_circle_title);
		}
	}

	/**
	 * Holder for the multi-image layout: nine image cells in three rows, where layout2 and layout3
	 * are the second and third rows whose visibility initHolder3 toggles.
	 */
	private class viewHolder3 {
		private CircleImageView icon;
		private TextView name;
		private TextView time;
		private TextView content;
		private TextView total_commoent;
		private CheckBox total_thumb;
		private LinearLayout pinglun_layout;
		private ImageView img, img2, img3, img4, img5, img6, img7, img8, img9;
		private LinearLayout layout2, layout3;
		private TextView title;

		public viewHolder3(View view) {
			this.icon = (CircleImageView) view
					.findViewById(R.id.item_circle_icon);
			this.name = (TextView) view.findViewById(R.id.item_circle_name);
			this.content = (TextView) view
					.findViewById(R.id.item_circle_content);
			this.time = (TextView) view
					.findViewById(R.id.item_ciclelist_createtime);
			title = (TextView) view.findViewById(R.id.item_circle_title);
			this.total_commoent = (TextView) view
					.findViewById(R.id.item_ciclelist_pinglun);
			this.total_thumb = (CheckBox) view
					.findViewById(R.id.item_ciclelist_thumb);
			this.pinglun_layout = (LinearLayout) view
					.findViewById(R.id.pinglun_layout);
			this.img = (ImageView) view
					.findViewById(R.id.item_ciclelist_drawable);
			this.img2 = (ImageView) view
					.findViewById(R.id.item_ciclelist_drawable2);
			this.img3 = (ImageView) view
					.findViewById(R.id.item_ciclelist_drawable3);
			this.img4 = (ImageView) view
					.findViewById(R.id.item_ciclelist_drawable4);
			this.img5 = (ImageView) view
					.findViewById(R.id.item_ciclelist_drawable5);
			this.img6 = (ImageView) view
					.findViewById(R.id.item_ciclelist_drawable6);
			this.img7 = (ImageView) view
					.findViewById(R.id.item_ciclelist_drawable7);
			this.img8 = (ImageView) view
					.findViewById(R.id.item_ciclelist_drawable8);
			this.img9 = (ImageView) view
					.findViewById(R.id.item_ciclelist_drawable9);
			layout2 = (LinearLayout) view
					.findViewById(R.id.item_ciclelist_imglayout2);
			layout3 = (LinearLayout) view
					.findViewById(R.id.item_ciclelist_imglayout3);
		}
	}
	
	/**
	 * Click handler for a row's thumb CheckBox, holding the list position and the box that was
	 * bound at the time.
	 */
	class thumbListener implements View.OnClickListener{

		int pos;
		CheckBox box;
		
		public thumbListener(int pos ,CheckBox box){
			this.pos = pos;
			this.box = box;
		}
		
		@Override
		public void onClick(View v) {	
			
			CircleListModle modle = mList.get(pos);
			// Clicking a CheckBox toggles it, so for a post that is already thumbed the box is set
			// back to checked and a notice is shown instead of sending a request.
			if(modle.getThumb_id()!=0){
				
				box.setChecked(true);
				Toast.makeText(mActivity, "您已经点过赞了", Toast.LENGTH_SHORT).show();
				return;
			}
			
			RequestParams params  = new RequestParams();
			// The server is sent only the post id under the key "posts_id".
			params.put("posts_id", modle.getId());
			NetRestClient.post(mActivity, NetRestClient.interface_circleposts_thumb, params, new MyLoadHttpResponseHendler(mActivity){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					System.out.println(response.toString());
					// List data changes only when CommonUtil.isSuccess accepts the response;
					// otherwise the count and thumb id stay as they were.
					if(CommonUtil.isSuccess(mActivity, response)){
						try {
							// A missing "message" field is caught here, so the count update below
							// still runs.
							Toast.makeText(mActivity, response.getString("message"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The item is read again by position inside the callback, so it follows
						// whatever list entry sits at that position when the response arrives.
						CircleListModle modle = mList.get(pos);
						// For example, a count of 7 becomes 8, and the thumb id becomes -1, which
						// the bind code and the check above both treat as already thumbed.
						modle.setThumb_count(modle.getThumb_count() + 1);
						modle.setThumb_id(-1);
						mList.set(pos, modle);
						// Rebinding redraws the row from the updated item, so the new count and
						// checked state appear.
						notifyDataSetChanged();
					}
				}
				
				
			});
			
		}
		
	}
	

}

/*
 * Lists users with their name, level, a type badge and an avatar loaded through the shared
 * ImageLoader. When isSelf is set, each row also shows a status control whose label, colour and
 * click action depend on the model's status and on isFlowing. In the default fans mode, a status
 * of 1 offers to follow at once, and any other status asks for confirmation before unfollowing. In
 * isFlowing mode, every click asks for confirmation before unfollowing. AddFlow and CancelFlow
 * post to the follow endpoints and, on success, change the shared mList in place and refresh the
 * list.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FansModle;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class FansAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<FansModle> mList;
	/**
	 * Only when true does a row show the status control and respond to clicks on it.
	 */
	private boolean isSelf;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Marks a list of users this account follows. It changes the labels, makes every click confirm
	 * an unfollow, and makes a successful unfollow remove the row instead of changing its status.
	 */
	private boolean isFlowing = false;

	public FansAdapter(ArrayList<FansModle> list, Activity parentActivity, boolean isSelf) {
		this.mActivity = parentActivity;
		this.mList = list;
		this.isSelf = isSelf;
		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.initImageOptionsNotRound(mOptions);
	}
	
	/**
	 * Same as the first constructor, but also sets isFlowing, which the first one leaves false.
	 */
	public FansAdapter(ArrayList<FansModle> list, Activity parentActivity, boolean isSelf, boolean isFlowing) {
		this.mActivity = parentActivity;
		this.mList = list;
		this.isSelf = isSelf;
		this.isFlowing = isFlowing;
		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.initImageOptionsNotRound(mOptions);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public FansModle getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder mHolder = null;
		if (null == convertView) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.item_fanslist, null);
			mHolder = new viewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (viewHolder) convertView.getTag();
		}

		FansModle model = getItem(position);
		mHolder.name.setText(model.getName());
		mHolder.leavel.setText(model.getLevel());
		if (isSelf) {
			mHolder.status.setVisibility(View.VISIBLE);
			// Status 2 shows the marker image; other values hide it but keep its space.
			mHolder.statusImg.setVisibility(2 == model.getStatus() ? View.VISIBLE : View.INVISIBLE);
			if(isFlowing){
				mHolder.status.setText(1 == model.getStatus() ? "取消关注" : "互相关注");
			} else {
				mHolder.status.setText(1 == model.getStatus() ? "+关注" : "互相关注");
				// The colour is set on every bind because a recycled row would otherwise keep the
				// colour it had before.
				if(1 == model.getStatus()){
					mHolder.status.setText("+关注");
					mHolder.status.setTextColor(mActivity.getResources().getColor(R.color.blue_cylce));
				} else {
					mHolder.status.setTextColor(mActivity.getResources().getColor(R.color.grav_text));
				}
			}
			// Rebound on each bind so the listener holds the row's current position.
			mHolder.status.setOnClickListener(new FlowOnClickListener(position));
		} else {
			// GONE removes the control entirely when the list is not the user's own.
			mHolder.status.setVisibility(View.GONE);
		}
		initUserType(mHolder.type, model.getUserType());
		mImageLoader.displayImage(model.getHeadImg(), mHolder.icon, mOptions);

		return convertView;
	}

	/**
	 * Type 0 hides the badge, and types 1 and 2 show a label with its own drawable. Any other
	 * value leaves the view as it was.
	 */
	private void initUserType(TextView v, int type) {
		switch (type) {
		case 0:
			v.setVisibility(View.INVISIBLE);
			break;
		case 1: // 达人
			v.setVisibility(View.VISIBLE);
			v.setText("达人");
			v.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.page_type_star));
			break;
		case 2: // 医生
			v.setVisibility(View.VISIBLE);
			v.setText("医生");
			v.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.page_type_doctor));
			break;
		}
	}

	/**
	 * Holds the position from bind time, and that position is used for both the dialog and the
	 * request.
	 */
	class FlowOnClickListener implements View.OnClickListener {
		private int index;

		public FlowOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if(isFlowing) {
				new AlertDialog.Builder(mActivity).setTitle("取关提醒").setMessage(" 确定要取消关注吗")
				        .setNeutralButton("确定", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
						        CancelFlow(index);
						        dialog.cancel();
					        }
				        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
						        dialog.cancel();
					        }
				        }).create().show();
			} else {
				// In fans mode, status 1 follows at once without a dialog, and any other status
				// needs confirmation to unfollow.
				if (1 == mList.get(index).getStatus()) {
					AddFlow(index);
				} else {
					new AlertDialog.Builder(mActivity).setTitle("取关提醒").setMessage(" 确定要取消关注吗")
							.setNeutralButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									CancelFlow(index);
									dialog.cancel();
								}
							}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							}).create().show();
				}
				
			}
		}
	}
	
	private void CancelFlow(final int index){
		// The model is fetched before the request so the callback acts on that object even if
		// positions shift meanwhile.
		final FansModle model = mList.get(index);
		RequestParams params = new RequestParams();
		params.put("gz_user_id", model.get_id());
		NetRestClient.post(mActivity, NetRestClient.interface_guanzhu_qxguanzhu, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Toast.makeText(mActivity, "已取消关注", Toast.LENGTH_SHORT).show();
				if(isFlowing) {
					// remove(Object) drops the first entry that equals the captured model, taking
					// the unfollowed user out of the list.
					mList.remove(model);
				} else {
					// Status 1 makes the row offer to follow again.
					model.setStatus(1);
				}
				// Redraws the rows so the new status or the removed row shows on screen.
				notifyDataSetChanged();
			}
			
		});
	}
	
	private void AddFlow(final int index){
		RequestParams params = new RequestParams();
		params.put("gz_user_id", mList.get(index).get_id());
		NetRestClient.post(mActivity, NetRestClient.interface_guanzhu_gzuser, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Toast.makeText(mActivity, "关注成功", Toast.LENGTH_SHORT).show();
				// The position is looked up again when the response arrives. Setting status 2 then
				// shows the mutual label and the marker image.
				FansModle model = mList.get(index);
				model.setStatus(2);
				mList.set(index, model);
				notifyDataSetChanged();
			}
			
		});
	}

	/**
	 * Caches one row's child views so they are looked up only when the row is inflated.
	 */
	private class viewHolder {
		private TextView name, leavel, type, status;
		private CircleImageView icon;
		private ImageView statusImg;

		public viewHolder(View v) {
			name = (TextView) v.findViewById(R.id.fans_name_text);
			leavel = (TextView) v.findViewById(R.id.fans_level_text);
			type = (TextView) v.findViewById(R.id.fans_type_text);
			status = (TextView) v.findViewById(R.id.fans_status);
			icon = (CircleImageView) v.findViewById(R.id.fans_headimg);
			statusImg = (ImageView) v.findViewById(R.id.fans_status_img);
		}
	}

}

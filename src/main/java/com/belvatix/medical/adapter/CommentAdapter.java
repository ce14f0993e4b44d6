/*
 * Lists comments on a post, each with avatar, name, time, content and a like box, and always shows
 * at least one row: an empty list yields a single placeholder row whose content view is hidden.
 * Reply comments get a "回复<name>:" prefix with the name colored by blueSpan. Each like box gets a
 * thumbListener that posts the comment id to the server. On success it stores the server's like
 * count in the shared list entry and calls notifyDataSetChanged to rebind.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CommentModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {
	private ArrayList<CommentModle> mList;
	private Activity mActivity;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private Handler aHandler;

	public CommentAdapter(ArrayList<CommentModle> list, Activity activity,
			Handler handler) {
		this.mList = list;
		this.mActivity = activity;
		this.aHandler = handler;
		this.mImageLoader = ImageLoader.getInstance();
		this.mOptions = ImageUtils.initImageOptionsNotRound(mOptions);
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so getView is called to draw the placeholder.
		return mList.size()==0?1:mList.size();
	}

	@Override
	public CommentModle getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("TAG", "size:" + mList.size());
		viewHolder holder = null;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.item_comment, null);
			holder = new viewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// The placeholder keeps the row's space but shows nothing, and no list entry is read on
		// this path.
		if ((mList.size() == 0)) {
			holder._item_commentView.setVisibility(View.INVISIBLE);
		} else {
			holder._item_commentView.setVisibility(View.VISIBLE);
			CommentModle modle = mList.get(position);
			String comment_content = modle.getComment_content();
			SpannableStringBuilder spannableString = new SpannableStringBuilder();
			// Comment type 1 is shown as written; any other type is treated as a reply and gets
			// the prefix.
			if(1!=modle.getComment_type()){
				spannableString.append("回复"+modle.getReply2name()+":"+comment_content);
				try {
					// The prefix "回复" is two characters, so the name spans indexes 2 to 2 plus its
					// length. Example: reply2name "Li" gives "回复Li:text" with the span over [2,4).
					// A null name makes length() throw, and the catch leaves the text uncolored.
					spannableString.setSpan(blueSpan, 2,
				    		2+modle.getReply2name().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				spannableString.append(comment_content);
			}
			holder._content.setText(spannableString);
			holder._isThumb.setText(modle.getComment_thumb() + "");
			holder._name.setText(modle.getReplyname());
			holder._time.setText(CommonUtil.formatDuring(modle.getTime(),
					"yyyy-MM-dd HH:mm"));
			// A non-zero thumb_id means the comment is liked; the listener sets it to -1 after a
			// successful like.
			holder._isThumb.setChecked(modle.getThumb_id() != 0 ? true : false);
			// A new listener on each bind, so a recycled row acts on its current position.
			holder._isThumb.setOnClickListener(new thumbListener(position,
					holder._isThumb));
			mImageLoader.displayImage(NetRestClient.IMAGE_URL + modle.getIcon(),
					holder._icon, mOptions);
		}
		return convertView;
	}

	/**
	 * One span instance colors the reply name in every row.
	 */
	ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#389fe3"));
	
	private class viewHolder {
		private TextView _time;
		private TextView _content;
		private CircleImageView _icon;
		private TextView _name;
		private CheckBox _isThumb;
		private LinearLayout _item_commentView;

		public viewHolder(View v) {
			_time = (TextView) v.findViewById(R.id.item_comment_createtime);
			_content = (TextView) v.findViewById(R.id.item_comment_content);
			_name = (TextView) v.findViewById(R.id.item_comment_name);
			_icon = (CircleImageView) v.findViewById(R.id.item_comment_icon);
			_isThumb = (CheckBox) v.findViewById(R.id.item_comment_thumb);
			_item_commentView = (LinearLayout) v
					.findViewById(R.id.item_commentView);
		}
	}

	/**
	 * Like handler for a comment row. It keeps the position, not the model, and follows the same
	 * check-then-post flow as the post list's listener, keyed by comment_id.
	 */
	class thumbListener implements View.OnClickListener {
		int pos;
		CheckBox box;

		public thumbListener(int position, CheckBox box) {
			this.pos = position;
			this.box = box;
		}

		@Override
		public void onClick(View v) {
			// The click has already toggled the box, so checking it again restores the liked look.
			if (mList.get(pos).getThumb_id() != 0) {// 已经点过赞
				box.setChecked(true);
				Toast.makeText(mActivity, "您已经点过赞了", Toast.LENGTH_SHORT).show();
				return;
			} else {
				RequestParams params = new RequestParams();
				// Sent to the same endpoint constant as post likes, but under the key comment_id.
				params.put("comment_id", mList.get(pos).getComment_id());
				NetRestClient.post(mActivity,
						NetRestClient.interface_circleposts_thumb, params,
						new MyLoadHttpResponseHendler(mActivity) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								System.out.println(response.toString());
								if (CommonUtil.isSuccess(mActivity, response)) {
									CommentModle ci = mList.get(pos);
									try {
										// The new count is taken from data.zan_count in the
										// response. If that is missing, the catch keeps the old
										// count and skips the toast, but thumb_id is still set
										// below.
										ci.setComment_thumb(response.getJSONObject("data")
												.getInt("zan_count"));
										Toast.makeText(mActivity,
												response.getString("message"),
												Toast.LENGTH_SHORT)
												.show();
									} catch (JSONException e) {
										e.printStackTrace();
									}								
									ci.setThumb_id(-1);// 设置为记过赞的
									mList.set(pos, ci);
									// Rebinding all rows shows the server's count and the checked
									// state.
									notifyDataSetChanged();
								}
							}
						});
			}

		}
	}
}

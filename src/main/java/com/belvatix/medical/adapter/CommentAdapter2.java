/*
 * Binds a list of comments to rows that show the author, avatar, level, time, coin change, like
 * count and a nested list of replies, and passes row actions out of the adapter. A like goes
 * straight to the server through NetRestClient; on success it updates the shared model list and
 * rebinds. Taps and long presses on nested replies become Message objects for the Handler the
 * owner passes in, and that Handler decides what to do with them. A tap on an avatar opens
 * FansPersonActivity for that user. An empty list still yields one row, and getView hides it.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.FansPersonActivity;
import com.belvatix.medical.activity.news.PageActivity;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CommentModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.EmoJiUtils;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;
import com.belvatix.medical.widget.MyListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter2 extends BaseAdapter{
	/**
	 * Shared with the caller. The listeners read items from it, and replace them, by the row
	 * position they captured at bind time.
	 */
	private ArrayList<CommentModle> mList;
	private Activity mActivity;
	/**
	 * A single span instance is reused for the reply highlight of every row.
	 */
	ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#389fe3"));
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	/**
	 * Receives message code 0 when a nested reply is tapped and code 1 when the user's own nested
	 * reply is long-pressed; the inner listeners build both messages.
	 */
	private  Handler  aHandler;

	public CommentAdapter2(ArrayList<CommentModle> mList, Activity mActivity,Handler aHandler) {
		this.mList = mList;
		this.mActivity = mActivity;
		this.aHandler=aHandler;
		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.initImageOptionsNotRound(mOptions);

	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so a placeholder exists; getView makes that row
		// invisible and does not read an item for it.
		return mList.size() == 0 ? 1 : mList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder _viewHolder = null;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.item_comment2, null);
			_viewHolder = new viewHolder(convertView);
			convertView.setTag(_viewHolder);
		} else {
			_viewHolder = (viewHolder) convertView.getTag();
		}
		if (mList.size() != 0) {
			_viewHolder._item_commentView.setVisibility(View.VISIBLE);
			CommentModle modle = mList.get(position);
			String commentContent = modle.getComment_content();
			// A non-zero isDelete shows the comment in black, with a reply prefix unless
			// comment_type is 1. A zero value shows the raw content in red.
			if (modle.getIsDelete() != 0) {
				_viewHolder._content.setTextColor(mActivity.getResources()
						.getColor(R.color.black_text));
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
				if (1 != modle.getComment_type()) {
					spannableStringBuilder.append(modle.getReplyname() + "  回复 "
							+ modle.getReply2name() + ":" + commentContent);
					try {
						// The span starts at offset 2 and runs for the length of reply2name, so a
						// three-character reply2name covers offsets 2 to 5. Any exception while
						// setting it is only printed.
						spannableStringBuilder.setSpan(blueSpan, 2, 2 + 
								modle.getReply2name().length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					spannableStringBuilder.append(commentContent);
				}
				_viewHolder._content.setText(spannableStringBuilder);

			} else {
				_viewHolder._content.setText(commentContent);
				_viewHolder._content.setTextColor(mActivity.getResources()
						.getColor(R.color.red_text));
			}
			// Runs after both branches, so emoji codes in whichever text was set are replaced
			// using emoji set 0.
			_viewHolder._content.setText(EmoJiUtils.parseEmoJi(0, mActivity,_viewHolder._content.getText().toString(),_viewHolder._content));
			_viewHolder._isThumb.setText(modle.getComment_thumb() + "");
			_viewHolder._name.setText(modle.getReplyname());
			_viewHolder._time.setText(CommonUtil.formatDuring(
					modle.getTime(), "yyyy-MM-dd HH:mm"));
			// The box is checked when thumb_id is non-zero, which is the same test the click
			// listener uses to refuse a second like.
			_viewHolder._isThumb.setChecked(modle.getThumb_id() == 0 ? false
					: true);
			// A new listener on every bind captures this position, so a recycled row acts on the
			// item it currently shows.
			_viewHolder._isThumb.setOnClickListener(new thumbListener(position,
					_viewHolder._isThumb));
			_viewHolder._level.setText(modle.getLevel());
			// The marker is visible only when getLouzhu() returns 0.
			_viewHolder._louzhu.setVisibility(modle.getLouzhu() == 0 ? View.VISIBLE
					: View.GONE);
			mImageLoader.displayImage(NetRestClient.IMAGE_URL+modle.getIcon(),
					_viewHolder._icon, mOptions);
			setCoin(_viewHolder._coin,modle.getCoin());
			// Each bind gives the nested list a fresh Comment2Adapter. Its listeners carry the
			// outer position, so the Handler can tell which comment a reply belongs to.
			if (modle.getList().size() == 0) {
				_viewHolder._ListView.setVisibility(View.GONE);
			} else {
				_viewHolder._ListView.setVisibility(View.VISIBLE);
				Comment2Adapter adapter = new Comment2Adapter(mActivity, modle.getList());
				_viewHolder._ListView.setAdapter(adapter);
				_viewHolder._ListView.setOnItemClickListener(new OnInsideItemClickLisetener(position));
				_viewHolder._ListView.setOnItemLongClickListener(new OnInsideItemLongClickLisetener(position));
			}
			_viewHolder._icon.setOnClickListener(new OnIconClickListener(modle.getReplyuserid()));

		} else {
			// This is the placeholder row for an empty list. INVISIBLE keeps its space in the
			// layout, which GONE would not.
			_viewHolder._item_commentView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Formats a coin change: a negative number in red as it is, a positive one in green with a
	 * plus sign (5 becomes +5 followed by the unit), and zero hides the view. The first setText is
	 * overwritten in both visible branches.
	 */
	private void setCoin(TextView coin,int number){
		coin.setText(number+"尿币");
		if(number<0){
			coin.setVisibility(View.VISIBLE);
			coin.setTextColor(mActivity.getResources().getColor(R.color.red_text));
			coin.setText(number+"尿币");
		}else if(number>0){
			coin.setVisibility(View.VISIBLE);
			coin.setTextColor(mActivity.getResources().getColor(R.color.green_500));
			coin.setText("+"+number+"尿币");
		}else{
			coin.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Caches the row's views once per inflated row, so a rebind skips findViewById.
	 */
	private class viewHolder {
		private TextView _time, _content, _name, _louzhu, _level,_coin;
		private CheckBox _isThumb;
		private CircleImageView _icon;
		private MyListView _ListView;
		private LinearLayout _item_commentView;
		public viewHolder(View convertView) {
			_time = (TextView) convertView.findViewById(R.id.item_comment_createtime);
			_content = (TextView) convertView.findViewById(R.id.item_comment_content);
			_coin = (TextView) convertView.findViewById(R.id.item_comment_coin);
			_name = (TextView) convertView.findViewById(R.id.item_comment_name);
			_louzhu = (TextView) convertView.findViewById(R.id.item_comment_louzhu);
			_level = (TextView) convertView.findViewById(R.id.item_comment_level);
			_icon = (CircleImageView) convertView.findViewById(R.id.item_comment_icon);
			_isThumb = (CheckBox) convertView.findViewById(R.id.item_comment_thumb);
			_item_commentView = (LinearLayout) convertView.findViewById(R.id.item_commentView);
			_ListView = (MyListView) convertView.findViewById(R.id.item_comment_list);
		}
	}

	class thumbListener implements View.OnClickListener {
		int pos;
		CheckBox box;

		public thumbListener(int pos, CheckBox _thumb) {
			this.pos = pos;
			this.box = _thumb;
		}

		@Override
		public void onClick(View view) {
			// A thumb_id of zero means the comment is not liked yet. Otherwise the box is forced
			// back to checked, which undoes the toggle the tap just made, and a toast reports it.
			if (mList.get(pos).getThumb_id() != 0) {
				box.setChecked(true);
				Toast.makeText(mActivity,
						"您已经点过赞了", Toast.LENGTH_SHORT).show();
			} else {
				// Posts comment_id to the thumb endpoint. On a successful response the like count
				// comes from data.zan_count, and the server's message is shown as a toast.
				RequestParams params = new RequestParams();
				params.put("comment_id", mList.get(pos).getComment_id());
				NetRestClient.post(mActivity, NetRestClient.interface_circleposts_thumb, params,
						new MyLoadHttpResponseHendler(mActivity) {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								System.out.println(response.toString());
								if (CommonUtil.isSuccess(mActivity, response)) {
									CommentModle modle = mList.get(pos);
									try {
										JSONObject json = response.getJSONObject("data");
										modle.setComment_thumb(json.getInt("zan_count") );
										Toast.makeText(mActivity, response.getString("message"), Toast.LENGTH_SHORT).show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Runs after the JSON step even when parsing fails. Any
									// non-zero value marks the item as liked, so the rebind from
									// notifyDataSetChanged checks the box.
									modle.setThumb_id(-1);
									mList.set(pos, modle);
									notifyDataSetChanged();
								}
							}
						});
			}
		}
	}

	class OnInsideItemClickLisetener implements AdapterView.OnItemClickListener {
		int pos;

		public OnInsideItemClickLisetener(int pos) {
			this.pos = pos;
					}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Message 0 carries the outer comment position, the index of the tapped reply within
			// that comment, and inside=true.
			Message message = Message.obtain();
			Bundle b = new Bundle();
			b.putInt("position", pos);
			b.putInt("index", position);
			b.putBoolean("inside", true);
			message.what=0;
			message.setData(b);
			aHandler.sendMessage(message);
		}

	}

	class OnInsideItemLongClickLisetener implements AdapterView.OnItemLongClickListener {
		int pos;
		public OnInsideItemLongClickLisetener(int pos) {
			this.pos = pos;
		}
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,  int position, long id) {
			// Message 1, with that reply's comment id, is sent only for replies whose author
			// matches Globe.userid. Returning false leaves the long press unconsumed in both
			// cases.
			if (mList.get(pos).getList().get(position).getReplyuserid() == Globe.userid) {
				Message message = Message.obtain();
				Bundle b = new Bundle();
				b.putInt("commentId", mList.get(pos).getList().get(position).getComment_id());
				b.putBoolean("inside", true);
				message.what=1;
				message.setData(b);
				aHandler.sendMessage(message);
			}
			return false;
		}
	}

	class OnIconClickListener implements android.view.View.OnClickListener {
		private int index_userId;

		public OnIconClickListener(int index_userId) {
			this.index_userId = index_userId;
		}
		@Override
		public void onClick(View v) {
			// Sets a static flag on PageActivity before the profile screen is launched. The user
			// id travels as the Intent's action string.
			PageActivity.isFirstToggle=true;
			Intent intent = new Intent(mActivity, FansPersonActivity.class);
			intent.setAction(index_userId + "");
			mActivity.startActivity(intent);
		}
	}
}

/*
 * Backs a paged grid of main-menu buttons: each MainModle supplies a label, an icon resource and a
 * message count shown as a badge. Clicking a cell turns its page and position into one menu index.
 * Each index from 0 to 5 logs a StatService event. Most indices then launch an activity with a
 * slide transition. The chat entry instead signs into the help-desk client, or reuses an earlier
 * login when one exists.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.umeng.analytics.MobclickAgent;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.ResultActivity;
import com.belvatix.medical.activity.TieziActivity;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.MainModle;
import com.belvatix.medical.utils.DemoHelper;
import com.belvatix.medical.utils.SafeUtils;

import java.util.List;

public class MainAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Number of cells per page; onItemClick multiplies the page index by it to turn a position
	 * within a page into a global menu index.
	 */
	public static final int APP_PAGE_SIZE = 4;
	private LayoutInflater mInflater;
	private List<MainModle> mLists;
	/**
	 * Page index this adapter shows; onItemClick reads it via getPage to offset clicked positions.
	 */
	private int page;
	private Activity activity;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Keeps the caller's list by reference, so changes made to it appear after
	 * notifyDataSetChanged; the inflater is taken from the activity.
	 */
	public MainAdapter(Activity context, int page, List<MainModle> mList) {
		super();
		this.activity = context;
		this.page = page;
		this.mInflater = context.getLayoutInflater();
		this.mLists = mList;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public MainModle getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only new rows inflate the layout and look up child views; recycled rows reuse the Holder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_main_button, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.main_text);
			holder.img = (ImageView) convertView.findViewById(R.id.main_image);
			holder.msg = (TextView) convertView.findViewById(R.id.main_msgNum);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final MainModle modle = getItem(position);
		holder.title.setText(modle.get_name());
		holder.img.setImageResource(modle.get_drawable());
		// A zero count hides the badge with INVISIBLE, which keeps its layout space so the cell
		// does not shift; the text is still set either way.
		holder.msg.setVisibility(modle.get_msg() == 0 ? View.INVISIBLE
				: View.VISIBLE);
		holder.msg.setText(modle.get_msg() + "");
		return convertView;
	}

	private class Holder {
		TextView title;
		ImageView img;
		TextView msg;
	}

	/**
	 * Maps a click to a menu action and launches it. The intent is filled per case, and a shared
	 * tail starts it and plays the transition.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int itme,
			long position) {
		// Global index = page * APP_PAGE_SIZE + position; for example page 1, position 1 gives 5,
		// which opens TieziActivity.
		int currentItem = getPage() * APP_PAGE_SIZE + itme;
		Intent intent = new Intent();
		switch (currentItem) {
		case 0:
			intent.setClass(activity, ResultActivity.class);
			StatService.onEvent(activity, "1", "eventLabel",
					1);
			break;

		case 1:
			MobclickAgent.onEvent(activity, "6");
			StatService.onEvent(activity, "2", "eventLabel",
					1);
			intent.setClass(activity, WebActivity.class);
			intent.putExtra("hide_head", "yes");
			// The web page address travels in the intent action, built from the course URL
			// followed by the shared request parameters.
			intent.setAction(NetRestClient.webCourseUrl + Globe.GetGeneralRequestParams());
			break;

		case 2:
			StatService.onEvent(activity, "51", "eventLabel",
					1);
			intent.setAction(NetRestClient.Card_URL);
			intent.putExtra("title", "比色卡");
			intent.setClass(activity, NorWebActivity.class);
			break;

		case 3:
			StatService.onEvent(activity, "52", "eventLabel",
					1);
			// Chat is opened by kefu rather than by this intent, so the method returns before
			// startActivity and the transition run.
			kefu();
			return;

		case 4:
			StatService.onEvent(activity, "53", "eventLabel",
					1);
			intent.setAction(NetRestClient.Problem_URL);
			intent.putExtra("title", "健康百问");
			intent.setClass(activity, WebActivity.class);
			break;

		case 5:
			StatService.onEvent(activity, "54", "eventLabel",
					1);
			intent.setClass(activity, TieziActivity.class);
			break;

		default:
			break;
		}
		// overridePendingTransition is called right after startActivity so the slide animation
		// applies to the activity just launched.
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
				R.anim.umeng_fb_slide_out_from_left);
	}

	/**
	 * Opens the help-desk chat. A client that has logged in before goes straight to it. Otherwise
	 * it logs in with a user name derived from the app user's uid (uid 10 gives "88908") and opens
	 * chat only in the success callback.
	 */
	private void kefu() {
		boolean logined = ChatClient.getInstance().isLoggedInBefore();
		if (logined) {
			DemoHelper.toChatActivity(activity);
		} else {
			ChatClient.getInstance().login(
					Globe.userModle.getUid() * 2 + 88888 + "", // 普通用户id
					SafeUtils.getMD5("123456"), // 123456
					new Callback() {
						@Override
						public void onSuccess() {
							// 环信客服登录成功
							Log.e("Tag", "登录成功");
							DemoHelper.toChatActivity(activity);
						}

						@Override
						public void onError(int i, String s) {
							Log.e("Tag", "登录失败:" + i + s);
							// Error 204 leads to account registration; this callback neither
							// retries the login nor opens chat afterwards.
							if (204 == i) {
								// 创建新用户
								DemoHelper.registerAccount();
							}
						}

						@Override
						public void onProgress(int i, String s) {
						}
					});
		}
		Log.e("Tag","userName"+ChatClient.getInstance().getCurrentUserName()+":"+Globe.userModle.getUid());
	}
}

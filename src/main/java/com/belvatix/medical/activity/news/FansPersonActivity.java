/*
 * Shows another user's profile: a header with avatar, name, level, user type and follow/fan
 * counts, above a pull-to-refresh list of that user's posts. The viewed user's id arrives as the
 * launching Intent's action string. onCreate fires two independent requests: setdata loads a page
 * of posts and initPerson fills the header. The id that initPerson parses into mFansmodle is what
 * the follow/unfollow calls and the follow/fan list links send on. After AddFlow or CancelFlow
 * succeeds, initPerson runs again so the button label and counts show the new state.
 */
package com.belvatix.medical.activity.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.adapter.TieziListAdapter2;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CircleListModle;
import com.belvatix.medical.modle.FansModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansPersonActivity extends BaseActivity implements View.OnClickListener {

	private CircleImageView mIcon_image;

	private TextView mType_text;
	private TextView mLevel_text;
	/**
	 * mStatustext doubles as the follow/unfollow button; initView hides it on the viewer's own
	 * profile.
	 */
	private TextView mName_text, mStatustext;

	private ArrayList<CircleListModle> mList;
	private PullToRefreshListView mListView;
	private View emptyView;

	private ListView listView;
	private TieziListAdapter2 mAdapter;
	private TextView mFlowtetx, mFanstext;
	private LinearLayout mFlowLayout, mFansLayout;

	/**
	 * Filled by initPerson's response; its id, not the Intent action, is what CancelFlow, AddFlow
	 * and onClick pass on, so those only have a real id once the profile request has succeeded.
	 */
	private FansModle mFansmodle;

	/**
	 * Holds gz_status from the latest profile response: 1 makes the button show the add-follow
	 * label and a tap call AddFlow; any other value shows the cancel label, and a tap asks for
	 * confirmation before CancelFlow.
	 */
	private int USER_STATUS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_person);
		setBackListener();
		mImageLoader = ImageLoader.getInstance();
		options = ImageUtils.initImageOptionsNotRound(options);
		initView();
		// Both requests are asynchronous and neither waits for the other, so the post list and the
		// header can fill in either order.
		setdata();
		initPerson();
	}

	private void initView() {
		mFansmodle = new FansModle();
		mIcon_image = (CircleImageView) findViewById(R.id.fansperson_icon);
		mType_text = (TextView) findViewById(R.id.fansperson_type);
		mLevel_text = (TextView) findViewById(R.id.fansperson_level);
		mName_text = (TextView) findViewById(R.id.fansperson_name);
		mStatustext = (TextView) findViewById(R.id.fansperson_status);
		mFlowtetx = (TextView) findViewById(R.id.fansperson_flowing_text);
		mFanstext = (TextView) findViewById(R.id.fansperson_fans_text);
		mFlowLayout = (LinearLayout) findViewById(R.id.fansperson_flowing_layout);
		mFansLayout = (LinearLayout) findViewById(R.id.fansperson_fans_layout);

		mFlowLayout.setOnClickListener(this);
		mFansLayout.setOnClickListener(this);
		mStatustext.setOnClickListener(this);

		emptyView = findViewById(R.id.emptyView);

		mList = new ArrayList<CircleListModle>();
		mAdapter = new TieziListAdapter2(mList, FansPersonActivity.this);
		mListView = (PullToRefreshListView) findViewById(R.id.circle_list);
		// BOTH allows pull-down to reload from page 1 and pull-up to fetch the next page; setdata
		// narrows this to PULL_FROM_START when a page comes back empty.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(refreshListener);
		listView = mListView.getRefreshableView();
		listView.setEmptyView(emptyView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
		// The action is compared with the logged-in user's id as text, e.g. Globe.userid 42
		// matches action "42", and then the follow button is hidden.
		if (getIntent().getAction().equals("" + Globe.userid))
			mStatustext.setVisibility(View.GONE);

	}

	private void initPerson() {
		RequestParams params = new RequestParams();
		params.put("gz_user_id", getIntent().getAction());
		NetRestClient.post(mContext, NetRestClient.interface_guanzhu_gzdate, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("TAG", response.toString());
				// When CommonUtil.isSuccess rejects the response, nothing in the header is
				// touched.
				if (!CommonUtil.isSuccess(mContext, response)) {
					return;
				}
				try {
					JSONObject obj = response.getJSONObject("data");
					String name = obj.getJSONObject("gz_userdata").getString("family_name");
					// mask 11-digit phone numbers used as names
					if (name.matches("[0-9]+") && 11 == name.length())
						name = name.substring(0, 3) + "****" + name.substring(7, name.length());
					// This id is the one later sent as gz_user_id by AddFlow and CancelFlow.
					mFansmodle.set_id(obj.getJSONObject("gz_userdata").getInt("user_id"));
					mFansmodle.setName(name);
					mFansmodle.setLevel(obj.getJSONObject("gz_userdata").getString("user_level_name"));
					mFansmodle.setUserType(obj.getJSONObject("gz_userdata").getInt("user_sign"));
					mFansmodle.setHeadImg(NetRestClient.IMAGE_URL + obj.getJSONObject("gz_userdata").getString("family_headimgurl"));

					USER_STATUS = obj.getInt("gz_status");
					String status = "";
					// Label choice mirrors onClick: status 1 gets the add-follow text, everything
					// else the cancel text.
					if (USER_STATUS == 1)
						status = "+关注";
					else
						status = "取消关注";
					mStatustext.setText(status);
					mFlowtetx.setText(obj.getInt("gz_count") + "");
					mFanstext.setText(obj.getInt("fensi_count") + "");

					String headimg = mFansmodle.getHeadImg();
					mImageLoader.displayImage(headimg, mIcon_image, options);

					mLevel_text.setText(mFansmodle.getLevel());
					CommonUtil.initUserType(mContext, mType_text, mFansmodle.getUserType());
					mName_text.setText(mFansmodle.getName());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setdata() {
		RequestParams params = new RequestParams();
		params.put("gz_user_id", getIntent().getAction());
		NetRestClient.post(mContext, buildUrl(curPage, "guanzhu/posts"), params, new MyHttpResponseHendlerDialog(mContext, dialog) {
			// The page asked for; a failed pull-up steps back to it.
			int page = curPage;

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Example: a pull-up raises curPage from 2 to 3; if that request fails while
				// curPage is still 3, it drops back to 2, so the next pull-up asks for page 3
				// again instead of skipping it.
				if (page > 1 && curPage == page) curPage--;
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (page > 1 && curPage == page) curPage--;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Placed in onFinish so the refresh indicator stops after success and failure
				// alike.
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					// getString returns the text "null" when data is JSON null; like an empty
					// page, this turns off pull-up so no later pages are requested until a
					// pull-down resets paging.
					if ("null".equals(response.getString("data"))) {
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						return;
					}
					JSONObject obj = response.getJSONObject("data");
					JSONArray arr = obj.getJSONArray("posts_data");
					if (arr.length() == 0) {
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						return;
					}
					// A non-empty page restores pull-up, undoing an earlier PULL_FROM_START.
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
					for (int i = 0; i < arr.length(); ++i) {
						JSONObject obj2 = arr.getJSONObject(i);
						CircleListModle model = new CircleListModle();
						model.setContent(obj2.getString("posts_remark"));
						model.setIcon(obj2.getString("family_headimgurl"));
						String name = obj2.getString("family_name");
						// Same masking as initPerson: an all-digit 11-character name such as
						// "12345678901" becomes "123****8901", keeping the first three and last
						// four digits.
						if (name.matches("[0-9]+") && 11 == name.length()) {
							name = name.substring(0, 3) + "****" + name.substring(7, name.length());
						}
						model.setName(name);
						model.setTitle(obj2.getString("posts_title"));
						model.setEssence(obj2.getInt("posts_jinghua"));
						model.setTime(obj2.getLong("created_at"));
						model.setTotal_commoent(obj2.getInt("comment_total"));
						model.setThumb_count(obj2.getInt("zan_total"));
						model.setId(obj2.getInt("posts_id"));
						model.setPagePersonId(obj2.getInt("user_id"));
						model.setThumb_id(obj2.getInt("posts_zan_id"));
						model.setFavorite_id(0);
						model.setUsertype(obj2.getInt("user_sign"));
						model.setLook(obj2.getInt("posts_see"));// 查看数量
						JSONArray arr_img = obj2.getJSONArray("img_data");
						ArrayList<String> bitmaps = new ArrayList<String>();
						for (int j = 0; j < arr_img.length(); ++j) {
							JSONObject obj_img = arr_img.getJSONObject(j);
							// The full image URL is server plus "/" plus path, e.g. "s" and
							// "a.jpg" give "s/a.jpg".
							String image_domainimg = obj_img.getString("pic_server") + "/";
							String imgstring = image_domainimg + obj_img.getString("pic_url"); // 图片域名 + 图片路径
							bitmaps.add(imgstring);
						}
						model.setBitmaps(bitmaps);
						// Rows are appended; only onPullDownToRefresh clears mList, so pull-up
						// pages accumulate below earlier ones.
						mList.add(model);
					}
					mAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void CancelFlow() {
		RequestParams params = new RequestParams();
		// Sends mFansmodle's id from initPerson rather than re-reading the Intent action.
		params.put("gz_user_id", mFansmodle.get_id());
		NetRestClient.post(mContext, NetRestClient.interface_guanzhu_qxguanzhu, params, new MyHttpResponseHendlerDialog(mContext, dialog) {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("tag", response.toString());
				if (!CommonUtil.isSuccess(mContext, response)) {
					return;
				}
				showToast("已取消关注");
				// Re-fetching the profile refreshes USER_STATUS, the button label and the
				// follow/fan counts.
				initPerson();
			}

		});
	}

	private void AddFlow() {
		RequestParams params = new RequestParams();
		params.put("gz_user_id", mFansmodle.get_id());
		NetRestClient.post(mContext, NetRestClient.interface_guanzhu_gzuser, params, new MyHttpResponseHendlerDialog(mContext, dialog) {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (!CommonUtil.isSuccess(mContext, response)) {
					return;
				}
				showToast("关注成功");
				initPerson();
			}
		});
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> view, View item, int position, long id) {
			Intent intent = new Intent(mContext, PageActivity.class);
			// List positions are one higher than mList indexes here, so position 1 opens
			// mList.get(0).
			intent.setAction(mList.get(position - 1).getId() + "");
			startActivity(intent);
		}
	};

	/**
	 * Current page of posts, starting at 1; setdata reads it when building the URL and the refresh
	 * listener and failure handlers change it.
	 */
	private int curPage = 1;

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Reset and clear before the request so page 1 replaces the old rows instead of being
			// appended to them.
			curPage = 1;
			mList.clear();
			mAdapter.notifyDataSetChanged();
			setdata();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Incremented before the request; setdata's failure handlers step it back if this page
			// fails.
			curPage++;
			setdata();
		}

	};

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.fansperson_flowing_layout:
				intent.setClass(mContext, FlowActivity.class);
				intent.setAction(mFansmodle.get_id() + "");
				break;

			case R.id.fansperson_fans_layout:
				intent.setClass(mContext, FansActivity.class);
				intent.setAction(mFansmodle.get_id() + "");

				break;
			case R.id.fansperson_status:
				// A status other than 1 means a tap unfollows, guarded by a confirm dialog whose
				// neutral button runs CancelFlow and whose positive button only dismisses.
				if (USER_STATUS != 1) {
					new AlertDialog.Builder(mContext)
							.setTitle("取关提醒")
							.setMessage(" 确定要取消关注吗")
							.setNeutralButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CancelFlow();
									dialog.cancel();
								}
							})
							.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create().show();
				} else {
					AddFlow();
				}
				// Returns early so the empty Intent, which has no target class in this branch, is
				// never started.
				return;

		}
		startActivity(intent);
	}
}

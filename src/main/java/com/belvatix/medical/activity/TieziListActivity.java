/*
 * Shows the posts of one circle under a header that sums up the circle, fetched from the server
 * one page at a time. onCreate reads the CircleModle passed as the "page" extra, builds the header
 * and the pull-to-refresh list, then requests the first page with a loading dialog; later pulls go
 * through setdataNoloading, which shows no dialog. Both request paths hand the JSON to anlyzing,
 * which rewrites the header from circle_data and fills mList, the list the adapter draws from.
 * currPage is shared by the refresh listener, the request methods and anlyzing, and it picks both
 * the page in the URL and whether old rows are cleared. The header button posts a join request and
 * flips the join state locally on success.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.news.PageActivity;
import com.belvatix.medical.adapter.TieziListAdapter2;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CircleListModle;
import com.belvatix.medical.modle.CircleModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TieziListActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private PullToRefreshListView mListView;
	private CircleListModle mCircleModle;
	private TieziListAdapter2 mAdapter;
	private ArrayList<CircleListModle> mList;
	private CircleModle mIntentModle; // 引导过来的数据
	private View headView;
	private CircleImageView head_icon;
	private TextView head_name;
	private TextView head_person, head_page, head_join;
	/**
	 * Circle id copied from the extra; flowCircle, setdata and setdataNoloading all send it as
	 * circle_id.
	 */
	private int _id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circlelist);
		setBackListener();
		mImageLoader = ImageLoader.getInstance();
		options = ImageUtils.initImageOptionsNotRound(options);
		// The "page" extra must be present, because its name and id are read at once; without it
		// onCreate fails with a NullPointerException.
		mIntentModle = (CircleModle) getIntent().getSerializableExtra("page");
		setHeadTitle(mIntentModle.getCircle_name());
		_id = mIntentModle.getCircle_id();
		// initHeadView must come after the image loader and options are set, since it uses them
		// for the circle image, and before init, which adds headView to the list.
		initHeadView();
		init();
		// The first load goes through the dialog handler, so a loading dialog covers the screen
		// until the reply arrives.
		setdata();

	}

	private void init() {

		mList = new ArrayList<CircleListModle>();
		mCircleModle = new CircleListModle();
		mAdapter = new TieziListAdapter2(mList, this);
		mListView = (PullToRefreshListView) findViewById(R.id.circle_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(refreshListener);
		listView = mListView.getRefreshableView();
		// The header goes in before setAdapter and is marked not selectable, so taps on it are not
		// delivered as item clicks.
		listView.addHeaderView(headView, null, false);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	private void initHeadView() {
		headView = getLayoutInflater().inflate(R.layout.head_pagelist, null);
		head_icon = (CircleImageView) headView.findViewById(R.id.head_pagelist_icon);
		head_name = (TextView) headView.findViewById(R.id.head_pagelist_name);
		head_person = (TextView) headView.findViewById(R.id.head_pagelist_person);
		head_page = (TextView) headView.findViewById(R.id.head_pagelist_page);
		head_join = (TextView) headView.findViewById(R.id.head_pagelist_btn);
		head_join.setOnClickListener(this);
		mImageLoader.displayImage(mIntentModle.getCircle_img(), head_icon, options);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

			Intent intent = new Intent(mContext, PageActivity.class);
			// Subtracting 2 maps the ListView position onto mList on the basis that two rows,
			// headView among them, come before the first post; a tap at position 2 opens
			// mList.get(0).
			intent.setAction("" + mList.get(position - 2).getId());
			startActivity(intent);
		}
	};

	/**
	 * 下拉刷新监听
	 */
	int id = 3;
	/**
	 * Page number put into the request URL by buildUrl; it starts at 1 for the initial load.
	 */
	int currPage = 1;
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is reset before the request, and anlyzing clears the list for page 1, so the
			// reply replaces the rows instead of adding to them.
			currPage = 1;
			setdataNoloading();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is advanced before the request; if that request fails, setdataNoloading
			// steps it back.
			currPage++;
			setdataNoloading();
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_pagelist_btn) {
			flowCircle();
		}
	}

	private void flowCircle() {
		RequestParams params = new RequestParams();
		params.put("circle_id", _id);
		NetRestClient.post(mContext, NetRestClient.interface_circlenew_gzcircles, params, new MyHttpResponseHendlerDialog(mContext,
				dialog) {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("TAG", response.toString());
				if (!CommonUtil.isSuccess(mContext, response)) {
					return;
				}
				// Toggles the local join flag: 1 becomes 2, and any other value becomes 1, which
				// then shows the grey style.
				int ji = mIntentModle.getIsJoin() == 1 ? 2 : 1;
				mIntentModle.setIsJoin(ji);
				if (1 == mIntentModle.getIsJoin()) {
					head_join.setText("已加入");
					head_join.setBackgroundResource(R.drawable.grey_halfround);
				} else {
					head_join.setText("加入");
					head_join.setBackgroundResource(R.drawable.blue_halfround);
				}
			}
		});
	}

	private void setdata() {
		// 初始化数据
		RequestParams params = new RequestParams();
		params.put("circle_id", _id);
		NetRestClient.post(mContext, buildUrl(currPage, "circlenew/circleposts"), params, new MyHttpResponseHendlerDialog(mContext,
				dialog) {
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the pull indicator is released
				// whichever way the request ends.
				mListView.onRefreshComplete();

			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("Tag", response.toString());
				anlyzing(response);
			}

		});
	}

	private void setdataNoloading() {
		// 加载数据（不显示加载框）
		RequestParams params = new RequestParams();
		params.put("circle_id", _id);
		NetRestClient.post(mContext, buildUrl(currPage, "circlenew/circleposts"), params, new MyHttpResponseHendler(mContext) {
			// The page asked for; a failed pull-up steps back to it.
			int page = currPage;

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The page is rolled back only when no newer pull has changed currPage since; for
				// example, a failed page 3 returns currPage to 2 so the next pull-up asks for 3
				// again, but a pull-down that reset it to 1 is left alone.
				if (page > 1 && currPage == page) currPage--;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (page > 1 && currPage == page) currPage--;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mListView.onRefreshComplete();

			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("TAG", response.toString());
				anlyzing(response);
			}

		});
	}

	private void anlyzing(org.json.JSONObject response) {
		try {
			// A reply without "data" or "posts_data" throws, and the catch below still refreshes
			// the adapter.
			JSONObject object = response.getJSONObject("data");
			JSONArray array = object.getJSONArray("posts_data");
			if (object.length() == 0) {
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
				return;
			}
			JSONObject jsonObject = object.getJSONObject("circle_data");
			mIntentModle.setCircle_name(jsonObject.getString("circle_name"));
			mIntentModle.setUser_counts(jsonObject.getInt("user_counts"));
			mIntentModle.setPost_counts(jsonObject.getInt("circle_post_counts"));
			// guanzhu uses the same convention as flowCircle: 1 means joined and gets the grey
			// button, any other value the blue one.
			mIntentModle.setIsJoin(jsonObject.getInt("guanzhu"));
			head_name.setText(mIntentModle.getCircle_name());
			head_person.setText("成员" + mIntentModle.getUser_counts());
			head_page.setText("动态" + mIntentModle.getPost_counts());
			if (1 == mIntentModle.getIsJoin()) {
				head_join.setText("已加入");
				head_join.setBackgroundResource(R.drawable.grey_halfround);
			} else {
				head_join.setText("加入");
				head_join.setBackgroundResource(R.drawable.blue_halfround);
			}
			// Only page 1 clears; any later page appends its posts after the rows already shown.
			if (currPage == 1) {
				mList.clear();
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				CircleListModle modle = new CircleListModle();
				modle.setContent(json.getString("posts_remark"));
				modle.setIcon(json.getString("family_headimgurl"));
				String name = json.getString("family_name");
				// 11位（手机号）名称中间四位打码
				if (11 == name.length()) {
					// An 11-character name keeps its first three and last four characters:
					// "abcdefghijk" becomes "abc****hijk".
					name = name.substring(0, 3) + "****" + name.substring(7, name.length());
				}
				modle.setName(name);
				modle.setEssence(json.getInt("posts_jinghua"));
				modle.setTime(json.getLong("created_at"));
				modle.setTotal_commoent(json.getInt("comment_total"));
				modle.setThumb_count(json.getInt("zan_total"));
				modle.setId(json.getInt("posts_id"));
				modle.setThumb_id(json.getInt("posts_zan_id"));
				modle.setFavorite_id(json.getInt("favorite_id"));
				modle.setUsertype(json.getInt("user_sign"));
				modle.setLook(json.getInt("posts_see"));

				JSONArray piArray = json.getJSONArray("img_data");
				ArrayList<String> bitmaps = new ArrayList<String>();
				for (int j = 0; j < piArray.length(); j++) {
					JSONObject picObject = piArray.getJSONObject(j);
					// Each image URL is the server part and the path joined with a slash.
					String head = picObject.getString("pic_server") + "/";
					bitmaps.add(head + picObject.getString("pic_url"));
				}
				modle.setBitmaps(bitmaps);
				mList.add(modle);

			}
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			// Posts parsed before the failing field are already in mList, so refreshing here shows
			// that partial page.
			mAdapter.notifyDataSetChanged();

		}
	}
}

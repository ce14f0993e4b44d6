/*
 * Lists the current user's own posts page by page and opens a post's detail screen when a row is
 * tapped. setdata posts to the getmyposts endpoint for curPage, turns each entry of posts_data
 * into a CircleListModle and appends it to mList, which PageAdapter renders. Pulling down resets
 * to page 1 and clears mList, and pulling up moves to the next page. A failed pull-up steps
 * curPage back so that the same page is asked for again. A null or empty page limits pulling to
 * pull-down only.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.news.PageActivity;
import com.belvatix.medical.adapter.PageAdapter;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CircleListModle;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPageActivity extends BaseActivity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypage);
		setBackListener();
		setHeadTitle("我的帖子");
		init();
		// Must run after init, since the response handler uses mListView, mList and mAdapter.
		setdata();
	}
	private PageAdapter mAdapter;
	OnItemClickListener itemClickListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mContext,PageActivity.class);
			// Position 0 belongs to the pull-to-refresh list's header, so position - 1 indexes
			// mList; the post id goes to PageActivity as a string in the Intent action.
			intent.setAction(mList.get(position - 1).getId()+"");
			startActivity(intent);
		}
	
	};
	private CircleListModle mCircleModle;
	private ArrayList<CircleListModle> mList;
	private ListView listView;
	private PullToRefreshListView mListView;

	private void init() {
		emptyView = findViewById(R.id.emptyView);
		mList = new ArrayList<CircleListModle>();
		mCircleModle = new CircleListModle();
		// PageAdapter is given mList itself, so the list is changed in place and never reassigned.
		mAdapter = new PageAdapter(mList, MyPageActivity.this);
		mListView = (PullToRefreshListView) findViewById(R.id.circle_list);
		// Both pull directions start enabled; the response handler narrows this to pull-down only
		// when a page comes back null or empty.
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(refreshListener);

		listView = mListView.getRefreshableView();
		listView.setEmptyView(emptyView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	String serverImg = "http://image.example/";
	int id = 3;
	/**
	 * Page index for buildUrl: 1 after a pull-down, one more for each pull-up, and one less after
	 * a failed pull-up.
	 */
	private int curPage = 1;
	private View emptyView;
	OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView) {
			curPage = 1;
			mList.clear();
			// Clear and notify before fetching so the old rows do not mix with the new first page.
			mAdapter.notifyDataSetChanged();
			setdata();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			curPage++;
			setdata();
		}
	};
	private void setdata() {
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext, buildUrl(curPage,"circlenew/getmyposts") , params,
				new MyHttpResponseHendlerDialog(mContext,dialog) {
			// The page asked for; a failed pull-up steps back to it.
			int page = curPage;

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Steps back only for pages past the first, and only if no later pull has changed
				// curPage. For example, a pull-up to page 3 that fails returns curPage to 2, so
				// the next pull-up asks for 3 again, while a pull-down in between (curPage 1) is
				// left alone.
				if (page > 1 && curPage == page) curPage--;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// The failure path with a string body applies the same rollback.
				if (page > 1 && curPage == page) curPage--;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the refresh indicator always stops.
				mListView.onRefreshComplete();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("TAG", response.toString());
				try {
					String data = response.getString("data");
					// A JSON null under data reads back as the text "null", which means there are
					// no posts; only pull-down stays available.
					if("null".equals(data)){
						mListView.setMode(Mode.PULL_FROM_START);
						return;
					}
					JSONObject js = response.getJSONObject("data");
					JSONArray jsonArray = js.getJSONArray("posts_data");
					/** 如果拿回来的数据为空   设置为 只能从上往下拉   **/
					if (jsonArray.length() == 0 ) {
						mListView.setMode(Mode.PULL_FROM_START);
						return;
					}
					// Re-enable pull-up, since an earlier empty page may have limited the list to
					// pull-down only.
					mListView.setMode(Mode.BOTH);
					for (int i = 0 ;i < jsonArray.length();i++){
						JSONObject object = jsonArray.getJSONObject(i);
						CircleListModle modle = new CircleListModle();
						modle.setContent(object.getString("posts_remark"));
						modle.setIcon(object.getString("family_headimgurl"));
						String tempName = object.getString("family_name");
						// Names made of exactly 11 digits are masked in the middle, so 12345678901
						// becomes 123****8901; every other name passes through unchanged.
						if (tempName.matches("[0-9]+")) {
							if (11 == tempName.length()) {
								tempName = tempName.substring(0, 3) + "****"	+ tempName.substring(7, tempName.length());
							}
						}
						modle.setName(tempName);
						modle.setState(object.getInt("posts_status"));
						modle.setTitle(object.getString("posts_title"));
						modle.setEssence(object.getInt("posts_jinghua"));
						modle.setTime(object.getLong("created_at"));
						modle.setTotal_commoent(object.getInt("comment_total"));
						modle.setThumb_count(object.getInt("zan_total"));
						modle.setId(object.getInt("posts_id"));
						modle.setThumb_id(object.getInt("posts_zan_id"));
						modle.setFavorite_id(0);
						modle.setUsertype(object.getInt("user_sign"));
						modle.setLook(object.getInt("posts_see"));
						JSONArray array = object.getJSONArray("img_data");
						ArrayList<String> bitmaps = new ArrayList<String>();
						for (int j = 0; j < array.length(); j++) {
							JSONObject partObj = array.getJSONObject(j);
							// Each image URL is pic_server, then a slash, then pic_url.
							String serverUrl = partObj.getString("pic_server") + "/";
							bitmaps.add(serverUrl+ partObj.getString("pic_url"));
						}
						modle.setBitmaps(bitmaps);
						mList.add(modle);
					}
					// Reached only when the whole page parsed; a missing key jumps to the catch,
					// and rows already added to mList reach the screen only at the next refresh.
					mAdapter.notifyDataSetChanged();
					
				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}

	});
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		
		default:
			break;
		}
		
	}

}

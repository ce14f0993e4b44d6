/*
 * Shows the user's favorited news as a paged pull-to-refresh list. onCreateView inflates the view
 * once and loads page 1. Pulling down resets curPage to 1 and reloads; pulling up requests
 * curPage, which each non-empty response advances. An empty page turns off pull-up until a later
 * non-empty page turns it back on, and tapping an item opens HealthyActivity for that news id.
 */
package com.belvatix.medical.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.R;
import com.belvatix.medical.adapter.NewsAdapter;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.NewsModle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏信息
 */
public class CollectInfoFragment extends BaseFragment {

	private NewsAdapter adapter;
	private PullToRefreshListView pullToRefreshListView;
	private View rootView;
	private LinearLayout add_result;
	private ListView mListView;
	List<NewsModle> modles;
	private View emptyView;

	private Activity mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// rootView is kept across view recreation, so the layout is built and the first page
		// fetched only once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_collect, null);
			InitView();
			getInfo();
		}
		// A cached view may still be attached to the previous container; detaching it here avoids
		// adding one view to two parents.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	int status = 0;

	private void InitView() {
		emptyView = rootView.findViewById(R.id.emptyView);
		pullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.refresh_listview);
		modles = new ArrayList<NewsModle>();
		mListView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		adapter = new NewsAdapter(mContext, modles);
		mListView.setEmptyView(emptyView);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Next page to request, starting at 1.
	 */
	private int curPage = 1;

	OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			curPage = 1;
			getInfo();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// curPage 在上一页加载成功后已指向下一页
			getInfo();
		}

	};

	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent mIntent = new Intent(mContext, HealthyActivity.class);
			// position - 1 skips the pull header row, which takes position 0 in the refreshable
			// list.
			mIntent.setAction(modles.get(position - 1).getNews_id() + "");
			startActivity(mIntent);
		}
	};

	/**
	 * For curPage 3 this yields interface_favorite_information?PAGE=3&PER_PAGE=PAGESIZE, with the
	 * names and page size taken from NetRestClient's constants.
	 */
	private String buildUrl() {
		return NetRestClient.interface_favorite_information + "?" + NetRestClient.PAGE + "="
				+ curPage + "&" + NetRestClient.PER_PAGE + "=" + NetRestClient.PAGESIZE;
	}

	private void getInfo() {
		// Globe.userModle must be set before this fragment loads.
		System.out.println(Globe.userModle.getFid()+"****");
		RequestParams params = new RequestParams();
		params.put("family_id", Globe.userModle.getFid());
		NetRestClient.post(mContext, buildUrl(), params,
				new MyLoadHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Only a page-1 response replaces the list; later pages append to it.
						if (curPage == 1) {
							modles.clear();
						}
						try {
							JSONArray jsonArray = response.getJSONArray("data");
							if (jsonArray.length() == 0) {
								adapter.notifyDataSetChanged();
								// No more data: only pull-down stays enabled, so pull-up stops
								// asking for empty pages, and curPage is not advanced.
								pullToRefreshListView
										.setMode(Mode.PULL_FROM_START);
								return;
							}
							pullToRefreshListView.setMode(Mode.BOTH);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								NewsModle modle = new NewsModle();
								modle.setTitle(jsonObject
										.getString("news_title"));
								modle.setImg(jsonObject.getString("news_img"));
								modle.setCreatedtime(jsonObject
										.getLong("news_created"));
								modle.setSource(jsonObject
										.getString("news_source"));
								modle.setNews_id(jsonObject.getInt("news_id"));
								modle.setFavorite_id(jsonObject
										.getString("favorite_id"));
								modles.add(modle);
							}
							// Advanced only after a non-empty page, so the next pull-up asks for
							// the following page.
							curPage++;
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, so the refresh indicator stops
						// either way.
						pullToRefreshListView.onRefreshComplete();
					}

				});
	}
}

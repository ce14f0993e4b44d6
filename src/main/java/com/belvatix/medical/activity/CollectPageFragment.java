/*
 * Shows the signed-in user's favourited posts as a paged pull-to-refresh list and opens a post's
 * detail screen when a row is tapped. onCreateView builds the view once and starts the first load.
 * setdata posts the user's fid to the address from buildUrl, whose page number comes from the
 * shared curPage field. Pull-down resets curPage to 1 and empties the list before reloading, while
 * pull-up bumps curPage and appends the next page. Each response is parsed into CircleListModle
 * rows added to mList, which TieziListAdapter2 renders, and a failed later page rolls curPage
 * back.
 */
package com.belvatix.medical.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.news.PageActivity;
import com.belvatix.medical.adapter.TieziListAdapter2;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CircleListModle;
import com.belvatix.medical.modle.Globe;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//收藏
public class CollectPageFragment extends BaseFragment {
	
	/**
	 * Inflated once and kept across view re-creation, so the loaded list survives.
	 */
	private View rootView;
	private Activity mContext;
	
	private ArrayList<CircleListModle> mList;
	private PullToRefreshListView pullToRefreshListView;
	private ListView mListView;
	private TieziListAdapter2 mAdapter;
	
	private LinearLayout add_result;
	private View emptyView;
	int status=0;
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent(mContext, PageActivity.class);
			// Rows are offset by one because the pull-to-refresh list places its own header row
			// before the data, so position 1 is mList index 0. The post id travels to PageActivity
			// as the Intent's action string.
			intent.setAction(""+mList.get(position-1).getId());
			startActivity(intent);
		}
	
		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mContext=getActivity();
		
		// Only the first call inflates and loads; later calls reuse the cached view.
		if (rootView == null) {
			
			rootView = inflater.inflate(R.layout.fragment_collect, null);
			
			InitView();
			
			setdata();
			
		}
		
		// The cached view may still be attached to the container from an earlier view creation,
		// and Android will not add a view that already has a parent, so it is detached first.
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

	
	/**
	 * mList is shared by reference with the adapter, so later adds and clears show up after
	 * notifyDataSetChanged. This must run after rootView is inflated and before setdata, whose
	 * callbacks use these views.
	 */
	private void InitView(){
		
		emptyView = rootView.findViewById(R.id.emptyView);

		pullToRefreshListView = (PullToRefreshListView) this.rootView.findViewById(R.id.refresh_listview);

		mList = new ArrayList<CircleListModle>();
		
		mAdapter = new TieziListAdapter2(mList,mContext);
		
		mListView = pullToRefreshListView.getRefreshableView();
		
		// BOTH enables pull-down to reload and pull-up for the next page; an empty page later
		// narrows this to pull-down only.
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClickListener);

	}
	
	/**
	 * 1-based page number read by buildUrl; changed by the refresh listener and rolled back by a
	 * failed request.
	 */
	private int curPage = 1;

	OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Clearing and notifying at once empties the screen before the reload starts.
			curPage = 1;
			mList.clear();
			mAdapter.notifyDataSetChanged();
			setdata();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Advanced before the request so that buildUrl asks for the next page, e.g. from 2 to
			// 3.
			curPage++;
			setdata();
		}
	};

	


	/**
	 * With curPage 3 the result is the favourites endpoint followed by ?PAGE=3&PER_PAGE=PAGESIZE,
	 * where the parameter names and the size are the NetRestClient constants.
	 */
	private String buildUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(NetRestClient.interface_favorite_page)
		.append("?").append(NetRestClient.PAGE).append("=")
		.append(curPage).append("&")
		.append(NetRestClient.PER_PAGE).append("=")
		.append(NetRestClient.PAGESIZE);
		return sb.toString();
	}
	
	/**
	 * The request is asynchronous; the callbacks below run later and read curPage as it is then,
	 * not as it was at call time.
	 */
	private void setdata(){
		
		RequestParams rq = new RequestParams();
		// Favourites are looked up by the current user's fid, so Globe.userModle must be set
		// before this fragment loads.
		rq.put(NetRestClient.param_fid, Globe.userModle.getFid());
		NetRestClient.post(mContext, buildUrl(), rq,
				new MyLoadHttpResponseHendler(mContext) {
					// The page asked for; a failed pull-up steps back to it.
					int page = curPage;

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// Rolls back only a later page, and only if no newer pull has moved
						// curPage since. For example, page 3 fails while curPage is still 3, so it
						// drops to 2 and the next pull-up asks for 3 again. Page 1 is never rolled
						// back, which keeps curPage at least 1.
						if (page > 1 && curPage == page) curPage--;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						if (page > 1 && curPage == page) curPage--;
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						// Attached here rather than in InitView, so the empty placeholder appears
						// only after a response and not during the first load. onRefreshComplete
						// hides the pull indicator after success and failure alike.
						mListView.setEmptyView(emptyView);
						pullToRefreshListView.onRefreshComplete();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						
						System.out.println(response.toString());
						try {
							JSONArray data = response
									.getJSONArray("data");

							// An empty page means there are no more favourites, so pull-up is
							// switched off.
							if (data.length() == 0) {
								pullToRefreshListView
										.setMode(Mode.PULL_FROM_START);
							}
							
							// Page 1 replaces the list instead of appending to it, so a first-page
							// reload never duplicates rows.
							if(curPage == 1){
								mList.clear();
							}
							
							for (int i = 0; i < data.length(); i++) {
								 JSONObject data_Obj = data.getJSONObject(i);
								 CircleListModle circleModle=new CircleListModle();
								 circleModle.setContent(data_Obj.getString("posts_content"));
								 circleModle.setIcon(data_Obj.getString("family_headimgurl"));
								 
								 String name = data_Obj.getString("family_name");
									// An 11-character name is treated as a phone number and masked
									// in the middle: "13812345678" becomes "138****5678", keeping
									// the first three and last four characters.
									if (11 == name.length()) {// 账号
										name = name.substring(0, 3)+ "****"+name.substring(7,name.length());
								}
								 circleModle.setName(name);
								 circleModle.setTime(data_Obj.getLong("created_at"));
								 circleModle.setTotal_commoent(data_Obj.getInt("comment_total"));
								 circleModle.setThumb_count(data_Obj.getInt("zan_total"));
								 circleModle.setId(data_Obj.getInt("posts_id"));
								 circleModle.setTitle(data_Obj.getString("posts_title"));
								 circleModle.setFavorite_id(data_Obj.getInt("favorite_id"));
								 
								 //帖子评论
								 circleModle.setCommoents(new ArrayList<>());

								 //帖子图片
								 JSONArray img_data=data_Obj.getJSONArray("img_data");
								 // Each image address is the server and the path joined by a
								 // slash, e.g. server "s" and path "a.jpg" give "s/a.jpg".
								 ArrayList<String> bitmaps=new ArrayList<String>();
								 for(int j=0;j<img_data.length();j++){
									 JSONObject img_data_obj=img_data.getJSONObject(j);
									 
									 String pic_server=img_data_obj.getString("pic_server");
									 
									 pic_server=pic_server+"/";
									 
									 String pic_url=img_data_obj.getString("pic_url");
									 bitmaps.add(pic_server+pic_url);
								 }
								 circleModle.setBitmaps(bitmaps);
								 
								 mList.add(circleModle);
								 
							}
							mAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
						
							// A missing or mistyped key stops parsing partway through the page.
							// Rows added before it stay in mList, but notifyDataSetChanged is not
							// reached.
							e.printStackTrace();
						}
					}
				});
	}
}

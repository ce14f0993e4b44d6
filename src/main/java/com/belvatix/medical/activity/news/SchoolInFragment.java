/*
 * Shows a news feed with a header of banners and shortcut buttons, loaded page by page from the
 * server. onCreateView inflates the layout once and calls initHeadView and then initList; initList
 * attaches the header and starts two requests, getInfo for the feed and initBannerUrl for the
 * banners. Each feed response is parsed by addOneModle into the shared modles list, which backs
 * the adapter. curPage is shared between buildUrl, getInfo and refreshListener: a pull down resets
 * it to 1 and the next response replaces the list, while a pull up asks for the next page and
 * appends to it.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.BaseFragment;
import com.belvatix.medical.activity.HealthyActivity;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.QuestionActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.activity.news.adapter.InfoFlowAdapter;
import com.belvatix.medical.activity.news.bean.InfoFlowItem;
import com.belvatix.medical.activity.news.bean.ItemType;
import com.belvatix.medical.activity.news.bean.Live;
import com.belvatix.medical.activity.news.bean.News;
import com.belvatix.medical.activity.news.bean.Video;
import com.belvatix.medical.banner.AdEntity;
import com.belvatix.medical.banner.BannerAdView;
import com.belvatix.medical.banner.EmptyAd;
import com.belvatix.medical.banner.GoodsAd;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.BannerModle;
import com.belvatix.medical.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolInFragment extends BaseFragment {

	/**
	 * Inflated on the first onCreateView only and reused when the fragment's view is created
	 * again, so the list, banner and loaded pages are kept.
	 */
	private View rootView;
	private Activity mContext;
	private PullToRefreshListView pullToRefreshListView;
	private ListView mListView;
	private BannerAdView adView;
	private InfoFlowAdapter adapter;
	private ImageView btn_healthy, btn_learn, btn_question, btn_invate, btn_questionnaire, btn_book;
	private View emptyView;
	private View headView;
	/**
	 * Backs the adapter and is filled by addOneModle; it must exist before getInfo runs, because
	 * the response handler writes to it.
	 */
	private List<InfoFlowItem> modles;
	/**
	 * adlist and banUrl are parallel lists: index i of each describes the same banner, and both
	 * are always passed together to setAdList.
	 */
	List<AdEntity> adlist;
	ArrayList<BannerModle> banUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.new_schoolactivity, null);
			initHeadView();
			initList();
		}
		// A View can have only one parent, so the cached rootView is detached from its old
		// container before it is returned; otherwise adding it again would throw.
		ViewGroup mViewGroup = (ViewGroup) rootView.getParent();
		if (mViewGroup != null) {
			mViewGroup.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public static SchoolInFragment newInstance(String text) {
		Bundle args = new Bundle();
		args.putString("ARGS", text);
		SchoolInFragment fragment = new SchoolInFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * 初始化头部滚动图片
	 */
	private void initHeadView() {
		// mContext must already be set by onCreateView, because the header is inflated through the
		// activity's inflater.
		headView = mContext.getLayoutInflater().inflate(R.layout.headview_school, null);
		adView = (BannerAdView) headView.findViewById(R.id.bannerView);
		adlist = new ArrayList<>();
		banUrl =new ArrayList<>();
		// Seeds the banner with one placeholder ad and one blank model, so it has an item to show
		// until initBannerUrl's response replaces both lists.
		adlist.add(new EmptyAd(mContext));
		BannerModle modle =new BannerModle();
		banUrl.add(modle);
		adView.setAdList(adlist,banUrl);
		// 操作选项
		btn_healthy = (ImageView) headView.findViewById(R.id.school_healthy);
		btn_learn = (ImageView) headView.findViewById(R.id.school_learn);
		btn_question = (ImageView) headView.findViewById(R.id.school_question);
		btn_invate = (ImageView) headView.findViewById(R.id.school_invite);
		btn_questionnaire = (ImageView) headView
				.findViewById(R.id.school_questionnaire);
		btn_book = (ImageView) headView.findViewById(R.id.school_book);
		// All six buttons share one listener, which tells them apart by view id.
		btn_healthy.setOnClickListener(OnSchoolClickListener);
		btn_learn.setOnClickListener(OnSchoolClickListener);
		btn_question.setOnClickListener(OnSchoolClickListener);
		btn_invate.setOnClickListener(OnSchoolClickListener);
		btn_questionnaire.setOnClickListener(OnSchoolClickListener);
		btn_book.setOnClickListener(OnSchoolClickListener);

	}

	private void initBannerUrl() {
		RequestParams params = new RequestParams();
		// Fetches the banner list; on success both parallel lists are cleared and rebuilt from the
		// "data" array, then handed back to the banner.
		NetRestClient.post4(mContext, NetRestClient.interface_getbanner,params,new MyLoadHttpResponseHendler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("Banner",response.toString());
				try {
					JSONArray array =response.getJSONArray("data");
					JSONObject Data;
					adlist.clear();
					banUrl.clear();
					for (int i=0;i<array.length();i++){
						Data =array.getJSONObject(i);
						BannerModle bannerModle = new BannerModle();
						bannerModle.setId(Data.getString("banner_content"));
						// The image path from the server is relative, so it is prefixed with
						// IMAGE_URL_HEALTHY.
						bannerModle.setImgUrl(NetRestClient.IMAGE_URL_HEALTHY+Data.getString("banner_img"));
						bannerModle.setType(Data.getInt("banner_type"));
						bannerModle.setTitle(Data.getString("banner_title"));
						adlist.add(new GoodsAd(mContext,bannerModle));
						banUrl.add(bannerModle);
					}
					// Reached only if every entry parsed; a missing key throws inside the loop and
					// skips this call, leaving the banner without a new list.
					adView.setAdList(adlist,banUrl);


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initList() {
		pullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.refresh_listview);
		mListView = pullToRefreshListView.getRefreshableView();
		emptyView = rootView.findViewById(R.id.emptyView);
		// adapter
		modles = new ArrayList<InfoFlowItem>();
		adapter = new InfoFlowAdapter(mContext, modles);
		mListView.setAdapter(adapter);
		// BOTH enables both gestures: pull down fires onPullDownToRefresh and pull up fires
		// onPullUpToRefresh.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		// The header is added as a list row, so it takes up list positions ahead of the feed
		// items.
		mListView.addHeaderView(headView);
		// getData
		getInfo();
		initBannerUrl();
	}

	/**
	 * Paging goes in the query string while the category id goes in the POST body; for example,
	 * with curPage 3 the result is interface_news_getnews + "?" + PAGE + "=3&" + PER_PAGE + "=" +
	 * PAGESIZE.
	 */
	private String buildUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(NetRestClient.interface_news_getnews);
		sb.append("?");
		sb.append(NetRestClient.PAGE);
		sb.append("=");
		sb.append(curPage);
		sb.append("&");
		sb.append(NetRestClient.PER_PAGE);
		sb.append("=");
		sb.append(NetRestClient.PAGESIZE);
		return sb.toString();
	}

	private void getInfo() {
		RequestParams params = new RequestParams();
		// Bundle.getInt returns 0 when "news_id" is absent from the arguments.
		params.put("news_type_id", getArguments().getInt("news_id"));
		NetRestClient.post4(mContext, buildUrl(), params,
				new MyLoadHttpResponseHendler(mContext) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Ends the pull animation on failure too, otherwise the indicator would
						// keep spinning.
						pullToRefreshListView.onRefreshComplete();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Clearing only for page 1 makes a pull down replace the list and a pull
						// up append to it.
						if (curPage == 1) {
							modles.clear();
						}
						pullToRefreshListView.onRefreshComplete();
						System.out.println(response.toString());
						super.onSuccess(statusCode, headers, response);
						try {
							JSONArray array = response.getJSONArray("data");
							JSONObject json;
							for (int i = 0; i < array.length(); i++) {
								json = array.getJSONObject(i);
								addOneModle(json);
							}
							// curPage advances only after the whole page parsed; a failure or a
							// JSONException leaves it unchanged, so the same page is asked for
							// again. Trace: first load fetches page 1 and sets 2, a pull up
							// fetches 2 and sets 3, and a pull down resets to 1 and clears.
							curPage++;
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 添加一个信息流
	 * 
	 * @param jo
	 * @throws JSONException
	 */
	private void addOneModle(JSONObject jo) throws JSONException {
		// news_type 2 builds a Live item, 1 a Video item and any other value a News item. Each
		// required key that is missing throws JSONException; entries added before it stay in
		// modles.
		int type = jo.getInt("news_type");
		InfoFlowItem item = new InfoFlowItem();
		if (type == 2) {
			Live info = new Live();
			info.setTitle(jo.getString("news_title"));
			info.setImg(jo.getString("news_img"));
			info.setStarttime(jo.getString("news_live_starttime"));
			info.setEndtime(jo.getString("news_live_endtime"));
			info.setStatus(jo.getInt("news_live_status"));
			info.setLiveUrl(jo.getString("news_live_url"));
			// The countdown is set only when the key exists and is positive; 0 or a negative value
			// leaves the Live default.
			if (jo.has("news_live_second")) {
				int second = jo.getInt("news_live_second");
				if (second > 0) {
					info.setCountdown(second);
				}
			}
			item.setItemType(ItemType.LIVE);
			item.setLive(info);
			modles.add(item);
		} else if(type == 1){
			Video video = new Video();
			video.setTitle(jo.getString("news_title"));
			video.setImg(jo.getString("news_img"));
			video.setVideo_url(jo.getString("news_video_url"));
			video.setCreatedtime(jo.getLong("news_created"));
			item.setItemType(ItemType.VIDEO);
			item.setVideo(video);
			modles.add(item);
		} else {
			News info = new News();
			info.setTitle(jo.getString("news_title"));
			info.setImg(jo.getString("news_img"));
			info.setCreatedtime(jo.getLong("news_created"));
			info.setSource(jo.getString("news_source"));
			info.setNews_id(jo.getInt("news_id"));
			item.setItemType(ItemType.NEWS);
			item.setNews(info);
			modles.add(item);
		}

	}

	/**
	 * Each case picks a target activity and passes the page URL as the intent action, which the
	 * web activities read back as the address to load.
	 */
	View.OnClickListener OnSchoolClickListener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent =new Intent();
			switch(v.getId()){
			case R.id.school_book:
				intent.setClass(mContext, NorWebActivity.class);
				intent.setAction(NetRestClient.HealthyBaoDian_Url);
				break;
			case R.id.school_healthy:
				intent.setAction(NetRestClient.Problem_URL);
				intent.putExtra("title", "健康百问");
				intent.setClass(mContext, WebActivity.class);
				break;
			case R.id.school_learn:
				intent.setClass(mContext, NorWebActivity.class);
				// The tutorial URL is picked from mTeach by the saved camera choice, which
				// defaults to index 0.
				int curCarmera = SharedPrefsUtil.getValue(mContext, MainCheckFragment.KEY_DEFAULT_CAMERA, 0);
				String URL= NetRestClient.mTeach[curCarmera];
				intent.setAction(URL);
				break;
			case R.id.school_question:
				intent.setClass(mContext, QuestionActivity.class);
				break;
			case R.id.school_questionnaire:
				intent.setClass(mContext, NorWebActivity.class);
				String URl = NetRestClient.HealthySurvey_Url+"?from=app";
				intent.setAction(URl);
				break;
				// Ids with no case, such as school_invite, only show a toast and return before
				// startActivity.
				default:
					showToast("正在开发中");
					return;
			}
			startActivity(intent);
		}
	};
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting to page 1 makes getInfo's success handler clear the old list before adding
			// the new page.
			curPage = 1;
			getInfo();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			getInfo();
		}
	};
	/**
	 * Set at construction, so the first getInfo from initList asks for page 1.
	 */
	private int curPage = 1;
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			// Turns the list position into an index in modles by skipping the two rows ahead of
			// the feed items; position 2 maps to modles.get(0).
			position = position - 2;
			InfoFlowItem modle = modles.get(position);
			if (modle.getItemType() == ItemType.NEWS) {
				Intent i = new Intent(mContext, HealthyActivity.class);
				i.setAction(modles.get(position).getNews().getNews_id() + "");
				startActivity(i);
			}
		}
	};
}

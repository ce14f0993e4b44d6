/*
 * Shows a list of posts in a pull-to-refresh list, loading them page by page from one of two
 * server endpoints chosen by the fragment's arguments. On first view creation, onCreateView builds
 * the list and its adapter, requests page 1 through setdata, and registers a receiver for the
 * refresh broadcast. Each successful reply appends rows to mList and notifies mAdapter. A pull
 * from the end increments currentPage and appends the next page. A pull-down or the broadcast
 * resets to page 1, clears the list and reloads. Header buttons and list rows open other
 * activities through onClick and the item listeners.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.BaseFragment;
import com.belvatix.medical.activity.LotteryActivity;
import com.belvatix.medical.activity.QuestionActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.TieziAddActivity;
import com.belvatix.medical.activity.TieziListActivity;
import com.belvatix.medical.adapter.PageCircleAdapter;
import com.belvatix.medical.adapter.TieziListAdapter2;
import com.belvatix.medical.banner.AdEntity;
import com.belvatix.medical.banner.BannerAdView;
import com.belvatix.medical.banner.EmptyAd;
import com.belvatix.medical.banner.GoodsAd;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.BannerModle;
import com.belvatix.medical.modle.CircleListModle;
import com.belvatix.medical.modle.CircleModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.emoji.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFragment2 extends BaseFragment implements View.OnClickListener {
	/**
	 * Key under which the tapped CircleModle is put into the extras bundle for TieziListActivity.
	 */
	public static final String SER_KEY="page";
	private View rootView;
	private PullToRefreshListView mListView;
	private ListView listView;
	private View emptyView;
	/**
	 * Backing list of mAdapter: setdata only appends to it, and the refresh paths clear it, each
	 * change followed by notifyDataSetChanged so the adapter never reports stale rows.
	 */
	private ArrayList<CircleListModle> mList;
	private TieziListAdapter2 mAdapter;
	private ExpandGridView mCircleView;
	/**
	 * Static, so every instance and any other class share this one list; mCircleListener reads it
	 * by click position, so its order must match what the circle adapter shows.
	 */
	public static ArrayList<CircleModle> mCircleList;
	private PageCircleAdapter mCiecleAdapter;
	private Activity mContext;
	private View headView;
	
	private ImageView btn_lottrty;
	private ImageView btn_question;
	private ImageView btn_book;
	private ImageView btn_questionnaire;
	private TextView pageAllCircle;
	private ImageView sendBtn;
	
	/**
	 * Opens TieziListActivity with the tapped circle serialized under SER_KEY, then records a
	 * stats event chosen by that circle's id; five ids have an event, and any other id records
	 * nothing.
	 */
	AdapterView.OnItemClickListener mCircleListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext,TieziListActivity.class);
			int id2 = mCircleList.get(position).getCircle_id();
			Bundle mBundle = new Bundle();     
			mBundle.putSerializable(SER_KEY, mCircleList.get(position));     //传递Serializable
			intent.putExtras(mBundle);
			startActivity(intent);
			switch (id2) {
			case 2:
				StatService.onEvent(mContext, "1037", "eventLabel", 1);
				break;
			case 8:
				StatService.onEvent(mContext, "1034", "eventLabel", 1);
				break;
			case 11:
				StatService.onEvent(mContext, "1035", "eventLabel", 1);
				break;
			case 3:
				StatService.onEvent(mContext, "1038", "eventLabel", 1);
				break;
			case 13:
				StatService.onEvent(mContext, "1036", "eventLabel", 1);
				break;
			default:
				break;
			}
		}
	};
	BannerAdView mBanner;
	List<AdEntity> adlist;
	ArrayList<BannerModle> banUrl;
	/**
	 * Views are built only while rootView is null, so coming back to this fragment reuses the
	 * inflated view and already loaded rows instead of requesting them again. initheadList must
	 * run before setdata, because setdata's callbacks use mListView and mAdapter.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		mContext = getActivity();
		if(rootView == null){
			rootView = inflater.inflate(R.layout.activity_tiezi, null);
			headView = inflater.inflate(R.layout.activity_tiezihead2, null);
			mImageLoader = ImageLoader.getInstance();
			options = ImageUtils.initImageOptions(options);
			initheadList();
			setdata();
			initBroad();
		}
		// A view can have only one parent, so the kept rootView is detached from its previous
		// container before being returned; adding it again while still attached would throw
		// IllegalStateException.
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
	  * Wraps the string in a Bundle under "ARGS" and sets it as the new fragment's arguments.
	  */
	 public static Fragment newInstance(String args) {
         Bundle b = new Bundle(); // Bundle用于传递数据
         b.putString("ARGS", args);
         
         PageFragment2 fragment = new PageFragment2();   // 在该方法里面创建了一个Fragment
         fragment.setArguments(b);
         return fragment;
         
	 }
	 
	 /**
	  * Wires the header's banner and buttons, sending every button click to onClick. The banner
	  * starts with one EmptyAd and one blank BannerModle, so the two lists handed to setAdList are
	  * index-aligned and non-empty before any server reply.
	  */
	 private void initHeadView(){
		 mBanner = (BannerAdView) headView.findViewById(R.id.tiezi_bannder);
		 btn_lottrty = (ImageView) headView.findViewById(R.id.page_lottrty);
		 btn_question = (ImageView) headView.findViewById(R.id.page_question);
		 btn_book = (ImageView) headView.findViewById(R.id.page_book);
		 btn_questionnaire = (ImageView) headView.findViewById(R.id.page_questionnaire);
		 pageAllCircle = (TextView) headView.findViewById(R.id.pageAllCircle);
		 
		 btn_lottrty.setOnClickListener(this);
		 btn_question.setOnClickListener(this);
		 btn_book.setOnClickListener(this);
		 btn_questionnaire.setOnClickListener(this);
		 pageAllCircle.setOnClickListener(this);
		 adlist = new ArrayList<AdEntity>();
		 banUrl = new ArrayList<BannerModle>();
		 adlist.add(new EmptyAd(mContext));
		 BannerModle mBan = new BannerModle();
		 banUrl.add(mBan);
		 mBanner.setAdList(adlist, banUrl);
	 }
	 
	 /**
	  * Replaces the banner content with the server's list, building one GoodsAd and one
	  * BannerModle per entry so adlist and banUrl stay the same length and order. Each image
	  * address is IMAGE_URL_HEALTHY followed by banner_img.
	  */
	 private void initBannerUrl(){
			RequestParams params = new RequestParams();
			
			NetRestClient.post4(mContext,NetRestClient.interface_getbanner, params, new MyLoadHttpResponseHendler(mContext){
				public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
					super.onSuccess(arg0, arg1, arg2);
					Log.e("Banner", arg2.toString());
					try {
						JSONArray data = arg2.getJSONArray("data");
						adlist.clear();
						banUrl.clear();
						for(int i=0;i<data.length();i++){
							JSONObject bannerObj = data.getJSONObject(i);
							BannerModle bannerModle = new BannerModle();
							bannerModle.setId(bannerObj.getString("banner_content"));
							bannerModle.setImgUrl(NetRestClient.IMAGE_URL_HEALTHY+bannerObj.getString("banner_img"));
							bannerModle.setType(bannerObj.getInt("banner_type"));
							bannerModle.setTitle(bannerObj.getString("banner_title"));
							adlist.add(new GoodsAd(mContext, bannerModle));
							banUrl.add(bannerModle);
						}
						mBanner.setAdList(adlist, banUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	 }
	 
	/**
	 * The user token is sent only when one is set. Parsed circles are appended without clearing
	 * mCircleList, so each extra call adds the same circles again.
	 */
	private void getCircle(){
		RequestParams params = new RequestParams();
		
	    if (Globe.usertoken!=null) {
			params.put(NetRestClient.param_usertoken, Globe.usertoken);
		}
		NetRestClient.post4(mContext,NetRestClient.interface_circleposts_circle_new, params, new MyLoadHttpResponseHendler(mContext){
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				super.onSuccess(arg0, arg1, arg2);
				Log.e("TAG+HEAD", arg2.toString());
				try {
					JSONArray data = arg2.getJSONArray("data");
					for(int i=0;i<data.length();i++){
						JSONObject json = data.getJSONObject(i);
						CircleModle mCircleTemp = new CircleModle();
						mCircleTemp.setCircle_id(json.getInt("circle_id"));
						mCircleTemp.setCircle_name(json.getString("circle_name"));
						mCircleTemp.setCircle_img(NetRestClient.IMAGE_URL_HEALTHY+json.getString("circle_pic"));
						mCircleTemp.setUser_counts(json.getInt("user_counts"));
						mCircleTemp.setPost_counts(json.getInt("circle_post_counts"));
						mCircleTemp.setIsJoin(json.getInt("guanzhu"));
						mCircleList.add(mCircleTemp);
					}
					mCiecleAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Pulling starts DISABLED and is enabled only once setdata receives a non-empty page. The
	 * empty view is shown while the adapter has no rows.
	 */
	private void initheadList(){
		mList = new ArrayList<CircleListModle>();
		mAdapter = new TieziListAdapter2(mList, mContext);
		
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.tiezi_list);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		emptyView = rootView.findViewById(R.id.emptyView);
		listView = mListView.getRefreshableView();
		listView.setAdapter(mAdapter);
		listView.setEmptyView(emptyView);
		mListView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * One-based page number passed with the endpoint to buildUrl; pull-up raises it before
	 * requesting, and both reset paths set it back to 1.
	 */
	int currentPage = 1;
	private void setdata(){
		// A tag of 0 selects the index endpoint; any other value selects the friend-posts
		// endpoint.
		int tag = getArguments().getInt(PageFragment4.ARGUMENTS);
		String requestUrl = "";
		if (tag == 0) {
			requestUrl = NetRestClient.interface_circlenew_index;
		}else{
			requestUrl = NetRestClient.interface_circlenew_friendposts;
		}
		RequestParams params = new RequestParams();
		
		NetRestClient.post(mContext,buildUrl(currentPage, requestUrl), params, new MyLoadHttpResponseHendler(mContext){
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				super.onSuccess(arg0, arg1, arg2);
				
				System.out.println(arg2.toString());
				try {
					JSONArray data = arg2.getJSONArray("data");
					// An empty page turns pulling off and notifies the adapter before returning, so
					// the shown rows match the list; a non-empty page allows only pull-from-end,
					// which loads the next page.
					if(data.length()==0){
						mListView.setMode(PullToRefreshBase.Mode.DISABLED);
						mAdapter.notifyDataSetChanged();
						return ;
					}else{
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					}
					for (int i = 0; i < data.length(); i++) {
						JSONObject json = data.getJSONObject(i);
						CircleListModle modle = new CircleListModle();
						modle.setContent(json.getString("posts_remark"));
						modle.setIcon(json.getString("family_headimgurl"));
						String tempname = json.getString("family_name");
						// A name of exactly 11 digits keeps its first three and last four digits,
						// e.g. "12345678901" becomes "123****8901"; any other name is shown
						// unchanged.
						if(tempname.matches("[0-9]+") &&11 ==tempname.length()){
							tempname = tempname.substring(0, 3) + "****" + tempname.substring(7, tempname.length());
						}
						modle.setName(tempname);
						modle.setTitle(json.getString("posts_title"));
						modle.setEssence(json.getInt("posts_jinghua"));
						modle.setTime(json.getLong("created_at"));
						modle.setTotal_commoent(json.getInt("comment_total"));
						modle.setThumb_count(json.getInt("zan_total"));
						modle.setId(json.getInt("posts_id"));
						modle.setPagePersonId(json.getInt("user_id"));
						modle.setThumb_id(json.getInt("posts_zan_id"));
						modle.setFavorite_id(json.getInt("favorite_id"));//记录收藏ID
						modle.setUsertype(json.getInt("user_sign"));
						modle.setLook(json.getInt("posts_see"));
						// Each picture address joins pic_server, a slash and pic_url, e.g. server
						// "a" and url "b/c.jpg" give "a/b/c.jpg".
						JSONArray imgjson = json.getJSONArray("img_data");
						ArrayList<String> imgUrl = new ArrayList<>();
						for(int j=0;j<imgjson.length();j++){
							JSONObject pic = imgjson.getJSONObject(j);
							String picserver = pic.getString("pic_server")+"/";
							imgUrl.add(picserver + pic.getString("pic_url"));
						}
						modle.setBitmaps(imgUrl);
						mList.add(modle);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					mAdapter.notifyDataSetChanged();
				}
			}
			
			// Runs after success or failure alike, ending the refresh indicator so the list
			// accepts another pull.
			public void onFinish() {
				super.onFinish();
				mListView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Pull-down restarts from page 1 with an empty list. Pull-up asks for the following page and
	 * appends it. If that page is empty, setdata disables pulling, which ends paging.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = 1;
			mList.clear();
			mAdapter.notifyDataSetChanged();
			setdata();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage ++;
			setdata();
		}

	};
	/**
	 * The post id is passed as the intent's action string for PageActivity. The row position
	 * counts one header row ahead of the data, so position 1 opens mList.get(0).
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent = new Intent(mContext,PageActivity.class);
			intent.setAction(mList.get(arg2-1).getId()+"");//第一条头部,必须-1
			startActivity(intent);
		}
	};
	/**
	 * Measures every adapter row with an unspecified size, since measure(0, 0) passes
	 * MeasureSpec.UNSPECIFIED. It sums their heights plus one divider between each pair, writes
	 * the total into the list's layout params and returns it. For example, three 100 px rows with
	 * a 2 px divider give 300 + 2 * 2 = 304.
	 */
	public static int setListViewHeightBasedOnChildren1(ListView listView) {  
	    // 获取ListView对应的适配器  
	    ListAdapter listAdapter = listView.getAdapter();   
	    if (listAdapter == null) {  
	        return 0;  
	    }  
	    int totalHeight = 0;   
	    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
	        View listItem = listAdapter.getView(i, null, listView);   
	         listItem.measure(0, 0); // 计算子项View 的宽高  
	         totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();   
	    params.height = totalHeight+ (listView.getDividerHeight()*(listAdapter.getCount() -1));//listView.getDividerHeight()获取子项间分隔符占用的高度  
	        //params.height最后得到整个ListView完整显示需要的高度  
	    listView.setLayoutParams(params);   
	    return params.height;   
	}
	
	/**
	 * One Intent is filled in by the switch and started once at the end. The two unfinished
	 * buttons show a toast and return, and unknown ids return too, so no Intent without a target
	 * is started. Sending a post requires login; otherwise the login screen opens instead.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.page_lottrty:
			intent.setClass(mContext, LotteryActivity.class);
			break;
		case R.id.page_question:
			intent.setClass(mContext, QuestionActivity.class);
			break;
		case R.id.page_book:
			showToast("正在开发中");
			return ;
		case R.id.page_questionnaire:
			showToast("正在开发中");
			return ;
		case R.id.pageAllCircle:
			intent.setClass(mContext, CircleAddActivity.class);
			break;
		case R.id.page_send:
			if(!CommonUtil.isCheckLogin(mContext)){
				startActivity(new Intent(mContext, LoginActivity3.class));
				return ;
			}
			StatService.onEvent(mContext, "1039", "eventLabel", 1);
			intent.setClass(mContext, TieziAddActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}
	
	/**
	 * Action that triggers a full reload of this list; public and static so senders elsewhere can
	 * build a matching broadcast.
	 */
	public static String Type_Broad_refresh = "Type_Broad_refresh";
	PageBroadcast resultCast;
	/**
	 * Registers on the hosting activity, and only once per rootView creation, since onCreateView
	 * calls this only when building the views.
	 */
	private void initBroad() {
		resultCast = new PageBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Type_Broad_refresh);
		mContext.registerReceiver(resultCast, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (resultCast != null) {
			mContext.unregisterReceiver(resultCast);
			resultCast = null;
		}
	}
	
	/**
	 * Inner class, so it can reach the fragment's list, adapter and page counter. On the refresh
	 * action it performs the same reset as a pull-down: page 1, cleared rows, new request.
	 */
	class PageBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Type_Broad_refresh.equals(action)) {
				currentPage = 1;
				mList.clear();
				mAdapter.notifyDataSetChanged();
				setdata();
			}
			
		}
		
	}
}

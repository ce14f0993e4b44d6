/*
 * Shows a scrolling feed of circle posts under a header that holds an ad banner, a grid of
 * circles, shortcut icons and two tab labels, and loads all three from the server when the view is
 * first built. onCreateView builds the views once and then calls the loaders in an order that
 * matters: initHeadView creates the banner lists that initBannerUrl refills, and initheadList
 * creates mList, mAdapter and the pull list that setdata fills. setdata fetches one page of posts
 * into mList; pulling down clears mList and reloads page 1, and pulling up fetches the next page.
 * A receiver registered on the activity either reloads the feed or updates the like count of the
 * last tapped post, and onDestroy unregisters it. Taps on the header icons pass a login check
 * before opening other screens.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.BaseFragment;
import com.belvatix.medical.activity.LotteryActivity;
import com.belvatix.medical.activity.NorWebActivity;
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
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.emoji.ExpandGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFragment3 extends BaseFragment implements OnClickListener
{
    /**
     * Extras key under which the tapped CircleModle is passed to TieziListActivity as a
     * Serializable.
     */
    public static final String SER_KEY = "page";

    private RelativeLayout head_layout;
    private PullToRefreshListView mListView;

    private TieziListAdapter2 mAdapter;
    private View headView;
    private PageCircleAdapter mCiecleAdapter;
    private ExpandGridView mCircleView;

    private ImageView btn_lottrty;
    private ImageView btn_question;
    private ImageView btn_book;
    private ImageView btn_questionnaire;
    private TextView pageAllCircle;

    private ImageView sendBtn;

    private LinearLayout linearLayout1;
    private TextView textView1, textView2;

    /**
     * Banner view; initHeadView gives it a placeholder list, and the banner response replaces that
     * list.
     */
    BannerAdView mBanner;

    private Activity mContext;
    public static ArrayList<CircleModle> mCircleList;
    private ArrayList<CircleModle> mOwnCircleList;

    /**
     * Receiver for the two actions below, kept in a field so onDestroy can unregister it and then
     * null it.
     */
    PageBroadcast resultCast;
    /**
     * Broadcast actions PageBroadcast listens for: refresh reloads the feed from page 1, and Thumb
     * updates the like data of the post at currentItem.
     */
    public static String Type_Broad_refresh = "Type_Broad_refresh";
    public static String Type_Broad_Thumb = "Type_Broad_Thumb";
    private View rootView;
    private TextView headText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
    	// This is set on every call, so mContext follows the current activity even when the cached
    	// rootView is reused.
    	mContext =getActivity();
        // Views, listeners, requests and the receiver are set up only on the first call; later
        // calls return the cached rootView, so none of the loaders run again.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.activity_tiezi, null);
            headView = inflater.inflate(R.layout.activity_tiezihead2, null);
            // 初始化下载图像
            mImageLoader = ImageLoader.getInstance();
            // 配置图片加载和显示匹诶置
            options = ImageUtils.initImageOptions(options);
            head_layout=(RelativeLayout) rootView.findViewById(R.id.fragmrnt_headlayout);
            headText=(TextView) rootView.findViewById(R.id.head_title);
            headText.setText("圈子");
            
            // 双击标题栏回到列表顶部
            head_layout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // waitDouble starts true. A first tap sets it false and starts a thread that
                    // sleeps DOUBLE_CLICK_TIME (350 ms); if no second tap came, the thread sets
                    // the flag back and scrolls. A second tap inside that window takes the else
                    // branch, scrolls at once and resets the flag, so the sleeping thread finds it
                    // true and does nothing. Either way the list scrolls to the top; a double tap
                    // just skips the 350 ms wait.
                    if (waitDouble)
                    {
                        waitDouble=false;
                        new Thread(){
                            public void run()
                            {
                                try
                                {
                                    sleep(DOUBLE_CLICK_TIME);
                                    if(!waitDouble)
                                    {
                                        waitDouble=true;
                                        listView.smoothScrollToPosition(0);
                                    }
                                } catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            };
                        }.start();
                    } else
                    {
                        waitDouble = true;
                        listView.smoothScrollToPosition(0);
                    }
                }
            });

            // Each instance keeps its own list; the static field refers to the list of the most
            // recently created view.
            mOwnCircleList = new ArrayList<CircleModle>();
            mCircleList = mOwnCircleList;
            // The adapter and this fragment share mOwnCircleList, so getCircle only adds to it and
            // then calls notifyDataSetChanged.
            mCiecleAdapter = new PageCircleAdapter(mOwnCircleList, mActivity);
            mCircleView = (ExpandGridView) headView.findViewById(R.id.pageCircle);
            mCircleView.setFocusable(true);
            mCircleView.setAdapter(mCiecleAdapter);

            mCircleView.setOnItemClickListener(mCircleListener);
            // initHeadView must run before initBannerUrl because it creates adlist and banUrl,
            // which the banner response clears and refills.
            initHeadView();
            initBannerUrl();
            getCircle();

            // initheadList creates mList, mAdapter and mListView, which setdata and its response
            // handler use, so it must run before setdata.
            initheadList();

            setdata();

            // The receiver is registered once, together with the cached view, and unregistered in
            // onDestroy.
            initBroad();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
        {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    }
    /**
     * Creates the fragment with s in its arguments bundle under the "ARGS" key.
     */
    public static Fragment newInstance(String s) {
    	Bundle args = new Bundle();
    	args.putString("ARGS", s);
    	PageFragment3 f = new PageFragment3();
    	f.setArguments(args);
    	return f;
    }
    /**
     * 初始化headview
     */
    private void initHeadView()
    {
        mBanner = (BannerAdView) headView.findViewById(R.id.tiezi_bannder);

        btn_lottrty = (ImageView) headView.findViewById(R.id.page_lottrty);
        btn_question = (ImageView) headView.findViewById(R.id.page_question);
        btn_book = (ImageView) headView.findViewById(R.id.page_book);
        btn_questionnaire = (ImageView) headView
                .findViewById(R.id.page_questionnaire);
        linearLayout1 = (LinearLayout) headView.findViewById(R.id.linearLayout1);
        textView1 = (TextView) headView.findViewById(R.id.text1);
        textView2 = (TextView) headView.findViewById(R.id.text2);
        // text1 moves the pager to page 0 and text2 moves it to page 1.
        textView1.setOnClickListener(new MyOnClickListener(0));
        textView2.setOnClickListener(new MyOnClickListener(1));

        pageAllCircle = (TextView) headView.findViewById(R.id.pageAllCircle);

        // All five header icons share this fragment's onClick, which checks login and then
        // dispatches on the view id.
        btn_lottrty.setOnClickListener(this);
        btn_question.setOnClickListener(this);
        btn_book.setOnClickListener(this);
        btn_questionnaire.setOnClickListener(this);
        pageAllCircle.setOnClickListener(this);

        // Starts the banner with one EmptyAd and a blank BannerModle, so it has an entry to show
        // before the banner request returns. The two lists stay aligned by index.
        adlist = new ArrayList<AdEntity>();

        banUrl = new ArrayList<BannerModle>();

        AdEntity ad1 = new EmptyAd(mContext);

        adlist.add(ad1);
        BannerModle modle = new BannerModle();
        banUrl.add(modle);
        mBanner.setAdList(adlist, banUrl);
    }

    /**
     * Ads and their data models, aligned by index: entry i of adlist was built from entry i of
     * banUrl.
     */
    List<AdEntity> adlist;
    ArrayList<BannerModle> banUrl;

    /**
     * 获取广告url
     */
    private void initBannerUrl()
    {
        // Sends no parameters; the data array in the reply replaces the placeholder banner.
        RequestParams params = new RequestParams();

        NetRestClient
                .post4(mContext, NetRestClient.interface_getbanner, params,
                        new MyLoadHttpResponseHendler(mContext)
                        {

                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, JSONObject response)
                            {
                                super.onSuccess(statusCode, headers, response);
                                Log.e("Banner", response.toString());
                                try
                                {
                                    JSONArray array = response
                                            .getJSONArray("data");
                                    // Clearing here drops the EmptyAd placeholder; if data is
                                    // empty, setAdList receives two empty lists.
                                    adlist.clear();
                                    banUrl.clear();
                                    for (int i = 0; i < array.length(); i++)
                                    {
                                        JSONObject item = array.getJSONObject(i);
                                        BannerModle model = new BannerModle();
                                        model.setId(item
                                                .getString("banner_content"));
                                        // Each banner_img value is appended to IMAGE_URL_HEALTHY
                                        // to form the image URL.
                                        model.setImgUrl(NetRestClient.IMAGE_URL_HEALTHY
                                                + item.getString("banner_img"));
                                        model.setType(item.getInt("banner_type"));
                                        model.setTitle(item.getString("banner_title"));
                                        GoodsAd ad = new GoodsAd(
                                                PageFragment3.this.mContext,
                                                model);
                                        adlist.add(ad);
                                        banUrl.add(model);
                                    }
                                    mBanner.setAdList(adlist, banUrl);
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        });
    }

    /**
     * 获取圈子列表
     */
    private void getCircle()
    {
        RequestParams params = new RequestParams();
        // The token is sent only when one is set; each circle's guanzhu field in the response
        // becomes its isJoin value.
        if (Globe.usertoken != null)
            params.put(NetRestClient.param_usertoken, Globe.usertoken);
        NetRestClient
                .post4(mContext,
                        NetRestClient.interface_circleposts_circle_new, params,
                        new MyLoadHttpResponseHendler(mContext)
                        {
                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, JSONObject response)
                            {
                                super.onSuccess(statusCode, headers, response);
                                Log.e("TAG+HEAD", response.toString());
                                try
                                {
                                    JSONArray array = response
                                            .getJSONArray("data");
                                    // Appends without clearing first; getCircle is called only
                                    // from the first-time setup in onCreateView, so the list is
                                    // filled once.
                                    for (int i = 0; i < array.length(); i++)
                                    {
                                        JSONObject temp = array.getJSONObject(i);
                                        CircleModle model = new CircleModle();

                                        model.setCircle_id(temp
                                                .getInt("circle_id"));
                                        model.setCircle_name(temp
                                                .getString("circle_name"));
                                        model.setCircle_img(NetRestClient.IMAGE_URL_HEALTHY
                                                + temp.getString("circle_pic"));
                                        model.setUser_counts(temp
                                                .getInt("user_counts"));
                                        model.setPost_counts(temp
                                                .getInt("circle_post_counts"));
                                        model.setIsJoin(temp.getInt("guanzhu"));
                                        mOwnCircleList.add(model);
                                    }

                                    mCiecleAdapter.notifyDataSetChanged();
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    /**
     * The grid has no header rows, so position indexes mOwnCircleList directly.
     */
    OnItemClickListener mCircleListener = new OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parentView, View view, int position,
                long id)
        {
            Intent tiezi = new Intent(mContext, TieziListActivity.class);
            int circle_id = mOwnCircleList.get(position).getCircle_id();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable(SER_KEY, mOwnCircleList.get(position));
            tiezi.putExtras(mBundle);
            startActivity(tiezi);
            // Logs a StatService event only for circle ids 8, 11, 2, 3 and 13; any other id opens
            // the list without an event.
            switch (circle_id)
            {
            case 8:
                StatService.onEvent(mContext,"1034", "eventLabel", 1);
                break;
            case 11:
                StatService.onEvent(mContext,"1035", "eventLabel", 1);
                break;
            case 2:
                StatService.onEvent(mContext,"1037", "eventLabel", 1);
                break;
            case 3:
                StatService.onEvent(mContext,"1038", "eventLabel", 1);
                break;
            case 13:
                StatService.onEvent(mContext,"1036", "eventLabel", 1);
                break;
            }
            
        }
    };

    private ListView listView;

    private void initheadList()
    {
        mList = new ArrayList<CircleListModle>();
        mAdapter = new TieziListAdapter2(mList, mContext);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.tiezi_list);

        // BOTH allows pull-down to reload and pull-up to fetch the next page. setdata switches to
        // DISABLED when a page comes back empty and back to BOTH otherwise.
        mListView.setMode(Mode.BOTH);
        listView=mListView.getRefreshableView();
        // addHeaderView is called before setAdapter, which older ListView versions require.
        listView.addHeaderView(headView);

        listView.setAdapter(mAdapter);

        mListView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Page number passed to buildUrl; pull-down and the refresh broadcast reset it to 1, and
     * pull-up adds 1.
     */
    int currentPage = 1;

    private void setdata()
    {
        String url;
        // Bundle.getInt returns 0 when the key is absent, so without that int argument the index
        // feed is loaded; any non-zero value loads friendposts.
        if (getArguments().getInt(PageFragment4.ARGUMENTS) == 0)
        {
            url = NetRestClient.interface_circlenew_index;
        } else
        {
            url = NetRestClient.interface_circlenew_friendposts;
        }

        RequestParams params = new RequestParams();
        // Token and user id are added only for a logged-in user.
        if ( CommonUtil.isCheckLogin(mContext) )
        {
            params.put(NetRestClient.param_usertoken, Globe.usertoken);
            params.put("userid", SafeUtils.getUserId());
        }
        // One handler serves the first load, the reload and the next page, because it only appends
        // to mList; callers that reload clear the list beforehand.
        NetRestClient.post4(mContext, buildUrl(currentPage, url), params,
                new MyLoadHttpResponseHendler(mContext)
                {

                    @Override
                    public void onFinish()
                    {
                        // The loopj handler calls onFinish after success or failure, so the pull
                        // indicator is released in both cases.
                        super.onFinish();
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response)
                    {
                        super.onSuccess(statusCode, headers, response);
                        Log.e("TAG", response.toString());
                        try
                        {
                            JSONArray array = response.getJSONArray("data");
                            // An empty page turns off both pull directions, pull-down included.
                            // Only a later setdata call that gets a non-empty page, such as one
                            // started by the refresh broadcast, sets BOTH again.
                            if (array.length() == 0)
                            {
                                mListView.setMode(Mode.DISABLED);
                                return;
                            } else
                            {
                                mListView.setMode(Mode.BOTH);
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject temp = array.getJSONObject(i);
                                    CircleListModle model = new CircleListModle();
                                    model.setContent(temp
                                            .getString("posts_remark"));
                                    ArrayList<String> bitmaps = new ArrayList<String>();
                                    model.setIcon(temp.getString("family_headimgurl"));
                                    String name = temp.getString("family_name");
                                    // 11位纯数字的名字按手机号处理，隐藏中间四位
                                    if (name.matches("[0-9]+") && 11 == name.length()) 
                                        name = name.substring(0, 3) + "****" + name.substring(7, name.length());
                                    model.setName(name);
                                    model.setTitle(temp.getString("posts_title"));
                                    model.setEssence(temp.getInt("posts_jinghua"));
                                    model.setTime(temp.getLong("created_at"));
                                    model.setTotal_commoent(temp.getInt("comment_total"));
                                    model.setThumb_count(temp.getInt("zan_total"));
                                    model.setId(temp.getInt("posts_id"));
                                    model.setPagePersonId(temp.getInt("user_id"));
                                    // 点赞的id
                                    model.setThumb_id(temp.getInt("posts_zan_id"));
                                    // 收藏的id
                                    model.setFavorite_id(temp.getInt("favorite_id"));
                                    model.setUsertype(temp.getInt("user_sign"));
                                    model.setLook(temp.getInt("posts_see"));
                                    // Each image URL is pic_server, a slash, then pic_url; a post
                                    // with an empty img_data gets an empty list.
                                    JSONArray bitmapArray = temp.getJSONArray("img_data");
                                    for (int j = 0; j < bitmapArray.length(); j++)
                                    {
                                        JSONObject imgObj = bitmapArray.getJSONObject(j);
                                        String url = imgObj.getString("pic_server") + "/" + imgObj.getString("pic_url");
                                        bitmaps.add(url);
                                    }
                                    model.setBitmaps(bitmaps);
                                    mList.add(model);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e)
                        {
                            // Posts parsed before the failing item stay in mList and are shown.
                            e.printStackTrace();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    OnRefreshListener2<ListView> refreshListener=new OnRefreshListener2<ListView>()
    {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // Clearing and notifying before the request empties the list at once, so the page-1
            // reply is not appended after the old posts.
            currentPage = 1;
            mList.clear();
            mAdapter.notifyDataSetChanged();
            setdata();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page number advances before the request, and the new page's posts are appended
            // to mList.
            currentPage++;
            setdata();
        }
    };

    private ArrayList<CircleListModle> mList;
    /**
     * Index into mList of the last tapped post; the Thumb broadcast uses it to find which post to
     * update.
     */
    int currentItem = 0;
    OnItemClickListener itemClickListener=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parentView, View v, int pos, long id) {
			// 减去下拉刷新头和headView两个头部
			currentItem = pos - 2; 
			try {
				Intent intent = new Intent(mContext,PageActivity.class);
				// The post id travels as the intent's action string, with form set to 1.
				intent.setAction(mList.get(currentItem).getId()+"");
				intent.putExtra("form", 1);
				startActivity(intent);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * True when no single tap is pending; the head_layout listener flips it.
	 */
	private boolean waitDouble=true;
	private static final int DOUBLE_CLICK_TIME=350;
    @Override
    public void onClick(View view)
    {
        // The login check comes first, so a user who is not logged in gets the login screen from
        // any of these views, including ids that would otherwise fall to default.
        Intent intent = new Intent();
        if (!CommonUtil.isCheckLogin(mContext))
        {
            startActivity(new Intent(mContext, LoginActivity3.class));
            return;
        }
        switch (view.getId()) {
		case R.id.page_send:
			if (!CommonUtil.isCheckLogin(mContext)) {
				startActivity(new Intent(mContext, LoginActivity3.class));
				return;
			}
			StatService.onEvent(mContext, "1039", "eventLabel", 1);
			intent.setClass(mContext, TieziAddActivity.class);
			break;
		case R.id.page_lottrty:
			intent.setClass(mContext, LotteryActivity.class);
			break;
		case R.id.page_question:
			intent.setClass(mContext, QuestionActivity.class);
			break;
		case R.id.page_book:
			intent.setClass(mContext, NorWebActivity.class);
			// NorWebActivity receives the page URL as the intent action; the survey URL also gets
			// a from=app query.
			intent.setAction(NetRestClient.HealthyBaoDian_Url);
			break;
		case R.id.page_questionnaire:
			intent.setClass(mContext, NorWebActivity.class);
			intent.setAction(NetRestClient.HealthySurvey_Url + "?from=app");
			break;
		case R.id.pageAllCircle:
			intent.setClass(mContext, CircleAddActivity.class);
			break;
		// Unknown ids return without starting anything.
		default:
			return;
		}
		startActivity(intent);
	}

    /**
     * 注册 广播
     */
    private void initBroad()
    {
        // The receiver is registered on the activity, so it gets these actions even while this
        // fragment's view is detached, until onDestroy.
        resultCast = new PageBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Type_Broad_refresh);
        filter.addAction(Type_Broad_Thumb);
        mContext.registerReceiver(resultCast, filter);
    }

    class PageBroadcast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String type = intent.getAction();
            if (Type_Broad_refresh.equals(type))
            {
                // Same reset as pull-down: page 1, an empty list, then a new request.
                currentPage = 1;
                mList.clear();
                mAdapter.notifyDataSetChanged();
                setdata();
            } else if (Type_Broad_Thumb.equals(type))
            {
                // Marks the post at currentItem with thumb id -1 and takes the new count from the
                // total extra, keeping the old count when that extra is missing.
                CircleListModle model = mList.get(currentItem);
                model.setThumb_id(-1);
                model.setThumb_count(intent.getIntExtra("total",
                        model.getThumb_count()));

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The null check and reset make any second onDestroy skip unregistering.
        if (resultCast != null)
        {
            mContext.unregisterReceiver(resultCast);
            resultCast = null;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // 通过反射清空子Fragment管理器
        try
        {
            // Looks up the private mChildFragmentManager field of the support Fragment class and
            // sets it to null on this instance. If the field does not exist, the
            // NoSuchFieldException is printed and nothing else changes.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }
    
	
	/**
	 * Remembers a page index and moves PageFragment4's static mViewPager to it on click.
	 */
	private class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			PageFragment4.mViewPager.setCurrentItem(index);
		}
	}

}

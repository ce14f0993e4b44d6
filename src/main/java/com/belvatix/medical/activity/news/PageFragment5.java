/*
 * Shows a pull-to-refresh list of posts under a header that holds an ad banner, a grid of circles,
 * shortcut buttons and two tab labels. The first onCreateView inflates both layouts and starts
 * three requests: banner items, the circle grid and page one of the posts. It also registers a
 * broadcast receiver, which onDestroy unregisters. Later calls reuse the cached view. currentPage
 * drives setdata's paging: pull-down resets it to 1 and pull-up advances it. Tapping a post stores
 * its index in currentItem so the receiver can later patch that post's like data.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import com.belvatix.medical.emoji.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFragment5 extends BaseFragment implements View.OnClickListener {

    private ListView listView;
    private PullToRefreshListView mListView;
    /**
     * Bundle key under which a tapped circle's model is handed to TieziListActivity.
     */
    public static final String SER_KEY = "page";
    private View rootView;
    private View headView;
    /**
     * Posts shown below the header. Page 1 replaces the contents and later pages append to them.
     */
    private ArrayList<CircleListModle> mList;
    private TieziListAdapter2 mAdapter;
    private PageCircleAdapter mCiecleAdapter;
    private ImageView sendBtn;

    private ExpandGridView mCircleView;
    /**
     * Static, so every instance of this fragment shares one list. getCircle only ever appends to
     * it, and mCircleListener indexes it by grid position.
     */
    public static ArrayList<CircleModle> mCircleList;
    private Activity mContext;
    private RelativeLayout head_layout;
    private TextView headText;

    /**
     * Broadcast action that PageBroadcast listens for. Receiving it updates the like state of the
     * post at currentItem.
     */
    public static String  Type_Broad_Thumb = "Type_Broad_Thumb_page2";
    BannerAdView mBanner;
    private ImageView btn_lottrty;
    private ImageView btn_question;
    private ImageView btn_book;
    private ImageView btn_questionnaire;
    private TextView pageAllCircle;
    private LinearLayout linearLayout1;
    private View emptyView;
    private TextView textView1;
    private TextView textView2;
    /**
     * True while no tap on the title bar is pending. The first tap clears it and a second tap
     * within DOUBLE_CLICK_TIME sets it back.
     */
    private boolean waitDouble = true;
    /**
     * Milliseconds the title-bar handler waits for a second tap.
     */
    private static final int DOUBLE_CLICK_TIME = 350;

    /**
     * Opens the list of posts for the tapped circle. For circle ids 2, 3, 8, 11 and 13 it also
     * logs a distinct analytics event; any other id logs nothing.
     */
    AdapterView.OnItemClickListener mCircleListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Intent intent = new Intent(mContext,
                    TieziListActivity.class);
            int temp = mCircleList.get(position).getCircle_id();
            Bundle bundle = new Bundle();
            bundle.putSerializable(SER_KEY, mCircleList.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
            // The analytics event is sent after the activity is started and does not affect
            // navigation.
            switch (temp){
                case 2:
                    StatService.onEvent(mContext, "1037", "eventLabel", 1);
                    break;
                case 3:
                    StatService.onEvent(mContext, "1038", "eventLabel", 1);
                    break;
                case 8:
                    StatService.onEvent(mContext, "1034", "eventLabel", 1);
                    break;
                case 11:
                    StatService.onEvent(mContext, "1035", "eventLabel", 1);
                    break;
                case 13:
                    StatService.onEvent(mContext, "1036", "eventLabel", 1);
                    break;

            }

        }
    };
    /**
     * One-based page number sent by setdata through buildUrl.
     */
    int currentPage = 1;
    /**
     * Pull-down reloads from page 1, which makes setdata replace mList. Pull-up requests the next
     * page, which setdata appends.
     */
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            currentPage = 1;
            setdata();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            currentPage++;
            setdata();
        }
    };
    /**
     * Index into mList of the post opened last. PageBroadcast writes the returned like count to
     * this entry. Until a post is tapped it is 0.
     */
    int currentItem = 0;
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (mList.size() == 0)
                return;
            // The first two adapter positions are not posts, so they are skipped. Position 2 maps
            // to mList index 0, and taps on the header rows give a negative index and are ignored.
            int index = position - 2;
            if (index < 0 || index >= mList.size())
                return;
            currentItem = index;
            Intent intent = new Intent(mContext, PageActivity.class);
            // The post id travels as the intent action string, and the "form" extra is fixed at 1
            // for launches from this list.
            intent.setAction(mList.get(currentItem).getId() + "");
            intent.putExtra("form", 1);
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = getActivity();
        // Views are inflated, and network loads run, only on the first call. The cached rootView
        // keeps its loaded data when the fragment's view is created again.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.activity_tiezi, null);
            headView = inflater.inflate(R.layout.activity_tiezihead3, null);

            mImageLoader = ImageLoader.getInstance();
            options = ImageUtils.initImageOptions(options);

            head_layout = (RelativeLayout)rootView.findViewById(R.id.fragmrnt_headlayout);
            headText = (TextView)rootView.findViewById(R.id.head_title);
            headText.setText("圈子");

            head_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a single tap, the thread sleeps 350 ms, still finds waitDouble false,
                    // resets it and scrolls to the top. With a second tap inside that window, the
                    // else branch resets the flag and scrolls at once, so the sleeping thread
                    // finds it true and does nothing. Either way the list scrolls once.
                    if (waitDouble) {
                        waitDouble = false;
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(DOUBLE_CLICK_TIME);
                                    if (waitDouble == false) {
                                        waitDouble = true;
                                        listView.smoothScrollToPosition(0);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else {
                        waitDouble = true;
                        listView.smoothScrollToPosition(0);
                    }
                }
            });
            // The grid adapter is bound to the same list object that getCircle later fills, so
            // notifyDataSetChanged is enough to show new circles.
            mCircleList = new ArrayList<>();
            mCiecleAdapter = new PageCircleAdapter(mCircleList, mActivity);
            mCircleView = (ExpandGridView) headView.findViewById(R.id.pageCircle);
            mCircleView.setFocusable(true);
            mCircleView.setAdapter(mCiecleAdapter);
            mCircleView.setOnItemClickListener(mCircleListener);

            // initHeadView must run before initheadList, because initheadList attaches headView to
            // the list and the banner fields are set up here. initheadList must come before
            // setdata, which uses mListView and mAdapter.
            initHeadView();
            initBannerUrl();
            getCircle();
            initheadList();
            setdata();
            initBroad();
        }
        // A View can have only one parent. The reused rootView is detached from the container it
        // was last added to before it is returned again.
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

    @Override
    public void onDestroy() {
        // The receiver is registered once, in initBroad. Nulling the field stops a second
        // onDestroy from unregistering it twice.
        if (resultCast != null && mContext != null) {
            mContext.unregisterReceiver(resultCast);
            resultCast = null;
        }
        super.onDestroy();
    }

    /**
     * Stores the string under "ARGS". setdata reads its feed choice from a different, integer
     * argument.
     */
    public static Fragment newInstance(String arg) {
        // 设置参数
        Bundle args = new Bundle();
        args.putString("ARGS", arg);
        // 新建对象,并携带参数
        PageFragment5 f = new PageFragment5();
        f.setArguments(args);
        return f;
    }



    private void initHeadView() {
        mBanner = (BannerAdView) headView.findViewById(R.id.tiezi_bannder);
        btn_lottrty = (ImageView) headView.findViewById(R.id.page_lottrty);
        btn_question = (ImageView) headView.findViewById(R.id.page_question);
        btn_book = (ImageView) headView.findViewById(R.id.page_book);
        btn_questionnaire = (ImageView) headView.findViewById(R.id.page_questionnaire);
        linearLayout1 = (LinearLayout)headView.findViewById(R.id.linearLayout1);

        textView1 = (TextView)headView.findViewById(R.id.text1);
        textView2 = (TextView)headView.findViewById(R.id.text2);

        textView1.setOnClickListener(new MyOnClickListener(0));
        textView2.setOnClickListener(new MyOnClickListener(1));

        pageAllCircle = (TextView) headView.findViewById(R.id.pageAllCircle);
        btn_lottrty.setOnClickListener(this);
        btn_question.setOnClickListener(this);
        btn_book.setOnClickListener(this);
        btn_questionnaire.setOnClickListener(this);
        pageAllCircle.setOnClickListener(this);

        // adlist and banUrl are parallel lists: entry i of one belongs to entry i of the other. A
        // single EmptyAd with a blank BannerModle fills the banner until initBannerUrl replaces
        // it.
        adlist = new ArrayList<>();
        banUrl = new ArrayList<>();
        adlist.add(new EmptyAd(mContext));
        BannerModle banModle = new BannerModle();
        banUrl.add(banModle);
        mBanner.setAdList(adlist, banUrl);
    }

    private void initBannerUrl(  ) {
        RequestParams params = new RequestParams();

        // Fills the banner from the server. No user token is sent with this request.
        NetRestClient.post4(mContext, NetRestClient.interface_getbanner,
                params, new MyLoadHttpResponseHendler(mContext) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.e("Banner", response.toString());
                        try {
                            JSONArray data = response.getJSONArray("data");
                            // Both lists are cleared and rebuilt in step. If any field is missing,
                            // the JSONException skips setAdList, so the banner is not re-bound
                            // with the partly rebuilt lists.
                            adlist.clear();
                            banUrl.clear();
                            for ( int i = 0; i < data.length(); i++) {
                                JSONObject json = data.getJSONObject(i);
                                BannerModle banModle = new BannerModle();
                                banModle.setId(json.getString("banner_content"));
                                // Image paths from the server are relative and get
                                // NetRestClient.IMAGE_URL_HEALTHY prefixed. getCircle does the
                                // same for circle_pic.
                                banModle.setImgUrl(NetRestClient.IMAGE_URL_HEALTHY + json.getString("banner_img"));
                                banModle.setType(json.getInt("banner_type"));
                                banModle.setTitle(json.getString("banner_title"));
                                adlist.add(new GoodsAd(mContext, banModle));
                                banUrl.add(banModle);
                            }
                            mBanner.setAdList(adlist, banUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }
    /**
     * Loads the circle grid. The token is added only when a user is signed in, so anonymous users
     * still receive circles.
     */
    private void getCircle() {
        RequestParams params = new RequestParams();
        if (Globe.usertoken != null) {
            params.put(NetRestClient.param_usertoken, Globe.usertoken);
        }
        NetRestClient.post4(mContext, NetRestClient.interface_circleposts_circle_new,
                params, new MyLoadHttpResponseHendler(mContext) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.e("TAG+HEAD", response.toString());
                        try {
                            JSONArray data = response.getJSONArray("data");

                            // Circles are appended without clearing first. onCreateView calls this
                            // only on the first inflation.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject json = data.getJSONObject(i);
                                CircleModle mCircleModle = new CircleModle();

                                mCircleModle.setCircle_id(json.getInt("circle_id"));
                                mCircleModle.setCircle_name(json.getString("circle_name"));
                                mCircleModle.setCircle_img(NetRestClient.IMAGE_URL_HEALTHY + json.getString("circle_pic"));
                                mCircleModle.setUser_counts(json.getInt("user_counts"));
                                mCircleModle.setPost_counts(json.getInt("circle_post_counts"));
                                // The "guanzhu" int becomes the circle's isJoin flag.
                                mCircleModle.setIsJoin(json.getInt("guanzhu"));
                                mCircleList.add(mCircleModle);
                            }
                            mCiecleAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    private void initheadList() {

        mList = new ArrayList<>();
        mAdapter = new TieziListAdapter2(mList, mContext);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.tiezi_list);
        // BOTH enables pull-down and pull-up. setdata narrows this to pull-down only after an
        // empty page and restores BOTH once a page has data.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = mListView.getRefreshableView();
        // The header is added before setAdapter. On older Android versions addHeaderView must come
        // before the adapter is set.
        listView.addHeaderView(headView);
        listView =  mListView.getRefreshableView();
        listView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Requests page currentPage of the feed and merges it into mList. Without a login it only ends
     * the refresh animation, so a pull gesture does not stay stuck in the refreshing state.
     */
    private void setdata() {
        if (!CommonUtil.isCheckLogin(mContext)) {
            mListView.onRefreshComplete();
            return;
        }
        //0公共圈子界面  1好友圈子界面
        String url = null;
        // An argument of 0 selects the public feed. Any other value selects the friends' posts
        // feed.
        if(getArguments().getInt(PageFragment4.ARGUMENTS)==0){
            url = NetRestClient.interface_circlenew_index;
        }else{
            url = NetRestClient.interface_circlenew_friendposts;
        }

        RequestParams params = new RequestParams();
        NetRestClient.post(mContext, buildUrl(currentPage, url), params,
                new MyLoadHttpResponseHendler(mContext) {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish ends the refresh indicator, so the spinner stops on failed
                        // requests as well as successful ones.
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        JSONArray data;
                        try {
                            data = response.getJSONArray("data");

                            // An empty page means there is nothing more to load. Pull-up is turned
                            // off by allowing pulls from the start only. On an empty page the list
                            // is emptied only when that page is page 1.
                            if (0 == data.length()) {
                                if (1 == currentPage) {
                                    mList.clear();
                                    mAdapter.notifyDataSetChanged();
                                }
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                mListView.setMode(PullToRefreshBase.Mode.BOTH);// 恢复
                                // Page 1 replaces the list; any later page appends to it.
                                if (1 == currentPage) {
                                    mList.clear();
                                }
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject temp = data.getJSONObject(i);
                                    CircleListModle mTiezi = new CircleListModle();
                                    mTiezi.setContent(temp
                                            .getString("posts_remark"));
                                    mTiezi.setIcon(
                                            temp.getString("family_headimgurl")
                                    );
                                    String name = temp.getString("family_name");
                                    // An 11-character all-digit name is masked: its first 3 and
                                    // last 4 characters stay and the middle 4 become "****". For
                                    // example, "12345678901" becomes "123****8901". Other names
                                    // are shown unchanged.
                                    if (name.matches("[0-9]+") && 11 == name.length()) {
                                       name = name.substring(0, 3 ) + "****" + name.substring(7, name.length());
                                    }
                                    mTiezi.setName(name);
                                    mTiezi.setTitle(temp
                                            .getString("posts_title"));
                                    mTiezi.setEssence(temp
                                            .getInt("posts_jinghua"));
                                    mTiezi.setTime(temp.getLong("created_at"));
                                    mTiezi.setTotal_commoent(temp
                                            .getInt("comment_total"));
                                    mTiezi.setThumb_count(temp
                                            .getInt("zan_total"));
                                    mTiezi.setId(temp.getInt("posts_id"));
                                    mTiezi.setPagePersonId(temp.getInt("user_id"));
                                    mTiezi.setThumb_id(temp.getInt("posts_zan_id"));
                                    mTiezi.setFavorite_id(temp.getInt("favorite_id"));
                                    mTiezi.setUsertype(temp.getInt("user_sign"));
                                    mTiezi.setLook(temp.getInt("posts_see"));

                                    // Every post field is read from temp before the inner loop
                                    // reuses temp for each image object.
                                    JSONArray temp_ = temp.getJSONArray("img_data");

                                    ArrayList<String> bitmaps_ = new ArrayList<String>();
                                    for (int j = 0; j < temp_.length(); j++) {
                                        temp = temp_.getJSONObject(j);
                                        // Each image URL is pic_server plus "/" plus pic_url. For
                                        // example, server "s" and url "a.jpg" give "s/a.jpg".
                                        String base = temp.getString("pic_server") + "/";
                                        bitmaps_.add(base + temp.getString("pic_url"));
                                    }
                                    mTiezi.setBitmaps(bitmaps_);
                                    mList.add(mTiezi);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A bad post stops the loop, but the posts already added to mList are
                            // still shown by notifyDataSetChanged.
                            e.printStackTrace();
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                });
    }
    @Override
    public void onClick(View v) {
        // Each handled case only sets the intent target; the single startActivity at the end
        // launches it. Unknown ids return before anything starts.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.page_lottrty:
                intent.setClass(mContext, LotteryActivity.class);
                break;
            case R.id.page_question:
                intent.setClass(mContext, QuestionActivity.class);
                break;
            case R.id.page_book:
                intent.setClass(mContext, NorWebActivity.class);
                intent.setAction(NetRestClient.HealthyBaoDian_Url);
                break;
            case R.id.page_questionnaire:
                intent.setClass(mContext, NorWebActivity.class);
                // The survey page always gets the "from=app" query parameter.
                intent.setAction(NetRestClient.HealthySurvey_Url + "?from="+ "app");
                break;
            case R.id.pageAllCircle:
                intent.setClass(mContext, CircleAddActivity.class);
                break;
            case R.id.page_send:
                // Writing a post needs a login. Without one, the login screen opens instead and
                // the analytics event is not sent.
                if (!CommonUtil.isCheckLogin(mContext)) {
                    startActivity(new Intent(mContext, LoginActivity3.class));
                    return;
                }
                StatService.onEvent(mContext, "1039", "eventLabel", 1);
                intent.setClass(mContext, TieziAddActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }
    ArrayList<BannerModle> banUrl;
    List<AdEntity> adlist;
    /**
     * Registered on the hosting activity rather than on the fragment. onDestroy must unregister it
     * from the same mContext.
     */
    private void initBroad() {
        resultCast = new PageBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Type_Broad_Thumb);
        mContext.registerReceiver(resultCast,filter);
    }

    PageBroadcast resultCast;
    class PageBroadcast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Type_Broad_Thumb.equals(action)){
                // Patches the post the user last opened through itemClickListener. Its thumb id
                // becomes -1, and its like count takes the broadcast's "total" extra, or stays as
                // it was when the extra is absent.
                CircleListModle temp = mList.get(currentItem);
                temp.setThumb_id(-1);
                int total = intent.getIntExtra("total", temp.getThumb_count());
                temp.setThumb_count(total);
                mAdapter.notifyDataSetChanged();
            }

        }
    }
    /**
     * Switches PageFragment4's shared pager to a fixed page: textView1 selects page 0 and
     * textView2 selects page 1.
     */
    private class MyOnClickListener implements View.OnClickListener {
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

/*
 * Shows a community feed screen: a list header with a banner, a row of circle tabs and a
 * refreshable batch of featured posts sits above a paged list of posts that loads more on pull-up.
 * onCreate wires the header views first, then starts four POST requests through NetRestClient.
 * Their success callbacks fill the shared lists (adlist/banUrl, mRightModle, topList, mList) and
 * notify the matching adapters. The circle response also feeds the popup behind the right title
 * button, where a circle is picked before TieziAddActivity opens. Taps on tabs, featured posts and
 * feed rows start TieziListActivity or CommentDetailsActivity, passing the chosen id as the intent
 * action.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.R;
import com.belvatix.medical.adapter.PageTopAdapter;
import com.belvatix.medical.adapter.RightAdapter;
import com.belvatix.medical.adapter.TieziListAdapter;
import com.belvatix.medical.banner.AdEntity;
import com.belvatix.medical.banner.BannerAdView;
import com.belvatix.medical.banner.EmptyAd;
import com.belvatix.medical.banner.GoodsAd;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.BannerModle;
import com.belvatix.medical.modle.CircleListModle;
import com.belvatix.medical.modle.CircleModle;
import com.belvatix.medical.modle.PageTopModle;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TieziActivity extends BaseActivity {

    private View headView;
    private LinearLayout head_layut;
    private LinearLayout refresh_layout;
    TextView tv;
    private View tempView;
    private PopupWindow window;
    private WindowManager.LayoutParams lp;
    private CircleListModle mCircleModle;
    private ArrayList<CircleListModle> mList;
    private TieziListAdapter mAdapter;
    private ArrayList<CircleModle> mRightModle;
    private RightAdapter mRightAdapter;
    private MyListView mPersonList;
    private Map<Integer, String> isDefault;
    TextView rightText;
    List<AdEntity> adlist;
    ArrayList<BannerModle> banUrl;

    BannerAdView mBanner;
    /**
     * Opens the circle picker by dimming the activity window to 0.4 alpha through the shared lp,
     * then dropping the popup below the tapped view; the popup's dismiss listener sets alpha back
     * to 1.
     */
    View.OnClickListener OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            lp.alpha = 0.4f;
            getWindow().setAttributes(lp);
            window.showAsDropDown(view);
        }
    };
    /**
     * Turns a tapped circle tab into a TieziListActivity launch. The tag string set in getCircle
     * becomes the intent action and, parsed as an int, the circle id of the CircleModle extra, so
     * a tag "7" yields action "7" and circle_id 7.
     */
    View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView title = (TextView) v;
            Intent detailIntent = new Intent(BaseActivity.mContext, TieziListActivity.class);
            detailIntent.setAction(v.getTag().toString());
            Log.e("TAG", v.getTag().toString());
            detailIntent.putExtra("title", title.getText().toString());
            CircleModle circle = new CircleModle();
            circle.setCircle_id(Integer.parseInt(v.getTag().toString()));
            circle.setCircle_name(title.getText().toString());
            detailIntent.putExtra("page", circle);
            startActivity(detailIntent);
        }
    };
    private GoogleApiClient client;

    private PullToRefreshListView mListView;
    private ListView listView;
    private MyListView headListVie;
    /**
     * Page index for the featured-post batch; it starts at 1, and each tap on refresh_layout
     * advances it by one before refetching.
     */
    private int headIndex = 1;
    /**
     * Page index of the main feed. Pull-up increments it before fetching, pull-down resets it to
     * 1, and a failed later-page request steps it back.
     */
    int currentPage = 1;
    PageTopAdapter topAdapter;
    ArrayList<PageTopModle> topList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiezi);
        // Inflated without a parent because it is added later as a list header; initHeadView,
        // getCircle and initheadList all look up their views inside it, so it must exist before
        // they run.
        headView = getLayoutInflater().inflate(R.layout.activity_tiezihead, null);
        setBackListener();
        rightText = (TextView) findViewById(R.id.right_btn_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("发帖");
        rightText.setOnClickListener(OnClickListener);
        mImageLoader = ImageLoader.getInstance();
        options = ImageUtils.initImageOptions(options);
        setHeadTitle("用户互动");
        initHeadView();
        initBannerUrl();
        // getCircle must run before InitPopuWindow, because it creates mRightModle, which
        // InitPopuWindow hands to RightAdapter. Its response later calls notifyDataSetChanged on
        // that adapter.
        getCircle();
        initheadList();
        setdata();
    InitPopuWindow();
    }

    private void InitPopuWindow() {

        // lp is the activity window's attribute object, shared with the open-button listener and
        // the dismiss listener, which each write its alpha and reapply it.
        lp = getWindow().getAttributes();
        tempView = mContext.getLayoutInflater().inflate(R.layout.window_checkself, null);
        window = new PopupWindow(tempView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A fixed width of 118dp is converted to pixels for this screen's density, overriding the
        // WRAP_CONTENT width given above.
        window.setWidth(DensityUtil.dip2px(mContext, 118));
        // A background drawable, together with outside-touchable and focusable, lets a tap outside
        // or the back key dismiss the popup, which triggers the alpha restore.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.popwindow_fade);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        isDefault = new HashMap<Integer, String>();

        mPersonList = (MyListView) tempView.findViewById(R.id.window_listView);
        mRightAdapter = new RightAdapter(mContext, mRightModle);
        mPersonList.setAdapter(mRightAdapter);
        mPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(BaseActivity.mContext,TieziAddActivity.class);
                // Rows map one-to-one to mRightModle, so position picks the circle whose id
                // becomes the action of the posting-screen intent.
                i.setAction(mRightModle.get(position).getCircle_id()+"");
                startActivity(i);

            }
        });
    }

    private void initHeadView() {
        mBanner = (BannerAdView) headView.findViewById(R.id.tiezi_bannder);
        adlist = new ArrayList<>();
        banUrl = new ArrayList<>();
        // A placeholder EmptyAd paired with a blank BannerModle gives the banner one entry before
        // the banner request returns.
        adlist.add(new EmptyAd(mContext));
        BannerModle bannerModle = new BannerModle();
        banUrl.add(bannerModle);
        mBanner.setAdList(adlist,banUrl);
    }

    private void initBannerUrl(){

          RequestParams params = new RequestParams();
          NetRestClient.post(mContext, NetRestClient.interface_getbanner, params, new MyHttpResponseHendlerDialog(mContext,dialog){
              @Override
              public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                  super.onSuccess(statusCode, headers, response);
                  Log.e("Banner", response.toString());
                  try {
                      JSONArray bannerArray = response.getJSONArray("data");
                      // Both lists are cleared and then appended in the same loop, so adlist index
                      // i and banUrl index i describe the same banner.
                      adlist.clear();
                      banUrl.clear();
                      for (int i = 0; i<bannerArray.length(); i++){
                          JSONObject bannerObj = bannerArray.getJSONObject(i);
                          BannerModle bannerModle = new BannerModle();
                          bannerModle.setId(bannerObj.getString("banner_content"));
                          // The banner_img value is appended to IMAGE_URL_HEALTHY to form the
                          // image URL.
                          bannerModle.setImgUrl(NetRestClient.IMAGE_URL_HEALTHY + bannerObj.getString("banner_img"));
                          bannerModle.setType(bannerObj.getInt("banner_type"));
                          bannerModle.setTitle(bannerObj.getString("banner_title"));

                          adlist.add(new GoodsAd(BaseActivity.mContext, bannerModle));
                          banUrl.add(bannerModle);
                      }
                      // Reached only when every entry parsed; a JSONException skips this call.
                      mBanner.setAdList(adlist,banUrl);

                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              }
          });
    }
    private void getCircle() {
        head_layut = (LinearLayout) headView.findViewById(R.id.tiezi_head);
        refresh_layout = (LinearLayout) headView.findViewById(R.id.tiezi_refresh);
        refresh_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances to the next featured batch; initTopData replaces topList with it rather
                // than appending.
                headIndex++;
                initTopData();
            }
        });


        mRightModle = new ArrayList<CircleModle>();
        RequestParams params = new RequestParams();
        NetRestClient.post(mContext, NetRestClient.interface_circleposts_circle, params, new MyHttpResponseHendlerDialog(mContext, dialog) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONArray array = response.getJSONArray("data");
                    // Each circle adds an empty ImageView and a TextView with weight 1.0 to
                    // head_layut, so the tabs share the row's spare width equally.
                    for (int i = 0; i < array.length(); i++) {
                        tv = new TextView(BaseActivity.mContext);
                        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        tv.setTextColor(getResources().getColor(R.color.black_text));
                        tv.setTextSize(14);
                        tv.setGravity(Gravity.CENTER);
                        tv.setPadding(5, 0, 5, 0);
                        ImageView iv = new ImageView(BaseActivity.mContext);
                        JSONObject object = array.getJSONObject(i);
                        Log.e("TAG", object.toString());
                        CircleModle modle = new CircleModle();
                        modle.setCircle_id(object.getInt("circle_id"));
                        modle.setCircle_name(object.getString("circle_name"));
                        modle.setCircle_img(NetRestClient.IMAGE_URL_HEALTHY + object.getString("circle_pic"));

                        tv.setText(modle.getCircle_name());
                        // A circle id of 0 makes the tag fall back to circle_type. For example,
                        // circle_id 0 with circle_type 2 gives tag "2", which tagClickListener
                        // then uses as the circle id.
                        if(modle.getCircle_id()==0){
                            tv.setTag(object.getInt("circle_type")+"");
                        }else{
                            tv.setTag(modle.getCircle_id()+"");
                        }

                        tv.setOnClickListener(tagClickListener);


                        // This padding call replaces the 5px horizontal padding set above, leaving
                        // the tab with none.
                        tv.setPadding(0, 0, 0, 0);
                        // "精华" and "热门" stay in the header but are not offered as posting targets
                        if(!"精华".contains(modle.getCircle_name()) && !"热门".contains(modle.getCircle_name()))
                            mRightModle.add(modle);
                        head_layut.addView(iv);
                        head_layut.addView(tv);
                    }
                    // Refreshes the popup list once every circle from the response has been
                    // appended to mRightModle.
                    mRightAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initheadList() {
        headListVie = (MyListView) headView.findViewById(R.id.tiezi_listview);
        topList = new ArrayList<PageTopModle>();

        topAdapter = new PageTopAdapter(topList,mContext);
        headListVie.setAdapter(topAdapter);
        // The first featured batch is requested here, with headIndex still 1.
        initTopData();

        /**
         * ListView
         */
        mList = new ArrayList<CircleListModle>();
        mAdapter = new TieziListAdapter(mList,this);
        mListView = (PullToRefreshListView) findViewById(R.id.tiezi_list);
        // Only pull-from-end is enabled, so the listener's pull-up branch drives paging.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 设置可以进行上拉加载更多
        listView = mListView.getRefreshableView();
        // headView is added before setAdapter so that the banner, tabs and featured list scroll as
        // the first rows of the feed.
        listView.addHeaderView(headView);
        listView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);

        headListVie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailIntent = new Intent(BaseActivity.mContext, CommentDetailsActivity.class);
                // topList order matches the header list rows, so position gives the post whose id
                // opens CommentDetailsActivity.
                detailIntent.setAction(topList.get(position).getId() + "");
                startActivity(detailIntent);

            }
        });
    }

    //精华
    private void initTopData(){
        RequestParams params = new RequestParams();
        // headIndex is passed to buildUrl together with the post-list interface path, selecting
        // which batch is fetched.
        NetRestClient.post(mContext, buildUrl(headIndex, NetRestClient.interface_circleposts_list), params, new MyHttpResponseHendlerDialog(mContext, dialog) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Clearing before parsing makes each response replace the previous batch; topList
                // is emptied even if parsing then fails.
                topList.clear();
                try {
                    JSONArray array = response.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        PageTopModle pm = new PageTopModle();
                        pm.setId(object.getInt("posts_id"));
                        pm.setName(object.getString("posts_title"));
                        // Only a posts_jinghua value of exactly 1 marks the post as hot; 0 or any
                        // other number gives false.
                        pm.setHot(1 == object.getInt("posts_jinghua") ? true : false);
                        topList.add(pm);
                    }
                    topAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setdata() {
        RequestParams reqParam = new RequestParams();
        // Each call fetches the page that currentPage holds at that moment and appends its posts
        // to mList.
        NetRestClient.post(mContext, buildUrl(currentPage, "circleposts/indexposts"), reqParam, new MyHttpResponseHendlerDialog(mContext,dialog) {
            // The page asked for; a failed pull-up steps back to it.
            int page = currentPage;

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Steps back only when the failed request was a later page and no pull-down or
                // newer pull-up has changed currentPage since. For example, a failed page 3
                // returns currentPage to 2, so the next pull-up asks for page 3 again.
                if (page > 1 && currentPage == page) currentPage--;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Applies the same rollback to failures delivered with a plain-text body instead
                // of JSON.
                if (page > 1 && currentPage == page) currentPage--;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, ending the pull indicator either way.
                mListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println(response.toString());
                try {
                    JSONArray array = response.getJSONArray("data");
                    if(array.length()==0){
                        // An empty page means the feed has ended, so pulling is switched off and
                        // nothing is appended.
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        return;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        CircleListModle modle = new CircleListModle();
                        modle.setContent(object.getString("posts_content"));
                        modle.setIcon(object.getString("family_headimgurl"));
                        String teleString = object.getString("family_name");
                        // An 11-character family_name keeps its first 3 and last 4 characters with
                        // **** between them, so "abcdefghijk" becomes "abc****hijk"; names of any
                        // other length are shown unchanged.
                        if(11==teleString.length()){
                            teleString =  teleString.substring(0,3) + "****" + teleString.substring(7,teleString.length());
                        }
                        modle.setName(teleString);
                        modle.setTitle(object.getString("posts_title"));
                        modle.setTime(object.getLong("created_at"));
                        modle.setTotal_commoent(object.getInt("comment_total"));
                        modle.setThumb_count(object.getInt("zan_total"));
                        modle.setId(object.getInt("posts_id"));
                        modle.setThumb_id(object.getInt("posts_zan_id"));
                        modle.setFavorite_id(object.getInt("favorite_id"));
                        JSONArray pic_data = object.getJSONArray("img_data");
                        ArrayList<String> bitmaps = new ArrayList<String>();
                        for (int j = 0; j < pic_data.length(); j++) {
                            JSONObject pic_object = pic_data.getJSONObject(j);
                            // Each image URL joins pic_server and pic_url with a slash.
                            String url = pic_object.getString("pic_server")+"/";
                            url += pic_object.getString("pic_url");
                            bitmaps.add(url);
                        }
                        modle.setBitmaps(bitmaps);
                        mList.add(modle);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Still notifies after a parse error, so rows appended before the bad entry
                    // are shown.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 加载最新数据
            currentPage = 1;
            // Clearing and notifying before the request removes the old rows at once, and
            // currentPage 1 restarts paging from the first page.
            mList.clear();
            mAdapter.notifyDataSetChanged();
            setdata();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 加载更多数据
            currentPage++;
            // setdata reads the incremented currentPage; if that request fails, its callback
            // decrements the page again.
            setdata();
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent detailIntent = new Intent(BaseActivity.mContext, CommentDetailsActivity.class);
            // position also counts the rows ahead of the posts, headView among them, so 2 is
            // subtracted to index mList.
            detailIntent.setAction(mList.get(position-2).getId()+"");
            startActivity(detailIntent);
        }
    };

}

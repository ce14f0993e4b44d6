/*
 * Shows the current family's saved news items as a paged pull-to-refresh list. getInfo posts
 * family_id to the favorites endpoint at the page built by buildUrl. Its handler appends the
 * parsed rows to modles, which the NewsAdapter displays. curPage is shared state: pull-down resets
 * it to 1 so the next response replaces the list, and each non-empty response advances it so
 * pull-up asks for the following page. Tapping a row opens HealthyActivity with that item's news
 * id as the Intent action.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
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

public class CollectListActivity extends BaseFragmentActivity {
    private PullToRefreshListView pullToRefreshListView;
    private ListView mListView;
    private View emptyView;
    private NewsAdapter adapter;
    List<NewsModle> modles;
    /**
     * Next page to request, starting at 1; advanced only after a response with at least one row.
     */
    private int curPage = 1;
    public static String ARGUMENTS = " ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_collect);
        setHeadTitle("我的收藏");
        setBackListener();
        InitView();
        // Loads page 1 on entry; InitView must run first because the response handler uses the
        // list view and adapter.
        getInfo();
        setTranslucentStatus(mContext);
    }

    private void InitView() {
        emptyView = findViewById(R.id.emptyView);
        pullToRefreshListView = (PullToRefreshListView) this
                .findViewById(R.id.refresh_listview);
        // Rows are added to and cleared from this list, each time followed by
        // notifyDataSetChanged.
        modles = new ArrayList<>();
        mListView = pullToRefreshListView.getRefreshableView();
        // BOTH allows pull-down to reload and pull-up to fetch more; onSuccess narrows it to
        // pull-down only when a page comes back empty.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        adapter = new NewsAdapter(mContext, modles);
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);
    }

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Resetting to 1 makes onSuccess clear the list before adding the fresh first page.
            curPage = 1;
            getInfo();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // curPage already points at the next page after a successful load
            getInfo();
        }
    };
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(mContext, HealthyActivity.class);
            // Positions run one ahead of modles, so tapping position 1 opens modles.get(0); the
            // news id is passed as the Intent action string.
            intent.setAction(modles.get(position - 1).getNews_id() + "");
            startActivity(intent);
        }
    };

    /**
     * For curPage 3 this yields interface_favorite_information followed by
     * ?PAGE=3&PER_PAGE=PAGESIZE, each name replaced by its constant's value.
     */
    private String buildUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(NetRestClient.interface_favorite_information + "?");
        builder.append(NetRestClient.PAGE).append("=").append(curPage)
                .append("&");
        builder.append(NetRestClient.PER_PAGE).append("=")
                .append(NetRestClient.PAGESIZE);
        return builder.toString();
    }

    private void getInfo() {
        RequestParams params = new RequestParams();
        // Requires Globe.defaultPersonModle to be set before this screen requests data.
        params.put("family_id", Globe.defaultPersonModle
                .getFid());
        NetRestClient.post(mContext, buildUrl(), params, new MyLoadHttpResponseHendler(
                mContext) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull indicator when the request ends.
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A page-1 response replaces the list rather than appending to it.
                if (curPage == 1) {
                    modles.clear();
                    adapter.notifyDataSetChanged();
                }
                try {
                    JSONArray jsonArray=response.getJSONArray("data");
                    // An empty page disables pull-up and leaves curPage unchanged.
                    if (jsonArray.length() == 0) {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else{
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        // Each JSON object becomes one NewsModle. A missing key makes the getters
                        // throw, ending the loop in the catch block: earlier rows stay in modles,
                        // curPage is not advanced and the adapter is not notified.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            NewsModle newsModle=new NewsModle();
                            newsModle.setTitle(jsonObject.getString("news_title"));
                            newsModle.setImg(jsonObject.getString("news_img"));
                            newsModle.setCreatedtime(jsonObject.getLong("news_created"));
                            newsModle.setSource(jsonObject.getString("news_source"));
                            newsModle.setNews_id(jsonObject.getInt("news_id"));
                            newsModle.setFavorite_id(jsonObject.getString("favorite_id"));
                            modles.add(newsModle);
                        }
                        // Advancing only after a full parse means that after page 1 loads, curPage
                        // becomes 2 and the next pull-up asks for page 2.
                        curPage++;
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

}

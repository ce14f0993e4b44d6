/*
 * Shows a paged, pull-to-refresh list of activity messages fetched from the server, and sends a
 * tapped row to a screen chosen by its push type. onCreate builds the image options, wires the
 * list in initView, then loads page 1 through getData. Both pull directions change the shared
 * currentPage and call getData again. The response handler clears modles when page 1 arrives,
 * appends the parsed rows, which ActiveAdapter renders, and steps currentPage back when a later
 * page fails. An empty page switches pulling off.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.activity.news.StoreActivity;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.MsgModle;
import com.belvatix.medical.receiver.JPushReceiver;
import com.belvatix.medical.utils.CommonUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgActiveActivity extends BaseActivity {
    private ListView mListView;
    private PullToRefreshListView refreshListView;
    /**
     * Backing rows for ActiveAdapter; only getData's success handler fills it, and the click
     * listener and adapter read it.
     */
    private ArrayList<MsgModle> modles;
    private ActiveAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgsysytem);
        setBackListener();
        setHeadTitle("活动消息");
        mImageLoader = ImageLoader.getInstance();

        // Row images get a placeholder while loading, on failure and for an empty URI. Corners are
        // rounded by 5 px, images are cached in memory and on disk, and RGB_565 decoding uses two
        // bytes per pixel instead of the four of ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_loading)
                .showImageOnFail(R.drawable.banner_loading).cacheInMemory(true).showImageForEmptyUri(R.drawable.banner_loading).displayer(new RoundedBitmapDisplayer(5))
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // initView must run before getData, because the response handler writes to modles, adapter
        // and refreshListView, which initView creates.
        initView();
        getData();
    }

    private void initView() {
        emptyView = findViewById(R.id.emptyView);
        modles = new ArrayList<>();
        adapter = new ActiveAdapter();
        refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        mListView = refreshListView.getRefreshableView();
        mListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(refreshListener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position counts the header row the pull-to-refresh list places above the data,
                // so the first message arrives as position 1 and maps to index 0.
                MsgModle m = modles.get(position - 1);
                // Rows with no type ignore taps.
                if(CommonUtil.isEmpty(m.getType()))
                    return;
                // message type code as mapped by JPushReceiver.Type4Msg
                int go = JPushReceiver.Type4Msg(m.getType());
                Intent it=new Intent();
                String action=m.getData();
                // Each case picks the target screen, and by default action carries the row's push
                // data into it. Codes 0 and 6 return before any activity starts; 6 opens customer
                // service through CommonUtil.kefu instead.
                switch (go) {
                    case 0:
                        return;
                    case 1:
                        // For goods, the push data is appended to the goods page base URL together
                        // with the session token, and the whole URL travels as the intent action.
                        action = NetRestClient.BannerGoodsUrl + action + "&token=" + Globe.usertoken;
                        it.setClass(mContext, StoreActivity.class);
                        break;
                    case 2:
                        it.setClass(mContext, HealthyActivity.class);
                        break;
                    case 3:
                        it.setClass(mContext, BottomMainActivity.class);
                        break;
                    case 4:
                        it.setClass(mContext, CouponsWebActivity.class);
                        it.putExtra("title","领取优惠券");
                        break;
                    case 6:
                        CommonUtil.kefu(MsgActiveActivity.this);
                        return;
                }
                // The target activity receives its URL or data through the intent action, not
                // through an extra.
                it.setAction(action);
                Log.e("TAGaction:", m.getData());
                startActivity(it);
            }
        });

    }

    /**
     * Page number for the next request; both pull listeners change it and the response handler
     * reads it. It starts at 1.
     */
    int currentPage = 1;

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down restarts at page 1, and the current rows are replaced once the first page
            // arrives, so the list is rebuilt from the first page.
            currentPage = 1;
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Advancing before the call means getData requests the following page; if that request
            // fails, the handler's page check undoes the step.
            currentPage++;
            getData();
        }
    };

    private void getData() {
        RequestParams params = new RequestParams();
        // currentPage is read when the call is made, so the requested URL and the handler's page
        // field name the same page.
        NetRestClient.post(mContext, buildUrl(currentPage, NetRestClient.interface_message_active), params, new MyHttpResponseHendlerDialog(mContext, dialog) {
            // The page asked for; a failed pull-up steps back to it.
            int page = currentPage;

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failed request is undone only when it asked for a later page and currentPage
                // still equals it. If page 3 fails, currentPage returns to 2 and the next pull-up
                // asks for 3 again; if a pull-down reset it to 1 in the meantime, nothing changes.
                // Page 1 is never lowered.
                if (page > 1 && currentPage == page) currentPage--;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (page > 1 && currentPage == page) currentPage--;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the pull indicator stops either
                // way.
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("TAG", response.toString());
                try {
                    JSONArray ay = response.getJSONArray("data");
                    // Clearing here, on page-1 success rather than at pull-down, keeps the old
                    // rows visible until fresh ones arrive. The check reads currentPage, not this
                    // handler's page.
                    if (currentPage == 1) {
                        modles.clear();
                        adapter.notifyDataSetChanged();
                    }

                    if (ay.length() == 0) {
                        // An empty page, whether first or later, turns off both pull directions;
                        // only a later non-empty page turns them back on.
                        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        return;
                    }
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    // Every object must hold all seven keys, since getString throws JSONException
                    // on a missing key; that ends the loop, keeping the rows already added from
                    // this page.
                    for (int i = 0; i < ay.length(); i++) {
                        JSONObject object = ay.getJSONObject(i);
                        MsgModle item = new MsgModle();
                        item.setContent(object.getString("activity_desc"));
                        item.setTitle(object.getString("activity_name"));
                        item.setTime(object.getString("push_createtime"));
                        item.setBitmap(object.getString("activity_img"));
                        item.setData(object.getString("push_data"));
                        item.setType(object.getString("push_type"));
                        item.setGoodurl(object.getString("goods_detail_url"));
                        modles.add(item);
                    }

                    // The empty view is attached only once a page with rows has arrived.
                    mListView.setEmptyView(emptyView);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Renders modles rows and reuses recycled row views through SysHolder, so findViewById runs
     * once per inflated row.
     */
    private class ActiveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return modles.size();
        }

        @Override
        public MsgModle getItem(int position) {
            return modles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SysHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_msg_active, null);
                holder = new SysHolder();
                holder.time = (TextView) convertView.findViewById(R.id.item_msgactive_time);
                holder.title = (TextView) convertView.findViewById(R.id.item_msgactive_title);
                holder.content = (TextView) convertView.findViewById(R.id.item_msgactive_content);
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_msgactive_image);

                // The image height is 56% of the window width, rounded up: a 1080 px wide window
                // gives ceil(604.8) = 605 px. It is set once, when a row is inflated, because
                // every row shares that width.
                int imgHeight = (int) Math.ceil(CommonUtil.getWindowsWidth(mContext) * 0.56f);
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                params.height = imgHeight;
                holder.imageView.setLayoutParams(params);

                convertView.setTag(holder);

            } else {
                holder = (SysHolder) convertView.getTag();
            }

            MsgModle item = getItem(position);
            holder.time.setText(item.getTime());
            holder.content.setText(item.getContent());
            holder.title.setText(item.getTitle());

            String imageurl;
            // The row's type picks the image path prefix: any type containing "good" uses the
            // goods image base, every other type uses the healthy image base.
            if (item.getType().contains("good")) {
                // 商品
                imageurl = NetRestClient.IMAGE_URL_GOODS + item.getBitmap();
            } else {
                // 活动
                imageurl = NetRestClient.IMAGE_URL_HEALTHY + item.getBitmap();
            }
            mImageLoader.displayImage(imageurl, holder.imageView, options);
            return convertView;
        }
    }

    /**
     * Holds one row's child views and is stored as that row view's tag.
     */
    class SysHolder {
        TextView time, title, content;
        ImageView imageView;
    }
}

/*
 * Lists member messages in a paged, pull-to-refresh list, and opens an order page or the coupon
 * screen when a row is tapped. onCreate sets the image options, builds the list in initView with
 * pulling enabled both ways, then fetches page 1 through getData. A pull-down empties modles and
 * restarts at page 1, while a pull-up advances currentPage. Each success appends the parsed rows,
 * and an empty page turns pulling off. ActiveAdapter shows each row with an optional image and a
 * formatted timestamp.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.news.StoreActivity;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.MsgModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgMemberActivity extends BaseActivity {
    private ListView mListView;
    private PullToRefreshListView refreshListView;
    /**
     * Rows shown by ActiveAdapter and read by the click listener; getData's success handler
     * appends to them and a pull-down clears them.
     */
    private ArrayList<MsgModle> modles;
    private ActiveAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgsysytem);
        setBackListener();
        setHeadTitle("会员消息");
        mImageLoader = ImageLoader.getInstance();
        options = ImageUtils.initImageOptions(options);

        initView();
        getData();
    }

    private void initView() {
        emptyView = findViewById(R.id.emptyView);
        modles = new ArrayList<>();
        adapter = new ActiveAdapter();
        refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        // Both pull directions start enabled; getData changes the mode according to each page it
        // receives.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mListView = refreshListView.getRefreshableView();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);

        refreshListView.setOnRefreshListener(refreshListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The row's type is parsed as an integer. Type 1 opens StoreActivity on the order page
            // for the row's value, with the session token, passed as the intent action; type 2
            // opens CouponsActivity; other numbers do nothing. Subtracting one from position skips
            // the list's header row.
            int go = Integer.valueOf(modles.get(position - 1).getType());
            switch (go) {
                case 1:
                    // 订单详情
                    Intent intent = new Intent(mContext, StoreActivity.class);
                    String url = "https://clinic.example/shop/site/order?oid="+modles.get(position-1).getValue()+"&token="+Globe.usertoken;
                    intent.setAction(url);
                    Log.e("TAG", modles.get(position-1).getValue());
                    startActivity(intent);
                    break;
                case 2:
                    // 优惠券
                    Intent couponsI = new Intent(mContext, CouponsActivity.class);
                    startActivity(couponsI);
                    break;
            }


        }
    };

    /**
     * Next page to request. It starts at 1, a pull-down resets it and a pull-up raises it before
     * getData reads it.
     */
    int currentPage = 1;

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            currentPage = 1;
            // The rows are cleared before the request goes out, so the list stays empty until page
            // 1 arrives.
            modles.clear();
            adapter.notifyDataSetChanged();
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            currentPage++;
            getData();
        }
    };

    private void getData() {
        RequestParams params = new RequestParams();
        NetRestClient.post(mContext, buildUrl(currentPage, NetRestClient.interface_message_member), params, new MyHttpResponseHendlerDialog(mContext, dialog) {

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the pull indicator always stops.
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("TAG", response.toString());
                try {
                    JSONArray ay = response.getJSONArray("data");

                    // An empty page turns off both pull directions, and only a later non-empty
                    // page turns them back on.
                    if (ay.length() == 0) {
                        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        return;
                    }
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    for (int i = 0; i < ay.length(); i++) {
                        JSONObject object = ay.getJSONObject(i);
                        MsgModle item = new MsgModle();
                        // message_created fills both time and date; the adapter reads time as a
                        // number of type long.
                        item.setTime(object.getString("message_created"));
                        item.setContent(object.getString("message_data"));
                        item.setTitle(object.getString("message_title"));
                        item.setBitmap(object.getString("img"));
                        item.setDate(object.getString("message_created"));
                        item.setType(object.getString("message_type"));
                        item.setValue(object.getString("message_value"));
                        modles.add(item);
                    }
                    // The empty view is attached only after a page with rows.
                    mListView.setEmptyView(emptyView);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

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
                // Each inflated row has its child views looked up once and cached in a SysHolder
                // tag, which recycled rows reuse.
                convertView = getLayoutInflater().inflate(R.layout.item_msg_healthy, null);
                holder = new SysHolder();
                holder.time = (TextView) convertView.findViewById(R.id.item_msgnews_time);
                holder.title = (TextView) convertView.findViewById(R.id.item_msgnews_title);
                holder.content = (TextView) convertView.findViewById(R.id.item_msgnews_content);
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_msgnews_image);
                convertView.setTag(holder);
            } else {
                holder = (SysHolder) convertView.getTag();
            }

            MsgModle item = getItem(position);
            holder.content.setText(item.getContent());
            holder.title.setText(item.getTitle());
            // getString returns JSON null as the text "null", so that value and an empty one both
            // hide the image, and GONE frees its space. Recycled rows need the visibility set on
            // both branches.
            if (!"null".equals(item.getBitmap()) && !"".equals(item.getBitmap())) {
                String imageUrl = NetRestClient.IMAGE_URL + item.getBitmap();
                mImageLoader.displayImage(imageUrl, holder.imageView, options);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
            // The creation time is parsed as a long and passed to CommonUtil.formatDate for
            // display.
            holder.time.setText(CommonUtil.formatDate(Long.valueOf(item.getTime())));
            return convertView;
        }
    }

    class SysHolder {
        TextView time, title, content;
        ImageView imageView;
    }
}

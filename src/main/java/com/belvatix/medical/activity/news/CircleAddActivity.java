/*
 * Lists circles fetched from the server, each with an icon, name, member count and join button,
 * and opens TieziListActivity with the tapped circle. onCreate sets the inherited image loader and
 * options, then initView creates the empty list and adapter, then initdata fetches circles and
 * appends them to mCircleList. The join button calls flowCircle with its position, which posts
 * that circle's id and, when the reply counts as success, flips the stored join value and
 * refreshes. mCircleList is the single store read by the adapter and the item click and written by
 * both network callbacks.
 */
package com.belvatix.medical.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.TieziListActivity;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CircleModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleAddActivity extends BaseActivity {
    private ListView mListView;
    private ArrayList<CircleModle> mCircleList;
    private CircleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcircle);
        setHeadTitle("添加圈子");
        setBackListener();
        // These are inherited fields, set before any row is drawn, because getView uses
        // mImageLoader for each icon.
        mImageLoader = ImageLoader.getInstance();
        options = ImageUtils.initImageOptionsNotRound(options);
        // initView must come first: it creates mCircleList and mAdapter, which the initdata
        // response handler appends to and refreshes.
        initView();
        initdata();
    }

    private void initView() {
        mCircleList = new ArrayList<>();
        mAdapter = new CircleAdapter();
        mListView = (ListView) findViewById(R.id.addCircle_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext,TieziListActivity.class);
                Bundle bundle = new Bundle();
                // The whole CircleModle at the tapped position is handed on under the key page.
                bundle.putSerializable("page", (Serializable) mCircleList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initdata() {
        RequestParams params =new RequestParams();
        // The token is added only when one is set, so the request is still sent without a
        // signed-in user.
        if(Globe.usertoken!=null){
            params.put(NetRestClient.param_usertoken,Globe.usertoken);
        }
        NetRestClient.post4(mContext, NetRestClient.interface_circleposts_circle_new,params,new MyLoadHttpResponseHendler(mContext){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("TAG",response.toString());
                try {
                    // Each entry becomes a CircleModle whose icon path is prefixed with
                    // IMAGE_URL_HEALTHY and whose guanzhu value becomes the join state getView
                    // compares with 1. A missing field throws JSONException and ends the loop:
                    // entries added before it stay in mCircleList, but notifyDataSetChanged is
                    // skipped.
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        CircleModle modle = new CircleModle();
                        modle.setCircle_id(object.getInt("circle_id"));
                        modle.setCircle_name(object.getString("circle_name"));
                        modle.setCircle_img(NetRestClient.IMAGE_URL_HEALTHY+object.getString("circle_pic"));
                        modle.setUser_counts(object.getInt("user_counts"));
                        modle.setIsJoin(object.getInt("guanzhu"));
                        mCircleList.add(modle);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Toggles following the circle and flips its local join state
    private void flowCircle(final int id){
        RequestParams params =new RequestParams();
        // The parameter is a list position; the server receives the circle_id of the entry at that
        // position.
        params.put("circle_id",mCircleList.get(id).getCircle_id());
        NetRestClient.post(mContext, NetRestClient.interface_circlenew_gzcircles, params, new MyHttpResponseHendlerDialog(mContext,dialog){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("TAG",response.toString());
                // The local state below flips only when CommonUtil.isSuccess reports success.
                if (!CommonUtil.isSuccess(mContext, response)) {
                    return;
                }
                CircleModle modle = mCircleList.get(id);
                // A value of 1 becomes 2 and any other value, 0 included, becomes 1; for example a
                // circle at 2 turns to 1 and redraws with the grey joined button.
                modle.setIsJoin(modle.getIsJoin()==1?2:1);
                mCircleList.set(id,modle);
                mAdapter.notifyDataSetChanged();
            }
        });

    }
    /**
     * Reads directly from mCircleList, so it depends on initView having created that list;
     * getItemId is always 0, and clicks look items up by position instead.
     */
    private class CircleAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mCircleList.size();
        }

        @Override
        public CircleModle getItem(int i) {
            return mCircleList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call rather than reusing view, so each field below is
            // set from scratch.
            view = getLayoutInflater().inflate(R.layout.item_addcircle, null);
            TextView nameTV = (TextView) view.findViewById(R.id.item_addCircle_name);
            TextView descTV = (TextView) view.findViewById(R.id.item_addCircle_desc);
            TextView joinTV = (TextView) view.findViewById(R.id.item_addCircle_btn);
            CircleImageView icon = (CircleImageView) view.findViewById(R.id.item_addCircle_icon);
            CircleModle circle = getItem(i);
            String desc = "已有" + circle.getUser_counts() + "人加入";
            nameTV.setText(circle.getCircle_name());
            descTV.setText(desc);
            joinTV.setText(circle.getCircle_name());
            mImageLoader.displayImage(circle.getCircle_img(), icon);
            // Only a join value of 1 shows the joined label on grey; any other value shows the
            // join label on blue, overwriting the circle name set just above.
            if (1 == circle.getIsJoin()) {
                joinTV.setText("已加入");
                joinTV.setBackgroundResource(R.drawable.grey_halfround);
            } else {
                joinTV.setText("加入");
                joinTV.setBackgroundResource(R.drawable.blue_halfround);
            }
            // This button handles following, while the list's item click above handles opening the
            // circle.
            joinTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flowCircle(i);
                }
            });
            return view;
        }
    }
}

/*
 * Shows one test result item with its value, range and explanations, plus a list of recommended
 * articles loaded from the server. onCreate reads the item from the "result" extra first, since
 * the title, initView and initData all read it. initView fills the fixed fields, builds the
 * history link and attaches the adapter to an empty list; initData then posts the item's id and
 * appends the returned articles to that same list, which EventAdapter reads directly. The image
 * loader and options are set before any row is drawn, because each row loads its icon with them.
 */
package com.belvatix.medical.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.HealthyActivity;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.DataModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.NewsModle;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.MyListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结果解读项目详情
 */
public class ResultEventActivty extends BaseActivity {

    private TextView text_name,text_value,text_content,text_result,text_range,right_btn;
    private DataModle mEvntmodle;
    private ArrayList<NewsModle> mRecommends;

    private MyListView myListView;
    private EventAdapter mEventAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_detail);
        // The extra must be present: every later step dereferences it.
        mEvntmodle = (DataModle) getIntent().getSerializableExtra("result");
        mImageLoader = ImageLoader.getInstance();
        options = ImageUtils.initImageOptionsNotRound(options);
        setHeadTitle(mEvntmodle.getName()+"解读");
        setBackListener();
        initView();
        initData();
        setTranslucentStatus(mContext);
    }


    private void initView(){
        right_btn = (TextView)findViewById(R.id.right_btn_text);
        text_name = (TextView)findViewById(R.id.rd_name);
        text_value = (TextView)findViewById(R.id.rd_value);
        text_content = (TextView)findViewById(R.id.rd_content);
        text_result = (TextView)findViewById(R.id.rd_content_result);
        text_range = (TextView)findViewById(R.id.rd_range);
        myListView = (MyListView)findViewById(R.id.rd_recommend_list);

        // The list must exist before initData runs, since the response callback appends to it and
        // the adapter counts it.
        mRecommends = new ArrayList<>();
        mEventAdapter = new EventAdapter();
        myListView.setAdapter(mEventAdapter);

        right_btn.setText("历史记录");

        text_name.setText(mEvntmodle.getName()+"概述");
        text_value.setText(mEvntmodle.getValue());
        text_content.setText(mEvntmodle.getCategory_desc());
        text_result.setText(mEvntmodle.getDesc());
        text_range.setText(mEvntmodle.getStandard_value());
        // A state of 1 marks the value as abnormal and colours it yellow; any other state,
        // including 0, is shown green.
        if(mEvntmodle.getState() == 1){
            text_value.setTextColor(mContext.getResources().getColor(R.color.yellow_abnormal));
        }else{
            text_value.setTextColor(mContext.getResources().getColor(R.color.green_normal));
        }

        // The history URL is built once here from the item id, the default family member's id and
        // the current token, so later changes to those globals don't reach the click handler.
        // Globe.defaultPersonModle must be set before this screen opens.
        final String url = NetRestClient.Report_Url + mEvntmodle.getId() +
                "&family_id=" + Globe.defaultPersonModle.getFid() + "&token=" + Globe.usertoken;

        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NorWebActivity.class);
                intent.setAction(url);
                startActivity(intent);
            }
        });

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The article id is passed as the action string. Only type 1 has a screen; other
                // types open nothing.
                intent.setAction(mRecommends.get(position).getNews_id() + "");
                if(mRecommends.get(position).getType() == 1){
                    intent.setClass(mContext, HealthyActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The request carries only the category id; the callback fills mRecommends from
     * data.article_data in the response.
     */
    private void initData(){

        RequestParams params = new RequestParams();
        params.put("category_id",mEvntmodle.getId());
        NetRestClient.post(mContext, "result/catezixun", params, new MyLoadHttpResponseHendler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try{
                    Log.e("TAG",response.toString());

                    JSONObject mdata = response.getJSONObject("data");
                    JSONArray datas = mdata.getJSONArray("article_data");
                    // Each array entry becomes one NewsModle: value_id becomes the id passed on
                    // click and value_type decides whether a screen opens. A missing or mistyped
                    // key throws JSONException, which ends the loop and is only printed.
                    for(int i=0;i<datas.length();i++){
                        JSONObject eData = datas.getJSONObject(i);

                        NewsModle modle = new NewsModle();
                        modle.setTitle(eData.getString("article_title"));
                        modle.setNews_id(eData.getInt("value_id"));
                        modle.setType(eData.getInt("value_type"));
                        modle.setImg(eData.getString("article_image"));

                        mRecommends.add(modle);
                    }
                    // One notification after the loop redraws the list with every appended entry.
                    mEventAdapter.notifyDataSetChanged();

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adapter over mRecommends in list order; each row shows an article's title and its image,
     * loaded by the shared image loader.
     */
    private class EventAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mRecommends.size();
        }

        @Override
        public NewsModle getItem(int position) {
            return mRecommends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = getLayoutInflater().inflate(R.layout.item_event_recommendt,null);

            TextView text_name = (TextView)convertView.findViewById(R.id.event_name);
            ImageView img_icon = (ImageView)convertView.findViewById(R.id.event_icon);

            NewsModle modle = getItem(position);
            text_name.setText(modle.getTitle());
            mImageLoader.displayImage(modle.getImg(), img_icon, options);

            return convertView;
        }
    }
}

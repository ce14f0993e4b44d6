/*
 * Shows the fans of the user whose id arrives as the intent action. initData posts that id as
 * choice_uid to the fans endpoint for page CURRENT_INDEX, turns each entry of data.fensi_data into
 * a FansModle, and appends it to mFansList, which the adapter shares. isUser tells the adapter
 * whether the list belongs to the signed-in user. Tapping a row opens FansPersonActivity with that
 * fan's id as its action.
 */
package com.belvatix.medical.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.adapter.FansAdapter;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FansModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansActivity extends BaseActivity {
    private FansAdapter mAdapter;
    public static String KEY_SERIALIZABLE_FANSMODLE = "KEY_SERIALIZABLE_FANSMODLE";
    private ListView mListView;
    private PullToRefreshListView mRefreshListView;
    private ArrayList<FansModle> mFansList;
    private View mEmptyView;
    private ImageView img_empty;
    /**
     * Page index given to buildUrl. Nothing in this class changes it, so only the first page is
     * requested.
     */
    private int CURRENT_INDEX = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circlelist);

        setBackListener();
        setHeadTitle("粉丝");
        initView();
        initData();
    }

    private void initView() {
        mFansList = new ArrayList<>();
        // Appending "" turns Globe.userid into a string so it can be compared with the action. The
        // flag is true when the list shown is the signed-in user's own.
        boolean isUser = (Globe.userid + "").equals(getIntent().getAction());

        mAdapter = new FansAdapter(mFansList, mContext, isUser);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.circle_list);
        mListView = mRefreshListView.getRefreshableView();
        mEmptyView = findViewById(R.id.emptyView);
        img_empty = (ImageView) findViewById(R.id.emptyView_img);
        img_empty.setBackgroundResource(R.drawable.fans_nodata);
        // The empty view replaces the list while the adapter has no rows, including before the
        // response arrives.
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
    }

    private void initData() {
        RequestParams params = new RequestParams();
        params.put("choice_uid", getIntent().getAction());

        NetRestClient.post(mContext, buildUrl(CURRENT_INDEX, NetRestClient.interface_guanzhu_myfensi), params,
                new MyHttpResponseHendlerDialog(mContext, dialog) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.e("TAG+FANS", response.toString());
                        // A response rejected by CommonUtil.isSuccess leaves mFansList as it was.
                        if (!CommonUtil.isSuccess(mContext, response)) {
                            return;
                        }
                        try {
                            // A missing field throws at that entry and stops the loop; entries
                            // added before it stay in mFansList.
                            JSONArray array = response.getJSONObject("data").getJSONArray("fensi_data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                FansModle fMolde = new FansModle();
                                fMolde.set_id(json.getInt("gz_user_id"));
                                // The head image path is prefixed with NetRestClient.IMAGE_URL to
                                // form the full address.
                                fMolde.setHeadImg(NetRestClient.IMAGE_URL + json.getString("family_headimgurl"));
                                fMolde.setLevel(json.getString("user_level_name"));
                                String name = json.getString("family_name");
                                // mask the middle digits of phone-number names
                                if (name.matches("[0-9]+")) {
                                    // Only all-digit names of exactly 11 characters are masked.
                                    // For example, "13812345678" keeps characters 0 to 2 and 7 to
                                    // 10, giving "138****5678"; other names are shown unchanged.
                                    if(11 == name.length()) {
                                        name = name.substring(0, 3) + "****" + name.substring(7, name.length());
                                    }
                                }
                                fMolde.setName(name);
                                fMolde.setUserType(json.getInt("user_sign"));
                                fMolde.setStatus(json.getInt("gz_status"));

                                mFansList.add(fMolde);
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mContext, FansPersonActivity.class);
            // Item positions are one ahead of mFansList indices, so position 1 opens the first
            // fan.
            intent.setAction("" + mFansList.get(position - 1).get_id());
            startActivity(intent);
        }
    };
}

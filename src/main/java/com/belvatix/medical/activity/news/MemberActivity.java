/*
 * Shows an institutional account's members in a paged pull-to-refresh list, lets the user pick one
 * as the default person, add a member, or look one up by scanning a code. Every list load goes
 * through searchInstitutionalPerson(String), which sends the keyword plus the date and check
 * filters held in Globe.memberSearchModle, and asks for page curPage. Its success callback clears
 * the shared list on page 1, appends the returned rows, and advances curPage, so pull-up keeps
 * paging from where the last reply stopped. Making a member the default, whether by tapping a row
 * or through a scan, posts to the set-default endpoint. On success it stores the member in
 * Globe.defaultPersonModle, broadcasts MainCheckFragment.Type_Broad_ResetDefault and opens
 * MemberDetailsActivity.
 */
package com.belvatix.medical.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.PersonAddActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.adapter.InstitutionPersonAdapter;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.widget.ClearEditText;
import com.zxingsimplify.Activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list that is handed to the adapter in InitView, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    List<FamilyModle> institutionalMembermodles = new ArrayList<FamilyModle>();
    private InstitutionPersonAdapter institutionPersonAdapter;
    private PullToRefreshListView pullToRefreshListView;

    /**
     * Shared with the adapter as well; after a tap it holds just the chosen member's fid, because
     * the map is cleared before the single put.
     */
    private Map<Integer, String> isDefault;

    private LinearLayout right_btn;
    private TextView right_btn_text;
    private ImageView right_img;
    private View institutional_person_management;
    private TextView tv_add_person;
    private TextView tv_filter;

    private TextView tv_search_person;
    private ClearEditText et_search;
    private ImageView setting_img;

    private View emptyView;

    /**
     * Next page to request. It starts at 1, is set back to 1 for every full reload, and rises by
     * one after each page that returns data.
     */
    private int curPage = 1;

    /**
     * The keyword that the current list was loaded with from page 1; later pages reuse it.
     */
    private String searchKeyword = "";

    /**
     * InitView must run before setFilterTips and the first load, since both use views and the
     * adapter it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        setHeadTitle(getResources().getString(R.string.institutional_member_manager));
        setBackListener();
        InitView();
        setTranslucentStatus(mContext);
        setFilterTips();
        getInstitutionalMembers();
    }

    private void InitView() {
        isDefault = new HashMap<Integer, String>();
        right_btn = (LinearLayout) findViewById(R.id.right_btn);
        right_img = (ImageView) findViewById(R.id.right_btn_img);
        right_img.setImageDrawable(getResources().getDrawable(R.drawable.person_add));
        right_btn_text = (TextView) findViewById(R.id.right_btn_text);
        right_img = (ImageView) findViewById(R.id.right_btn_img);
        right_img.setImageDrawable(getResources().getDrawable(R.drawable.btn_scan));
        right_img.setOnClickListener(clickScanListener);

        right_btn_text.setVisibility(View.VISIBLE);
        right_btn_text.setText("+");
        right_btn_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        right_btn_text.setOnClickListener(clickListener);
        tv_add_person = (TextView) findViewById(R.id.tv_add_person);
        tv_add_person.setOnClickListener(this);
        et_search = (ClearEditText) findViewById(R.id.et_search);
        tv_filter = (TextView) findViewById(R.id.tv_filter);

        ViewGroup.LayoutParams params = et_search.getLayoutParams();
        // The search box gets the screen width minus 60dp, which leaves room beside it for the
        // search button.
        params.width = CommonUtil.getWindowsWidth(mContext) - DensityUtil.dip2px(mContext, 60);
        et_search.setLayoutParams(params);


        ViewGroup.LayoutParams scan_params = right_img.getLayoutParams();


        // The scan icon in the title bar is fixed at a 42dp square.
        scan_params.width = DensityUtil.dip2px(mContext, 42);
        scan_params.height = DensityUtil.dip2px(mContext, 42);
        right_img.setLayoutParams(scan_params);

        institutional_person_management = findViewById(R.id.institutional_person_management);
        tv_search_person = (TextView) findViewById(R.id.tv_search_person);
        // Integer division happens before the multiplication, so a 1085px screen gives 108 * 8 =
        // 864px.
        tv_search_person.setWidth((CommonUtil.getWindowsWidth(mContext)) / 10 * 8);
        tv_search_person.setOnClickListener(this);
        setting_img = (ImageView) findViewById(R.id.setting);
        setting_img.setOnClickListener(this);
        emptyView = findViewById(R.id.emptyView);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        institutionPersonAdapter = new InstitutionPersonAdapter(mContext, institutionalMembermodles, isDefault);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        // Both pull directions start enabled; the load callback later narrows this to pull-down
        // only when a page comes back empty.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setAdapter(institutionPersonAdapter);
        pullToRefreshListView.setOnItemClickListener(selectPersonListener);
        institutionPersonAdapter.notifyDataSetChanged();
    }


    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pulling down reloads the list from the first page
            curPage = 1;
            getInstitutionalMembers();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Loads page curPage, which already points past the last page received, with the same
            // keyword, and appends it to the list.
            searchInstitutionalPerson(searchKeyword);
        }
    };

    AdapterView.OnItemClickListener selectPersonListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            changeInstitutionOne(position);
        }
    };

    /**
     * Sets the member at the tapped row as the default on the server, then updates the local state
     * and opens the details screen.
     */
    private void changeInstitutionOne(int position) {
        // Position 0 is not a data row here; row n maps to model index n - 1, so a tap at position
        // 3 selects list.get(2).
        if (position <= 0) {
            return;
        }

        final int postion = position - 1;
        final List<FamilyModle> list = institutionPersonAdapter.getModel();
        RequestParams params = new RequestParams();
        params.put(NetRestClient.param_fid, list.get(postion).getFid());
        params.put(NetRestClient.param_app_user_id, list.get(postion).getAppUserId());
        NetRestClient.post(mContext, NetRestClient.interface_family_setdefalut, params, new MyLoadHttpResponseHendler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (!CommonUtil.isSuccess(mContext, response)) {
                    return;
                }
                // The local state changes only after the server accepts, so a rejected request
                // leaves the previous default in place.
                isDefault.clear();
                isDefault.put(list.get(postion).getFid(), "str");
                Globe.defaultPersonModle = list.get(postion);
                Intent intent = new Intent();
                intent.setAction(MainCheckFragment.Type_Broad_ResetDefault);
                sendBroadcast(intent);
                startActivity(new Intent(mContext, MemberDetailsActivity.class));
            }
        });

    }

    /**
     * Search-button path: restarts paging at page 1 with whatever is typed, or with no keyword
     * when the box is empty.
     */
    private void searchInstitutionalPerson() {
        if (!Globe.isInstitutionalUser) {
            return;
        }
        curPage = 1;
        if (et_search != null && et_search.getText().length() > 0) {
            searchInstitutionalPerson(et_search.getText().toString());
        } else {
            searchInstitutionalPerson("");
        }
    }

    /**
     * Used by the first load and by pull-down, so these never send the typed keyword.
     * It does not reset curPage; callers do that when a full reload is wanted.
     */
    private void getInstitutionalMembers() {
        if (!Globe.isInstitutionalUser) {
            return;
        }
        searchInstitutionalPerson("");
    }



    private void searchInstitutionalPerson(String keyword) {
        if (!Globe.isInstitutionalUser) {
            return;
        }
        // Only a page-1 request records the keyword, so pull-up paging keeps the keyword of the
        // list already shown.
        if (curPage == 1) {
            searchKeyword = keyword;
        }
        RequestParams params = new RequestParams();
        // An empty keyword sends no keyword parameter at all, which is how the unfiltered load is
        // requested.
        if (keyword.length() > 0) {
            params.put("keyword", keyword);
        }
        // Date bounds are sent only when a date condition is set, and each bound only when its
        // string is longer than one character.
        if (Globe.memberSearchModle.getDateCondition() > 0) {
            if (Globe.memberSearchModle.getStartDate().length() > 1) {
                params.put("start_time", Globe.memberSearchModle.getStartDate());
            }
            if (Globe.memberSearchModle.getEndDate().length() > 1) {
                params.put("end_time", Globe.memberSearchModle.getEndDate());
            }
        }

        // A stored value of 0 means no check filter; otherwise one less is sent, so 1 becomes
        // is_check 0 and 2 becomes is_check 1.
        if (Globe.memberSearchModle.getIsChecked() > 0) {
            params.put("is_check", Globe.memberSearchModle.getIsChecked() - 1);
        }
        // The page number is put into the request URL through buildUrl, not into the POST
        // parameters.
        String url = buildUrl(curPage, NetRestClient.interface_family_getmechanismlist);

        NetRestClient.post(mContext, url, params, new MyLoadHttpResponseHendler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Ends the pull animation before the status check, so a rejected reply does not
                // leave the indicator spinning.
                pullToRefreshListView.onRefreshComplete();
                Log.e("TAG", "member list response, page " + curPage);
                if (!CommonUtil.isSuccess(mContext, response)) {
                    return;
                }

                try {
                    if (curPage == 1) {
                        // Clearing here, inside the reply, keeps the old rows visible until the
                        // first page actually arrives.
                        institutionalMembermodles.clear();
                    }
                    // A data field of the string "null" means there are no more rows. Pull-up is
                    // switched off and curPage is not advanced, so a later pull-down can restore
                    // normal paging.
                    if ("null".equals(response.getString("data"))) {
                        institutionPersonAdapter.notifyDataSetChanged();
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        return;
                    } else {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Advanced before the rows are parsed. Example: page 1 returns ten rows and
                    // curPage becomes 2, so the next pull-up asks for page 2.
                    curPage += 1;
                    JSONArray array = response.getJSONArray("data");
                    // Required fields are read with getString/getInt, so a row that lacks one
                    // throws. The catch below then skips the rest of this page, but the rows
                    // already added stay in the list.
                    for (int i = 0; i < array.length(); i++) {
                        FamilyModle modle = new FamilyModle();
                        JSONObject object = array.getJSONObject(i);
                        modle.setName(object.getString("family_name"));
                        modle.setIcon(object.getString("family_headimgurl"));
                        modle.setFid(object.getInt("family_id"));
                        modle.setIsDefault(object.getInt("family_default"));
                        modle.setMobile(object.getString("family_mobile"));
                        modle.setBirth(object.getString("family_birth"));
                        modle.setHeight(object.getString("family_height"));
                        modle.setWeight(object.getString("family_weight"));
                        modle.setIsUser(object.getInt("family_isuser"));
                        modle.setSex(object.getInt("family_sex"));
                        modle.setChecked(object.getInt("is_check"));
                        // These keys are optional, so they are read only when present and
                        // otherwise keep the model's own defaults.
                        if (object.has("log_num")) {
                            modle.setLogNum(object.getInt("log_num"));
                        }
                        if (object.has("content")) {
                            modle.setUser_code_content(object.getString("content"));
                        }
                        modle.setAppId(object.getInt("app_id"));
                        if (object.has("user_id")) {
                            modle.setUid(object.getInt("user_id"));
                        }
                        if (object.has("app_user_id")) {
                            modle.setAppUserId(object.getInt("app_user_id"));
                        }
                        // Every row flagged as default becomes the global default and triggers a
                        // broadcast, so if several rows carry the flag, the last one parsed wins.
                        if (1 == object.getInt("family_default")) {
                            Globe.defaultPersonModle = modle;
                            Intent intent = new Intent();
                            intent.setAction(MainCheckFragment.Type_Broad_ResetDefault);
                            sendBroadcast(intent);
                        }

                        institutionalMembermodles.add(modle);
                    }
                    institutionPersonAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                System.out.println(responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            // Runs after success or failure, so the pull indicator also stops when the request
            // fails.
            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();
            }
        });

    }

    /**
     * The "+" text in the title bar opens the add screen with request code 201; its RESULT_OK
     * reply reloads the list in onActivityResult.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MemberActivity.this, PersonAddActivity.class);
            startActivityForResult(intent, 201);

        }
    };

    /**
     * Opens the code scanner only when the camera can be used; otherwise it shows a toast instead.
     */
    View.OnClickListener clickScanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CommonUtil.cameraIsCanUse()) {
                Intent openCameraIntent = new Intent(MemberActivity.this, CaptureActivity.class);
                startActivityForResult(openCameraIntent, Globe.REQUEST_SCAN);
            } else {
                showToast("请在设置里允许打开相机");
            }
        }
    };



    /**
     * Dispatches the clicks on the add text, the search button and the settings icon that InitView
     * registered with this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_person:
                startActivityForResult(new Intent(mContext, PersonAddActivity.class), 201);
                break;
            case R.id.tv_search_person:
                searchInstitutionalPerson();
                break;
            case R.id.setting:
                // Settings is opened for a result, so a RESULT_OK return refreshes the filter hint
                // and reloads the list.
                startActivityForResult(new Intent(mContext, MemberSettingActivity.class), MemberSettingActivity.reqCodeHome);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful scan passes the scanned code to GetCodeInfo. Any other request that returns
        // RESULT_OK re-checks the filter hint and reloads from page 1 with the typed keyword.
        if (requestCode == Globe.REQUEST_SCAN) {
            if (resultCode == RESULT_OK) {

                String barCode = data.getStringExtra("barCode");
                Integer fmtCode = data.getIntExtra("fmtCode", 0);
                String fmtName = data.getStringExtra("fmtName");
                GetCodeInfo(barCode);
            }
        } else if (resultCode == RESULT_OK) {
            setFilterTips();
            curPage = 1;
            this.searchInstitutionalPerson();
        }
    }

    /**
     * Asks the server about a scanned code and turns the answer into a FamilyModle. An unbound
     * code goes to the add screen and a bound one becomes the default.
     */
    private void GetCodeInfo(final String barCode) {
        RequestParams params = new RequestParams();
        params.put("code", barCode);

        NetRestClient.post(mContext, NetRestClient.interface_barcode_codeinfo, params, new MyLoadHttpResponseHendler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);


                try {
                    int ret = response.getInt("status");
                    // Unlike the other callbacks, this one checks the status field itself and
                    // shows the server's message when it is not 0.
                    if (ret != 0) {
                        showToast(response.getString("message"));
                        return;
                    }
                    JSONObject jsdata = response.getJSONObject("data");
                    FamilyModle modle = new FamilyModle();
                    if (jsdata.has("log_num")) {
                        modle.setLogNum(jsdata.getInt("log_num"));
                    }
                    // Each family field is optional. The model keeps its defaults for any that are
                    // missing, except sex, which falls back to 2.
                    if (jsdata.has("family")) {
                        JSONObject jsfmy = jsdata.getJSONObject("family");
                        if (jsfmy.has("user_id")) {
                            modle.setUid(jsfmy.getInt("user_id"));
                        }
                        if (jsfmy.has("family_id")) {
                            modle.setFid(jsfmy.getInt("family_id"));
                        }
                        if (jsfmy.has("app_user_id")) {
                            modle.setAppUserId(jsfmy.getInt("app_user_id"));
                        }
                        if (jsfmy.has("family_name")) {
                            modle.setName(jsfmy.getString("family_name"));
                        }
                        if (jsfmy.has("family_mobile")) {
                            modle.setMobile(jsfmy.getString("family_mobile"));
                        }
                        if (jsfmy.has("family_birth")) {
                            modle.setBirth(jsfmy.getString("family_birth"));
                        }
                        if (jsfmy.has("family_sex")) {
                            modle.setSex(jsfmy.getInt("family_sex"));
                        } else {
                            modle.setSex(2);
                        }
                        if (jsfmy.has("family_height")) {
                            modle.setHeight(jsfmy.getString("family_height"));
                        }
                        if (jsfmy.has("family_weight")) {
                            modle.setWeight(jsfmy.getString("family_weight"));
                        }
                        if (jsfmy.has("family_headimgurl")) {
                            modle.setIcon(jsfmy.getString("family_headimgurl"));
                        }
                    }


                    int is_bind = 0;
                    if (jsdata.has("is_bind")) {
                        is_bind = jsdata.getInt("is_bind");
                    }
                    int bar_code_type = 0;
                    if (jsdata.has("bar_code_type")) {
                        bar_code_type = jsdata.getInt("bar_code_type");
                    }
                    if (jsdata.has("content")) {
                        modle.setUser_code_content(jsdata.getString("content"));
                    }
                    // is_bind defaults to 0 when absent, so a reply without the flag is handled as
                    // an unbound code.
                    if (is_bind == 0) {
                        // The add screen receives action "scan" and the prefilled model under
                        // "familymodle", so it can start with the scanned data.
                        Intent intent = new Intent(mContext, PersonAddActivity.class);
                        intent.setAction("scan");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("familymodle", modle);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        setDefault(modle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scan-path version of the tap handler: it posts the same set-default request but passes the
     * model to MemberDetailsActivity with action "scan". It also broadcasts the reset only after
     * starting that screen.
     */
    private void setDefault(final FamilyModle modle) {
        RequestParams params = new RequestParams();
        params.put(NetRestClient.param_fid, modle.getFid());
        params.put(NetRestClient.param_app_user_id, modle.getAppUserId());
        NetRestClient.post(mContext, NetRestClient.interface_family_setdefalut, params, new MyLoadHttpResponseHendler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (!CommonUtil.isSuccess(mContext, response)) {
                    return;
                }
                Globe.defaultPersonModle = modle;
                Intent intent = new Intent(mContext, MemberDetailsActivity.class);
                intent.setAction("scan");
                Bundle bundle = new Bundle();
                bundle.putSerializable("familymodle", modle);
                intent.putExtras(bundle);
                startActivity(intent);

                Intent intentreset = new Intent();
                intentreset.setAction(MainCheckFragment.Type_Broad_ResetDefault);
                mContext.sendBroadcast(intentreset);
            }
        });
    }

    /**
     * Shows the filter hint only for institutional users who have a date condition or a check
     * filter set, and hides it in every other case, including for non-institutional users.
     */
    private void setFilterTips() {
        if (Globe.isInstitutionalUser &&
                ((Globe.memberSearchModle.getDateCondition() != 0) || (Globe.memberSearchModle.getIsChecked() != 0))) {
            tv_filter.setVisibility(View.VISIBLE);
        } else {
            tv_filter.setVisibility(View.GONE);

        }
    }

}

/*
 * Shows the user's test reminders in a swipe-to-delete list, with two push-notification switches
 * above it. initData posts to the reminder-list endpoint and refills remindList in place, which
 * the adapter renders. Flipping a switch and deleting a row each post their own request. Adding
 * and editing both open TipsActivity for a result, and a return with remind_type_result runs
 * initData again so the list matches the server.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.adapter.RemindListAdapter;
import com.belvatix.medical.areapicker.RemindPicker;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.RemindModle;
import com.belvatix.medical.swipelistview.SwipeMenu;
import com.belvatix.medical.swipelistview.SwipeMenuCreator;
import com.belvatix.medical.swipelistview.SwipeMenuItem;
import com.belvatix.medical.swipelistview.SwipeMenuListView;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.widget.SwitchView;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsListActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<RemindModle> remindList;
    private SwipeMenuListView mListView;
    private RemindListAdapter mAdapter;
    private SwitchView pailuan_switch, jiance_switch;
    private TextView listtitle_text;
    /**
     * Request code for both the add and the edit launch of TipsActivity; onActivityResult reloads
     * only when the result code equals remind_type_result (1001).
     */
    public static int remind_type_request= 1000;
    public static int remind_type_result= 1001;
    public static String EXTRAS_REMIND= "remindMolde";
    public static String EXTRAS_ISEDIT= "remindIsEdit";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipslist);
        setBackListener();
        setHeadTitle("检测提醒");
        // initView must run before initData, because the response handler writes into remindList,
        // the switches and the title view that initView creates.
        initView();
        initData();
        setTranslucentStatus(mContext);
    }
    private LinearLayout layout_right;
    private TextView right_btn_text;
    private void initView() {
        layout_right = (LinearLayout) findViewById(R.id.right_btn);
        layout_right.setOnClickListener(this);
        right_btn_text = (TextView) findViewById(R.id.right_btn_text);
        right_btn_text.setText("添加");
        listtitle_text= (TextView) findViewById(R.id.tipslist_text);
        // The adapter keeps this same list object; later code clears and refills it in place and
        // never reassigns it, so notifyDataSetChanged sees the new rows.
        remindList= new ArrayList<>();
        mAdapter = new RemindListAdapter(mContext, remindList);
        mListView = (SwipeMenuListView) findViewById(R.id.tipslistView);
        mListView.setAdapter(mAdapter);
        // 设置创建器
        mListView.setMenuCreator(creator);
        // 设置监听器
        mListView.setOnMenuItemClickListener(menuItemClickListener);
        mListView.setOnItemClickListener(onItemClickListener);
        pailuan_switch= (SwitchView) findViewById(R.id.tipslist_pailuan);
        jiance_switch= (SwitchView) findViewById(R.id.tipslist_jiance);
        // The numbers 1 and 2 become set_type in toggleTips, and the listener also uses them to
        // pick which switch to set.
        pailuan_switch.setOnStateChangedListener(new SwitchListener(1));
        jiance_switch.setOnStateChangedListener(new SwitchListener(2));

    }

    private void initData(){
        RequestParams params=new RequestParams();
        NetRestClient.post(mContext, NetRestClient.interface_testremind_list,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("TAG",response.toString());
                try {
                    JSONObject dataJson= response.getJSONObject("data");
                    JSONArray array= dataJson.getJSONArray("remind_data");
                    // Cleared before parsing so that a reload replaces the rows instead of
                    // appending duplicates.
                    remindList.clear();
                    int pailuan_push= dataJson.getInt("pailuan_push");
                    int jiance_push= dataJson.getInt("jiance_push");
                    // The server sends 0 for on, so pailuan_push 0 turns the switch on and 1 turns
                    // it off; SwitchListener sends back the same 0/1 encoding.
                    pailuan_switch.setState(pailuan_push==0);
                    jiance_switch.setState(jiance_push==0);
                    for (int i=0;i<array.length();i++){
                        JSONObject obJson= array.getJSONObject(i);
                        RemindModle modle= new RemindModle();
                        modle.setRemindId(obJson.getInt("remind_id"));
                        modle.setTime(obJson.getString("remind_time"));
                        modle.setRemindValue(obJson.getString("remind_value"));
                        modle.setRemindStatus(obJson.getInt("remind_status"));
                        modle.setRemindType(obJson.getInt("remind_type"));
                        remindList.add(modle);
                    }
                    // A non-empty list gets a left-aligned section header; an empty one shows a
                    // centered hint that points to the add button.
                    if (remindList.size()!=0){
                        listtitle_text.setText("自定义提醒");
                        listtitle_text.setGravity(Gravity.LEFT);
                    }else{
                        listtitle_text.setText("\n\n关于尿11项、14项、血糖、血压、服药的提醒请点击右上角“添加”");
                        listtitle_text.setGravity(Gravity.CENTER);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends 0 when its switch is turned on and 1 when turned off, then sets that switch's state
     * right away rather than waiting for the server reply.
     */
    private class SwitchListener implements SwitchView.OnStateChangedListener{
        int type;
        public SwitchListener(int type){
            this.type= type;
        }
        @Override
        public void toggleToOn() {
            toggleTips(type,0);
            if (type==1){
                pailuan_switch.setState(true);
            }else{
                jiance_switch.setState(true);
            }
        }

        @Override
        public void toggleToOff() {
            toggleTips(type,1);
            if (type==1){
                pailuan_switch.setState(false);
            }else{
                jiance_switch.setState(false);
            }

        }
    }
    /**
     * Every row gets a single red delete item whose 90dp width is converted to pixels for the
     * current screen density.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
createMenu1(menu);
        }

        private void createMenu1(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            // set item width
            openItem.setWidth(DensityUtil.dip2px(mContext,90));
            // set item title
            openItem.setTitle("删除");
            // set item title fontsize
            openItem.setTitleSize(18);
            // set item title font color
            openItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(openItem);

        }
    };
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener= new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            delTips(position);

        }
    };
    /**
     * The reminder is captured before the request, and on success it is removed by object rather
     * than by position. Setting the adapter again makes the list redraw.
     */
    private void delTips(final int index){
        RequestParams params=new RequestParams();
        final RemindModle remind= remindList.get(index);
        params.put("remind_id",remind.getRemindId());
        Log.e("TAG",""+index);
        NetRestClient.post(mContext, NetRestClient.interface_testremind_del,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("TAG",response.toString());
                // remind_type is used as a 1-based index into RemindPicker.reminds, so type 1 logs
                // reminds[0].
                Log.e("TAG", RemindPicker.reminds[remind.getRemindType()-1]);
                remindList.remove(remind);
                Log.e("TAG",""+index);
                for (int i=0;i<remindList.size();i++){
                    Log.e("TAG", RemindPicker.reminds[remindList.get(i).getRemindType()-1]);
                }
                mListView.setAdapter(mAdapter);
            }
        });
    }
    AdapterView.OnItemClickListener onItemClickListener= new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent= new Intent(mContext,TipsActivity.class);
            Bundle bundle= new Bundle();
            // The edit path passes the model together with EXTRAS_ISEDIT true; the add path in
            // onClick sends neither extra.
            bundle.putSerializable(EXTRAS_REMIND,(Serializable) remindList.get(position));
            intent.putExtra(EXTRAS_ISEDIT,true);
            intent.putExtras(bundle);
            startActivityForResult(intent,remind_type_request);
        }
    };
    /**
     * The response is only logged; the caller has already set the switch state.
     */
    private void toggleTips(final int type,int value){
        RequestParams params= new RequestParams();
        params.put("set_type",type);
        params.put("set_value",value);
        NetRestClient.post(mContext,NetRestClient.interface_testremind_toggle,params,new MyHttpResponseHendlerDialog(mContext,dialog){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("TAG",response.toString());
            }
        });
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.right_btn) {
            // At ten reminders the add button shows a toast and does not open TipsActivity.
            if (remindList.size()==10){
                showToast("最多添加10条提醒");
                return;
            }
            Intent intent = new Intent(mContext,TipsActivity.class);
            startActivityForResult(intent,remind_type_request);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child activity that returns remind_type_result causes
        // a reload.
        if(resultCode == remind_type_result ) {
            // A fresh server fetch refills the list.
            initData();
        }
    }


}

/*
 * Lists the user's Weibo, QQ and WeChat bindings and lets each one be bound or removed. getInfo
 * posts to the mybind endpoint and rebuilds mBindLists as three entries in a fixed order (weibo,
 * qq, weixin), and MyBindAdapter maps those positions to icons and ShareSDK platforms. Tapping a
 * row's button starts ShareSDK authorization when the entry is empty. Otherwise it asks for
 * confirmation and posts the entry's key to the delbind endpoint. A successful profile fetch
 * arrives in onComplete, which fills the static mBindParams and posts a message so that bind runs
 * on handler's thread. bind and cancelBind both refresh the list through getInfo.
 */
package com.belvatix.medical.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.StateModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BindInfoActivity extends BaseActivity implements PlatformActionListener {

    private MyBindAdapter mAdapter;
    private ArrayList<StateModle> mBindLists;
    private MyListView mListView;
    /**
     * Public and static. It is rebuilt in every onComplete and read by bind, and holds the bd_type
     * and value of the account last authorized.
     */
    public static RequestParams mBindParams;
    String _bindId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindinfo);
        setBackListener();
        setHeadTitle(getResources().getString(R.string.account_binding));

        initView();
        getInfo();
        setTranslucentStatus(mContext);

    }

    private void initView(){
        mBindLists = new ArrayList<>();
        mListView=(MyListView)findViewById(R.id.bind_listview);
        mBindLists = new ArrayList<>();
        mAdapter = new MyBindAdapter();
        mListView.setAdapter(mAdapter);
    }


    /**
     * type is a row's Desc key such as "qq". A successful post reloads the list, so the row
     * switches to its unbound look.
     */
    private void cancelBind(String type) {
        RequestParams params = new RequestParams();
        params.put("bd_type", type);
        MyHttpResponseHendlerDialog hander = new MyHttpResponseHendlerDialog(mContext,dialog){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                getInfo();
            }
        };
        NetRestClient.post(mContext, NetRestClient.interface_family_delbind, params, hander);
    }

    /**
     * Posts whatever mBindParams holds at call time. It is only reached through handler after
     * onComplete has filled those parameters.
     */
    private void bind() {
        MyHttpResponseHendlerDialog hander = new MyHttpResponseHendlerDialog(mContext,dialog){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                getInfo();
            }
        };
        NetRestClient.post(mContext, NetRestClient.interface_family_bind, mBindParams, hander);
    }

    private void getInfo() {
        RequestParams params = new RequestParams();
        MyHttpResponseHendlerDialog handler = new MyHttpResponseHendlerDialog(mContext,dialog) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                try {

                    // Clearing first makes each refresh replace the rows instead of appending to
                    // them. If "data" or one of the three keys is missing, the JSONException
                    // leaves the list cleared and the adapter is not notified.
                    mBindLists.clear();
                    JSONObject mInfo = response.getJSONObject("data");
                    // Type holds the server's value for that service and Desc its key. The key is
                    // shown in the unbind dialog and sent as bd_type by cancelBind.
                    StateModle sm1 = new StateModle();
                    sm1.setType(mInfo.getString("weibo"));
                    sm1.setDesc("weibo");
                    mBindLists.add(sm1);
                    StateModle sm2 = new StateModle();
                    sm2.setType(mInfo.getString("qq"));
                    sm2.setDesc("qq");
                    mBindLists.add(sm2);
                    StateModle sm3 = new StateModle();
                    sm3.setType(mInfo.getString("weixin"));
                    sm3.setDesc("weixin");
                    mBindLists.add(sm3);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        NetRestClient.post(mContext, NetRestClient.interface_family_mybind, params, handler);
    }

    /**
     * Handles only what == 0, which onComplete sends once a supported platform has returned its
     * user id.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    bind();
                    break;
            }
        }
    };

    /**
     * Remembers the row's ShareSDK platform, its service key, and whether the entry is empty (the
     * isBind flag).
     */
    private class onBindClickListener implements View.OnClickListener {
        Platform plat;
        boolean isBind;
        String name;

        public onBindClickListener(Platform plat, String name, boolean isBind) {
            this.plat = plat;
            this.isBind = isBind;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            // Ignores taps that CommonUtil.isFastClick reports as too quick, so a double tap
            // cannot start two authorizations or open two dialogs.
            if (CommonUtil.isFastClick()) {
                return;
            }
            if (isBind) {
                authorize(plat);
            } else {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.unbind_tips1)
                        .setMessage(getText(R.string.unbind_tips2) + name + getText(R.string.unbind_tips3) + name + getText(R.string.login) + getText(R.string.unbind_tips4))
                        .setNeutralButton(R.string.account_unbind, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the same key as bd_type, e.g. "weixin", so it must match
                                // the key names that getInfo reads.
                                cancelBind(name);
                            }
                        })
                        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create().show();
            }
        }
    }


    private class MyBindAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return mBindLists.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BindHolder holder = null;
            // Each row view is inflated once and later recycled, and its BindHolder keeps the
            // looked-up child views in the view's tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_my_bind, null);
                holder = new BindHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BindHolder) convertView.getTag();
            }
            Drawable drawable = null;
            StateModle sm = mBindLists.get(position);
            // an empty type means the account is not bound yet
            boolean isBind = CommonUtil.isEmpty(sm.getType());
            Platform plat = null;
            // An empty entry shows the not-bound state, and its button gets the account_binded
            // label. A filled entry gets the unbind label instead.
            if (isBind) {
                holder.bind_state_text.setText(R.string.account_nobinded);
                holder.bind_state_button.setText(R.string.account_binded);
            } else {
                holder.bind_state_button.setText(R.string.account_unbind);
                holder.bind_state_text.setText(R.string.account_binded);
            }

            // Position, not Desc, chooses the icon, label and platform, so getInfo's weibo, qq,
            // weixin order must match cases 0, 1 and 2. Any other position leaves plat and
            // drawable null.
            switch (position) {
                case 0:
                    drawable = getResources().getDrawable(isBind ? R.drawable.unbind_sina : R.drawable.bind_sina);
                    plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                    holder.bind_name_text.setText(R.string.weibo);

                    break;
                case 1:
                    drawable = getResources().getDrawable(isBind ? R.drawable.unbind_qq : R.drawable.bind_qq);
                    plat = ShareSDK.getPlatform(QZone.NAME);
                    holder.bind_name_text.setText("QQ");
                    break;
                case 2:
                    drawable = getResources().getDrawable(isBind ? R.drawable.unbind_wechat : R.drawable.bind_wechat);
                    plat = ShareSDK.getPlatform(Wechat.NAME);
                    holder.bind_name_text.setText(R.string.wechat);
                    break;
            }
            // A new listener is built on every getView, because a recycled row may now show a
            // different service or state.
            onBindClickListener listener = new onBindClickListener(plat, sm.getDesc(), isBind);
            holder.bind_state_button.setOnClickListener(listener);
            holder.bind_type_img.setImageDrawable(drawable);

            return convertView;
        }

        private class BindHolder {
            TextView bind_name_text, bind_state_text,bind_state_button;
            ImageView bind_type_img;

            public BindHolder(View convertView) {
                bind_name_text = (TextView) convertView.findViewById(R.id.bind_name_text);
                bind_state_text = (TextView) convertView.findViewById(R.id.bind_state_text);
                bind_state_button= (TextView) convertView.findViewById(R.id.bind_state_button);
                bind_type_img = (ImageView) convertView.findViewById(R.id.bind_type_img);
            }
        }
    }

    private void authorize(Platform plat) {
        // Guards the null plat that the adapter leaves for positions outside 0 to 2.
        if (plat == null) {
            return;
        }

        // Any existing authorization is removed first so that a fresh one is requested.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.SSOSetting(false);
        plat.setPlatformActionListener(this);
        plat.authorize();
        // showUser(null) asks for the current user's profile, and its result reaches onComplete
        // with ACTION_USER_INFOR, the only action that leads to a bind.
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Starts from empty parameters each time. WeChat sends its unionid as both value and
        // user_wxunionid, Weibo the "id" from the profile map, and QQ the user id from the
        // platform's stored auth data.
        mBindParams = null;
        mBindParams = new RequestParams();
        if (i == Platform.ACTION_USER_INFOR) {
            if (platform.getName().equals(Wechat.NAME)) {
                _bindId = hashMap.get("unionid").toString();
                mBindParams.put("bd_type", "weixin");
                mBindParams.put("value", _bindId);
                mBindParams.put("user_wxunionid", hashMap.get("unionid").toString());
                // This callback may arrive off the main thread, so bind is handed to handler
                // instead of being called directly.
                handler.sendEmptyMessage(0);
            } else if (platform.getName().equals(SinaWeibo.NAME)) {
                _bindId = hashMap.get("id").toString();
                mBindParams.put("bd_type", "weibo");
                mBindParams.put("value", _bindId);
                handler.sendEmptyMessage(0);
            } else if (platform.getName().equals(QZone.NAME)) {
                _bindId = platform.getDb().getUserId();
                mBindParams.put("bd_type", "qq");
                mBindParams.put("value", _bindId);
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        Log.e("Tag+error", String.valueOf(throwable.getMessage()));
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

}

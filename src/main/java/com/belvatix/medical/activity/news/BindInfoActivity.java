/*
 * Shows whether the account is linked to Sina Weibo, QQ and WeChat, and lets the user link or
 * unlink each one. getInfo asks the server for the link state and rebuilds mBindLists in the fixed
 * order weibo, qq, weixin, which the adapter maps to rows 0, 1 and 2. Tapping the button on an
 * unlinked row runs ShareSDK authorization; onComplete fills the static mBindParams and posts
 * message 0, and the handler then calls bind(). Unlinking goes through a confirmation dialog to
 * cancelBind. Both bind and cancelBind call getInfo on success, so the rows redraw with the new
 * state.
 */
package com.belvatix.medical.activity.news;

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
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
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
    private MyListView mListView;
    /**
     * Shared between onComplete, which rebuilds it for each authorization, and bind(), which posts
     * it. Because it is static, it outlives this activity instance and is visible to any other
     * instance.
     */
    public static RequestParams mBindParams;

    public BindInfoActivity() {
    }

    private ArrayList<StateModle> mBindLists;
    private MyBindAdapter mAdapter;
    /**
     * Holds the platform user id taken from the most recent authorization callback that produced a
     * bind request.
     */
    String _bindId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindinfo);

        setBackListener();
        setHeadTitle("账号绑定");
        initView();
        getInfo();
        setTranslucentStatus(mContext);
    }

    private void initView() {
        mBindLists = new ArrayList<>();
        mListView = (MyListView) findViewById(R.id.bind_listview);
        mBindLists = new ArrayList<>();
        mAdapter = new MyBindAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Row content comes from mBindLists, but the platform, icon and label are chosen by row
     * position, so the list must keep the order that getInfo builds.
     */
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
            BindHolder cHolder;
            // Reuses the recycled row and its cached BindHolder, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_my_bind, null);
                cHolder = new BindHolder(convertView);
                convertView.setTag(cHolder);
            } else {
                cHolder = (BindHolder) convertView.getTag();
            }
            StateModle p = mBindLists.get(position);
            Drawable mDraw = null;
            Platform tempPlat = null;
            // isBind is true when the server value for this platform is empty, meaning the
            // platform is not linked. In that case the row shows the link action and the unbind_
            // icon, and a tap starts authorization.
            boolean isBind = CommonUtil.isEmpty(p.getType());
            if (isBind) {
                cHolder.bind_state_text.setText("未绑定");
                cHolder.bind_state_button.setText("绑定");
            } else {
                cHolder.bind_state_button.setText("解绑");
                cHolder.bind_state_text.setText("绑定");
            }
            // Only positions 0 to 2 are mapped. Any other position would leave mDraw and tempPlat
            // null, and authorize() returns early on a null platform.
            switch (position) {
                case 0:
                    mDraw = getResources().getDrawable(isBind ? R.drawable.unbind_sina : R.drawable.bind_sina);
                    tempPlat = ShareSDK.getPlatform(SinaWeibo.NAME);
                    cHolder.bind_name_text.setText("新浪微博");
                    break;
                case 1:
                    mDraw = getResources().getDrawable(isBind ? R.drawable.unbind_qq : R.drawable.bind_qq);
                    tempPlat = ShareSDK.getPlatform(QZone.NAME);
                    cHolder.bind_name_text.setText("QQ");
                    break;
                case 2:
                    mDraw = getResources().getDrawable(isBind ? R.drawable.unbind_wechat : R.drawable.bind_wechat);
                    tempPlat = ShareSDK.getPlatform(Wechat.NAME);
                    cHolder.bind_name_text.setText("微信");
                    break;
            }
            // p.getDesc() is the server key set in getInfo ("weibo", "qq" or "weixin"). The
            // listener sends it as bd_type when unlinking and also puts it in the dialog text.
            cHolder.bind_state_button.setOnClickListener(new onBindClickListener(tempPlat, p.getDesc(), isBind));
            cHolder.bind_type_img.setImageDrawable(mDraw);
            return convertView;
        }

        private class BindHolder {
            TextView bind_name_text;
            TextView bind_state_text;
            TextView bind_state_button;
            ImageView bind_type_img;

            public BindHolder(View v) {
                bind_name_text = (TextView) v.findViewById(R.id.bind_name_text);
                bind_state_text = (TextView) v.findViewById(R.id.bind_state_text);
                bind_state_button = (TextView) v.findViewById(R.id.bind_state_button);
                bind_type_img = (ImageView) v.findViewById(R.id.bind_type_img);
            }
        }


    }

    /**
     * Captures one row's platform, server key and link state when the row is drawn, so a tap acts
     * on the values the row showed at that time.
     */
    private class onBindClickListener implements View.OnClickListener {

        Platform plat;
        boolean isBind;
        private String name;

        public onBindClickListener(Platform plat, String name, boolean isBind) {
            this.plat = plat;
            this.isBind = isBind;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            // Returns without acting whenever CommonUtil.isFastClick() is true, so a tap it flags
            // does not start a second authorization or dialog.
            if (CommonUtil.isFastClick()) {
                return;
            }
            if (isBind) {
                authorize(plat);
            } else {
                // Unlinking needs an explicit confirmation: the neutral button calls cancelBind
                // with the row's key, and the positive button only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(BindInfoActivity.mContext);
                builder.setTitle("解绑提醒").
                        setMessage(" 该账号解除" + name + "之后将无法再用" + name + "登陆，是否确定解绑?")
                        .setNeutralButton("解绑", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelBind(name);
                            }
                        })
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create().show();


            }
        }
    }

    /**
     * Posts bd_type with the key, for example "qq", to the unbind endpoint, then reloads the list
     * with getInfo from the success callback.
     */
    private void cancelBind(String name) {
        RequestParams params = new RequestParams();
        params.put("bd_type", name);
        NetRestClient.post(mContext, NetRestClient.interface_family_delbind, params,
                new MyHttpResponseHendlerDialog(mContext, dialog) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        getInfo();
                    }
                });

    }

    /**
     * A Handler created without a Looper binds to the thread that builds this activity, so bind()
     * runs there even if the ShareSDK callback arrives on another thread.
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
     * Sends whatever onComplete last put in mBindParams, then refreshes the rows through getInfo
     * on success.
     */
    private void bind() {
        NetRestClient.post(mContext, NetRestClient.interface_family_bind, BindInfoActivity.mBindParams,
                new MyHttpResponseHendlerDialog(mContext, dialog) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        getInfo();
                    }
                });
    }

    /**
     * Posts with no parameters and expects data.weibo, data.qq and data.weixin as strings. For
     * example, {"weibo":"x","qq":"","weixin":""} gives a linked Weibo row and unlinked QQ and
     * WeChat rows.
     */
    private void getInfo() {
        RequestParams params = new RequestParams();
        NetRestClient.post(mContext, NetRestClient.interface_family_mybind, params,
                new MyHttpResponseHendlerDialog(mContext, dialog) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        JSONObject json = null;
                        try {
                            // The list is cleared before parsing, so if a key is missing,
                            // getString throws and only the rows added before that key remain.
                            mBindLists.clear();
                            json = response.getJSONObject("data");
                            StateModle sina = new StateModle();
                            sina.setType(json.getString("weibo"));
                            sina.setDesc("weibo");
                            mBindLists.add(sina);
                            StateModle qq = new StateModle();
                            qq.setType(json.getString("qq"));
                            qq.setDesc("qq");
                            mBindLists.add(qq);
                            StateModle wechat = new StateModle();
                            wechat.setType(json.getString("weixin"));
                            wechat.setDesc("weixin");
                            mBindLists.add(wechat);
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Skips a null platform. If the platform already holds a valid login, that login is removed
     * first, so authorize() does not reuse the stored one.
     */
    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.SSOSetting(false);
        plat.setPlatformActionListener(this);
        plat.authorize();
        // showUser requests the user profile, and the result reaches onComplete through the
        // listener set above.
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        mBindParams = null;
        mBindParams = new RequestParams();
        // Only callbacks with action 8 produce a bind request; every other action leaves
        // mBindParams empty and sends nothing.
        if (action == 8) {
            // Each platform supplies its id differently. WeChat uses the unionid from the result
            // map for both value and user_wxunionid, Weibo uses the map's id, and QQ reads the
            // user id stored in the platform's database. Each branch then posts message 0 so the
            // handler calls bind().
            if (platform.getName().equals(Wechat.NAME)) {//微信
                _bindId = hashMap.get("unionid").toString();
                mBindParams.put("bd_type", "weixin");
                mBindParams.put("value", _bindId);
                mBindParams.put("user_wxunionid", hashMap.get("unionid").toString());
                handler.sendEmptyMessage(0);
            } else if (platform.getName().equals(SinaWeibo.NAME)) {//微博
                _bindId = hashMap.get("id").toString();
                mBindParams.put("bd_type", "weibo");
                mBindParams.put("value", _bindId);
                handler.sendEmptyMessage(0);
            } else if (platform.getName().equals(QZone.NAME)) {//qq
                _bindId = platform.getDb().getUserId();
                mBindParams.put("bd_type", "qq");
                mBindParams.put("value", _bindId);
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Failures are only logged; the list is not refreshed and nothing is shown to the user.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Log.e("Tag+error", String.valueOf(throwable.getMessage()));
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}

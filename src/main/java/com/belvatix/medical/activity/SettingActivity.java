/*
 * Builds the settings screen, where each row goes to one click handler that opens another screen,
 * clears the image caches, asks to log out or opens the share panel. Login state is read from
 * CommonUtil on every click, so the account rows (logout, password, bind, switch, erase) send a
 * logged-out user to the login screen instead. The push switch mirrors Globe.isJiguangPushAllowed
 * and writes each change to shared preferences before copying it back. Sharing runs through
 * OnekeyShare: ShareContentCustomize adjusts the text per platform, and ActionListener reports
 * completion to the handler, which shows the success toast.
 */
package com.belvatix.medical.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.news.BindInfoActivity;
import com.belvatix.medical.activity.news.EraseAccountActivity;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.activity.news.SwitchAccountActivity;
import com.belvatix.medical.blueteeth.DeviceScanActivity;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.SharedPrefsUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * <p/>
 * 类名: SettingActivity.java<br>
 * 概要: 设置界面-使用模块<br>
 */
public class SettingActivity extends CopyOfBaseActivity implements View.OnClickListener {

    // 设置模块
    private RelativeLayout btn_clear, btn_aboutUs, btn_grade, btn_share, btn_pwd, btn_bind, btn_switch_account, btn_erase_account;
    private TextView btn_help, btn_logout, btn_address;
    private TextView ver_text;// 版本号
    private Switch sw;//极光推送switch

    /**
     * 分享监听启动器
     */
    Handler handler = new Handler() {

        // The message content is ignored, so any message shows the success toast. The handler is
        // built with no looper argument while the activity is constructed, so it runs on that
        // thread and share callbacks reach the UI through it.
        @Override
        public void handleMessage(Message msg) {
            showToast("分享成功");
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sets);
        setHeadTitle("设置");
        setBackListener();
        initview();
        // mImageLoader is only used by the clear-cache click, so setting it after initview is
        // enough; it has to be set before the first click is handled.
        mImageLoader = ImageLoader.getInstance();
        setTranslucentStatus(mContext);
    }

    private void initview() {
        btn_aboutUs = (RelativeLayout) findViewById(R.id.btn_aboutus);
        btn_clear = (RelativeLayout) findViewById(R.id.btn_clear);
        btn_grade = (RelativeLayout) findViewById(R.id.btn_machine);
        btn_share = (RelativeLayout) findViewById(R.id.btn_share);// 分享
        btn_logout = (TextView) findViewById(R.id.entry_logout);
        btn_help = (TextView) findViewById(R.id.entry_helpful);
        btn_pwd = (RelativeLayout) findViewById(R.id.btn_pwd);
        btn_address = (TextView) findViewById(R.id.entry_address);
        btn_bind = (RelativeLayout) findViewById(R.id.btn_bindaccount);
        btn_switch_account = (RelativeLayout) findViewById(R.id.btn_switch_account);
        btn_erase_account = (RelativeLayout) findViewById(R.id.btn_erase_account);
        ver_text = (TextView) findViewById(R.id.update_text);
        // Shows the version string from CommonUtil in the version row.
        ver_text.setText(CommonUtil.getVersion(mContext));
        // INVISIBLE rather than GONE keeps the logout row's space in the layout. Login is checked
        // only here, so logging in while this screen stays open does not show the row until the
        // screen is rebuilt.
        if (!CommonUtil.isCheckLogin(mContext)) {
            btn_logout.setVisibility(View.INVISIBLE);
        }

        btn_help.setOnClickListener(this);
        btn_aboutUs.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_grade.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_pwd.setOnClickListener(this);
        btn_address.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        btn_switch_account.setOnClickListener(this);
        btn_erase_account.setOnClickListener(this);

        //极光推送开关
        sw = (Switch) findViewById(R.id.switchPush);
        // The starting state comes from the in-memory Globe flag, not from the stored preference.
        sw.setChecked(Globe.isJiguangPushAllowed);
        sw.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPrefsUtil.putValue(mContext, "Key_Push_Allowed", true);
                } else {
                    SharedPrefsUtil.putValue(mContext, "Key_Push_Allowed", false);
                }
                // Reads the value just written back into Globe; the default of true would only
                // apply if the key were absent.
                Globe.isJiguangPushAllowed = SharedPrefsUtil.getValue(mContext, "Key_Push_Allowed", true);

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden each time the screen returns to the foreground.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // 切换到相应页面
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The login gate runs before the main switch. For a logged-out user these five account
        // rows open LoginActivity3 and return, and all other rows fall through to their normal
        // action.
        if (!CommonUtil.isCheckLogin(mContext)) {
            switch (id) {
                case R.id.entry_logout:
                case R.id.btn_pwd:
                case R.id.btn_switch_account:
                case R.id.btn_erase_account:
                case R.id.btn_bindaccount:
                    startActivity(new Intent(mContext, LoginActivity3.class));
                    return;
                default:
                    break;
            }

        }

        // Cases that break fill this intent and share the startActivity call and slide animation
        // at the end. Share, clear cache and logout return early because they act on this screen.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_machine://扫描设备
                intent.setClass(mContext, DeviceScanActivity.class);
                break;

            case R.id.btn_share:
                // isFastClick drops a quick second tap, so one double tap does not open the share
                // panel twice.
                if (CommonUtil.isFastClick()) return; //防止多次点击
                showShare();
                return;

            case R.id.btn_aboutus:
                intent.setClass(this, AboutUsActivity.class);
                break;
            case R.id.entry_helpful:
                intent.setClass(mContext, UseHelpActivity.class);
                break;
            case R.id.entry_address:
                intent.setClass(mContext, AddressListActivity.class);
                break;
            case R.id.btn_clear:
                // Clears both the memory and the disk cache of the shared ImageLoader singleton,
                // which covers images cached for every screen, not just this one.
                mImageLoader.clearMemoryCache();
                mImageLoader.clearDiskCache();
                showToast("已清除");
                return;
            case R.id.btn_pwd:
                intent.setClass(mContext, PWDActivity.class);
                break;
            case R.id.entry_logout:
                new AlertDialog.Builder(this)
                        .setTitle("提醒")
                        .setMessage("注销将会清除当前账号信息，是否确定退出？")
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                    }
                                })
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Only the positive button logs out: CommonUtil.logout
                                        // gets this activity, and then the settings screen closes.
                                        // The negative button only dismisses the dialog.
                                        CommonUtil.logout(SettingActivity.this);
                                        SettingActivity.this.finish();
                                    }
                                }).create().show();
                return;
            case R.id.btn_bindaccount:
                intent.setClass(mContext, BindInfoActivity.class);
                break;
            case R.id.btn_switch_account:
                intent.setClass(mContext, SwitchAccountActivity.class);
                break;
            case R.id.btn_erase_account:
                intent.setClass(mContext, EraseAccountActivity.class);
                // The erase screen gets the endpoint constant as the intent's action.
                intent.setAction(NetRestClient.ERASE_ACCOUNT_URL);
                break;
            default:
                break;
        }
        startActivity(intent);
        // Applies the slide-in-from-right animation to every screen opened through the shared
        // intent.
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
                R.anim.umeng_fb_slide_out_from_left);

    }

    // 分享
    private void showShare() {

        // A new OnekeyShare is configured on each tap. The values set here are the defaults for
        // every platform, and ShareContentCustomize overrides them per platform just before
        // sending.
        OnekeyShare oks = new OnekeyShare();

        // ActionListener reports the outcome; a completed share reaches the toast through handler.
        oks.setCallback(new ActionListener());
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("尿大夫");

        // text是分享文本
        oks.setText("「尿大夫」在家就能做尿检，赶快下载吧～");
        // 分享网络图片
        oks.setImageUrl(NetRestClient.SHARE_IMAGE_URL + "system/lg.png");

        // The app link is used both as the shared URL and as the link behind the title.
        oks.setUrl(NetRestClient.SHARE_APP_URL);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(NetRestClient.SHARE_APP_URL);
        // 启动分享GUI
        oks.setShareContentCustomizeCallback(new ShareContentCustomize());
        oks.show(mContext);
    }

    /**
     * Static, so it keeps no reference to the activity. For WeChat Moments it puts the promo
     * sentence in the title. For Sina Weibo it appends SHARE_APP_URL directly after that sentence
     * in the text, since that platform shares text. Other platforms keep the defaults from
     * showShare.
     */
    public static class ShareContentCustomize implements ShareContentCustomizeCallback {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            if (WechatMoments.NAME.equals(platform.getName())) {
                paramsToShare.setTitle("「尿大夫」在家就能做尿检，赶快下载吧～");
            }
            if (SinaWeibo.NAME.equals(platform.getName())) {
                paramsToShare.setText("「尿大夫」在家就能做尿检，赶快下载吧～" +
                        NetRestClient.SHARE_APP_URL);
            }
        }
    }

    /**
     * Posts an empty parameter set to the voucher-share endpoint using the base dialog-showing
     * handler; the success override only calls through to it.
     */
    private void onVouch() {
        RequestParams params = new RequestParams();
        NetRestClient.post(mContext, NetRestClient.interface_voucher_share,
                params, new MyHttpResponseHendlerDialog(mContext,
                        dialog) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                    }
                });
    }

    // 回调
    class ActionListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform plat, int action,
                               HashMap<String, Object> res) {
            // Only posts an empty message, so the toast is shown on handler's thread rather than
            // on whichever thread runs this callback.
            Log.e("TAG", "..is onComplete share");
            handler.sendEmptyMessage(0);

        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            // Prints the failure's stack trace before the exception's simple class name is
            // compared against the client-missing names.
            t.printStackTrace();
            String expName = t.getClass().getSimpleName();
            if ("WechatClientNotExistException".equals(expName)
                    || "WechatTimelineNotSupportedException".equals(expName)
                    || "WechatFavoriteNotSupportedException".equals(expName)) {
            } else if ("GooglePlusClientNotExistException".equals(expName)) {
            } else if ("QQClientNotExistException".equals(expName)) {
            } else if ("YixinClientNotExistException".equals(expName)
                    || "YixinTimelineNotSupportedException".equals(expName)) {
            } else if ("KakaoTalkClientNotExistException".equals(expName)) {
            } else if ("KakaoStoryClientNotExistException".equals(expName)) {
            } else if ("WhatsAppClientNotExistException".equals(expName)) {
            } else if ("FacebookMessengerClientNotExistException"
                    .equals(expName)) {
            }

        }

        /**
         * Cancelling a share shows nothing and changes no state.
         */
        @Override
        public void onCancel(Platform platform, int action) {

        }
    }

}

/*
 * Lets the user delete the account. A web page whose URL is the intent's action is shown above a
 * tick box, and the ready button only works once the box is ticked. Confirming in a second dialog
 * posts the erase request. On a successful response, the session state in Globe and the shared
 * preferences are cleared, BottomMainActivity is opened, three broadcasts go out, WebView cookies
 * are removed, and this screen closes.
 */
package com.belvatix.medical.activity.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.CopyOfMyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.SignModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.SharedPrefsUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class EraseAccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView btn_rule;
    private Button btn_iamready;
    private ImageView erase_user_check;
    /**
     * Mirrors the tick box. It is toggled by taps on erase_user_layout and checked before the
     * confirmation dialog is shown.
     */
    private boolean check_state = false;
    WebView webView;
    RelativeLayout layout_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_account);
        setHeadTitle(getResources().getString(R.string.erase_account));
        setBackListener();
        InitView();
        setTranslucentStatus(mContext);
    }

    private void InitView() {
        btn_iamready = (Button) findViewById(R.id.btn_iamready);
        btn_iamready.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it to keep the
        // button disabled until the box is ticked.
        btn_iamready.setClickable(false);
        erase_user_check = (ImageView) findViewById(R.id.erase_user_check);
        findViewById(R.id.erase_user_layout).setOnClickListener(this);
        InitWebView();
    }

    private void InitWebView() {
        webView = (WebView) findViewById(R.id.webView);
        layout_webview = (RelativeLayout) findViewById(R.id.layout_webview);
        ViewGroup.LayoutParams ml = layout_webview.getLayoutParams();
        // Sets the web page area to eight tenths of the window height, going through dip and back
        // to pixels. For example, a 1920 px window at density 3 is 640 dip, which gives 512 dip,
        // or 1536 px.
        ml.height = DensityUtil.dip2px(mContext, DensityUtil.px2dip(mContext, CommonUtil.getWindowsHight(mContext)) * 8 / 10);
        layout_webview.setLayoutParams(ml);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Network images stay blocked while the page loads and are unblocked in onPageFinished, so
        // the text lays out first.
        webView.getSettings().setBlockNetworkImage(true);

        // setMixedContentMode exists from API level 21, so older devices skip it; the try block
        // only logs a failure.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                // The WebView is hidden from page start until onPageFinished shows it again, so a
                // half-loaded page is never visible.
                webView.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading tapped links, so it stays on the
                // page given in the intent.
                return true;
            }
        });
        webView.loadUrl(getIntent().getAction());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_iamready) {
            // Without the tick, the user only gets a toast. With it, a second dialog must be
            // confirmed before eraseAccout runs.
            if (check_state) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("再次确认，是否注销当前登录帐号！点击'注销帐号'后，账号将永久删除。").setNeutralButton("注销帐号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eraseAccout();
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();

            } else {
                showToast("您必须同意用户协议和隐私政策才能继续使用");
            }
        } else if (v.getId() == R.id.erase_user_layout) {
            // Each tap flips the state and updates the tick image, the button's clickability and
            // its background together, so they stay consistent.
            check_state = !check_state;
            if (check_state) {
                erase_user_check.setImageDrawable(getResources().getDrawable(R.drawable.check_rule_selected));
                btn_iamready.setClickable(true);
                btn_iamready.setBackgroundResource(R.drawable.login_button_normal);
            } else {
                erase_user_check.setImageDrawable(getResources().getDrawable(R.drawable.check_rule_unselect));
                btn_iamready.setClickable(false);
                btn_iamready.setBackgroundResource(R.drawable.login_button_pre);
            }
        }
    }

    private void eraseAccout() {
        RequestParams params = new RequestParams();
        NetRestClient.post(mContext, NetRestClient.interface_erase_account, params,
                new CopyOfMyHttpResponseHendler(mContext) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // If CommonUtil.isSuccess rejects the response, nothing is cleared and the
                        // screen stays open.
                        if (!CommonUtil.isSuccess(mContext, response)) {
                            return;
                        }
                        // One Intent is reused for three broadcasts, and each sendBroadcast
                        // carries the action set just before it.
                        Intent intent = new Intent();
                        // Resets the session fields held in Globe before the preferences are
                        // cleared, so screens opened afterwards find no stored user or token.
                        Globe.userModle = null;
                        Globe.setFamilyLists(null);
                        Globe.defaultPersonModle = null;
                        Globe.signModle = new SignModle();
                        Globe.usertoken = null;
                        Globe.isInstitutionalUser = false;
                        SharedPrefsUtil.clear(mContext);

                        startActivity(new Intent(EraseAccountActivity.this.mContext, BottomMainActivity.class));
                        intent.setAction(MineFragment.Type_Broad_ADD);
                        sendBroadcast(intent);
                        intent.setAction(MainCheckFragment.Type_Broad_ADD);
                        sendBroadcast(intent);
                        intent.setAction(StoreActivity.Type_Broad_Logout);
                        sendBroadcast(intent);

                        // CookieSyncManager.createInstance must run before getInstance().
                        // removeAllCookie clears the WebView cookie store, and sync() flushes the
                        // change.
                        CookieSyncManager.createInstance(mContext);
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        CookieSyncManager.getInstance().sync();
                        finish();
                    }
                });
    }
}

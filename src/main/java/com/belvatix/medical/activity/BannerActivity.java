/*
 * Shows a web page inside a JavaScript-enabled WebView with a WebViewJsInterface bridge and routes
 * its navigation from native code; the page URL arrives as the launching Intent's action. Each
 * navigation passes through shouldOverrideUrlLoading. Login URLs hand off to LoginActivity3, and
 * fee URLs with payway=0 turn their query parameters into a WeChat payment request; other URLs
 * re-attach the bridge and stay in the WebView. File inputs open a system image chooser whose
 * pending callback is kept in a field and completed in onActivityResult. finish() is overridden so
 * that leaving first walks back through WebView history and only then starts BottomMainActivity.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.WebViewJsInterface;

import java.util.Map;

public class BannerActivity extends BaseActivity{
    RelativeLayout backBtn;
    TextView headTitle;
    /**
     * Default target only; initView replaces it with the Intent action before the first load.
     */
    private String web_url = NetRestClient.Stroe_URL;
    /**
     * Request code shared by both chooser paths so onActivityResult can recognise the chooser's
     * result.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    WebView webView;
    /**
     * Static, so the API instance last created by mPayWX is held beyond this activity instance.
     */
    private static IWXAPI api;

    /**
     * Pending file callback from the older openFileChooser path, used below API 21.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending file callback from onShowFileChooser, used from API 21 on.
     */
    private ValueCallback<Uri[]> mUploadMessage5;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tencent_webview);
        initView();
        setBackListener();
        setTranslucentStatus(mContext);
    }

    @Override
    protected void setBackListener() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through page history first; with none left, the overridden finish()
                // starts BottomMainActivity.
                if (webView.canGoBack() == true) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setVisibility(View.VISIBLE);
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.mTencentWebView);
        WebSettings webSettings = webView.getSettings();
        webView.setWebChromeClient(new WebViewChromeClient());
        webSettings.setUseWideViewPort(false);
        webSettings.setJavaScriptEnabled(true);// 启用支持javascript
        webSettings.setBlockNetworkImage(true);// 把图片加载放在最后来加载渲染
        // The bridge is attached for the initial URL here and again, with the new URL, for each
        // navigation kept inside the WebView.
        final WebViewJsInterface bridge = new WebViewJsInterface(this);
        bridge.attachTo(webView, getIntent().getAction());
        web_url = getIntent().getAction();
        webView.loadUrl(web_url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-enables the network images that initView blocked, then shows the loaded
                // page's title in the header.
                webView.getSettings().setBlockNetworkImage(false);
                headTitle.setText(webView.getTitle());
                super.onPageFinished(view, url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("TAG",url);
                // Checks run in order on substrings of the whole URL, so a URL containing both
                // site/login and /fee is handled as login.
                if (url.contains("site/login")) {
                    startActivity(new Intent(mContext, LoginActivity3.class));
                    // Because finish() is overridden, this only closes the activity when the
                    // WebView has no back history; otherwise it goes back one page.
                    finish();
                } else if (url.contains("/fee")) {
                    //开启微信支付
                    if (url.contains("payway=0")) {
                        // Only payway=0 starts a payment; for any other fee URL nothing runs and
                        // the final return true keeps the WebView on the current page.
                        Map<String,String> params= CommonUtil.URLRequest(url);
                        mPayWX(params);
                    }
                } else {
                    bridge.attachTo(view, url);
                    // From API 26 returning false lets the WebView load the URL itself; older
                    // versions load it explicitly and then return true so the WebView does not
                    // continue its own navigation.
                    if (Build.VERSION.SDK_INT >= 26) {
                        return false;
                    } else {
                        view.loadUrl(url);
                    }
                }
                // True tells the WebView the navigation was handled here and it must not load the
                // URL itself.
                return true;
            }
        });
    }
    /**
     * 微信支付
     *
     * @param params
     */
    private void mPayWX(Map<String, String> params) {
        // A new API instance is created and registered on every payment, replacing the static
        // field.
        api = WXAPIFactory.createWXAPI(mContext, null);

        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        PayReq req = new PayReq();
        // Map.get gives null for any key the URL lacks, so a missing parameter goes into the
        // request as null.
        req.appId = params.get("appid");
        req.partnerId = params.get("partnerid");
        req.prepayId = params.get("prepayid");
        req.nonceStr = params.get("noncestr");
        req.timeStamp = params.get("timestamp");
        req.packageValue = "Sign=WXPay";
        req.sign = params.get("sign");
        req.extData = "appdata";
        api.sendReq(req);
        // The oid parameter is stored in the shared static Globe.redirect_Url after the request is
        // sent.
        Globe.redirect_Url=params.get("oid");
    }
    private class WebViewChromeClient extends WebChromeClient {

        //扩展浏览器上传文件
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

        }

        /**
         * The one- and three-argument forms both end in the two-argument form, so all old-style
         * requests share one path.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg);

        }

        /**
         * Returning true tells the WebView the callback will be completed later, in
         * onActivityResult.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadMessage5 = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            return true;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {

            webView.destroy();
        }
    }

    @Override
    public void finish() {
        // Every finish, including the back button and the login redirect, first pops one history
        // entry if there is one; only with empty history does it start BottomMainActivity and
        // close.
        if (webView.canGoBack() == true) {
            webView.goBack();
        } else {
            Intent intent = new Intent(mContext, BottomMainActivity.class);
            startActivity(intent);
            super.finish();

        }


    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            //It is used for 5.0++
            if (Build.VERSION.SDK_INT >= 21) {
                // The SDK check picks which stored callback is live, matching the chooser entry
                // point the WebView used.
                if (null == mUploadMessage5) return;
                // Result code 0 is RESULT_CANCELED; passing null ends the WebView's pending
                // request.
                if (resultCode == 0 && mUploadMessage5 != null) {
                    mUploadMessage5.onReceiveValue(null);
                    mUploadMessage5 = null;
                    return;
                }
            } else {
                if (null == mUploadMessage) return;
                if (resultCode == 0 && mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                    return;
                }
            }

            // With no result Intent the stored callback is left pending and not invoked.
            if (intent == null) {
                return;
            }

            // Only RESULT_OK yields a Uri, the picked item's intent.getData(); any other non-zero
            // code passes null.
            Uri result = intent != null && resultCode == RESULT_OK ? intent.getData() : null;

            if (Build.VERSION.SDK_INT >= 21) {
                // The newer callback takes an array, so the single picked Uri is wrapped in one.
                mUploadMessage5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessage.onReceiveValue(result);
            }
        }


    }
}

/*
 * Shows the task page in a WebView, loading NetRestClient.TaskUrl with the global user token
 * appended, and turns taps on certain link patterns into native actions. shouldOverrideUrlLoading
 * matches each URL against path fragments in turn: closing, sharing an invite link, opening the
 * questionnaire or a news item, posting a sign-in, or else letting the WebView load it. Sharing
 * uses one OnekeyShare instance configured once in initShare; its callback reads the shareUrl
 * field when the share happens, so every path that shows the panel sets shareUrl first. finish is
 * overridden to step back through web history, and onResume reloads the page.
 */
package com.belvatix.medical.activity.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.CopyOfBaseActivity;
import com.belvatix.medical.activity.HealthyActivity;
import com.belvatix.medical.activity.QuestionActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务页
 */
public class TaskWebActivity extends CopyOfBaseActivity implements View.OnClickListener {
    LinearLayout right_btn;
    TextView right_text;
    TextView headTitle;
    /**
     * One share panel is reused for every share: title, text and image are set once in initShare,
     * and the URL is set before each show.
     */
    OnekeyShare share = new OnekeyShare();
    WebView webView;
    ProgressBar mBar;
    String str;
    //    分享内容
    //Shareparams
    String shareTitle = "我刚刚免费领取了一份14项检测体检";
    String shareText = "你也可以免费领取，数量有限，先到先领";
    String shareImageUrl = "http://share.example/upload/images/icons/system/mianfei.png";
    /**
     * Empty until a share is triggered; each trigger writes the full link, invite code included,
     * before calling share.show.
     */
    String shareUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setVisibility(View.VISIBLE);
        setBackListener();
        //        初始化UI
        initView();
        initShare();
        setTranslucentStatus(mContext);
    }

    private void initView() {
        right_text = (TextView) findViewById(R.id.right_btn_text);
        right_text.setText("分享");
        right_text.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.qs_webView);
        mBar = (ProgressBar) findViewById(R.id.progress_webview);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置此属性，页面会适应手机屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Network images are blocked during the load so the text renders first; onPageFinished
        // lifts the block.
        webView.getSettings().setBlockNetworkImage(true);
        //        加载需要显示的网页
        webView.loadUrl(NetRestClient.TaskUrl + Globe.usertoken);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("TAG", url.toString());
                // The checks run in this order and the first matching substring wins, so a URL
                // containing two of these fragments is handled by the earlier branch.
                if (url.contains("task/task/check")) {
                    // This calls the overridden finish below, so it steps back in web history when
                    // the current page allows it rather than always closing.
                    finish();
                } else if (url.contains("task/invite/index")) {
                    // The invite share is offered only when the user has an invite code; otherwise
                    // the tap is still consumed and nothing happens.
                    if (Globe.userModle.getInvate_code() != null) {
                        shareUrl = url + "?invite=" + Globe.userModle.getInvate_code();
                        share.setUrl(shareUrl);
                        share.show(mContext);
                    }
                } else if (url.contains("task/task/questionnaire")) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, QuestionActivity.class);
                    startActivity(intent);
                } else if (url.contains("task/task/news?news_id")) {
                    // The news id is the second piece of a split on '=': for
                    // …/task/task/news?news_id=42 the pieces are '…/task/task/news?news_id' and
                    // '42', and '42' is passed as the Intent action along with the taskgift flag.
                    String[] id_url = url.split("=");
                    Intent intent = new Intent(mContext, HealthyActivity.class);
                    intent.setAction(id_url[1]);
                    intent.putExtra("taskgift", true);
                    startActivity(intent);
                } else if (url.contains("task/task/sign")) {
                    // Sign-in is a native request; the tapped URL itself is not followed, and the
                    // request handler reloads the page on success.
                    InitSign();
                } else if (url.contains("wncard/invite/index")) {
                    // Builds the share link the same way as the task invite branch above, then
                    // shows the panel.
                    shareUrl = url + "?invite=" + Globe.userModle.getInvate_code();
                    share.setUrl(shareUrl);
                    share.show(mContext);
                } else {
                    // From API 26 on, returning false lets the WebView load the URL itself; on
                    // older versions the URL is loaded explicitly and true is returned below, so
                    // in both cases the link opens inside this WebView.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        return false;
                    } else
                        view.loadUrl(url);
                }
                // Returning true marks the URL as handled here, so for every matched pattern the
                // WebView does not navigate.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page stays hidden while it loads; once it finishes it is shown, the progress
                // bar goes away, and the page's HTML title becomes the header text.
                webView.setVisibility(View.VISIBLE);
                mBar.setVisibility(View.GONE);
                webView.getSettings().setBlockNetworkImage(false);

                headTitle.setText(webView.getTitle());
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webView.setVisibility(View.GONE);
                mBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    //    签到
    private void InitSign() {
        RequestParams params = new RequestParams();
        // The request sends type "1", and the response's data object supplies signinday and
        // allpoint.
        params.put("type", "1");
        NetRestClient.post(mContext, NetRestClient.interface_point_add,
                params, new MyHttpResponseHendler(mContext) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (CommonUtil.isSuccess(mContext, response)) {
                            try {
                                // Parsing happens only when CommonUtil.isSuccess accepts the
                                // response; a missing data object or field throws JSONException,
                                // which is printed and skips the reload.
                                JSONObject js = response.getJSONObject("data");
                                int signinday = js.getInt("signinday");
                                String allpoint = js.getString("allpoint");
                                //重新刷新页面
                                webView.reload();
                                // The page is reloaded before the global sign model is updated,
                                // and any exception from that update is ignored, so a failure
                                // there neither undoes nor blocks the reload.
                                try {
                                    Globe.signModle.setCheckin_days(signinday);
                                    Globe.signModle.setCoins(allpoint);
                                    Globe.signModle.setCheck(true);
                                } catch (Exception e) {
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //    初始化分享
    private void initShare() {
        share.disableSSOWhenAuthorize();
        //分享内容
        share.setTitle(shareTitle);
        share.setText(shareText);
        share.setImageUrl(shareImageUrl);
        //调用操作分享控件的回调接口
        share.setShareContentCustomizeCallback(new ShareContentCustomizeCallback()

        {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                //分享的链接
                paramsToShare.setUrl(shareUrl);
                paramsToShare.setTitle(shareTitle);
                paramsToShare.setText(shareText);
                //QQ分享设置标题链接
                if (QQ.NAME.equals(platform.getName())) {
                    paramsToShare.setTitleUrl(shareUrl);
                } else if (QZone.NAME.equals(platform.getName())) //site是分享此内容的网站名称
                {
                    paramsToShare.setSite(shareTitle);
                    //siteUrl是指在Qzone分享点击网站名称链接的网址
                    paramsToShare.setSiteUrl(shareUrl);
                    paramsToShare.setTitleUrl(shareUrl);
                } else if (SinaWeibo.NAME.equals(platform.getName())) {
                    // The title is followed directly by the link, with no separator between them.
                    paramsToShare.setText(shareTitle + shareUrl);
                } else {
                    //分享的链接
                    paramsToShare.setUrl(shareUrl);
                    paramsToShare.setTitle(shareTitle);
                    paramsToShare.setText(shareText);
                }
            }
        });

    }

    @Override
    public void finish() {
        // The screen closes outright when nothing is loaded or when on the hasjoin or notallow
        // pages; anywhere else, each finish call steps back through web history until no history
        // is left.
        if (webView.getUrl() == null || webView.getUrl().contains("task/main/hasjoin") || webView.getUrl().contains("task/main/notallow")) {
            super.finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.finish();
            }
        }

    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the first load is followed by a reload;
        // returning from the questionnaire or news screen likewise refreshes the page.
        super.onResume();
        //重新刷新页面
        webView.reload();
    }

    @Override
    public void onClick(View v) {
        //        生成分享链接
        shareUrl = NetRestClient.TaskShareUrl + "?invite=" + Globe.userModle.getInvate_code();
        share.setUrl(shareUrl);
        share.show(mContext);
    }
}

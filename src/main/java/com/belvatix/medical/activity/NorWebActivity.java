/*
 * Hosts a web page in a WebView whose starting URL is the launching Intent's action, with a header
 * title, a close button and an optional right-hand button for sharing or for opening a linked
 * page. onCreate reads the Intent extras into fields. initView then configures the WebView,
 * attaches a JavaScript bridge and loads the page, and after that the right-hand text button is
 * set up when a header link label was passed. Navigation is intercepted in the WebViewClient,
 * which routes phone, share and video links to other handlers. Downloads go either to an external
 * viewer or to a background update service. finish() is overridden so that closing steps back
 * through page history unless the close button set isClose.
 */
package com.belvatix.medical.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.receiver.UpdateService;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.WebViewJsInterface;

public class NorWebActivity extends CopyOfBaseActivity implements View.OnClickListener {


    WebView webView;
    ProgressBar mBar;
    private TextView rightTextView;
    private String reloadUrl;//要重新加载的url
    /**
     * 页面分享的时候使用
     */
    private String shareUrl;
    String str;
    TextView headTitle;


    String head_link_tag;//头部显示文字
    String head_link_url;//连接url
    TextView right_text;
    String head_link_cls;//连接类路径
    private ImageView rightImg;

    /**
     * Set only by the close button; finish() checks it to skip page history and leave at once.
     */
    private boolean isClose = false;//是否关闭页面 直接返回不再跳回上个页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware acceleration is turned on for the whole window before the content view is
        // inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.webview);

        // Falls back to an empty string so setText below never receives null.
        str = getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : "";
        head_link_tag = getIntent().getStringExtra("head_link_tag");
        head_link_url = getIntent().getStringExtra("head_link_url");
        head_link_cls = getIntent().getStringExtra("head_link_cls");
        shareUrl = getIntent().getStringExtra("head_link_share_url");

        headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setText(str);
        headTitle.setVisibility(View.VISIBLE);
        setBackListener();

        setCloseListener();
        initView();
        // Runs after initView, so a link label overrides the right-hand widgets initView chose:
        // the text shows the label and the share image is hidden. Clicks go to onClick, which
        // opens head_link_url or head_link_cls.
        if (head_link_tag!=null&&head_link_tag.length()>0){
            right_text = (TextView) findViewById(R.id.right_btn_text);
            right_text.setText(head_link_tag);
            right_text.setVisibility(View.VISIBLE);
            right_text.setOnClickListener(this);
            rightImg = (ImageView) findViewById(R.id.right_btn_img);
            rightImg.setVisibility(View.GONE);
        }
        setTranslucentStatus(mContext);
    }



    /**
     * 设置叉号监听
     */
    protected void setCloseListener() {
        TextView head_close = (TextView) findViewById(R.id.head_close);
        head_close.setVisibility(View.VISIBLE);
        head_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClose = true;
                finish();
            }
        });
    }


    /**
     * The share click on the container reads webView's current URL and title at click time, so it
     * shares whatever page is showing, not the starting one.
     */
    private void initView() {
        rightImg = (ImageView) findViewById(R.id.right_btn_img);
        rightImg.setImageResource(R.drawable.share_title);
        rightTextView = (TextView) findViewById(R.id.right_btn_text);
        LinearLayout right_btn = (LinearLayout) findViewById(R.id.right_btn);
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.showPageShare(mContext, webView.getUrl(), webView.getTitle(), mContext.getString(R.string.app_name));
            }
        });
        // The whole button stays invisible unless a share URL was passed, which makes it visible
        // below.
        right_btn.setVisibility(View.INVISIBLE);
        // Pages whose starting URL contains the disease URL constant never show the share image.
        if (getIntent().getAction().contains(NetRestClient.DiseaseUrl))rightImg.setVisibility(View.INVISIBLE);

        if (null != reloadUrl) {
            rightImg.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
            if (getIntent().getStringExtra("title") != null) {
                rightTextView.setText(getIntent().getStringExtra("title"));
            }
            rightTextView.setOnClickListener(this);
        }

        // A share URL switches the right side to the share image. A click on the image goes to
        // onClick, which shares shareUrl, while a click on the surrounding container shares the
        // current page.
        if (null != shareUrl) {
            rightTextView.setVisibility(View.GONE);
            rightImg.setImageResource(R.drawable.share_title);
            rightImg.setVisibility(View.VISIBLE);
            rightImg.setOnClickListener(this);
            right_btn.setVisibility(View.VISIBLE);
        }

        webView = (WebView) findViewById(R.id.webView);
        //设置支持js
        mBar = (ProgressBar) findViewById(R.id.progress_webview);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级
        webView.getSettings().setUseWideViewPort(false);//设定不支持viewport
        webView.getSettings().setJavaScriptEnabled(true);  //设置WebView支持JS
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Images stay blocked until onPageFinished unblocks them, so text lays out before images
        // are fetched.
        webView.getSettings().setBlockNetworkImage(true); //默认不加载图片
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Geolocation data is stored under the app's private "database" directory.
        final String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setGeolocationDatabasePath(dir);
        final WebViewJsInterface bridge = new WebViewJsInterface(this);
        // The bridge is attached with the starting URL before the first load, and
        // shouldOverrideUrlLoading attaches it again with each URL it loads itself.
        bridge.attachTo(webView, getIntent().getAction());
        webView.loadUrl(getIntent().getAction());


        try {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } catch (Exception e) {
            e.printStackTrace();
        }


        mBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Unblocks images once the first page finishes; the setting persists, so later
                // pages load images from the start.
                webView.getSettings().setBlockNetworkImage(false);

                String title = webView.getTitle();
                // Uses the page's own title only when it is non-empty, so a blank page title keeps
                // the Intent title.
                if (title!=null&&title.length()>0) headTitle.setText(webView.getTitle());
                // Clearing history on this login page means finish() can no longer step back to
                // pages seen before it and closes the activity from there.
                if (url.contains("https://care-test.example/crons/urinedr/login")) {
                    webView.clearHistory();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The first matching test wins, so a URL containing "tel:" dials even if it also
                // carries share markers. Returning true at the end tells the WebView the URL was
                // handled here.
                Log.e("TAG", url);
                if (url.contains("tel:")) {
                    Uri uri = Uri.parse("tel:" + url.substring(Math.max(url.lastIndexOf("/"), url.indexOf("tel:") + 3) + 1));
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);

                } else if (url.contains("share-from-app")) {

                    CommonUtil.showInvateShare(mContext, url, webView.getTitle());
                } else if (url.contains(NetRestClient.SHARE_vouchers_URL)) {
                    // Voucher share URLs use the Intent title and hide three platforms; "share=1"
                    // URLs use the page title and all platforms.
                    initShare(url);
                } else if (url.contains("share=1")) {
                    initShare(url, webView.getTitle());
                } else if (url.indexOf(".3gp") != -1 || url.indexOf(".mp4") != -1
                        || url.indexOf(".flv") != -1) {
                    // Video files open in an external viewer instead of playing in the WebView.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    view.getContext().startActivity(intent);
                } else {
                    // The bridge is re-attached with the new URL. On API 26 and above, returning
                    // false lets the WebView load the URL itself; below that it is loaded
                    // explicitly and true is returned, so it is not loaded twice.
                    bridge.attachTo(view, url);
                    if (Build.VERSION.SDK_INT >= 26) return false;
                    view.loadUrl(url);
                }
                return true;
            }
        });

        /*升级软件跳转处理*/
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // 其他网站的下载交给系统浏览器，只有本站的下载当作升级包
                if (!NetRestClient.isOwnSite(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return;
                }
                // 启动后台下载服务
                Intent intent = new Intent(mContext, UpdateService.class);
                // The download URL is placed in the shared Globe field before startService, so it
                // is set by the time the service starts.
                Globe.update_apk_url = url;
                startService(intent);
                showToast(getResources().getString(R.string.hide_to_upgrade));
                // Because finish() is overridden, this leaves the activity only when the WebView
                // has no back history; otherwise it goes back one page.
                finish();

            }
        });
    }

    private void initShare(String url) {

        // Falls back to a single space when no "title" extra was passed.
        String title = getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : " ";
        OnekeyShare oks = new OnekeyShare();
        oks.addHiddenPlatform(SinaWeibo.NAME);
        oks.addHiddenPlatform(QQ.NAME);
        oks.addHiddenPlatform(QZone.NAME);
        CommonUtil.showShare(oks, mContext, url, title);
    }

    private void initShare(String url, String title) {
        CommonUtil.showShare(new OnekeyShare(), mContext, url, title);
    }

    /**
     * Any call to finish() goes back one page while the WebView has history. The close button sets
     * isClose first, so that path always closes at once.
     */
    @Override
    public void finish() {
        if (webView.canGoBack()) {
            if (isClose)
                super.finish();
            else
                webView.goBack();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView together with the activity so its extra processing stops while
        // hidden.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != webView) {
            webView.onResume();
        }
    }

    /**
     * The share image shares shareUrl under a fixed title. The link text opens head_link_url in
     * WebActivity and passes the label as its title. Only when no URL was given is head_link_cls
     * loaded by name as an activity class.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.right_btn_img:
                if (null != shareUrl) {
                    CommonUtil.showShare(mContext, shareUrl, "尿大夫");
                }
                break;
            case R.id.right_btn_text:
                if (null != head_link_url&&head_link_url.length()>0){
                    Intent intent = new Intent();
                    intent.setAction(head_link_url);
                    intent.putExtra("title", head_link_tag);
                    intent.setClass(mContext, WebActivity.class);
                    startActivity(intent);
                }else if(null!=head_link_cls&&head_link_cls.length()>0){
                    Intent intent = null;
                    try {
                        intent = new Intent(mContext, Class.forName(head_link_cls));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
        }
    }


}

/*
 * Shows a web page in a WebView and passes results from native features back to it. The page is
 * loaded from the launching intent's action string. Each result reaches the page as a JavaScript
 * call CallJS(tag, value). Images from the photo picker or other activity results are scaled,
 * JPEG-encoded at quality 50 and sent as a base64 data URL. A scanned barcode or payment result is
 * sent as text. A receiver registered in onCreate and unregistered in onDestroy lets other
 * components post a payment result, a redirect, a logout that wipes web data, or a request to open
 * the picker.
 */
package com.belvatix.medical.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.R;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.CreateBmpFactory;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.utils.WebViewJsInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class WebActivity extends CopyOfBaseActivity {

    /**
     * Actions the receiver filters on; a sender must use these exact strings. initBroad reads them
     * when it builds the filter, and onReceive compares against them again.
     */
    public static  String Type_Broad_Pay= "store_pay";
    public static  String  Type_Redirect_Url= "redirect_url";
    public static  String  Type_select_pic= "Type_select_pic";
    public static  String  Type_web_logout = "Type_web_logout";



    private String title;
    private String web_url;
    WebView webView;
    ProgressBar mBar;

    CreateBmpFactory mCreateBmpFactory;
    /**
     * Holds the most recent scaled bitmap sent to the page; each image result overwrites it.
     */
    Bitmap tempImg=null;
    updateResult resultCast;

    /**
     * Registered in onCreate, because AndroidX requires result launchers to be registered before
     * the activity starts.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    private ImageView rightImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        // Falls back to an empty title when the extra is absent.
        title = getIntent().getStringExtra("title")!=null?getIntent().getStringExtra("title"):"";
        // The page URL travels as the intent's action rather than as an extra.
        web_url = getIntent().getAction();
        // Created before initView because initView hands it to the JavaScript bridge.
        mCreateBmpFactory=new CreateBmpFactory(WebActivity.this);
        setHeadTitle(title);
        setBackListener();
        initView();
        RightClick();
        // Only the presence of the extra matters, not its value.
        if(getIntent().getStringExtra("hide_head")!=null){
            findViewById(R.id.head_layout).setVisibility(View.GONE);
        }
        if(Build.VERSION.SDK_INT < 33){
            mImageLoader = ImageLoader.getInstance();
        }

        initBroad();

        // Picker callback: the picked image is halved in both dimensions, so 4000x3000 becomes
        // 2000x1500. It is then compressed to JPEG at quality 50. NO_WRAP keeps line breaks out of
        // the base64 so it stays inside one JS string literal.
        pickMedia= registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            // Callback is invoked after the user selects a media item or closes the
            // photo picker.
            if (uri != null) {
                ContentResolver resolver = getContentResolver();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri));
                    tempImg =  Bitmap.createScaledBitmap(
                            bitmap,
                            bitmap.getWidth() / 2,
                            bitmap.getHeight()/ 2,
                            true);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    tempImg.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    String imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                    webView.evaluateJavascript("javascript:CallJS('SelectPhoto','data:image/jpeg;base64," + imageBase64+"')",null);

                } catch (FileNotFoundException e) {
                    // A missing file is rethrown unchecked, so nothing is sent to the page.
                    throw new RuntimeException(e);
                }
            }
        });

        setTranslucentStatus(mContext);
    }
    /**
     * The share button reads the WebView's URL and title at click time, so it shares whatever page
     * is showing then.
     */
    private void RightClick(){
        rightImg = findViewById(R.id.right_btn_img);
        rightImg.setImageResource(R.drawable.share_title);
        LinearLayout btn_right = findViewById(R.id.right_btn);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.showPageShare(mContext, webView.getUrl(), webView.getTitle(), mContext.getString(R.string.app_name));
            }
        });
    }

    private void initView(){

        webView = (WebView) findViewById(R.id.webView);
        mBar =(ProgressBar) findViewById(R.id.progress_webview);
        mBar.setVisibility(View.GONE);
        // Network images start blocked so text lays out first; onPageFinished lifts the block once
        // the page has loaded.
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true); // 关键方法
        final WebViewJsInterface bridge = new WebViewJsInterface(WebActivity.this,mCreateBmpFactory);
        // The bridge is attached with the starting URL before the first load, and again with each
        // new URL in shouldOverrideUrlLoading.
        bridge.attachTo(webView, web_url);
        webView.loadUrl(web_url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view,url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("TAG",url);
                bridge.attachTo(view, url);
                // On API 26 and later, returning false lets the WebView load the URL itself. Below
                // that it is loaded by hand and true is returned. Either way navigation stays
                // inside this WebView.
                if (Build.VERSION.SDK_INT >= 26) {
                return false;
                }
                else {
                    view.loadUrl(url);
                return true;
                }
            }

        });

        // Downloads are handed to whatever app handles ACTION_VIEW for the URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // 调用系统默认的浏览器,处理下载任务
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when there is none does the base class handle
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Used here as a divisor for both dimensions, not as a BitmapFactory option. For example,
        // 1200x800 exceeds 1024, so the divisor is 3 and the result is 400x266 by integer
        // division. 800x500 gives 2, so 400x250. 500x400 gives 1 and keeps its size.
        int inSampleSize = 3;
        // Java matches cases by value whatever their order. default covers every request code
        // except REQUEST_SELECT_PHOTO and 10087.
        switch (requestCode) {
            default:
                if(resultCode == RESULT_OK) {
                    // On API 33 and later, a bitmap returned in the "data" extra is also saved to
                    // shared storage. is_pending=1 keeps the new row hidden from other apps until
                    // its bytes are written and the flag is reset to 0.
                    if(Build.VERSION.SDK_INT >= 33 && data.getExtras()!=null) {
                        tempImg = data.getParcelableExtra("data",Bitmap.class);
                        Uri imageCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                        ContentResolver resolver = mContext.getContentResolver();
                        ContentValues media = new ContentValues();
                        // The current time in milliseconds makes each saved file name distinct.
                        media.put("_display_name",System.currentTimeMillis()+".jpg");
                        media.put("mime_type","image/jpg");
                        media.put("is_pending",1);
                        Uri imageUri = resolver.insert(imageCollection,media);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        tempImg.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        try (OutputStream os = resolver.openOutputStream(imageUri)) {
                            if (os != null) {
                                os.write(baos.toByteArray());
                            }
                        } catch (IOException e) {
                            Log.e("TAG", "save image failed", e);
                        }
                        media.clear();
                        media.put("is_pending",0);
                        resolver.update(imageUri,media,null,null);
                        // The page receives the same JPEG bytes that were written to the file.
                        String imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                        webView.evaluateJavascript("javascript:CallJS('SelectPhoto','data:image/jpeg;base64," + imageBase64 + "')", null);
                        break;
                    }
                    // Otherwise the path comes from mCreateBmpFactory; an empty path ends handling
                    // and sends nothing.
                    String picPath = mCreateBmpFactory.getBitmapFilePath(requestCode,resultCode,data);
                    if(CommonUtil.isEmpty(picPath))
                        break;
                    Bitmap temp = mImageLoader.loadImageSync("file://"+picPath);
                    if(temp.getHeight() > 1024 || temp.getWidth() > 1024){
                        inSampleSize = 3;
                    }else if(temp.getHeight() > 600 || temp.getWidth() > 600){
                        inSampleSize = 2;
                    }else{
                        inSampleSize = 1;
                    }
                    tempImg =  Bitmap.createScaledBitmap(
                            temp,
                            temp.getWidth() / inSampleSize,
                            temp.getHeight()/ inSampleSize,
                            true);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    tempImg.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    String imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                    webView.evaluateJavascript("javascript:CallJS('SelectPhoto','data:image/jpeg;base64," + imageBase64+"')",null);
                    }
                break;
            case Globe.REQUEST_SELECT_PHOTO:
                if(resultCode == RESULT_OK) {
                    // Decodes the gallery image from the real path behind the returned URI.
                    // requireNonNull throws if the result carries no URI.
                    Bitmap temp = BitmapFactory.decodeFile(ImageUtils.getRealPathFromUri(mContext,
                            Objects.requireNonNull(data.getData())));
                    if (temp.getHeight() > 1024 || temp.getWidth() > 1024) {
                        inSampleSize = 3;
                    } else if (temp.getHeight() > 600 || temp.getWidth() > 600) {
                        inSampleSize = 2;
                    } else {
                        inSampleSize = 1;
                    }
                    tempImg = Bitmap.createScaledBitmap(
                            temp,
                            temp.getWidth() / inSampleSize,
                            temp.getHeight() / inSampleSize,
                            true);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    tempImg.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    String imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                    webView.evaluateJavascript("javascript:CallJS('SelectPhoto','data:image/jpeg;base64," + imageBase64 + "')", null);
                }
                break;
            case 10087:
                if(resultCode == RESULT_OK){
                    // Backslashes are doubled before quotes are escaped, so the backslashes added
                    // for quotes are not doubled again. For example, it's becomes it\'s. A null
                    // result is concatenated as the text null.
                    String result = data.getStringExtra("barCode");
                    // escape so the scanned text stays inside the JS string literal
                    if (result != null) {
                        result = result.replace("\\", "\\\\").replace("'", "\\'");
                    }
                    webView.evaluateJavascript("javascript:CallJS('BarCode','"+result +"')",null);
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBroad, called from onCreate.
        unregisterReceiver(resultCast);
    }

    /**
     * 用于从相册中获取图片
     */
    private void selectPic() {
        // Limits the picker to images; the choice comes back through the pickMedia callback set up
        // in onCreate.
        pickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    private void initBroad(){
        resultCast = new updateResult();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Type_Broad_Pay);
        intentFilter.addAction(Type_Redirect_Url);
        intentFilter.addAction(Type_web_logout);
        intentFilter.addAction(Type_select_pic);
        // From API 33 an export flag is required; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if(Build.VERSION.SDK_INT>=33){
            mContext.registerReceiver(resultCast,intentFilter,RECEIVER_NOT_EXPORTED);
        }else{
            mContext.registerReceiver(resultCast,intentFilter);
        }

    }

    class updateResult extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action; an action that matches none of the four does nothing.
            String currentType= intent.getAction();

            if (Type_Broad_Pay.equals(currentType)) {
                // Defaults to 0 when PAY_RESULT is absent and is passed to the page as a string.
                int result = intent.getIntExtra("PAY_RESULT",0);
                String func = "javascript:CallJS('Payment','" + result +"')";
                webView.evaluateJavascript(func,null);
            }else if(Type_Redirect_Url.equals(currentType)){
                // Globe.redirect_Url is shared static state set elsewhere. A '?' after index 0
                // means a query already exists, so the parameters are appended without a leading
                // question mark. For example, a URL ending in a?x=1 takes the NoQmark variant. A
                // '?' at index 0 counts as no query.
                if(Globe.redirect_Url.lastIndexOf('?')>0 ) {
                    Globe.redirect_Url += Globe.GetGeneralRequestParamsNoQmark();
                }else {
                    Globe.redirect_Url += Globe.GetGeneralRequestParams();
                }
                webView.loadUrl(Globe.redirect_Url);
                // Cleared after loading so the next redirect does not append parameters to this
                // URL again.
                Globe.redirect_Url="";
            }else if(Type_web_logout.equals(currentType)){
                // Logout wipes cache, form data, history, web storage, saved HTTP auth and
                // cookies. It then tells MainCheckFragment to reload its WebView and closes this
                // screen.
                webView.clearCache(true);
                webView.clearFormData();
                webView.clearHistory();
                webView.clearMatches();
                WebStorage.getInstance().deleteAllData();
                WebViewDatabase.getInstance(mContext).clearHttpAuthUsernamePassword();
                WebViewDatabase.getInstance(mContext).clearFormData();
                CookieManager.getInstance().removeAllCookies(null);
                Intent resultIntent = new Intent();
                resultIntent.setAction(MainCheckFragment.Type_Broad_ReloadWebView);
                mContext.sendBroadcast(resultIntent);
                finish();
            }else if(Type_select_pic.equals(currentType)){
                selectPic();
            }
        }
    }
}

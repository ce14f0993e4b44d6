/*
 * Shows a web page in a WebView, loaded from NetRestClient.DiseaseUrl with the user's token added
 * as a query parameter. Network images are held back until the page has finished loading, and the
 * finished page's title is copied into the header. The header back button and the hardware back
 * key step back through the page history, and the activity closes once there is none left. When
 * the page asks for a file, the chrome client starts a system picker for images under
 * FILECHOOSER_RESULTCODE. onActivityResult then hands the chosen Uri to whichever stored upload
 * callback matches the running SDK level.
 */
package com.belvatix.medical.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;

/**
 * 疾病百科
 * 
 */
public class DiseaseWebActivity extends BaseActivity{
	WebView webView;
	private ValueCallback<Uri> mUploadMessage;
	RelativeLayout backBtn;
	TextView headTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_webview);
		initView();
		setBackListener();
		// Puts this instance in the static field mDiseaseWebActivity, so the field holds the last
		// created screen until another one replaces it.
		mDiseaseWebActivity = this;
	}

	@Override
	protected void setBackListener() {
		backBtn = (RelativeLayout)findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Leaves the screen only when the WebView has no earlier page; otherwise one click
				// goes back one history entry.
				if(webView.canGoBack())
					webView.goBack();
				else
					finish();
			}});
		headTitle = (TextView)findViewById(R.id.head_title);
		headTitle.setVisibility(View.VISIBLE);
	}

	private void initView(){
		webView = (WebView)findViewById(R.id.mTencentWebView);
		WebSettings webSettings = webView.getSettings();
		webView.setWebChromeClient(new WebViewChromeClient());
		webSettings.setUseWideViewPort(false);
		webSettings.setJavaScriptEnabled(true);
		// onPageFinished turns image loading back on, so images are fetched only after the page
		// itself has loaded.
		webView.getSettings().setBlockNetworkImage(true);
		webView.loadUrl(NetRestClient.DiseaseUrl + "?token=" + Globe.usertoken);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				webView.getSettings().setBlockNetworkImage(false);
				headTitle.setText(webView.getTitle());
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this same WebView; returning true tells WebView that the
				// app has handled the navigation.
				view.loadUrl(url);
				return true;
			}

		});

	}


	
    private class WebViewChromeClient extends WebChromeClient {
       public void openFileChooser(ValueCallback<Uri> uploadMsg) {

          // Stored so that onActivityResult can answer the page; this single-Uri callback is the
          // one read below LOLLIPOP.
          mUploadMessage = uploadMsg;
          Intent i = new Intent(Intent.ACTION_GET_CONTENT);
          i.addCategory(Intent.CATEGORY_OPENABLE);
          i.setType("image/*");
          DiseaseWebActivity.this.startActivityForResult(
                Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

       }

       public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
          openFileChooser(uploadMsg);
       }

       public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
          openFileChooser(uploadMsg);
       }

		@Override
		public boolean onShowFileChooser(WebView webView,
										 ValueCallback<Uri[]> valueCallback,WebChromeClient.FileChooserParams fileChooserParams) {
			// Returning true promises WebView that valueCallback will be called later, which
			// happens in onActivityResult on LOLLIPOP and above.
			mUploadMessage5 = valueCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			DiseaseWebActivity.this.startActivityForResult(
					Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			return true;
		}

    }
    
    /**
     * Both picker paths use this request code, and onActivityResult ignores results that carry any
     * other code.
     */
    private final static int FILECHOOSER_RESULTCODE=1;
    public static Activity mDiseaseWebActivity;
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(webView != null){
    		webView.destroy();
    	}
    }
    @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
  	// Handles the back key only while there is history to go back through; otherwise the default
  	// handling runs and finishes the activity.
  	if ((keyCode == KeyEvent.KEYCODE_BACK)&&webView != null&&webView.canGoBack()) {
  		webView.goBack();//返回上一页面  
  		return true;
  	}
  	return super.onKeyDown(keyCode, event);
  }
    
    private ValueCallback<Uri[]> mUploadMessage5;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
       super.onActivityResult(requestCode, resultCode, intent);
       if(requestCode==FILECHOOSER_RESULTCODE)
       {

          // The callback is chosen by the running SDK level, not by which of the two fields was
          // set.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             if (null == mUploadMessage5)
                return;
             // A cancelled picker still answers the page with null and clears the field, so the
             // page's request does not stay open.
             if (resultCode == RESULT_CANCELED){
                // 取消时回传空值
                if (mUploadMessage5 != null) {
                   mUploadMessage5.onReceiveValue(null);
                   mUploadMessage5 = null;
                   return;
                }
             }
          } else {
             if (null == mUploadMessage)
                return;
             if (resultCode == RESULT_CANCELED){
                // 取消时回传空值
                if (mUploadMessage != null) {
                   mUploadMessage.onReceiveValue(null);
                   mUploadMessage = null;
                   return;
                }
             }
          }
          // When the picker returns no Intent, the method returns without calling either callback.
          if (null == intent)
             return;
          // Only RESULT_OK gives a Uri. For example, OK with a content Uri yields new
          // Uri[]{thatUri} on LOLLIPOP+, while any other non-cancel code yields null, or {null} in
          // the array form.
          Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
             mUploadMessage5.onReceiveValue(new Uri[]{result});
          else
             mUploadMessage.onReceiveValue(result);
       }
    }

}

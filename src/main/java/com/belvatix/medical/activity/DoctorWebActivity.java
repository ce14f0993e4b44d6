/*
 * Shows an online consultation page in a WebView, loading the URL carried in the starting Intent's
 * action string. Images are blocked until the first page finishes. Links containing "tel:" open a
 * phone Uri in another app, and other links stay inside the WebView. Downloads are handed out as
 * ACTION_VIEW intents, and the back button walks back through the page history before it closes
 * the screen.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 在线问诊
 *
 */
public class DoctorWebActivity extends CopyOfBaseActivity{
	WebView webView;
	String url;
	ProgressBar mBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online);
		setHeadTitle("在线问诊");
		initView();
		setBack();
	}
	
	private void initView(){
		webView = (WebView)findViewById(R.id.webView);
		mBar = (ProgressBar)findViewById(R.id.progress_webview);
		mBar.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(true);
		// The URL comes from getIntent().getAction(), not from an extra, so the caller must put
		// the address in the action.
		webView.loadUrl(getIntent().getAction());
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				webView.getSettings().setBlockNetworkImage(false);
				
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.contains("tel:")){
					Uri uri = Uri.parse("tel:" + url.substring(Math.max(url.lastIndexOf("/"), url.indexOf("tel:") + 3)+1));
					// ACTION_VIEW on a tel: Uri opens a dialer with the number filled in; it does
					// not place the call.
					Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					startActivity(it);
				}
				else if(Build.VERSION.SDK_INT >= 26){
					// On API 26 and above, returning false lets the WebView load the URL itself;
					// below 26 the URL is loaded explicitly and true is returned, so both paths
					// stay in this view.
					return false;
				}else{
					view.loadUrl(url);
				}
				return true;
			}
		
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// Downloads are not saved here; the URL is passed to whatever app handles
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

    private void setBack() {
        RelativeLayout rellayout = (RelativeLayout) findViewById(R.id.back_btn);
        rellayout.setVisibility(View.VISIBLE);
        rellayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    
                }else {
                    finish();
                }
                
            }
        });
    }
}

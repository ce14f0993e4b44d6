/*
 * Shows a web page whose URL arrives as the Intent action, with a title bar, a close button, and a
 * progress bar while pages load. Links tapped inside the page are not followed here but opened in
 * NorWebActivity. Back steps through the WebView history, while the close button sets isClose so
 * that finish closes the screen at once. A broadcast with the Ov_RELOAD action reloads the
 * original URL; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.belvatix.medical.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class OVOtherWebActivity extends CopyOfBaseActivity {

	private OvReceiver mOvReceiver;
	private ImageView rightImg;
	TextView headTitle;
	ProgressBar mBar;
	WebView webView;
	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	public static Activity mOvActivity;
	String webUrl;
	String str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setVisibility(View.VISIBLE);
		webUrl = getIntent().getAction();
		setBackListener();
		mOvActivity = this;
		initView();
		initBroad();
		setCloseListener();
	}
	protected void setCloseListener() {
		TextView right_btn = (TextView) findViewById(R.id.head_close);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Must be set before finish, so that the overridden finish skips the history step.
				isClose = true;
				finish();
			}
		});
		
	} 
	private void initView() {
		webView = (WebView) findViewById(R.id.webView);
		mBar = (ProgressBar) findViewById(R.id.progress_webview);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 不使用宽视口
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// 把所有内容放到屏幕宽度的单个列中
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 页面加载完成后再加载网络图片
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webUrl = getIntent().getAction();
		webView.loadUrl(webUrl);
		webView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				webView.setVisibility(View.VISIBLE);
				mBar.setVisibility(View.GONE);
				// Lift the image block set in initView now that the page has loaded.
				webView.getSettings().setBlockNetworkImage(false);
				headTitle.setText(webView.getTitle());
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webView.setVisibility(View.GONE);
				mBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);

			}

			/**
			 * 点击的链接在 NorWebActivity 中打开
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(mContext, NorWebActivity.class);
				intent.setAction(url);
				startActivity(intent);
				// Returning true keeps this WebView from loading the link itself.
				return true;
			}

		});
	}

	@Override
	public void finish() {
		// Back walks the page history; the activity closes only when there is no history or close
		// was pressed.
		if (webView.canGoBack()) {
			if(isClose){
				super.finish();
			}else{
				webView.goBack(); // goBack()表示返回webView的上一页面
			}
		} else {
			super.finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		if (mOvReceiver != null) {
			unregisterReceiver(mOvReceiver);
			// Clearing the field makes the null check above skip a second unregister.
			mOvReceiver = null;
		}
		super.onDestroy();
	}

	class OvReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			// Other actions are ignored, and a reload happens only once webView and webUrl exist.
			if (Type_Broad_RELOAD.equals(action)) {
				if (webView != null && webUrl != null) {
					webView.loadUrl(webUrl);
				}
			}
		}
	}

	private void initBroad() {
		mOvReceiver = new OvReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Type_Broad_RELOAD);
		mContext.registerReceiver(mOvReceiver, filter);
	}
	/**
	 * Action string that senders broadcast to trigger OvReceiver's reload.
	 */
	public static String Type_Broad_RELOAD = "Ov_RELOAD";
	private boolean isClose = false;
}

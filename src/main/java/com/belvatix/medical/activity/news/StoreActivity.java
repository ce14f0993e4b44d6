/*
 * Shows the store web page in a WebView inside an activity and keeps it updated from broadcasts.
 * The starting address is the intent's action if there is one, otherwise a logged-in store URL
 * built from Globe.usertoken, otherwise Stroe_URL. The WebViewClient keeps only Stroe_URL inside
 * this WebView and opens every other link in NorWebActivity. A receiver registered in onCreate and
 * unregistered in onDestroy reloads the page when a pay or logout broadcast arrives.
 */
package com.belvatix.medical.activity.news;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.WebViewJsInterface;

public class StoreActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used when the intent has no action and there is no user token.
	 */
	private String web_url = NetRestClient.Stroe_URL;
	/**
	 * Broadcast senders must use exactly these action strings to reach this activity's receiver;
	 * they differ from StoreFragment's, so neither screen receives the other's broadcasts.
	 */
	public static String Type_Broad_Pay = "store_pay";
	public static String Type_Broad_Logout = "store_logout";

	/**
	 * WebView组件
	 */
	WebView webView;
	updateResult resultCast;
	private static IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		setBackListener();
		setHeadTitle("商城");
		initView();
		// Runs after initView because the receiver loads pages into webView.
		initBroad();
		setTranslucentStatus(mContext);
	}

	/**
	 * Holds the last URL passed to shouldOverrideUrlLoading.
	 */
	private String errUrl = "";

	@SuppressLint("JavascriptInterface")
	private void initView() {
		webView = (WebView) findViewById(R.id.mTencentWebView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(false);
		webSettings.setJavaScriptEnabled(true);
		// 告诉 WebView 启用 JavaScript 执行。默认的是 false。
		webSettings.setBlockNetworkImage(true);// 把图片加载放在最后来加载渲染
		// The intent's action takes priority over the token; for a token "abc" the fallback is
		// Stroe_IsLoging_URL + "?token=abc&platform=1".
		if(getIntent().getAction()!=null){
			web_url =getIntent().getAction();
		}else if (Globe.usertoken != null
				&& !Globe.usertoken.equals("")) {
			web_url = NetRestClient.Stroe_IsLoging_URL + "?token="
					+ Globe.usertoken + "&platform=1";
		}
		new WebViewJsInterface(this).attachTo(webView, web_url);
		// 加载网页地址
		webView.loadUrl(web_url);


		// setMixedContentMode exists only from API 21, so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			try {
				WebSettings webSettings1 = webView.getSettings();
				webSettings1.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Images were blocked while the page loaded; they are unblocked once it finishes.
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shows the WebView again if an earlier error had hidden it.
				webView.setVisibility(View.VISIBLE);

				super.onPageStarted(view, url, favicon);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// For these three codes the page is blanked and the WebView hidden; any other
				// error code leaves it as it is.
				if (errorCode == -2) {
					view.loadUrl("about:blank");
					webView.setVisibility(View.GONE);
				} else if (errorCode == -6) {
					view.loadUrl("about:blank");
					webView.setVisibility(View.GONE);
				} else if (errorCode == -8) {
					view.loadUrl("about:blank");
					webView.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("TAG", url);
				errUrl = url;
				webView.setVisibility(View.VISIBLE);
				// Any link other than the store home opens in NorWebActivity, and returning true
				// keeps this WebView on its current page.
				if (!url.equals(NetRestClient.Stroe_URL)) {
					Intent intent = new Intent(mContext,
							NorWebActivity.class);
					intent.setAction(url);
					startActivity(intent);
				} else {
					// From Android O the WebView loads the store home itself when false is
					// returned; older versions load it explicitly and return true.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						return false;
					}
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Never load a page whose certificate failed validation
				handler.cancel();
			}
		});
	}

	private void initBroad() {
		resultCast = new updateResult();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Type_Broad_Pay);
		intentFilter.addAction(Type_Broad_Logout);
		mContext.registerReceiver(resultCast, intentFilter);
	}

	class updateResult extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Type_Broad_Pay.equals(action)) {
				// The order page takes Globe.redirect_Url as oid and the token; for example,
				// redirect "123" and token "t" give "...?oid=123&token=t".
				String orderUrl ="https://store.example/shop/site/order?oid=" + Globe.redirect_Url;
				String url = orderUrl
						+ "&token=" + Globe.usertoken;
				Log.e("TAG",orderUrl);
				webView.loadUrl(url);
			} else if (Type_Broad_Logout.equals(action)) {
				// Clearing the cache with true also removes the disk cache before the anonymous
				// store page is loaded.
				webView.clearCache(true);
				webView.loadUrl(NetRestClient.Stroe_URL);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where onCreate ended before initBroad registered the
		// receiver.
		if (resultCast != null)
			unregisterReceiver(resultCast);

	}

	@Override
	public void onClick(View v) {

	}

}

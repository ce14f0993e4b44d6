/*
 * Shows the store web page in a WebView inside a fragment, with a reload button that appears after
 * load errors. onCreateView builds the view once: it sets the title, then initView configures and
 * loads the WebView, then initBroad registers a receiver. The WebViewClient keeps only Stroe_URL
 * inside this WebView and opens other links in NorWebActivity. Broadcasts reload the logged-in
 * page, open an order page or clear the cache after logout, and onDestroy unregisters the
 * receiver.
 */
package com.belvatix.medical.activity.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.belvatix.medical.activity.BaseFragment;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;

public class StoreFragment extends BaseFragment {

	private View rootView;
	private Activity mContext;

	TextView headTitle;
	RelativeLayout backBtn;
	private LinearLayout btn_reload;
    /**
     * Replaced in initView by the logged-in URL when a token exists; the reload button loads
     * whatever it holds.
     */
    private String web_url = NetRestClient.Stroe_URL;
    /**
     * These action strings differ from StoreActivity's, so each screen reacts only to its own
     * broadcasts.
     */
    public static String Type_Broad_ADD = "Fragment_Store";
    public static String Type_Broad_Pay = "Fragment_Pay";
    public static String Type_Broad_Logout = "Fragment_Out";
    
	/**
	 * WebView组件
	 */
	WebView webView;
	updateResult resultCast;
	private static IWXAPI api;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// Inflated, set up and registered only once, so the receiver is not registered again when
		// the fragment's view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.tencent_webview, null);
			setBackListener();
			initView();
			initBroad();
		}
		// The cached view may still belong to an old container and a View can have only one
		// parent, so it is detached first.
		ViewGroup mViewGroup = (ViewGroup) rootView.getParent();
		if (mViewGroup != null) {
			mViewGroup.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Only sets the header title and makes it visible.
	 */
	protected void setBackListener() {
		headTitle = (TextView) rootView.findViewById(R.id.head_title);
		headTitle.setText("商城");
		headTitle.setVisibility(View.VISIBLE);
	}

	public static Fragment newInstance(String text) {
		Bundle args = new Bundle();
		args.putString("ARGS", text);
		StoreFragment fragment = new StoreFragment();
		fragment.setArguments(args);

		return fragment;
	}

	private String errUrl ="";
	@SuppressLint("JavascriptInterface") private void initView() {
		webView = (WebView) rootView.findViewById(R.id.mTencentWebView);
		btn_reload =(LinearLayout)rootView.findViewById(R.id.store_reload);
		// Reloads web_url, the address chosen in initView, not the page that failed.
		btn_reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				webView.loadUrl(web_url);
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(false);
		webSettings.setJavaScriptEnabled(true);
		// 告诉 WebView 启用 JavaScript 执行。默认的是 false。
		webSettings.setBlockNetworkImage(true);
		// With token "abc" the address becomes Stroe_IsLoging_URL + "?token=abc"; this version
		// adds no platform parameter.
		if (Globe.usertoken != null && !Globe.usertoken.equals("")) {
			web_url = NetRestClient.Stroe_IsLoging_URL+"?token="+Globe.usertoken;
		}
		// 加载网页地址
		webView.loadUrl(web_url);
		// setMixedContentMode exists only from API 21.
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
                webView.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // For these three codes the page is blanked and hidden and the reload button
                    // shown; other codes change nothing.
                    if (errorCode == -2) {
                        view.loadUrl("about:blank");
                        btn_reload.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    } else if (errorCode == -6) {
                        view.loadUrl("about:blank");
                        btn_reload.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    } else if (errorCode == -8) {
                        view.loadUrl("about:blank");
                        btn_reload.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                }

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("TAG",url);
                errUrl =url;
                // A new navigation hides the reload button and shows the WebView again.
                btn_reload.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                if(!url.equals(NetRestClient.Stroe_URL)){
    				Intent intent =new Intent(mContext,NorWebActivity.class);
    				intent.setAction(url);
    				startActivity(intent);
                }
                else {
                	// From Android O the WebView loads the store home itself when false is
                	// returned; older versions load it explicitly and return true.
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                		return false;
                	}
                    view.loadUrl(url);
                }
                return true;
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
            		SslError error) {
                // Never load a page whose certificate failed validation
                handler.cancel();
            }
        });
	}
	
	private void initBroad() {
		resultCast = new updateResult();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Type_Broad_ADD);
		intentFilter.addAction(Type_Broad_Pay);
		intentFilter.addAction(Type_Broad_Logout);
		mContext.registerReceiver(resultCast, intentFilter);
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy and clears the field, so a second call does not try
		// to unregister again.
		if (resultCast != null && mContext != null) {
			mContext.unregisterReceiver(resultCast);
			resultCast = null;
		}
		super.onDestroy();
	}
	
	class updateResult extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// After login the logged-in store page is loaded, but only if a token is present;
			// otherwise the broadcast is ignored.
			if(Type_Broad_ADD.equals(action)){
				if(Globe.usertoken!=null && !Globe.usertoken.equals("")){
					String url = NetRestClient.Stroe_IsLoging_URL+"?token="+Globe.usertoken;
					webView.loadUrl(url);
				}
			}
			else if(Type_Broad_Pay.equals(action)){
				// The order page takes Globe.redirect_Url as oid and the current token, built the
				// same way as in StoreActivity.
				String orderUrl ="https://store.example/shop/site/order?oid=" +Globe.redirect_Url;
				String url =orderUrl +"&token="+Globe.usertoken;
				Log.e("TAG",orderUrl);
				webView.loadUrl(url);
			}
			else if(Type_Broad_Logout.equals(action)){
				// Logout clears the memory and disk cache, then returns to the anonymous store
				// page.
				webView.clearCache(true);
				webView.loadUrl(NetRestClient.Stroe_URL);
			}
		}

	}
}

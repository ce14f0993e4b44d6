/*
 * Shows a server page in a WebView, opened from a base address with the user token appended, and
 * turns taps on invite links into a share panel. While each page loads, the WebView is hidden
 * behind a progress bar. The share panel gets a fixed title, text and image once, in initShare.
 * Tapping an invite link builds shareUrl from the link and the user's invite code. At share time
 * the customize callback copies shareUrl into per-platform parameters and reports a share type to
 * the server. Back navigation walks the WebView history, except on two join-result pages.
 */
package com.belvatix.medical.activity.news;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.CopyOfBaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;

import org.apache.http.Header;
import org.json.JSONObject;

public class UniversalActivity extends CopyOfBaseActivity {
	TextView headTitle;
	WebView webView;
	ProgressBar mBar;
	String url;
	/**
	 * A single share panel is reused for every invite tap, so per-share details must be supplied
	 * through the customize callback rather than by rebuilding it.
	 */
	OnekeyShare share=new OnekeyShare();
	String shareTitle="我刚刚免费领取了一份14项检测体检";
	String shareText="你也可以免费领取，数量有限，先到先领";
	String shareImageUrl="http://cdn.example/upload/images/icons/system/mianfei.png";
	/**
	 * Stays empty until an invite link is tapped; the callback reads it when the user picks a
	 * platform, so it always carries the most recently tapped link.
	 */
	String shareUrl="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		headTitle=(TextView)findViewById(R.id.head_title);
		headTitle.setVisibility(View.VISIBLE);
		setBackListener();
		initView();
		initShare();
	}
	
	private void initView(){
		webView=(WebView)findViewById(R.id.webView);
		mBar=(ProgressBar)findViewById(R.id.progress_webview);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Network images stay blocked while a page loads and are unblocked in onPageFinished, so
		// text appears before pictures.
		webView.getSettings().setBlockNetworkImage(true);
		webView.loadUrl(NetRestClient.UniversalCrdUrl + Globe.usertoken);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				webView.setVisibility(View.VISIBLE);
				mBar.setVisibility(View.GONE);
				webView.getSettings().setBlockNetworkImage(false);
				// The header shows the loaded page's own title.
				headTitle.setText(webView.getTitle());
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webView.setVisibility(View.GONE);
				mBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.contains("wncard/invite/index")){
					// For example, a tapped link ending in wncard/invite/index with invite code
					// ABC yields that link plus ?invite=ABC.
					shareUrl=url+"?invite="+Globe.userModle.getInvate_code();
					share.setUrl(shareUrl);
					share.show(mContext);
				}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){  
			        return false;  
			    }else{  
			        view.loadUrl(url);  
			    }
				return true;
			}
		});
	}
	
	private void initShare(){
		share.disableSSOWhenAuthorize();
		share.setTitle(shareTitle);
		share.setText(shareText);
		share.setImageUrl(shareImageUrl);
		// Runs once for each chosen platform and resets url, title and text before the platform
		// branches, so a previous share's values do not carry over.
		share.setShareContentCustomizeCallback(new ShareContentCustomizeCallback(){  
            @Override  
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) 
            {  
            	paramsToShare.setUrl(shareUrl);
        		paramsToShare.setTitle(shareTitle);
        		paramsToShare.setText(shareText);
                if (QQ.NAME.equals(platform.getName())) 
	            {  
                    paramsToShare.setTitleUrl(shareUrl);
                    // The string passed tells the server which platform was used: 2 for QQ and
                    // QZone, 3 for Weibo, 1 for any other platform.
                    shareInvate("2");
                }else if (QZone.NAME.equals(platform.getName())) 
	            {  
                    paramsToShare.setSite(shareTitle);
                    paramsToShare.setSiteUrl(shareUrl);
                    paramsToShare.setTitleUrl(shareUrl);
                    shareInvate("2");
                }else if (SinaWeibo.NAME.equals(platform.getName())) 
	            {  
                	// Weibo receives the title with the link appended as its text.
                	paramsToShare.setText(shareTitle+shareUrl);
                	shareInvate("3");
                }else{
                	paramsToShare.setUrl(shareUrl);
            		paramsToShare.setTitle(shareTitle);
            		paramsToShare.setText(shareText);
            		shareInvate("1");
                }
            }  
        });
	}
	
	/**
	 * Only onSuccess is overridden, and it just logs the response, so a failed report does not
	 * affect the share.
	 */
	private void shareInvate(String type){
		RequestParams params=new RequestParams();
		params.put("share_type", type);
		NetRestClient.post(mContext, NetRestClient.interface_cards_inviteshare, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("TAG", response.toString());
			}
			
		});
	}

	@Override
	public void finish() {
		// Closes at once when no page is loaded or on the hasjoin and notallow pages; otherwise
		// back steps through history and closes only at the first page.
		if(webView.getUrl()==null||webView.getUrl().contains("wncard/bigbao/hasjoin")||webView.getUrl().contains("wncard/bigbao/notallow")){
			super.finish();
		}else{
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				super.finish();
			}
		}
		
	}
	
}

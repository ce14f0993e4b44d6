/*
 * Shows a coupon web page in a WebView, with a progress bar while pages load, and turns links to
 * the coupon share address into a share sheet. The page address combines
 * NetRestClient.Vouchers_URL, the launching Intent's action and the user's mobile number. The
 * Intent's "title" extra names both the screen and the shared item.
 */
package com.belvatix.medical.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.belvatix.medical.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;

//优惠券
public class CouponsWebActivity extends CopyOfBaseActivity {
	static String COUPONS_URL="http://wx.coupons.example/vouchers/mobile.php?act=";
	
	WebView webView;
	ProgressBar mBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		// A missing "title" extra gives an empty header rather than null.
		String title=getIntent().getStringExtra("title")==null?"":getIntent().getStringExtra("title");
		setHeadTitle(title);
		setBackListener();
		initView();
		
	}

	private void initView() {
		webView=(WebView) findViewById(R.id.webView);
		mBar=(ProgressBar) findViewById(R.id.progress_webview);
		
	
		// JavaScript is on, and network images are blocked until onPageFinished so that text
		// renders first.
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setBlockNetworkImage(true);
		
		// The action is appended directly after Vouchers_URL, followed by "&mobile=" and the
		// user's number, so Globe.userModle must be set.
		webView.loadUrl(NetRestClient.Vouchers_URL+getIntent().getAction()+"&mobile="+Globe.userModle.getMobile());

		
        webView.setWebViewClient(new WebViewClient() {
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		// Swaps the progress bar for the page and re-enables the images blocked at setup.
        		webView.setVisibility(View.VISIBLE);
        		mBar.setVisibility(View.GONE);
        		webView.getSettings().setBlockNetworkImage(false);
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
				// Any address containing the share address opens the share sheet instead of
				// navigating, and the true return keeps the WebView on the current page.
				if(url.contains(NetRestClient.SHARE_vouchers_URL)){
					//分享
					initShare(url);
				}else{
					// From Android 8.0, returning false lets the WebView load the link itself. On
					// older versions the link is loaded by hand into the same view and the method
					// returns true, so links stay inside this WebView.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
						return false;
					}
					view.loadUrl(url);
				}
        		return true;
        	}
		});
        
    	
	}
	
	private void initShare(String url) {
		// Falls back to a fixed default text when no "title" extra was given.
		String  title=getIntent().getStringExtra("title")==null?"备需领券。":getIntent().getStringExtra("title");
		OnekeyShare oks = new OnekeyShare();
		 // Sina Weibo, QQ and QZone are hidden from the share sheet before CommonUtil.showShare
		 // builds it with the link and title.
		 oks.addHiddenPlatform(SinaWeibo.NAME);
		 oks.addHiddenPlatform(QQ.NAME);
		 oks.addHiddenPlatform(QZone.NAME);
		 CommonUtil.showShare(oks, mContext, url, title);
	}
	

}

/*
 * Displays a web page whose URL comes from the launching intent's action string, with a title-bar
 * button that shares a fixed lottery link under the current page title. A link clicked inside the
 * page opens a new instance of this activity with that URL as its action.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.utils.CommonUtil;

public class WebLoadingActivity extends BaseActivity {
	WebView webView;
	ProgressBar mBar;
	String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		setHeadTitle("天天抽奖");
		setBackListener();
		initView();
		RightClick();
	}
	private ImageView rightImg;
	private void RightClick(){
		rightImg= (ImageView) findViewById(R.id.right_btn_img);
		rightImg.setImageResource(R.drawable.share_title);
		LinearLayout rightBtnLayout=(LinearLayout) findViewById(R.id.right_btn);
		rightBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is read when the button is clicked, so the share uses the title of the
				// page shown at that moment.
				CommonUtil.showShare(mContext, NetRestClient.SHARE_LOTTERY_URL,
						webView.getTitle(),NetRestClient.SHARE_IMAGE_URL+"system/award.png");
			}
		});
	}
	private void initView() {
		webView=(WebView)findViewById(R.id.webView);
		mBar=(ProgressBar)findViewById(R.id.progress_webview);
		mBar.setVisibility(View.GONE);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Network images stay blocked while the page loads so that text can render first;
		// onPageFinished lifts the block.
		webView.getSettings().setBlockNetworkImage(true);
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
			Log.e("TAG",url);
		}

		@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent=new Intent(mContext,WebLoadingActivity.class);
				intent.setAction(url);
				startActivity(intent);
				// Below Android O, returning true stops this WebView from loading the URL and
				// leaves it to the new activity; on O and later it returns false, so this WebView
				// loads the URL as well.
				return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
			}
		});
		
		
	}
}

/*
 * Shows one help question passed in the "modle" extra: its title in a TextView and its HTML
 * content in a WebView styled by a bundled stylesheet.
 */
package com.belvatix.medical.activity.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvatix.medical.activity.CopyOfBaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.NewsModle;

/*** 客服问题页面 */
public class KefuQuestionActivity extends CopyOfBaseActivity {

	private NewsModle modle;
	private TextView title;
	private WebView webView;
	
	 /**
	  * MIME type and charset passed to loadDataWithBaseURL for the generated page.
	  */
	 static final String mimeType = "text/html";
	 static final String encoding = "utf-8";

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_hotquestion);
		setHeadTitle("热门问题");
		setBackListener();
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.hq_title);
		webView = (WebView) findViewById(R.id.hq_webview);
		// Turning the wide viewport off and using SINGLE_COLUMN layout keeps the content at screen
		// width instead of a desktop-width page.
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			
		});
		
		// The starting intent must carry a NewsModle under "modle"; if it does not, modle is null
		// and the lines below throw.
		modle = (NewsModle) getIntent().getSerializableExtra("modle");
		
		String str="<html><head>  <link rel='stylesheet' type='text/css' href='file:///android_asset/img.css'/></head>"
				+ "<body bgcolor='#f8f8f8'><div class='content'>" + modle.getContent()
				+ "</div></body></html>";
		title.setText(modle.getTitle());
		webView.loadDataWithBaseURL(null, str, mimeType, encoding, null);
		
	}
	

}

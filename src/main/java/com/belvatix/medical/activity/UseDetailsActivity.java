/*
 * Shows one help article. onCreate sets the title from the "title" extra, or a default when it is
 * absent, configures the WebView, then getData posts the help id carried in the intent action. On
 * success the reply's data object is copied into a HelpModle, the title, time and source labels
 * are filled, and the article body is wrapped in a small HTML page and loaded into the WebView.
 */
package com.belvatix.medical.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.R;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.HelpModle;
import com.belvatix.medical.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UseDetailsActivity extends BaseActivity {
	private WebView webView;
	private TextView title, time, souce;
	/**
	 * Passed as the MIME type and encoding of the HTML string given to loadDataWithBaseURL.
	 */
	static final String mimeType = "text/html";
	static final String encoding = "utf-8";
	private HelpModle modle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthydetails);
		setHeadTitle(getIntent().getStringExtra("title")!=null?getIntent().getStringExtra("title"):"使用帮助");
		setBackListener();
		initView();
		getData();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.news_title);
		time = (TextView) findViewById(R.id.new_time);
		souce = (TextView) findViewById(R.id.new_source);
		webView = (WebView) findViewById(R.id.heal_webview);
		// Wide viewport is off and the layout is single column below, so the page is laid out at
		// the WebView's own width rather than a wider virtual page.
		webView.getSettings().setUseWideViewPort(false);
		//启用JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		//根据 内容适配图片的大小  
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		//WebView加载的时候的状态获取  
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {  
				// 网页加载进度  
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	private void getData() {
		modle=new HelpModle();
		RequestParams parameter = new RequestParams();
		// The id arrives as the intent action string, which UseHelpActivity sets from the tapped
		// topic.
		parameter.put("help_id", getIntent().getAction());
		NetRestClient.post(mContext, NetRestClient.interface_help_details, parameter,
				new MyHttpResponseHendlerDialog(this, dialog) {
					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							org.json.JSONObject response) {
						System.out.println(response.toString());
						super.onSuccess(statusCode, headers, response);
						try {
								// Every field is read before any view is touched, so a missing key
								// throws into the catch and leaves the labels and page unfilled.
								JSONObject json = response.getJSONObject("data");
								modle.setContent(json.getString("help_content"));
								modle.setTitle(json.getString("help_title"));
								modle.setImg(json.getString("help_img"));
								modle.setCreatedtime(json.getLong("help_created"));
								modle.setSource(json.getString("help_source"));
								modle.setId(json.getInt("help_id"));
							// The body is placed inside a page that links the app's img.css asset
							// and sets a light grey background.
							String content = "<html><head>  <link rel='stylesheet' type='text/css' href='file:///android_asset/img.css'/></head><body bgcolor='#f8f8f8'>" +modle.getContent()+ "</body></html>";  
							title.setText(modle.getTitle());
							time.setText(CommonUtil.formatTime(modle.getCreatedtime()));
							souce.setText("来源: " + modle.getSource());
							// No base or history URL is given; the stylesheet link is already an
							// absolute file URL.
							webView.loadDataWithBaseURL(null, content, mimeType, encoding, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}								  
						}
				});
	}
}

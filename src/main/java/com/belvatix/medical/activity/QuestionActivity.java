/*
 * Shows a questionnaire page in a WebView, loaded from a fixed base URL plus the global user
 * token, and turns selected navigations into share sheets. shouldOverrideUrlLoading records the
 * share URL and a type for help or share pages, then runs a JavaScript function in the page. The
 * page's alert message is caught in onJsAlert, parsed as JSON according to that type, and handed
 * to showShare. The base-class dialog is shown while each page loads. A Google API client is built
 * in onCreate and used in onStart and onStop for app indexing.
 */
package com.belvatix.medical.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends CopyOfBaseActivity {


	TextView headTitle;
	WebView webView;
	ProgressBar mBar;

	private final String flag_help = "questionnaire/help/index";
	private final String flag_share = "questionnaire/share/index";
	/**
	 * 1 for help pages, whose alert carries an answers array; 2 for share pages, whose alert
	 * carries title and subTitle. It is set in shouldOverrideUrlLoading and read in onJsAlert.
	 */
	private int type = 1;
	private String shareUrl;

	private ImageView rightImg;

	/**
	 * Goes back in page history while any exists, so the close button and any other finish() call
	 * leave only from the first page.
	 */
	@Override
	public void finish() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setVisibility(View.VISIBLE);
		setBackListener();
		initView();
		setTranslucentStatus(mContext);
		setCloseListener();


		// onStart uses this client, so it is built here, before the activity starts.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	/**
	 * 设置叉号监听
	 */
	private void setCloseListener() {
		TextView head_close = (TextView) findViewById(R.id.head_close);
		head_close.setVisibility(View.VISIBLE);
		head_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webView);
		//设置支持js
		mBar = (ProgressBar) findViewById(R.id.progress_webview);
		mBar.setVisibility(View.GONE);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级
		webView.getSettings().setUseWideViewPort(false);//设定不支持viewport
		webView.getSettings().setJavaScriptEnabled(true);  //设置WebView支持JS
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setBlockNetworkImage(true); //默认不加载图片

		// The token is appended directly to the base URL, so the page URL identifies the user.
		webView.loadUrl(NetRestClient.QuestionUrl + Globe.usertoken);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				webView.setVisibility(View.VISIBLE);
				webView.getSettings().setBlockNetworkImage(false);
				dialog.dismiss();
				headTitle.setText(webView.getTitle());
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each load hides the WebView and shows the dialog, and onPageFinished reverses
				// both, so they stay paired per load.
				webView.setVisibility(View.GONE);
				dialog.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("TAG", url);
				// For help and share URLs, the navigation itself is dropped by returning true, and
				// only the JavaScript call runs in the current page. "questionnaire/share/rand" is
				// treated the same as the share flag.
				if (url.contains(flag_help)) {
					type = 1;
					shareUrl = url;
					webView.loadUrl("javascript:window.app.getAndroidQuestion()");
				} else if (url.contains(flag_share)) {
					type = 2;
					shareUrl = url;
					webView.loadUrl("javascript:window.app.getAndroidXuanYao()");
				} else if(url.contains("questionnaire/share/rand")){
					type = 2;
					shareUrl = url;
					webView.loadUrl("javascript:window.app.getAndroidXuanYao()");
				} else if(Build.VERSION.SDK_INT>=26){
					return false;
				}   else {

					view.loadUrl(url);
				}
				return true;
			}


		});

		webView.setWebChromeClient(new WebChromeClient() {
			// The alert message is parsed as JSON instead of being shown. For type 1, answers
			// [{"answer_head":"A","answer_content":"x"},{"answer_head":"B","answer_content":"y"}]
			// give the content "A:x B:y " with the page title. For type 2, the title and subTitle
			// fields are used. Invalid JSON skips the share.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

				Log.e("TAG", message);
				String title = "";
				String content = "";
				try {
					JSONObject jsonObject = new JSONObject(message);

					if (type == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("answers");
						String con = "";
						for (int i = 0; i < jsonArray.length(); i++) {
							String head = jsonArray.getJSONObject(i).getString("answer_head");
							String body = jsonArray.getJSONObject(i).getString("answer_content");
							String s = head + ":" + body + " ";
							con += s;
						}
						content = con;

						title = webView.getTitle();
					} else {

						title = jsonObject.getString("title");
						content = jsonObject.getString("subTitle");
					}


					showShare(title, content);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// confirm() runs even when parsing fails, so the page's alert call returns.
				// Returning true stops the WebView from showing its own alert dialog.
				result.confirm();
				return true;
			}
		});
	}

	/**
	 * Shares shareUrl as both the link and the title link, with a fixed image path and one
	 * platform hidden. Fade transitions are applied after the sheet opens.
	 */
	void showShare(String title, String content) {
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.addHiddenPlatform(SinaWeibo.NAME);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(content);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl(NetRestClient.SHARE_IMAGE_URL + "system/dati.png");
		// url仅在微信（包括好友和朋友圈）中使用，否则可以不提供
		oks.setUrl(shareUrl);
		oks.setTitle(title);
		oks.setTitleUrl(shareUrl);
		// 启动分享GUI
		oks.show(mContext);
		mContext.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	/**
	 * The annotation makes showSource callable from JavaScript when the object is registered with
	 * a WebView; it only passes the HTML on to getHtmlContent, which logs it.
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			getHtmlContent(html);
		}
	}

	private void getHtmlContent(String html) {
		Log.d("LOGCAT", "网页内容:" + html);
		Log.d("LOGCAT", "description:" + html);
	}

	/**
	 * Connects before starting the indexing action. onStop ends the action before disconnecting,
	 * so the client is connected for both calls.
	 */
	@Override
	public void onStart() {
		super.onStart();
		client.connect();

		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();


		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}


	private GoogleApiClient client;

	/**
	 * Builds a completed view action for a named page object; a new action is built for each start
	 * and end call.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("Question Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

}

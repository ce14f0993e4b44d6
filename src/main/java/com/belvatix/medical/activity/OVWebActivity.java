/*
 * Hosts a web page whose base URL is the Intent action, with the user token and the default family
 * id appended as query parameters, and routes links tapped inside it. Depending on the link text,
 * a tap opens OVOtherWebActivity, reloads here and broadcasts HomeFragment.Type_Broad_ADD, or dims
 * the window and shows a popup. The popup's image comes from a settings request made in onCreate.
 * The right title button opens a card page in NorWebActivity, chosen from the launching action.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.news.HomeFragment;
import com.belvatix.medical.activity.news.SaveImagePopupView;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OVWebActivity extends CopyOfBaseActivity implements OnClickListener {
	private SaveImagePopupView mKefuView;
	WebView webView;
	ProgressBar mBar;
	TextView headTitle;
	WindowManager.LayoutParams lp;
	TextView  right_text;
	LinearLayout right_btn;
	String webUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		lp = getWindow().getAttributes();
		// The action is treated as a base URL with no query of its own, since "?" is appended
		// directly; Globe.defaultPersonModle must be non-null here, or getFid throws.
		webUrl = getIntent().getAction() + "?" + "token=" + Globe.usertoken
				+ "&family_id=" + Globe.defaultPersonModle.getFid()
				+ "&from=normal&consult=1";
		Log.e("TAGaction", getIntent().getAction());
		headTitle = (TextView) findViewById(R.id.head_title);
		right_text = (TextView)findViewById(R.id.right_btn_text);
		right_text.setText("比色卡");
		right_text.setOnClickListener(this);
		setBackListener();
		initView();
		// The popup is created before initKefuImg so that the response can set its image.
		mKefuView = new SaveImagePopupView(mContext); 
		initKefuImg();
	} 
	private void initKefuImg() {                                                         
		RequestParams params = new RequestParams();
		params.put("key", "pailuan_img");
		NetRestClient.post(mContext, NetRestClient.interface_setting_kefu, params,
				new MyHttpResponseHendlerDialog(mContext, dialog) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("interface_setting_kefu", response.toString());
						// Stops when CommonUtil.isSuccess rejects the response, leaving the popup
						// without an image.
						if (!CommonUtil.isSuccess(mContext, response)) {
							return;
						}
						try {
							JSONObject object = response.getJSONObject("data");
							String value = object.getString("setting_value");
							// The popup image URL is IMAGE_URL_HEALTHY followed directly by
							// setting_value.
							mKefuView.setImageUrl(NetRestClient.IMAGE_URL_HEALTHY + value); 
							mKefuView.setBitmap();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.qs_webView);
		mBar = (ProgressBar) findViewById(R.id.progress_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadUrl(webUrl);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				webView.setVisibility(View.VISIBLE);
				mBar.setVisibility(View.GONE);
				headTitle.setText(webView.getTitle());
				// History is cleared after every finished page, which limits how far finish can
				// step back with goBack.
				webView.clearHistory();
				Log.e("TAG", url);
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webView.setVisibility(View.GONE);
				mBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("TAG", url);
				// Branches are tested in order and the first match wins, so a URL containing both
				// menstruate and consult opens OVOtherWebActivity.
				if (url.contains("menstruate")) {
					StatService.onEvent(mContext, "1019", "eventLabel", 1);
					Intent intent = new Intent(mContext, OVOtherWebActivity.class);
					intent.setAction(url);
					startActivity(intent);
				}else if (url.contains("pailuanlog")) {
					StatService.onEvent(mContext, "1020", "eventLabel", 1);
					Intent intent = new Intent(mContext, OVOtherWebActivity.class);
					intent.setAction(url);
					startActivity(intent);
				}else if (!webUrl.contains("family_id")
						&& url.contains("ovulate/record/index")) {
					view.loadUrl(url);
					Intent intent = new Intent(HomeFragment.Type_Broad_ADD);
					sendBroadcast(intent);
				}else if (url.contains("consult")) {
					// Dim the window to 0.4 opacity behind the popup.
					lp.alpha = 0.4f;
					getWindow().setAttributes(lp);
					mKefuView.showAtLocation(view,  Gravity.CENTER, 0, 0);
				} else if(url.contains("ask_doctor")){
					lp.alpha = 0.4f;
					getWindow().setAttributes(lp);
					mKefuView.showAtLocation(view,  Gravity.CENTER, 0, 0);
				}else{
					// From API 26 on, returning false lets the WebView load the link itself, and
					// webUrl keeps its old value; older versions load the link explicitly.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						return false;
					}
					view.loadUrl(url);
				}

				// Every branch that reaches here stores the link as webUrl, which the family_id
				// test reads on the next tap.
				webUrl = url;
				return true;
			}
		});
	}

	@Override
	public void finish() {
		if (webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
		} else {
			super.finish();
		}
	}
	@Override
	public void onClick(View view) {
		
		Intent intent = new Intent();
		String url ;
		// The launching action picks the card: any action other than PregnantUrl gives the ovulate
		// card, and PregnantUrl gives microalbumin if it contains OV_URL, otherwise pregnant.
		if(!getIntent().getAction().equals(NetRestClient.PregnantUrl)){
			 url = "https://app.example/yaoqing/app/static/card?type=ovulate";
		}else{
			if(getIntent().getAction().contains(NetRestClient.OV_URL)){
				url = "https://app.example/yaoqing/app/static/card?type=microalbumin";
			}else{
				 url = "https://app.example/yaoqing/app/static/card?type=pregnant";
			}
		}
		
		intent.setClass(mContext, NorWebActivity.class);
		intent.setAction(url);
		startActivity(intent);
		
	}
}

/*
 * Shows a web page in a WebView whose address arrives as the launching intent's action string, and
 * routes certain links out of the page. initView sets up the view and attaches WebViewJsInterface.
 * It also installs a client that sends login links to LoginActivity3, turns fee links with
 * payway=0 into a WeChat payment request through mPayWX, and otherwise re-attaches the bridge
 * before loading. The chrome client keeps the page's file-chooser callback in a field and opens an
 * image picker, and onActivityResult later hands the picked Uri back through that field. The back
 * button and the hardware back key both walk the WebView history first, then fall back to
 * BottomMainActivity.
 */
package com.belvatix.medical.activity;

import com.belvatix.medical.activity.news.LoginActivity3;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.WebViewJsInterface;

import java.util.Map;

public class BannerWebActivity extends BaseActivity {


	RelativeLayout backBtn;
	/**
	 * Pending callbacks from the page's file input. The single-Uri form is set by the
	 * openFileChooser overloads and the array form by onShowFileChooser, and both pickers use the
	 * same request code.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessage5;
	private final static int FILECHOOSER_RESULTCODE=1;


	WebView webView;

	/**
	 * Static, and replaced by a new instance each time mPayWX runs.
	 */
	private static IWXAPI api;
	private String web_url;
	TextView headTitle;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_webview);
		initView();
		setBackListener();
		setTranslucentStatus(mContext);
	}

	@Override
	protected void setBackListener() {
		backBtn = (RelativeLayout) findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes back through page history first. Once there is nothing left to go back to,
				// BottomMainActivity is opened and this screen closes.
				if(webView.canGoBack()) {
					webView.goBack();
				}
				else
				{
					startActivity(new Intent(mContext, BottomMainActivity.class));
					finish();
				}
			}
		});

		headTitle=(TextView)findViewById(R.id.head_title);
		headTitle.setVisibility(View.VISIBLE);

	}


	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		webView = (WebView)findViewById(R.id.mTencentWebView);
		WebSettings webSettings = webView.getSettings();
		webView.setWebChromeClient(new WebViewChromeClient());
		webSettings.setUseWideViewPort(false);
		webSettings.setJavaScriptEnabled(true);
		// images are loaded only once the page has finished
		webSettings.setBlockNetworkImage(true);

		// The bridge is attached here with the start URL, and again with each URL the client loads
		// itself.
		final WebViewJsInterface bridge = new WebViewJsInterface(this);
		bridge.attachTo(webView, getIntent().getAction());
		Intent intent=getIntent();
		// The URL travels as the intent action rather than as data or an extra, so callers must
		// set it with setAction.
		web_url=intent.getAction();


		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Turns back on the image loading blocked in initView, so pictures are fetched
				// only after the page itself has loaded.
				webView.getSettings().setBlockNetworkImage(false);

				headTitle.setText(webView.getTitle());
				super.onPageFinished(view, url);

			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Checks run in order: login links first, then any link containing /fee. A /fee
				// link returns true without loading, so ...fee?payway=0&appid=... goes to mPayWX,
				// while ...fee?payway=1 does nothing.
				if(url.contains("site/login"))
				{

					startActivity(new Intent(mContext, LoginActivity3.class));
					finish();
				}
				else
					if(url.contains("/fee")) {

					if(url.contains("payway=0"))
					{
						Map<String,String> map=CommonUtil.URLRequest(url);
						mPayWX(map);

					}

				}
				else {
					bridge.attachTo(view, url);
					// On Android O and later, returning false lets the WebView load the URL
					// itself. Older versions load it explicitly and return true.
					if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
						return false;
					}
					view.loadUrl(url);
				}
				return true;
			}

		});
		webView.loadUrl(web_url);

	}

	private class WebViewChromeClient extends WebChromeClient{


		public void openFileChooser(ValueCallback<Uri> uploadMsg) {

			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);

		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			mUploadMessage5 = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);


			return true;
		}
	}


	/**
	 * Builds a PayReq from the query parameters parsed out of the fee URL. A key missing from the
	 * map leaves its field null, and packageValue and extData are fixed strings.
	 */
	private void mPayWX(Map<String,String> map) {
		api = WXAPIFactory.createWXAPI(mContext, null);
		api.registerApp("WX_APP_ID_PLACEHOLDER");

		PayReq req = new PayReq();


		req.appId=map.get("appid");
		req.partnerId = map.get("partnerid");
		req.prepayId = map.get("prepayid");
		req.nonceStr = map.get("noncestr");
		req.timeStamp = map.get("timestamp");
		req.packageValue = "Sign=WXPay";
		req.sign = map.get("sign");
		req.extData = "appdata";

		api.sendReq(req);

		// Keeps the oid parameter in the static Globe.redirect_Url, where it outlasts this
		// activity.
		Globe.redirect_Url=map.get("oid");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webView!=null)
			webView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the key only when it goes back in history. Otherwise it opens
			// BottomMainActivity, finishes, and still passes the event to the superclass.
			if(webView!=null&&webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			else
			{
				startActivity(new Intent(mContext, BottomMainActivity.class));
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if(requestCode==FILECHOOSER_RESULTCODE)
		{

			// Results are delivered here only to the array callback. If no callback is pending,
			// the result is dropped.
			if (null == mUploadMessage5) return;
			Uri result = null;
			// A cancel still answers the callback with null. Without that answer, the page's file
			// input could not open another chooser.
			if (resultCode == RESULT_CANCELED&&mUploadMessage5 != null) {
				mUploadMessage5.onReceiveValue(null);
				mUploadMessage5 = null;
				return;
			}
			if(null == intent)
				return;
			// The intent is known to be non-null here, so the array holds the picked Uri on
			// RESULT_OK and null for any other result code.
			result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage5.onReceiveValue(new Uri[]{result});

		}
	}


}

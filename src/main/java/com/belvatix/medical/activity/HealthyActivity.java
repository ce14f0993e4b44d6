/*
 * Shows one news article: getData fetches it by the id carried in the intent action, fills the
 * title, time and source views, and renders the body as HTML in a WebView. The NewsModle created
 * in getData is shared by the share button, which builds links from its id and image, and by the
 * collect checkbox, whose favorite_id chooses between setCollect and cancelCollect. A favorite_id
 * of "0" means not collected; setCollect stores the server's new id and cancelCollect resets it to
 * "0". Sharing also reports points through addPoint, which may update the global coin count and
 * send a broadcast.
 */
package com.belvatix.medical.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.activity.news.MineFragment;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.NewsModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.utils.WebViewJsInterface;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthyActivity extends CopyOfBaseActivity {

	private TextView title;
	private TextView time;
	private TextView souce;
	private NewsModle modle;
	private WebView webView;
	/**
	 * Assigned at the end of onCreate and used as the context for sharing and points requests.
	 */
	private Activity act;
	static final String mimeType = "text/html";
	static final String encoding = "utf-8";
	/**
	 * Checked when the loaded article has a favorite_id other than "0".
	 */
	private CheckBox right_collect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthydetails);
		setHeadTitle("资讯详情");
		setBackListener();
		initView();
		// getData runs after initView because its callback writes into the views and it installs
		// its own WebViewClient over the one set there.
		getData();
		act = this;
		setTranslucentStatus(mContext);

	}

	private void initView() {
		((LinearLayout) findViewById(R.id.right_btn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// The share link is the article URL base plus the news id, and the image
						// is the image base plus the stored image name; both come from modle as
						// filled by getData.
						showShare(
								NetRestClient.HealthyInfo_Url
										+ modle.getNews_id(),
								modle.getTitle(),
								NetRestClient.IMAGE_URL_HEALTHY
										+ modle.getImg());
						Log.e("TAG", NetRestClient.IMAGE_URL_HEALTHY
								+ modle.getImg());

					}
				});
		
		right_collect=(CheckBox) findViewById(R.id.right_collect);
		right_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//没登录下要求登录
				if(!CommonUtil.isCheckLogin(mContext)){
					showToast("您还未登录，请先登录");
					startActivity(new Intent(mContext,LoginActivity3.class));
					return ;
				}
				
				
				
				// "0" marks an uncollected article; any other value is the server's favorite id,
				// which cancelCollect sends back.
				if("0".equals(modle.getFavorite_id()))setCollect();
				else cancelCollect();
				
			}
		});

		title = (TextView) findViewById(R.id.news_title);
		time = (TextView) findViewById(R.id.new_time);
		souce = (TextView) findViewById(R.id.new_source);
		webView = (WebView) findViewById(R.id.heal_webview);

		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// SINGLE_COLUMN reflows content to the screen width, working with the max-width image
		// style added in getData.
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Page scripts can call WebViewJsInterface under the name Android, which needs the
		// JavaScript setting above.
		webView.addJavascriptInterface(new WebViewJsInterface(this), "Android");
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setBlockNetworkLoads(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// From API 26 returning false lets the WebView load the link itself; older
				// versions load it into the same view explicitly and report it as handled.
				if (Build.VERSION.SDK_INT >= 26) {

					return false;
				} else {
					view.loadUrl(url);
					return true;

				}
			}
		});

	}
	
	
	/**
	 * Adds the article to favorites; the news id is the intent action, as in getData.
	 */
	private void setCollect(){
		
		RequestParams params=new RequestParams();
		
		params.put("news_id", getIntent().getAction());
		
		// Globe.defaultPersonModle must be non-null here, since its fid is read directly.
		params.put("family_id", Globe.defaultPersonModle.getFid());
		
		NetRestClient.post(mContext, NetRestClient.interface_favorite_collectnews, params, new MyHttpResponseHendler(mContext) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				super.onSuccess(statusCode, headers, response);
				
				System.out.println(response.toString());
				
				if (CommonUtil.isSuccess(mContext, response)) {
					
					try {
						// The reply's data field becomes the new favorite_id, so the next checkbox
						// click cancels instead of collecting.
						modle.setFavorite_id(response.getString("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					showToast("收藏成功");
					
				}
			}
		});
		
	}
	
	/**
	 * Removes the favorite by its id; on success favorite_id goes back to "0" so the next click
	 * collects again. Unlike setCollect, this request uses the dialog-showing handler.
	 */
	private void cancelCollect(){
		
		RequestParams params=new RequestParams();
		
		params.put("favorite_id", modle.getFavorite_id());
		
		NetRestClient.post(mContext, NetRestClient.interface_favorite_cancelnews, params, new MyHttpResponseHendlerDialog(mContext, dialog) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				
				super.onSuccess(statusCode, headers, response);
				
				System.out.println(response.toString());
				
				if (CommonUtil.isSuccess(mContext, response)) {
					
					modle.setFavorite_id("0");
					
					showToast("取消收藏");
					
				}
				
			}
		});
		
		
	}

	/**
	 * Creates a fresh NewsModle, then requests the article details; the reply fills modle and all
	 * the views.
	 */
	private void getData() {
		modle = new NewsModle();
		RequestParams params = new RequestParams();
		params.put("news_id", getIntent().getAction());
		
		// The user token and id are sent only when Globe.usertoken is set; otherwise the request
		// carries just the news id.
		if(Globe.usertoken!=null){
			params.put(NetRestClient.param_usertoken, Globe.usertoken);
			params.put("userid", SafeUtils.getUserId());
		}

		NetRestClient.post4(mContext,
				NetRestClient.interface_news_getdetails, params,
				new MyHttpResponseHendlerDialog(HealthyActivity.this, dialog) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("TAG", response.toString());
						super.onSuccess(statusCode, headers, response);
						try {
							JSONObject data = response.getJSONObject("data");
							modle.setContent(data.getString("news_content"));
							modle.setTitle(data.getString("news_title"));
							modle.setImg(data.getString("news_img"));
							modle.setCreatedtime(data.getLong("news_created"));
							modle.setSource(data.getString("news_source"));
							modle.setNews_id(data.getInt("news_id"));
							Log.e("TAG",data.getString("news_img") );
							String favorite_id=data.getString("favorite_id");
							// An empty favorite_id from the server is turned into "0", so the
							// checkbox state here and the click handler agree.
							modle.setFavorite_id("".equals(favorite_id)?"0":favorite_id);
							right_collect.setChecked(!"0".equals(modle.getFavorite_id()));
							
							// Wraps the body in a minimal HTML page that links the asset
							// stylesheet img.css and sets a light grey background.
							StringBuilder strB = new StringBuilder();
							strB.append("<!doctype html><html>");
							strB.append("<head>");
							strB.append("  <link rel='stylesheet' type='text/css' href='file:///android_asset/img.css'/>");
							strB.append("</head>");
							strB.append("<body bgcolor='#f8f8f8'><div class='content'>");
							// Every <img tag gets an inline max-width of 100%, so for example a
							// 1200-pixel-wide image shrinks to the WebView width instead of
							// forcing horizontal scrolling.
							strB.append(modle.getContent().replace("<img", "<img style=\"display:;max-width:100%;\""));
							strB.append("</div></body>");
							strB.append("</html>");

							title.setText(modle.getTitle());
							
							time.setText(CommonUtil.formatTime(modle
									.getCreatedtime()));

							souce.setText("来源: " + modle.getSource());
							
							webView.loadDataWithBaseURL(null,
								strB.toString(),
								mimeType, encoding, null);

						} catch (Exception e) {
							// A missing field stops parsing here; values set before the failure
							// stay, but the title, time and source views and the page body are not
							// updated.
							e.printStackTrace();
						}
					}
				});
		// Installed right after the request is sent, this client replaces the one from initView,
		// so every link clicked in the article opens in NorWebActivity with its URL as the intent
		// action.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Intent intent = new Intent(mContext, NorWebActivity.class);
				intent.setAction(url);
				startActivity(intent);
				return true;
			}

		});
	}

	/**
	 * Builds a one-key share sheet with the article title, image and link, with SSO disabled
	 * during authorization; act must already be set.
	 */
	public void showShare(String url, final String title, String largeUrl) {
		final OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setText("");
		oks.setImageUrl(largeUrl);
		oks.setUrl(url);

		oks.setTitleUrl(url);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// addPoint is called each time a platform is chosen, before that platform's
				// parameters are adjusted.
				addPoint();
				// 新浪微博：标题置空，链接并入正文
				if (SinaWeibo.NAME.equals(platform.getName())) {
					paramsToShare.setTitle("");
					paramsToShare.setText(title + url);
				}
			}

		});
		oks.show(act);
		// A fade animation replaces the default transition when the share sheet opens.
		act.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Reports a type 4 points event. A true from extra adds from=gift, otherwise a true taskgift
	 * extra adds from=taskgift, and with neither flag no from is sent.
	 */
	private void addPoint() {
		RequestParams params = new RequestParams();
		params.put("type", 4);
		if (getIntent().getBooleanExtra("from", false)) {
			params.put("from", "gift");
		}else if(getIntent().getBooleanExtra("taskgift", false)){
			params.put("from", "taskgift");
		}
		Log.e("TAG", params.toString());
		NetRestClient.post(act, NetRestClient.interface_point_add, params,
				new MyHttpResponseHendler(act) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("TAG", response.toString());
						try {
							// A reply that isSuccess rejects ends here with no update.
							if (!CommonUtil.isSuccess(act, response))
								return;

							JSONObject data = response.getJSONObject("data");
							String allpoint = data.getString("allpoint");
							// Coins are updated only when Globe.signModle is set; the broadcast
							// with action MineFragment.Type_Broad_ADD then announces the new
							// total.
							if(Globe.signModle!=null){
								Globe.signModle.setCoins(allpoint);
								Intent intent=new Intent();
								intent.setAction(MineFragment.Type_Broad_ADD);
								act.sendBroadcast(intent);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	private void gift() {
		RequestParams params = new RequestParams();
		NetRestClient.post(act, NetRestClient.interface_signin_sharenews,
				params, new MyHttpResponseHendler(act) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("TAG", response.toString());
					}
				});
	}

}

/*
 * Loads one news article and shows its title, time, source and HTML body in a WebView. The article
 * id comes from the launching intent's action string. The header also offers sharing, and every
 * share first posts a points request. A favorite checkbox sends users who are not logged in to the
 * login screen. The views are set up before the detail request is sent, because the request's
 * callback writes into them.
 */
package com.belvatix.medical.activity.news;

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
import com.belvatix.medical.activity.CopyOfBaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.NewsModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.SafeUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PageDetailActivity extends CopyOfBaseActivity {
	/**
	 * Prefix for the shared link; the article's numeric id is appended.
	 */
	static String Share_URL = "http://share.example/article/index.php?news_id=";
	private TextView title, time, souce;
	private WebView webView;
	static final String mimeType = "text/html";
    static final String encoding = "utf-8";
    /**
     * Filled by the detail response; until then the share button reads an empty model.
     */
    private NewsModle modle;
	private CheckBox right_collect;
    /**
     * Set at the end of onCreate and read only from click and network callbacks, which run later.
     */
    private Activity act;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthydetails);
		setHeadTitle("资讯详情");
		setBackListener();
		initView();
		getData();
		act = this;
	}

	private void initView() {
		LinearLayout right_btn = (LinearLayout) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Shares the article link, title and image URL built from the loaded article.
				showShare(Share_URL + modle.getNews_id(), modle.getTitle(),
						NetRestClient.IMAGE_URL_HEALTHY + modle.getImg());
			}
		});
		right_collect = (CheckBox) findViewById(R.id.right_collect);
		right_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only the logged-out case is handled here: show a prompt and open the login
				// screen.
				if(!CommonUtil.isCheckLogin(mContext)){
					showToast("您还未登录，请先登录");
					startActivity(new Intent(mContext,LoginActivity3.class));
				}
			}
		});
		title = (TextView) findViewById(R.id.news_title);
		time = (TextView) findViewById(R.id.new_time);
		souce = (TextView) findViewById(R.id.new_source);
		webView = (WebView) findViewById(R.id.heal_webview);
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// From API 26 on, returning false lets the WebView load the link itself; below
				// that, the link is loaded into the same view and handled. Either way, links stay
				// inside this WebView.
				if (Build.VERSION.SDK_INT >= 26 ) {
					return false;
				}else{
					view.loadUrl(url);
					return true;
				}
			}
		});
	}

	/**
	 * 获取信息
	 */
	private void getData() {
		modle = new NewsModle();
		RequestParams params = new RequestParams();
		// The caller passes the article id as the intent action, not as an extra.
		params.put("news_id", getIntent().getAction());
		// Token and user id are sent only when logged in, so the server can report this user's
		// favorite state.
		if (Globe.usertoken != null) {
			params.put(NetRestClient.param_usertoken, Globe.usertoken);
			params.put("userid", SafeUtils.getUserId());
		}
		NetRestClient.post4(mContext,
				NetRestClient.interface_news_getdetails, params,
				new MyHttpResponseHendlerDialog(this, dialog) {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							final JSONObject response) {
						System.out.println(response.toString());
						super.onSuccess(arg0, arg1, response);
						try {
							JSONObject tempObject = response
									.getJSONObject("data");
							modle.setContent(tempObject
									.getString("news_content"));
							modle.setTitle(tempObject
									.getString("news_title"));
							modle.setImg(tempObject
									.getString("news_img"));
							modle.setCreatedtime(tempObject
											.getLong("news_created"));
							modle.setSource(tempObject
											.getString("news_source"));
							modle.setNews_id(
									tempObject
											.getInt("news_id"));
							// An empty favorite id is turned into "0", and the box is checked for
							// any other value: "" gives "0" and unchecked, while "15" gives
							// checked.
							String favorite_id = tempObject.getString("favorite_id");
							if("".equals(favorite_id)){
								favorite_id = "0";
							}
							modle.setFavorite_id(favorite_id);
							right_collect.setChecked(!"0".equals(modle.getFavorite_id()));
							// Wraps the article body in a page that links the bundled img.css
							// stylesheet; the null base URL means relative links in the body have
							// no base to resolve against.
							String html = "<html><head>"
									+ "  <link rel='stylesheet' type='text/css' href='file:///android_asset/img.css'/>"
									+ "</head><body bgcolor='#f8f8f8'><div class='content'>"
									+ modle.getContent() + "</div></body></html>";
							title.setText(modle.getTitle());
							time.setText(CommonUtil.formatTime(modle.getCreatedtime()));
							souce.setText("来源: "+modle.getSource());
							webView.loadDataWithBaseURL(null, html, mimeType,
									encoding, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Opens the one-key share panel for the given link, title and image, with a fade transition.
	 */
	public void showShare(final String url, final String title, String img) {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title 标题
		oks.setTitle(title);
		
		// text是分享文本
		oks.setText("");
		// imageUrl是图片的网络路径
		oks.setImageUrl(img);

		oks.setUrl(url);

		oks.setTitleUrl(url);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Runs once per chosen platform, before its share is sent, so each share asks for
				// points.
				addPoint();
				// Sina Weibo gets no title, with the title and link joined into the text.
				if (SinaWeibo.NAME.equals(platform.getName())) {
					paramsToShare.setTitle("");
					paramsToShare.setText(title + url);
				}
			}
		});
		// 启动分享GUI
		oks.show(act);
		act.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Asks the server to add points of type 4, tagged "gift" if the "from" extra is true, else
	 * "taskgift" if the "taskgift" extra is true, else left untagged.
	 */
	private void addPoint(){
		RequestParams ps = new RequestParams();
		ps.put("type", 4);
		if(getIntent().getBooleanExtra("from", false)){//每日赠送积分分享
			ps.put("from", "gift");
		}else if(getIntent().getBooleanExtra("taskgift", false)){//任务赠送积分
			ps.put("from", "taskgift");
		}
		Log.e("TAG",ps.toString());
		NetRestClient.post(act, NetRestClient.interface_point_add, ps, new MyHttpResponseHendler(act){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("TAG",response.toString());
				try {
					// Stops when the response is not a success as judged by CommonUtil.isSuccess.
					if(!CommonUtil.isSuccess(act, response))
						return;
					JSONObject dataJson = response.getJSONObject("data");
					String count = dataJson.getString("allpoint");
					// The new total is stored and broadcast only when sign-in data is loaded, so
					// listeners for Type_Broad_ADD can refresh the displayed coins.
					if(Globe.signModle!=null){
						Globe.signModle.setCoins(count);
						Intent intent = new Intent();
						intent.setAction(MineFragment.Type_Broad_ADD);
						act.sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	private void gift(){
		RequestParams ps = new RequestParams();
		NetRestClient.post(act, NetRestClient.interface_signin_sharenews, ps, new MyHttpResponseHendler(act){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("TAG",response.toString());
				
				
			}
		});
	}
}

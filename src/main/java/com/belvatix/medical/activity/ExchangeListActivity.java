/*
 * Switches between two views of exchangeable coupons with a RadioGroup: a GridView filled from a
 * POST to interface_coupons_exchange, and a WebView opened at EXCHANGE_URL plus the user's uid.
 * Under the tabs, an ImageView cursor is resized to the width of the selected tab and slid between
 * the tabs with a TranslateAnimation. Both setAnimation and the tab listener read widthImg, which
 * the listener sets before it animates. InitData replaces the contents of mCoupons and notifies
 * the adapter when the server answers.
 */
package com.belvatix.medical.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.adapter.ExchangeAdapter;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CouponsMolde;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.AnalysisJsonUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换列表界面
 *
 */
public class ExchangeListActivity extends BaseActivity {
	private ArrayList<CouponsMolde> mCoupons;
	private ExchangeAdapter adapter;
	private GridView gridView;
	
	private RadioGroup mGroup;
	private RadioButton mList,mWeb;
	private ImageView mCursor;
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchangecoupons);
		setHeadTitle("我要兑换");
		setBackListener();
		initView();
		initWeb();
		InitData();
	}
	
	private void initView(){
		mCoupons = new ArrayList<>();
		adapter = new ExchangeAdapter(mContext, mCoupons);
		
		gridView = (GridView) findViewById(R.id.exchange_list);
		gridView.setAdapter(adapter);
		mGroup = (RadioGroup)findViewById(R.id.exchange_switch);
		mList = (RadioButton)findViewById(R.id.exchange_switch_list);
		mWeb = (RadioButton)findViewById(R.id.exchange_switch_web);
        mCursor = (ImageView)findViewById(R.id.cursor);
        // Delayed 500 ms so that mList has been laid out and getWidth is no longer 0. widthImg is
        // still 0 here, so setAnimation(1, 0) moves from 0 to 0 and only the cursor width is
        // applied.
        new Handler().postDelayed(new Runnable() {
        	// 开始动画
            public void run() {
            	setAnimation(1, 0);
            	setImageViewWidth(mList.getWidth());
            }
        }, 500);
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.exchange_switch_list:
					gridView.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
					// widthImg is set before setAnimation so that one tab width is the distance
					// moved. With 360 px tabs, switching to the web tab slides from 0 to 360, and
					// switching back uses the list tab's width to slide from 360 to 0.
					widthImg = mList.getWidth();
					setAnimation(1, 0);
					setImageViewWidth(mList.getWidth());
					break;

				case R.id.exchange_switch_web:
					mWebView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
					widthImg = mWeb.getWidth();
					setAnimation(0, 1);
					setImageViewWidth(mWeb.getWidth());
					break;
				}
			}
		});
	
	}
	/**
	 * Shared distance for the cursor animation; it stays 0 until the first tab switch.
	 */
	int widthImg=0;
	
	private void setImageViewWidth(int px){
		// The layout params are changed only when the width actually differs, so an equal width
		// causes no new layout pass.
		if(px != mCursor.getWidth()){
			LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams)mCursor.getLayoutParams();
			imgParams.width=px;
			mCursor.setLayoutParams(imgParams);
		}
	}
	/**
	 * 动画设置
	 */
	private void setAnimation(int fromIndex,int toIndex){
		
    	// The start and end X positions are the tab index times widthImg; with index 0 and 1, the
    	// cursor travels exactly one tab width in 200 ms.
    	Animation animation = new TranslateAnimation(widthImg*fromIndex, widthImg*toIndex, 0, 0);
    	animation.setFillAfter(true);	// True:图片停在动画结束位置
    	animation.setDuration(200);
    	mCursor.startAnimation(animation);
	}
	
	private void initWeb(){
		mWebView = (WebView)findViewById(R.id.exchange_Web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBlockNetworkImage(true);
		// The uid is appended directly to the URL, so Globe.userModle must already be set when
		// this screen is created.
		mWebView.loadUrl(NetRestClient.EXCHANGE_URL+Globe.userModle.getUid());
		mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	mWebView.getSettings().setBlockNetworkImage(false);
            }
            // The empty body means super.onPageStarted is not called.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // On API 26+, returning false lets the WebView navigate on its own; on older
                // levels the URL is loaded by hand and true is returned.
                if (Build.VERSION.SDK_INT >= 26) {
                    return false;
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
	}
	
	private void InitData(){
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext, NetRestClient.interface_coupons_exchange,params, 
				new MyHttpResponseHendlerDialog(mContext, dialog){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println(response.toString());
						try {
							// Cleared before parsing, so a response without a "data" array throws
							// JSONException after the clear and leaves the grid empty instead of
							// showing old items.
							mCoupons.clear();
							mCoupons.addAll(AnalysisJsonUtils.getExchange(response.getJSONArray("data")));
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			
		});
	}
}

/*
 * Gives FragmentActivity screens the same shared behavior as BaseActivity: a progress dialog,
 * header helpers, paged URLs, WebView and popup setup, slide animations on start and finish, and
 * tag-based finishing through a broadcast. The broadcast action and extra key have the same string
 * values as BaseActivity's, so finishActivity from either base reaches instances of both. Its own
 * static mContext is reset in onCreate and onResume. ShowLoading builds its Intent from it, and
 * popup dismissal restores that window. The lifecycle calls also forward pause and resume to
 * JPushInterface next to the two analytics agents.
 */
package com.belvatix.medical.activity;

import com.belvatix.medical.activity.news.LoadingActivity;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.belvatix.medical.http.NetRestClient;

public class BaseFragmentActivity extends FragmentActivity {
	LayoutInflater mInflater;
	
	/**
	 * A separate static from BaseActivity's, holding the last BaseFragmentActivity created or resumed.
	 * ShowPopWindow restores alpha on this window.
	 */
	protected static Activity mContext;
	public ProgressDialog dialog;
	protected ImageLoader mImageLoader;// 管理器
	protected DisplayImageOptions options;
	
	/**
	 * Same default tag as BaseActivity, so a broadcast naming "BaseActivity" also finishes
	 * instances of this class that keep the default.
	 */
	protected String activity_fla = "BaseActivity";
	public String getActivity_fla() {
		return activity_fla;
	}
	public void setActivity_fla(String activity_fla) {
		this.activity_fla = activity_fla;
	}
	
	public String json="{data:[{'category_id':'1','result':'1'},{'category_id':'2','result':'1'},{'category_id':'3','result':'1'},{'category_id':'4','result':'0'},{'category_id':'5','result':'1'},{'category_id':'6','result':'2'},{'category_id':'7','result':'4'},{'category_id':'8','result':'1'},{'category_id':'9','result':'3'},{'category_id':'10','result':'1'},{'category_id':'11','result':'0'}],'usertoken':'USER_TOKEN_PLACEHOLDER'}";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		mInflater=LayoutInflater.from(this);
		// A plain ProgressDialog with the CustomProgressDialog style. It is indeterminate and not
		// cancelable, so the back key cannot dismiss it, and code that shows it must dismiss it.
		dialog=new ProgressDialog(this, R.style.CustomProgressDialog);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);

		// Registered per instance and removed in onDestroy, so each live instance hears every
		// finish broadcast.
		IntentFilter finishFilter = new IntentFilter();
		finishFilter.addAction(ACTIVITY_FINISH);
		registerReceiver(finishReceiver, finishFilter);
	}
	
	public void setTranslucentStatus(Activity activity) {
		CopyOfBaseActivity.setTranslucentStatus(activity, this);
	}

	public void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Needs head_title in a content view already set; otherwise findViewById returns null and
	 * setText throws.
	 */
	protected void setHeadTitle(String title) {
		TextView tvTitle = (TextView) findViewById(R.id.head_title);
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
	}
	
	/**
	 * back_btn must be a RelativeLayout; its click runs the overridden finish(), with keyboard
	 * hiding and the slide animation.
	 */
	protected void setBackListener() {
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.back_btn);
		rlBack.setVisibility(View.VISIBLE);
		rlBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Gives url + "?" + PAGE + "=" + page + "&" + PER_PAGE + "=" + PAGESIZE, so url must not
	 * already hold a query.
	 */
	public static String buildUrl(int page,String url){
		return url+"?"+ NetRestClient.PAGE+"="+page+"&" + NetRestClient.PER_PAGE+"="+NetRestClient. PAGESIZE;
	}
	
	protected void InitWebView(WebView view){
        view.getSettings().setUseWideViewPort(false);
    	view.getSettings().setLayoutAlgorithm(
    			WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        view.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            	super.onProgressChanged(view, progress);
            }});
	}
	
	 /**
	  * Dismissal writes mLp, with alpha 1.0, onto this class's mContext window. setAttributes
	  * replaces every attribute, so mLp should come from that window. The transparent background
	  * lets outside touches dismiss the popup.
	  */
	 public static PopupWindow  ShowPopWindow(View view, final WindowManager.LayoutParams mLp){
		 PopupWindow popupWindow =new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		 popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		 popupWindow.setOutsideTouchable(true);
		 popupWindow.setFocusable(true);
		 popupWindow.setAnimationStyle(R.style.popwindow_fade);
		 popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {   
	            @Override
	            public void onDismiss() {
	                mLp.alpha = 1.0f;                    
	                mContext.getWindow().setAttributes(mLp);
	            }   
	        });
		 return popupWindow;
	 }
		
	 @Override
		protected void onDestroy() {
			if(finishReceiver != null){
				unregisterReceiver(finishReceiver);
			}
	        super.onDestroy();
		}	
		
	 @Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
				R.anim.umeng_fb_slide_out_from_left);
	}

	/**
	 * Starts for a result get the same slide pair as plain starts; BaseActivity does not override
	 * this method.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
				R.anim.umeng_fb_slide_out_from_left);
	}

	@Override
	public void finish() {
		/*
		 * 收起键盘
		 */
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (manager != null) {
			manager.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
		super.finish();
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_left,
				R.anim.umeng_fb_slide_out_from_right);
	}

	/**
	 * false goes straight to Activity.finish, with no keyboard hiding and no animation override.
	 */
	public void finish(boolean isAnim) {
		if (isAnim) {
			finish();
		} else {
			super.finish();
		}
	}
	
	protected void ShowLoading(){
		this.startActivity(new Intent(mContext,LoadingActivity.class));
		// Replaces the slide just set by the overridden startActivity with a fade.
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		
	}
	
	/**
	 * Finishes LoadingActivity.LoadActivty if it is set, that is after ShowLoading. Nothing is
	 * finished while the field is null.
	 */
	protected  void finishLoading(){
	   if (LoadingActivity.LoadActivty != null) {
		   LoadingActivity.LoadActivty.finish();
	   }
	   // The fade is requested whether or not a loading activity was finished, unlike
	   // BaseActivity, which clears the transition only in that case.
	   overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting on resume keeps mContext on the foreground screen after returning from another
		// one.
		mContext = this;
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);		
		StatService.onResume(this);	
	}
	
    /**
     * Every live BaseActivity or BaseFragmentActivity whose activity_fla equals one of acts
     * finishes. Example: {"BaseActivity"} closes every instance still on the default tag.
     */
    protected void finishActivity(String[] acts){
    	Intent intent = new Intent(ACTIVITY_FINISH);
    	intent.putExtra(ACTIVITY_FLA, acts);
    	sendBroadcast(intent);
    }
    
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String[] actStr = intent.getStringArrayExtra(ACTIVITY_FLA);
			// Null or empty arrays are ignored. The loop has no break, so a duplicated name calls
			// finish() more than once.
			if(actStr != null && actStr.length > 0){
				int len = actStr.length;
				for(int i = 0;i<len;i++){
					if(activity_fla.equals(actStr[i])){
						finish();
					}
				}
			}
		}
	};	
public final static String ACTIVITY_FINISH = "finishActivity";
public final static String ACTIVITY_FLA = "activityFla";
}

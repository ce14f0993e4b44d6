/*
 * Gives every screen built on it shared setup and helpers: a progress dialog, the screen size,
 * toast and header helpers, paged URL building, and WebView and popup setup. Each instance
 * registers a broadcast receiver in onCreate and removes it in onDestroy. When finishActivity
 * sends a list of tags, each live instance whose activity_fla matches one of them finishes itself.
 * startActivity and finish are overridden, so every navigation gets the slide animations, and
 * finish hides the keyboard first. The static mContext is reset in onCreate and onResume, and
 * hideKeyboard, ShowLoading and popup dismissal act on it, while the lifecycle calls also go to
 * the MobclickAgent and StatService analytics agents.
 */
package com.belvatix.medical.activity;

import com.belvatix.medical.activity.news.LoadingActivity;
import android.app.Activity;
import androidx.activity.ComponentActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.widget.MyProgressDialog;

public class BaseActivity extends ComponentActivity {
	LayoutInflater mInflater;
	
	/**
	 * Static, so it holds whichever BaseActivity ran onCreate or onResume last. ShowPopWindow's
	 * dismiss listener restores that window, which is the one in front when the popup shows.
	 */
	protected static Activity mContext;
	/**
	 * Created in onCreate, so it is null until super.onCreate has run in a subclass.
	 */
	public ProgressDialog dialog;
	protected int mWidth; // 屏幕宽度
	protected int mHeight; // 屏幕高度
	protected ImageLoader mImageLoader;// 管理器
	protected DisplayImageOptions options;
	
	/**
	 * Tag this instance answers to in finishActivity broadcasts. Every subclass that keeps the
	 * default answers to "BaseActivity". BaseFragmentActivity uses the same action and extra
	 * strings, so broadcasting that name finishes all of them at once, including those instances.
	 */
	protected String activity_fla = "BaseActivity";
	public String getActivity_fla() {
		return activity_fla;
	}
	public void setActivity_fla(String activity_fla) {
		this.activity_fla = activity_fla;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so hideKeyboard, ShowLoading's Intent and ShowPopWindow's dismiss listener
		// treat this activity as the current one.
		mContext = this;
		
		mInflater=LayoutInflater.from(this);
		dialog=new MyProgressDialog(this);
		
		DisplayMetrics metrics = new DisplayMetrics();
        // The size is read once per onCreate, in pixels of the default display.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        
        StatService.setSessionTimeOut(30);//自定义session时长为30秒
        
        // Paired with the unregister in onDestroy; each instance registers its own receiver, so
        // one broadcast reaches every BaseActivity alive at that moment.
        IntentFilter finishFilter = new IntentFilter();
		finishFilter.addAction(ACTIVITY_FINISH);
		registerReceiver(finishReceiver, finishFilter);
	}
	
	public void setTranslucentStatus(Activity activity) {
		CopyOfBaseActivity.setTranslucentStatus(activity, this);
	}

	protected void hideKeyboard() {
	    try {
	        // Uses the static mContext, not this, so it acts on the last created or resumed
	        // BaseActivity. The null checks skip the call when nothing has focus, and any
	        // exception is printed and swallowed.
	        if (mContext.getCurrentFocus() != null && mContext.getCurrentFocus().getWindowToken() != null)
	            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	public void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId){
		showToast(getString(resId));
	}
	
	/**
	 * Needs a TextView head_title in a layout already set by setContentView; otherwise
	 * findViewById returns null and setText throws.
	 */
	protected void setHeadTitle(String title) {
		TextView tvTitle = (TextView) findViewById(R.id.head_title);
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
	}
	
	/**
	 * back_btn must be a RelativeLayout; its click goes through the overridden finish(), so the
	 * keyboard is hidden and the slide-back animation plays.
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
	
	protected void setRightText(String title) {
		TextView tv_right_text = (TextView) findViewById(R.id.right_btn_text);
		tv_right_text.setVisibility(View.VISIBLE);
		tv_right_text.setText(title);
	}
	
	/**
	 * Always appends "?" with the page and page size from NetRestClient, so url must not carry a
	 * query yet. Example: buildUrl(3, "list") gives "list?" + PAGE + "=3&" + PER_PAGE + "=" +
	 * PAGESIZE.
	 */
	public static String buildUrl(int page,String url){
		return url+"?"+ NetRestClient.PAGE+"="+page+"&" + NetRestClient.PER_PAGE+"="+NetRestClient. PAGESIZE;
	}
	
	
	
	/**
	 * Turns off the wide viewport and lays content out in one column, so pages fit the screen
	 * width.
	 */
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
	  * The popup spans the full width and wraps its content height. On dismiss it writes mLp, with
	  * alpha set to 1.0, onto mContext's window. setAttributes replaces every attribute, so mLp
	  * should be taken from that same window.
	  */
	 public static PopupWindow  ShowPopWindow(View view, final WindowManager.LayoutParams mLp){
		 PopupWindow popupWindow =new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		 // A background drawable, even a transparent one, lets outside touches dismiss the popup;
		 // being focusable lets it take the back key.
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
		// Set after super.finish, so the reverse slide is used for closing.
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_left,
				R.anim.umeng_fb_slide_out_from_right);
	}

	/**
	 * false calls the plain Activity.finish, which skips both the keyboard hiding and the slide
	 * animation.
	 */
	public void finish(boolean isAnim) {
		if (isAnim) {
			finish();
		} else {
			super.finish();
		}
	}
	
	public void ShowLoading(){
		this.startActivity(new Intent(mContext,LoadingActivity.class));
		// Replaces the slide that the overridden startActivity just set, so the loading screen
		// fades in.
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		
	}
	/**
	 * Either value of isAnim gives the same slide pair that startActivity already set.
	 */
	public void ShowLoading(boolean isAnim){
		this.startActivity(new Intent(mContext,LoadingActivity.class));
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,R.anim.umeng_fb_slide_out_from_left);
	}
	
	/**
	 * LoadActivty is a static on LoadingActivity. The transition is cleared only when there was an
	 * activity to finish.
	 */
	public  void finishLoading(){
	   if (LoadingActivity.LoadActivty!=null){
		 LoadingActivity.LoadActivty.finish();
		 overridePendingTransition(0,0);
	   }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here makes mContext follow the foreground screen again after returning from
		// another BaseActivity.
		mContext = this;
		MobclickAgent.onResume(this);
		StatService.onResume(this);		
	}
	
	// 按返回键时关闭对话框
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
			// Dismisses on key down only; returning false lets the back event go on to other
			// handlers.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				di.dismiss();
			}
			return false;
		}
	};
    
    /**
     * Each name in acts is compared with every live receiver's activity_fla. Example:
     * finishActivity(new String[]{"BaseActivity"}) closes every instance still on the default tag.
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
			// A null or empty extra does nothing. The loop has no break, so a name listed twice
			// calls finish() twice.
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

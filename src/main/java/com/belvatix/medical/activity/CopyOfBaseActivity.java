/*
 * Base screen that other activities extend to share a header bar, toasts, a loading screen,
 * WebView setup and a broadcast-driven way to close screens. onCreate stores the instance in the
 * static mContext, builds the progress dialog and registers finishReceiver for the finish action,
 * and onDestroy unregisters it, so the two must stay paired. Each screen carries a tag in
 * activity_fla. finishActivity broadcasts an array of tags, and each live screen whose tag is in
 * that array finishes itself. ShowLoading opens LoadingActivity over the current screen, and
 * finishLoading closes it through LoadingActivity's static reference.
 */
package com.belvatix.medical.activity;

import com.belvatix.medical.activity.news.LoadingActivity;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.widget.MyProgressDialog;

public class CopyOfBaseActivity extends AppCompatActivity {
	/**
	 * Static and overwritten by every onCreate, so it points at the most recently created screen,
	 * which need not be this one; showToast and ShowLoading use it.
	 */
	protected static Activity mContext;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions options;
	LayoutInflater mInflater;
	public ProgressDialog dialog;
	
	/**
	 * Key of the string-array extra that lists the tags of the screens to close.
	 */
	public final static String ACTIVITY_FLA = "activityFla";
	public final static String ACTIVITY_FINISH = "finishActivity";
	/**
	 * Tag matched by finishReceiver; all screens that keep this default share it, so a broadcast
	 * naming it closes every one of them.
	 */
	protected String activity_fla = "BaseActivity";
	public String getActivity_fla() {
		return activity_fla;
	}
	public void setActivity_fla(String activity_fla) {
		this.activity_fla = activity_fla;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInflater = LayoutInflater.from(this);

		dialog = new MyProgressDialog(this);

		// 接收关闭页面的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTIVITY_FINISH);
		// From Android 13 a receiver registered at runtime must declare whether it is exported;
		// older versions only accept the two-argument form.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
			registerReceiver(finishReceiver, filter,Context.RECEIVER_EXPORTED);
		else
			registerReceiver(finishReceiver, filter);
	}

	/**
	 * 将状态栏设置为透明
	 *
	 * @param activity
	 */
	public void setTranslucentStatus(Activity activity) {
		setTranslucentStatus(activity, this);
	}

	/** Also serves BaseActivity's screens; self is the screen that goes edge to edge. */
	static void setTranslucentStatus(Activity activity, ComponentActivity self) {
		if (activity != null) {
			Window window = activity.getWindow();
			if (window != null) {
				// Below Android 15 the window is set up by hand: clear the translucent flag, lay
				// content out behind the status bar, let the window draw bar backgrounds and paint
				// the bar transparent.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(Color.TRANSPARENT);
				} else {
					EdgeToEdge.enable(self);
				}
			}
		}
	}


	public void showToast(String text){
		CommonUtil.ShowToast(mContext,text);
	}
	
	//设置标题栏
	protected void setHeadTitle(String text){
		// The layout must contain head_title, otherwise findViewById returns null and setText
		// throws.
		TextView tx = (TextView) findViewById(R.id.head_title);
		tx.setText(text);
		tx.setVisibility(View.VISIBLE);
	}

	//设置返回按钮
	protected void setBackListener(){
		RelativeLayout re = (RelativeLayout) findViewById(R.id.back_btn);
		re.setVisibility(View.VISIBLE);
		// The click runs the overridden finish, so the keyboard is hidden and the slide-out
		// animation plays.
		re.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	protected void setRightText(String text){
		TextView tx = (TextView) findViewById(R.id.right_btn_text);
		tx.setVisibility(View.VISIBLE);
		tx.setText(text);
	}
	
	/**
	 * Always appends '?', so url must not already have a query; e.g. current 2 gives url + "?" +
	 * PAGE + "=2&" + PER_PAGE + "=" + PAGESIZE.
	 */
	public static String buildUrl(int current,String url){ 
		url = url + "?"+NetRestClient.PAGE
				+"="+current
				+"&"
				+NetRestClient.PER_PAGE
				+"="
				+NetRestClient.PAGESIZE;
		
		return url;
	}
	
	//WebView初始化
	protected void InitWebView(WebView webView){
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * <br>功能：退出对话框处理
	 * <br>描述：
	 */
	private final DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		// Dismisses the dialog on the back key's down event and returns false, so the key event is
		// not consumed.
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				dialog.dismiss();
			}
			return false;
		}
	};
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Null when the broadcast has no tag array; the check below then ignores it.
			String[] mStrings =  intent.getStringArrayExtra(ACTIVITY_FLA);
			
			if(mStrings != null&& mStrings.length>0){
				for (int i = 0; i < mStrings.length; i++) {
					if(activity_fla.equals(mStrings[i]))
						finish();
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		// finishReceiver is final and set at construction, so this check always passes.
		if(finishReceiver!=null)
			unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
	@Override
	public void finish() {
		// Hides the soft keyboard through the decor view's window token before the screen goes
		// away.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		if (imm != null) { 
		    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); 
		} 
		 super.finish();
		// The slide animation is set right after super.finish so that it applies to this exit.
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_right);
		
	}
	
	/**
	 * true goes through the keyboard-hiding finish with the slide animation; false skips hiding
	 * the keyboard and fades out instead.
	 */
	public void finish(boolean is){
		if(is)finish();
		else{
			super.finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	public void ShowLoading(){
		Intent intent = new Intent(mContext,LoadingActivity.class);
		startActivity(intent);
	}

	public void ShowLoading(boolean isCenter){
		Intent intent = new Intent(mContext, LoadingActivity.class);
		startActivity(intent);
		// Same as ShowLoading, but with a slide-in-from-right animation.
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
	}
	
	public void finishLoading(){
		// LoadingActivity's static reference to the current loading screen; null when none is
		// open.
		if(LoadingActivity.LoadActivty!=null){
			LoadingActivity.LoadActivty.finish();
			// Passing 0 for both animations closes the loading screen without a transition.
			overridePendingTransition(0,0);
		}
	}
	
	
	protected void finishActivity(String[] activity_flas){
		// The broadcast also reaches this screen's own receiver, so it closes too if its tag is in
		// the array.
		Intent i = new Intent(ACTIVITY_FINISH);
		i.putExtra(ACTIVITY_FLA, activity_flas);
		sendBroadcast(i);
	}

}

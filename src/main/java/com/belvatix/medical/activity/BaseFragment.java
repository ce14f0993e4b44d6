/*
 * Base for fragments that keeps the host activity from onAttach and gives toast and header
 * helpers. It adds the slide transition to every activity start and reports page start and end to
 * the analytics agents under one fixed name.
 */
package com.belvatix.medical.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import androidx.activity.ComponentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.belvatix.medical.http.NetRestClient;

public class BaseFragment extends Fragment {
	protected Activity mActivity;
	protected ImageLoader mImageLoader;// 管理器
	protected DisplayImageOptions options;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity stays null until attach, so showToast and both start overrides need an
		// attached fragment.
		mActivity = activity;
	}

	public void setTranslucentStatus(Activity activity) {
		// The cast throws ClassCastException when the host is not a ComponentActivity.
		CopyOfBaseActivity.setTranslucentStatus(activity, (ComponentActivity) activity);
	}

	public void showToast(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	}

	protected void setHeadTitle(String title,View v) {
		TextView tvTitle = (TextView) v.findViewById(R.id.head_title);
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,R.anim.umeng_fb_slide_out_from_left);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		mActivity.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,R.anim.umeng_fb_slide_out_from_left);
	}

	public void onResume() {
		super.onResume();
		// Every subclass reports the same page name, so the analytics cannot tell the pages apart.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		StatService.onResume(this);		
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
		StatService.onPause(this);		
	}
	
	
    public static String buildUrl(int page,String url){
        // Builds the same string as BaseActivity.buildUrl, so url must not already hold a query.
        return url+"?"+NetRestClient.PAGE+"="+page+"&"+NetRestClient.PER_PAGE+"="+NetRestClient.PAGESIZE;
    }
}

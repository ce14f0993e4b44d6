/*
 * Wraps the ShareSDK one-key share panel. A showShare call fills the shared parameters, a
 * customize callback rewrites them for each target platform just before sending, and a listener
 * shows a toast with the outcome. On success the listener calls addPoint. addPoint posts index as
 * the point type to the server, stores the returned total in Globe.signModle and broadcasts
 * MineFragment.Type_Broad_ADD. The Activity given to the constructor is used for the panel, the
 * toasts, the request and the broadcast.
 */
package com.belvatix.medical.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.news.MineFragment;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the ShareSDK one-key panel and posts a point request of type index when a share completes.
 */
public class ShareUtils {
	/**
	 * Sent unchanged as the "type" field of every point request from this instance.
	 */
	int index;
	Activity act;
	public ShareUtils(int index,Activity act) {
		this.index = index;
		this.act = act;
		
	}
	
	
	/**
	 * Text is empty, so platforms get only title, image and link.
	 */
	public void showShare(String url,String title,String imageUrl) {
		final OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();		
		oks.setTitle(title);
		oks.setText("");
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo(title,url));
		oks.setCallback(new actionListener());
		oks.show(act);
		 act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	/**
	 * The panel's title, text and image are fixed here. The caller's title reaches only
	 * ShareContentCustomizeDemo, which puts it into the moments title and the Weibo text.
	 */
	public void showShare(String url,String title) {
		final OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();		
		oks.setTitle("尿大夫");
		oks.setText("「尿大夫」专注尿常规健康，赶快下载吧～");
		// The image is the fixed path system/lg.png under NetRestClient.SHARE_IMAGE_URL.
		oks.setImageUrl(NetRestClient.SHARE_IMAGE_URL+"system/lg.png");
		oks.setUrl(url);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo(title, url));
		oks.setCallback(new actionListener());
		oks.show(act);
		act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	/**
	 * Only a completed share earns points; errors and cancels just show a toast.
	 */
	class actionListener implements PlatformActionListener{

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			throwable.printStackTrace();
			Toast.makeText(act, "失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
			
			Toast.makeText(act, "分享成功", Toast.LENGTH_SHORT).show();
			addPoint();
		}
		
		@Override
		public void onCancel(Platform platform, int action) {
			
			Toast.makeText(act, "取消", Toast.LENGTH_SHORT).show();
		}
		 
    	 
     }
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
		 String title,url;
		
		 public ShareContentCustomizeDemo(String title,String url) {
			this.title = title;
			this.url = url;
		}
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
	        if (WechatMoments.NAME.equals(platform.getName())) 
	        {
				paramsToShare.setTitle(title);
	        
			}
		    if (Wechat.NAME.equals(platform.getName())) {
		    	
				paramsToShare.setText("");
				
			}
		    if(QQ.NAME.equals(platform.getName())){
				paramsToShare.setTitleUrl(url);
		    }
		    if(QZone.NAME.equals(platform.getName())){
		    	  paramsToShare.setTitle("尿大夫");
				  paramsToShare.setSite("尿大夫");
				  paramsToShare.setSiteUrl(url);
				  paramsToShare.setTitleUrl(url);
				  
		    }
		    // Weibo gets an empty title, and its text is the title with the link appended directly
		    // after it, with no separator.
		    if(SinaWeibo.NAME.equals(platform.getName())){
				paramsToShare.setTitle("");
				paramsToShare.setText(title+url);
		    }
		}
	 }
	
	/**
	 * Called from onComplete, after the success toast has already been shown, whatever the
	 * request's outcome.
	 */
	private void addPoint(){
		RequestParams params = new RequestParams();
		params.put("type", index);
		NetRestClient.post(act, NetRestClient.interface_point_add, params, new MyHttpResponseHendler(act){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A response that CommonUtil.isSuccess rejects ends here without touching the
					// stored coins.
					if (!CommonUtil.isSuccess(act, response)) {						
						return;
					}
					JSONObject data = response.getJSONObject("data");
					String point = data.getString("allpoint");
					// When Globe.signModle is null, the new total is discarded and no broadcast is
					// sent.
					if (Globe.signModle != null) {
						Globe.signModle.setCoins(point);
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
}

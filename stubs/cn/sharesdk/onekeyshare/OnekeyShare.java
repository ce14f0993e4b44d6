// Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare). There is no panel or
// network here: show() shares to the platform the user would pick (the one set by choosePlatform(), else the
// first panel platform not hidden), lets the customize callback adjust the content, records the result
// (lastSharedPlatform, lastShared) and reports onComplete to the callback, or onCancel while cancelShares is set
// (the user backs out of the platform's page).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

	private static final String[] PANEL = { Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME, QZone.NAME };

	private static String chosenPlatform;
	/** For tests: shares are cancelled by the user after the platform was picked. */
	public static boolean cancelShares;
	/** The platform and content of the last share made through show(). */
	public static String lastSharedPlatform;
	public static Platform.ShareParams lastShared;

	private final Platform.ShareParams params = new Platform.ShareParams();
	private final List<String> hidden = new ArrayList<String>();
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	/** For tests: the platform name picked in the next panels (null: the first platform shown). */
	public static void choosePlatform(String name) {
		chosenPlatform = name;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void addHiddenPlatform(String name) {
		hidden.add(name);
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void show(Context context) {
		String name = chosenPlatform;
		if (name == null || hidden.contains(name)) {
			name = null;
			for (String p : PANEL) {
				if (!hidden.contains(p)) {
					name = p;
					break;
				}
			}
		}
		Platform platform = ShareSDK.getPlatform(name);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(params.getTitle());
		sp.setTitleUrl(params.getTitleUrl());
		sp.setText(params.getText());
		sp.setImageUrl(params.getImageUrl());
		sp.setImagePath(params.getImagePath());
		sp.setUrl(params.getUrl());
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, sp);
		}
		lastSharedPlatform = name;
		lastShared = sp;
		if (callback != null && cancelShares) {
			callback.onCancel(platform, Platform.ACTION_SHARE);
		} else if (callback != null) {
			callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}

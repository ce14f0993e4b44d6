/*
 * Static helpers shared across the app's screens: toasts, server reply checks, input patterns,
 * time formatting, permissions, update checks, logout, chat logins and sharing. isSuccess is the
 * common gate for JSON replies and is reused by UpdateVer and fixSystem. Several helpers read or
 * reset the shared session in Globe, and lastClickTime is the only state held in this class.
 */
package com.belvatix.medical.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.belvatix.medical.activity.PermissionActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.ResultFragment;
import com.belvatix.medical.activity.UpdateActivity;
import com.belvatix.medical.activity.news.MainCheckFragment;
import com.belvatix.medical.activity.news.MineFragment;
import com.belvatix.medical.activity.news.StoreActivity;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.SignModle;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * App-wide helpers. Times handed to the format methods are Unix seconds, as the server sends them.
 */
public class CommonUtil {

	/**
	 * Static, so every isFastClick caller shares it: a tap on one screen can make a tap on another
	 * within the second count as fast.
	 */
	private static long lastClickTime = 0;

	public static void ShowToast(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public static void ShowToast(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * status 0 is success; otherwise the server's message is shown.
	 */
	public static boolean isSuccess(Context ctx, JSONObject response) {
		// A null reply counts as failure and shows no toast.
		if (response == null) {
			return false;
		}
		// A missing status reads as -1 and so fails.
		if (response.optInt("status", -1) == 0) {
			return true;
		}
		// An empty or missing message shows nothing, so such a failure is silent.
		String message = response.optString("message");
		if (!isEmpty(message)) {
			ShowToast(ctx, message);
		}
		return false;
	}

	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	public static boolean isMobile(String text) {
		// Eleven digits, a leading 1 and a second digit from 3 to 9: 13812345678 passes,
		// 12812345678 fails, and spaces or a country code fail.
		return text != null && text.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isCheckLogin(Context ctx) {
		// Login is judged only by Globe.userModle being set, which logout clears.
		return Globe.userModle != null;
	}

	/**
	 * True when the previous call was less than a second ago.
	 */
	public static boolean isFastClick() {
		long now = System.currentTimeMillis();
		// Every call updates lastClickTime, even a fast one, so calls 800 ms apart keep counting
		// as fast for as long as they continue.
		boolean fast = now - lastClickTime < 1000;
		lastClickTime = now;
		return fast;
	}

	public static int getWindowsWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowsHight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context ctx, int dp) {
		return DensityUtil.dip2px(ctx, dp);
	}

	public static String getVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty version is what UpdateVer then sends to the server.
			return "";
		}
	}

	private static String format(long seconds, String pattern) {
		// Seconds become milliseconds for Date, e.g. 90 becomes 90000; a new SimpleDateFormat is
		// made per call and formats in the device's default time zone.
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	public static String formatTime(long seconds) {
		return format(seconds, "yyyy-MM-dd HH:mm");
	}

	public static String formatTime(long seconds, String pattern) {
		return format(seconds, pattern);
	}

	public static String formatDate(long seconds) {
		return format(seconds, "yyyy-MM-dd");
	}

	public static String formatTimeChart(long seconds) {
		return format(seconds, "MM-dd");
	}

	/**
	 * Time since the moment: minutes or hours within a day, the date in the pattern after that.
	 */
	public static String formatDuring(long seconds, String pattern) {
		// during is in seconds and divisions truncate: 3599 gives 59分钟前, 5400 gives 1小时前; a moment
		// in the future makes during negative and reads 刚刚.
		long during = System.currentTimeMillis() / 1000 - seconds;
		if (during < 60) {
			return "刚刚";
		} else if (during < 60 * 60) {
			return during / 60 + "分钟前";
		} else if (during < 24 * 60 * 60) {
			return during / (60 * 60) + "小时前";
		}
		return format(seconds, pattern);
	}

	/**
	 * The query parameters of a URL.
	 */
	public static Map<String, String> URLRequest(String url) {
		// Splits what follows the first '?' on '&' and keeps pairs whose name is non-empty; values
		// are not URL-decoded and a repeated name keeps its last value, e.g. "a?x=1&x=2&=3&y"
		// gives {x=2}.
		Map<String, String> map = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start < 0) {
			return map;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	public static boolean cameraIsCanUse() {
		try {
			// Opening the camera is the test: Camera.open returns null on a device without a
			// back-facing camera, and any exception, such as the camera being in use, also gives
			// false; a camera that opens is released at once.
			Camera camera = Camera.open();
			if (camera == null) {
				return false;
			}
			camera.release();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Whether photos may be read, by the same permission PermissionActivity asks for.
	 */
	public static boolean verifyStoragePermissions(Context ctx) {
		String permission;
		// API 34 and up checks partial photo access, 33 the image read permission, and older
		// levels write access to external storage.
		if (Build.VERSION.SDK_INT >= 34) {
			permission = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
		} else if (Build.VERSION.SDK_INT >= 33) {
			permission = Manifest.permission.READ_MEDIA_IMAGES;
		} else {
			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}
		return PermissionChecker.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void openStoragePermissions(Activity ctx) {
		Intent intent = new Intent(ctx, PermissionActivity.class);
		intent.putExtra("target", "storage");
		ctx.startActivity(intent);
	}

	public static void getAppDetailSettingIntent(Context ctx) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", ctx.getPackageName(), null));
		// NEW_TASK lets a context that is not an Activity start the settings screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Asks the record pages to reload.
	 */
	public static void sentAddBroadcast(Context ctx) {
		Intent intent = new Intent();
		// Only receivers registered for this action react.
		intent.setAction(ResultFragment.Type_Broad_ADD);
		ctx.sendBroadcast(intent);
	}

	/**
	 * Clears the session and tells the open screens.
	 */
	public static void logout(Context ctx) {
		// In-memory session first, then stored preferences and web cookies, then the broadcasts,
		// so screens reacting to them already find a logged-out state; signModle becomes a fresh
		// empty instance rather than null.
		Globe.userModle = null;
		Globe.setFamilyLists(null);
		Globe.defaultPersonModle = null;
		Globe.signModle = new SignModle();
		Globe.usertoken = null;
		Globe.userid = 0;
		Globe.isInstitutionalUser = false;
		SharedPrefsUtil.clear(ctx);
		CookieManager.getInstance().removeAllCookie();
		// One Intent is reused with a new action before each send; each sendBroadcast delivers the
		// action set at the time of that call.
		Intent intent = new Intent();
		intent.setAction(MineFragment.Type_Broad_ADD);
		ctx.sendBroadcast(intent);
		intent.setAction(MainCheckFragment.Type_Broad_ADD);
		ctx.sendBroadcast(intent);
		intent.setAction(StoreActivity.Type_Broad_Logout);
		ctx.sendBroadcast(intent);
	}

	/**
	 * Asks the server for the newest version and opens UpdateActivity when it is newer. An
	 * automatic check stays quiet once the user declined the prompt; a manual one also says when
	 * there is nothing new.
	 */
	public static void UpdateVer(final Activity ctx, final boolean manual) {
		// An automatic check is skipped if either flag is false: one keyed by the current
		// Globe.VerNumber as a string, or Key_Notify_UpdateVer; both read true when never stored.
		if (!manual && (!SharedPrefsUtil.getValue(ctx, Globe.VerNumber + "", true)
				|| !SharedPrefsUtil.getValue(ctx, SharedPrefsUtil.Key_Notify_UpdateVer, true))) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("system", Globe.VerSystem);
		params.put("version", getVersion(ctx));
		params.put("version_number", Globe.VerNumber);
		NetRestClient.post(ctx, NetRestClient.interface_update_getversion, params,
				new MyHttpResponseHendler(ctx) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// isSuccess has already shown any server message.
						if (!isSuccess(ctx, response)) {
							return;
						}
						JSONObject data = response.optJSONObject("data");
						// optInt gives 0 for a missing version_number, so that case ends here as
						// not newer, as does any number equal to or below the installed one.
						if (data == null || data.optInt("version_number") <= Globe.VerNumber) {
							if (manual) {
								ShowToast(ctx, "已是最新版本");
							}
							return;
						}
						Intent intent = new Intent(ctx, UpdateActivity.class);
						// The whole data object travels as the Intent's action string for
						// UpdateActivity to read.
						intent.setAction(data.toString());
						ctx.startActivity(intent);
					}
				});
	}

	/**
	 * Asks the system service whether it is up; when it is not, its message is shown.
	 */
	public static void fixSystem(final Activity ctx) {
		NetRestClient.post4Sysytem(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The result is ignored; isSuccess runs only for its toast on failure.
				isSuccess(ctx, response);
			}
		});
	}

	public static void initUserType(Context ctx, TextView type, int usertype) {
		// Codes 1 and 2 show a labelled badge, 0 hides the view but keeps its space, and any other
		// code leaves the view as it was.
		switch (usertype) {
		case 0:
			type.setVisibility(View.INVISIBLE);
			break;
		case 1:
			type.setVisibility(View.VISIBLE);
			type.setText("达人");
			type.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.page_type_star));
			break;
		case 2:
			type.setVisibility(View.VISIBLE);
			type.setText("医生");
			type.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.page_type_doctor));
			break;
		}
	}

	/**
	 * Customer service chat; the account is the user id * 2 + 88888.
	 */
	public static void kefu(final Activity ctx) {
		if (ChatClient.getInstance().isLoggedInBefore()) {
			DemoHelper.toChatActivity(ctx);
			return;
		}
		// Globe.userModle must be set, since getUid is called on it; uid 5 gives account "88898".
		// On error code 204 registerAccount is called and the chat screen is not opened.
		ChatClient.getInstance().login(Globe.userModle.getUid() * 2 + 88888 + "",
				SafeUtils.getMD5("123456"), new Callback() {
					@Override
					public void onSuccess() {
						DemoHelper.toChatActivity(ctx);
					}

					@Override
					public void onError(int code, String error) {
						Log.e("Tag", "登录失败:" + code + error);
						if (204 == code) {
							DemoHelper.registerAccount();
						}
					}

					@Override
					public void onProgress(int progress, String status) {
					}
				});
	}

	/**
	 * Signs the logged-in user in to JMessage IM.
	 */
	public static void loginJmessage() {
		// userid 0 means nobody is logged in, as logout sets it, so no login is attempted.
		if (Globe.userid == 0) {
			return;
		}
		JMessageClient.login(String.valueOf(Globe.userid), SafeUtils.getMD5("123456"), new BasicCallback() {
			@Override
			public void gotResult(int code, String message) {
				Log.i("TAG", "JMessage login " + code + " " + message);
			}
		});
	}

	public static void showShare(Activity ctx, String url, String title) {
		// Uses the default share image under SHARE_IMAGE_URL.
		showShare(ctx, url, title, NetRestClient.SHARE_IMAGE_URL + "system/lg.png");
	}

	public static void showShare(Activity ctx, String url, String title, String imageUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setImageUrl(imageUrl);
		// The title doubles as the share text.
		share(oks, ctx, url, title, title);
	}

	/**
	 * Shares a link through the given, possibly pre-set, share sheet.
	 */
	public static void showShare(OnekeyShare oks, Activity ctx, String url, String title) {
		share(oks, ctx, url, title, title);
	}

	public static void showPageShare(Activity ctx, String url, String title, String text) {
		OnekeyShare oks = new OnekeyShare();
		oks.setImageUrl(NetRestClient.SHARE_IMAGE_URL + "system/lg.png");
		share(oks, ctx, url, title, text);
	}

	private static void share(OnekeyShare oks, Activity ctx, String url, String title, String text) {
		// Every link share ends here, with the same URL set both as the title link and the content
		// link.
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(text);
		oks.setUrl(url);
		oks.show(ctx);
	}

	public static void showInvateShare(Activity ctx, String url, String title) {
		showShare(ctx, url, title);
	}

	/**
	 * Shares a picture file with a text.
	 */
	public static void showHealthyShare(Activity ctx, String text, String imagePath) {
		OnekeyShare oks = new OnekeyShare();
		// Unlike share, no title or URL is set; only the text and a local image path.
		oks.disableSSOWhenAuthorize();
		oks.setText(text);
		oks.setImagePath(imagePath);
		oks.show(ctx);
	}
}

/*
 * Hosts the app's two-tab main screen: a bottom bar swaps a check fragment and a mine fragment
 * into one container, and broadcasts can switch tabs or trigger a refresh. On creation it restores
 * saved settings, loads the login state and profile data over the network, and then runs a chain
 * of dialogs in a fixed order: privacy consent, a one-time product-info notice, a network and
 * camera self-check, and a tutorial prompt. Third-party push, IM and share SDKs start only after
 * that chain ends. Most results are written into the shared `Globe` state, which the fragments
 * read after the broadcasts this activity sends. The activity also registers itself as the image
 * loader and downloader for the gallery library, using Picasso.
 */
package com.belvatix.medical.activity.news;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.palette.graphics.Palette;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.etiennelawlor.imagegallery.library.ImageGalleryFragment;
import com.etiennelawlor.imagegallery.library.activities.FullScreenImageGalleryActivity;
import com.etiennelawlor.imagegallery.library.activities.ImageGalleryActivity;
import com.etiennelawlor.imagegallery.library.adapters.FullScreenImageGalleryAdapter;
import com.etiennelawlor.imagegallery.library.adapters.ImageGalleryAdapter;
import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.zensaro.activity.NotificationClickEventReceiver;
import com.loopj.android.http.RequestParams;
import com.mob.MobSDK;
import com.squareup.picasso.Picasso;
import com.belvatix.medical.activity.BaseFragmentActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.http.CopyOfMyHttpResponseHendler;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.NetUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.belvatix.medical.widget.PrivacyTipDialog;
import com.belvatix.medical.widget.TipDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomMainActivity extends BaseFragmentActivity implements BottomNavigationBar.OnTabSelectedListener,
		ImageGalleryAdapter.ImageThumbnailLoader,FullScreenImageGalleryAdapter.FullScreenImageLoader,
		FullScreenImageGalleryAdapter.FullScreenImageDownloader{
	/**
	 * Created in onCreate with two items, and restyled afterwards through reflection in
	 * setBottomNavigationItem.
	 */
	private BottomNavigationBar btmBar;
	/**
	 * Set to true in onResume; being public and static, it can be read without a reference to this
	 * activity.
	 */
	public static boolean isForeground  = false;
	/**
	 * Action that HomeCastReceiver handles by rechecking the login and refreshing paper rights.
	 */
	public static String Type_Broad_ADD = "receiverCast";
	/**
	 * Action that makes HomeCastReceiver select tab 1.
	 */
	public static String Type_Broad_SkipHealthy = "Type_Broad_SkipHealthy";
	/**
	 * Action that makes HomeCastReceiver select tab 0.
	 */
	public static String Type_Broad_SkipCheck = "Type_Broad_SkipCheck";
	/**
	 * Action that, like Type_Broad_SkipHealthy, makes HomeCastReceiver select tab 1.
	 */
	public static String Type_Broad_SkipPage = "Type_Broad_SkipPage";
	HomeCastReceiver receiverCast;
	private PaletteColorType paletteColorType;
	/**
	 * List index matches the bottom-bar position, so position 0 is the check fragment and position
	 * 1 is the mine fragment; getFragments rebuilds it with new instances on every call.
	 */
	private ArrayList<Fragment> fragments;
	MineFragment mineFragment;
	MainCheckFragment mainCheckFragment;
	/**
	 * True for two seconds after the first back press; the timer task clears it, so only a second
	 * press inside that window exits.
	 */
	private boolean isExit = false;
	private Timer timer = null;
	private TimerTask timeTask = null;
	/**
	 * Wires the screen together. Settings and login come first, then the bar and fragments, and
	 * the dialog chain starts last, with ShowPrivacy.
	 */
	@Override
	protected void onCreate(Bundle savedInstancestate) {
		super.onCreate(savedInstancestate);
		setContentView(R.layout.new_mainactivity);
		btmBar = findViewById(R.id.bottom_navigation_bar);
		
		// Restores the member-search filter from preferences, defaulting to 0 or null when nothing
		// was saved.
		Globe.memberSearchModle.setDateCondition(SharedPrefsUtil.getValue(mContext,"search_dateCondition",0));
		Globe.memberSearchModle.setStartDate(SharedPrefsUtil.getValue(mContext, "search_startDate",null));
		Globe.memberSearchModle.setEndDate(SharedPrefsUtil.getValue(mContext, "search_endDate",null));
		Globe.memberSearchModle.setIsChecked(SharedPrefsUtil.getValue(mContext,"search_isChecked",0));
		// Push defaults to allowed when no preference is stored; Init3rdSDK reads this flag.
		Globe.isJiguangPushAllowed=SharedPrefsUtil.getValue(mContext,"Key_Push_Allowed",true);
		// Defaults to 2 here; getAppInfo may later overwrite it for institutional users.
		Globe.app_type= SharedPrefsUtil.getValue(mContext,LoginActivity3.Type_AppType,2);
		Globe.app_name= SharedPrefsUtil.getValue(mContext,LoginActivity3.Type_AppName,null);
		// Runs before the bar is configured, but btmBar is already found above, because the
		// logged-out branch sets the tab listener.
		isCheckLogin();
		// Registered here, and unregistered in onDestroy.
		initBroad();
		
		paletteColorType = PaletteColorType.DARK_MUTED;
		// Screen size is stored globally in pixels and in dip so that other screens can size views
		// without a context.
		Globe.screen_width_px = CommonUtil.getWindowsWidth(mContext);
		Globe.screen_height_px = CommonUtil.getWindowsHight(mContext);
		Globe.screen_width_dip = DensityUtil.px2dip(mContext, Globe.screen_width_px);
		Globe.screen_height_dip = DensityUtil.px2dip(mContext, Globe.screen_height_px);
		
		// Fixed mode with a static background; the two items are added in tab order, and position
		// 0 is selected to match setDefaultFragment.
		btmBar.setMode(BottomNavigationBar.MODE_FIXED);
		btmBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
		btmBar.addItem(new BottomNavigationItem(R.drawable.btm_main_checked, "检测").setInactiveIconResource(R.drawable.btm_main_normal)
				.setActiveColorResource(R.color.home_blue))
				.addItem(new BottomNavigationItem(R.drawable.btn_mine_checked, "我的").setInactiveIconResource(R.drawable.btn_mine_normal)
						.setActiveColorResource(R.color.home_blue))
				.setFirstSelectedPosition(0)
				.initialise();
		
		// Called after initialise(), so the tab container already holds the tab views it restyles:
		// 3 is the bottom padding, 32 dp the icon size and 14 dp the font size.
		setBottomNavigationItem(btmBar,3,32,14);
		btmBar.setBarBackgroundColor(R.color.grav_btn_text);
		timer = new Timer();
		// Builds new fragment instances again, replacing any set up by isCheckLogin, and then
		// shows position 0.
		fragments =getFragments();
		setDefaultFragment();
		btmBar.setTabSelectedListener(this);
		// Starts the startup dialog chain. Each later step runs from the previous step's dialog
		// callback, not from here.
		ShowPrivacy();
		CommonUtil.UpdateVer(mContext,false);
		GetSystemConfig();
		

		// The gallery library keeps these loaders statically, so its screens load thumbnails and
		// full images through this activity's Picasso methods.
		ImageGalleryActivity.setImageThumbnailLoader(this);
		ImageGalleryFragment.setImageThumbnailLoader(this);
		FullScreenImageGalleryActivity.setFullScreenImageDownloader(this);
		FullScreenImageGalleryActivity.setFullScreenImageLoader(this);
	}

	//获取系统设置
	private void GetSystemConfig() {
		// Posts with no parameters. A non-zero "status" shows the server's message and stores
		// nothing.
		RequestParams params = new RequestParams();
		NetRestClient.post(this, NetRestClient.interface_setting_config, params, new MyHttpResponseHendlerDialog(this, dialog) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// CommonUtil.isSuccess is checked first; the status field is then checked again
				// here.
				if (!CommonUtil.isSuccess(mContext, response))
					return;
				try {
					int state = response.getInt("status");
					if(state!=0){
						showToast(response.getString("message"));
						return;
					}
					// Reads "ndftype" and "ndfurl" from data.kefu into the shared system config. A
					// missing key throws JSONException, which is only logged.
					JSONObject kefu = response.getJSONObject("data").getJSONObject("kefu");
					Globe.sysConfigModle.setKefuType(kefu.getInt("ndftype"));
					Globe.sysConfigModle.setKefuUrl(kefu.getString("ndfurl"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * First step of the chain. A first run shows the privacy dialog; otherwise it goes straight to
	 * SelfCheck.
	 */
	private void ShowPrivacy() {
		// The key defaults to true, so the dialog appears until the user accepts once.
		if(SharedPrefsUtil.getFirstEnter(mContext,"key_show_privacy",true)) {
			PrivacyTipDialog dialog = new PrivacyTipDialog(this);
			dialog.setDialogListener(new PrivacyTipDialog.DialogListener() {
				@Override
				public void onSure() {
					// Written before SelfCheck runs, so that Init3rdSDK, at the end of the chain,
					// sees consent as given.
					SharedPrefsUtil.putFirstEnter(BottomMainActivity.this,"key_show_privacy",false);
					SelfCheck();
				}

				@Override
				public void onCancel() {
					// Declining closes the activity, and none of the later steps run.
					BottomMainActivity.super.finish();
				}
			});
			dialog.show();
		}
		else {
			SelfCheck();
		}
	}

	/**
	 * Second step. While "check_info" is still true it fetches product info and shows it once;
	 * after that it goes straight to permissionCheck.
	 */
	private void SelfCheck(){
		if(SharedPrefsUtil.getValue(BottomMainActivity.this,"check_info",true)) {
			RequestParams params = new RequestParams();
			NetRestClient.post(this, NetRestClient.interface_get_productinfo, params, new MyHttpResponseHendlerDialog(this, dialog) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// On success the product name, version and certificate are cached, so later
					// notices and failed fetches can show the last values received.
					if (CommonUtil.isSuccess(mContext, response)) {
						Globe.productInfoModle = AnalysisJsonUtils.getProductInfoModle(mContext, response);

						SharedPrefsUtil.putValue(mContext, "product_name", Globe.productInfoModle.getName());
						SharedPrefsUtil.putValue(mContext, "product_version", Globe.productInfoModle.getVersion());
						SharedPrefsUtil.putValue(mContext, "procduct_certificate", Globe.productInfoModle.getCertificate());
					}
					// Runs whether or not the response passed isSuccess, so the chain continues
					// either way.
					ShowVersionInfo();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					// A network failure still shows the notice, using cached or default values, so
					// the chain does not stall.
					ShowVersionInfo();
				}
			});
		}
		else{
			permissionCheck();
		}
	}

	/**
	 * Shows the cached product fields, or built-in defaults when none are cached, and clears
	 * "check_info" so that this notice appears only once. Its confirm button leads on to
	 * permissionCheck.
	 */
	private void ShowVersionInfo() {
		String name = SharedPrefsUtil.getValue(BottomMainActivity.this, "product_name", "智能手机尿液分析检测系统");
		String version = SharedPrefsUtil.getValue(BottomMainActivity.this, "product_version", "V4");
		String cert = SharedPrefsUtil.getValue(BottomMainActivity.this, "procduct_certificate", "123");
		// Cleared before the dialog is shown, so the notice is not shown again even if the app
		// closes with the dialog still open.
		SharedPrefsUtil.putValue(BottomMainActivity.this,"check_info",false);
		String content = "产品名称:" + name + "\n发布版本:" + version + "\n注册证号:" + cert;
		TipDialog dialog = new TipDialog(this);
		dialog.setTitle("产品注册信息").setMsg(content).setCancelButtonVisible(false)
				.setDialogListener(new TipDialog.DialogListener() {
					@Override
					public void onSure() {
						permissionCheck();
					}

					@Override
					public void onCancel() {

					}
				}).show();
	}

	/**
	 * Third step. It tests network reachability and the camera permission, and builds a pass or
	 * fail message. With both checks failing, the message lists both problems, the network line
	 * first.
	 */
	private void permissionCheck() {
		boolean net = NetUtils.hasNetwork(this);
		boolean camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		List<String> mPermissionList = new ArrayList<>();
		mPermissionList.add(Manifest.permission.CAMERA);
		String msg = "自检通过";
		// Only a failing check replaces the pass text; each failing check then appends its own
		// line.
		if(!net || !camera){
			msg = "自检不通过:\n";
			if(!net){
				msg+="\t网络状态异常. \n";
			}
			if(!camera) {
				msg += "使用前请开启相机权限. (用于试纸光谱分析) \n";
			}
		}

		TipDialog dialog = new TipDialog(this);
		dialog.setTitle("自检提示").setCancelButtonVisible(false).setMsg(msg).setSureText("确定")
				.setDialogListener(new TipDialog.DialogListener() {
					@Override
					public void onSure() {
						showCourse();
						Init3rdSDK();
					}

					@Override
					public void onCancel() {
						CommonUtil.ShowToast(BottomMainActivity.this,getResources().getString(R.string.privacy_alert));
						showCourse();
						Init3rdSDK();
					}
				}).show();
	}

	/**
	 * Starts the push, IM and share SDKs. It does nothing until privacy consent is stored as
	 * given, and each SDK group starts at most once per process because of the Globe flags.
	 */
	private void Init3rdSDK() {
		// Same key that ShowPrivacy writes; false means the user has accepted.
		if(!SharedPrefsUtil.getFirstEnter(mContext,"key_show_privacy",true)){
			// Needs both the stored push preference and no earlier start; isJiguangInited is set
			// below, after the receiver is registered.
			if(Globe.isJiguangPushAllowed&&!Globe.isJiguangInited) {
				JPushInterface.setDebugMode(false);
				JCoreInterface.setWakeEnable(BottomMainActivity.this, false);
				JPushInterface.init(BottomMainActivity.this);
				String registrationID = JPushInterface.getRegistrationID(BottomMainActivity.this);
				Log.i("TAG","注册成功 registrationID:"+registrationID);
				JMessageClient.setDebugMode(true);
				JMessageClient.init(getApplicationContext(), true);
				/**
				 设置Notification提示方式 之：
				 1 表示有声音
				 2 表示有震动
				 3 表示有声音和震动
				 */
				JMessageClient.setNotificationFlag(7);
				//注册消息点击事件广播接收器
				new NotificationClickEventReceiver(getApplicationContext());
				// Marked here, before the IM login and the device report, so a later call skips
				// the whole block even if those steps fail.
				Globe.isJiguangInited = true;
				CommonUtil.loginJmessage();//极光IM登录
				initMobile();
			}
			// Reports the policy grant to MobSDK only when sharing is allowed, and only once.
			if(Globe.isMobShareAllowed&&!Globe.isMobInited){
				MobSDK.submitPolicyGrantResult(true);
				Globe.isMobInited=true;
			}
		}
	}

	/**
	 * Shows a tutorial suggestion that cannot be dismissed by touching outside it. Its one button
	 * opens the course page in WebActivity with the header hidden.
	 */
	private void showCourse() {
		if(SharedPrefsUtil.getFirstEnter(mContext,"KEY_TEACH_ACTIVITY",true)) {
			AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("强烈建议")
					.setMessage("使用前请查看使用教程，确保您已熟练掌握操作方法")
					.setNegativeButton("查看教程", (dialogInterface, i) -> {
						// The course URL plus the general request parameters is passed as the
						// intent action, which WebActivity is expected to read.
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("hide_head", "yes");
						intent.setAction(NetRestClient.webCourseUrl + Globe.GetGeneralRequestParams());
						startActivity(intent);
						dialogInterface.dismiss();
					}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * Loads the saved user id, type and login flag into Globe. A logged-out user (id 0) only gets
	 * the fragments set up. A logged-in user gets a profile fetch, whose success fans out to
	 * family members, app info, IM login, the device report and the gift check. Paper rights are
	 * fetched alongside.
	 */
	private void isCheckLogin() {
		Globe.userid = SharedPrefsUtil.getValue(this, LoginActivity3.Type_UserId, 0);
		Globe.isInstitutionalUser = SharedPrefsUtil.getValue(this,LoginActivity3.Type_UserType,false);
		Globe.isLoginChecked = SharedPrefsUtil.getValue(this,LoginActivity3.Type_LoginCheck,false);
		// A user id of 0 means no login is stored; the user is treated as personal, and no request
		// is made.
		if (Globe.userid == 0) {
			Globe.isInstitutionalUser = false;
			fragments =getFragments();
			setDefaultFragment();
			btmBar.setTabSelectedListener(this);
			return;
		}
		// The token is restored before any request is posted, since the requests below follow it.
		Globe.usertoken = SharedPrefsUtil.getValue(this, LoginActivity3.Type_UserToken, "");
		RequestParams params = new RequestParams();
		NetRestClient.post(this, NetRestClient.interface_family_getself, params, new MyHttpResponseHendlerDialog(this, dialog) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (!CommonUtil.isSuccess(mContext, response))
					return;
				Log.e("TAG",response.toString());
				Globe.userModle = AnalysisJsonUtils.getAutoUser(mContext, response);
				// These steps depend on Globe.userModle, so they run only after the profile is
				// parsed.
				getDefaultPersonModle();
				getAppInfo();
				CommonUtil.loginJmessage();
				initMobile();
				isShowGift();
			}
		});
		// Runs in parallel with the profile request, not after it.
		getPaperRights();

	}

	/**
	 * Fetches paper rights with type 0. Only success sets ispaperRightsInited, so onResume keeps
	 * retrying until one request succeeds.
	 */
	private void getPaperRights() {
		RequestParams params = new RequestParams();
		params.put("type",0);
		NetRestClient.post(this, NetRestClient.interface_get_paper_rights, params, new MyHttpResponseHendlerDialog(this, dialog) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (!CommonUtil.isSuccess(mContext, response))
					return;
				Globe.ispaperRightsInited=true;
				Globe.paperRights=AnalysisJsonUtils.getPaperRights(mContext,response);

			}
		});
	}

	/**
	 * Personal users get their family list; institutional users get the institution's member list.
	 */
	private void getDefaultPersonModle() {
		if (!Globe.isInstitutionalUser) {//个人
			getFamilyMembers();
		}
		else{//机构
			getInstitutionalMembers();
		}
	}

	/**
	 * Finds the first member marked family_default == 1, makes it the default person, and
	 * broadcasts so the check and mine fragments refresh. If no member is marked, nothing changes.
	 */
	private void getInstitutionalMembers() {
		RequestParams params = new RequestParams();
		String url = buildUrl(1, NetRestClient.interface_family_getmechanismlist);
		NetRestClient.post(mContext,url, params, new MyLoadHttpResponseHendler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("TAG","member list response");
				if (!CommonUtil.isSuccess(mContext, response))
					return;
				try {
					String data = response.getString("data");
					// A JSON null under "data" reads back as the string "null", so it is handled
					// before getJSONArray would throw.
					if("null".equals(data)){
						return;
					}
					JSONArray dataArray = response.getJSONArray("data");
					for(int i=0;i<dataArray.length();i++){
						JSONObject mem = dataArray.getJSONObject(i);
						// Members without the flag are skipped; the first match wins, because of
						// the return below.
						if(mem.has("family_default")&&mem.getInt("family_default")==1) {
							FamilyModle model = new FamilyModle();
							model.setName(mem.getString("family_name"));
							model.setIcon(mem.getString("family_headimgurl"));
							model.setFid(mem.getInt("family_id"));
							model.setIsDefault(mem.getInt("family_default"));
							model.setMobile(mem.getString("family_mobile"));
							model.setBirth(mem.getString("family_birth"));
							model.setHeight(mem.getString("family_height"));
							model.setWeight(mem.getString("family_weight"));
							model.setIsUser(mem.getInt("family_isuser"));
							model.setSex(mem.getInt("family_sex"));
							model.setChecked(mem.getInt("is_check"));
							if (mem.has("log_num"))
								model.setLogNum(mem.getInt("log_num"));
							if (mem.has("content")) {
								model.setUser_code_content(mem.getString("content"));
							}
							model.setAppId(mem.getInt("app_id"));
							if(mem.has("user_id")){
								model.setUid(mem.getInt("user_id"));
							}
							if(mem.has("app_user_id")){
								model.setAppUserId(mem.getInt("app_user_id"));
							}

							// Replaces any existing default person unconditionally, unlike
							// getFamilyMembers.
							Globe.defaultPersonModle = model;
							Intent ibc = new Intent();
							ibc.setAction(MainCheckFragment.Type_Broad_ResetDefault);
							sendBroadcast(ibc);
							ibc.setAction(MineFragment.Type_Broad_ADD);
							sendBroadcast(ibc);
							// Stops at the first default member, so later members marked default
							// are ignored.
							return;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}
	/**
	 * Loads a personal user's family list. It returns early without a token or for institutional
	 * users, and keeps an existing default person.
	 */
	private void getFamilyMembers() {
		if(CommonUtil.isEmpty(Globe.usertoken)){
			return;
		}
		if(Globe.isInstitutionalUser){
			return;
		}
		String url = NetRestClient.interface_family_getsfamily;
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext, url, params, new CopyOfMyHttpResponseHendler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Globe.setFamilyLists(AnalysisJsonUtils.getAutoFamily(mContext, response));
				// An existing default person is kept; the login family is used only when none is
				// set yet.
				if (Globe.defaultPersonModle == null) {
					Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(mContext, response);
				}
				// The same Intent is sent twice, with the action changed in between, to notify the
				// check fragment and then the mine fragment.
				Intent ibc = new Intent();
				ibc.setAction(MainCheckFragment.Type_Broad_ResetDefault);
				sendBroadcast(ibc);
				ibc.setAction(MineFragment.Type_Broad_ADD);
				sendBroadcast(ibc);
			}
		});
	}


	/**
	 * For institutional users only, copies the institution's app type, name, avatar, username and
	 * mobile from the response into Globe. Each field is applied only when present.
	 */
	private void getAppInfo(){
		if(!Globe.isInstitutionalUser)
			return;
		RequestParams params = new RequestParams();
		NetRestClient.post(this, NetRestClient.interface_family_mechanisminfo, params, new MyHttpResponseHendlerDialog(this, dialog) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (!CommonUtil.isSuccess(mContext, response))
					return;

				try {
					JSONObject info = response.getJSONObject("data");
					// Overrides the app_type and app_name restored from preferences in onCreate,
					// for this session only, since nothing is written back.
					if(info.has("app_type")){
						Globe.app_type = info.getInt("app_type");
					}
					if(info.has("app_name")){
						Globe.app_name = info.getString("app_name");
					}
					// The user fields are set only when the profile model exists; otherwise they
					// are skipped.
					if(info.has("avatar")&&Globe.userModle!=null)
						Globe.userModle.setHeadimgurl(info.getString("avatar"));
					if(info.has("username")&&Globe.userModle!=null){
						Globe.userModle.setNickname(info.getString("username"));
					}
					if(info.has("user_mobile")&&Globe.userModle!=null){
						Globe.userModle.setMobile(info.getString("user_mobile"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 设置设备信息
	 */
	private void initMobile() {
		// Needs the profile for user_id, and is skipped once a report has succeeded; it is called
		// both after the profile loads and from Init3rdSDK.
		if(Globe.userModle==null)
			return;
		if(Globe.isSendDeviceInfo)
			return;
		// Sends the app version, device model and brand, OS release, platform code 1 and the push
		// registration ID as devise_token.
		RequestParams params = new RequestParams();
		params.put("user_id", Globe.userModle.getUid());//用户id
		params.put("system", "android");
		params.put("app_version", CommonUtil.getVersion(mContext)); // 版本号
		params.put("mobile_model", android.os.Build.MODEL); // 设备型号
		params.put("mobile_brand", android.os.Build.BRAND); // 设备品牌
		params.put("system_version", android.os.Build.VERSION.RELEASE);
		params.put("platform", 1); // 平台 1安卓
		params.put("devise_token", JPushInterface.getRegistrationID(mContext)); // 设备token

		NetRestClient.post(mContext, NetRestClient.interface_site_mobilemessage, params, new MyHttpResponseHendler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Set only on success, so a failed report is sent again the next time either
				// caller reaches this point.
				Globe.isSendDeviceInfo=true;
			}
		});
	}
	
	/**
	 * 判断是否领取礼物
	 */
	private void isShowGift() {
		// Posts with no parameters; a gift_notice of 0 opens GiftAlarmActivity with a fade
		// transition.
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext, NetRestClient.interface_signin_giftjoin, params, new MyHttpResponseHendler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int notice = response.getJSONObject("data").getInt("gift_notice");
					// Any other value leaves the screen as it is; a missing field throws
					// JSONException, which is only logged.
					if(notice==0) {
						Log.e("TAG","isShowGift");
						startActivity(new Intent(mContext,GiftAlarmActivity.class));
						overridePendingTransition(R.anim.ease_fade_in, R.anim.ease_fade_out);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Shows fragment 0 in layFrame, matching the bar's first selected position; fragments must
	 * already be built.
	 */
	private void setDefaultFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The tab's own fragment, so that leaving the tab removes it.
		transaction.replace(R.id.layFrame, fragments.get(0));
		 transaction.commit();
	}
	
	   /**
	    * Creates new instances on each call and rebinds mainCheckFragment and mineFragment, so
	    * they always refer to the list's current entries.
	    */
	   private ArrayList<Fragment> getFragments(){
	        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
			mainCheckFragment = MainCheckFragment.newInstance("检测");
	        fragments.add(mainCheckFragment);
			mineFragment = MineFragment.newInstance("我的");
	        fragments.add(mineFragment);
	        return fragments;
	    }

	/**
	 * Replaces the container's contents with the fragment at the selected position; a position
	 * beyond the list, or a list not yet built, is ignored.
	 */
	@Override
	public void onTabSelected(int position){
		if (fragments != null) {
			if (position < fragments.size()) {
            FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			Fragment fragment = fragments.get(position);
			if (fragment.isAdded()){
				transaction.replace(R.id.layFrame, fragment);
			}else {
				// replace: selectTab() from a broadcast calls no onTabUnselected to remove the old tab
				transaction.replace(R.id.layFrame, fragment);
			}
			 // commitAllowingStateLoss lets the swap go through even when the activity's state has
			 // already been saved, for example when a broadcast arrives while the activity is in
			 // the background.
			 transaction.commitAllowingStateLoss();
	        }
	    }
	}
	
	/**
	 * Removes the fragment of the tab being left, with the same bounds and null guards as
	 * onTabSelected.
	 */
	@Override
	public void onTabUnselected(int position) {
		if (fragments != null) {
            if (position < fragments.size()) {
            FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
            Fragment fragment = fragments.get(position);
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            }
         }
	}

	
	@Override
	public void onTabReselected(int position) {
	}
	
	/**
	 * Two-press exit: the first press shows a hint and arms isExit; a second press within 2000 ms
	 * finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (isExit) {
			finish();
		} else {
			isExit = true;
			showToast("再按一次退出应用");
			timeTask = new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			};
			// The task runs on the Timer's thread and only clears the flag; a later first press
			// schedules a new task on the same timer.
			timer.schedule(timeTask, 2000);
		}
	}
	
	/**
	 * Marks the activity as being in the foreground and retries paper rights until a fetch has
	 * succeeded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(!Globe.ispaperRightsInited){
			getPaperRights();
		}
		isForeground = true;
	}


	/**
	 * Registers one receiver for all four action constants, through mContext.
	 */
	private void initBroad() {
		receiverCast = new HomeCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Type_Broad_ADD);
		filter.addAction(Type_Broad_SkipHealthy);
		filter.addAction(Type_Broad_SkipCheck);
		filter.addAction(Type_Broad_SkipPage);
		mContext.registerReceiver(receiverCast, filter);
	}
	/**
	 * Called by the full-screen gallery's download action; all the work is done in savePhoto.
	 */
	@Override
	public void downloadFullScreenImage(String imageUrl) {
		savePhoto(imageUrl);
	}
	/**
	 * Unregisters the receiver added in initBroad.
	 */
	@Override
	 protected void onDestroy() {
	 super.onDestroy();
		unregisterReceiver(receiverCast);
	}

	/**
	 * Routes the four broadcast actions. The three Skip actions call selectTab, which triggers
	 * onTabSelected through the bar's listener.
	 */
	class HomeCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Type_Broad_ADD rechecks the login and refreshes paper rights. The Skip actions
			// switch tabs by index, 0 being 检测 and 1 being 我的 (which holds 我的帖子).
			if (Type_Broad_ADD.equals(action)) {
				CommonUtil.isCheckLogin(mContext);
				getPaperRights();//更新试纸权限
			}
			else if(Type_Broad_SkipHealthy.equals(action)){
				btmBar.selectTab(1);
			}
			else if(Type_Broad_SkipCheck.equals(action)){
				btmBar.selectTab(0);
			}
			else if(Type_Broad_SkipPage.equals(action)){
				btmBar.selectTab(1);
			}
		}
	}

	/**
	 * Loads the image scaled to the given width, then picks a background color for bglinearLayout
	 * from the image's palette. An empty URL clears the view instead.
	 */
	@Override
	public void loadFullScreenImage(ImageView imageView, String imageUrl, int width, LinearLayout bglinearLayout) {
		if(!TextUtils.isEmpty(imageUrl)) {
			// A height of 0 in resize keeps the aspect ratio; for example, width 1080 on a
			// 2000×1000 image gives 1080×540.
			Picasso.with(imageView.getContext()).load(imageUrl).resize(width, 0).into(imageView, new com.squareup.picasso.Callback() {
				@Override
				public void onSuccess() {
					Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
					// Palette generation runs asynchronously, and the background is set in the
					// callback.
					Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
						public void onGenerated(Palette palette) {
							applyPalette(palette, bglinearLayout);
						}
					});
				}

				@Override
				public void onError() {

				}
			});
		} else {
			// Clearing the drawable keeps a recycled view from showing an older image.
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * Thumbnails are resized to a dimension×dimension square and center-cropped; an empty URL
	 * clears the view.
	 */
	@Override
	public void loadImageThumbnail(ImageView imageView, String imageUrl, int dimension) {
		if(!TextUtils.isEmpty(imageUrl)) {
			Picasso.with(imageView.getContext()).load(imageUrl).resize(dimension, dimension).centerCrop().into(imageView);
		} else {
			imageView.setImageDrawable(null);
		}
	}


	/**
	 * -1 from getBackgroundColor means no swatch was found, and the background is left unchanged.
	 */
	private void applyPalette(Palette palette, ViewGroup target) {
		int bgColor = getBackgroundColor(palette);
		if(bgColor != -1)
			target.setBackgroundColor(bgColor);
	}
	private void applyPalette(Palette palette, View view) {
		int bgColor = getBackgroundColor(palette);
		if(bgColor != -1)
			view.setBackgroundColor(bgColor);
	}
	/**
	 * Picks the first non-black swatch, in an order set by paletteColorType. A missing swatch
	 * reads as 0x000000, so it falls through to the next one, and -1 is returned when all six are
	 * missing.
	 */
	private int getBackgroundColor(Palette palette) {
		int bg = -1;

		// 0x000000 is passed as the default, so it stands for a missing swatch in every comparison
		// below.
		int vibrantColor = palette.getVibrantColor(0x000000);
		int lightVibrantColor = palette.getLightVibrantColor(0x000000);
		int darkVibrantColor = palette.getDarkVibrantColor(0x000000);

		int mutedColor = palette.getMutedColor(0x000000);
		int lightMutedColor = palette.getLightMutedColor(0x000000);
		int darkMutedColor = palette.getDarkMutedColor(0x000000);

		// paletteColorType is only ever set to DARK_MUTED, in onCreate. For example, with no dark
		// muted swatch but a muted one present, the muted color is returned.
		if(paletteColorType!=null) {
			switch (paletteColorType) {
				case VIBRANT:
					if (vibrantColor != 0x000000) {
						bg = vibrantColor;
					} else if (lightVibrantColor != 0x000000) {
						bg = lightVibrantColor;
					} else if (darkVibrantColor != 0x000000) {
						bg = darkVibrantColor;
					} else if (mutedColor != 0x000000) {
						bg = mutedColor;
					} else if (lightMutedColor != 0x000000) {
						bg = lightMutedColor;
					} else if (darkMutedColor != 0x000000) {
						bg = darkMutedColor;
					}
					break;
				case LIGHT_VIBRANT:
					if (lightVibrantColor != 0x000000) {
						bg = lightVibrantColor;
					} else if (vibrantColor != 0x000000) {
						bg = vibrantColor;
					} else if (darkVibrantColor != 0x000000) {
						bg = darkVibrantColor;
					} else if (mutedColor != 0x000000) {
						bg = mutedColor;
					} else if (lightMutedColor != 0x000000) {
						bg = lightMutedColor;
					} else if (darkMutedColor != 0x000000) {
						bg = darkMutedColor;
					}
					break;
				case DARK_VIBRANT:
					if (darkVibrantColor != 0x000000) {
						bg = darkVibrantColor;
					} else if (vibrantColor != 0x000000) {
						bg = vibrantColor;
					} else if (lightVibrantColor != 0x000000) {
						bg = lightVibrantColor;
					} else if (mutedColor != 0x000000) {
						bg = mutedColor;
					} else if (lightMutedColor != 0x000000) {
						bg = lightMutedColor;
					} else if (darkMutedColor != 0x000000) {
						bg = darkMutedColor;
					}
					break;
				case MUTED:
					if (mutedColor != 0x000000) {
						bg = mutedColor;
					} else if (lightMutedColor != 0x000000) {
						bg = lightMutedColor;
					} else if (darkMutedColor != 0x000000) {
						bg = darkMutedColor;
					} else if (vibrantColor != 0x000000) {
						bg = vibrantColor;
					} else if (lightVibrantColor != 0x000000) {
						bg = lightVibrantColor;
					} else if (darkVibrantColor != 0x000000) {
						bg = darkVibrantColor;
					}
					break;
				case LIGHT_MUTED:
					if (lightMutedColor != 0x000000) {
						bg = lightMutedColor;
					} else if (mutedColor != 0x000000) {
						bg = mutedColor;
					} else if (darkMutedColor != 0x000000) {
						bg = darkMutedColor;
					} else if (vibrantColor != 0x000000) {
						bg = vibrantColor;
					} else if (lightVibrantColor != 0x000000) {
						bg = lightVibrantColor;
					} else if (darkVibrantColor != 0x000000) {
						bg = darkVibrantColor;
					}
					break;
				case DARK_MUTED:
					if (darkMutedColor != 0x000000) {
						bg = darkMutedColor;
					} else if (mutedColor != 0x000000) {
						bg = mutedColor;
					} else if (lightMutedColor != 0x000000) {
						bg = lightMutedColor;
					} else if (vibrantColor != 0x000000) {
						bg = vibrantColor;
					} else if (lightVibrantColor != 0x000000) {
						bg = lightVibrantColor;
					} else if (darkVibrantColor != 0x000000) {
						bg = darkVibrantColor;
					}
					break;
			}
		}

		return bg;
	}

	/**
	 * Saves a remote image to external storage. It returns early when storage is not mounted or
	 * the URL is empty, and shows a toast only when the save succeeds.
	 */
	public void savePhoto(String url){
		 String status = Environment.getExternalStorageState(); 
		 //判断是否有外部存储设备sdcard 
		 if (Environment.MEDIA_MOUNTED.equals(status)) { 
			 
		} 
		 else{ 
			 Log.e("SaveFile", "No External Storage!"); 
	         return; 
	       } 
			// The download and save run in an AsyncTask, because Picasso's get() blocks and cannot
			// run on the main thread.
			if (!TextUtils.isEmpty(url)) {
				AsyncTask<String, String, Bitmap> task = new AsyncTask<String, String, Bitmap>() {

					protected Bitmap doInBackground(String... param) {
						// 用于获取一个Bitmap
						Bitmap bitmap = null;
						try {
							bitmap = Picasso.with(BottomMainActivity.this).load(url).get();
							// A failed save nulls the bitmap, so onPostExecute shows no toast for
							// it.
							if (bitmap != null && !saveImageToGallery(bitmap)) {
								bitmap = null;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						return bitmap;
					}

					// Runs on the main thread; a null result, from a failed download or save, is
					// silent.
					protected void onPostExecute(Bitmap result) {
						// 判断是否有返回Bitmap
						if (result != null) {
							CommonUtil.ShowToast(BottomMainActivity.this, "已保存");
						}
					}
				};
				task.execute("");
			}

	}
	 /**
	  * Writes the bitmap as a JPEG to a folder under the external storage root, creating the
	  * folder if needed, and asks the media scanner to index the file. It returns the compress
	  * result, or false on an IOException.
	  */
	 public static boolean saveImageToGallery(final Bitmap bmp) {
		 // 首先保存图片
		 String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				 + File.separator + "dearxy";
		 File appDir = new File(dirPath);
		 if (!appDir.exists()) {
			 appDir.mkdir();
		 }
		 // The name is the current time in milliseconds, so two saves within the same millisecond
		 // would write to the same file.
		 String fileName = System.currentTimeMillis() + ".jpg";
		 File file = new File(appDir, fileName);
		 boolean result;
		 try {
			 FileOutputStream fos = new FileOutputStream(file);
			 // Quality 100 means the least JPEG compression; the stream is flushed and closed
			 // before the scan request.
			 result = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			 fos.flush();
			 fos.close();
			 Uri uri = Uri.fromFile(file);
			 // The scan broadcast makes the new file show up in gallery apps; it uses the context
			 // reachable from this static method.
			 mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		 } catch (IOException e) {
			 e.printStackTrace();
			 return false;
		 }

		 // Returns exactly what compress returned.
		 if (result) {
			 return true;
		 } else {
			 return false;
		 }
	 }
	/**
	 * Restyles each tab by reflecting into the bar's private mTabContainer field. For every tab it
	 * sets the container height to 56 dp with 12 dp side padding, the title size and bottom
	 * padding, and the icon size and bottom margin.
	 */
	private void setBottomNavigationItem(BottomNavigationBar bottombar,int padding_bottom,int icon_size,int font_size){
		Class bottomNavigationBarclass = bottombar.getClass();
		//获得BottomNavigationBar中所有的属性（包括私有属性）
		Field[] fields = bottomNavigationBarclass.getDeclaredFields();
		//遍历属性
		   for (int i = 0; i < fields.length; i++) {
			       //获得属性
			       Field field = fields[i];
			       //设置些属性是可以访问的
			       field.setAccessible(true);
			       //得到此属性的名字
			       String name = field.getName();
			      // Only the field with this exact name is used; if it is missing, nothing is
			      // changed. An IllegalAccessException is only logged.
			      if(name.equals("mTabContainer")){
				         try {
				        //得到私有属性的值
				        LinearLayout mTabContainer = (LinearLayout) field.get(bottombar);
				        //循环所有的tab
				        for (int j = 0; j < mTabContainer.getChildCount(); j++) {
				        	     //获取到Container里面的每一个Tab
				            View tabView = mTabContainer.getChildAt(j);

				             // Each tab's fixed container gets a fixed height of 56 dp and full
				             // width.
				             FrameLayout.LayoutParams tablayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(BottomMainActivity.this, 56));
				           FrameLayout FixedLayout= (FrameLayout) tabView.findViewById(R.id.fixed_bottom_navigation_container);

				           FixedLayout.setLayoutParams(tablayoutParams);
				           FixedLayout.setPadding(DensityUtil.dip2px(BottomMainActivity.this, 12),
							    DensityUtil.dip2px(BottomMainActivity.this,0 ), DensityUtil
							    .dip2px(BottomMainActivity.this,12),DensityUtil.dip2px(BottomMainActivity.this,0));


				           // With font_size 14 and padding_bottom 3, the bottom padding is 20 − 14
				           // − 3/2 = 20 − 14 − 1 = 5 dp, because the division is an integer
				           // division.
				           TextView fixed_bottom_navigation_title= (TextView) tabView.findViewById(R.id.fixed_bottom_navigation_title);
				           fixed_bottom_navigation_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);//设置字体大小
				           fixed_bottom_navigation_title.setIncludeFontPadding(false);
					     //设置点文字下面的间距(这个一定要调不然就显示不出来文字)
					     fixed_bottom_navigation_title.setPadding(0, 0,0,
							     DensityUtil.dip2px(BottomMainActivity.this, 20-font_size-padding_bottom/2));

					     //设置icon的相关信息
					     ImageView fixed_bottom_navigation_icon = (ImageView) tabView.findViewById(R.id.fixed_bottom_navigation_icon);
					     // The icon is a square of icon_size dp (32 dp from onCreate), placed at
					     // the bottom center of the tab.
					     FrameLayout.LayoutParams iconlayoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(BottomMainActivity.this, icon_size),
							     DensityUtil.dip2px(BottomMainActivity.this, icon_size));
					     // Unlike the other sizes, this margin is in raw pixels: 3/2 gives 1 px.
					     iconlayoutParams.setMargins(0, 0, 0, padding_bottom/2);
					     iconlayoutParams.gravity=Gravity.BOTTOM | Gravity.CENTER;//设置icon的位置为底部居中
					     fixed_bottom_navigation_icon.setLayoutParams(iconlayoutParams);
				        }
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
		}
	}
	}

	   
	    
}

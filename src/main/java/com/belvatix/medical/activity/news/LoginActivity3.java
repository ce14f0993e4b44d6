/*
 * Runs a phone-number login screen with two modes, SMS code or password, plus third-party sign-in
 * through ShareSDK platforms. Taps reach onClick, which checks the agreement flag and hands off to
 * login, loginPassword or getCode. Each request goes through NetRestClient. On status 0 the code
 * fills the shared Globe user and family fields, writes auto-login values through SharedPrefsUtil,
 * opens BottomMainActivity, sends refresh broadcasts and finishes. Third-party sign-in runs
 * authorize; onComplete then builds the static mBindParams and messages handler, which calls
 * isBind. A receiver registered in onCreate can switch the screen to password mode and prefill it,
 * and onDestroy unregisters it and cancels the countdown timer.
 */
package com.belvatix.medical.activity.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.BindActivity;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.RegisterCodeActivity;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the click listener for every button and the ShareSDK listener passed by
 * authorize, so platform results arrive in onComplete, onError or onCancel.
 */
public class LoginActivity3 extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {
	
	
	/**
	 * In this class Type_AppName, Type_AppType, Type_UserId and Type_Login_Auto serve as
	 * SharedPrefsUtil keys, while Type_Broad_REGISTER and Type_Broad_Finish are the broadcast
	 * actions RegisterCast compares against.
	 */
	public static String Type_AppName = "appName";
	public static String Type_AppType = "apptype";
	public static String Type_UserId = "userid";
	public static String Type_UserToken = "usertoken";
	public static String Type_UserType = "usertype";
	public static String Type_Login_Auto = "auto";
	public static String Type_Broad_REGISTER = "Type_Broad_REGISTER";
	public static String Type_Broad_Finish = "Type_Broad_Finish";
	public static String Type_LoginCheck ="logincheck";
	/**
	 * Agreement state, seeded from Globe.isLoginChecked in initView and flipped by taps on
	 * login_user_layout; the login button does nothing but show a toast while it is false.
	 */
	private boolean check_state = false;
	
	EditText number_edit,code_edit,password_edit;
	Button btn_check,btn_login;
	private TextView btn_qq,btn_register,btn_rule,btn_sina,btn_wx,btn_toforget;
	private ImageView mobile_cancel,check_rule;
	RadioGroup rg_group;
	RadioButton rg_code,rs_password;
	/**
	 * Starts in SMS-code mode; the radio group listener keeps it in step with the checked button,
	 * and onClick reads it to choose login or loginPassword.
	 */
	private boolean isTypeSmSLogin = true;
	private LinearLayout layout_code,layout_passwword;
	private TextView login_tips;
	/**
	 * Created in InitBroad; onDestroy unregisters it only when it is non-null.
	 */
	RegisterCast registerCast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login3);
		setBackListener();
		// initView must run before InitBroad because RegisterCast writes into rs_password,
		// number_edit and password_edit as soon as a broadcast arrives.
		initView();
		InitBroad();
		setTranslucentStatus(mContext);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling first stops onTick from writing to btn_check after the screen is gone.
		timer.cancel();
		super.onDestroy();
		if(registerCast!=null){
			unregisterReceiver(registerCast);
		}
	}
	
	private void initView(){
		number_edit = (EditText) findViewById(R.id.login_mobileNum);
		code_edit = (EditText) findViewById(R.id.login_sms_code);
		password_edit = (EditText) findViewById(R.id.login_code);
		btn_check = (Button) findViewById(R.id.login_checkbtn);
		btn_login = (Button) findViewById(R.id.login_btn);
		btn_register = (TextView) findViewById(R.id.login_toregister);
		rg_group=(RadioGroup)findViewById(R.id.radio_layout);
		rg_code=(RadioButton)findViewById(R.id.radio_btn_code);
		rs_password=(RadioButton)findViewById(R.id.radio_btn_password);
		layout_code=(LinearLayout)findViewById(R.id.layout_sms_code);
		layout_passwword=(LinearLayout)findViewById(R.id.layout_passwode);
		btn_toforget=(TextView)findViewById(R.id.login_toforget);
		
		check_rule = (ImageView) findViewById(R.id.login_user_check);
		// The icon is chosen from the starting state so it matches check_state before any tap.
		check_state =  Globe.isLoginChecked;
		if(check_state){
			check_rule.setImageDrawable(getResources().getDrawable(R.drawable.check_rule_selected));
		}else{
			check_rule.setImageDrawable(getResources().getDrawable(R.drawable.check_rule_unselect));
		}
		findViewById(R.id.login_user_layout).setOnClickListener(this);
		btn_qq = (TextView) findViewById(R.id.authorize_qq);
		btn_sina = (TextView) findViewById(R.id.authorize_sina);
		btn_wx = (TextView) findViewById(R.id.authorize_wx);
		login_tips=(TextView)findViewById(R.id.login_tips);
		btn_rule = (TextView) findViewById(R.id.login_rule);
		findViewById(R.id.privacy_policy_tv).setOnClickListener(this);
		mobile_cancel = (ImageView) findViewById(R.id.login_mobileCancel);
		btn_check.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_rule.setOnClickListener(this);
		mobile_cancel.setOnClickListener(this);
		btn_toforget.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
		btn_sina.setOnClickListener(this);
		btn_wx.setOnClickListener(this);
		number_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// beforeTextChanged sees the old text, and afterTextChanged replaces its colour
				// straight away. The visible colour therefore follows the new length: typing the
				// 11th digit gives length 10 here (light_green_half) and then length 11 below
				// (blue_headtitle).
				if(s.length()==11){
					btn_check.setBackgroundResource(R.color.light_green);
				}else{
					btn_check.setBackgroundResource(R.color.light_green_half);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()==11){
					btn_check.setBackgroundResource(R.color.blue_headtitle);
				}else{
					btn_check.setBackgroundResource(R.color.light_green_half);
				}
				// The clear icon shows for any non-empty text; INVISIBLE rather than GONE keeps
				// its layout space.
				if(s.length()!=0){
					mobile_cancel.setVisibility(View.VISIBLE);
				}else{
					mobile_cancel.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rg_code's selects password mode. SMS mode shows the
				// code row and tips and hides the forget link; password mode does the reverse.
				isTypeSmSLogin=rg_code.getId()==checkedId;
				if(isTypeSmSLogin){
					layout_code.setVisibility(View.VISIBLE);
					btn_toforget.setVisibility(View.INVISIBLE);
					login_tips.setVisibility(View.VISIBLE);
					layout_passwword.setVisibility(View.GONE);
				}else{
					layout_code.setVisibility(View.GONE);
					btn_toforget.setVisibility(View.VISIBLE);
					login_tips.setVisibility(View.INVISIBLE);
					layout_passwword.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void login(){
		RequestParams params = new RequestParams();
		final String mobile = number_edit.getText().toString();
		String code = code_edit.getText().toString();
		// Validation runs before anything is sent. A mobile rejected by CommonUtil.isMobile or an
		// empty code shows a toast and returns before the loading dialog starts.
		if(!CommonUtil.isMobile(mobile)){
			showToast("请检查手机号格式是否正确");
			return;
		}
		if(CommonUtil.isEmpty(code)){
			showToast("验证码不能为空");
			return;
		}
		params.put("mobile", mobile);
		params.put("code", code);
		// The JPush registration ID goes as devisetoken with platform 1. loginPassword posts the
		// same shape to the same interface_loginnew endpoint, with "password" in place of "code".
		params.put("devisetoken", JPushInterface.getRegistrationID(this));
		params.put("platform", 1);
		// Both onFailure overloads and onSuccess call finishLoading, so each response path closes
		// this dialog.
		ShowLoading();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("TAG",response.toString());
				finishLoading();
				super.onSuccess(statusCode, headers, response);
				try {
					// A nonzero status shows the server message and stops. If status or message
					// cannot be read, the JSONException is printed and the steps below still run.
					if(response.getInt("status")!=0){
						showToast(response.getString("message"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The Globe fields are filled before BottomMainActivity starts.
				Globe.userModle = AnalysisJsonUtils.getUserModle(LoginActivity3.this, response); 
				Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(mContext, response);
				Globe.familyLists = AnalysisJsonUtils.getLoginFamilys(mContext, response);
				// Stores the auto-login flag, the typed mobile under "tybe_account", and the app
				// type and name.
				SharedPrefsUtil.putValue(mContext, Type_Login_Auto, true);
				SharedPrefsUtil.putValue(mContext, "tybe_account", mobile, 0);
				//登录成功之后，保存登录类型
				SharedPrefsUtil.putValue(mContext, Type_AppType, Globe.app_type);
				SharedPrefsUtil.putValue(mContext, Type_AppName, Globe.app_name);
				startActivity(new Intent(mContext, BottomMainActivity.class));
				CommonUtil.loginJmessage();
				// One Intent is reused: each setAction replaces the previous action before the
				// next sendBroadcast, so three separate actions go out. The redirect broadcast is
				// sent only when Globe.redirect_Url is non-empty.
				Intent intent = new Intent();
				intent.setAction(BottomMainActivity.Type_Broad_ADD);
				sendBroadcast(intent);
				intent.setAction(MainCheckFragment.Type_Broad_Person);
				sendBroadcast(intent);
				intent.setAction(MineFragment.Type_Broad_RESTART);
				sendBroadcast(intent);
				if(!CommonUtil.isEmpty(Globe.redirect_Url)){//网页要求登录后回到的页面
					intent.setAction(WebActivity.Type_Redirect_Url);
					sendBroadcast(intent);
				}
				// Closes this login screen once BottomMainActivity has been started.
				finish();
			}
			// Handles failures whose body arrives as a string; it logs the body and dismisses the
			// loading dialog.
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e("onFailure", responseString);
				finishLoading();
				super.onFailure(statusCode, headers, responseString, throwable);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				finishLoading();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		};
		NetRestClient.post4(this, NetRestClient.interface_loginnew, params, handler);
	}
	
	/**
	 * 密码登录方法
	 */
	
	private void loginPassword(){
		RequestParams params = new RequestParams();
		final String mobile = number_edit.getText().toString();
		// The local named code holds the password here and is sent under the "password" key.
		String code = password_edit.getText().toString();
		if(!CommonUtil.isMobile(mobile)){
			showToast("请检查手机号格式是否正确");
			return;
		}
		if(CommonUtil.isEmpty(code)){
			showToast("密码不能为空");
			return;
		}
		params.put("mobile", mobile);
		params.put("password", code);
		params.put("devisetoken", JPushInterface.getRegistrationID(mContext));
		params.put("platform", 1);
		Log.e("TAG+getRegistrationID",JPushInterface.getRegistrationID(mContext));
		ShowLoading();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("TAG",response.toString());
				finishLoading();
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.getInt("status")!=0){
						showToast(response.getString("message"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Same success handling as login, except that loginJmessage and the
				// BottomMainActivity start come before the preference writes.
				Globe.userModle = AnalysisJsonUtils.getUserModle(mContext, response); 
				Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(mContext, response);
				Globe.familyLists = AnalysisJsonUtils.getLoginFamilys(mContext, response);
				CommonUtil.loginJmessage();
				startActivity(new Intent(mContext, BottomMainActivity.class));
				SharedPrefsUtil.putValue(mContext, Type_Login_Auto, true);
				SharedPrefsUtil.putValue(mContext, "tybe_account", mobile, 0);
				//登录成功之后，保存登录类型
				SharedPrefsUtil.putValue(mContext, Type_AppType, Globe.app_type);
				SharedPrefsUtil.putValue(mContext, Type_AppName, Globe.app_name);
				Intent intent = new Intent();
				intent.setAction(BottomMainActivity.Type_Broad_ADD);
				sendBroadcast(intent);
				intent.setAction(MainCheckFragment.Type_Broad_Person);
				sendBroadcast(intent);
				intent.setAction(MineFragment.Type_Broad_RESTART);
				sendBroadcast(intent);
				if(!CommonUtil.isEmpty(Globe.redirect_Url)){//网页要求登录后回到的页面
					intent.setAction(WebActivity.Type_Redirect_Url);
					sendBroadcast(intent);
				}
				finish();
			}
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e("onFailure", responseString);
				finishLoading();
				super.onFailure(statusCode, headers, responseString, throwable);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				finishLoading();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		};
		NetRestClient.post4(this, NetRestClient.interface_loginnew, params, handler);
	}
	private void getCode(){
		RequestParams params = new RequestParams();
		String mobile = number_edit.getText().toString();
		if(!CommonUtil.isMobile(mobile)){
			showToast("请检查手机号是否正确。");
			return;
		}
		params.put("mobile", mobile);
		// The check value is computed by SafeUtils.getMessage from the same mobile string that is
		// sent.
		params.put("check", SafeUtils.getMessage(mobile));
		// The activity's dialog is passed in along with the activity; both failure overrides
		// simply defer to super.
		MyHttpResponseHendlerDialog handler = new MyHttpResponseHendlerDialog(LoginActivity3.this, dialog){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The countdown starts and the button is disabled before the status is read, so on
				// a nonzero status the message shows while the 90-second wait still runs.
				timer.start();
				btn_check.setClickable(false);
				btn_check.setBackgroundResource(R.color.light_green_half);
				try {
					if(response.getInt("status")!=0){
						showToast(response.getString("message"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			};
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			};
		};
		NetRestClient.get(this, NetRestClient.interface_sms_code, params, handler);
	}


	/**
	 * A 90-second countdown with a tick every second, kept as a field so getCode can start it and
	 * onDestroy can cancel it. onTick shows whole seconds by integer division: 47600 ms left shows
	 * "47s". onFinish makes btn_check clickable again, restores its colour and sets the retry
	 * label.
	 */
	CountDownTimer timer = new CountDownTimer(90*1000, 1000) {
	     @Override
	     public void onTick(long millisUntilFinished) {
			btn_check.setText(millisUntilFinished/1000+"s");
	     }
	     @Override
	     public void onFinish() {
	    	btn_check.setClickable(true);
			btn_check.setBackgroundResource(R.color.blue_headtitle);
	 		btn_check.setText("重新获取");
	     }
	}; 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When keyCode is 4, BaseActivity's finish(false) is called; the method returns false for
		// every key, leaving the event unconsumed.
		if(keyCode == 4){
			finish(false);
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		// This shared Intent serves the cases that call setClass on it; the register case builds
		// its own.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.privacy_policy_tv:
			intent.setClass(mContext,NorWebActivity.class);
			// NorWebActivity receives the page address as the Intent action and the page title in
			// the "title" extra.
			intent.setAction("https://www.health-portal.example/privacy/");
			intent.putExtra("title", "隐私政策");
			startActivity(intent);
			break;
		case R.id.login_btn:
			// When CommonUtil.isFastClick returns true, the tap is ignored.
			if(CommonUtil.isFastClick()) return;
			// The agreement check comes before the mode switch, so neither login method runs while
			// check_state is false.
			if(!check_state){
				hideKeyboard();
				showToast("您必须同意用户协议和隐私政策才能继续使用");
				return;
			}
			if(isTypeSmSLogin){
				login();
				
			}else{
				loginPassword();
			}
			
			break;
		case R.id.login_checkbtn:
			// The mobile is validated here and again inside getCode; a failure here shows a
			// different toast.
			if(CommonUtil.isMobile(number_edit.getText().toString())){
				getCode();
			}else{
				showToast("请输入正确的手机号");
			}
			
			break;
		case R.id.login_user_layout:
			// Changes only the local flag and its icon.
			check_state = !check_state;
			if(check_state){
				check_rule.setImageDrawable(getResources().getDrawable(R.drawable.check_rule_selected));
			}else{
				check_rule.setImageDrawable(getResources().getDrawable(R.drawable.check_rule_unselect));
			}
			break;
		case R.id.login_rule:
			intent.setClass(mContext,NorWebActivity.class);
			intent.setAction("http://www.health-portal.example/protocol/");
			intent.putExtra("title", "用户协议");
			startActivity(intent);
			break;	
		case R.id.login_toregister:
			// Register opens RegisterCodeActivity with no extra; the forget link below opens the
			// same activity with "type" set to false.
			Intent intent3 = new Intent(mContext, RegisterCodeActivity.class);
			startActivity(intent3);
			break;
			
		case R.id.login_toforget:
			intent.setClass(mContext, RegisterCodeActivity.class);
			intent.putExtra("type", false);
			startActivity(intent);
			break;	
		case R.id.login_mobileCancel:
			// Clearing the field fires the watcher, which hides the clear icon and resets
			// btn_check's colour.
			number_edit.setText("");
			break;
		case R.id.authorize_qq:
			// Each social button passes its ShareSDK platform; authorize returns silently if
			// getPlatform gives null.
			authorize(ShareSDK.getPlatform( QZone.NAME));
			break;
		case R.id.authorize_sina:
			authorize(ShareSDK.getPlatform(SinaWeibo.NAME));
			break;
		case R.id.authorize_wx:
			authorize(ShareSDK.getPlatform(Wechat.NAME));
			break;
		}
	}

	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		//判断指定平台是否已经完成授权
		if(plat.isAuthValid()) {
			// Removing a still-valid account means authorize below starts a new authorization
			// instead of reusing the stored one.
			plat.removeAccount(true);
		}
		plat.SSOSetting(false); //true不使用SSO授权，false使用SSO授权
		// The listener is set before authorize and showUser so their callbacks reach this
		// activity. showUser(null) asks for the signed-in user's own profile, which comes back to
		// onComplete as ACTION_USER_INFOR.
		plat.setPlatformActionListener(this);
		plat.authorize();
		plat.showUser(null);

	}
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// mBindParams is replaced on every callback. Actions other than user info leave it empty
		// and send no message.
		mBindParams=null;
		mBindParams=new RequestParams();
		if(action == Platform.ACTION_USER_INFOR) {
			// Each platform supplies the bind id differently: WeChat from "unionid" (also sent
			// under unionid), Weibo from "id", QQ from the platform DB user id. Message 1 then
			// hands off to handler, which calls isBind.
			if(platform.getName().equals(Wechat.NAME)){
				_bindId=res.get("unionid").toString();
				mBindParams.put("bd_type", "weixin");//微信
				mBindParams.put("value", _bindId);
				mBindParams.put("unionid", res.get("unionid").toString());
				handler.sendEmptyMessage(1);
			}else if(platform.getName().equals(SinaWeibo.NAME)){
				_bindId=res.get("id").toString();
				mBindParams.put("bd_type", "weibo");
				mBindParams.put("value", _bindId);
				handler.sendEmptyMessage(1);
			}else if(platform.getName().equals(QZone.NAME)){
				_bindId=platform.getDb().getUserId();
				mBindParams.put("bd_type", "qq");
				mBindParams.put("value", _bindId);
				handler.sendEmptyMessage(1);
			}
			//先获取用户ID信息，再查询用户是否存在（存在直接登录，不存在跳转到绑定界面）
		}
	}
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
	}
	@Override
	public void onCancel(Platform platform, int action) {
		
	}

	
	/**
	 * Built with the default constructor, this handler runs handleMessage on the thread that
	 * created the activity. what 0 runs the version check, fixSystem and JPush init; any other
	 * value runs isBind, and onComplete sends only 1.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){//检查版本更新
				CommonUtil.UpdateVer(mContext, false);
				CommonUtil.fixSystem(mContext);
				JPushInterface.init(getApplicationContext());			
			}else{
				isBind();
			}
		}
	};
	/**
	 * Static, so the most recently built bind params outlive this activity; isBind posts them, and
	 * _bindId is forwarded to BindActivity.
	 */
	public static RequestParams mBindParams;
	String _bindId;
	private void isBind() {
		NetRestClient.post4(mContext, NetRestClient.interface_site_bindCheck, mBindParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					// Status 16 opens BindActivity with _bindId carried as the Intent action. Any
					// other nonzero status shows the server message. Status 0 logs in like the
					// phone paths, with the stored account taken from the parsed user's mobile.
					if(16==response.getInt("status")){
						Intent intent=new Intent(mContext, BindActivity.class);
						intent.setAction(_bindId);
						startActivity(intent);
					}else if(response.getInt("status")!=0){
						showToast(response.getString("message"));
					}else{
						Globe.userModle = AnalysisJsonUtils.getUserModle(mContext, response); 
						Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(mContext, response);
						Globe.familyLists = AnalysisJsonUtils.getLoginFamilys(mContext, response);
						SharedPrefsUtil.putValue(mContext, Type_Login_Auto, true);
						SharedPrefsUtil.putValue(mContext, "tybe_account", Globe.userModle.getMobile(), 0);
						//登录成功之后，保存登录类型
						SharedPrefsUtil.putValue(mContext, Type_AppType, Globe.app_type);
						SharedPrefsUtil.putValue(mContext, Type_AppName, Globe.app_name);
						// Reads Type_UserId back with default 0, so Globe.userid is 0 when nothing
						// is stored under that key.
						Globe.userid = SharedPrefsUtil.getValue(mContext, Type_UserId, 0);//直接读一次
						startActivity(new Intent(mContext, BottomMainActivity.class));
						CommonUtil.loginJmessage();
						Intent intent = new Intent();
						intent.setAction(BottomMainActivity.Type_Broad_ADD);
						sendBroadcast(intent);
						SharedPrefsUtil.putValue(mContext, Type_Login_Auto, true);
						intent.setAction(MainCheckFragment.Type_Broad_Person);
						sendBroadcast(intent);
						// This path sends MineFragment.Type_Broad_ADD, where the phone logins send
						// Type_Broad_RESTART.
						intent.setAction(MineFragment.Type_Broad_ADD);
						sendBroadcast(intent);
						if(!CommonUtil.isEmpty(Globe.redirect_Url)){//网页要求登录后回到的页面
							intent.setAction(WebActivity.Type_Redirect_Url);
							sendBroadcast(intent);
						}
						finish();
					}
				}catch (JSONException e){
					Log.e("tag", e.toString());
					e.printStackTrace();
				}
			}
		}
		);
	}
	
	/**
	 * On the register action it checks rs_password, which fires the radio listener and switches to
	 * password mode, then fills the account and password from the "account" and "word" extras.
	 */
	class RegisterCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Type_Broad_REGISTER.equals(action)){
				rs_password.setChecked(true);
				number_edit.setText(intent.getExtras().getString("account"));
				password_edit.setText(intent.getExtras().getString("word"));
			}else if (Type_Broad_Finish.equals(action)) {
				finish();
			}
		}
	}
	private void InitBroad(){
		registerCast = new RegisterCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Type_Broad_REGISTER);
		// The filter lists only Type_Broad_REGISTER; the receiver is registered through mContext.
		mContext.registerReceiver(registerCast, intentFilter);
	}

}

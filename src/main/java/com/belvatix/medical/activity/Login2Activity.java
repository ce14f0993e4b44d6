/*
 * Runs a phone-and-password login screen that also offers third-party sign-in through ShareSDK. On
 * create, the handler is sent message 0 to run startup tasks (update check, system fix-up, JPush
 * init). login() checks the input and posts it to the login endpoint. On status 0 it fills Globe's
 * user and family models, saves auto-login and the account, opens BottomMainActivity, sends two
 * refresh broadcasts and finishes. A completed third-party authorization fills the static
 * mBindParams shared with LoginActivity3 and sets _bindId, then sends message 1 so the handler
 * calls isBind(), which either opens BindActivity or logs in the same way. RegisterCast lets other
 * screens fill in the credentials, trigger a login or close this screen.
 */
package com.belvatix.medical.activity;

import static com.belvatix.medical.activity.news.LoginActivity3.mBindParams;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.activity.news.MineFragment;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.SharedPrefsUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")

public class Login2Activity extends BaseActivity  implements View.OnClickListener, PlatformActionListener{
	/**
	 * The first three constants are the broadcast actions RegisterCast is registered for; any
	 * other screen sending them drives this activity.
	 */
	public static String Type_Broad_REGISTER = "Type_Broad_REGISTER";
	public static String Type_Broad_FORGET = "Type_Broad_FORGET";
	public static String Type_Broad_Finish = "Type_Broad_Finish";
	/**
	 * Type_UserToken and Type_UserId are preference keys; isBind() reads Type_UserId back into
	 * Globe.userid with a default of 0.
	 */
	public static String Type_UserToken = "usertoken";
	public static String Type_UserId = "userid";
	public static String Type_Login_Auto = "auto";
	EditText number_edit, code_edit;
	Button btn_login;
	private TextView btn_qq, btn_wx, btn_sina;
	RegisterCast registerCast;
	private TextView btn_toforget, btn_register, btn_tologin, btn_rule;
	private ImageView code_cancel, mobile_cancel;
	/**
	 * Id from the latest completed third-party authorization, set in onComplete; isBind() passes
	 * it to BindActivity as the intent action when the server answers status 16.
	 */
	String _bindId;
	
    /**
     * A Handler built with no Looper binds to the thread creating the activity, the main thread.
     * Message 0 runs one-time startup work; every other what value calls isBind(), which
     * onComplete uses by sending 1.
     */
    Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				CommonUtil.UpdateVer(mContext, false);
				CommonUtil.fixSystem(mContext);
				JPushInterface.init(getApplicationContext());
			}else{
				isBind();
			}
		};
	} ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only posted here, so the startup work runs after onCreate returns and the layout exists.
		handler.sendEmptyMessage(0);
		setContentView(R.layout.activity_login2);
		setBackListener();
	    initView();
	    InitBroad();
	    setTranslucentStatus(mContext);
	}
	
	private void initView(){
				
		number_edit = (EditText) findViewById(R.id.login_mobileNum);
		code_edit = (EditText) findViewById(R.id.login_code);
		btn_login = (Button) findViewById(R.id.login_btn);
		btn_toforget = (TextView) findViewById(R.id.login_toforget);
		btn_register = (TextView) findViewById(R.id.login_toregister);
		btn_tologin = (TextView) findViewById(R.id.login_tologin);
		btn_rule = (TextView) findViewById(R.id.login_rule);
		code_cancel = (ImageView) findViewById(R.id.login_codeCancel);
		mobile_cancel = (ImageView) findViewById(R.id.login_mobileCancel);
		btn_qq = (TextView) findViewById(R.id.authorize_qq);
		btn_sina = (TextView) findViewById(R.id.authorize_sina);
		btn_wx = (TextView) findViewById(R.id.authorize_wx);

		// Prefills the last account that logged in; both success paths write it under the same
		// "tybe_account" key.
		String account = SharedPrefsUtil.getValue(mContext,  "tybe_account", "", 0);
		number_edit.setText(account);
		
		btn_toforget.setOnClickListener(this);
		btn_tologin.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_rule.setOnClickListener(this);
		code_cancel.setOnClickListener(this);
		mobile_cancel.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
		btn_sina.setOnClickListener(this);
		btn_wx.setOnClickListener(this);
		number_edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the field has text, and pressing it empties
				// the field through onClick.
				if(s.length()!=0)
					mobile_cancel.setVisibility(View.VISIBLE);
				else
					mobile_cancel.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
		});
		code_edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()!=0)
					code_cancel.setVisibility(View.VISIBLE);
				else
					code_cancel.setVisibility(View.INVISIBLE);
				// Only the button background changes at exactly 11 characters; login() sends any
				// non-empty password whatever its length.
				if(s.length() == 11)
					btn_login.setBackgroundResource(R.drawable.login_button_pre);
				else
					btn_login.setBackgroundResource(R.drawable.login_button_normal);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
		});

	}
	
	 /**
	  * Sends nothing when the mobile number fails CommonUtil.isMobile or the password is empty;
	  * the toast is the only feedback.
	  */
	 private void login() {
		RequestParams params = new RequestParams();
		final String mobile = number_edit.getText().toString();
		final String password = code_edit.getText().toString();

		if (!CommonUtil.isMobile(mobile)) {
			showToast("请检查手机号格式是否正确");
			return;
		}
		if (CommonUtil.isEmpty(password)) {
			showToast("密码不能为空");
			return;
		}
		
		params.put("mobile", mobile);
		params.put("password", password);
		// The JPush registration id goes along as "devisetoken" so the server can link this device
		// to the account.
		params.put("devisetoken", JPushInterface.getRegistrationID(mContext));
		Log.e("TAG","gRegistrationID"+JPushInterface.getRegistrationID(mContext));
		ShowLoading();
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("TAG",response.toString()); 
				finishLoading();
				super.onSuccess(statusCode, headers, response);
				int errNum = 0;
				try {
					errNum = response.getInt("status");
					if (errNum != 0) {
						showToast(response.getString("message"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Globe is filled before BottomMainActivity starts, so screens opened afterwards
				// read the new user and family data.
				Globe.userModle = AnalysisJsonUtils.getUserModle(
						Login2Activity.this, response);
				Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(mContext, response);
				Globe.familyLists = AnalysisJsonUtils.getLoginFamilys(mContext, response);
				SharedPrefsUtil.putValue(mContext, Type_Login_Auto, true);
				SharedPrefsUtil.putValue(mContext,  "tybe_account", mobile , 0);
				
				Intent mInt = new Intent(mContext, BottomMainActivity.class);
				startActivity(mInt);
				// One Intent is reused: its action is changed between the two sends, so each
				// broadcast carries a single action, first BottomMainActivity's and then
				// MineFragment's.
				Intent intent = new Intent();

				intent.setAction(BottomMainActivity.Type_Broad_ADD);
				sendBroadcast(intent);
				intent.setAction(MineFragment.Type_Broad_ADD);
				sendBroadcast(intent);
				finish();
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e("onFailure", responseString);
				finishLoading();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				finishLoading();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		};
		// post4 returns at once; the result arrives in the handler above, where every failure path
		// only hides the loading view.
		NetRestClient.post4(this, NetRestClient.interface_loginnew, params, responseHandler);
	}
	 
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish(false) belongs to BaseActivity. The method returns false for every key, back
		// included.
		if (keyCode==android.view.KeyEvent.KEYCODE_BACK) {
			finish(false);
		}
		return false;
	}
	 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_btn:
			login();
			break;
		case R.id.login_toforget:
			startActivity(new Intent(mContext, ForgetActivity.class).putExtra("type", false));
			break;
		case R.id.login_toregister:
			startActivity(new Intent(mContext, RegisterCodeActivity.class));
			break;
		case R.id.login_tologin:
			startActivity(new Intent(mContext, LoginActivity.class));
			break;
		case R.id.login_rule:
			Intent intent = new Intent();
			intent.setClass(mContext, NorWebActivity.class);
			// The action string carries the page address NorWebActivity should load, with the
			// title passed as an extra.
			intent.setAction("http://www.app.example/protocol/");
			intent.putExtra("title", "用户协议");
			startActivity(intent);
			break;
		case R.id.authorize_qq:
			// All three social buttons go through authorize(); its result comes back in
			// onComplete, onError or onCancel.
			authorize(ShareSDK.getPlatform(QZone.NAME));
			break;
		case R.id.authorize_wx:
			authorize(ShareSDK.getPlatform(Wechat.NAME));
			break;
		case R.id.authorize_sina:
			authorize(ShareSDK.getPlatform(SinaWeibo.NAME));
			break;
		case R.id.login_codeCancel:
			code_edit.setText("");
			break;
		case R.id.login_mobileCancel:
			number_edit.setText("");
			break;
		}
		
	}
	
	/**
	 * Posts the static mBindParams filled by onComplete. Status 16 opens BindActivity, any other
	 * non-zero status shows the server message, and 0 stores the user like login() does but only
	 * broadcasts and finishes without starting BottomMainActivity.
	 */
	private void isBind() {
		NetRestClient.post4(mContext, NetRestClient.interface_site_bindCheck, mBindParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("TAGQQ",mBindParams.toString());
				Log.e("TAGQQ",response.toString());
					try {
						int status = response.getInt("status");
						if(16 == status){
							Intent register = new Intent(mContext, BindActivity.class);
							register.setAction(_bindId);
							startActivity(register);
						}else if(status != 0){
							showToast(response.getString("message"));
						}else{
							Globe.userModle = AnalysisJsonUtils.getUserModle(
									Login2Activity.this, response);
							Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(mContext, response);
							Globe.familyLists = AnalysisJsonUtils.getLoginFamilys(mContext, response);
							SharedPrefsUtil.putValue(mContext, Type_Login_Auto, true);
							// The saved account is taken from the parsed user model, since this
							// path has no typed mobile number.
							SharedPrefsUtil.putValue(mContext,  "tybe_account", Globe.userModle.getMobile() , 0);
							Globe.userid=SharedPrefsUtil.getValue(mContext, Login2Activity.Type_UserId, 0);
							Log.e("TAGQQ",Globe.userid+"");
							
							Intent intent = new Intent();

							intent.setAction(BottomMainActivity.Type_Broad_ADD);
							sendBroadcast(intent);
							intent.setAction(MineFragment.Type_Broad_ADD);
							sendBroadcast(intent);
							finish();
						}
						
					} catch (JSONException e) {
						Log.e("tag",e.toString()+"");
						e.printStackTrace();
					}
			}
		});
	}
	
	/**
	 * REGISTER fills both fields and logs in at once; FORGET only fills them. The filter adds just
	 * one more action, Type_Broad_Finish, so the else branch closes the screen for it.
	 */
	class RegisterCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Type_Broad_REGISTER.equals(action)) {
				number_edit.setText(intent.getExtras().getString("account"));
				code_edit.setText(intent.getExtras().getString("word"));
				login();
			}else if (Type_Broad_FORGET.equals(action)) {
				number_edit.setText(intent.getExtras().getString("account"));
				code_edit.setText(intent.getExtras().getString("word"));
			}else{
				finish();
			}
		}
	}
	
	/**
	 * The receiver stays registered until onDestroy.
	 */
	private void InitBroad(){
		registerCast = new RegisterCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Type_Broad_REGISTER);
		intentFilter.addAction(Type_Broad_FORGET);
		intentFilter.addAction(Type_Broad_Finish);
		mContext.registerReceiver(registerCast, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check keeps onDestroy from unregistering a receiver that InitBroad never
		// created.
		if (registerCast != null)
			unregisterReceiver(registerCast);
	}
	
	 
	/** 授权 **/
	private void authorize(Platform plat) {
		// A null platform makes the click do nothing.
		if (plat == null) {
			return;
		}

		// A still-valid earlier authorization is removed first, so each tap asks the user to sign
		// in again. showUser(null) then requests the profile, which reaches onComplete with
		// ACTION_USER_INFOR.
		if (plat.isAuthValid()) {
			plat.removeAccount(true);
		}
		plat.SSOSetting(false);
		plat.setPlatformActionListener(this);
		plat.authorize(); 
		plat.showUser(null);// 授权并获取用户信息
		}

	@Override
	public void onCancel(Platform platform, int action) {
		
	}
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Each callback replaces the shared static params, so LoginActivity3 also sees only the
		// latest platform's values. Other actions leave them empty and send no message.
		mBindParams = null;
		mBindParams = new RequestParams();
		
		if (action == Platform.ACTION_USER_INFOR) {
			// For WeChat the unionid goes out twice, as "value" and as "unionid"; Weibo uses the
			// "id" entry of the result, and QQ the user id kept in the platform's own store.
			if (platform.getName().equals(Wechat.NAME)) {
				_bindId = res.get("unionid").toString();
				mBindParams.put("bd_type", "weixin");
				mBindParams.put("value", _bindId);
				mBindParams.put("unionid", res.get("unionid").toString());
				// isBind() runs through the handler, not directly from this ShareSDK callback.
				handler.sendEmptyMessage(1);
			} else if (platform.getName().equals(SinaWeibo.NAME)) {
				_bindId = res.get("id").toString();
				mBindParams.put("bd_type", "weibo");
				mBindParams.put("value", _bindId);
				handler.sendEmptyMessage(1);
			} else if (platform.getName().equals(QZone.NAME)) {
				_bindId = platform.getDb().getUserId();
				mBindParams.put("bd_type", "qq");
				mBindParams.put("value", _bindId);
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Authorization errors are only logged, and onCancel does nothing, so the user gets no
		// message in either case.
		Log.e("Tag+error", t.getMessage() + "");
	}

	
}

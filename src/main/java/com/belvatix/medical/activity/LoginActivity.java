/*
 * Runs a phone-number login that uses an SMS verification code. initView pre-fills the last saved
 * number and routes every click to onClick, which sends the code button to getCode and the login
 * button to login. A successful code request starts the shared 90-second timer, which disables the
 * code button until onFinish re-enables it; onDestroy cancels the timer. On a zero status, login
 * stores the parsed user and family data in Globe and saves the auto-login flag and account. It
 * then opens BottomMainActivity, sends broadcasts so other screens can react, and closes itself.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.activity.news.MineFragment;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Preference key for the auto-login flag, which login sets to true after a successful sign-in.
	 */
	public static String Type_Login_Auto = "auto";

	public static String Type_UserToken = "usertoken";
	private TextView btn_tologin, btn_register, btn_rule;
	EditText number_edit, code_edit;
	Button btn_login, btn_check;
	private ImageView mobile_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setBackListener();
		initView();

		setTranslucentStatus(mContext);

	}

	/**
	 * Any message, whatever its content, runs the update check with a false flag and then
	 * initialises JPush with the application context.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonUtil.UpdateVer(mContext, false);
			JPushInterface.init(getApplicationContext());

		}

	};

	// Countdown before a new verification code can be requested
	CountDownTimer timer = new CountDownTimer(90000, 1000) {

		// Called once per second over the 90000 ms countdown and shows whole seconds left; for
		// example, 45500 ms is shown as "45s" because the long division truncates.
		@Override
		public void onTick(long millisUntilFinished) {

			btn_check.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			// Makes the button clickable again and restores the full colour so that a new code can
			// be requested.
			btn_check.setClickable(true);
			btn_check.setBackgroundResource(R.color.light_green);
			btn_check.setText("重新获取");
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer write to btn_check once the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

	private void initView() {
		number_edit = (EditText) findViewById(R.id.login_mobileNum);
		code_edit = (EditText) findViewById(R.id.login_code);
		btn_check = (Button) findViewById(R.id.login_checkbtn);
		btn_login = (Button) findViewById(R.id.login_btn);
		btn_tologin = (TextView) findViewById(R.id.login_tologin2);
		btn_register = (TextView) findViewById(R.id.login_toregister);

		// "tybe_account" holds the number saved by a successful login. When it is non-empty, the
		// code button starts in the full colour.
		String number = SharedPrefsUtil.getValue(mContext, "tybe_account", "",
				0);
		number_edit.setText(number);
		if (!CommonUtil.isEmpty(number)) {
			btn_check.setBackgroundResource(R.color.light_green);
		}

		btn_rule = (TextView) findViewById(R.id.login_rule);
		mobile_cancel = (ImageView) findViewById(R.id.login_mobileCancel);

		btn_check.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_tologin.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_rule.setOnClickListener(this);
		mobile_cancel.setOnClickListener(this);

		number_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// This callback sees the text before the edit, so afterTextChanged below sets the
				// colour again from the new length.
				if (11 == s.length()) {
					btn_check.setBackgroundResource(R.color.light_green);

				} else {
					btn_check.setBackgroundResource(R.color.light_green_half);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly 11 characters gives the full colour and any other length the half
				// colour. Only the colour changes here; clickability is left alone.
				if (11 == s.length()) {
					btn_check.setBackgroundResource(R.color.light_green);

				} else {
					btn_check.setBackgroundResource(R.color.light_green_half);
				}
				// The clear icon shows only while the field has text.
				if (0 != s.length()) {
					mobile_cancel.setVisibility(View.VISIBLE);
				} else {
					mobile_cancel.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void login() {
		RequestParams params = new RequestParams();
		final String mobile = number_edit.getText().toString();
		String code = code_edit.getText().toString();
		// Both checks run before any request is built, and a failure shows a toast and sends
		// nothing.
		if (!CommonUtil.isMobile(mobile)) {
			showToast("请检查手机号格式是否正确");
			return;
		}
		if (CommonUtil.isEmpty(code)) {
			showToast("验证码不能为空");
			return;
		}

		params.put("mobile", mobile);
		params.put("code", code);
		// Sends the JPush registration ID with the credentials.
		params.put("devisetoken", JPushInterface.getRegistrationID(mContext));

		// The loading indicator is closed by finishLoading in the success callback and in both
		// failure callbacks.
		ShowLoading();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		JsonHttpResponseHandler handlerJson = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject arg2) {
				System.out.println(arg2.toString());
				Log.e("TAG", arg2.toString());
				finishLoading();
				super.onSuccess(statusCode, headers, arg2);
				try {
					// A status of 0 means success. Any other status shows the server message and
					// stops. If "status" is missing, the exception is only printed and processing
					// continues.
					if (arg2.getInt("status") == 0) {

					} else {
						showToast(arg2.getString("message"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// All three Globe fields are parsed from the same response object.
				Globe.userModle = AnalysisJsonUtils.getUserModle(
						LoginActivity.this, arg2);
				Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(
						mContext, arg2);
				Globe.familyLists = AnalysisJsonUtils.getLoginFamilys(mContext,
						arg2);
				Intent intent2 = new Intent();
				// Broadcasts Login2Activity's finish action so that any receiver for that action
				// can close.
				intent2.setAction(Login2Activity.Type_Broad_Finish);
				sendBroadcast(intent2);

				// Sets the auto-login flag and stores the number that initView will pre-fill next
				// time.
				SharedPrefsUtil.putValue(mContext, Type_Login_Auto, true);
				SharedPrefsUtil.putValue(mContext, "tybe_account", mobile, 0);

				Intent intentMain = new Intent(mContext,
						BottomMainActivity.class);
				// CLEAR_TOP makes an existing BottomMainActivity in the task come to the front,
				// and the activities above it are cleared.
				intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentMain);
				Intent intent3 = new Intent();
				// One intent is sent twice, first with BottomMainActivity's action and then with
				// MineFragment's.
				intent3.setAction(BottomMainActivity.Type_Broad_ADD);
				sendBroadcast(intent3);
				intent3.setAction(MineFragment.Type_Broad_ADD);
				sendBroadcast(intent3);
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
		NetRestClient.post4(this, NetRestClient.interface_login, params,
				handlerJson);

	}

	private void getCode() {
		RequestParams params = new RequestParams();
		String mobile = "";
		mobile = number_edit.getText().toString();
		if (!CommonUtil.isMobile(mobile)) {
			showToast("请检查手机号是否正确。");
			return;
		}
		params.put("mobile", mobile);
		// Adds a "check" value that SafeUtils.getMessage computes from the mobile number.
		params.put("check", SafeUtils.getMessage(mobile));
		MyHttpResponseHendlerDialog handlerJson = new MyHttpResponseHendlerDialog(
				this, dialog) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject arg2) {
				super.onSuccess(statusCode, headers, arg2);
				// The countdown and the disabled button start on any successful HTTP reply, before
				// the status is read. A non-zero status therefore still locks the button for 90 s.
				timer.start();
				btn_check.setClickable(false);
				btn_check.setBackgroundResource(R.color.light_green_half);
				try {
					if (arg2.getInt("status") == 0) {

					} else {
						showToast(arg2.getString("message"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println(responseString);
			}
		};
		NetRestClient
				.get(this, NetRestClient.interface_sms_code, params, handlerJson);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key calls BaseActivity's finish(false), and the method returns false for
			// every key.
			this.finish(false);
		}
		return false;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.login_checkbtn:
			// Checks the number again at click time, because the button's colour does not decide
			// whether it can be clicked.
			if (CommonUtil.isMobile(number_edit.getText().toString())) {

				getCode();
			} else {
				showToast("请输入正确的手机号");
			}
			break;
		// Switching to Login2Activity closes this screen, while opening registration keeps it on
		// the back stack.
		case R.id.login_tologin2:
			Intent intent1 = new Intent(mContext, Login2Activity.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.login_toregister:
			Intent intent2 = new Intent(mContext, RegisterCodeActivity.class);
			startActivity(intent2);
			break;
		case R.id.login_btn:
			login();
			break;
		case R.id.login_rule:
			Intent intent = new Intent();
			intent.setClass(mContext, NorWebActivity.class);
			// The intent action carries the agreement page address, and the "title" extra names
			// the page for NorWebActivity.
			intent.setAction("http://www.medical-app.example/protocol/");
			intent.putExtra("title", "用户协议");
			startActivity(intent);
			break;
		case R.id.login_mobileCancel:
			// Clearing the field runs afterTextChanged, which hides this icon and dims the code
			// button.
			number_edit.setText("");
			break;

		default:
			break;
		}
	}

}

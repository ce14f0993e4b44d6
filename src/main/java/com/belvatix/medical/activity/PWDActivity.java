/*
 * Resets the signed-in user's password with an SMS code. The phone field is prefilled from the
 * global user model and locked. The code button requests a code and starts a 90-second countdown,
 * and the confirm button validates the form and posts it. When the server answers with data 0,
 * global user state and saved preferences are cleared and the login screen opens. The countdown
 * timer is shared: the click handler starts it and onDestroy cancels it.
 */
package com.belvatix.medical.activity;

import com.belvatix.medical.activity.news.LoginActivity3;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.MyClicklistener;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PWDActivity extends BaseActivity {

	private EditText ed_number;
	private EditText ed_word;
	private EditText ed_code;
	private EditText ed_secWord;
	private Button btn_check;
	private Button btn_ok;

	/**
	 * Runs for 90 s with 1 s ticks; each tick shows whole seconds left, so 45500 ms shows "45s".
	 * onFinish makes the button clickable again and restores its color and label.
	 */
	CountDownTimer timer = new CountDownTimer(90000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			long m = millisUntilFinished / 1000;
			Log.e("TAG", m + "s");
			btn_check.setText(m + "s");
		}

		@Override
		public void onFinish() {
			btn_check.setClickable(true);
			btn_check.setBackgroundResource(R.color.light_blue_300);
			btn_check.setText(R.string.get_code_again);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		setHeadTitle(getResources().getString(R.string.reset_pwd));

		setBackListener();
		initView();
		setTranslucentStatus(mContext);
	}

	private void initView() {
		ed_number = (EditText) findViewById(R.id.register_mobileNum);
		ed_code = (EditText) findViewById(R.id.register_code);
		ed_word = (EditText) findViewById(R.id.register_word);
		ed_secWord = (EditText) findViewById(R.id.register_secondWord);
		btn_check = (Button) findViewById(R.id.register_checkbtn);
		btn_ok = (Button) findViewById(R.id.register_btn);

		btn_ok.setText("确定");
		// 手机不可编辑
		ed_number.setText(Globe.userModle.getMobile());
		ed_number.setEnabled(false);

		btn_check.setBackgroundResource(R.color.light_blue_300);
		btn_check.setOnClickListener(clicklistener);
		btn_ok.setOnClickListener(clicklistener);

		ed_number.setText(Globe.userModle.getUsername());

	}

	/**
	 * Checks run in order and stop at the first failure: phone format, non-empty code, matching
	 * passwords (the repeat field turns red), then a minimum of 6 characters. For example, "12345"
	 * typed twice passes the match check and fails on length.
	 */
	private void register() {
		final String mobile = ed_number.getText().toString();
		final String code = ed_code.getText().toString();
		final String password = ed_word.getText().toString();
		final String repassword = ed_secWord.getText().toString();

		if (!CommonUtil.isMobile(mobile)) {
			showToast(R.string.phone_incorrect);
			return;
		}

		if (CommonUtil.isEmpty(code)) {
			showToast(R.string.verified_code_is_empty);
			return;
		}

		if (!password.equals(repassword)) {
			showToast(R.string.pwd_different);
			ed_secWord.setTextColor(getResources().getColor(R.color.red_text));
			return;
		}
		if (password.length() < 6) {
			showToast(R.string.pwd_too_short);
			return;
		}

		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("password", password);
		params.put("repassword", repassword);
		// Both password fields are sent, so the server receives the same value twice.
		NetRestClient.post4(mContext, NetRestClient.interface_forgetpwd, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					// The server message is shown for any response that has one. getString or
					// getInt throwing on a missing key skips the rest through the catch.
					String message = response.getString("message");
					showToast(message);

					int data = response.getInt("data");

					// data 0 is the success case. The user, family list and default person are
					// cleared from Globe and saved preferences are wiped, so the next screen
					// requires a fresh login.
					if (data == 0) {
						Intent intent = new Intent(mContext, LoginActivity3.class);

						Globe.userModle = null;
						Globe.familyLists = null;
						Globe.defaultPersonModle = null;
						SharedPrefsUtil.clear(mContext);

						startActivity(intent);
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so no tick touches the button after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	MyClicklistener clicklistener = new MyClicklistener() {

		@Override
		public void myClicklistener(View v) {
			switch (v.getId()) {
			case R.id.register_btn:
				register();
				break;
			case R.id.register_checkbtn:
				// The timer starts and the button is disabled right after the request is sent,
				// without waiting for its result. A bad phone format shows a toast and sends
				// nothing.
				if (CommonUtil.isMobile(ed_number.getText().toString())) {
					getCode();
					timer.start();
					btn_check.setClickable(false);
					btn_check.setBackgroundResource(R.color.light_green_half);
				} else {
					showToast(R.string.phone_incorrect);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// Sends the phone number with a check value that SafeUtils derives from it; the handlers
		// below only print the reply.
		RequestParams params = new RequestParams();
		String mobile = ed_number.getText().toString();
		params.put("mobile", mobile);
		params.put("check", SafeUtils.getMessage(mobile));

		JsonHttpResponseHandler hh = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				System.out.println(responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		};

		NetRestClient.get(this, NetRestClient.interface_sms_code, params, hh);
	}

}

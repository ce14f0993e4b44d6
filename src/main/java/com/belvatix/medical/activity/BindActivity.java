/*
 * Binds a mobile number onto the account parameters that LoginActivity3 holds in its static
 * mBindParams. getCode validates the number, requests an SMS code and, on HTTP success, starts a
 * 90-second countdown on the code button. login validates the number and code, adds them to those
 * shared parameters and posts them to the bind endpoint. When the status is 0, login fills the
 * Globe user, default family member and family list, turns on auto-login, opens BottomMainActivity
 * and sends three broadcasts. The one timer field is shared by every getCode call and is cancelled
 * in onDestroy.
 */
package com.belvatix.medical.activity;

import com.belvatix.medical.activity.news.LoginActivity3;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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

public class BindActivity extends BaseActivity implements View.OnClickListener {

	public static String Type_UserToken = "usertoken";
	/**
	 * Preference key under which a successful bind stores true.
	 */
	public static String Type_Login_Auto = "auto";
	Button btn_check;
	Button btn_login;
	EditText number_edit,code_edit;
	private ImageView mobile_cancel;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);

		initView();
		setBackListener();
		setHeadTitle(getResources().getString(R.string.bind_account));
		setTranslucentStatus(mContext);
	}

	@Override
	protected void onDestroy() {
		// Stops further onTick and onFinish calls from touching btn_check after the screen is
		// gone.
		timer.cancel();
		super.onDestroy();
	}


	/**
	 * 90000 ms in total with a 1000 ms tick. The button text starts near "89s" and counts down one
	 * second per tick, then onFinish makes the button clickable and blue again.
	 */
	CountDownTimer timer = new CountDownTimer(90000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btn_check.setText(millisUntilFinished / 1000 + "s");

		}
		@Override
		public void onFinish() {
			btn_check.setClickable(true);
			btn_check.setBackgroundResource(R.color.blue_headtitle);
			btn_check.setText(R.string.get_code_again);    }
	};



	private void initView(){
		number_edit = (EditText) findViewById(R.id.bind_mobileNum);
		code_edit = (EditText) findViewById(R.id.bind_code);
		btn_check = (Button) findViewById(R.id.bind_checkbtn);
		btn_login = (Button) findViewById(R.id.bind_btn);
		mobile_cancel = (ImageView) findViewById(R.id.bind_mobileCancel);

		btn_check.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		mobile_cancel.setOnClickListener(this);

		number_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Eleven characters turns the code button blue, but CommonUtil.isMobile still
				// decides whether a request is sent.
				if (s.length() == 11) {
					btn_check.setBackgroundResource(R.color.blue_headtitle);
				} else {
					btn_check.setBackgroundResource(R.color.light_green_half);
				}

				// The clear icon appears only while the field has text. Tapping it empties the
				// field, which runs this watcher again and hides the icon.
				if (s.length() != 0) {
					mobile_cancel.setVisibility(View.VISIBLE);
				} else {
					mobile_cancel.setVisibility(View.INVISIBLE);
				}
			}
		});

	}



	private void login(){
		// Precondition: LoginActivity3.mBindParams must already be set. The number and code are
		// added to that same object, so its earlier entries are posted along with them.
		RequestParams mBindParams=LoginActivity3.mBindParams;
		String mobile=number_edit.getText().toString();
		String code=code_edit.getText().toString();

		if(!CommonUtil.isMobile(mobile)){
			showToast(R.string.phone_incorrect);
			return;
		}
		if (CommonUtil.isEmpty(code)) {
			showToast(R.string.verified_code_is_empty);
			return;
		}

		mBindParams.put("mobile", mobile);
		mBindParams.put("code", code);
		mBindParams.put("devisetoken",  "-");

		ShowLoading();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println(response.toString());
				Log.e("TAG",response.toString());
				finishLoading();
				super.onSuccess(statusCode, headers, response);
				try {
					// A non-zero status shows the server message and stops. If status cannot be
					// read, the exception is only printed and the success path continues.
					if (response.getInt("status") != 0) {
						showToast(response.getString("message"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The three Globe fields are filled from the same response before the main screen
				// starts, so they are set by the time it opens.
				Globe.userModle = AnalysisJsonUtils.getUserModle(mContext, response);
				Globe.defaultPersonModle=AnalysisJsonUtils.getLoginFamily(mContext,response);
				Globe.familyLists=AnalysisJsonUtils.getLoginFamilys(mContext,response);

				SharedPrefsUtil.putValue(mContext, Type_Login_Auto, true);
				SharedPrefsUtil.putValue(mContext, "tybe_account", mobile,0);
				Intent toMain = new Intent(mContext,BottomMainActivity.class);
				// CLEAR_TOP reuses an existing BottomMainActivity and closes the screens stacked
				// above it.
				toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(toMain);
				// One Intent is sent three times, with its action changed before each send, so
				// each listener action receives its own broadcast.
				Intent Broad = new Intent();
				Broad.setAction(BottomMainActivity.Type_Broad_UpdateData);
				sendBroadcast(Broad);
				Broad.setAction(MainCheckFragment.Type_Broad_Person);
				sendBroadcast(Broad);
				Broad.setAction(MineFragment.Type_Broad_UpdateUser);
				sendBroadcast(Broad);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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

		NetRestClient.post4(this, NetRestClient.interface_site_bindUser, mBindParams, jsonHttpResponseHandler);
	}
	private void getCode(){
		RequestParams params = new RequestParams();
		String phone=number_edit.getText().toString();
		if(!CommonUtil.isMobile(phone)){
			showToast(R.string.phone_incorrect);
			return;
		}

		params.put("mobile", phone);
		// check carries a value that SafeUtils.getMessage computes from the same phone string.
		params.put("check",SafeUtils.getMessage(phone));
		MyHttpResponseHendlerDialog handler = new MyHttpResponseHendlerDialog(this,dialog) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				super.onSuccess(statusCode, headers, response);
				// The countdown starts and the button locks on any HTTP success, even when the
				// response status is non-zero.
				timer.start();
				btn_check.setClickable(false);
				btn_check.setBackgroundResource(R.color.light_green_half);

				try {
					if(response.getInt("status") != 0){
						showToast(response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, error, errorResponse);
			}
		};

		NetRestClient.get(this, NetRestClient.interface_sms_code, params, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.bind_checkbtn:

				// The number is validated here before getCode is called, and getCode checks it
				// again.
				if (CommonUtil.isMobile(number_edit.getText().toString())) {
					getCode();
				} else{
					showToast(R.string.phone_incorrect);
				}
				break;

			case R.id.bind_btn:
				login();
				break;
			case R.id.bind_mobileCancel:
				number_edit.setText("");
				break;
		}
	}

}

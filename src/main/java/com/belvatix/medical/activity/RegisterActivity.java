/*
 * Second step of sign-up or password reset. The account (phone or email) arrives as the launching
 * intent's action, and the user enters the SMS code and a new password twice. The form is posted
 * to the register or forgot-password endpoint, chosen by the boolean "type" extra. A 90-second
 * countdown locks the resend button, and resending restarts it. On a zero status the code-request
 * screen is closed, a package-scoped broadcast passes the account and password to login, and this
 * screen finishes.
 */
package com.belvatix.medical.activity;

import com.belvatix.medical.activity.news.LoginActivity3;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.MyClicklistener;
import com.belvatix.medical.utils.SafeUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private boolean isRegister;
	private ImageView img;
	private Button btn_ok,btn_check;
	private EditText ed_code,ed_word,ed_secWord;
	private TextView tv_number;
	/**
	 * Ticks once a second for 90 s. Each tick writes the whole seconds left, so 45 300 ms left
	 * shows "45s", and keeps the button unclickable.
	 */
	CountDownTimer timer = new CountDownTimer(90000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btn_check.setText(millisUntilFinished / 1000+"s");
			btn_check.setClickable(false);
		}

		@Override
		public void onFinish() {
			// Only the end of the countdown restores the button's click, colour and label.
			// onDestroy cancels the timer so these view calls stop once the screen is gone.
			btn_check.setClickable(true);
			btn_check.setBackgroundResource(R.color.blue_headtitle);
			btn_check.setText(R.string.get_code_again);
		}
	};

	private final InputFilter filter = new InputFilter() {
		  @Override
		  public CharSequence filter(CharSequence source, int start, int end,
		      Spanned dest, int dstart, int dend) {
		    // Drops input only when the inserted text is exactly one space, as when typing a key.
		    // Returning null keeps the text as given.
		    if(source.equals(" ")) return "";
		    return null;
		  }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		setBackListener();
		// Defaults to registration when the extra is absent. False means password reset, which
		// changes the title, image and button text.
		isRegister = getIntent().getBooleanExtra("type", true);
		String nickName="";
		if (isRegister) {
			nickName = getResources().getString(R.string.new_user_reg);
		} else {
			nickName = getResources().getString(R.string.forget_password);
		}
		setHeadTitle(nickName);
		
		initView();
		
		setTranslucentStatus(mContext);
		
	}

	private void initView() {
		tv_number = (TextView) findViewById(R.id.register_mobileNum);
		ed_code = (EditText) findViewById(R.id.register_code);
		ed_word = (EditText) findViewById(R.id.register_word);
		ed_secWord = (EditText) findViewById(R.id.register_secondWord);
		btn_check = (Button) findViewById(R.id.register_checkbtn);
		btn_ok = (Button) findViewById(R.id.register_btn);
		img = (ImageView) findViewById(R.id.code_img_lead2);
		if (isRegister) {
		}else {
			img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.repassword_1));
			btn_ok.setText(R.string.reset_pwd);
		}
		btn_check.setOnClickListener(clicklistener);
		btn_ok.setOnClickListener(clicklistener);
		// The account entered on the previous screen travels in the intent action, not in an
		// extra.
		tv_number.setText(getIntent().getAction());
		ed_word.setFilters(new InputFilter[]{filter});
		// The countdown starts at once because the previous screen opens this one only after a
		// code request succeeded.
		timer.start();
	}

	private void register() {
		String _number = tv_number.getText().toString();
		String code = ed_code.getText().toString();
		String _word = ed_word.getText().toString();
		String _secWord = ed_secWord.getText().toString();
		// Checks run in order and stop at the first failure: account format, non-empty code,
		// matching passwords, then length. So "12345" typed twice passes the match check but is
		// rejected as shorter than 6.
		if (!CommonUtil.isMobile(_number) && !CommonUtil.isEmail(_number)) {
			showToast(R.string.phone_incorrect);
			return;
		}else if (CommonUtil.isEmpty(code)) {
			showToast(R.string.verified_code_is_empty);
			return;
		}else if (!_word.equals(_secWord)) {
			showToast(R.string.pwd_different);
			ed_secWord.setTextColor(getResources().getColor(R.color.red_text));
			return;
		}else if(_word.length()<6){
			showToast(R.string.pwd_too_short);
			return ;
		}
		
		RequestParams params = new RequestParams();
		params.put("mobile", _number);
		params.put("code", code);
		params.put("password", _word);
		params.put("repassword", _secWord);
		String url ;
		if (isRegister) {
			url = NetRestClient.interface_register;
		}else {
			url = NetRestClient.interface_forgetpwd;
		}
		NetRestClient.post4(mContext, url, params , new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					String msg = response.getString("message");
					showToast(msg);
					// Status 0 means success. The server message is shown whatever the status.
					if (0==response.getInt("status")) {
						// The code-request screen publishes itself in a static field, so it can be
						// closed from here before this screen finishes.
						if (null!=RegisterCodeActivity.mActivity) {
							RegisterCodeActivity.mActivity.finish();
						}
						Intent intent = new Intent();
						intent.setAction(LoginActivity3.Type_Broad_REGISTER);
						intent.setPackage(getPackageName());
						Bundle b = new Bundle();
						b.putString("account", _number);
						b.putString("word", _secWord);
						intent.putExtras(b);
						// Only receivers in this app's package get the broadcast, which hands the
						// account and the confirmed password to the login screen.
						sendBroadcast(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject error) {
				super.onFailure(statusCode, headers, throwable, error);
			}
		});
	}
	MyClicklistener clicklistener = new MyClicklistener() {
		@Override
		public void myClicklistener(View v) {
			switch (v.getId()) {
			case R.id.register_checkbtn:
				// Resend is refused for an account that is neither a mobile nor an email, leaving
				// the countdown as it is.
				if(!CommonUtil.isMobile(tv_number.getText().toString()) && !CommonUtil.isEmail(tv_number.getText().toString())) {
					showToast(R.string.phone_incorrect);
					return;
				}
				getCode();
				timer.start();
				btn_check.setClickable(false);
				btn_check.setBackgroundResource(R.color.light_green_half);
				break;
			case R.id.register_btn:
				register();
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**获取验证码*/
	private void getCode(){
		RequestParams params = new RequestParams();
		String mobile = tv_number.getText().toString();
		params.put("mobile", mobile);
		// The check value is derived from the mobile by SafeUtils and sent with it. "for" is added
		// only in register mode.
		params.put("check", SafeUtils.getMessage(mobile));
		if (isRegister) {
			params.put("for", "register");
		}
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A zero status is silent here; only a non-zero reply shows its message.
					if (0!=response.getInt("status")) {
						String msg = response.getString("message");
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		NetRestClient.get(this, NetRestClient.interface_sms_code, params , handler);
	}
}

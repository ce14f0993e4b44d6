/*
 * First step of sign-up or password reset: the user types a phone number or email, and the button
 * asks the server to send a verification code to it. A zero status opens RegisterActivity with the
 * account as the intent action and the same mode flag. Any other status shows the server's message
 * with a choice to dismiss it or go to the login screen. The instance stores itself in a static
 * field so RegisterActivity can close it after a successful submit.
 */
package com.belvatix.medical.activity;

import com.belvatix.medical.activity.news.LoginActivity3;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

public class RegisterCodeActivity extends BaseActivity {
	/**
	 * Defaults to registration. onCreate overwrites it from the "type" extra, which also picks the
	 * title and the image.
	 */
	boolean isRegister = true ;
	private ImageView img;
	private EditText ed_number;
	private Button btn_check;
	/**
	 * Set in onCreate and read by RegisterActivity to finish this screen. It holds the last
	 * instance created.
	 */
	public static Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getcode);
		mActivity = this;
		
		setBackListener();
		isRegister = getIntent().getBooleanExtra("type", true);
		String nickName = "";
		
		if (isRegister) {
			nickName = getResources().getString(R.string.new_user_reg);
		}else {
			nickName = getResources().getString(R.string.reset_pwd);
		}
		setHeadTitle(nickName);
		
		initView();
		
		setTranslucentStatus(mContext);
	}
	private void initView(){
		ed_number = (EditText) findViewById(R.id.register_mobile);
		btn_check = (Button) findViewById(R.id.register_getcode);
		img = (ImageView) findViewById(R.id.code_img_lead);
		if (isRegister) {
			
		}else {
			img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.repassword_2));
		}
		btn_check.setOnClickListener(clicklistener);
		ed_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only changes the button's look. An 11-character valid mobile, or a valid email
				// longer than 6 characters, gets the normal drawable; anything else gets the
				// pressed one. Clicks are validated separately.
				if ((11 == s.length()&&CommonUtil.isMobile(s.toString()))||
						(6<s.length()&&CommonUtil.isEmail(s.toString())) ) {
					btn_check.setBackgroundResource(R.drawable.login_button_normal);
				}else {
					btn_check.setBackgroundResource(R.drawable.login_button_pre);
				}
			}
		});
	}
	MyClicklistener clicklistener = new MyClicklistener() {
		@Override
		public void myClicklistener(View v) {
			switch (v.getId()) {
			case R.id.register_getcode:
				// Unlike the text watcher, this check has no length condition. It rejects only
				// input that is neither a mobile nor an email.
				if(!CommonUtil.isMobile(ed_number.getText().toString()) && !CommonUtil.isEmail(ed_number.getText().toString())) {
					showToast(R.string.phone_incorrect);
					return;
				}
				// Blocks repeat requests while one is pending. It is re-enabled when the request
				// finishes, whatever its outcome.
				btn_check.setEnabled(false);
				getCode();
				break;
			}
		};
	};
	/**获取验证码*/
	private void getCode(){
		RequestParams params = new RequestParams();
		String mobile = ed_number.getText().toString();
		params.put("mobile", mobile);
		params.put("check", SafeUtils.getMessage(mobile));
		if (isRegister) {
			params.put("for", "register");
		}
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					if (0==response.getInt("status")) {
//						我要注册
						Intent intent = new Intent(mContext, RegisterActivity.class);
						intent.setAction(mobile);
						intent.putExtra("type", isRegister);
						startActivity(intent);
					} else {
						new AlertDialog.Builder(mContext)
						.setMessage(response.getString("message"))
						.setNeutralButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.setPositiveButton(getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(mContext, LoginActivity3.class));
								finish();
							}
						})
						.create()
						.show();
					}
					// Re-enables the button after a parsed reply. If the status field is missing,
					// the JSONException skips this line and onFinish re-enables it instead.
					btn_check.setEnabled(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				btn_check.setEnabled(true);
			}
		};
		NetRestClient.get(this, NetRestClient.interface_sms_code, params , handler);
	}
}

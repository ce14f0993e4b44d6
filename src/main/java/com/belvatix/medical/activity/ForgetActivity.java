/*
 * One screen handles both new-user registration and password reset; the boolean "type" extra picks
 * the mode, and its default of true means registration. The user enters a mobile number or email
 * and requests a code, which starts a 90-second countdown on the code button, then submits the
 * code and the password twice. If the privacy checkbox is unticked, submitting shows a
 * PrivacyTipDialog instead, and confirming that dialog submits anyway. register validates the
 * input, posts it to the endpoint for the current mode and, when the reply's status is 0, opens
 * LoginActivity3 with the account filled in.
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
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.MyClicklistener;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.widget.PrivacyTipDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener{
    private EditText ed_number;
    private EditText ed_code;
    private EditText ed_word;
    private EditText ed_secWord;
    private Button btn_check;
    private Button btn_ok;
    private TextView btn_rule;
    /**
     * true for registration, false for password reset; it sets both the title and the endpoint
     * used by register.
     */
    boolean isRegister = true;

    private ImageView check_rule;
    /**
     * Mirrors the privacy checkbox; it is toggled together with Globe.isLoginChecked in onClick.
     */
    private boolean check_state = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        // A missing extra defaults to registration.
        isRegister = getIntent().getBooleanExtra("type",true);
        if(isRegister)
            setHeadTitle(getResources().getString(R.string.new_user_reg));
        else setHeadTitle(getResources().getString(R.string.forget_password));
        setBackListener();
        initView();
        setTranslucentStatus(mContext);
    }

    private void initView(){
        ed_number = (EditText) findViewById(R.id.register_mobileNum);
        ed_code  = (EditText) findViewById(R.id.register_code);
        ed_word  = (EditText) findViewById(R.id.register_word);
        ed_secWord  = (EditText) findViewById(R.id.register_secondWord);
        btn_check = (Button) findViewById(R.id.register_checkbtn);
        btn_ok = (Button) findViewById(R.id.register_btn);
        btn_rule = (TextView) findViewById(R.id.login_rule);

        check_rule = (ImageView) findViewById(R.id.login_user_check);

        btn_ok.setText(getText(R.string.ok));

        // The code and submit buttons go through clicklistener; the agreement links and the
        // checkbox row go through this class's onClick.
        btn_check.setOnClickListener(clicklistener);
        btn_ok.setOnClickListener(clicklistener);
        btn_rule.setOnClickListener(this);
        findViewById(R.id.privacy_policy_tv).setOnClickListener(this);
        findViewById(R.id.login_user_layout).setOnClickListener(this);
        ed_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Only the colour changes and the button is never disabled here; e.g. a valid
                // entry of exactly 5 characters stays light green, because the length must exceed
                // 5.
                if ((arg0.length()>5)&&(CommonUtil.isMobile(ed_number.getText().toString())||CommonUtil.isEmail(ed_number.getText().toString()))){
                    btn_check.setBackgroundResource(R.color.home_blue);
                }else{
                    btn_check.setBackgroundResource(R.color.light_green_half);
                }

            }
        });
    }

    private void register(){
        RequestParams params = new RequestParams();
        final String number = ed_number.getText().toString();
        String code = ed_code.getText().toString();
        String password = ed_word.getText().toString();
        String repassword = ed_secWord.getText().toString();
        // Checks run in this order and stop at the first failure with a toast; two empty password
        // fields count as equal and pass.
        if ((!CommonUtil.isMobile(number))&&(!CommonUtil.isEmail(number))){
            showToast(getResources().getString(R.string.phone_incorrect));
            return;
        }
        if(CommonUtil.isEmpty(code))
        {
            showToast(getResources().getString(R.string.verified_code_is_empty));
            return;
        }
        if(!password.equals(repassword))
        {
            showToast(getResources().getString(R.string.pwd_different));
            // Turns the confirm field red; nothing in this class sets the colour back.
            ed_secWord.setTextColor(getResources().getColor(R.color.red_text));
            return;
        }
        params.put("mobile", number);
        params.put("code", code);
        params.put("password", password);
        params.put("repassword",repassword);

        // The mode chosen in onCreate picks the registration or password-reset endpoint.
        String url = isRegister?NetRestClient.interface_register:NetRestClient.interface_forgetpwd;
        ShowLoading();
        // Replaces ShowLoading's default transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        NetRestClient.post4(ForgetActivity.this, url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("TAG", response.toString());
                        finishLoading();
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // The server message is shown whatever the status; a non-zero status
                            // returns here and the user stays on this screen.
                            showToast(response.getString("message"));
                            if(!(response.getInt("status") == 0))
                                return;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.setClass(mContext,LoginActivity3.class);
                        // The login screen receives the entered account under "account".
                        intent.putExtra("account",number);
                        startActivity(intent);
                        finish();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.e("onFailure", responseString);
                        // Both failure overloads close the loading screen, otherwise it would stay
                        // over this screen after an error.
                        finishLoading();

                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        finishLoading();

                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so onTick cannot touch this screen's views after destroy;
        // cancelling a timer that was never started does nothing.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 获取短信验证码网络请求
     */
    private void getCode() {
        RequestParams params = new RequestParams();
        String mobile = ed_number.getText().toString();
        params.put("mobile", mobile);
        // Adds a "check" value that SafeUtils derives from the same number.
        params.put("check", SafeUtils.getMessage(mobile));

        JsonHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.e("TAG", responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject jsonResponse) {
                super.onSuccess(statusCode, headers, jsonResponse);
                Log.e("TAG", jsonResponse.toString());
                try {
                    // A toast appears only when the message is non-empty; the plain-string
                    // overload above only logs.
                    if (!jsonResponse.getString("message").isEmpty())
                        showToast(jsonResponse.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The code request is a GET, while the submission in register uses post4.
        NetRestClient.get(ForgetActivity.this, NetRestClient.interface_sms_code, params,
                asyncHttpResponseHandler);
    }


    /**
     * Runs for 90 s with 1 s ticks; the label shows the whole seconds left, e.g. 45000 ms left
     * shows "45s".
     */
    CountDownTimer timer = new CountDownTimer(90*1000, 1000) {
        public void onTick(long millisUntilFinished) {
            btn_check.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // Makes the button clickable again and restores its colour when the countdown ends.
            btn_check.setClickable(true);
            btn_check.setBackgroundResource(R.color.home_blue);
            btn_check.setText(R.string.get_code_again);
        }
    };

    MyClicklistener clicklistener = new MyClicklistener() {

        @Override
        public void myClicklistener(View v) {
            switch (v.getId()) {
                case R.id.register_checkbtn:
                    // Same account check as register, but without the text watcher's length rule.
                    if (!CommonUtil.isMobile(ed_number.getText().toString())&&(!CommonUtil.isEmail(ed_number.getText().toString()))) {
                        showToast(getResources().getString(R.string.phone_incorrect));
                        return;
                    }
                    getCode();
                    // The countdown starts right after the asynchronous request is sent, whatever
                    // the reply; making the button unclickable stops a second start while it runs.
                    timer.start();
                    btn_check.setClickable(false);
                    btn_check.setBackgroundResource(R.color.light_green_half);
                    break;

                case R.id.register_btn:
                    // An unticked privacy box routes the submit through the dialog; a ticked one
                    // submits directly.
                    if (!check_state){
                        hideKeyboard();
                        showPrivacyDlg();
                    }
                   else register();
                    break;

                default:
                    break;
            }
        }
    };

    private void showPrivacyDlg() {
        PrivacyTipDialog dialog = new PrivacyTipDialog(ForgetActivity.this,
                mContext.getResources().getString(R.string.login_agree_privacy1),
                mContext.getResources().getString(R.string.IAgreeLogin),
                mContext.getResources().getString(R.string.not_use_now),
                mContext.getResources().getString(R.string.app_tip));

        dialog.setDialogListener(new PrivacyTipDialog.DialogListener() {

            @Override
            public void onSure() {
                // Agreeing in the dialog submits without ticking the box, so check_state stays
                // false; register still validates the input.
                register();
            }

            @Override
            public void onCancel() {
                hideKeyboard();
            }
        }).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.login_rule:
                Intent intent = new Intent();
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                // The page URL travels as the intent action, and the title as the CharSequence
                // from getText.
                intent.setAction(NetRestClient.protocol_URL);
                intent.putExtra("title", getText(R.string.user_protocol));
                startActivity(intent);
                break;
            case R.id.privacy_policy_tv:
                Intent intent1 = new Intent();
                intent1.setClass(mContext, WebActivity.class);
                intent1.putExtra("hide_head", "yes");
                intent1.setAction(NetRestClient.privacy_URL);
                intent1.putExtra("title", getText(R.string.privacy));
                startActivity(intent1);
                break;
            case R.id.login_user_layout:
                // Toggles the local flag and the global one together and swaps the checkbox image
                // to match.
                Globe.isLoginChecked = check_state = !check_state;
                if (check_state){
                    check_rule.setImageDrawable(getResources().getDrawable(R.drawable.check_rule_selected));
                }else {
                    check_rule.setImageDrawable(getResources().getDrawable(R.drawable.check_rule_unselect));
                }
                break;
        }
    }
}

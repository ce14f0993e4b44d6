/*
 * Lets the signed-in user switch between a personal and an institutional identity. The radio group
 * only records the choice in isInstitutionalSelected and recolours the two options. The change
 * button compares that choice with the global Globe.isInstitutionalUser and, when they differ,
 * posts the switch to the server. On a success status, the response replaces the global user,
 * default family member and family list. The identity is then saved to shared preferences, the
 * main screen is started, two broadcasts go out and this screen closes.
 */
package com.belvatix.medical.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchAccountActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup RadioGroupAccountType;
    private RadioButton radioButtonPersonal, radioButtoninstitutional;
    TextView tv_currenttype;
    Button setting_change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        setHeadTitle(getResources().getString(R.string.switch_account));
        setBackListener();
        // InitView looks up every view by id, so it must run after setContentView has inflated the
        // layout.
        InitView();

        setTranslucentStatus(mContext);
    }

    private void InitView() {

        RadioGroupAccountType = (RadioGroup) findViewById(R.id.RadioGroupAccountType);
        radioButtonPersonal = (RadioButton) findViewById(R.id.radioButtonPersonal);
        radioButtoninstitutional = (RadioButton) findViewById(R.id.radioButtoninstitutional);
        tv_currenttype = (TextView) findViewById(R.id.tv_currenttype);
        setting_change = (Button) findViewById(R.id.setting_change);
        setting_change.setOnClickListener(this);
        //设置初始状态 按照对应的选项，显示当前是机构版还是个人版本
        if (Globe.isInstitutionalUser) {
            // The checked option is drawn in blue_cylce and the other in black_text; the listener
            // below keeps this pairing on every change.
            radioButtonPersonal.setTextColor(getResources().getColor(R.color.black_text));
            radioButtoninstitutional.setTextColor(getResources().getColor(R.color.blue_cylce));
            // setChecked here runs before the listener below is registered, so it does not touch
            // isInstitutionalSelected; that field takes its starting value from its own
            // initializer instead.
            radioButtoninstitutional.setChecked(true);
            tv_currenttype.setText("当前身份：机构账号");
        } else {
            radioButtonPersonal.setTextColor(getResources().getColor(R.color.blue_cylce));
            radioButtoninstitutional.setTextColor(getResources().getColor(R.color.black_text));
            radioButtonPersonal.setChecked(true);
            tv_currenttype.setText("当前身份：个人账户");
        }

        RadioGroupAccountType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any other checkedId leaves both the recorded choice and the colours unchanged.
                if (checkedId == R.id.radioButtonPersonal) {
                    // 当前个人版本
                    isInstitutionalSelected = false;
                    radioButtonPersonal.setTextColor(getResources().getColor(R.color.blue_cylce));
                    radioButtoninstitutional.setTextColor(getResources().getColor(R.color.black_text));
                } else if (checkedId == R.id.radioButtoninstitutional) {
                    isInstitutionalSelected = true;
                    // 当前机构版本
                    radioButtonPersonal.setTextColor(getResources().getColor(R.color.black_text));
                    radioButtoninstitutional.setTextColor(getResources().getColor(R.color.blue_cylce));
                }

            }

        });
    }

    /**
     * Initialized from Globe.isInstitutionalUser when the activity object is constructed, so an
     * untouched selection matches the current identity and pressing the button only produces a
     * hint toast.
     */
    private boolean isInstitutionalSelected = Globe.isInstitutionalUser;//记录选中的切换账号类型

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_change:
                //根据选中与全局判断，如果不同就切换，反之就提示已经是当前身份
                if (isInstitutionalSelected == Globe.isInstitutionalUser) {
                    if (Globe.isInstitutionalUser) {
                        //如果是机构就选个人
                        showToast("当前身份为 机构账号，请选择 个人账户 进行切换");
                    } else {
                        //如果是个人就选机构
                        showToast("当前身份为 个人账号，请选择  机构账户 进行切换");
                    }
                } else {
                    //执行切换方法
                    switchAccout();
                }
                break;

        }
    }

    //切换是机构还是个人
    private void switchAccout() {
        RequestParams params = new RequestParams();
        // The server flag is 1 for institutional and 0 for personal, taken from the pending
        // selection rather than from the global identity.
        if (isInstitutionalSelected) {
            //如果选了机构
            params.put("switch_mechanism", 1);
        } else {
            //如果选了个人
            params.put("switch_mechanism", 0);
        }
        ShowLoading();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        NetRestClient.post(mContext,
                NetRestClient.interface_switch_account,
                params,
                new MyHttpResponseHendler(mContext) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        System.out.println(response.toString());
                        // finishLoading comes first, so the loading indicator closes whatever the
                        // status is and even if a JSON read below throws.
                        finishLoading();
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Only status 0 commits the switch; any other status leaves the
                            // globals and stored preferences as they were and shows the server's
                            // message instead.
                            if (response.getInt("status") == 0) {
                                showToast("切换账号登录类型成功。");
                                // The global flag is updated before the branch below, so the
                                // branch picks the preference key for the new identity, not the
                                // old one.
                                Globe.isInstitutionalUser = isInstitutionalSelected;
                                Globe.userModle = AnalysisJsonUtils.getUserModle(SwitchAccountActivity.this, response);
                                Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(mContext, response);
                                Globe.setFamilyLists(AnalysisJsonUtils.getLoginFamilys(mContext, response));
                                if (Globe.isInstitutionalUser) {
                                    // The account mobile is stored under a key per identity, and
                                    // LoginActivity3.Type_UserType records true for institutional
                                    // or false for personal.
                                    SharedPrefsUtil.putValue(mContext, "institutional_account", Globe.userModle.getMobile(), 0);
                                    SharedPrefsUtil.putValue(mContext, LoginActivity3.Type_UserType, true);
                                } else {
                                    SharedPrefsUtil.putValue(mContext, "personal_account", Globe.userModle.getMobile(), 0);
                                    SharedPrefsUtil.putValue(mContext, LoginActivity3.Type_UserType, false);
                                }
                                SharedPrefsUtil.putValue(mContext, LoginActivity3.Type_AppType, Globe.app_type.intValue());
                                startActivity(new Intent(mContext, BottomMainActivity.class));
                                // One Intent is reused: setAction replaces the action, so the
                                // first broadcast carries MainCheckFragment's switch action and
                                // the second carries only MineFragment's add action.
                                Intent intent = new Intent();
                                intent.setAction(MainCheckFragment.Type_Broad_Switch_Account);
                                sendBroadcast(intent);
                                intent.setAction(MineFragment.Type_Broad_ADD);
                                sendBroadcast(intent);
                                finish();
                            } else {
                                showToast(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A JSON error is only printed; no toast is shown and the screen stays
                            // open.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                        // This overload receives a non-JSON failure body: it logs it, closes the
                        // loading indicator and shows a failure toast.
                        Log.e("onFailure", string);
                        finishLoading();
                        super.onFailure(statusCode, headers, string, throwable);
                        showToast("切换身份失败!");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // For a JSON error body only the loading indicator is closed here; unlike
                        // the string overload above, no toast is shown in this method.
                        finishLoading();
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }
}

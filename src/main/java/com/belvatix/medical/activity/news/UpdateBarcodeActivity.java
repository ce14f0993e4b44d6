/*
 * Replaces the sample barcode stored for one family member. The member arrives as a serialized
 * FamilyModle under "familymodle", and its current code is shown. A new code is either typed or
 * filled in from a scan result returned by CaptureActivity. Saving posts the member's ids and the
 * new code to the family edit endpoint; on success the new code goes back to the caller as
 * BARCODE_NEW with RESULT_OK, and the screen closes.
 */
package com.belvatix.medical.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.zxingsimplify.Activity.CaptureActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBarcodeActivity extends BaseActivity implements
        View.OnClickListener {

    FamilyModle modle;
    TextView barcode_current;
    EditText barcode_new;
    TextView tv_code_tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_barcode);
        setHeadTitle("更新样本条码");
        setBackListener();
        // InitView must run before initData, which writes the current code into a view that
        // InitView looks up.
        InitView();
        modle = (FamilyModle) getIntent().getExtras().getSerializable(
                "familymodle");
        initData();

        setTranslucentStatus(mContext);
    }

    void InitView() {
        barcode_current = (TextView) findViewById(R.id.barcode_current);
        barcode_new = (EditText) findViewById(R.id.barcode_new);
        tv_code_tips = (TextView) findViewById(R.id.tv_code_tips);
        findViewById(R.id.btn_scan).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    void initData() {
        // With no model, the current-code field keeps whatever the layout set.
        if (modle != null) {
            barcode_current.setText(modle.getUser_code_content());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                // The scanner is started only when the camera can be used; its result comes back
                // to onActivityResult under Globe.REQUEST_SCAN.
                if (CommonUtil.cameraIsCanUse()) {
                    Intent scanIntent = new Intent(mContext,
                            CaptureActivity.class);
                    startActivityForResult(scanIntent, Globe.REQUEST_SCAN);
                } else {
                    showToast("请在设置里允许打开相机");
                }
                break;
            case R.id.btn_save:
                updateBarcode();
                break;

            default:
                break;
        }

    }

    void updateBarcode() {
        // Only an empty field is rejected; whitespace or any other text is sent exactly as typed.
        if (barcode_new.getText().length() == 0) {
            showToast("新样本条码为空");
            return;
        }
        RequestParams params = new RequestParams();
        // fid and app_user_id identify which member's record the server edits.
        params.put(NetRestClient.param_fid, modle.getFid());
        params.put(NetRestClient.param_app_user_id, modle.getAppUserId());
        params.put("bar_code", barcode_new.getText());
        NetRestClient.post(mContext, NetRestClient.interface_family_editone,
                params, new MyLoadHttpResponseHendler(mContext) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        System.out.println(response.toString());
                        super.onSuccess(statusCode, headers, response);
                        // On success the caller receives the code as a String under BARCODE_NEW;
                        // otherwise the server's message is shown and the screen stays open.
                        if (CommonUtil.isSuccess(mContext, response)) {
                            Intent mIntent = new Intent();
                            Bundle mBundle = new Bundle();
                            mBundle.putString("BARCODE_NEW",
                                    barcode_new.getText() + "");
                            mIntent.putExtras(mBundle);
                            setResult(RESULT_OK, mIntent);
                            finish();
                        } else {
                            try {
                                showToast(response.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }

    public static int reqBarCode = 102;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Globe.REQUEST_SCAN:
                // A cancelled scan leaves the field unchanged; a successful one overwrites
                // whatever was typed with the barCode extra and reveals the tip text.
                if (resultCode == RESULT_OK) {
                    String code = data.getStringExtra("barCode");
                    Integer codeFmt = data.getIntExtra("fmtCode", 0);
                    String codeFmtName = data.getStringExtra("fmtName");
                    tv_code_tips.setVisibility(View.VISIBLE);
                    barcode_new.setText(code);
                }
                break;

            default:
                break;
        }
    }
}

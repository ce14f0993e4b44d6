/*
 * Entry screen for quality control: two buttons start a camera scan and a header text opens the
 * record list. Both scan buttons pass the same gate, sending the user to login when not signed in
 * and to a permission screen when the camera can't be used, before ScanActivity opens. The record
 * entry skips both checks and opens ResultActivity directly. The scan_purpose extra tells the next
 * screen which case it serves: 2 for the negative button, 1 for the positive one, 3 for records.
 */
package com.belvatix.medical.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.PermissionActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.ResultActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.utils.CommonUtil;

public class QualityControlActivity extends BaseActivity implements View.OnClickListener {

    Button btn_nagtive, btn_positive;
    LinearLayout right_btn;
    private ImageView rightImg;
    TextView right_text;//右边文字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_control);
        setBackListener();
        setHeadTitle("质控");
        initView();
        initialData();
        setTranslucentStatus(mContext);
    }

    private void initView(){
        btn_nagtive = (Button) findViewById(R.id.btn_negative);
        btn_positive = (Button) findViewById(R.id.btn_positive);
        btn_nagtive.setOnClickListener(this);
        btn_positive.setOnClickListener(this);

        // The header's right slot shows only the text, so its image is hidden.
        rightImg = (ImageView) findViewById(R.id.right_btn_img);
        rightImg.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_btn_text);
        right_text.setText("质控记录");
        right_text.setVisibility(View.VISIBLE);
        right_text.setOnClickListener(this);
    }

    private void initialData(){

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_negative:
            case R.id.btn_positive:
                // Both scan buttons fall through to this one branch and differ only in the
                // scan_purpose chosen below.
                Intent intent = new Intent();
                if(!CommonUtil.isCheckLogin(mContext)){
                    startActivity(new Intent(mContext, LoginActivity3.class));
                    return;
                }
                if (!CommonUtil.cameraIsCanUse()) {
                    intent.setClass(mContext, PermissionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return;
                }

                // Scan and record screens alike get the first camera name as title and the action
                // "2".
                intent.putExtra("title", NetRestClient.mCameraName[0]);
                if (v.getId() == R.id.btn_negative) {
                    intent.putExtra("scan_purpose", 2);
                }else{
                    intent.putExtra("scan_purpose", 1);
                }
                intent.setAction("2");
                intent.setClass(mContext, ScanActivity.class);
                startActivity(intent);
                break;
            case R.id.right_btn_text:
                // The variable is declared in the case above, but its initializer only runs when
                // that case is entered, so this branch must assign its own Intent before use.
                intent = new Intent();
                intent.putExtra("title", NetRestClient.mCameraName[0]);
                intent.putExtra("scan_purpose", 3);//扫描详情
                intent.setAction("2");
                intent.setClass(mContext, ResultActivity.class);
                startActivity(intent);
                break;
        }
    }

}

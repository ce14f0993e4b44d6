/*
 * Shows an about screen whose text rows each open a destination when tapped. initView registers
 * the activity as click listener for all seven rows, and onClick maps the tapped view id to an
 * intent. Most rows open the in-app web screen, with the page address carried as the intent action
 * and an optional title extra. One row dials a phone number through the system, and one opens a QR
 * code screen.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvatix.medical.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
    private TextView _rule;
    private TextView mPrivacyTv;
    private TextView _tel;
    private TextView _web;
    private TextView _sina;
    private TextView _wechat;
    private TextView _lead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setHeadTitle("关于我们");
        setBackListener();
        // initView has to run after setContentView, or findViewById would find none of the rows
        // and the listener calls would fail on null.
        initView();
        setTranslucentStatus(mContext);

    }

    private void initView() {
        _rule= (TextView) findViewById(R.id.about_rule);
        mPrivacyTv = (TextView)findViewById(R.id.about_privacy);
        _tel= (TextView)findViewById(R.id.about_tel);
        _web= (TextView) findViewById(R.id.about_web);
        _sina= (TextView) findViewById(R.id.about_sina);
        _wechat= (TextView) findViewById(R.id.about_wechat);
        _lead= (TextView) findViewById(R.id.about_lead);

        _rule.setOnClickListener(this);
        mPrivacyTv.setOnClickListener(this);
        _tel.setOnClickListener(this);
        _web.setOnClickListener(this);
        _sina.setOnClickListener(this);
        _wechat.setOnClickListener(this);
        _lead.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A single intent is filled in by the switch and started once after it, so any case that
        // must not start it returns instead of breaking.
        Intent _intent=new Intent();
        switch (v.getId())
        {
            case R.id.about_rule:
                _intent.setClass(mContext, NorWebActivity.class);
                // The page address is passed in the action field, not as a data Uri, so the
                // receiving web screen takes it from there.
                _intent.setAction("http://www.medical-app.example/protocol/");
                _intent.putExtra("title","用户协议");
                break;
            case R.id.about_privacy:
                _intent.setClass(mContext, NorWebActivity.class);
                _intent.setAction("https://www.medical-app.example/privacy/");
                _intent.putExtra("title","隐私政策");
                break;
            case R.id.about_tel:
                // Dialing uses its own ACTION_VIEW intent with a tel: Uri and then returns, so the
                // shared intent, which has no target in this case, is never started.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10000000000"));
                startActivity(intent);
                return;
            case R.id.about_web:
                _intent.setClass(mContext, NorWebActivity.class);
                _intent.setAction("http://m.medical-app.example/?from=medicalapp");
                break;
            case R.id.about_sina:
                _intent.setClass(mContext, NorWebActivity.class);
                _intent.setAction("http://m.weibo.cn/d/medicalapp");
                break;
            case R.id.about_wechat:
                _intent.setClass(mContext, QrCodeActivity.class);
                break;
            // Any id without its own case returns here and starts nothing.
            default:
                return;
        }
        startActivity(_intent);
    }
}

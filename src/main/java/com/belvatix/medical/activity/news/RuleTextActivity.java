/*
 * Shows the check-in rules text passed in the "text" extra under a fixed title; nothing else is
 * loaded, and taps reach an empty handler.
 */
package com.belvatix.medical.activity.news;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;

/**
 * 签到规则
 */
public class RuleTextActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);
        setBackListener();
        setHeadTitle("签到规则");

        TextView text = (TextView) findViewById(R.id.rule_text);
        // With no "text" extra the view is left blank.
        text.setText(getIntent().getStringExtra("text"));

        setTranslucentStatus(mContext);
    }

    @Override
    public void onClick(View v) {
    }
}

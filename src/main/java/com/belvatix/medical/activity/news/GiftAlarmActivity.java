package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvatix.medical.activity.R;

/**
 * Sign-in gift prompt, shown once when signin/giftjoin reports the gift notice as not yet seen.
 * Confirming opens the sign-in screen; cancelling just closes the prompt.
 */
public class GiftAlarmActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        Button ok = (Button) findViewById(R.id.alarm_ok);
        Button cancel = (Button) findViewById(R.id.alarm_cancel);
        ok.setText("去签到");
        cancel.setText("取消");
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alarm_ok) {
            startActivity(new Intent(this, CheckInActivity.class));
        }
        finish();
    }
}

/*
 * Shows a two-button prompt: the confirm button opens ScanActivity with the intent action "3" and
 * closes this screen, and the cancel button only closes it.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.test.ScanActivity;

public class AlarmActivity extends Activity implements View.OnClickListener {
    private Button alarm_ok;
    private Button alarm_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        initView();
    }

    private void initView() {
        alarm_ok = (Button) findViewById(R.id.alarm_ok);
        alarm_cancel = (Button) findViewById(R.id.alarm_cancel);
        alarm_ok.setOnClickListener(this);
        alarm_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_ok:
                Intent intent = new Intent(this, ScanActivity.class);
                intent.setAction("3");
                startActivity(intent);
                // Finishing after startActivity takes this prompt off the back stack, so pressing
                // Back on the scan screen does not return here.
                finish();
                break;
            case R.id.alarm_cancel:
                finish();
                break;
        }

    }
}

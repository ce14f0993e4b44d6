/*
 * Shows a JPush notification's title and alert text, taken from the extras of the launching
 * intent. The title goes into a centered 26sp TextView and the alert into a 20sp one. Both views
 * are added to the mainlayout container after setContentView. Then the base class's header title,
 * back listener and status-bar setup run.
 */
package com.belvatix.medical.jpush;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;

public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout layout = (LinearLayout) findViewById(R.id.mainlayout);
        TextView valueTV = new TextView(this);
        TextView extrasTV = new TextView(this);

        if(getIntent()!=null){
            Bundle bundle = getIntent().getExtras();
            String title=null;
            String extra=null;
            // Extras can be absent. Both strings then stay null, and the two views are still
            // added.
            if(bundle != null) {
                title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                extra = bundle.getString("cn.jpush.android.ALERT");
            }
            // The line breaks before and after give the title vertical padding.
            valueTV.setText("\n"+title+"\n");
            valueTV.setGravity(Gravity.CENTER);
            valueTV.setTextColor(mContext.getResources().getColor(R.color.black_text));
            valueTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);

            extrasTV.setText(extra);
            extrasTV.setTextColor(mContext.getResources().getColor(R.color.black_text));
            extrasTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        }
        layout.addView(valueTV);
        layout.addView(extrasTV);


        setHeadTitle("通知消息");
        setBackListener();
        setTranslucentStatus(mContext);
    }
}

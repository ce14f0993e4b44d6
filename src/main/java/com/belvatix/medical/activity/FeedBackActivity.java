/*
 * Shows a feedback screen that posts the user's typed message to the feedback endpoint and offers
 * three contact shortcuts: a phone dial and two pages opened in WebActivity. The activity itself
 * receives every click and dispatches in onClick by view id, so initview must bind the views and
 * listeners before any click can arrive. On a successful post the screen shows the server's reply
 * message and closes.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.utils.CommonUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
* PackageName:com.belvatix.medical.activity
* Description:意见反馈
***/
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText      input_edit;

    private Button        btn_submit;

    private TextView      _tel,_sina,_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before initview runs, because findViewById only finds views in
        // the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setHeadTitle("在线客服");
        setBackListener();
        initview();

        setTranslucentStatus(mContext);
    }

    private void initview() {
        input_edit = (EditText) findViewById(R.id.input_feedback_message);
        btn_submit = (Button) findViewById(R.id.submit_btn);
        btn_submit.setOnClickListener(this);
        _tel=(TextView) findViewById(R.id.feed_tel);
        _sina=(TextView)findViewById(R.id.feed_sina);
        _web=(TextView)findViewById(R.id.feed_web);
        _tel.setOnClickListener(this);
        _sina.setOnClickListener(this);
        _web.setOnClickListener(this);
    }

    /**
     * Reads the input and sends it as the message parameter; empty text shows a toast and returns
     * early, so no request is sent.
     */
    private void submitAdvice() {

        String content = input_edit.getText().toString();

        if (CommonUtil.isEmpty(content)) {
            showToast("内容不能为空");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("message", content);

        // The handler is given the activity's dialog. On success the reply's message field is
        // toasted and the activity finishes; a reply without that field throws JSONException,
        // which is only printed, so the screen stays open.
        NetRestClient.post(this, NetRestClient.interface_feedback,params, new MyHttpResponseHendlerDialog(this, dialog) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                try {
                    String message = response.getString("message");
                    FeedBackActivity.this.showToast(message);
                    FeedBackActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Routes clicks from the submit button and the three contact views; any other id falls through
     * and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                submitAdvice();
                break;
            case R.id.feed_tel:
                entryTel();
                break;
            case R.id.feed_sina:
                entrySina();
                break;
            case R.id.feed_web:
                entryWeb();
                break;
        }
    }

    /**
     * ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than placing
     * the call.
     */
    private  void entryTel(){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:000-00000000")));
    }

    /**
     * WebActivity takes the page address from the intent action, not from intent data, so the URL
     * is passed with setAction.
     */
    private void entrySina(){

        Intent intent = new Intent();
        intent.setClass(mContext, WebActivity.class);
        intent.setAction("http://m.weibo.cn/d/example");
        startActivity(intent);
    }

    /**
     * Same pattern as entrySina, opening a different page.
     */
    private void entryWeb(){

        Intent intent = new Intent();
        intent.setClass(mContext, WebActivity.class);
        intent.setAction("http://www.vendor.example/protocol/");
        startActivity(intent);
    }
}

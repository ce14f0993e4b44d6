/*
 * Repair-service screen that loads the page at NetRestClient.FixUrl into a WebView, once, right
 * after the layout is set.
 */
package com.belvatix.medical.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.belvatix.medical.http.NetRestClient;

/**
 * PackageName:com.belvatix.medical.activity
 * Description:维修服务
 ***/
public class FixActivity extends BaseActivity{

    private WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixs);
        InitView();
        setTranslucentStatus(mContext);
    }

    private void InitView(){
        mWebview=(WebView)findViewById(R.id.fixsWebview);
        mWebview.loadUrl(NetRestClient.FixUrl);


    }


}

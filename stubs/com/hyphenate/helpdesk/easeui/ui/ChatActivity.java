// Stand-in for the Hyphenate customer-service chat screen: the service can't be reached from here, so the
// screen only says so, naming the service number it was opened for.
package com.hyphenate.helpdesk.easeui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {
	public static final String EXTRA_SERVICE = "service_im_number";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("客服 " + getIntent().getStringExtra(EXTRA_SERVICE) + " 暂时无法连接");
		setContentView(text);
	}
}

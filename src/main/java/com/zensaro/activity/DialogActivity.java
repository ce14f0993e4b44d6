/*
 * Shows an untitled pop-up with the text from the launching intent's "chatMessage" extra and two
 * buttons. Confirm opens ChatActivity for the intent's "targetId", and cancel closes the pop-up
 * with a fade. When the "must" extra is true, the back key cannot dismiss it.
 */
package com.zensaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;

public class DialogActivity extends BaseActivity{

	private Button update_cancel, update_ok;
	private TextView update_content;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This has to run before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jpush_message_dialog);
		initPopup();
	}

	private void initPopup()
	{
		update_content = (TextView) findViewById(R.id.umeng_update_content);
		update_cancel = (Button) findViewById(R.id.umeng_update_id_cancel);
		update_ok = (Button) findViewById(R.id.umeng_update_id_ok);

		update_cancel.setOnClickListener(updateClickListener);
		update_ok.setOnClickListener(updateClickListener);
		update_content.setText(getIntent().getStringExtra("chatMessage"));
	}

	OnClickListener updateClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			// Confirm leaves this pop-up open underneath. It passes the target on with an empty
			// message and the notification flag set to true.
			if (id == R.id.umeng_update_id_ok)
			{
				Intent intent = new Intent();
				intent.setClass(DialogActivity.mContext, ChatActivity.class);
				intent.putExtra("targetId",getIntent().getStringExtra("targetId"));
				intent.putExtra("chatMessage",  "");
				intent.putExtra("notification", true);
				DialogActivity.mContext.startActivity(intent);
			}
			else if (id == R.id.umeng_update_id_cancel)
			{
				DialogActivity.this.finish();
			}

		}
	};

	@Override
	public void finish()
	{
		super.finish();
		// The fade is applied on every close, whether from the cancel button or from back.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onBackPressed()
	{
		// When "must" is true, the back press is swallowed, so only the buttons react.
		if (getIntent().getBooleanExtra("must", false))
		{
			return;
		}

		super.onBackPressed();
	}

}

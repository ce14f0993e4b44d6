/*
 * Shows an update prompt built from a JSON object passed as the launching intent's action. The
 * changelog is displayed and the download URL is stored in Globe.update_apk_url. The OK button
 * opens that URL in a viewer and closes the screen. A forced update, marked by the "must" extra or
 * a version_must of 1, hides the cancel button.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvatix.medical.R;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.SharedPrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends BaseActivity{
	private TextView update_content;
	private CheckBox update_check;
	private Button update_cancel,update_ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.umeng_update_dialog);
		initPopup();
		initData();
		setTranslucentStatus(mContext);
	}
	private void initPopup(){
		update_content = (TextView) findViewById(R.id.umeng_update_content);
		update_check = (CheckBox) findViewById(R.id.umeng_update_id_check);	
		update_cancel = (Button) findViewById(R.id.umeng_update_id_cancel);
		update_ok = (Button) findViewById(R.id.umeng_update_id_ok);
		update_cancel.setOnClickListener(updateClickListener);
		update_ok.setOnClickListener(updateClickListener);
		if (getIntent().getBooleanExtra("must", false)) {
			update_cancel.setVisibility(View.GONE);
		}
		update_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isCheck) {
				if (isCheck) {
					// Checking the box stores false under a key built from Globe.VerNumber.
					// Unchecking it writes nothing.
					SharedPrefsUtil.putValue(mContext, Globe.VerNumber+"", false);
				}
			}
		});
	}
	
	JSONObject updateJson = null;
	private void initData(){
		try {
			// A JSON error, such as a missing field, is only printed. Fields read before it stay
			// applied: the URL and changelog are read before the must flag.
			updateJson = new JSONObject(getIntent().getAction());
			Globe.update_apk_url = updateJson.getString("version_url");
			String str = updateJson.getString("version_changelog");
			update_content.setText(str);
			if (1==updateJson.getInt("version_must")) {
				update_cancel.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	View.OnClickListener updateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			case R.id.umeng_update_id_cancel:
				// Cancel turns off update notices under a fixed key, separate from the per-version
				// key that the check box writes.
				SharedPrefsUtil.putValue(mContext, "Key_Notify_UpdateVer", false);
				finish();
				break;
			case R.id.umeng_update_id_ok:
				Uri url = Uri.parse(Globe.update_apk_url);
				intent = new Intent("android.intent.action.VIEW",url);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
	
	public void finish() {
		super.finish();
		// Every finish, including those from the buttons, uses a fade transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	@Override
	public void onBackPressed() {
		// Back is ignored only when the "must" extra is true. A version_must of 1 alone hides
		// cancel but leaves back working.
		if (getIntent().getBooleanExtra("must", false)) {
			return;
		}
		super.onBackPressed();
	}
}

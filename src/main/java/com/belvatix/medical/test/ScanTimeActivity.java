package com.belvatix.medical.test;

import android.os.Bundle;

/**
 * The timed strip check ("立即检测") of the disease screens and the record list. They start it
 * without extras, so it is ScanActivity with the app's default urine test: project "2" (the
 * 14-item strip, as the main check button starts it) and the title "尿液检测".
 */
public class ScanTimeActivity extends ScanActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getAction() == null) {
			getIntent().setAction("2");
		}
		if (getIntent().getStringExtra("title") == null) {
			getIntent().putExtra("title", "尿液检测");
		}
		super.onCreate(savedInstanceState);
	}
}

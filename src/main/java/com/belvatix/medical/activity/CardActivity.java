/*
 * Shows the activity_card layout under a fixed header title, with a back button that finishes the
 * screen.
 */
package com.belvatix.medical.activity;

import android.os.Bundle;

public class CardActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		setHeadTitle("比色卡 ");
		setBackListener();
	}
}

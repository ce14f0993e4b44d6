package com.belvatix.medical.activity.news;

import android.os.Bundle;

import com.belvatix.medical.activity.BaseFragmentActivity;

/**
 * "学院": hosts LearnFragement2 (the news columns with their pages) as the whole screen.
 */
public class LearnActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new LearnFragement2()).commit();
		}
	}
}

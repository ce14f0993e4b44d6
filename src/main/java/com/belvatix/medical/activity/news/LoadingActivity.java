/*
 * Plain full-screen loading screen that publishes its running instance in a static field so other
 * screens can close it.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.belvatix.medical.activity.R;

public class LoadingActivity extends Activity {
	/** The open loading screen; the base activities' finishLoading() closes it. */
	public static Activity LoadActivty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before the content view is set, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		LoadActivty = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only if it still points to this instance, so a newer loading screen
		// stays reachable.
		if (LoadActivty == this) {
			LoadActivty = null;
		}
	}


}

package com.belvatix.medical.banner;

import android.app.Activity;
import android.view.View;

/**
 * One page of a banner or image window. The container passes the picture it holds for the same
 * position.
 */
public abstract class AdEntity {
	protected final Activity mActivity;

	protected AdEntity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Builds the page; imgUrl may be null or empty.
	 */
	public abstract View getView(String imgUrl);
}

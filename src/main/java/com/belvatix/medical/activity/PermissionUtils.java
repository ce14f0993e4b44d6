package com.belvatix.medical.activity;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Permission check used before a screen that needs the permission. Asking for it is left to
 * PermissionActivity, which the caller opens when this returns false.
 */
public class PermissionUtils {

	/**
	 * Returns whether permission is granted to activity. requestCode is the code a request for it
	 * would use; no request is made here.
	 */
	public static boolean checkPermission(Activity activity, String permission, int requestCode) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}
}

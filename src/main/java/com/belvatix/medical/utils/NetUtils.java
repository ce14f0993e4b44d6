/*
 * Reports whether an active network is connected; the no-argument form uses the application
 * context kept in BaseApplication.
 */
package com.belvatix.medical.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvatix.medical.activity.BaseApplication;

public class NetUtils {

	public static boolean hasNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean canAccessNetwork() {
		return hasNetwork(BaseApplication.context);
	}
}

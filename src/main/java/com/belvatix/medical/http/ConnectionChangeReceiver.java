/*
 * Each time it receives a broadcast, rewrites the static connectionFla with whether NetUtils
 * reports a network.
 */
package com.belvatix.medical.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvatix.medical.utils.NetUtils;

/**
 * Keeps connectionFla up to date on CONNECTIVITY_CHANGE broadcasts.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	/**
	 * Starts true, so code that reads it before the first broadcast assumes there is a connection.
	 */
	public static boolean connectionFla = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		connectionFla = NetUtils.hasNetwork(context);
	}
}

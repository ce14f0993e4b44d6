// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService): analytics that record nothing here.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void setSessionTimeOut(int seconds) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(androidx.fragment.app.Fragment fragment) {
	}

	public static void onPause(androidx.fragment.app.Fragment fragment) {
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}
}

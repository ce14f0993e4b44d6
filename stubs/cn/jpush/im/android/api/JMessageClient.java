// Stand-in for JMessage IM (cn.jpush.im.android.api.JMessageClient): there is no IM server here, so init and
// the settings do nothing.
package cn.jpush.im.android.api;

import android.content.Context;

public class JMessageClient {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context, boolean msgRoaming) {
	}

	public static void setNotificationFlag(int flag) {
	}
}

// Stand-in for JMessage IM (cn.jpush.im.android.api.JMessageClient): there is no IM server here, so init and
// the settings do nothing and a login fails.
package cn.jpush.im.android.api;

import android.content.Context;

import cn.jpush.im.api.BasicCallback;

public class JMessageClient {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context, boolean msgRoaming) {
	}

	public static void setNotificationFlag(int flag) {
	}

	/** No IM server: the login answers with an error code. */
	public static void login(String userName, String password, BasicCallback callback) {
		callback.gotResult(871310, "IM server can't be reached");
	}
}

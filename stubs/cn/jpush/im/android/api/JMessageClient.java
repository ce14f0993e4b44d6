// Stand-in for JMessage IM (cn.jpush.im.android.api.JMessageClient): there is no IM server here, so init and
// the settings do nothing and a login fails. Event receivers are kept; clickNotification() lets a test tap the
// notification of a received text message, handed to each receiver's onEvent(NotificationClickEvent) as the SDK does.
package cn.jpush.im.android.api;

import android.content.Context;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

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

	private static final List<Object> receivers = new ArrayList<Object>();

	public static void registerEventReceiver(Object receiver) {
		receivers.add(receiver);
	}

	/** For tests: the user taps the notification of a text message from fromUser. */
	public static void clickNotification(String fromUser, String text) throws Exception {
		NotificationClickEvent event = new NotificationClickEvent(new Message(fromUser, new TextContent(text)));
		for (Object r : new ArrayList<Object>(receivers)) {
			Method m = r.getClass().getMethod("onEvent", NotificationClickEvent.class);
			m.invoke(r, event);
		}
	}
}

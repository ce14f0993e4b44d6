// Stand-in for JPush (cn.jpush.android.api.JPushInterface). No push server here:
// - the registration id is made once per install and kept in the app's SharedPreferences ("jpush");
// - init() announces it with the ACTION_REGISTRATION_ID broadcast, as the SDK does after registering;
// - addLocalNotification() posts the notification and records it (localNotifications());
// - deliverMessage()/deliverNotification()/openNotification() let a test deliver a push as the SDK would:
//   they send the broadcast, with the SDK's actions and extras, that the app's receivers listen for.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static final String CHANNEL = "jpush_local";
	private static final List<JPushLocalNotification> localNotifications = new ArrayList<JPushLocalNotification>();
	private static int sNextMsgId = 1;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(context));
		send(context, intent);
	}

	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String id = prefs.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			prefs.edit().putString("registration_id", id).commit();
		}
		return id;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void addLocalNotification(Context context, JPushLocalNotification ln) {
		synchronized (localNotifications) {
			localNotifications.add(ln);
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
		Notification n = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
						: android.R.drawable.ic_dialog_info)
				.setContentTitle(ln.getTitle())
				.setContentText(ln.getContent())
				.setWhen(ln.getBroadcastTime())
				.build();
		nm.notify((int) ln.getNotificationId(), n);
	}

	/** The local notifications added so far, oldest first. */
	public static List<JPushLocalNotification> localNotifications() {
		synchronized (localNotifications) {
			return new ArrayList<JPushLocalNotification>(localNotifications);
		}
	}

	/** For tests: a custom (in-app) message arrives, as ACTION_MESSAGE_RECEIVED. */
	public static void deliverMessage(Context context, String title, String message, String extrasJson) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extrasJson);
		intent.putExtra(EXTRA_MSG_ID, String.valueOf(nextMsgId()));
		send(context, intent);
	}

	/** For tests: a notification arrives, as ACTION_NOTIFICATION_RECEIVED; returns its notification id. */
	public static int deliverNotification(Context context, String title, String alert, String extrasJson) {
		int id = nextMsgId();
		send(context, notificationIntent(ACTION_NOTIFICATION_RECEIVED, id, title, alert, extrasJson));
		return id;
	}

	/** For tests: the user taps a notification, as ACTION_NOTIFICATION_OPENED. */
	public static void openNotification(Context context, int notificationId, String title, String alert,
			String extrasJson) {
		send(context, notificationIntent(ACTION_NOTIFICATION_OPENED, notificationId, title, alert, extrasJson));
	}

	private static Intent notificationIntent(String action, int id, String title, String alert, String extrasJson) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_NOTIFICATION_ID, id);
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_EXTRA, extrasJson);
		intent.putExtra(EXTRA_MSG_ID, String.valueOf(id));
		return intent;
	}

	private static synchronized int nextMsgId() {
		return sNextMsgId++;
	}

	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}

package com.belvatix.medical.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.belvatix.medical.jpush.MsgUtils;
import com.belvatix.medical.jpush.TestActivity;

/**
 * Receives the JPush broadcasts. A custom message is shown as a local notification (MsgUtils);
 * opening a notification shows it in TestActivity ("通知消息"), which reads the notification's
 * title and alert from the extras passed on here.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			MsgUtils.buildLocalNotification(context, intent.getStringExtra(JPushInterface.EXTRA_TITLE),
					intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, TestActivity.class);
			if (intent.getExtras() != null) {
				i.putExtras(intent.getExtras());
			}
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}

	/**
	 * Maps a push message type to the screen code its receivers switch on: 1 goods, 2 health
	 * article, 3 main screen, 4 coupons, 6 customer service, 0 for a type that opens nothing.
	 */
	public static int Type4Msg(String type) {
		if (type.contains("good")) {
			return 1;
		} else if (type.contains("news") || type.contains("healthy")) {
			return 2;
		} else if (type.contains("home")) {
			return 3;
		} else if (type.contains("coupon")) {
			return 4;
		} else if (type.contains("kefu")) {
			return 6;
		}
		return 0;
	}
}

package com.zensaro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Handles taps on chat message notifications. Constructing it registers it with the given
 * context; a click broadcast carries the sender (targetId) and the message text (chatMessage),
 * which DialogActivity shows with the option to open the chat.
 */
public class NotificationClickEventReceiver extends BroadcastReceiver {

	public static final String ACTION_NOTIFICATION_CLICK = "com.zensaro.activity.NOTIFICATION_CLICK";

	public NotificationClickEventReceiver(Context context) {
		ContextCompat.registerReceiver(context, this, new IntentFilter(ACTION_NOTIFICATION_CLICK),
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent dialog = new Intent(context, DialogActivity.class);
		dialog.putExtra("targetId", intent.getStringExtra("targetId"));
		dialog.putExtra("chatMessage", intent.getStringExtra("chatMessage"));
		dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialog);
	}
}

package com.zensaro.activity;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Message;

/**
 * Handles taps on chat message notifications. Constructing it registers it for JMessage events;
 * a click event carries the message, whose sender (targetId) and text (chatMessage) DialogActivity
 * shows with the option to open the chat.
 */
public class NotificationClickEventReceiver {

	private final Context mContext;

	public NotificationClickEventReceiver(Context context) {
		mContext = context;
		JMessageClient.registerEventReceiver(this);
	}

	public void onEvent(NotificationClickEvent notificationClickEvent) {
		Message msg = notificationClickEvent.getMessage();
		Intent dialog = new Intent(mContext, DialogActivity.class);
		dialog.putExtra("targetId", msg.getTargetID());
		if (msg.getContent() instanceof TextContent) {
			dialog.putExtra("chatMessage", ((TextContent) msg.getContent()).getText());
		}
		dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(dialog);
	}
}

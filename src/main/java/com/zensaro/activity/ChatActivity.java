package com.zensaro.activity;

import android.os.Bundle;

import com.belvatix.medical.emoji.WeiXinChatActivity;

/**
 * Chat with a doctor: extras targetId (the doctor's account, shown as the title), statistcalId
 * (the doctor's id) and chatMessage (sent as the first message unless empty); notification is
 * set when it is opened from a message notification.
 */
public class ChatActivity extends WeiXinChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra("targetId") != null) {
			titleView.setText(getIntent().getStringExtra("targetId"));
		}
		String first = getIntent().getStringExtra("chatMessage");
		if (first != null) {
			sendMessage(first);
		}
	}
}

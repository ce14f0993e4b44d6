// Stand-in for the Hyphenate customer-service UI's IntentBuilder: builds the Intent of the stand-in chat screen.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.helpdesk.easeui.ui.ChatActivity;

public class IntentBuilder {
	private final Context context;
	private String serviceIMNumber;

	public IntentBuilder(Context context) {
		this.context = context;
	}

	public IntentBuilder setServiceIMNumber(String number) {
		serviceIMNumber = number;
		return this;
	}

	public Intent build() {
		return new Intent(context, ChatActivity.class).putExtra(ChatActivity.EXTRA_SERVICE, serviceIMNumber);
	}
}

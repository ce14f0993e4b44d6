// Stand-in for the Hyphenate (Easemob) customer-service client (com.hyphenate.chat.ChatClient). The chat service
// can't be reached from here: no one is ever logged in, and login answers onError(SERVER_NOT_REACHABLE).
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

public class ChatClient {

	/** Error code of a login that could not reach the service. */
	public static final int SERVER_NOT_REACHABLE = 300;

	private static final ChatClient sInstance = new ChatClient();

	public static ChatClient getInstance() {
		return sInstance;
	}

	public boolean isLoggedInBefore() {
		return false;
	}

	public String getCurrentUserName() {
		return null;
	}

	public void login(String userName, String password, Callback callback) {
		callback.onError(SERVER_NOT_REACHABLE, "customer service server can't be reached");
	}

	public void register(String userName, String password, Callback callback) {
		callback.onError(SERVER_NOT_REACHABLE, "customer service server can't be reached");
	}
}

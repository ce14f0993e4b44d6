package com.belvatix.medical.utils;

import android.app.Activity;
import android.util.Log;

import com.belvatix.medical.modle.Globe;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;

/**
 * Customer-service IM: the user's account is the user id * 2 + 88888.
 */
public class DemoHelper {
	public static String KEFU_IM_NUMBER = "YOUR_KEFU_IM_NUMBER";

	/**
	 * Creates the IM account of the logged-in user; an existing account is left as it is.
	 */
	public static void registerAccount() {
		if (Globe.userModle == null) {
			return;
		}
		ChatClient.getInstance().register(Globe.userModle.getUid() * 2 + 88888 + "",
				SafeUtils.getMD5("123456"), new Callback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError(int code, String error) {
						Log.e("Tag", "注册失败:" + code + error);
					}

					@Override
					public void onProgress(int progress, String status) {
					}
				});
	}

	public static void toChatActivity(Activity activity) {
		activity.startActivity(new IntentBuilder(activity).setServiceIMNumber(KEFU_IM_NUMBER).build());
	}
}

/*
 * Tests push and chat behaviour through the JPush and JMessage entry points. It covers the
 * registration id sent at login, a delivered message turned into a local notification, an opened
 * notification shown in TestActivity, and a chat notification that asks first and then opens
 * ChatActivity. Steps that post work to the main thread are followed by idling the main Looper.
 * Started screens are read from the application shadow's queue.
 */
package com.belvatix.medical.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.jpush.TestActivity;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.zensaro.activity.ChatActivity;
import com.zensaro.activity.DialogActivity;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.im.android.api.JMessageClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Push: the device's registration id at login, push messages and notifications, chat notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {


	@Test
	public void loginSendsTheRegistrationId() throws Exception {
		AppHost.signIn("13900001221");
		Activity login = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity3.class));
		login.findViewById(R.id.radio_btn_password).performClick();
		((EditText) login.findViewById(R.id.login_mobileNum)).setText("13900001221");
		((EditText) login.findViewById(R.id.login_code)).setText("secret1");
		login.findViewById(R.id.login_user_layout).performClick();
		login.findViewById(R.id.login_btn).performClick();
		// Success is judged by the login screen finishing; the server store must then hold the
		// device's registration id as devisetoken for that user.
		assertTrue(AppHost.waitFor(login::isFinishing));
		assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()),
				AppHost.SERVER.store.users().first(u -> "13900001221".equals(u.get("user_mobile"))).get("devisetoken"));
	}

	@Test
	public void pushMessageIsNotifiedAndAnOpenedNotificationShowsItsText() throws Exception {
		JPushInterface.deliverMessage(RuntimeEnvironment.getApplication(), "活动", "新品八折", "{}");
		// Delivery work runs on the main Looper, so the Looper is idled before the notification
		// list and the toast are read.
		shadowOf(Looper.getMainLooper()).idle();
		JPushLocalNotification n = JPushInterface.localNotifications().get(0);
		assertEquals("活动", n.getTitle());
		assertEquals("新品八折", n.getContent());
		// The toast text is read from its custom view's message field, and only its prefix is
		// compared.
		assertTrue(((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString().startsWith("添加本地通知"));

		// The id that delivery returns is passed to openNotification, so the open refers to the
		// same notification.
		int id = JPushInterface.deliverNotification(RuntimeEnvironment.getApplication(), "检测提醒", "今天该检测了", "{}");
		JPushInterface.openNotification(RuntimeEnvironment.getApplication(), id, "检测提醒", "今天该检测了", "{}");
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), open.getComponent().getClassName());
		Activity shown = AppHost.start(open);
		// TestActivity is expected to show a 通知消息 heading together with the notification's title
		// and content.
		assertTrue(AppHost.visibleTexts(shown).containsAll(java.util.Arrays.asList("通知消息", "检测提醒", "今天该检测了")));
	}

	@Test
	public void chatNotificationAsksThenOpensTheChat() throws Exception {
		AppHost.signIn("13900001222");
		// Both preferences are stored before BottomMainActivity starts; with them set, start-up is
		// expected to show the self-check dialog waited for below.
		SharedPrefsUtil.putFirstEnter(RuntimeEnvironment.getApplication(), "key_show_privacy", false);
		SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "check_info", false);
		AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BottomMainActivity.class));
		// the start-up self-check dialog: its OK starts the push and chat SDKs
		Dialog[] check = new Dialog[1];
		AppHost.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// The self-check dialog is told apart from other shown dialogs by having a sure_tv
				// view.
				if (d.isShowing() && d.findViewById(R.id.sure_tv) != null) {
					check[0] = d;
				}
			}
			return check[0] != null;
		});
		check[0].findViewById(R.id.sure_tv).performClick();
		JMessageClient.clickNotification("doctor_7", "结果已看过，多喝水");
		Intent ask;
		// Skips every screen started earlier until the DialogActivity asking about the chat
		// appears.
		while (!(ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getComponent().getClassName().equals(DialogActivity.class.getName())) {
		}
		Activity dialog = AppHost.start(ask);
		assertTrue(AppHost.visibleTexts(dialog).contains("结果已看过，多喝水"));
		// Its OK button starts ChatActivity, with the sender passed as targetId.
		dialog.findViewById(R.id.umeng_update_id_ok).performClick();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("doctor_7", chat.getStringExtra("targetId"));
	}
}

package com.belvatix.medical.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.modle.Globe;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the account screens: type, tap, read the last toast. */
final class Ui {
	private Ui() {
	}

	static <T extends Activity> T open(Class<T> cls) throws Exception {
		return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The login screen, its terms not yet accepted. */
	static LoginActivity3 openLogin() throws Exception {
		Globe.isLoginChecked = false;
		return open(LoginActivity3.class);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) throws InterruptedException {
		tap(a.findViewById(id));
	}

	static void tap(View v) throws InterruptedException {
		AppHost.tap(v);
	}

	static boolean toastShown(String text) {
		return AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Asks for an SMS code with the screen's button and returns the code the server "sent". */
	static String smsCode(Activity a, int button, String mobile) throws InterruptedException {
		String before = AppHost.SERVER.smsCode(mobile);
		tap(a, button);
		AppHost.waitFor(() -> AppHost.SERVER.smsCode(mobile) != null && !AppHost.SERVER.smsCode(mobile).equals(before));
		return AppHost.SERVER.smsCode(mobile);
	}
}

/*
 * Drives each login path by tap and type and checks that it ends on BottomMainActivity with
 * Globe.userModle holding the expected mobile. Each test uses its own 137000000xx number, so one
 * test's server state does not leak into another's. Social logins get their platform answer from
 * Platform.setTestUser and clear it in a finally block. An unknown social id leads to
 * BindActivity, where an SMS code links a phone; once linked, the same id logs in directly.
 */
package com.belvatix.medical.account;

import static com.belvatix.medical.account.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.BindActivity;
import com.belvatix.medical.activity.Login2Activity;
import com.belvatix.medical.activity.LoginActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.BindInfoActivity;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.modle.Globe;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in: news.LoginActivity3, the older Login2Activity/LoginActivity pair, social login and linking a phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void smsCodeLoginOpensMainScreen() throws Exception {
		LoginActivity3 login = openLogin();
		type(login, R.id.login_mobileNum, "13700000001");
		// smsCode taps the send button and returns the code for that number, which is then typed
		// like a user would.
		String code = smsCode(login, R.id.login_checkbtn, "13700000001");
		type(login, R.id.login_sms_code, code);
		// Both LoginActivity3 form logins tap login_user_layout before login_btn.
		tap(login, R.id.login_user_layout);
		tap(login, R.id.login_btn);
		assertTrue(AppHost.waitFor(login::isFinishing));
		assertTrue(AppHost.next(login) instanceof BottomMainActivity);
		assertEquals("13700000001", Globe.userModle.getMobile());
	}

	@Test
	public void passwordLoginAnswersEmptyAndWrongPasswordThenOpensMainScreen() throws Exception {
		// The account is signed in once first; the password it accepts below is secret1.
		AppHost.signIn("13700000002");
		LoginActivity3 login = openLogin();
		tap(login, R.id.login_user_layout);
		// The password radio button switches the form from SMS code to password.
		tap(login, R.id.radio_btn_password);
		type(login, R.id.login_mobileNum, "13700000002");
		// With the password field still empty, the tap only raises a toast and the screen stays
		// open.
		tap(login, R.id.login_btn);
		assertTrue(toastShown("密码不能为空"));
		type(login, R.id.login_code, "wrong1");
		tap(login, R.id.login_btn);
		assertTrue(toastShown("密码错误"));
		type(login, R.id.login_code, "secret1");
		tap(login, R.id.login_btn);
		assertTrue(AppHost.waitFor(login::isFinishing));
		assertTrue(AppHost.next(login) instanceof BottomMainActivity);
	}

	@Test
	public void refusedTokenEndsTheSessionAndOpensLogin() throws Exception {
		AppHost.signIn("13700000003");
		// the same account logs in on another device: this device's token is no longer valid
		AppHost.post("site/loginnew", "mobile=13700000003&password=secret1");
		// Opening a screen that talks to the server with the old token shows the refusal.
		BindInfoActivity screen = open(BindInfoActivity.class);
		assertTrue(toastShown("登录已失效，请重新登录"));
		assertTrue(AppHost.next(screen) instanceof LoginActivity3);
		// The session ends: the app drops its user and opens LoginActivity3.
		assertEquals(null, Globe.userModle);
	}

	@Test
	public void olderPasswordLoginOpensMainScreen() throws Exception {
		AppHost.signIn("13700000004");
		Login2Activity login = open(Login2Activity.class);
		type(login, R.id.login_mobileNum, "13700000004");
		type(login, R.id.login_code, "wrong1");
		tap(login, R.id.login_btn);
		assertTrue(toastShown("密码错误"));
		type(login, R.id.login_code, "secret1");
		tap(login, R.id.login_btn);
		assertTrue(AppHost.waitFor(login::isFinishing));
		assertTrue(AppHost.next(login) instanceof BottomMainActivity);
	}

	@Test
	public void olderSmsLoginFromPasswordScreenOpensMainScreen() throws Exception {
		Login2Activity login2 = open(Login2Activity.class);
		// login_tologin leads from the older password screen to the older SMS screen.
		tap(login2, R.id.login_tologin);
		LoginActivity login = (LoginActivity) AppHost.next(login2);
		type(login, R.id.login_mobileNum, "13700000005");
		type(login, R.id.login_code, smsCode(login, R.id.login_checkbtn, "13700000005"));
		tap(login, R.id.login_btn);
		assertTrue(AppHost.waitFor(login::isFinishing));
		assertTrue(AppHost.next(login) instanceof BottomMainActivity);
		assertEquals("13700000005", Globe.userModle.getMobile());
		// A successful SMS login also closes the password screen that opened it.
		assertTrue(AppHost.waitFor(login2::isFinishing));
	}

	@Test
	public void socialLoginLinksAPhoneOnceThenLogsInDirectly() throws Exception {
		Platform.setTestUser(Wechat.NAME, "wx-union-1", "微信用户", null);
		try {
			LoginActivity3 login = openLogin();
			tap(login, R.id.authorize_wx);
			// The platform's answer arrives later, so the test waits for a started activity before
			// taking it.
			assertTrue(AppHost.waitFor(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null));
			BindActivity bind = (BindActivity) AppHost.next(login);
			type(bind, R.id.bind_mobileNum, "13700000006");
			type(bind, R.id.bind_code, smsCode(bind, R.id.bind_checkbtn, "13700000006"));
			tap(bind, R.id.bind_btn);
			assertTrue(AppHost.waitFor(bind::isFinishing));
			// Binding stores the WeChat id in the weixin column of the phone's user.
			assertEquals("wx-union-1", AppHost.SERVER.store.userByMobile("13700000006").str("weixin"));

			LoginActivity3 again = openLogin();
			tap(again, R.id.authorize_wx);
			// The id is now linked, so the second login finishes the screen without BindActivity.
			assertTrue(AppHost.waitFor(again::isFinishing));
			assertTrue(AppHost.next(again) instanceof BottomMainActivity);
			assertEquals("13700000006", Globe.userModle.getMobile());
		} finally {
			Platform.setTestUser(Wechat.NAME, null, null, null);
		}
	}

	@Test
	public void socialLoginWhoseBindCheckFailsStaysOnTheLoginScreen() throws Exception {
		// the platform answers without an id: the server refuses the bind check (status 1)
		Platform.setTestUser(Wechat.NAME, "", "微信用户", null);
		try {
			// Cleared so the null check below tests this login and not a user left by an earlier
			// test.
			Globe.userModle = null;
			LoginActivity3 login = openLogin();
			tap(login, R.id.authorize_wx);
			assertTrue(toastShown("参数错误"));
			assertFalse(login.isFinishing());
			// A refused bind check starts no screen at all.
			assertNull(shadowOf(login).getNextStartedActivity());
			assertNull(Globe.userModle);
		} finally {
			Platform.setTestUser(Wechat.NAME, null, null, null);
		}
	}

	@Test
	public void socialLoginOnOlderScreenWhoseBindCheckFailsStays() throws Exception {
		Platform.setTestUser(SinaWeibo.NAME, "", "微博用户", null);
		try {
			Globe.userModle = null;
			Login2Activity login = open(Login2Activity.class);
			// The weibo button on Login2Activity takes the same refused path as WeChat on
			// LoginActivity3.
			tap(login, R.id.authorize_sina);
			assertTrue(toastShown("参数错误"));
			assertFalse(login.isFinishing());
			assertNull(Globe.userModle);
		} finally {
			Platform.setTestUser(SinaWeibo.NAME, null, null, null);
		}
	}

	@Test
	public void socialLoginOnOlderScreenLinksAPhone() throws Exception {
		Platform.setTestUser(SinaWeibo.NAME, "weibo-7", "微博用户", null);
		try {
			Login2Activity login = open(Login2Activity.class);
			tap(login, R.id.authorize_sina);
			assertTrue(AppHost.waitFor(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null));
			BindActivity bind = (BindActivity) AppHost.next(login);
			type(bind, R.id.bind_mobileNum, "13700000007");
			type(bind, R.id.bind_code, smsCode(bind, R.id.bind_checkbtn, "13700000007"));
			tap(bind, R.id.bind_btn);
			assertTrue(AppHost.waitFor(bind::isFinishing));
			// Binding from the older screen stores the weibo id and signs the phone in at once.
			assertEquals("weibo-7", AppHost.SERVER.store.userByMobile("13700000007").str("weibo"));
			assertEquals("13700000007", Globe.userModle.getMobile());
		} finally {
			Platform.setTestUser(SinaWeibo.NAME, null, null, null);
		}
	}
}

/*
 * Drives the account screens under Robolectric as a user would, typing into fields and tapping
 * buttons through the Ui helpers, then checks both the screen reached and what the stub server
 * stored. viaCodeScreens serves both the register and the forgot-password links: it requests an
 * SMS code, reads back the code the server recorded, and enters it with the new password on the
 * next screen. Each test uses its own mobile number, so the rows it looks up on the shared
 * AppHost.SERVER are its own. The password-change test also checks that the signed-in user held in
 * Globe is cleared.
 */
package com.belvatix.medical.account;

import static com.belvatix.medical.account.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.ForgetActivity;
import com.belvatix.medical.activity.Login2Activity;
import com.belvatix.medical.activity.PWDActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.RegisterActivity;
import com.belvatix.medical.activity.RegisterCodeActivity;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.modle.Globe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering with an SMS code, resetting a forgotten password, changing the password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/** From the login screen through RegisterCodeActivity and RegisterActivity; returns the login screen. */
	private static LoginActivity3 viaCodeScreens(int link, String mobile, String password) throws Exception {
		// openLogin first resets Globe.isLoginChecked, so the screen starts in the same state
		// whatever an earlier test left behind.
		LoginActivity3 login = openLogin();
		tap(login, link);
		RegisterCodeActivity getCode = (RegisterCodeActivity) AppHost.next(login);
		type(getCode, R.id.register_mobile, mobile);
		// smsCode taps the button and waits until the server's code for this mobile differs from
		// the one stored before the tap, so a code left over from an earlier request is not
		// returned.
		String code = smsCode(getCode, R.id.register_getcode, mobile);
		// The code screen starts the next screen only after the server answers, so AppHost.next is
		// not called until a started activity is pending.
		assertTrue(AppHost.waitFor(() -> org.robolectric.Shadows.shadowOf(getCode).peekNextStartedActivity() != null));
		RegisterActivity register = (RegisterActivity) AppHost.next(getCode);
		type(register, R.id.register_code, code);
		type(register, R.id.register_word, password);
		type(register, R.id.register_secondWord, password);
		tap(register, R.id.register_btn);
		// Both code screens must be finishing after submission, leaving the login screen this
		// method returns.
		assertTrue(AppHost.waitFor(register::isFinishing));
		assertTrue(getCode.isFinishing());
		return login;
	}

	@Test
	public void registerThenLogInWithTheFilledInPassword() throws Exception {
		LoginActivity3 login = viaCodeScreens(R.id.login_toregister, "13700000011", "newpass1");
		// the login screen now holds the new account and password
		assertTrue(AppHost.waitFor(() -> "newpass1".equals(((android.widget.TextView) login.findViewById(R.id.login_code)).getText().toString())));
		// The user layout is tapped before the login button, as on ForgetActivity below; openLogin
		// left Globe.isLoginChecked false.
		tap(login, R.id.login_user_layout);
		tap(login, R.id.login_btn);
		assertTrue(AppHost.waitFor(login::isFinishing));
		assertTrue(AppHost.next(login) instanceof BottomMainActivity);
		// The signed-in user in Globe must be the account just registered.
		assertEquals("13700000011", Globe.userModle.getMobile());
	}

	@Test
	public void forgottenPasswordIsResetThroughTheCodeScreens() throws Exception {
		// Signing in first creates the user, so the reset changes an existing account and
		// userByMobile finds it below.
		AppHost.signIn("13700000012");
		viaCodeScreens(R.id.login_toforget, "13700000012", "reset12");
		assertEquals("reset12", AppHost.SERVER.store.userByMobile("13700000012").str("password"));
	}

	@Test
	public void forgottenPasswordIsResetOnTheOlderScreen() throws Exception {
		AppHost.signIn("13700000013");
		// On this older screen the mobile number, code and both passwords are entered on a single
		// ForgetActivity.
		Login2Activity login = open(Login2Activity.class);
		tap(login, R.id.login_toforget);
		ForgetActivity forget = (ForgetActivity) AppHost.next(login);
		type(forget, R.id.register_mobileNum, "13700000013");
		type(forget, R.id.register_code, smsCode(forget, R.id.register_checkbtn, "13700000013"));
		type(forget, R.id.register_word, "reset13");
		type(forget, R.id.register_secondWord, "reset13");
		tap(forget, R.id.login_user_layout);
		tap(forget, R.id.register_btn);
		assertTrue(AppHost.waitFor(forget::isFinishing));
		assertTrue(AppHost.next(forget) instanceof LoginActivity3);
		assertEquals("reset13", AppHost.SERVER.store.userByMobile("13700000013").str("password"));
	}

	@Test
	public void passwordChangeEndsTheSessionAndOpensLogin() throws Exception {
		AppHost.signIn("13700000014");
		PWDActivity pwd = open(PWDActivity.class);
		// PWDActivity has no mobile field here; the code is requested for the number signed in
		// above.
		type(pwd, R.id.register_code, smsCode(pwd, R.id.register_checkbtn, "13700000014"));
		type(pwd, R.id.register_word, "changed1");
		type(pwd, R.id.register_secondWord, "changed1");
		tap(pwd, R.id.register_btn);
		assertTrue(AppHost.waitFor(pwd::isFinishing));
		assertTrue(AppHost.next(pwd) instanceof LoginActivity3);
		// A null user in Globe shows that the session ended with the change.
		assertEquals(null, Globe.userModle);
		assertEquals("changed1", AppHost.SERVER.store.userByMobile("13700000014").str("password"));
	}
}

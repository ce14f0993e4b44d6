/*
 * Signs in a user, drives the account screens by tap and type, then checks the server's stored
 * user Row or the static Globe state. Each test uses its own mobile number, so records written by
 * one test do not collide with another's. Tests that change static state
 * (Globe.isInstitutionalUser, a Platform test user) reset it in a finally block so later tests in
 * the same JVM start clean. The two linking tests share tapRow and linkThenUnlink: tapRow waits
 * for the server's link state to show, and linkThenUnlink checks the store after each step.
 */
package com.belvatix.medical.account;

import static com.belvatix.medical.account.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.AccountActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.BindInfoActivity;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.activity.news.EraseAccountActivity;
import com.belvatix.medical.activity.news.MyQrcodeActivity;
import com.belvatix.medical.activity.news.SwitchAccountActivity;
import com.belvatix.medical.apistub.Row;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens of a signed-in user: profile, QR code, account type, erasing, linked social accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void profileEditIsSaved() throws Exception {
		AppHost.signIn("13700000021");
		AccountActivity account = open(AccountActivity.class);
		ViewGroup tags = account.findViewById(R.id.id_flowlayout);
		// Six tag views appear once the tag list has loaded; tapping a tag before then would find
		// no child at index 1.
		assertTrue(AppHost.waitFor(() -> tags.getChildCount() == 6));
		type(account, R.id.account_name, "张三");
		type(account, R.id.account_height, "170");
		tap(account, R.id.rbtn_woman);
		// Tapping the second tag (index 1) is expected to store the tags list [2].
		tap(tags.getChildAt(1));
		tap(account, R.id.save_btn);
		assertTrue(AppHost.waitFor(account::isFinishing));
		Row user = AppHost.SERVER.store.userByMobile("13700000021");
		assertEquals("张三", user.str("user_nickname"));
		assertEquals("170", user.str("height"));
		// rbtn_woman, tapped above, is expected to store sex as 1.
		assertEquals(1, user.num("sex"));
		assertEquals(Arrays.asList(2), user.get("tags"));
	}

	@Test
	public void profileOfAUserBornThisYearIsSaved() throws Exception {
		AppHost.signIn("13700000027");
		// The birth date is 1 March of the current year, built from today's year, so the test
		// keeps its meaning whichever year it runs.
		AppHost.post("account/info", "name=宝宝&birth=" + new SimpleDateFormat("yyyy").format(new Date()) + "-03-01");
		// Signing in a second time lets the app load the profile as changed by the post above.
		AppHost.signIn("13700000027");
		AccountActivity account = open(AccountActivity.class);
		ViewGroup tags = account.findViewById(R.id.id_flowlayout);
		assertTrue(AppHost.waitFor(() -> tags.getChildCount() == 6));
		type(account, R.id.account_height, "60");
		tap(account, R.id.save_btn);
		assertTrue(AppHost.waitFor(account::isFinishing));
		assertEquals("60", AppHost.SERVER.store.userByMobile("13700000027").str("height"));
	}

	@Test
	public void qrCodeScreenShowsTheUserAndSavesIt() throws Exception {
		AppHost.signIn("13700000022");
		AccountActivity account = open(AccountActivity.class);
		tap(account, R.id.right_btn_img);
		MyQrcodeActivity qr = (MyQrcodeActivity) AppHost.next(account);
		// For this user the title is the mobile number twice, separated by a slash, inside 【】.
		assertEquals("【13700000022/13700000022】", ((TextView) qr.findViewById(R.id.tv_title)).getText().toString());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
		tap(qr, R.id.btn_save);
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast ends in the saved file's path, which the next line cuts out after the fixed
		// prefix.
		assertTrue(toast, toast.startsWith("二维码保存成功。文件位于："));
		// File.length() is 0 for a missing file, so this fails both when the file is absent and
		// when it is empty.
		assertTrue(new File(toast.substring("二维码保存成功。文件位于：".length())).length() > 0);
	}

	@Test
	public void switchToInstitutionalAccount() throws Exception {
		AppHost.signIn("13700000023");
		// Globe.isInstitutionalUser is static, so without the finally reset a switched account
		// would leak into later tests in the same JVM.
		try {
			SwitchAccountActivity sw = open(SwitchAccountActivity.class);
			tap(sw, R.id.radioButtoninstitutional);
			tap(sw, R.id.setting_change);
			assertTrue(AppHost.waitFor(sw::isFinishing));
			assertTrue(AppHost.next(sw) instanceof BottomMainActivity);
			assertTrue(Globe.isInstitutionalUser);
			// The institutional choice is stored as mechanism 1.
			assertEquals(1, AppHost.SERVER.store.userByMobile("13700000023").num("mechanism"));
		} finally {
			Globe.isInstitutionalUser = false;
		}
	}

	@Test
	public void eraseAccountAfterAgreeingAndConfirming() throws Exception {
		AppHost.signIn("13700000024");
		EraseAccountActivity erase = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), EraseAccountActivity.class)
				.setAction(NetRestClient.ERASE_ACCOUNT_URL));
		// The agreement layout is tapped before btn_iamready, and the neutral button of the dialog
		// that follows confirms the erase.
		tap(erase, R.id.erase_user_layout);
		tap(erase, R.id.btn_iamready);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHost.waitFor(erase::isFinishing));
		assertTrue(AppHost.next(erase) instanceof BottomMainActivity);
		// The store no longer holds the number, and the app has dropped its user.
		assertEquals(null, AppHost.SERVER.store.userByMobile("13700000024"));
		assertEquals(null, Globe.userModle);
	}

	/** Taps the link/unlink button of a row (0 weibo, 1 qq, 2 weixin) once the server's state is shown. */
	private static void tapRow(Activity screen, int row, String button) throws InterruptedException {
		ListView list = screen.findViewById(R.id.bind_listview);
		// ShadowListView.populateItems builds the rows from the adapter; the wait ends only when
		// all three rows exist and the row's button shows the expected label, so the tap reflects
		// the server's current state.
		assertTrue(AppHost.waitFor(() -> {
			shadowOf(list).populateItems();
			return list.getChildCount() == 3
					&& button.equals(((TextView) list.getChildAt(row).findViewById(R.id.bind_state_button)).getText().toString());
		}));
		tap(list.getChildAt(row).findViewById(R.id.bind_state_button));
	}

	private static void linkThenUnlink(Activity screen, int row, String type, String id) throws Exception {
		tapRow(screen, row, "绑定");
		// Linking stores the platform's user id in the column named by type, for example weixin =
		// "wx-25".
		assertTrue(AppHost.waitFor(() -> id.equals(AppHost.SERVER.store.userByMobile(Globe.userModle.getMobile()).str(type))));
		tapRow(screen, row, "解绑");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Unlinking leaves the column as an empty string.
		assertTrue(AppHost.waitFor(() -> AppHost.SERVER.store.userByMobile(Globe.userModle.getMobile()).str(type).isEmpty()));
	}

	@Test
	public void linkAndUnlinkWechat() throws Exception {
		AppHost.signIn("13700000025");
		// The test user's id is the value expected in the weixin column; the finally block clears
		// it so other tests see no signed-in platform user.
		Platform.setTestUser(Wechat.NAME, "wx-25", "微信用户", null);
		try {
			linkThenUnlink(open(BindInfoActivity.class), 2, "weixin", "wx-25");
		} finally {
			Platform.setTestUser(Wechat.NAME, null, null, null);
		}
	}

	@Test
	public void linkAndUnlinkQqOnTheOlderScreen() throws Exception {
		AppHost.signIn("13700000026");
		Platform.setTestUser(QZone.NAME, "qq-26", "QQ用户", null);
		try {
			// Row 1 is qq on the older BindInfoActivity of the activity package, not the news one.
			linkThenUnlink(open(com.belvatix.medical.activity.BindInfoActivity.class), 1, "qq", "qq-26");
		} finally {
			Platform.setTestUser(QZone.NAME, null, null, null);
		}
	}
}

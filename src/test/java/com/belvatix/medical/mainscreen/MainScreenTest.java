/*
 * Robolectric tests of the main screen opened after login, BottomMainActivity. They check the
 * session restore from the server, the first-run dialog chain (privacy, product registration,
 * self-check, tutorial), an institution account's restore, tab switching and the skip-page
 * broadcast, and the check tab's task and doctor entries. freshStart resets two Globe flags before
 * each test, because Globe outlives a single test. started drains the started-intent queue to find
 * one screen, and click taps a button in the topmost dialog that shows it.
 */
package com.belvatix.medical.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The main screen after login (news.BottomMainActivity): session restore, first-run chain, both tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** Opens the main screen as a login does. */
	static Activity openMain() throws Exception {
		// Starts the screen directly; the session must already be signed in.
		return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BottomMainActivity.class));
	}

	/**
	 * Tabs are the children of the bottom bar's item container, in the order they are shown.
	 */
	static void tapTab(Activity main, int index) {
		((ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(index).performClick();
	}

	@org.junit.Before
	public void freshStart() {
		// a new process: nothing restored or reported yet
		Globe.ispaperRightsInited = false;
		// Cleared so that device info is reported again, which the first test waits for on the
		// server.
		Globe.isSendDeviceInfo = false;
	}

	@Test
	public void restoresTheSessionAndRunsTheFirstRunChain() throws Exception {
		AppHost.signIn("13800005001");
		// The object from sign-in is kept; the wait requires a different object, showing that the
		// screen rebuilt the user.
		Object loggedIn = Globe.userModle;
		// Cleared so that the wait proves the screen restores the default member itself.
		Globe.defaultPersonModle = null;
		Activity main = openMain();
		assertTrue(AppHost.waitFor(() -> Globe.userModle != loggedIn && Globe.defaultPersonModle != null && Globe.ispaperRightsInited
				&& AppHost.SERVER.store.users().first(u -> "13800005001".equals(u.get("user_mobile"))).get("device") != null));
		assertEquals("13800005001", Globe.userModle.getMobile());
		// The kefu type comes from the system config that the restore loads.
		assertEquals(1, Globe.sysConfigModle.getKefuType());
		assertTrue(AppHost.visibleTexts(main).contains("开始检测"));
		// privacy -> product registration info -> self-check -> tutorial
		click(R.id.sure_tv);
		assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("产品注册信息")));
		assertTrue(String.join("\n", AppHost.visibleTexts(main)).contains("械备20160001号"));
		click(R.id.sure_tv);
		assertTrue(AppHost.visibleTexts(main).contains("自检提示"));
		click(R.id.sure_tv);
		AlertDialog course = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button of the tutorial dialog; after it, the WebActivity must be among the
		// screens started.
		course.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.waitFor(() -> !course.isShowing());
		started(main, WebActivity.class);
	}

	@Test
	public void institutionRestoresItsDefaultMemberAndName() throws Exception {
		AppHost.signIn("13800005002");
		// Switches this account to its institution, parses the reply into the session, and stores
		// the user type flag as LoginActivity3 would.
		org.json.JSONObject reply = AppHost.post("switch/account", "switch_mechanism=1");
		AnalysisJsonUtils.getUserModle(RuntimeEnvironment.getApplication(), reply);
		SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), LoginActivity3.Type_UserType, true);
		// Cleared so that the wait proves the main screen sets the name again.
		Globe.app_name = null;
		openMain();
		assertTrue(AppHost.waitFor(() -> Globe.app_name != null && Globe.defaultPersonModle.getAppUserId() != 0));
		assertTrue(Globe.isInstitutionalUser);
		assertTrue(Globe.app_name.endsWith("的机构"));
	}

	@Test
	public void tabsShowTheirOwnFragment() throws Exception {
		AppHost.signIn("13800005003");
		Activity main = openMain();
		tapTab(main, 1);
		// The wait's own result is ignored; the assertion that follows makes the check.
		AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("关于我们"));
		assertTrue(AppHost.visibleTexts(main).contains("关于我们"));
		assertFalse(AppHost.visibleTexts(main).contains("开始检测"));
		tapTab(main, 0);
		AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("开始检测"));
		assertFalse(AppHost.visibleTexts(main).contains("关于我们"));
		// the task screen's "go to the posts" asks for the community page: the 我的 tab holds them
		main.sendBroadcast(new Intent(BottomMainActivity.Type_Broad_SkipPage));
		// The skip-page broadcast must show the 我的 tab with its posts entry.
		AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("我的帖子"));
		assertTrue(AppHost.visibleTexts(main).contains("我的帖子"));
		assertFalse(AppHost.visibleTexts(main).contains("开始检测"));
	}

	@Test
	public void checkTabOpensTaskGiftAndDoctor() throws Exception {
		AppHost.signIn("13800005004");
		Activity main = openMain();
		main.findViewById(R.id.home_taskgift).performClick();
		started(main, com.belvatix.medical.activity.news.TaskWebActivity.class);
		main.findViewById(R.id.home_doctor).performClick();
		Intent doctor = started(main, com.belvatix.medical.activity.DoctorWebActivity.class);
		// The doctor screen's action carries the same URL built from 88888 plus twice the user id.
		assertEquals(com.belvatix.medical.http.NetRestClient.DOCTOR_URL + (88888 + Globe.userModle.getUid() * 2), doctor.getAction());
	}

	/** The screen of that class that the activity asked for (the main screen may also open a notice). */
	static Intent started(Activity from, Class<?> cls) {
		// A one-element array lets the lambda pass out the intent it found.
		Intent[] found = new Intent[1];
		AppHost.waitFor(() -> {
			// Takes intents off the queue until one matches the class. Any intent taken before it,
			// such as a notice, is dropped, and a later call cannot see it.
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		// The wait returned without a match, so the test fails with the class name.
		if (found[0] == null) {
			throw new AssertionError(cls.getName() + " not started");
		}
		return found[0];
	}

	/** Taps a button of the topmost dialog that has it. */
	static void click(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the last shown dialog backwards, so the topmost one that holds the id wins
		// and dismissed dialogs are skipped.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				shown.get(i).findViewById(id).performClick();
				return;
			}
		}
		// No showing dialog has the button, so the chain broke.
		throw new AssertionError("no dialog shows " + id);
	}
}

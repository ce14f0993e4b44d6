package com.belvatix.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.belvatix.medical.activity.BottomMainActivity;
import com.belvatix.medical.activity.GuideActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The program's start: splash with advert, main screen with its two tabs, and the first-run dialogs. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	/** What the README's start command runs: launcher to main screen, printing what it shows. */
	@Test
	public void launcherReachesMainScreenWithBothTabs() throws Exception {
		Activity guide = AppHost.launch();
		assertTrue(guide instanceof GuideActivity);
		Activity main = AppHost.next(guide);
		assertTrue(main instanceof BottomMainActivity);
		// the splash asked for the advert; the reply is kept for the next start
		assertTrue(AppHost.waitFor(() -> !"null".equals(SharedPrefsUtil.getValue(main, "Key_Banner", "null"))));
		List<String> texts = AppHost.visibleTexts(main);
		System.out.println("== " + main.getClass().getName() + " (tab 检测)");
		texts.forEach(System.out::println);
		assertTrue(texts.contains("检测") && texts.contains("我的") && texts.contains("开始检测"));

		tapTab(main, 1);
		AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("登录 / 注册"));
		System.out.println("== tab 我的");
		AppHost.visibleTexts(main).forEach(System.out::println);
		assertTrue(AppHost.visibleTexts(main).contains("关于我们"));
		assertTrue(!AppHost.visibleTexts(main).contains("开始检测"));
	}

	@Test
	public void firstRunChainEndsWithTheTutorial() throws Exception {
		Activity main = AppHost.next(AppHost.launch());
		click(R.id.sure_tv);  // privacy: agree
		assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("产品注册信息")));
		assertTrue(String.join("\n", AppHost.visibleTexts(main)).contains("尿液分析试纸条"));
		click(R.id.sure_tv);  // product info
		assertTrue(AppHost.visibleTexts(main).contains("开机自检"));
		click(R.id.sure_tv);  // self-check
		AlertDialog course = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		course.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.waitFor(() -> !course.isShowing());
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getAction().startsWith(NetRestClient.webCourseUrl));
		// agreed once: the next start shows no privacy dialog
		assertTrue(!SharedPrefsUtil.getFirstEnter(main, "key_show_privacy", true));
	}

	@Test
	public void nextStartShowsTheAdvertWithACountdownToSkip() throws Exception {
		Activity first = AppHost.next(AppHost.launch());
		assertTrue(AppHost.waitFor(() -> !"null".equals(SharedPrefsUtil.getValue(first, "Key_Banner", "null"))));
		Activity guide = AppHost.launch();
		assertTrue(guide.findViewById(R.id.guide_imgLayout).isShown());
		assertTrue(AppHost.visibleTexts(guide).contains("跳过 1"));
		guide.findViewById(R.id.guide_skip).performClick();
		assertTrue(AppHost.next(guide) instanceof BottomMainActivity);
		// without a tap, the countdown ends on the main screen by itself
		Activity again = AppHost.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(AppHost.next(again) instanceof BottomMainActivity);
	}

	/** Taps a tab of the bottom bar, as a user does. */
	static void tapTab(Activity main, int index) {
		ViewGroup tabs = main.findViewById(R.id.bottom_navigation_bar_item_container);
		tabs.getChildAt(index).performClick();
	}

	/** Taps a button of the dialog on top that has it. */
	private static void click(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				shown.get(i).findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError("no dialog shows " + id);
	}
}

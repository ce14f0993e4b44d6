/*
 * Drives the reminder screens under Robolectric against a server reached through AppHost. Each
 * test signs in with its own phone number, so each starts with its own reminder data. Some tests
 * then seed reminders with testremind/add posts before opening the list through openList. They tap
 * views, then poll reminds() inside AppHost.waitFor until the server's stored state matches. The
 * helpers popup and text read views back: popup reads from the latest popup window, text from any
 * view tree.
 */
package com.belvatix.medical.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.TipsActivity;
import com.belvatix.medical.activity.TipsListActivity;
import com.belvatix.medical.activity.news.AlarmActivity;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.test.ScanActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test reminders: the list with its switches, adding, editing and deleting one, and the reminder prompt. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {

	/** The reminders page, opened from 检测提醒 on the main screen after login, with its rows loaded. */
	private static TipsListActivity openList(int rows) throws Exception {
		// The list is reached the way a user reaches it, through the main screen's button, rather
		// than by being started directly.
		Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BottomMainActivity.class));
		main.findViewById(R.id.home_tips).performClick();
		Intent tips = null;
		// Drains every intent the main screen started and keeps the last one aimed at
		// TipsListActivity, ignoring the others. If none matches, tips stays null.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
			tips = i.getComponent().getClassName().equals(TipsListActivity.class.getName()) ? i : tips;
		}
		TipsListActivity list = AppHost.start(tips);
		ListView view = list.findViewById(R.id.tipslistView);
		// waitFor's boolean result is asserted, so the test fails if the row count never reaches
		// rows or the header text stays empty.
		assertTrue(AppHost.waitFor(() -> view.getCount() == rows && ((TextView) list.findViewById(R.id.tipslist_text)).length() > 0));
		return list;
	}

	/**
	 * Reads the signed-in user's reminders from the server with an empty body. The data object
	 * carries pailuan_push and the remind_data array that the tests poll.
	 */
	private static JSONObject reminds() throws Exception {
		return AppHost.post("testremind/list", "").getJSONObject("data");
	}

	/** A view of the popup shown last. */
	private static View popup(int id) {
		// Only meaningful right after a click that shows a popup, since it always takes the
		// application's latest popup window.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Seeds one reminder with remind_value "3,1". The row then reads "08:30  周一、周三", so the days
	 * are listed in ascending order whatever order they were stored in.
	 */
	@Test
	public void listShowsRemindersAndSwitchesThemOnAndOff() throws Exception {
		AppHost.signIn("13900011001");
		AppHost.post("testremind/add", "remind_value=3,1&remind_time=08:30&remind_type=2");
		TipsListActivity list = openList(1);
		ListView view = list.findViewById(R.id.tipslistView);
		View row = view.getChildAt(0);
		assertEquals("自定义提醒", text(list.getWindow().getDecorView(), R.id.tipslist_text));
		assertEquals("尿液检测", text(row, R.id.item_tips_titlle));
		assertEquals("08:30  周一、周三", text(row, R.id.item_tips_content));
		row.findViewById(R.id.item_tips_status).performClick();
		list.findViewById(R.id.tipslist_pailuan).performClick();
		// The status switch and the pailuan switch each change server state. Polling waits until
		// both changes are visible, and any exception while reading counts as "not yet".
		assertTrue(AppHost.waitFor(() -> {
			try {
				JSONObject d = reminds();
				return d.getInt("pailuan_push") == 1 && d.getJSONArray("remind_data").getJSONObject(0).getInt("remind_status") == 1;
			} catch (Exception e) {
				return false;
			}
		}));
		// A second tap on the same switch sets pailuan_push back to 0.
		list.findViewById(R.id.tipslist_pailuan).performClick();
		assertTrue(AppHost.waitFor(() -> {
			try {
				return reminds().getInt("pailuan_push") == 0;
			} catch (Exception e) {
				return false;
			}
		}));
		// the row drawn again (scrolled back) shows the switch off: a tap turns it on again
		view.getAdapter().getView(0, null, view).findViewById(R.id.item_tips_status).performClick();
		assertTrue(AppHost.waitFor(() -> {
			try {
				return reminds().getJSONArray("remind_data").getJSONObject(0).getInt("remind_status") == 0;
			} catch (Exception e) {
				return false;
			}
		}));
	}

	/**
	 * Picking the first and fifth day rows (positions 0 and 4) is stored as "5,1". Type and time
	 * are whatever the wheel popups offer when confirmed unchanged.
	 */
	@Test
	public void addedReminderIsSavedAndListed() throws Exception {
		AppHost.signIn("13900011002");
		TipsListActivity list = openList(0);
		list.findViewById(R.id.right_btn).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		TipsActivity page = AppHost.start(add);
		ListView days = page.findViewById(R.id.tipsView);
		days.performItemClick(null, 0, 0);
		days.performItemClick(null, 4, 0);
		page.findViewById(R.id.remind_type).performClick();
		popup(R.id.wheel_circle_ok).performClick();
		page.findViewById(R.id.remind_time).performClick();
		popup(R.id.wheel_time_ok).performClick();
		// The time is read back from the page because it is the wheel's default and not chosen by
		// the test.
		String time = text(page.getWindow().getDecorView(), R.id.remind_time_text);
		page.findViewById(R.id.right_btn).performClick();
		assertTrue(AppHost.waitFor(page::isFinishing));
		// Hands the page's result code to the list as the framework would. The list then reloads
		// and shows the new row.
		shadowOf(list).receiveResult(add, shadowOf(page).getResultCode(), null);
		ListView view = list.findViewById(R.id.tipslistView);
		assertTrue(AppHost.waitFor(() -> view.getCount() == 1));
		JSONObject saved = reminds().getJSONArray("remind_data").getJSONObject(0);
		assertEquals("5,1", saved.getString("remind_value"));
		assertEquals(time, saved.getString("remind_time"));
	}

	/**
	 * Only a day and the type are chosen. Saving is refused with a toast, the page stays open and
	 * the server keeps no reminder.
	 */
	@Test
	public void reminderWithoutTimeIsRefused() throws Exception {
		AppHost.signIn("13900011003");
		TipsActivity page = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TipsActivity.class));
		((ListView) page.findViewById(R.id.tipsView)).performItemClick(null, 2, 0);
		page.findViewById(R.id.remind_type).performClick();
		popup(R.id.wheel_circle_ok).performClick();
		page.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择提醒时间", ShadowToast.getTextOfLatestToast());
		assertTrue(!page.isFinishing());
		assertEquals(0, reminds().getJSONArray("remind_data").length());
	}

	@Test
	public void rowOpensEditAndSwipeDeletes() throws Exception {
		AppHost.signIn("13900011004");
		AppHost.post("testremind/add", "remind_value=1&remind_time=07:00&remind_type=1");
		TipsListActivity list = openList(1);
		ListView view = list.findViewById(R.id.tipslistView);
		// Tapping a row opens the edit page with that reminder loaded, here its 07:00 time.
		view.performItemClick(view.getChildAt(0), 0, 0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		TipsActivity page = AppHost.start(edit);
		assertEquals("07:00", text(page.getWindow().getDecorView(), R.id.remind_time_text));
		((ListView) page.findViewById(R.id.tipsView)).performItemClick(null, 6, 0);
		page.findViewById(R.id.right_btn).performClick();
		assertTrue(AppHost.waitFor(page::isFinishing));
		assertEquals("7,1", reminds().getJSONArray("remind_data").getJSONObject(0).getString("remind_value"));
		// Without this result the list would keep the old row text that the next wait checks for.
		shadowOf(list).receiveResult(edit, shadowOf(page).getResultCode(), null);
		assertTrue(AppHost.waitFor(() -> text(view.getChildAt(0), R.id.item_tips_content).equals("07:00  周一、周日")));
		// the row's swipe menu: 删除
		View delete = ((ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(1)).getChildAt(0);
		assertEquals("删除", ((TextView) delete).getText().toString());
		delete.performClick();
		assertTrue(AppHost.waitFor(() -> view.getCount() == 0));
		assertEquals(0, reminds().getJSONArray("remind_data").length());
	}

	/**
	 * Seeds two reminders, then deletes both through their swipe menus in quick succession.
	 */
	@Test
	public void twoRemindersDeletedQuicklyBothLeave() throws Exception {
		AppHost.signIn("13900011005");
		AppHost.post("testremind/add", "remind_value=1&remind_time=07:00&remind_type=1");
		AppHost.post("testremind/add", "remind_value=2&remind_time=21:00&remind_type=1");
		TipsListActivity list = openList(2);
		ListView view = list.findViewById(R.id.tipslistView);
		AppHost.tapSwipeMenu(view, 0, "删除");
		// the second row is deleted once the server has deleted the first, before the app has its reply
		for (int i = 0; i < 2000 && reminds().getJSONArray("remind_data").length() > 1; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(300);
		// Row 1 is still listed because the list has not yet applied the first delete. The test
		// expects both rows to end up gone locally and on the server.
		AppHost.tapSwipeMenu(view, 1, "删除");
		assertTrue(AppHost.waitFor(() -> view.getCount() == 0));
		assertEquals(0, reminds().getJSONArray("remind_data").length());
	}

	/**
	 * Needs no sign-in. The prompt's ok button starts ScanActivity with action "3" and finishes
	 * the prompt.
	 */
	@Test
	public void reminderPromptLeadsToTheTest() throws Exception {
		Activity prompt = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class));
		prompt.findViewById(R.id.alarm_ok).performClick();
		Intent scan = shadowOf(prompt).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("3", scan.getAction());
		assertTrue(prompt.isFinishing());
	}
}

/*
 * Robolectric tests of the older HomeActivity. They cover the new-user voucher dialog leading to
 * coupons, the result counts reloading after a saved result or a member switch, and a family
 * reload whose reply has no default member. They also cover the side menu's check-in state,
 * points, doctor page and orders, and the grid's tutorial and colour chart entries. open signs in
 * before starting the screen; results and points are written straight to the server through
 * AppHost.
 */
package com.belvatix.medical.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.CouponsActivity;
import com.belvatix.medical.activity.DoctorWebActivity;
import com.belvatix.medical.activity.HomeActivity;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.activity.news.StoreActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The old home screen: result counts, member switch, new-user voucher, side menu with check-in and points, the grid. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Signs in first so the session globals exist when HomeActivity starts.
	 */
	private static HomeActivity open(String mobile) throws Exception {
		AppHost.signIn(mobile);
		return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newUserVoucherLeadsToCoupons() throws Exception {
		HomeActivity home = open("13900011201");
		// The voucher dialog appears only after the screen's requests return, so the test waits
		// for it.
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog voucher = ShadowAlertDialog.getLatestAlertDialog();
		voucher.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the waiting lambda hand the started intent out.
		Intent[] next = new Intent[1];
		assertTrue(AppHost.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null));
		assertEquals(CouponsActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void countsFollowNewResultsAndTheChosenMember() throws Exception {
		// Signs in before family/addone so 小明 belongs to this account; open signs in again with
		// the same number.
		AppHost.signIn("13900011202");
		AppHost.post("family/addone", "name=小明");
		HomeActivity home = open("13900011202");
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.SERVER.baseUrl() + "v4/result/addres?usertoken=" + Globe.usertoken).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		// One glucose result at index 3 for the default member, counted as one abnormal result and
		// one in total.
		c.getOutputStream().write(("{\"family_id\":" + Globe.defaultPersonModle.getFid() + ",\"data\":[{\"category_id\":10,\"index\":3}]}").getBytes(StandardCharsets.UTF_8));
		c.getInputStream().close();
		// a saved result: the screen reloads the member's counts
		home.sendBroadcast(new Intent(HomeActivity.Type_Broad_AddResult));
		// The broadcast makes the screen reload the counts; the wait covers the asynchronous
		// request.
		assertTrue(AppHost.waitFor(() -> "1".equals(text(home, R.id.abnormal_txt))));
		assertEquals("1", text(home, R.id.total_txt));
		// choosing 小明 makes them the default member
		home.findViewById(R.id.head_title_layout).performClick();
		ListView people = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.window_listView);
		assertTrue(AppHost.waitFor(() -> people.getAdapter().getCount() == 2));
		// Position 1 is 小明, after the account's own member at 0.
		people.performItemClick(null, 1, 0);
		assertTrue(AppHost.waitFor(() -> "小明".equals(text(home, R.id.head_title))));
		// 小明 has no results, so the total drops to 0.
		assertEquals("0", text(home, R.id.total_txt));
		// The server must also record 小明 as the default member.
		assertTrue(AppHost.post("family/getone", "family_id=" + Globe.defaultPersonModle.getFid()).getJSONObject("data").getInt("family_default") == 1);
	}

	@Test
	public void familyReloadWithoutADefaultMemberKeepsTheMembers() throws Exception {
		HomeActivity home = open("13900011205");
		// The name and member count are taken before the reload so the test can show that neither
		// changes.
		String name = text(home, R.id.head_title);
		int members = Globe.familyLists.size();
		// the reload reply lists the members (data[]); the app looks for the default one in data.family[] and finds none
		home.sendBroadcast(new Intent(HomeActivity.Type_Broad));
		// The reload ends by dismissing the screen's dialog, which marks the moment the reply has
		// been handled.
		assertTrue(AppHost.waitFor(() -> shadowOf(home.dialog).hasBeenDismissed()));
		assertEquals(name, text(home, R.id.head_title));
		assertEquals(members, Globe.familyLists.size());
	}

	@Test
	public void sideMenuShowsCheckInAndPointsAndOpensTheDoctorAndOrders() throws Exception {
		HomeActivity home = open("13900011203");
		// The first tap opens the side menu, which fetches the check-in state.
		home.findViewById(R.id.back_btn_main).performClick();
		assertTrue(AppHost.waitFor(() -> "未签到".equals(text(home, R.id.checkin_days))));
		// Adds points of type 1 on the server outside the app.
		AppHost.post("point/add", "type=1");
		// Closing and reopening the menu makes it fetch again, so the new points can appear.
		home.findViewById(R.id.back_btn_main).performClick();
		home.findViewById(R.id.back_btn_main).performClick();
		String points = AppHost.post("getpoint", "").getString("data");
		assertTrue(AppHost.waitFor(() -> points.equals(text(home, R.id.setting_coins))));
		home.findViewById(R.id.entry_btn_doctor).performClick();
		Activity doctor = AppHost.next(home);
		assertTrue(doctor instanceof DoctorWebActivity);
		WebView web = doctor.findViewById(R.id.webView);
		// The doctor URL ends with 88888 plus twice the user id; a uid of 5 gives 88898.
		assertEquals(NetRestClient.DOCTOR_URL + (88888 + Globe.userModle.getUid() * 2), shadowOf(web).getLastLoadedUrl());
		// 我的订单: the shop's order list
		home.findViewById(R.id.entry_indent).performClick();
		Intent orders = shadowOf(home).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), orders.getComponent().getClassName());
		// The shop intent's action is a URL that redirects to the order list.
		assertTrue(orders.getAction().endsWith("&redirect=orderlist"));
	}

	@Test
	public void gridOpensTutorialAndColourChart() throws Exception {
		HomeActivity home = open("13900011204");
		GridView grid = home.findViewById(R.id.home_grid);
		// Grid position 1 is the tutorial, opened as WebActivity with its header hidden.
		grid.performItemClick(null, 1, 1);
		Intent tutorial = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), tutorial.getComponent().getClassName());
		assertTrue(tutorial.getAction().startsWith(NetRestClient.webCourseUrl));
		assertEquals("yes", tutorial.getStringExtra("hide_head"));
		// Position 2 opens the colour chart in NorWebActivity.
		grid.performItemClick(null, 2, 2);
		Activity card = AppHost.next(home);
		assertTrue(card instanceof NorWebActivity);
		assertEquals(NetRestClient.Card_URL, shadowOf((WebView) card.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}

/*
 * Tests earning coins by checking in, both from the native task list and from the web task centre.
 * Both tests read the balance back from the server through points, which posts family/index and
 * takes data.points, so these checks do not rely on what the screens show.
 */
package com.belvatix.medical.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.TaskActivity;
import com.belvatix.medical.activity.news.TaskWebActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Coin tasks: the task list with its check-in task, and the web task centre. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	private static int points() throws Exception {
		return AppHost.post("family/index", "").getJSONObject("data").getInt("points");
	}

	@Test
	public void checkInTaskEarnsCoins() throws Exception {
		AppHost.signIn("13900001021");
		// 我的 has not loaded the sign figures: the check-in writes them all the same
		TaskActivity tasks = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class));
		ListView daily = tasks.findViewById(R.id.task_dutyListview);
		assertTrue(AppHost.waitFor(() -> daily.getAdapter().getCount() > 0));
		// Row 0 of the daily list is expected to be the check-in task, worth 5 coins.
		View signRow = daily.getAdapter().getView(0, null, daily);
		assertEquals("每日签到", ((TextView) signRow.findViewById(R.id.task_name_text)).getText().toString());
		assertEquals("+5个尿币", ((TextView) signRow.findViewById(R.id.task_point_text)).getText().toString());
		signRow.findViewById(R.id.task_btn).performClick();
		TextView coins = tasks.findViewById(R.id.task_coins);
		assertTrue(AppHost.waitFor(() -> "5".equals(coins.getText().toString())));
		// A fresh row view is built from the adapter, since signRow was inflated before the click
		// and does not show the disabled button.
		assertTrue(AppHost.waitFor(() -> !daily.getAdapter().getView(0, null, daily).findViewById(R.id.task_btn).isEnabled()));
		// After the click, Globe.signModle holds a one-day streak and the server balance is 5.
		assertEquals(1, Globe.signModle.getCheckin_days());
		assertEquals(5, points());
		tasks.findViewById(R.id.task_coindetail).performClick();
		Intent detail = shadowOf(tasks).getNextStartedActivity();
		assertEquals(NorWebActivity.class.getName(), detail.getComponent().getClassName());
		// Coin detail opens NorWebActivity on the coin page, with the token in the action.
		assertEquals(NetRestClient.Coins_URL + "?token=" + Globe.usertoken, detail.getAction());
	}

	@Test
	public void taskCentreSignLinkChecksIn() throws Exception {
		AppHost.signIn("13900001022");
		Activity centre = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TaskWebActivity.class));
		WebView web = centre.findViewById(R.id.qs_webView);
		// TaskUrl is joined straight to the token.
		assertEquals(NetRestClient.TaskUrl + Globe.usertoken, shadowOf(web).getLastLoadedUrl());
		// The page handles the sign link itself: the balance reaches 5 and the centre stays open.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.healthapp.example/task/task/sign");
		assertTrue(AppHost.waitFor(() -> {
			try {
				// Exceptions from the server call count as not yet, so waitFor keeps polling.
				return points() == 5;
			} catch (Exception e) {
				return false;
			}
		}));
		assertFalse(centre.isFinishing());
	}
}

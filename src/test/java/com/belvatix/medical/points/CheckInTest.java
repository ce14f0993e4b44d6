/*
 * Covers the daily check-in screen and the pages it links to, with server state seeded through
 * AppHost.post calls before the screen opens. open waits for the streak text before returning, so
 * later assertions see loaded figures. dayLabel builds a fresh row view from the recent-days
 * adapter on each call, so it shows the adapter's current data. Popups are read from the
 * application shadow's latest PopupWindow.
 */
package com.belvatix.medical.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.CheckInActivity;
import com.belvatix.medical.activity.news.KnowledgeCardActivity;
import com.belvatix.medical.activity.news.RuleTextActivity;
import com.belvatix.medical.activity.news.UniversalActivity;
import com.belvatix.medical.modle.Globe;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The daily check-in page: streak counters, make-up with a universal card, rankings, rules, knowledge cards. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

	private static CheckInActivity open() throws Exception {
		CheckInActivity page = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CheckInActivity.class));
		TextView streak = page.findViewById(R.id.recrntyText);
		// The streak text is filled in after a server reply; while it is empty the page has not
		// loaded yet.
		assertTrue(AppHost.waitFor(() -> streak.getText().length() > 0));
		return page;
	}

	/** The label of a day row in the recent-days list ("已签到" or "补签"). */
	private static TextView dayLabel(Activity page, int row) {
		ListView list = page.findViewById(R.id.CheckIn_recenty7list);
		// Passing null as the convert view makes the adapter inflate a new row, so repeated calls
		// see updated labels.
		View v = list.getAdapter().getView(row, null, list);
		return v.findViewById(R.id.item_checkin_recenty_state);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void checkInPageShowsTodaysCheckIn() throws Exception {
		AppHost.signIn("13900001001");
		AppHost.post("point/add", "type=1");
		CheckInActivity page = open();
		assertEquals("1天", text(page, R.id.recrntyText));
		assertEquals("1天", text(page, R.id.totalText));
		// Row 6 still reads 补签 after today's check-in, and the make-up test below taps that row.
		assertEquals("补签", dayLabel(page, 6).getText().toString());
	}

	/** The popup the page shows last, with its views. */
	private static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails if the latest popup has already been dismissed, so a popup left over from an
		// earlier step is not reused.
		assertTrue(w.isShowing());
		return w.getContentView();
	}

	@Test
	public void missedDayIsMadeUpWithUniversalCard() throws Exception {
		AppHost.signIn("13900001002");
		// 我的 has not loaded the sign figures: the make-up writes them all the same
		AppHost.post("cards/inviteshare", "share_type=1");
		CheckInActivity page = open();
		dayLabel(page, 6).performClick();
		// The one card comes from the cards/inviteshare call above; the dialog states how many
		// cards are held and how many the make-up spends.
		assertEquals("您当前有1张万能卡，确认补签将消耗1张。", text(popup(), R.id.dialog_content));
		popup().findViewById(R.id.dialog_confirm).performClick();
		// Confirming is expected to bring the total to 1天, show a 补签成功 toast and switch row 6 to
		// 已签到.
		assertTrue(AppHost.waitFor(() -> "1天".equals(text(page, R.id.totalText))));
		assertEquals("补签成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已签到", dayLabel(page, 6).getText().toString());
		// no card left: the dialog now offers to get one
		dayLabel(page, 5).performClick();
		popup().findViewById(R.id.dialog_confirm).performClick();
		assertTrue(AppHost.next(page) instanceof UniversalActivity);
	}

	@Test
	public void rankingPagesListStreaksWithMaskedPhones() throws Exception {
		AppHost.signIn("13900001003");
		AppHost.post("point/add", "type=1");
		CheckInActivity page = open();
		// text3 shows the ranking pager; its rankView list fills asynchronously.
		page.findViewById(R.id.text3).performClick();
		ListView ranks = page.findViewById(R.id.pvr_user_pager).findViewById(R.id.rankView);
		assertTrue(AppHost.waitFor(() -> ranks.getAdapter().getCount() > 0));
		// The expected top row is fetched straight from signin/rank with type=3 and compared with
		// the first rendered row.
		JSONObject top = AppHost.post("signin/rank", "type=3").getJSONArray("data").getJSONObject(0);
		View row = ranks.getAdapter().getView(0, null, ranks);
		assertEquals(top.getString("signin_days"), text(row, R.id.rank_day));
		// Masking keeps characters 0 to 2 and everything from index 7 on, with four stars between,
		// so abcdefghijk becomes abc****hijk; a nickname shorter than 7 characters would make
		// substring throw.
		assertEquals(top.getString("nickname").substring(0, 3) + "****" + top.getString("nickname").substring(7), text(row, R.id.rank_account));
	}

	@Test
	public void rulesAndKnowledgeCardsOpenFromThePage() throws Exception {
		AppHost.signIn("13900001004");
		AppHost.post("point/add", "type=1");
		CheckInActivity page = open();
		page.findViewById(R.id.check_rule).performClick();
		Activity rules = AppHost.next(page);
		assertTrue(rules instanceof RuleTextActivity);
		assertTrue(text(rules, R.id.rule_text).startsWith("每日签到得5积分"));
		page.findViewById(R.id.check_card).performClick();
		Activity cards = AppHost.next(page);
		assertTrue(cards instanceof KnowledgeCardActivity);
		ListView list = ((PullToRefreshListView) cards.findViewById(R.id.circle_list)).getRefreshableView();
		// Rows start after the pull-to-refresh header views, so the first card is read at
		// getHeaderViewsCount.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()));
		// The first knowledge card is expected to carry today's date in ISO form, so this check
		// depends on the clock.
		assertEquals(LocalDate.now().toString(), text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.item_knowcard_date));
	}

	@Test
	public void inviteShareEarnsUniversalCard() throws Exception {
		AppHost.signIn("13900001005");
		Activity page = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), UniversalActivity.class));
		WebView web = page.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(Globe.usertoken));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.healthapp.example/wncard/invite/index");
		assertTrue(AppHost.waitFor(() -> {
			try {
				// Any failure reading from the server counts as not yet, so waitFor keeps polling
				// until the card count is 1.
				return AppHost.post("signin/index", "").getJSONObject("data").getInt("universal_card_number") == 1;
			} catch (Exception e) {
				return false;
			}
		}));
	}
}

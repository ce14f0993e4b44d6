/*
 * Tests exchanging coins for coupons, the list of owned coupons and the claim page. Coins are
 * earned through point/add calls. The exchange grid is driven by building cell views from its
 * adapter and confirming the PopupWindow that each tap opens. Results are read from toasts and
 * from the coupon list's first data row. The claim test starts CouponsWebActivity directly with
 * the action and title extra an activity message would send.
 */
package com.belvatix.medical.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.CouponsActivity;
import com.belvatix.medical.activity.CouponsWebActivity;
import com.belvatix.medical.activity.ExchangeListActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.NetRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My coupons, claiming a coupon, exchanging coins for coupons. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	private static Activity start(Class<?> screen) throws Exception {
		return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps 兑换 on the exchange grid's cell and confirms in the popup. */
	private static void exchange(GridView grid, int cell) {
		// A fresh cell view is built from the adapter and its name view is clicked, which opens
		// the confirmation popup.
		grid.getAdapter().getView(cell, null, grid).findViewById(R.id.item_exchange_name).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.exchange_ok).performClick();
	}

	@Test
	public void exchangeCoinsForCouponThenSeeItInMyCoupons() throws Exception {
		AppHost.signIn("13900001031");
		for (String task : new String[] { "1", "9", "17", "18", "27", "28" }) {
			AppHost.post("point/add", "type=" + task); // 50 coins
		}
		Activity exchange = start(ExchangeListActivity.class);
		GridView grid = exchange.findViewById(R.id.exchange_list);
		assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() > 0));
		// The first cell costs 50尿币, the same as the coins earned above.
		assertEquals("50尿币", text(grid.getAdapter().getView(0, null, grid), R.id.item_exchange_money));
		// Cell 1 is tried first, while the full balance is still held, so its 积分不足 refusal cannot
		// come from the later spend on cell 0.
		exchange(grid, 1);
		assertTrue(AppHost.waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));
		exchange(grid, 0);
		assertTrue(AppHost.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast())));

		Activity mine = start(CouponsActivity.class);
		ListView unused = ((PullToRefreshListView) mine.findViewById(R.id.pvr_user_pager).findViewById(R.id.refresh_listview)).getRefreshableView();
		// The coupon list loads after the screen starts; its first data row follows the header
		// views.
		assertTrue(AppHost.waitFor(() -> unused.getAdapter().getCount() > unused.getHeaderViewsCount()));
		View row = unused.getAdapter().getView(unused.getHeaderViewsCount(), null, unused);
		assertEquals("试纸条5元代金券", text(row, R.id.item_coupons_name));
		// The exchanged coupon is expected to show its name and a deadline of 2099-12-31 00:00.
		assertEquals("有效期至2099-12-31 00:00", text(row, R.id.item_coupons_deadline));
	}

	@Test
	public void claimPageOpensFromActivityMessage() throws Exception {
		AppHost.signIn("13900001032");
		Intent claim = new Intent(RuntimeEnvironment.getApplication(), CouponsWebActivity.class);
		claim.setAction("receive&id=7"); // a go=4 activity message, as MsgActiveActivity sends it
		claim.putExtra("title", "领取优惠券");
		Activity page = AppHost.start(claim);
		assertEquals("领取优惠券", text(page.getWindow().getDecorView(), R.id.head_title));
		WebView web = page.findViewById(R.id.webView);
		// The page URL is Vouchers_URL, then the action, then &mobile= and the signed-in number.
		assertEquals(NetRestClient.Vouchers_URL + "receive&id=7&mobile=13900001032", shadowOf(web).getLastLoadedUrl());
		// A share link handed to the WebViewClient is expected to be shared through OnekeyShare
		// rather than loaded.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NetRestClient.SHARE_vouchers_URL + "share&id=7");
		assertEquals(NetRestClient.SHARE_vouchers_URL + "share&id=7", OnekeyShare.lastShared.getUrl());
	}
}

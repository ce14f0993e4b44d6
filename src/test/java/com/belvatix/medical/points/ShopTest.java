/*
 * Tests the shop, banner and lottery web screens by handing links to each page's WebViewClient and
 * checking what was loaded, started, shared or recorded in WXAPIFactory.sent. click returns the
 * web view's last loaded URL after the hand-off, so an unchanged URL shows that the link was taken
 * over rather than loaded. Globe state and WXAPIFactory.sent are shared across screens, so the pay
 * test resets both for each screen.
 */
package com.belvatix.medical.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.BannerActivity;
import com.belvatix.medical.activity.BannerWebActivity;
import com.belvatix.medical.activity.LotteryActivity;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebLoadingActivity;
import com.belvatix.medical.activity.news.StoreActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shop, the banner pages with WeChat pay, the lottery page. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	private static Intent intent(Class<?> screen, String action) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).setAction(action);
	}

	private static String click(Activity page, int webId, String url) {
		WebView web = page.findViewById(webId);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void shopOpensLoggedInAndGoodsInTheirOwnPage() throws Exception {
		AppHost.signIn("13900001041");
		Activity shop = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class));
		String goods = NetRestClient.BannerGoodsUrl + "12";
		// The shop first loads its logged-in address with the token and platform=1. A goods link
		// leaves that address in place and instead opens NorWebActivity with the link as its
		// action.
		assertEquals(NetRestClient.Stroe_IsLoging_URL + "?token=" + Globe.usertoken + "&platform=1", click(shop, R.id.mTencentWebView, goods));
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(NorWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(goods, next.getAction());
	}

	@Test
	public void weChatPayFromBannerPagesStaysUnpaid() throws Exception {
		AppHost.signIn("13900001042");
		// A pay link; its prepayid and oid query values are what the request and
		// Globe.redirect_Url are expected to carry.
		String fee = "https://m.healthapp.example/shop/pay/fee?payway=0&appid=wx1&partnerid=p1&prepayid=pre42&noncestr=n&timestamp=1&sign=s&oid=42";
		for (Class<?> screen : new Class<?>[] { BannerActivity.class, BannerWebActivity.class }) {
			// Cleared on each pass so the second screen's checks cannot pass on the first screen's
			// request or redirect value.
			WXAPIFactory.sent.clear();
			Globe.redirect_Url = null;
			Activity page = AppHost.start(intent(screen, NetRestClient.Stroe_URL));
			assertEquals(NetRestClient.Stroe_URL, click(page, R.id.mTencentWebView, fee));
			PayReq req = WXAPIFactory.sent.get(0);
			assertEquals("pre42", req.prepayId);
			// Besides the fields taken from the link, packageValue is expected to be the fixed
			// Sign=WXPay.
			assertEquals("Sign=WXPay", req.packageValue);
			assertEquals("42", Globe.redirect_Url);
			// WeChat took no request: nothing reports the payment, no order page opens
			assertNull(shadowOf(page).getNextStartedActivity());
		}
	}

	@Test
	public void lotteryPageSharesAndOpensLinks() throws Exception {
		AppHost.signIn("13900001043");
		Activity lottery = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LotteryActivity.class));
		WebView web = lottery.findViewById(R.id.webView);
		assertEquals(NetRestClient.SHARE_LOTTERY_URL, shadowOf(web).getLastLoadedUrl());
		// The right button shares the lottery URL that the page loaded.
		lottery.findViewById(R.id.right_btn).performClick();
		assertEquals(NetRestClient.SHARE_LOTTERY_URL, OnekeyShare.lastShared.getUrl());
		// A prize link is opened in WebLoadingActivity, which loads the same link.
		click(lottery, R.id.webView, "https://m.healthapp.example/yaoqing/lottery/prize?id=3");
		Activity prize = AppHost.next(lottery);
		assertTrue(prize instanceof WebLoadingActivity);
		assertEquals("https://m.healthapp.example/yaoqing/lottery/prize?id=3", shadowOf((WebView) prize.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}

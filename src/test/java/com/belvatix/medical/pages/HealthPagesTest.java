/*
 * Checks the web-backed health pages. Each test signs in, then starts a screen with an Intent
 * whose action often carries the page URL. It then reads what the screen's WebView loaded through
 * Robolectric's shadow, or feeds a link to the page's WebViewClient to see which screen or share
 * it triggers. page builds those Intents, and loaded reads the last URL of a given web view id.
 */
package com.belvatix.medical.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.CardActivity;
import com.belvatix.medical.activity.DiseaseWebActivity;
import com.belvatix.medical.activity.FixActivity;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.OVOtherWebActivity;
import com.belvatix.medical.activity.OVWebActivity;
import com.belvatix.medical.activity.QuestionActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.UseHelpActivity;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** The tracker, questionnaire, colour chart, repair, encyclopedia and newcomer pages. */
@RunWith(RobolectricTestRunner.class)
public class HealthPagesTest {

	private static Intent page(Class<?> cls, String action) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).setAction(action);
	}

	private static String loaded(Activity a, int webView) {
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void ovulationTrackerOpensItsLogAndCard() throws Exception {
		AppHost.signIn("13900011301");
		Activity ov = AppHost.start(page(OVWebActivity.class, NetRestClient.OV_URL));
		WebView web = ov.findViewById(R.id.qs_webView);
		// The tracker appends the token, the default family member's fid and the fixed
		// from=normal&consult=1 to the action URL.
		assertEquals(NetRestClient.OV_URL + "?token=" + Globe.usertoken + "&family_id=" + Globe.defaultPersonModle.getFid()
				+ "&from=normal&consult=1", shadowOf(web).getLastLoadedUrl());
		String log = "https://m.healthapp.example/yaoqing/ovulate/pailuanlog/index";
		// Handing the log link to the page's WebViewClient is expected to open it in
		// OVOtherWebActivity rather than in place.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, log);
		Activity other = AppHost.next(ov);
		assertTrue(other instanceof OVOtherWebActivity);
		assertEquals(log, loaded(other, R.id.webView));
		ov.findViewById(R.id.right_btn_text).performClick();
		// The card button opens a page whose action ends with card?type=ovulate. The pregnancy
		// test below starts the same activity with PregnantUrl and expects type=pregnant, so the
		// card type follows the action URL.
		assertTrue(AppHost.next(ov).getIntent().getAction().endsWith("card?type=ovulate"));
	}

	@Test
	public void pregnancyTrackerShowsThePregnancyCard() throws Exception {
		AppHost.signIn("13900011302");
		Activity preg = AppHost.start(page(OVWebActivity.class, NetRestClient.PregnantUrl));
		assertTrue(loaded(preg, R.id.qs_webView).startsWith(NetRestClient.PregnantUrl + "?token=" + Globe.usertoken));
		preg.findViewById(R.id.right_btn_text).performClick();
		Activity card = AppHost.next(preg);
		assertTrue(card instanceof NorWebActivity);
		assertTrue(card.getIntent().getAction().endsWith("card?type=pregnant"));
	}

	@Test
	public void questionnaireSharesItsResult() throws Exception {
		AppHost.signIn("13900011303");
		Activity q = AppHost.start(page(QuestionActivity.class, null));
		WebView web = q.findViewById(R.id.webView);
		// QuestionUrl is joined straight to the token, with no separator.
		assertEquals(NetRestClient.QuestionUrl + Globe.usertoken, shadowOf(web).getLastLoadedUrl());
		String share = "https://m.healthapp.example/yaoqing/questionnaire/share/index?id=1";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, share);
		// Intercepting the share link makes the page run a JavaScript call instead of loading the
		// link; the result then comes back through an alert.
		assertEquals("javascript:window.app.getAndroidXuanYao()", shadowOf(web).getLastLoadedUrl());
		// A JsResult whose receiver ignores the outcome, so the client can confirm or cancel it
		// with no effect.
		JsResult result = new JsResult(r -> {
		}) {
		};
		// The alert text is JSON; its title becomes the share title, and the intercepted link
		// becomes the share URL.
		shadowOf(web).getWebChromeClient().onJsAlert(web, share, "{\"title\":\"我的健康答卷\",\"subTitle\":\"得分90\"}", result);
		assertEquals("我的健康答卷", OnekeyShare.lastShared.getTitle());
		assertEquals(share, OnekeyShare.lastShared.getUrl());
	}

	@Test
	public void chartRepairAndEncyclopediaPages() throws Exception {
		AppHost.signIn("13900011304");
		Activity card = AppHost.start(page(CardActivity.class, null));
		assertEquals("比色卡", ((TextView) card.findViewById(R.id.head_title)).getText().toString().trim());
		card.findViewById(R.id.back_btn).performClick();
		assertTrue(card.isFinishing());
		// The repair page loads FixUrl exactly, with no token, unlike the encyclopedia page on the
		// next line.
		assertEquals(NetRestClient.FixUrl, loaded(AppHost.start(page(FixActivity.class, null)), R.id.fixsWebview));
		assertEquals(NetRestClient.DiseaseUrl + "?token=" + Globe.usertoken,
				loaded(AppHost.start(page(DiseaseWebActivity.class, null)), R.id.mTencentWebView));
	}

	@Test
	public void newcomerEntryOpensTheHelpList() throws Exception {
		AppHost.signIn("13900011305");
		Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BottomMainActivity.class));
		main.findViewById(R.id.home_freshperson).performClick();
		Intent help = null;
		// Drains every Intent that the click started and keeps the last one aimed at
		// UseHelpActivity.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
			help = i.getComponent().getClassName().equals(UseHelpActivity.class.getName()) ? i : help;
		}
		Activity page = AppHost.start(help);
		assertEquals("使用帮助", ((TextView) page.findViewById(R.id.head_title)).getText().toString());
	}
}

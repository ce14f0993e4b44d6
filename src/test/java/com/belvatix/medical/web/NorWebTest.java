/*
 * Drives NorWebActivity through Robolectric, with DoctorWebActivity and WebActivity at a few
 * points. Each test starts a page with an Intent whose action is the URL. It then fires the page's
 * head buttons, its WebViewClient link handling or its download listener. It reads the outcome
 * from the shadowed application's queues of started activities and services, from the last share
 * and from the latest toast. getNextStartedActivity pops that queue, so each read consumes the
 * intent it checks, and clicks and reads must stay in order.
 */
package com.belvatix.medical.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.DoctorWebActivity;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.activity.news.StoreActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.receiver.UpdateService;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The other web viewer: head links from the check tab, share, dial, video and the APK download. */
@RunWith(RobolectricTestRunner.class)
public class NorWebTest {


	/**
	 * Sets NorWebActivity as the component on the caller's Intent and starts it through AppHost,
	 * so callers only supply the URL as the action plus any extras.
	 */
	private static Activity open(Intent it) throws Exception {
		return AppHost.start(it.setClass(RuntimeEnvironment.getApplication(), NorWebActivity.class));
	}

	/**
	 * Passes a URL to the page's WebViewClient as if the page had navigated there and ignores the
	 * boolean it returns. It hands back the next activity the app started, or null when the link
	 * started none.
	 */
	private static Intent link(Activity page, String url) {
		WebView web = page.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Covers three head-link shapes. A class name opens that activity. A URL opens WebActivity
	 * with that URL as the action. A share URL shows the image button, which shares instead of
	 * starting anything.
	 */
	@Test
	public void headLinksFromTheCheckTabOpenTheirTargets() throws Exception {
		// as news.MainCheckFragment sends them (project, card, course)
		Activity project = open(new Intent(NetRestClient.product_intr).putExtra("head_link_cls", StoreActivity.class.getName())
				.putExtra("head_link_tag", "商城"));
		// With a head_link_tag extra, the right text button is visible and shows the tag as its
		// text.
		TextView right = project.findViewById(R.id.right_btn_text);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("商城", right.getText().toString());
		right.performClick();
		// Popping the next started activity checks the target and also removes it from the queue
		// before the next page opens.
		assertEquals(StoreActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		Activity card = open(new Intent(NetRestClient.product_colourChart).putExtra("head_link_url", NetRestClient.product_manual)
				.putExtra("head_link_tag", "说明书"));
		card.findViewById(R.id.right_btn_text).performClick();
		// Here head_link_url is given instead of head_link_cls, and the target is WebActivity with
		// the manual URL as its Intent action, the same convention open uses.
		Intent manual = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), manual.getComponent().getClassName());
		assertEquals(NetRestClient.product_manual, manual.getAction());

		// No tag extra this time, only head_link_share_url, and the head's image button becomes
		// visible.
		Activity course = open(new Intent(NetRestClient.SHARE_TEACH_URL).putExtra("head_link_share_url", NetRestClient.SHARE_TEACH_URL));
		assertEquals(View.VISIBLE, course.findViewById(R.id.right_btn).getVisibility());
		course.findViewById(R.id.right_btn_img).performClick();
		// The click hands the extra's URL to the share panel, and the null next activity shows
		// that no activity was started with it.
		assertEquals(NetRestClient.SHARE_TEACH_URL, OnekeyShare.lastShared.getUrl());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pageLinksShareDialPlayAndDownloadTheUpdate() throws Exception {
		// The action carries the URL, including an empty token query, and the WebView shadow
		// reports it loaded unchanged.
		Activity page = open(new Intent(NetRestClient.DiseaseUrl + "?token=").putExtra("title", "健康指标"));
		assertEquals(NetRestClient.DiseaseUrl + "?token=", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		// A tel link written with slashes must start ACTION_DIAL, and the plain tel form must come
		// back with the same tel URI as its data.
		assertEquals(Intent.ACTION_DIAL, link(page, "tel://4001234567").getAction());
		assertEquals("tel:4001234567", link(page, "tel:4001234567").getDataString());
		// DoctorWebActivity gets the same tel handling; its action is the doctor URL with a
		// numeric id concatenated onto it.
		Activity doctor = AppHost.start(new Intent(NetRestClient.DOCTOR_URL + 88890).setClass(RuntimeEnvironment.getApplication(), DoctorWebActivity.class));
		assertEquals("tel:4001234567", link(doctor, "tel:4001234567").getDataString());
		// A link to an mp4 file leaves the page: the started activity's data is the video URL
		// itself.
		assertEquals("https://m.healthapp.example/v/a.mp4", link(page, "https://m.healthapp.example/v/a.mp4").getDataString());
		// The started activity is not checked here; what matters is that the invite URL with
		// share=1 reaches the share panel.
		link(page, "https://m.healthapp.example/yaoqing/app/invite?share=1");
		assertEquals("https://m.healthapp.example/yaoqing/app/invite?share=1", OnekeyShare.lastShared.getUrl());

		// An APK under the app's BASE_URL takes the update path.
		String apk = NetRestClient.BASE_URL + "app/medical.apk";
		// Calls the download listener directly with an empty user agent and content disposition
		// and a zero length, so this call and the later foreign download differ only in URL.
		shadowOf((WebView) page.findViewById(R.id.webView)).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
		// The update path starts UpdateService, stores the URL in Globe.update_apk_url, shows a
		// toast and finishes the page; the next four asserts check each of these.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(apk, Globe.update_apk_url);
		assertEquals("后台更新", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	/**
	 * Checks two rules in NorWebActivity and WebActivity. The JavaScript interface named Android
	 * follows the page between the app's own URLs and other sites. Downloads from another site
	 * skip the update service.
	 */
	@Test
	public void theBridgeAndTheUpdateStayWithTheAppsOwnSites() throws Exception {
		// a page of another site, as a banner or a post may name, gets no bridge
		Activity other = open(new Intent("https://elsewhere.example/offer"));
		// getJavascriptInterface gives null when nothing is registered under that name.
		assertNull(shadowOf((WebView) other.findViewById(R.id.webView)).getJavascriptInterface("Android"));

		// the app's own page has it; a link away leaves it behind, one back brings it again
		Activity page = open(new Intent(NetRestClient.Coins_URL));
		WebView web = page.findViewById(R.id.webView);
		assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
		// Navigating through the client to a foreign URL removes the interface from this same
		// WebView.
		link(page, "https://elsewhere.example/offer");
		assertNull(shadowOf(web).getJavascriptInterface("Android"));
		// Going back to an app URL registers the interface again, so the check runs on each
		// navigation, not only at start.
		link(page, NetRestClient.Leavel_URL);
		assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
		// the same in the other web viewer
		Activity records = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).setAction(NetRestClient.webrecordUrl));
		WebView recordsWeb = records.findViewById(R.id.webView);
		assertNotNull(shadowOf(recordsWeb).getJavascriptInterface("Android"));
		shadowOf(recordsWeb).getWebViewClient().shouldOverrideUrlLoading(recordsWeb, "https://elsewhere.example/offer");
		assertNull(shadowOf(recordsWeb).getJavascriptInterface("Android"));

		// a download from another site goes to the browser, not to the update service
		shadowOf(web).getDownloadListener().onDownloadStart("https://elsewhere.example/a.apk", "", "", "application/vnd.android.package-archive", 0);
		// A foreign APK download starts a view activity whose data is the download URL. It starts
		// no service and leaves the page open, unlike the update path above.
		assertEquals("https://elsewhere.example/a.apk", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertFalse(page.isFinishing());
	}
}

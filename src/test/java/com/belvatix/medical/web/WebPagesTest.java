/*
 * Opens WebActivity with a URL as its Intent action and checks the loaded URL, the head title and
 * its visibility, the share button, and back handling. Back first walks the WebView's history and
 * then closes the page. The package-level helpers open, web and bridge are also used by
 * WebBridgeTest, which drives its pages the same way.
 */
package com.belvatix.medical.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.WebViewJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app web shell: its page, head and back keys. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * hide_head is set to yes only when asked for; without it the head stays visible. Every page
	 * gets the same title extra, which the head assertion reads.
	 */
	static Activity open(String url, boolean hideHead) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent it = new Intent(app, WebActivity.class).setAction(url).putExtra("title", "成员");
		return AppHost.start(hideHead ? it.putExtra("hide_head", "yes") : it);
	}

	static WebView web(Activity a) {
		return a.findViewById(R.id.webView);
	}

	/** Calls the bridge the page sees as window.Android. */
	static WebViewJsInterface bridge(Activity a) {
		// The interface registered as Android is cast to WebViewJsInterface so tests can call its
		// methods directly.
		return (WebViewJsInterface) shadowOf(web(a)).getJavascriptInterface("Android");
	}

	@Test
	public void webActivityLoadsItsUrlWithHeadAndBack() throws Exception {
		// The URL carries the general request parameters, and the page must load it exactly as
		// given.
		String url = NetRestClient.webMemberListUrl + Globe.GetGeneralRequestParams();
		Activity page = open(url, false);
		assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
		assertEquals("成员", ((android.widget.TextView) page.findViewById(R.id.head_title)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.head_layout).getVisibility());
		// The head's right button shares the page URL.
		page.findViewById(R.id.right_btn).performClick();
		assertEquals(url, cn.sharesdk.onekeyshare.OnekeyShare.lastShared.getUrl());
		// a link inside the page, then the back key returns in the page before it leaves the screen
		shadowOf(web(page)).pushEntryToHistory(url);
		shadowOf(web(page)).pushEntryToHistory(NetRestClient.webMemberListUrl + "/2");
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.back_btn).performClick();
		assertTrue(page.isFinishing());

		// With hide_head the whole head layout is GONE, not just invisible.
		Activity headless = open(url, true);
		assertEquals(View.GONE, headless.findViewById(R.id.head_layout).getVisibility());
	}
}

/*
 * Opens LearnActivity and checks the category tabs, the feed behind each tab, opening an article
 * and the book page from a feed row, and that reloading the categories gives the pager a new
 * adapter with one page per category. The list helper finds a given page's ListView among the
 * pager's children by its left position, because a ViewPager holds several pages as children at
 * once.
 */
package com.belvatix.medical.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.HealthyActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.LearnActivity;
import com.belvatix.medical.http.NetRestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The health academy: category tabs (news/gettype), each a feed (news/getnews, getbanner) whose rows open articles. */
@RunWith(RobolectricTestRunner.class)
public class AcademyTest {

	@Test
	public void tabsShowFeedsAndARowOpensItsArticle() throws Exception {
		Activity learn = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LearnActivity.class));
		LinearLayout tabs = learn.findViewById(R.id.mRadioGroup_content);
		// Two categories are expected, the second titled 视频课堂.
		assertTrue(AppHost.waitFor(() -> tabs.getChildCount() == 2));
		assertEquals("视频课堂", ((TextView) tabs.getChildAt(1)).getText().toString());
		ViewPager pager = learn.findViewById(R.id.mViewPager);
		tabs.getChildAt(1).performClick();
		// Clicking a tab moves the pager to the same index.
		assertEquals(1, pager.getCurrentItem());
		ListView videos = list(pager, 1);
		assertTrue(AppHost.waitFor(() -> videos.getAdapter().getCount() == 3));
		tabs.getChildAt(0).performClick();
		ListView news = list(pager, 0);
		assertTrue(AppHost.waitFor(() -> news.getAdapter().getCount() == 5));
		// The third news row is built through the adapter; clicking it opens HealthyActivity with
		// the action 3.
		View row = news.getAdapter().getView(2, null, news);
		assertEquals("潜血与饮食", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
		row.performClick();
		Activity article = AppHost.next(learn);
		assertTrue(article instanceof HealthyActivity);
		assertEquals("3", article.getIntent().getAction());
		news.getAdapter().getView(1, null, news).findViewById(R.id.school_book).performClick();
		Activity book = AppHost.next(learn);
		// The row's school_book view opens a web page that loads NetRestClient.HealthyBaoDian_Url.
		assertEquals(NetRestClient.HealthyBaoDian_Url, shadowOf((WebView) book.findViewById(R.id.webView)).getLastLoadedUrl());

		// reloading the categories keeps one page per category
		Object pages = pager.getAdapter();
		learn.findViewById(R.id.learn_reload).performClick();
		// A different adapter object after the reload shows that the pages were rebuilt rather
		// than kept.
		assertTrue(AppHost.waitFor(() -> pager.getAdapter() != pages));
		assertEquals(2, pager.getAdapter().getCount());
	}

	private static ListView list(ViewPager pager, int page) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = pager.getChildAt(i).findViewById(android.R.id.list);
			if (l != null && pager.getAdapter() != null) {
				// pages are laid out left to right in the pager's coordinates
				if (pager.getChildAt(i).getLeft() == page * pager.getWidth()) {
					return l;
				}
			}
		}
		// Fails the test when no child at that position holds a list.
		throw new AssertionError("no page " + page);
	}
}

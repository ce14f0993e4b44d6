/*
 * Checks the saved-items screens: one post and one article are saved on the server for the default
 * family member, then the list activity and each of the two fragments are polled for their titles.
 * The fragments are hosted in a bare FragmentActivity rather than in a screen of their own.
 * Tapping the saved post must open PageActivity with the post id as the intent action.
 */
package com.belvatix.medical.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.CollectInfoFragment;
import com.belvatix.medical.activity.CollectListActivity;
import com.belvatix.medical.activity.CollectPageFragment;
import com.belvatix.medical.activity.news.PageActivity;
import com.belvatix.medical.modle.Globe;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved articles and saved posts. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	/**
	 * commitNow attaches the fragment before this returns, so its view exists when the test starts
	 * polling the window's texts.
	 */
	private static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return host;
	}

	@Test
	public void savedArticlesAndPostsAreListedAndOpen() throws Exception {
		AppHost.signIn("13800000841");
		// The post is created through the server and its new id is read from the reply, to save it
		// and to check the opened page later.
		int post = AppHost.post("circlenew/create", "circle_id=1&title=收藏的帖子&content=值得收藏的经验分享").getJSONObject("data").getInt("posts_id");
		AppHost.post("favorite/collecttz", "posts_id=" + post + "&family_id=" + Globe.defaultPersonModle.getFid());
		// The article with news_id 1 is the one whose title the following waits look for.
		AppHost.post("favorite/collectnews", "news_id=1&family_id=" + Globe.defaultPersonModle.getFid());

		Activity saved = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CollectListActivity.class));
		assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(saved).contains("尿液颜色说明了什么")));
		FragmentActivity articles = host(new CollectInfoFragment());
		assertTrue(AppHost.waitFor(() -> AppHost.texts(articles.getWindow().getDecorView()).contains("尿液颜色说明了什么")));

		FragmentActivity posts = host(new CollectPageFragment());
		assertTrue(AppHost.waitFor(() -> AppHost.texts(posts.getWindow().getDecorView()).contains("收藏的帖子")));
		ListView rows = ((PullToRefreshListView) posts.findViewById(R.id.refresh_listview)).getRefreshableView();
		// The saved post sits at position 1, after the list's header row.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Activity page = AppHost.next(posts);
		assertTrue(page instanceof PageActivity);
		// The post id travels to PageActivity as the intent action string.
		assertEquals("" + post, page.getIntent().getAction());
	}
}

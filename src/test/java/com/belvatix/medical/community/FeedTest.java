/*
 * Tests the community feed screens: posts are created and follows made by direct server calls,
 * then an activity or fragment is opened and polled until the expected text appears. Several tests
 * sign in as one user to write a post and then as another to follow or view it, so the viewer's
 * feeds show someone else's content. PageFragment4 is added to a bare FragmentActivity, and feed()
 * and feedShows() search its child fragment manager for PageFragment3 and PageFragment5. drag()
 * builds a touch gesture that pulls the list down to trigger a refresh.
 */
package com.belvatix.medical.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.MyPageActivity;
import com.belvatix.medical.activity.TieziActivity;
import com.belvatix.medical.activity.TieziListActivity;
import com.belvatix.medical.activity.news.CircleAddActivity;
import com.belvatix.medical.activity.news.PageFragment2;
import com.belvatix.medical.activity.news.PageFragment3;
import com.belvatix.medical.activity.news.PageFragment4;
import com.belvatix.medical.activity.news.PageFragment5;
import com.belvatix.medical.modle.Globe;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The community feed and its circles. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Test
	public void tieziShowsPostsAndOpensACircleToJoin() throws Exception {
		AppHost.signIn("13800000801");
		// The post goes to circle 1, and the circle screen opened from tag 1 is expected to list
		// its content.
		AppHost.post("circlenew/create", "circle_id=1&title=第一帖&content=今天的尿检结果很好");
		TieziActivity home = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TieziActivity.class));
		LinearLayout tags = home.findViewById(R.id.tiezi_head);
		assertTrue(AppHost.waitFor(() -> tags.getChildCount() > 0 && AppHost.visibleTexts(home).contains("第一帖")));
		tags.getChildAt(1).performClick();
		TieziListActivity circle = (TieziListActivity) AppHost.next(home);
		TextView join = circle.findViewById(R.id.head_pagelist_btn);
		// The join label must first show the not-joined state; after the tap, the server's guanzhu
		// count for circle 1 is expected to be 1.
		assertTrue(AppHost.waitFor(() -> "加入".equals(join.getText().toString())));
		assertTrue(AppHost.visibleTexts(circle).contains("今天的尿检结果很好"));
		join.performClick();
		assertTrue(AppHost.waitFor(() -> "已加入".equals(join.getText().toString())));
		assertEquals(1, AppHost.post("circlenew/circleposts", "circle_id=1").getJSONObject("data").getJSONObject("circle_data").getInt("guanzhu"));
	}

	@Test
	public void circleTabShowsHotAndFollowedPostsAndJoinsACircle() throws Exception {
		AppHost.signIn("13800000802");
		// The author's id is read before the next signIn replaces Globe.userModle.
		int author = Globe.userModle.getUid();
		AppHost.post("circlenew/create", "circle_id=2&title=备孕日记&content=备孕第一天记录一下");
		AppHost.signIn("13800000803");
		AppHost.post("guanzhu/gzuser", "gz_user_id=" + author);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PageFragment4()).commitNow();
		// Both child feeds must show the followed author's post before the circle list is checked.
		assertTrue(AppHost.waitFor(() -> feedShows(host, PageFragment3.class) && feedShows(host, PageFragment5.class)));
		assertTrue(AppHost.waitFor(() -> AppHost.texts(host.findViewById(R.id.pageCircle)).containsAll(List.of("尿检交流", "备孕圈", "慢病管理"))));
		host.findViewById(R.id.pageAllCircle).performClick();
		CircleAddActivity circles = (CircleAddActivity) AppHost.next(host);
		ListView list = circles.findViewById(R.id.addCircle_list);
		// The three circles named above are the rows; the third row's join button is tapped, and
		// the server's member count for circle 3 must then be 1.
		assertTrue(AppHost.waitFor(() -> list.getChildCount() == 3));
		list.getChildAt(2).findViewById(R.id.item_addCircle_btn).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(list.getChildAt(2)).contains("已加入")));
		assertEquals(1, AppHost.post("circlenew/circleposts", "circle_id=3").getJSONObject("data").getJSONObject("circle_data").getInt("user_counts"));
	}

	@Test
	public void followedFeedIgnoresHeaderTapsAndRefreshesWithoutDuplicates() throws Exception {
		AppHost.signIn("13800000805");
		int author = Globe.userModle.getUid();
		AppHost.post("circlenew/create", "circle_id=1&title=晨尿打卡&content=今天晨尿颜色正常");
		AppHost.signIn("13800000806");
		AppHost.post("guanzhu/gzuser", "gz_user_id=" + author);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PageFragment4()).commitNow();
		// feed returns null until the PageFragment5 child exists, so the null check runs inside
		// the wait.
		assertTrue(AppHost.waitFor(() -> feed(host) != null && AppHost.texts(feed(host)).contains("晨尿打卡")));
		PullToRefreshListView pull = feed(host).findViewById(R.id.tiezi_list);
		ListView list = pull.getRefreshableView();
		list.performItemClick(null, 1, 0); // the header row with the banner and circles
		assertNull(shadowOf(host).getNextStartedActivity());

		drag(pull); // to the very top of the list
		drag(pull); // and down again: a refresh
		// The refresh is checked right after the second drag, before the reload completes.
		assertTrue(pull.isRefreshing());
		assertTrue(AppHost.waitFor(() -> !pull.isRefreshing()));
		// Only the header views and the one post remain: the refresh replaces the rows instead of
		// appending them again.
		assertEquals(list.getHeaderViewsCount() + 1, list.getCount());
	}

	@Test
	public void myPostsAndTheEarlyFeedShowMyPost() throws Exception {
		AppHost.signIn("13800000804");
		AppHost.post("circlenew/create", "circle_id=3&title=控糖心得&content=少吃多餐坚持运动");
		MyPageActivity mine = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MyPageActivity.class));
		assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(mine).contains("控糖心得")));
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PageFragment2.newInstance("圈子")).commitNow();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(host.getWindow().getDecorView()).contains("控糖心得")));
	}

	/** A finger dragged down by 400 px from the bottom of the list (below the banner, which keeps drags to itself). */
	private static void drag(View view) {
		// All three events share t as the gesture's down time, with event times 100 ms apart.
		long t = SystemClock.uptimeMillis();
		// Starts 2 px above the bottom edge so the touch lands inside the view; with a height of
		// 800 the finger goes from 798 to 1198.
		int y = view.getHeight() - 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y + 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + 400, 0));
	}

	private static View feed(FragmentActivity host) {
		// get(0) is the PageFragment4 the test added; its child fragments are searched, and null
		// is returned when no PageFragment5 is there yet.
		for (Fragment f : host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
			if (f instanceof PageFragment5) {
				return f.getView();
			}
		}
		return null;
	}

	private static boolean feedShows(FragmentActivity host, Class<?> feed) {
		for (Fragment f : host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
			// A child without a view yet is skipped; the text looked for is the followed author's
			// post title.
			if (feed.isInstance(f) && f.getView() != null && AppHost.texts(f.getView()).contains("备孕日记")) {
				return true;
			}
		}
		return false;
	}
}

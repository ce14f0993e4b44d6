package com.belvatix.medical.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The community feed and its circles. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Test
	public void tieziShowsPostsAndOpensACircleToJoin() throws Exception {
		AppHost.signIn("13800000801");
		AppHost.post("circlenew/create", "circle_id=1&title=第一帖&content=今天的尿检结果很好");
		TieziActivity home = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TieziActivity.class));
		LinearLayout tags = home.findViewById(R.id.tiezi_head);
		assertTrue(AppHost.waitFor(() -> tags.getChildCount() > 0 && AppHost.visibleTexts(home).contains("第一帖")));
		tags.getChildAt(1).performClick();
		TieziListActivity circle = (TieziListActivity) AppHost.next(home);
		TextView join = circle.findViewById(R.id.head_pagelist_btn);
		assertTrue(AppHost.waitFor(() -> "加入".equals(join.getText().toString())));
		assertTrue(AppHost.visibleTexts(circle).contains("今天的尿检结果很好"));
		join.performClick();
		assertTrue(AppHost.waitFor(() -> "已加入".equals(join.getText().toString())));
		assertEquals(1, AppHost.post("circlenew/circleposts", "circle_id=1").getJSONObject("data").getJSONObject("circle_data").getInt("guanzhu"));
	}

	@Test
	public void circleTabShowsHotAndFollowedPostsAndJoinsACircle() throws Exception {
		AppHost.signIn("13800000802");
		int author = Globe.userModle.getUid();
		AppHost.post("circlenew/create", "circle_id=2&title=备孕日记&content=备孕第一天记录一下");
		AppHost.signIn("13800000803");
		AppHost.post("guanzhu/gzuser", "gz_user_id=" + author);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PageFragment4()).commitNow();
		assertTrue(AppHost.waitFor(() -> feedShows(host, PageFragment3.class) && feedShows(host, PageFragment5.class)));
		host.findViewById(R.id.pageAllCircle).performClick();
		CircleAddActivity circles = (CircleAddActivity) AppHost.next(host);
		ListView list = circles.findViewById(R.id.addCircle_list);
		assertTrue(AppHost.waitFor(() -> list.getChildCount() == 3));
		list.getChildAt(2).findViewById(R.id.item_addCircle_btn).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(list.getChildAt(2)).contains("已加入")));
		assertEquals(1, AppHost.post("circlenew/circleposts", "circle_id=3").getJSONObject("data").getJSONObject("circle_data").getInt("user_counts"));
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

	private static boolean feedShows(FragmentActivity host, Class<?> feed) {
		for (Fragment f : host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
			if (feed.isInstance(f) && f.getView() != null && AppHost.texts(f.getView()).contains("备孕日记")) {
				return true;
			}
		}
		return false;
	}
}

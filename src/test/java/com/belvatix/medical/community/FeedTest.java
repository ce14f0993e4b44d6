package com.belvatix.medical.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.TieziActivity;
import com.belvatix.medical.activity.TieziListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}

package com.belvatix.medical.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.news.FansActivity;
import com.belvatix.medical.activity.news.FansPersonActivity;
import com.belvatix.medical.activity.news.FlowActivity;
import com.belvatix.medical.activity.news.PageActivity;
import com.belvatix.medical.modle.Globe;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** People: an author's profile, following and unfollowing, followers and followed lists. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	@Test
	public void followAuthorFromProfileAndSeeFollowersAndFollowed() throws Exception {
		AppHost.signIn("13800000831");
		int author = Globe.userModle.getUid();
		int post = AppHost.post("circlenew/create", "circle_id=1&title=控糖食谱&content=燕麦和蔬菜").getJSONObject("data").getInt("posts_id");
		AppHost.signIn("13800000832");
		PageActivity page = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PageActivity.class).setAction("" + post));
		assertTrue(AppHost.waitFor(() -> "控糖食谱".equals(((TextView) page.findViewById(R.id.page_title)).getText().toString())));
		page.findViewById(R.id.page_icon).performClick();
		FansPersonActivity profile = (FansPersonActivity) AppHost.next(page);
		TextView status = profile.findViewById(R.id.fansperson_status);
		assertTrue(AppHost.waitFor(() -> "+关注".equals(status.getText().toString()) && AppHost.visibleTexts(profile).contains("控糖食谱")));
		status.performClick();
		assertTrue(AppHost.waitFor(() -> "取消关注".equals(status.getText().toString())));

		profile.findViewById(R.id.fansperson_fans_layout).performClick();
		FansActivity fans = (FansActivity) AppHost.next(profile);
		ListView fanRows = ((PullToRefreshListView) fans.findViewById(R.id.circle_list)).getRefreshableView();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(fanRows).contains("138****0832")));
		fanRows.performItemClick(fanRows.getChildAt(1), 1, 0);
		FansPersonActivity me = (FansPersonActivity) AppHost.next(fans);
		me.findViewById(R.id.fansperson_flowing_layout).performClick();
		FlowActivity followed = (FlowActivity) AppHost.next(me);
		assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(followed).contains("138****0831")));
		assertTrue(AppHost.visibleTexts(followed).contains("取消关注")); // one-way: the author does not follow back

		status.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHost.waitFor(() -> "+关注".equals(status.getText().toString())));
		assertEquals(0, AppHost.post("guanzhu/gzdate", "gz_user_id=" + author).getJSONObject("data").getInt("fensi_count"));
	}
}

/*
 * Covers following between users: one account writes a post or is followed, another follows and
 * unfollows through the profile, follower and followed screens, and the server's counts confirm
 * each change. Each unfollow goes through a dialog whose neutral button is pressed to confirm. The
 * second test holds the store's monitor while two unfollows are confirmed, then checks that both
 * are applied.
 */
package com.belvatix.medical.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.util.List;

/** People: an author's profile, following and unfollowing, followers and followed lists. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	@Test
	public void followAuthorFromProfileAndSeeFollowersAndFollowed() throws Exception {
		AppHost.signIn("13800000831");
		// The author's id is kept before signing in as the viewer.
		int author = Globe.userModle.getUid();
		int post = AppHost.post("circlenew/create", "circle_id=1&title=控糖食谱&content=燕麦和蔬菜").getJSONObject("data").getInt("posts_id");
		AppHost.signIn("13800000832");
		// PageActivity takes the post id as its intent action.
		PageActivity page = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PageActivity.class).setAction("" + post));
		assertTrue(AppHost.waitFor(() -> "控糖食谱".equals(((TextView) page.findViewById(R.id.page_title)).getText().toString())));
		page.findViewById(R.id.page_icon).performClick();
		FansPersonActivity profile = (FansPersonActivity) AppHost.next(page);
		TextView status = profile.findViewById(R.id.fansperson_status);
		// The profile must show both the follow label and the author's post before the tap.
		assertTrue(AppHost.waitFor(() -> "+关注".equals(status.getText().toString()) && AppHost.visibleTexts(profile).contains("控糖食谱")));
		status.performClick();
		assertTrue(AppHost.waitFor(() -> "取消关注".equals(status.getText().toString())));

		profile.findViewById(R.id.fansperson_fans_layout).performClick();
		FansActivity fans = (FansActivity) AppHost.next(profile);
		ListView fanRows = ((PullToRefreshListView) fans.findViewById(R.id.circle_list)).getRefreshableView();
		// Followers are listed by masked mobile; this is the viewer's own number.
		assertTrue(AppHost.waitFor(() -> AppHost.texts(fanRows).contains("138****0832")));
		// The first follower sits at position 1, after the list's header.
		fanRows.performItemClick(fanRows.getChildAt(1), 1, 0);
		FansPersonActivity me = (FansPersonActivity) AppHost.next(fans);
		me.findViewById(R.id.fansperson_flowing_layout).performClick();
		FlowActivity followed = (FlowActivity) AppHost.next(me);
		assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(followed).contains("138****0831")));
		assertTrue(AppHost.visibleTexts(followed).contains("取消关注")); // one-way: the author does not follow back

		// status is the author's profile from before; tapping it again while following asks to
		// confirm the unfollow.
		status.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHost.waitFor(() -> "+关注".equals(status.getText().toString())));
		// With the unfollow applied, the author has no followers left on the server.
		assertEquals(0, AppHost.post("guanzhu/gzdate", "gz_user_id=" + author).getJSONObject("data").getInt("fensi_count"));
	}

	@Test
	public void unfollowTwoRowsBeforeTheFirstReplyRemovesBoth() throws Exception {
		AppHost.signIn("13800000833");
		int first = Globe.userModle.getUid();
		AppHost.signIn("13800000834");
		int second = Globe.userModle.getUid();
		AppHost.signIn("13800000835");
		int me = Globe.userModle.getUid();
		AppHost.post("guanzhu/gzuser", "gz_user_id=" + first);
		AppHost.post("guanzhu/gzuser", "gz_user_id=" + second);
		// FlowActivity takes the user id as its intent action.
		FlowActivity followed = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FlowActivity.class).setAction("" + me));
		ListView rows = ((PullToRefreshListView) followed.findViewById(R.id.circle_list)).getRefreshableView();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(rows).contains("138****0833")));
		synchronized (AppHost.SERVER.store) { // the server is busy: the first unfollow waits there while the second is confirmed
			rows.getChildAt(1).findViewById(R.id.fans_status).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			// setSelection scrolls the list and the idle lets layout run, so the visible children
			// match the new positions.
			rows.setSelection(2); // the second row is further down
			shadowOf(Looper.getMainLooper()).idle();
			// getChildAt counts visible children only, so list position 2 minus the first visible
			// position gives the child index: with position 1 first visible, child 1.
			rows.getChildAt(2 - rows.getFirstVisiblePosition()).findViewById(R.id.fans_status).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		}
		// gz_count starts at 2; the loop ends once at most one follow remains.
		while (AppHost.post("guanzhu/gzdate", "gz_user_id=" + me).getJSONObject("data").getInt("gz_count") > 1) {
			Thread.sleep(10); // the server answers the first before the second is sent
		}
		// The empty view appears once both rows are gone.
		assertTrue(AppHost.waitFor(() -> followed.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE));
		assertEquals(0, AppHost.post("guanzhu/gzdate", "gz_user_id=" + me).getJSONObject("data").getInt("gz_count"));
	}
}

/*
 * Exercises the message centre and the message lists by kind. Each test seeds messages through
 * server calls made as one or more signed-in users, opens a list screen, taps a row found by its
 * title and inspects the Intent that the tap asked to start. open and tap share a row layout: open
 * waits for rows beyond position 0, and tap searches from position 1. Server routes can be swapped
 * with AppHost.SERVER.route to feed a single crafted message.
 */
package com.belvatix.medical.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.CouponsActivity;
import com.belvatix.medical.activity.HealthyActivity;
import com.belvatix.medical.activity.MsgActiveActivity;
import com.belvatix.medical.activity.MsgMemberActivity;
import com.belvatix.medical.activity.MsgNewsActivity;
import com.belvatix.medical.activity.MsgPageActivity;
import com.belvatix.medical.activity.MsgSystemActivity;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.activity.news.PageActivity;
import com.belvatix.medical.apistub.Reply;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.MsgModle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The message centre (message/all) and the lists by kind (message/system, active, member, page); a tap leads by type. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Test
	public void centreShowsAllMessagesAndPointsMessageOpensPointsDetail() throws Exception {
		AppHost.signIn("13800009111");
		AppHost.post("point/add", "type=4");
		Activity centre = open(MsgNewsActivity.class);
		// The 积分到账 row is expected to open NorWebActivity on the coin page, with the current token
		// carried in the action.
		Intent next = tap(centre, "积分到账");
		assertEquals(NorWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(NetRestClient.Coins_URL + "?token=" + Globe.usertoken, next.getAction());
		assertEquals(HealthyActivity.class.getName(), tap(centre, "春季健康检测活动").getComponent().getClassName());

		// a kind of message this version does not know opens nothing
		AppHost.SERVER.route("message/all", true, r -> Reply.ok(List.of(Reply.obj("message_title", "新功能上线", "message_data", "",
				"message_image", "", "message_value", "", "message_created", 0, "message_type", 9, "message_show", 1))));
		// tap returns getNextStartedActivity, which is null when the click started nothing.
		assertNull(tap(open(MsgNewsActivity.class), "新功能上线"));
	}

	@Test
	public void eachListShowsItsKindAndLeadsWhereItsTypeSays() throws Exception {
		AppHost.signIn("13800009112");
		// The first user creates a post and keeps its posts_id; the second user comments on it, so
		// the first user later gets a reply message pointing at that post.
		int post = AppHost.post("circlenew/create", "circle_id=1&content=今天检测结果正常").getJSONObject("data").getInt("posts_id");
		AppHost.signIn("13800009113");
		AppHost.post("circleposts/addcomment", "posts_id=" + post + "&content=恭喜");
		AppHost.post("point/add", "type=4");

		Activity system = open(MsgSystemActivity.class);
		assertTrue(AppHost.visibleTexts(system).toString(), AppHost.visibleTexts(system).contains("积分到账"));
		Intent article = tap(open(MsgActiveActivity.class), "春季健康检测活动");
		assertEquals(HealthyActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1", article.getAction());
		assertEquals(CouponsActivity.class.getName(), tap(open(MsgMemberActivity.class), "新人优惠券已到账").getComponent().getClassName());

		// Switches back to the post's author, whose reply list holds the comment.
		AppHost.signIn("13800009112");
		Activity replies = open(MsgPageActivity.class);
		ListView list = replies.findViewById(android.R.id.list);
		Intent postPage = tap(replies, "收到新评论");
		assertEquals(PageActivity.class.getName(), postPage.getComponent().getClassName());
		// The post page gets the post id from the first step as its action, and the row at
		// position 1 is expected to be of type posts.
		assertEquals(String.valueOf(post), postPage.getAction());
		assertEquals("posts", ((MsgModle) list.getItemAtPosition(1)).getType());

		// an activity message that leads home opens the main screen
		AppHost.SERVER.route("message/active", true, r -> Reply.ok(List.of(Reply.obj("activity_name", "回到首页看看", "activity_desc", "",
				"activity_img", "", "push_createtime", "", "push_data", "", "push_type", "home", "goods_detail_url", ""))));
		assertEquals(BottomMainActivity.class.getName(), tap(open(MsgActiveActivity.class), "回到首页看看").getComponent().getClassName());
	}

	private static Activity open(Class<? extends Activity> screen) throws Exception {
		Activity a = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), screen));
		ListView list = a.findViewById(android.R.id.list);
		// Waits for more than one row because tap skips position 0; a list with a single entry
		// would leave nothing to tap.
		assertTrue(AppHost.waitFor(() -> list.getCount() > 1));
		return a;
	}

	/** Taps the row with that title; returns the screen it asked for. */
	private static Intent tap(Activity screen, String title) throws Exception {
		ListView list = screen.findViewById(android.R.id.list);
		// Starts at position 1, so position 0 is never cast to MsgModle; the first row whose title
		// matches is clicked, and any later duplicates are ignored.
		for (int i = 1; i < list.getCount(); i++) {
			if (title.equals(((MsgModle) list.getItemAtPosition(i)).getTitle())) {
				list.performItemClick(null, i, i);
				return shadowOf(screen).getNextStartedActivity();
			}
		}
		// A missing title fails the test, with that title in the message.
		throw new AssertionError("no row " + title);
	}
}

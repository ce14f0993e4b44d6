/*
 * Exercises the post detail screens, PageActivity and the forum's CommentDetailsActivity, by
 * acting on their views and then reading the post and its comments back from the stub server.
 * Posts are written by one signed-in user and viewed by another, so likes, saves and follows come
 * from an account other than the author's. comments() fetches a post's top-level comments, each
 * carrying its replies under zicomments. The last test checks that the page's web view client adds
 * the user's token only when the link leads to the app's own shop.
 */
package com.belvatix.medical.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.CommentDetailsActivity;
import com.belvatix.medical.activity.TieziActivity;
import com.belvatix.medical.activity.news.PageActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** A post's detail: read it, comment, reply, delete one's comment, like, save, follow the author. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

	/**
	 * Returns the top-level comments the server holds for the post.
	 */
	private static JSONArray comments(int post) throws Exception {
		return AppHost.post("circleposts/detailscomment_new", "posts_id=" + post).getJSONObject("data").getJSONArray("comments");
	}

	@Test
	public void readCommentReplyDeleteLikeSaveAndFollow() throws Exception {
		AppHost.signIn("13800000821");
		int author = Globe.userModle.getUid();
		int post = AppHost.post("circlenew/create", "circle_id=1&title=尿检心得&content=<p>晨尿检测更准确</p>")
				.getJSONObject("data").getInt("posts_id");
		AppHost.signIn("13800000822");
		PageActivity page = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PageActivity.class).setAction("" + post));
		assertTrue(AppHost.waitFor(() -> "尿检心得".equals(((TextView) page.findViewById(R.id.page_title)).getText().toString())));

		EditText edit = page.findViewById(R.id.articleEdit);
		page.findViewById(R.id.bottom_editetxt).performClick();
		edit.setText("谢谢分享经验");
		page.findViewById(R.id.articleBut).performClick();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.refresh_listview)).getRefreshableView();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(list).contains("谢谢分享经验")));
		// Position 2 is the new comment's row after the header rows; tapping it makes the next
		// send a reply to that comment.
		list.performItemClick(list.getChildAt(2), 2, 0);
		// Advances the main looper 600 ms so the delayed work posted by the tap runs before the
		// reply is typed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		edit.setText("请问几点测最好");
		page.findViewById(R.id.articleBut).performClick();
		// contains is used because the reply's row text need not equal the reply alone.
		assertTrue(AppHost.waitFor(() -> AppHost.texts(list).stream().anyMatch(t -> t.contains("请问几点测最好"))));
		JSONObject first = comments(post).getJSONObject(0);
		// The reply is stored under the first comment's zicomments, not as a comment of its own.
		assertEquals("请问几点测最好", first.getJSONArray("zicomments").getJSONObject(0).getString("comment_content"));

		// The long-click listener is called directly; the 900 ms idle lets the delayed dialog
		// appear before getLatestDialog reads it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The first row after the headers is rendered afresh through the adapter instead of
		// reading a visible child.
		assertTrue(AppHost.waitFor(() -> !AppHost.texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("谢谢分享经验")));
		// No top-level comment is left on the server after the delete.
		assertEquals(0, comments(post).length());

		// Like, save and follow are tapped back to back; only the follow label is waited on before
		// the server is read.
		page.findViewById(R.id.action_dz).performClick();
		page.findViewById(R.id.action_collect).performClick();
		page.findViewById(R.id.flow_status).performClick();
		assertTrue(AppHost.waitFor(() -> "取消关注".equals(((TextView) page.findViewById(R.id.flow_status)).getText().toString())));
		JSONObject detail = AppHost.post("circleposts/details_new", "posts_id=" + post).getJSONObject("data");
		assertEquals(1, detail.getJSONObject("posts").getInt("zan_total"));
		assertTrue(detail.getJSONObject("posts").getInt("favorite_id") > 0);
		assertEquals(1, detail.getInt("gz_status"));
		// The post's user_id is still the author's, not the viewer's who liked it.
		assertEquals(author, detail.getJSONObject("posts").getInt("user_id"));
	}

	@Test
	public void forumPostDetailCommentLikeAndSave() throws Exception {
		AppHost.signIn("13800000823");
		int post = AppHost.post("circlenew/create", "circle_id=2&title=孕期尿检&content=孕期要定期查尿蛋白").getJSONObject("data").getInt("posts_id");
		AppHost.signIn("13800000824");
		TieziActivity forum = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TieziActivity.class));
		assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(forum).contains("孕期尿检")));
		ListView feed = ((PullToRefreshListView) forum.findViewById(R.id.tiezi_list)).getRefreshableView();
		// Position 2 is the first post after the list's header rows.
		feed.performItemClick(null, 2, 0);
		CommentDetailsActivity detail = (CommentDetailsActivity) AppHost.next(forum);
		assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(detail).contains("孕期要定期查尿蛋白")));

		detail.findViewById(R.id.action_dz).performClick();
		detail.findViewById(R.id.action_collect).performClick();
		detail.findViewById(R.id.action_comment).performClick();
		((EditText) detail.findViewById(R.id.articleEdit)).setText("记下了，谢谢");
		detail.findViewById(R.id.articleBut).performClick();
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.refresh_listview)).getRefreshableView();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(list).stream().anyMatch(t -> t.contains("记下了，谢谢"))));
		// This check reads the details endpoint rather than details_new used above.
		JSONObject saved = AppHost.post("circleposts/details", "posts_id=" + post).getJSONObject("data").getJSONObject("posts");
		assertEquals(1, saved.getInt("zan_total"));
		assertTrue(saved.getInt("favorite_id") > 0);
	}

	@Test
	public void forumPostDetailPullsUpTheNextPageOfComments() throws Exception {
		AppHost.signIn("13800000825");
		int post = AppHost.post("circlenew/create", "circle_id=3&title=控糖问答&content=大家每天测几次血糖").getJSONObject("data").getInt("posts_id");
		// Eleven comments: the first page shows 10, and pulling up must load the 11th.
		for (int i = 1; i <= 11; i++) {
			AppHost.post("circleposts/addcomment", "posts_id=" + post + "&content=第" + i + "条回答");
		}
		TieziActivity forum = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TieziActivity.class));
		assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(forum).contains("控糖问答")));
		((PullToRefreshListView) forum.findViewById(R.id.tiezi_list)).getRefreshableView().performItemClick(null, 2, 0);
		CommentDetailsActivity detail = (CommentDetailsActivity) AppHost.next(forum);
		PullToRefreshListView pull = detail.findViewById(R.id.refresh_listview);
		ListView list = pull.getRefreshableView();
		assertTrue(AppHost.waitFor(() -> list.getCount() == list.getHeaderViewsCount() + 10));

		list.setSelection(list.getCount() - 1); // scrolled to the last comment, the user pulls up
		// Idling lets the scroll finish before the touch events are sent.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The finger moves up 400 px, from y 500 to y 100, which the list takes as a pull-up for
		// more.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
		// The refresh state is set during the gesture itself, before any reply from the server.
		assertTrue(pull.isRefreshing());
		assertTrue(AppHost.waitFor(() -> !pull.isRefreshing()));
		assertEquals(list.getHeaderViewsCount() + 11, list.getCount());
	}

	@Test
	public void aLinkInAPostCarriesTheSessionOnlyToTheAppsOwnSites() throws Exception {
		AppHost.signIn("13800000827");
		int post = AppHost.post("circlenew/create", "circle_id=1&title=好物推荐&content=<p><a href=\"https://elsewhere.example/buy\">这里买</a></p>")
				.getJSONObject("data").getInt("posts_id");
		PageActivity page = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PageActivity.class).setAction("" + post));
		assertTrue(AppHost.waitFor(() -> "好物推荐".equals(((TextView) page.findViewById(R.id.page_title)).getText().toString())));
		WebView web = page.findViewById(R.id.page_webview);
		// tapping the link: the shop opens it without the user's token
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/buy");
		// The page does not load the link itself but starts another activity with the link as its
		// intent action.
		Intent shop = shadowOf(page).getNextStartedActivity();
		assertEquals("https://elsewhere.example/buy", shop.getAction());
		// The opened activity's web view must have no JavaScript interface named Android.
		assertNull(shadowOf((WebView) AppHost.start(shop).findViewById(R.id.mTencentWebView)).getJavascriptInterface("Android"));
		// a link to the app's own shop still signs the user in there
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NetRestClient.Stroe_URL);
		// For the app's own shop the page appends ?token= and the current Globe.usertoken to the
		// URL.
		assertEquals(NetRestClient.Stroe_URL + "?token=" + Globe.usertoken, shadowOf(page).getNextStartedActivity().getAction());
	}
}

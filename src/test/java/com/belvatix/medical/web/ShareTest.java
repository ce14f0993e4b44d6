/*
 * Signs in a user, inserts an empty record row into AppHost's in-memory server and opens
 * HealthGradeActivity on that record. It shares the score twice through the share panel set to
 * WeChat Moments, first with shares forced to cancel and then allowed to succeed. The user's
 * points on the server are read after each share: the test expects no points for a cancelled share
 * and 2 points for a completed one.
 */
package com.belvatix.medical.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.HealthGradeActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.apistub.ResultApi;
import com.belvatix.medical.apistub.Row;
import com.belvatix.medical.modle.Globe;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a result (the health score) through ShareUtils and the one-key share panel. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void sharingTheHealthScoreEarnsPointsOnlyWhenComplete() throws Exception {
		AppHost.signIn("13900001231");
		int uid = Globe.userModle.getUid();
		// The record has an empty details list; the later title and URL asserts expect a score of
		// 100 from it.
		Row rec = AppHost.SERVER.store.table("record", "record_id").insert(new Row().set("user_id", uid).set("details", new ArrayList<Row>()));
		Activity grade = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HealthGradeActivity.class)
				.setAction(String.valueOf(rec.num("record_id"))));
		// Waits until the description text is filled, which means the record has loaded, before
		// the share button is used.
		AppHost.waitFor(() -> ((TextView) grade.findViewById(R.id.grade_desc)).getText().length() > 0);
		OnekeyShare.choosePlatform(WechatMoments.NAME);
		OnekeyShare.cancelShares = true;
		grade.findViewById(R.id.grade_share_btn).performClick();
		assertEquals("取消", ShadowToast.getTextOfLatestToast());
		// A fixed sleep instead of waitFor, because the expected state is an unchanged count, and
		// waitFor cannot tell that apart from a request still on its way.
		Thread.sleep(1000); // time for a point request to reach the server
		assertEquals(0, AppHost.SERVER.store.users().get(uid).num("points"));

		OnekeyShare.cancelShares = false;
		grade.findViewById(R.id.grade_share_btn).performClick();
		assertEquals("经「尿大夫」鉴定,我的健康指数为100，您也来试试吧~", OnekeyShare.lastShared.getTitle());
		assertTrue(OnekeyShare.lastShared.getUrl().contains("score=100"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// waitFor returns whether the condition came true, so its result is asserted; a successful
		// share takes points from 0 to 2.
		assertTrue(AppHost.waitFor(() -> AppHost.SERVER.store.users().get(uid).num("points") == 2));
	}
}

/*
 * Checks that the main screen, after sign-in, starts the gift notice, and that the notice's OK
 * button opens the check-in page and finishes the notice.
 */
package com.belvatix.medical.points;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.activity.news.CheckInActivity;
import com.belvatix.medical.activity.news.GiftAlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in gift notice shown once after the saved login is restored; it leads to the check-in page. */
@RunWith(RobolectricTestRunner.class)
public class GiftNoticeTest {

	@Test
	public void giftNoticeLeadsToCheckIn() throws Exception {
		AppHost.signIn("13900001011");
		Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BottomMainActivity.class));
		Intent[] gift = new Intent[1];
		assertTrue(AppHost.waitFor(() -> {
			Intent i;
			// Each poll drains every queued start Intent and keeps the GiftAlarmActivity one,
			// since other screens may be started first; the one-element array lets the lambda
			// store it.
			while ((i = shadowOf(main).getNextStartedActivity()) != null) {
				if (i.getComponent().getClassName().equals(GiftAlarmActivity.class.getName())) {
					gift[0] = i;
				}
			}
			return gift[0] != null;
		}));
		Activity notice = AppHost.start(gift[0]);
		// alarm_ok both starts CheckInActivity and finishes the notice.
		notice.findViewById(R.id.alarm_ok).performClick();
		assertTrue(AppHost.next(notice) instanceof CheckInActivity);
		assertTrue(notice.isFinishing());
	}
}

package com.belvatix.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvatix.medical.activity.BottomMainActivity;
import com.belvatix.medical.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Starts the program from its launcher, as the README's start command does, and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void launcherReachesMainScreenWithBothTabs() throws Exception {
		Activity guide = AppHost.launch();
		assertTrue(guide instanceof GuideActivity);
		Activity main = AppHost.next(guide);
		assertTrue(main instanceof BottomMainActivity);
		AppHost.waitFor(() -> false);
		List<String> texts = AppHost.visibleTexts(main);
		System.out.println("== " + main.getClass().getName());
		for (String t : texts) {
			System.out.println(t);
		}
		assertTrue(texts.contains("检测"));
		assertTrue(texts.contains("我的"));
	}
}

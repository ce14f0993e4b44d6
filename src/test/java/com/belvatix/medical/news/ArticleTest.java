/*
 * Reads article 2 in HealthyActivity, saves it and shares it, checking the stub server's favorite
 * table and the user's points. The same article is then opened in PageDetailActivity, which has to
 * show it as saved with the same title. Both screens take the article id as the intent action.
 */
package com.belvatix.medical.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.HealthyActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.PageDetailActivity;
import com.belvatix.medical.apistub.Row;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading a health article (news/getdetails), saving it (favorite/collectnews) and sharing it for points (point/add). */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	@Test
	public void readSaveAndShareForPoints() throws Exception {
		AppHost.signIn("13800009101");
		Activity read = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HealthyActivity.class).setAction("2"));
		TextView title = read.findViewById(R.id.news_title);
		// The title is filled after the details load, so its length is polled.
		assertTrue(AppHost.waitFor(() -> title.getText().length() > 0));
		assertEquals("尿蛋白阳性怎么办", title.getText().toString());
		read.findViewById(R.id.right_collect).performClick();
		// Saving adds a favorite row for news_id 2.
		assertTrue(AppHost.waitFor(() -> AppHost.SERVER.store.table("favorite", "favorite_id").first(f -> f.num("news_id") == 2) != null));
		Row user = AppHost.SERVER.store.userByMobile("13800009101");
		// Points are read from the store row before sharing, and the share must add exactly 2 to
		// that same row.
		int points = user.num("points");
		read.findViewById(R.id.right_btn).performClick();
		assertTrue(AppHost.waitFor(() -> user.num("points") == points + 2));

		// the other article screen shows the same article as saved
		Activity detail = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PageDetailActivity.class).setAction("2"));
		CheckBox saved = detail.findViewById(R.id.right_collect);
		// The saved state is polled because the detail screen loads it after it starts.
		assertTrue(AppHost.waitFor(saved::isChecked));
		assertEquals("尿蛋白阳性怎么办", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
	}
}

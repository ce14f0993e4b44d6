/*
 * Drives the help list screen through AppHost: after sign-in it waits for the four rows, taps the
 * third, and checks that the details screen fills in that article's title and source line.
 */
package com.belvatix.medical.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.UseDetailsActivity;
import com.belvatix.medical.activity.UseHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help articles: the list (help/gethelp); a tapped row opens its article (help/details). */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void tappedHelpRowOpensItsArticle() throws Exception {
		AppHost.signIn("13800009121");
		Activity help = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), UseHelpActivity.class));
		ListView list = help.findViewById(android.R.id.list);
		// Rows load asynchronously, so the tap waits until exactly four are present; position 2 is
		// then the third row.
		assertTrue(AppHost.waitFor(() -> list.getCount() == 4));
		list.performItemClick(null, 2, 2);
		Activity article = AppHost.next(help);
		assertTrue(article instanceof UseDetailsActivity);
		TextView title = article.findViewById(R.id.news_title);
		// The title also arrives after the screen starts, so it is polled until non-empty before
		// it is compared.
		assertTrue(AppHost.waitFor(() -> title.getText().length() > 0));
		assertEquals("如何添加家庭成员", title.getText().toString());
		assertTrue(AppHost.visibleTexts(article).contains("来源: 帮助中心"));
	}
}

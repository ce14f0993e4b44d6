/*
 * Robolectric tests of disease screening. They post strip results directly to v4/result/addres for
 * the signed-in account's default member. They then open the screening list, one disease's result
 * page or a group's monitoring page, and check the abnormal and normal counts, the listed items
 * and the category tabs. The helpers post results, open the list and wait for an exact row count,
 * read a TextView's text, and find a view inside the latest popup.
 */
package com.belvatix.medical.disease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.CheckSelfActivity;
import com.belvatix.medical.activity.DiseaseActivity;
import com.belvatix.medical.activity.DiseaseMonitorActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.test.ScanTimeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Disease screening (疾病筛查): the diseases of a group, one disease's results, and monitoring a group. */
@RunWith(RobolectricTestRunner.class)
public class DiseaseTest {

	/** Two strip results of the default member, as the strip check saves them (glucose 10 high, then normal; bilirubin 8 too unless left out). */
	private static void twoResults() throws Exception {
		// The extra entry adds bilirubin (category 8) at index 0 to each of the two posts.
		twoResults(",{\"category_id\":8,\"index\":0}");
	}

	/**
	 * The more string is spliced into the JSON data array right after the glucose entry, so it
	 * must be empty or begin with a comma. For example, more="" with glucose 3 sends data
	 * [{"category_id":10,"index":3}].
	 */
	private static void twoResults(String more) throws Exception {
		// Index 3 comes first and 0 second, giving one high and one normal glucose result, which
		// the tests later read as 异常1 and 正常1.
		for (int glucose : new int[]{3, 0}) {
			HttpURLConnection c = (HttpURLConnection) new URL(AppHost.SERVER.baseUrl() + "v4/result/addres?usertoken=" + Globe.usertoken).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(("{\"family_id\":" + Globe.defaultPersonModle.getFid() + ",\"project_id\":2,\"data\":[{\"category_id\":10,\"index\":"
					+ glucose + "}" + more + "]}").getBytes(StandardCharsets.UTF_8));
			// Reading the response makes the connection send the request and wait for the reply,
			// so the results are stored before any screen is opened.
			c.getInputStream().close();
		}
	}

	/**
	 * Waits for an exact row count, not just a non-empty list, so a partly loaded list does not
	 * pass.
	 */
	private static CheckSelfActivity open(int rows) throws Exception {
		CheckSelfActivity page = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CheckSelfActivity.class));
		ListView list = page.findViewById(R.id.check_list);
		assertTrue(AppHost.waitFor(() -> list.getCount() == rows));
		return page;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the most recently shown popup, so it must be called after the click that opens it.
	 */
	private static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	@Test
	public void screeningListsDiseasesAndShowsOnesResults() throws Exception {
		AppHost.signIn("13900011101");
		twoResults();
		CheckSelfActivity page = open(2);
		ListView list = page.findViewById(R.id.check_list);
		// 肾炎: too few tests yet, the prompt leads to a test
		list.performItemClick(null, 1, 0);
		// Confirming the prompt for a disease with too few tests must start ScanTimeActivity, the
		// test screen.
		popup(R.id.checkself_ok).performClick();
		assertEquals(ScanTimeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// 糖尿病: its results
		list.performItemClick(null, 0, 0);
		// Row 0 only starts an intent here; the page is then started from that intent to load its
		// results.
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals("糖尿病", next.getStringExtra("title"));
		DiseaseActivity disease = AppHost.start(next);
		assertTrue(AppHost.waitFor(() -> text(disease, R.id.d_result).length() > 0));
		assertEquals("有1次相关指标异常，建议就医检查", text(disease, R.id.d_result));
		assertEquals("正常1", text(disease, R.id.d_normal));
		assertEquals("异常1", text(disease, R.id.d_abnorl));
		// Two categories (glucose and bilirubin) are listed for 糖尿病.
		assertEquals(2, ((ListView) disease.findViewById(R.id.disease_listView)).getCount());
		// the second category's tab, before the chart is drawn (1 s later)
		disease.findViewById(R.id.d_view).findViewWithTag(1).performClick();
		// Tab tag 1 is bilirubin. Both of its results were index 0, so its abnormal count is 0
		// even before the chart is drawn.
		assertEquals("胆红素的参考范围:", text(disease, R.id.d_fanwei).trim());
		assertEquals("异常0", text(disease, R.id.d_abnorl));
	}

	@Test
	public void monitorPopupSwitchesGroupOrOpensItsMonitoring() throws Exception {
		AppHost.signIn("13900011102");
		twoResults();
		CheckSelfActivity page = open(2);
		// right_btn opens the group popup, which is filled asynchronously.
		page.findViewById(R.id.right_btn).performClick();
		ListView people = (ListView) popup(R.id.window_listView);
		assertTrue(AppHost.waitFor(() -> people.getAdapter().getCount() == 2));
		// 女性人群 is not monitored yet: it becomes the group whose diseases are listed
		people.performItemClick(null, 1, 0);
		// The group label changes only after the reply for the new group arrives.
		assertTrue(AppHost.waitFor(() -> "女性人群".equals(text(page, R.id.right_btn_text))));
		ListView list = page.findViewById(R.id.check_list);
		// The first disease row of the female group is read through the adapter, because the row
		// may not be laid out yet.
		assertTrue(AppHost.waitFor(() -> "尿路感染".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.disease_name)).getText().toString())));
		// 慢病人群 has enough tests: its monitoring page
		page.findViewById(R.id.right_btn).performClick();
		// Position 0 is 慢病人群, the group that has enough tests.
		people.performItemClick(null, 0, 0);
		Intent next = shadowOf(page).getNextStartedActivity();
		// Action "12" opens the monitoring of 慢病人群; the third test starts DiseaseMonitorActivity
		// with the same action.
		assertEquals("12", next.getAction());
		DiseaseMonitorActivity monitor = AppHost.start(next);
		// The content view turns visible only once the monitoring data has loaded.
		assertTrue(AppHost.waitFor(() -> monitor.findViewById(R.id.disease_content).getVisibility() == View.VISIBLE));
		assertEquals("异常1", text(monitor, R.id.d_abnorl));
	}

	@Test
	public void anItemWithoutResultsGetsNoTab() throws Exception {
		AppHost.signIn("13900011103");
		// glucose only: 胆红素, the second item of 糖尿病, has no results
		twoResults("");
		// The same checks run on both screens, because each builds category tabs from the results.
		for (Class<?> screen : new Class<?>[]{DiseaseActivity.class, DiseaseMonitorActivity.class}) {
			// 糖尿病's results, and the monitoring of its group 慢病人群
			Activity page = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), screen).setAction(screen == DiseaseActivity.class ? "1" : "12"));
			assertTrue(AppHost.waitFor(() -> text(page, R.id.d_abnorl).length() > 0));
			assertEquals("异常1", text(page, R.id.d_abnorl));
			assertEquals(2, ((ListView) page.findViewById(R.id.disease_listView)).getCount());
			// Bilirubin has no results and glucose alone gets no tab here, so d_view stays empty.
			assertEquals(0, ((ViewGroup) page.findViewById(R.id.d_view)).getChildCount());
		}
	}
}

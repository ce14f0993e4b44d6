/*
 * Checks one stored result's screens under Robolectric. Tests seed records through Results.add
 * and, for notes, a result/addextends post. They then open ResultDataActivity, ExplainActivity,
 * ResultEventActivty, ReportActivity or HealthGradeActivity and compare shown text. Some tests
 * also compare the record row kept in AppHost.SERVER.store. detail starts the screen with the
 * record id as the intent action and the current time in seconds as "date". It waits for the
 * advice text before returning.
 */
package com.belvatix.medical.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.ExplainActivity;
import com.belvatix.medical.activity.HealthGradeActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.ReportActivity;
import com.belvatix.medical.activity.ResultDataActivity;
import com.belvatix.medical.activity.news.ResultEventActivty;
import com.belvatix.medical.apistub.Row;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One result's detail: items, advice and notes; notes editing; one item explained; trend report; health index. */
@RunWith(RobolectricTestRunner.class)
public class ResultDetailTest {

	/** The detail screen as the history lists open it: action = record id, with its date. */
	private static Activity detail(int id) throws Exception {
		Activity a = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ResultDataActivity.class)
				.setAction(String.valueOf(id)).putExtra("date", System.currentTimeMillis() / 1000));
		// The wait's result is not asserted, so a screen that never loads shows up as a failed
		// assertion later.
		AppHost.waitFor(() -> text(a, R.id.res_advice).length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsItemsAdviceAndNotes() throws Exception {
		AppHost.signIn("13900000711");
		// Levels 0,0,0,2 go to categories 1 to 4, so the fourth pad is at level 2. The grid shows
		// four items, and the analysis reads 蛋白质异常.
		int id = Results.add(2, 0, 0, 0, 2);
		// With these notes, mood=3 is shown as 起伏 and medicine=1 as 无.
		AppHost.post("result/addextends", "record_id=" + id + "&color=2&water_intake=1&foam=1&medicine=1&mood=3&eating_desc=米饭");
		Activity a = detail(id);
		assertEquals(4, ((GridView) a.findViewById(R.id.result_gridview)).getAdapter().getCount());
		assertEquals("蛋白质异常", text(a, R.id.res_analysis));
		assertEquals("起伏", text(a, R.id.result_explain_mood));
		assertEquals("无", text(a, R.id.result_explain_medical));
		assertEquals("米饭", text(a, R.id.result_explain_food));
	}

	@Test
	public void recordWithNoDataShowsNoItems() throws Exception {
		AppHost.signIn("13900000712");
		// With no levels the posted data array is empty. The grid is empty, the analysis shows its
		// fallback text and the notes link keeps its default label.
		Activity a = detail(Results.add(2));
		assertEquals("暂无分析结果", text(a, R.id.res_analysis));
		assertEquals(0, ((GridView) a.findViewById(R.id.result_gridview)).getAdapter().getCount());
		assertEquals("尿样备注>", text(a, R.id.resdata_explain));
	}

	@Test
	public void notesAreAddedFromTheDetail() throws Exception {
		AppHost.signIn("13900000713");
		int id = Results.add(2, 0, 0, 0, 0);
		Activity a = detail(id);
		a.findViewById(R.id.resdata_explain).performClick();
		Activity explain = AppHost.next(a);
		assertTrue(explain instanceof ExplainActivity);
		AdapterView<?> mood = explain.findViewById(R.id.explain_mood);
		AppHost.waitFor(() -> mood.getAdapter().getCount() == 5);
		// Position 4 in the mood list is saved on the server as mood 5.
		mood.performItemClick(null, 4, 4); // 忧伤
		((EditText) explain.findViewById(R.id.explain_edittext)).setText("喝水少");
		explain.findViewById(R.id.explain_submit).performClick();
		AppHost.waitFor(explain::isFinishing);
		// The notes screen returns Result_Explain so that the detail screen can react to it.
		assertEquals(ResultDataActivity.Result_Explain, shadowOf(explain).getResultCode());
		// Reads the saved notes straight from the server's record row, under its "extends" field.
		Row notes = (Row) AppHost.SERVER.store.table("record", "record_id").get(id).get("extends");
		assertEquals(5, notes.num("mood"));
		assertEquals("喝水少", notes.str("eating_desc"));
	}

	@Test
	public void oneItemIsExplained() throws Exception {
		AppHost.signIn("13900000714");
		Activity a = detail(Results.add(2, 0, 0, 0, 2));
		GridView grid = a.findViewById(R.id.result_gridview);
		// Position 3 is the fourth pad, the one at level 2. Its page shows "+" against a normal
		// range of "-".
		grid.performItemClick(null, 3, 3);
		Activity event = AppHost.next(a);
		assertTrue(event instanceof ResultEventActivty);
		assertEquals("蛋白质概述", text(event, R.id.rd_name));
		assertEquals("+", text(event, R.id.rd_value));
		assertEquals("-", text(event, R.id.rd_range));
	}

	@Test
	public void reportShowsOneItemOverTime() throws Exception {
		AppHost.signIn("13900000715");
		Results.add(2, 0, 0, 0, 2);
		Results.add(2, 0, 0, 0, 0);
		Results.add(2, 0, 0, 0, 3);
		// Three records put the fourth pad at levels 2, 0 and 3. The report titled 蛋白质 then shows
		// counts of 2次 and 1次 and the value ++.
		Activity a = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
				.setAction("4").putExtra("project_id", 2));
		AppHost.waitFor(() -> text(a, R.id.head_title).equals("蛋白质") && AppHost.visibleTexts(a).contains("2次"));
		assertTrue(AppHost.visibleTexts(a).contains("1次"));
		assertTrue(AppHost.visibleTexts(a).contains("++"));
	}

	@Test
	public void healthIndexCardIsShownAndShared() throws Exception {
		AppHost.signIn("13900000716");
		int id = Results.add(2, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3);
		Activity a = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HealthGradeActivity.class).setAction(String.valueOf(id)));
		AppHost.waitFor(() -> text(a, R.id.grade_desc).length() > 0);
		assertEquals("有少量指标异常", text(a, R.id.grade_desc));
		assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.grade_score_layout)).getChildCount()); // 80
		// Cleared first, so that the assertion sees only the share made by this click.
		OnekeyShare.lastShared = null;
		a.findViewById(R.id.grade_share_btn).performClick();
		assertTrue(OnekeyShare.lastShared.getUrl().contains("?score=80&"));
	}
}

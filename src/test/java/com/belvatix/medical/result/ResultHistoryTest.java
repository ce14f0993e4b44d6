/*
 * Checks the result history screens under Robolectric. They cover the per-project list, the
 * status-tab list with its project picker, and the fourteen- and four-item history pages with
 * chart and share. Each test signs in, seeds records with Results.add and waits with
 * AppHost.waitFor for adapters to reach expected counts. Some tests also check the server store or
 * OnekeyShare.lastShared. The list adapters count a pull-to-refresh header row, so each count is
 * the number of records plus one.
 */
package com.belvatix.medical.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.ResultActivity;
import com.belvatix.medical.activity.ResultDataActivity;
import com.belvatix.medical.activity.ResultListActivity;
import com.belvatix.medical.modle.ResultModle;
import com.belvatix.medical.update.activity.CheckResultChart4Activity;
import com.belvatix.medical.update.activity.CheckResultHistoryActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Result history: per project (ResultActivity), by status tabs (ResultListActivity), the 14- and 4-item history. */
@RunWith(RobolectricTestRunner.class)
public class ResultHistoryTest {

	/**
	 * Finds android.R.id.list, the id the list screens use for their ListView.
	 */
	private static ListView list(Activity a) {
		return a.findViewById(android.R.id.list);
	}

	private static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	@Test
	public void projectHistoryListsRecordsAndOpensOne() throws Exception {
		AppHost.signIn("13900000701");
		Results.add(2, 0, 0, 0, 2); // protein abnormal
		int normal = Results.add(2, 0, 0, 0, 0);
		// news/HomeFragment's project grid: action = project id, with its title
		Activity a = AppHost.start(intent(ResultActivity.class).setAction("2").putExtra("title", "14项尿检"));
		// Two records plus the header row give three.
		AppHost.waitFor(() -> list(a).getAdapter().getCount() == 3);
		assertTrue(AppHost.visibleTexts(a).contains("蛋白质"));
		assertTrue(AppHost.visibleTexts(a).contains("检查结果均为正常"));
		// row 0 is the list's pull-to-refresh header; the newest record comes first
		assertEquals(normal, ((ResultModle) list(a).getItemAtPosition(1)).getId());
		// Position 1 is the newest record. The started intent carries its id as the action.
		list(a).performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ResultDataActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(normal), next.getAction());
	}

	@Test
	public void longPressDeletesRecord() throws Exception {
		AppHost.signIn("13900000702");
		int id = Results.add(2, 0, 0, 0, 2);
		Activity a = AppHost.start(intent(ResultActivity.class).setAction("2"));
		AppHost.waitFor(() -> list(a).getAdapter().getCount() == 2);
		// Calls the long-click listener directly for position 1. The dialog's neutral button then
		// confirms the delete.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Only the header row remains, and the server no longer holds the record.
		AppHost.waitFor(() -> list(a).getAdapter().getCount() == 1);
		assertNull(AppHost.SERVER.store.table("record", "record_id").get(id));
	}

	@Test
	public void statusTabsAndProjectPickFilterRecords() throws Exception {
		AppHost.signIn("13900000703");
		Results.add(2, 0, 0, 0, 2);
		Results.add(2, 0, 0, 0, 0);
		// HomeActivity's abnormal counter opens page 2
		FragmentActivity a = AppHost.start(intent(ResultListActivity.class).putExtra("page", 2));
		Fragment all = a.getSupportFragmentManager().getFragments().get(0);
		Fragment abnormal = a.getSupportFragmentManager().getFragments().get(2);
		// One normal and one abnormal record give 3 rows under all (with the header) and 2 under
		// abnormal.
		AppHost.waitFor(() -> list(all.getActivity()) != null && count(all) == 3 && count(abnormal) == 2);
		assertEquals(3, count(all));
		assertEquals(2, count(abnormal));
		a.findViewById(R.id.head_title_layout).performClick();
		ListView projects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.window_listView);
		AppHost.waitFor(() -> projects.getAdapter().getCount() > 0);
		// No record belongs to project 7, so only the header row is left.
		projects.performItemClick(null, 2, 2); // 4项尿检 (project 7)
		AppHost.waitFor(() -> count(all) == 1);
		assertEquals(1, count(all));
	}

	/**
	 * Needs the fragment's view to exist. It throws a NullPointerException before the view is
	 * created.
	 */
	private static int count(Fragment f) {
		return ((ListView) f.getView().findViewById(android.R.id.list)).getAdapter().getCount();
	}

	@Test
	public void fourAndFourteenItemHistoryWithChartAndShare() throws Exception {
		AppHost.signIn("13900000704");
		Results.add(2, 0, 0, 0, 0);
		// The fourteen-item page gets one project-2 record and the four-item page gets two
		// project-7 records.
		Results.add(7, 2, 0, 1, 3);
		Results.add(7, 0, 1, 2, 4);
		FragmentActivity a = AppHost.start(intent(CheckResultHistoryActivity.class));
		RecyclerView r14 = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
		// One record plus one more adapter item.
		AppHost.waitFor(() -> r14.getAdapter().getItemCount() == 1 + 1);
		assertTrue(AppHost.visibleTexts(a).contains("检查结果均为正常"));
		a.findViewById(R.id.tab_4_tv).performClick();
		Fragment f4 = a.getSupportFragmentManager().getFragments().get(1);
		RecyclerView r4 = f4.getView().findViewById(R.id.recycler_view);
		AppHost.waitFor(() -> r4.getAdapter().getItemCount() >= 2 && r4.getChildCount() > 0);
		assertTrue(AppHost.visibleTexts(a).contains("1.020"));
		assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(a).contains("没有更多数据了")));
		f4.getView().findViewById(R.id.chart_layout).performClick();
		Activity chart = AppHost.next(a);
		assertTrue(chart instanceof CheckResultChart4Activity);
		LineChart line = chart.findViewById(R.id.line_chart);
		// protein levels, newest record first
		assertEquals(0f, line.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0f);
		assertEquals(2f, line.getData().getDataSets().get(0).getEntryForIndex(1).getY(), 0f);
		// Cleared so that the wait below only ends on this click's share.
		OnekeyShare.lastShared = null;
		a.findViewById(R.id.share_img).performClick();
		AppHost.waitFor(() -> OnekeyShare.lastShared != null);
		assertTrue(OnekeyShare.lastShared.getImagePath().endsWith("check_share.jpg"));
	}

	@Test
	public void shareOnTheFourItemPageOpenedDirectlyAndAfterRotation() throws Exception {
		AppHost.signIn("13900000706");
		Results.add(7, 2, 0, 1, 3);
		// Position 1 opens the four-item tab directly. recreate then rebuilds the activity as a
		// rotation would, and the data and share must work again.
		ActivityController<CheckResultHistoryActivity> c = Robolectric.buildActivity(CheckResultHistoryActivity.class,
				intent(CheckResultHistoryActivity.class).putExtra("position", 1)).setup();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.share_img).getVisibility());
		assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(c.get()).contains("1.015")));
		c.recreate();
		assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(c.get()).contains("1.015")));
		OnekeyShare.lastShared = null;
		c.get().findViewById(R.id.share_img).performClick();
		assertTrue(AppHost.waitFor(() -> OnekeyShare.lastShared != null));
		assertTrue(OnekeyShare.lastShared.getImagePath().endsWith("check_share.jpg"));
	}

	@Test
	public void refreshAfterTheLastFourteenItemRecordWentEmptiesTheList() throws Exception {
		AppHost.signIn("13900000707");
		int id = Results.add(2, 0, 0, 0, 0);
		FragmentActivity a = AppHost.start(intent(CheckResultHistoryActivity.class));
		View page = a.getSupportFragmentManager().getFragments().get(0).getView();
		BaseQuickAdapter<?, ?> records = (BaseQuickAdapter<?, ?>) ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter();
		assertTrue(AppHost.waitFor(() -> records.getData().size() == 1));
		// The record is removed straight from the server store, so the page's data is stale until
		// it refreshes.
		AppHost.SERVER.store.table("record", "record_id").remove(id);
		SmartRefreshLayout pull = page.findViewById(R.id.refreshLayout);
		// A press at y 0 and a release at y 2000 drag the refresh layout far enough to reload. The
		// reload must then leave the adapter empty.
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 2000, 0));
		assertTrue(AppHost.waitFor(() -> records.getData().isEmpty()));
	}
}

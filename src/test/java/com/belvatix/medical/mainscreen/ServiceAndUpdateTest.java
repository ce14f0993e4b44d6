/*
 * Covers the service screens: customer service (hot questions, a question page, the QR popup and
 * the dial intent), the doctor chat, quality control, feedback, the version check, and the APK
 * download by UpdateService. checkTab only signs in and opens the main screen, which these tests
 * use as the 检测 tab without tapping a tab. MineAndSettingsTest.open is reused to click an entry
 * and start the screen it launches. State these tests add beyond the store's rows, an inserted
 * version row and a local HTTP server, is removed or stopped in finally blocks even when an
 * assertion fails.
 */
package com.belvatix.medical.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.FeedBackActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.ResultActivity;
import com.belvatix.medical.activity.UpdateActivity;
import com.belvatix.medical.activity.news.KefuActivity;
import com.belvatix.medical.activity.news.KefuQuestionActivity;
import com.belvatix.medical.activity.news.QualityControlActivity;
import com.belvatix.medical.apistub.Row;
import com.belvatix.medical.apistub.Table;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.receiver.UpdateService;
import com.belvatix.medical.test.ScanActivity;
import com.sun.net.httpserver.HttpServer;
import com.zensaro.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Customer service, the doctor chat, quality control, feedback, and the update check and download. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAndUpdateTest {

	/** The 检测 tab after a login. */
	static Activity checkTab(String mobile) throws Exception {
		AppHost.signIn(mobile);
		return MainScreenTest.openMain();
	}

	@Test
	public void kefuListsHotQuestionsAndOpensOne() throws Exception {
		Activity main = checkTab("13800005201");
		Activity kefu = MineAndSettingsTest.open(main, R.id.home_kefu, KefuActivity.class);
		ListView list = kefu.findViewById(R.id.kefu_question_list);
		// Two hot questions are expected. The count is polled because the list fills after the
		// screen starts.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2));
		assertTrue(AppHost.visibleTexts(kefu).contains("1、如何进行尿液检测"));
		// performItemClick with a freshly built view for position 0 fires the list's item
		// listener, just as a tap on the first question would.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity question = AppHost.start(MainScreenTest.started(kefu, KefuQuestionActivity.class));
		WebView page = question.findViewById(R.id.hq_webview);
		// The question page is loaded as HTML data with a base URL, so its text is read from the
		// shadow's last loadDataWithBaseURL call.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("按提示放置试纸条"));
		// the service QR code in its popup, closed again
		kefu.findViewById(R.id.kefu_online_layout).performClick();
		// The popup is taken from the application's shadow as the latest PopupWindow shown; its
		// cancel view has to close it.
		android.widget.PopupWindow qr = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(qr.isShowing());
		qr.getContentView().findViewById(R.id.window_knowcard_cancel).performClick();
		assertFalse(qr.isShowing());
		kefu.findViewById(R.id.kefu_phone_layout).performClick();
		// The phone row starts an ACTION_DIAL intent.
		assertEquals(Intent.ACTION_DIAL, shadowOf(kefu).getNextStartedActivity().getAction());
	}

	@Test
	public void doctorChatShowsTheDoctorAndTheResultSent() throws Exception {
		// The chat screen is started directly with a target id, a statistcal id and a result text.
		// The test then checks that the target id shows and that the PH:6 line of the text
		// appears.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("targetId", "doctor_7").putExtra("statistcalId", 7).putExtra("chatMessage", "尿常规检1项检测结果如下:\nPH:6\n");
		Activity chat = AppHost.start(intent);
		assertTrue(AppHost.visibleTexts(chat).contains("doctor_7"));
		assertTrue(String.join("\n", AppHost.visibleTexts(chat)).contains("PH:6"));
	}

	@Test
	public void qualityControlStartsScansAndOpensItsRecords() throws Exception {
		Activity qc = MineAndSettingsTest.open(checkTab("13800005202"), R.id.verify_tv, QualityControlActivity.class);
		qc.findViewById(R.id.btn_negative).performClick();
		Intent scan = shadowOf(qc).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
		// getIntExtra falls back to 0 when the extra is absent, so a missing scan_purpose fails
		// both this check and the one for the records screen (3).
		assertEquals(2, scan.getIntExtra("scan_purpose", 0));
		qc.findViewById(R.id.right_btn_text).performClick();
		Intent records = shadowOf(qc).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), records.getComponent().getClassName());
		assertEquals(3, records.getIntExtra("scan_purpose", 0));
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		AppHost.signIn("13800005203");
		Activity fb = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
		Table feedback = AppHost.SERVER.store.table("feedback", "feedback_id");
		// The rows are counted first, so the checks below hold whatever earlier tests left in the
		// feedback table.
		int before = feedback.all().size();
		fb.findViewById(R.id.submit_btn).performClick();
		// An empty message is refused with a toast and adds no row, which the before + 1 count
		// below also shows.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.input_feedback_message)).setText("比色卡颜色偏淡");
		fb.findViewById(R.id.submit_btn).performClick();
		assertTrue(AppHost.waitFor(fb::isFinishing));
		assertEquals(before + 1, feedback.all().size());
		// The new row is expected at index before, right after the rows that were already there.
		assertEquals("比色卡颜色偏淡", feedback.all().get(before).get("message"));
	}

	@Test
	public void versionCheckOffersANewerVersion() throws Exception {
		Activity main = MineAndSettingsTest.mineTab("13800005204");
		// the row that checks says so and shows the version
		assertEquals(java.util.Arrays.asList("检查更新", "1.0.0"), AppHost.texts(main.findViewById(R.id.btn_grade)));
		main.findViewById(R.id.btn_grade).performClick();
		// With no newer row in the version table, the check reports 已是最新版本.
		assertTrue(AppHost.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
		Table versions = AppHost.SERVER.store.table("version", "version_id");
		// A row for version 1.0.1 with version_number 101 is inserted, so the next check finds a
		// version newer than the 1.0.0 shown on the row.
		Row v = versions.insert(new Row().set("system", "android").set("version", "1.0.1").set("version_number", 101)
				.set("version_url", "https://image.healthapp.example/app/medical-101.apk")
				.set("version_changelog", "修复已知问题").set("version_must", 0));
		try {
			main.findViewById(R.id.btn_grade).performClick();
			Activity update = AppHost.start(MainScreenTest.started(main, UpdateActivity.class));
			assertTrue(AppHost.visibleTexts(update).contains("修复已知问题"));
			update.findViewById(R.id.umeng_update_id_ok).performClick();
			// Confirming the update starts an activity whose data is the inserted row's
			// version_url.
			assertEquals("https://image.healthapp.example/app/medical-101.apk",
					shadowOf(update).getNextStartedActivity().getDataString());
		} finally {
			// Removes the inserted row even when an assertion failed, so the version table is back
			// as it was.
			versions.remove(v.num("version_id"));
		}
	}

	@Test
	public void updateServiceDownloadsTheApkAndOffersToInstallIt() throws Exception {
		// The served body is 5000 bytes; only its length is compared at the end.
		byte[] apk = new byte[5000];
		// AppHost.answering gives a local HTTP server that replies 200 with these bytes; the
		// finally block stops it.
		HttpServer host = AppHost.answering(200, apk);
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// as NorWebActivity's download listener does for an APK link
			Globe.update_apk_url = "http://127.0.0.1:" + host.getAddress().getPort() + "/medical.apk";
			// buildService creates the service and delivers one start command with flags 0 and
			// start id 1.
			UpdateService service = Robolectric.buildService(UpdateService.class, new Intent()).create().startCommand(0, 1).get();
			// the progress notification: its intents must be immutable from Android 12 on
			assertTrue(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0).contentIntent.isImmutable());
			// The download finishes asynchronously, so the test polls until the application
			// records an activity start.
			assertTrue(AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// through the FileProvider: Android 7 and newer refuse a file:// address
			assertEquals("content", install.getData().getScheme());
			try (android.database.Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(install.getData(), null, null, null, null)) {
				assertTrue(file.moveToFirst());
				// Querying the content URI through the resolver gives the file's
				// OpenableColumns.SIZE. It must equal the 5000 bytes served, so the whole body was
				// written.
				assertEquals(apk.length, file.getLong(file.getColumnIndex(android.provider.OpenableColumns.SIZE)));
			}
		} finally {
			host.stop(0);
		}
	}
}

package com.belvatix.medical.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.BottomMainActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.ResultActivity;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.apistub.Row;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.activity.news.AlarmActivity;
import com.belvatix.medical.activity.news.QualityControlActivity;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.test.ScanTimeActivity;
import com.belvatix.medical.test.SuccedActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The strip check from the 检测 tab: the camera sees a drawn picture (800 x 800, paper in the scan band). */
@RunWith(RobolectricTestRunner.class)
public class StripCheckTest {
	private static final Scalar TABLE = new Scalar(70, 70, 70, 255);
	private static final Scalar PAPER = new Scalar(225, 225, 225, 255);

	/** A strip (pads of side 30 at a pitch of 44 from x 60, blank handle on the right) on a dark table. */
	private static Mat strip(int[][] rgb) {
		Mat frame = new Mat(800, 800, CvType.CV_8UC4, TABLE);
		Imgproc.rectangle(frame, new Point(40, 174), new Point(760, 214), PAPER, -1);
		for (int i = 0; i < rgb.length; i++) {
			// chart colours as seen on paper that shows 225 for white
			Scalar c = new Scalar(rgb[i][0] * 225 / 255, rgb[i][1] * 225 / 255, rgb[i][2] * 225 / 255, 255);
			Imgproc.rectangle(frame, new Point(60 + 44 * i, 179), new Point(89 + 44 * i, 208), c, -1);
		}
		return frame;
	}

	/** A cassette with a control line and, when positive, a test line 24 px to its left; mark: a coloured band. */
	private static Mat cassette(Scalar mark, boolean positive) {
		Mat frame = new Mat(800, 800, CvType.CV_8UC4, TABLE);
		Imgproc.rectangle(frame, new Point(250, 164), new Point(550, 224), PAPER, -1);
		if (mark != null) {
			Imgproc.rectangle(frame, new Point(270, 184), new Point(330, 204), mark, -1);
		}
		Scalar line = new Scalar(170, 60, 110, 255);
		Imgproc.rectangle(frame, new Point(450, 179), new Point(454, 209), line, -1);
		if (positive) {
			Imgproc.rectangle(frame, new Point(426, 179), new Point(430, 209), line, -1);
		}
		return frame;
	}

	/** Puts the picture (RGBA) before the camera. */
	private static void camera(Mat scene) throws Exception {
		File f = File.createTempFile("scene", ".png");
		f.deleteOnExit();
		Mat bgr = new Mat();
		Imgproc.cvtColor(scene, bgr, Imgproc.COLOR_RGBA2BGR);
		Imgcodecs.imwrite(f.getPath(), bgr);
		System.setProperty("camera.image", f.getPath());
	}

	/** Taps the scan button on the 检测 tab of the main screen, the camera allowed. */
	private static ScanActivity scanFromCheckTab() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		return tapScan(mainScreen());
	}

	private static Activity mainScreen() throws Exception {
		Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BottomMainActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static ScanActivity tapScan(Activity main) throws Exception {
		AppHost.tap(main.findViewById(R.id.check_img));
		return (ScanActivity) AppHost.next(main);
	}

	/** Starts the scan (its start button) and lets the camera run until the screen hands on, at most 40 frames. */
	private static Activity scan(ScanActivity scan) throws Exception {
		Intent next = scanned(scan);
		return next == null ? null : AppHost.start(next);
	}

	/** The intent the scan hands on with, or null. */
	private static Intent scanned(ScanActivity scan) {
		scan.findViewById(R.id.scan_start).performClick();
		for (int i = 0; i < 40 && !scan.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return shadowOf(scan).getNextStartedActivity();
	}

	/** SuccedActivity posts the result; returns the record page it opens. */
	private static Intent upload(Activity succed) {
		assertTrue(succed instanceof SuccedActivity);
		assertTrue(AppHost.waitFor(() -> shadowOf(succed).peekNextStartedActivity() != null));
		Intent page = shadowOf(succed).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		return page;
	}

	private static Row record(Intent page) {
		String id = page.getAction().replaceFirst(".*record_id=(\\d+).*", "$1");
		return AppHost.SERVER.store.table("record", "record_id").get(Integer.parseInt(id));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void elevenItemStripIsGradedAndItsRecordOpens() throws Exception {
		AppHost.signIn("13900000011");
		// VC 0, LEU 2, NIT 1, URO 0, PRO 3, pH 2, BLD 1, SG 4, KET 0, BIL 0, GLU 3
		camera(strip(new int[][]{{60, 110, 160}, {190, 160, 185}, {240, 170, 190}, {245, 200, 170}, {140, 190, 140},
				{190, 200, 90}, {200, 200, 80}, {125, 140, 70}, {235, 205, 180}, {240, 225, 190}, {150, 150, 80}}));
		Row rec = record(upload(scan(scanFromCheckTab())));

		// the result is sent whole (no "data_err" toast)
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(RuntimeEnvironment.getApplication().getString(R.string.data_err)));
		assertEquals(1, rec.num("project_id"));
		Map<Integer, Integer> grades = new HashMap<>();
		for (Row d : (List<Row>) rec.get("details")) {
			grades.put(d.num("category_id"), d.num("detail_index"));
		}
		// category ids as the app numbers them: 9 VC, 1 LEU, 2 NIT, 3 URO, 4 PRO, 5 pH, 6 BLD, 7 SG, 10 KET, 8 BIL, 11 GLU
		Map<Integer, Integer> expected = new HashMap<>();
		int[] ids = {9, 1, 2, 3, 4, 5, 6, 7, 10, 8, 11};
		int[] index = {0, 2, 1, 0, 3, 2, 1, 4, 0, 0, 3};
		for (int i = 0; i < ids.length; i++) {
			expected.put(ids[i], index[i]);
		}
		assertEquals(expected, grades);
	}

	/** 14 pads, or 4 on the quality-control card. */
	private static Mat card(int pads) {
		int[][] rgb = new int[pads][];
		for (int i = 0; i < pads; i++) {
			rgb[i] = new int[]{120 + 8 * i, 200 - 6 * i, 90};
		}
		return strip(rgb);
	}

	@Test
	public void fourteenItemCardSendsFifteenFramesOfValuesAndItsPicture() throws Exception {
		AppHost.signIn("13900000014");
		camera(card(14));
		// first use: the scan button asks for the camera on the permission screen
		Activity main = mainScreen();
		AppHost.tap(main.findViewById(R.id.check_img));
		Activity permission = AppHost.next(main);
		permission.findViewById(R.id.permission_camera_ischeck).performClick();
		PermissionsRequest asked = shadowOf(permission).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		permission.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(permission.isFinishing());
		shadowOf(permission).getNextStartedActivity(); // the system's permission dialog

		Activity succed = scan(tapScan(main));
		JSONObject sent = new JSONObject(succed.getIntent().getStringExtra("result"));
		assertEquals(2, sent.getJSONObject("extend").getInt("color_14i"));
		Row rec = record(upload(succed));

		assertEquals(2, rec.num("project_id"));
		List<?> frames = (List<?>) rec.get("raw");
		assertEquals(15, frames.size());
		// 14 pads and the white reference, six values each
		assertEquals(15, ((List<?>) frames.get(0)).size());
		assertTrue(AppHost.waitFor(() -> AppHost.SERVER.store.images.containsKey(rec.str("pic"))));
	}

	@Test
	public void qualityControlWithTheFourItemCardIsRecordedAsSuch() throws Exception {
		AppHost.signIn("13900000004");
		camera(card(4));
		Activity qc = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), QualityControlActivity.class));
		qc.findViewById(R.id.btn_negative).performClick();
		Activity succed = scan((ScanActivity) AppHost.next(qc));
		assertEquals(3, new JSONObject(succed.getIntent().getStringExtra("result")).getJSONObject("extend").getInt("type"));
		Row rec = record(upload(succed));

		// negative quality control
		assertEquals(2, rec.num("record_type"));
		assertEquals(15, ((List<?>) rec.get("raw")).size());
	}

	@Test
	public void ovulationAndPregnancyCassettesSendTheirFeatures() throws Exception {
		AppHost.signIn("13900000003");
		// the ovulation reminder's "ok"; a green-marked cassette with its test line
		camera(cassette(new Scalar(60, 160, 80, 255), true));
		Activity alarm = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class));
		alarm.findViewById(R.id.alarm_ok).performClick();
		Activity succed = scan((ScanActivity) AppHost.next(alarm));
		JSONObject sent = new JSONObject(succed.getIntent().getStringExtra("result"));
		assertEquals(0, sent.getInt("isnegative"));
		assertEquals(1, sent.getInt("papertype"));
		Row rec = record(upload(succed));
		assertEquals(4, rec.num("project_id"));
		// seven frames of 54 features
		assertEquals(7, ((List<?>) rec.get("raw")).size());

		// from the 检测 tab: a plain cassette with the control line only
		camera(cassette(null, false));
		succed = scan(scanFromCheckTab());
		sent = new JSONObject(succed.getIntent().getStringExtra("result"));
		assertEquals(1, sent.getInt("isnegative"));
		assertEquals(3, record(upload(succed)).num("project_id"));
	}

	@Test
	public void pictureWithoutStripGetsTheTip() throws Exception {
		AppHost.signIn("13900000000");
		camera(new Mat(800, 800, CvType.CV_8UC4, TABLE));
		// the disease screens start the timed scan without extras
		ScanActivity scan = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ScanTimeActivity.class));
		assertNull(scan(scan));
		assertEquals(scan.getString(R.string.scan_tips_1), ((TextView) scan.findViewById(R.id.MessageTextView)).getText().toString());

		// HOME once: the screen stays and says how to leave
		assertTrue(scan.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		assertEquals(scan.getString(R.string.quit_scan), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addOnTheRecordListScansForItsProject() throws Exception {
		AppHost.signIn("13900000002");
		// the quality-control records, as QualityControlActivity opens them
		Activity list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
				.setAction("2").putExtra("scan_purpose", 3));
		list.findViewById(R.id.create_result).performClick();
		Activity scan = AppHost.next(list);
		assertEquals("2", scan.getIntent().getAction());
	}

	@Test
	public void aFailedUploadIsSentAgainUntilItGoesThrough() throws Exception {
		AppHost.signIn("13900000012");
		camera(card(14));
		Intent result = scanned(scanFromCheckTab());
		// the server is out of reach behind a gateway that answers with a plain error page
		HttpServer gateway = AppHost.answering(502, "Bad Gateway".getBytes());
		String api = NetRestClient.BASE_URL;
		try {
			NetRestClient.BASE_URL = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/";
			Activity succed = AppHost.start(result);
			assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			// 重新上传, and it fails again: the screen stays to ask once more
			AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(succed.isFinishing());
			assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestDialog() != first));
			NetRestClient.BASE_URL = api;
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(2, record(upload(succed)).num("project_id"));
		} finally {
			NetRestClient.BASE_URL = api;
			gateway.stop(0);
		}
	}
}

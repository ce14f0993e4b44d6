package com.belvatix.medical.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.BottomMainActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.apistub.Row;
import com.belvatix.medical.test.ScanActivity;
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

	/** Taps the scan button on the 检测 tab of the main screen, camera allowed. */
	private static ScanActivity scanFromCheckTab() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BottomMainActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.check_img).performClick();
		return (ScanActivity) AppHost.next(main);
	}

	/** Starts the scan (its start button) and lets the camera run until the screen hands on, at most 40 frames. */
	private static Activity scan(ScanActivity scan) throws Exception {
		scan.findViewById(R.id.scan_start).performClick();
		for (int i = 0; i < 40 && !scan.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return AppHost.next(scan);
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
}

package com.alvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The strip check on drawn frames (800 x 600, RGBA, already turned upright as ScanActivity passes them). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlStrategyTest {
    private static final Rect ROI = new Rect(0, 90, 800, 108);
    private static final Scalar TABLE = new Scalar(70, 70, 70, 255);
    private static final Scalar PAPER = new Scalar(225, 225, 225, 255);

    private JSONObject json;
    private List<List<float[]>> hsvLab;
    private int paperColor = -1;
    private float[][] ovRows;
    private int paperId = -1;

    @Before
    public void load() {
        nu.pattern.OpenCV.loadLocally();
    }

    private ControlStrategy strategy() {
        ControlStrategy s = new ControlStrategy();
        s.setImageAnalyzer(new ControlStrategy.ImageAnalyzer() {
            public void setExposureCompensationCompensation(int value) {
            }

            public void resultOfBitmapAndJson(Bitmap bitmap, Mat mat, JSONObject jsonObject, int status) {
                json = jsonObject;
            }

            public void handlerMessage(int state, int errorCode) {
            }

            public void handlerOVAndhHCG(Bitmap bitmap, Mat roi, float[][] rows, int id, int progress, int state) {
                ovRows = rows;
                paperId = id;
            }

            public void handler14items(Bitmap bitmap, Mat roi, List<List<float[]>> lists, int color) {
                hsvLab = lists;
                paperColor = color;
            }
        });
        s.start(ROI);
        return s;
    }

    /** A strip (pads of side 30 at a pitch of 44 from x 60, blank handle on the right) on a dark table. */
    private static Mat strip(int[][] rgb) {
        Mat frame = new Mat(600, 800, CvType.CV_8UC4, TABLE);
        Imgproc.rectangle(frame, new Point(40, 124), new Point(760, 164), PAPER, -1);
        for (int i = 0; i < rgb.length; i++) {
            // chart colours as seen on paper that shows 225 for white
            Scalar c = new Scalar(rgb[i][0] * 225 / 255, rgb[i][1] * 225 / 255, rgb[i][2] * 225 / 255, 255);
            Imgproc.rectangle(frame, new Point(60 + 44 * i, 129), new Point(89 + 44 * i, 158), c, -1);
        }
        return frame;
    }

    @Test
    public void elevenItemStripIsGraded() throws Exception {
        // VC 0, LEU 2, NIT 1, URO 0, PRO 3, pH 2, BLD 1, SG 4, KET 0, BIL 0, GLU 3
        int[][] pads = {{60, 110, 160}, {190, 160, 185}, {240, 170, 190}, {245, 200, 170}, {140, 190, 140},
                {190, 200, 90}, {200, 200, 80}, {125, 140, 70}, {235, 205, 180}, {240, 225, 190}, {150, 150, 80}};
        strategy().analysis(strip(pads), ROI, ImageLocation.PaperType.Type_11i, new UrineCheck());

        assertNotNull(json);
        Map<String, Integer> grades = new HashMap<>();
        JSONArray data = json.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            grades.put(data.getJSONObject(i).getString("id"), data.getJSONObject(i).getInt("index"));
        }
        Map<String, Integer> expected = new HashMap<>();
        int[] ids = {9, 1, 2, 3, 4, 5, 6, 7, 10, 8, 11};
        int[] index = {0, 2, 1, 0, 3, 2, 1, 4, 0, 0, 3};
        for (int i = 0; i < ids.length; i++) {
            expected.put(String.valueOf(ids[i]), index[i]);
        }
        assertEquals(expected, grades);
    }

    @Test
    public void fourteenItemCardGivesFifteenFramesOfValues() {
        int[][] pads = new int[14][];
        for (int i = 0; i < 14; i++) {
            pads[i] = new int[]{120 + 8 * i, 200 - 6 * i, 90};
        }
        Mat frame = strip(pads);
        ControlStrategy s = strategy();
        UrineCheck urineCheck = new UrineCheck();
        for (int i = 0; i < 16; i++) {
            s.analysis(frame, ROI, ImageLocation.PaperType.Type_14i, urineCheck);
        }
        assertEquals(15, hsvLab.size());
        // 14 pads and the white reference
        assertEquals(15, hsvLab.get(0).size());
        assertEquals(2, paperColor);
    }

    /** A cassette with a control line and, when positive, a test line 24 px to its left; mark: a coloured band. */
    private static Mat cassette(Scalar mark, boolean positive) {
        Mat frame = new Mat(600, 800, CvType.CV_8UC4, TABLE);
        Imgproc.rectangle(frame, new Point(250, 114), new Point(550, 174), PAPER, -1);
        if (mark != null) {
            Imgproc.rectangle(frame, new Point(270, 134), new Point(330, 154), mark, -1);
        }
        Scalar line = new Scalar(170, 60, 110, 255);
        Imgproc.rectangle(frame, new Point(450, 129), new Point(454, 159), line, -1);
        if (positive) {
            Imgproc.rectangle(frame, new Point(426, 129), new Point(430, 159), line, -1);
        }
        return frame;
    }

    @Test
    public void ovulationAndPregnancyFramesReachTheResult() {
        // actions "3" and "4" leave the requested type null
        ControlStrategy s = strategy();
        Mat frame = cassette(new Scalar(60, 160, 80, 255), true);
        for (int i = 0; i < 8; i++) {
            s.analysis(frame, ROI, null, new UrineCheck());
        }
        assertEquals(1, paperId);
        assertEquals(7, ovRows.length);

        s = strategy();
        frame = cassette(null, false);
        for (int i = 0; i < 8; i++) {
            s.analysis(frame, ROI, null, new UrineCheck());
        }
        assertEquals(0, paperId);
    }
}

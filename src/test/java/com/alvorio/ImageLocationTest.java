package com.alvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;

/** Plain JVM (no Robolectric): OpenCV loads here as well as in the Robolectric sandbox. */
public class ImageLocationTest {
    @BeforeClass
    public static void load() {
        nu.pattern.OpenCV.loadLocally();
    }

    @Test
    public void frameWithoutPaperIsRefused() {
        Mat frame = new Mat(600, 800, CvType.CV_8UC4, new Scalar(200, 200, 200, 255));
        Scalar value = new Scalar(0, 0, 0, 0);
        List<Point> pos = new ArrayList<>();
        new ImageLocation().LocationProc(frame, new Rect(0, 90, 800, 108), true,
                ImageLocation.PaperType.Type_11i, value, pos, new Mat());
        // 1: the tip that asks for the paper in the box
        assertEquals(1, (int) value.val[3]);
        assertTrue(pos.isEmpty());
    }
}

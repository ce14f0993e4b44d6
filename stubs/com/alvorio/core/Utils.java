// Stand-in for the OpenCV-for-Android helper class com.alvorio.core.Utils (not served here): bitmap <-> Mat
// conversion as org.opencv.android.Utils does it (RGBA, 8 bits), and the Imgproc/Core calls the code makes
// through this class, handed on to the served org.opencv (org.openpnp:opencv).
package com.alvorio.core;

import android.graphics.Bitmap;

import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public final class Utils {
    private Utils() {
    }

    /** ARGB_8888 bitmap -> 8UC4 RGBA Mat of the bitmap's size. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        // Bitmap.getPixels returns unpremultiplied colours, so semi-transparent pixels land in the
        // Mat unpremultiplied here, unlike org.opencv.android.Utils.bitmapToMat, which by default
        // copies the bitmap's premultiplied bytes as they are.
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            rgba[i * 4] = (byte) (c >> 16);
            rgba[i * 4 + 1] = (byte) (c >> 8);
            rgba[i * 4 + 2] = (byte) c;
            rgba[i * 4 + 3] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** 8UC1 (gray), 8UC3 (RGB) or 8UC4 (RGBA) Mat -> bitmap of the same size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols(), h = mat.rows();
        if (w != bmp.getWidth() || h != bmp.getHeight()) {
            // org.opencv.android.Utils.matToBitmap reports a size mismatch as a CvException, not
            // an IllegalArgumentException.
            throw new IllegalArgumentException("Mat " + w + "x" + h + " and Bitmap sizes differ");
        }
        Mat rgba = new Mat();
        if (mat.channels() == 1) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else {
            mat.copyTo(rgba);
        }
        byte[] b = new byte[w * h * 4];
        rgba.get(0, 0, b);
        rgba.release();
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = (b[i * 4 + 3] & 0xff) << 24 | (b[i * 4] & 0xff) << 16 | (b[i * 4 + 1] & 0xff) << 8 | (b[i * 4 + 2] & 0xff);
        }
        // setPixels takes unpremultiplied colours and applies the alpha to the colour channels,
        // unlike org.opencv.android.Utils.matToBitmap, which by default writes the RGBA bytes into
        // the bitmap unchanged.
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }

    public static void cvtColor(Mat src, Mat dst, int code) {
        Imgproc.cvtColor(src, dst, code);
    }

    public static void cvtColor(Mat src, Mat dst, int code, int dstCn) {
        Imgproc.cvtColor(src, dst, code, dstCn);
    }

    public static void calcHist(List<Mat> images, MatOfInt channels, Mat mask, Mat hist, MatOfInt histSize, MatOfFloat ranges) {
        Imgproc.calcHist(images, channels, mask, hist, histSize, ranges);
    }

    public static void circle(Mat img, Point center, int radius, Scalar color, int thickness) {
        Imgproc.circle(img, center, radius, color, thickness);
    }

    public static double contourArea(Mat contour) {
        return Imgproc.contourArea(contour);
    }

    public static RotatedRect minAreaRect(MatOfPoint2f points) {
        return Imgproc.minAreaRect(points);
    }

    public static void findContours(Mat image, List<MatOfPoint> contours, Mat hierarchy, int mode, int method, Point offset) {
        Imgproc.findContours(image, contours, hierarchy, mode, method, offset);
    }

    public static void dilate(Mat src, Mat dst, Mat kernel) {
        Imgproc.dilate(src, dst, kernel);
    }

    public static void erode(Mat src, Mat dst, Mat kernel) {
        Imgproc.erode(src, dst, kernel);
    }

    public static Mat getStructuringElement(int shape, Size ksize) {
        return Imgproc.getStructuringElement(shape, ksize);
    }

    public static void medianBlur(Mat src, Mat dst, int ksize) {
        Imgproc.medianBlur(src, dst, ksize);
    }

    public static void pyrDown(Mat src, Mat dst) {
        Imgproc.pyrDown(src, dst);
    }

    public static void convertScaleAbs(Mat src, Mat dst, double alpha, double beta) {
        Core.convertScaleAbs(src, dst, alpha, beta);
    }

    public static void merge(List<Mat> mv, Mat dst) {
        Core.merge(mv, dst);
    }

    public static void split(Mat m, List<Mat> mv) {
        Core.split(m, mv);
    }

    public static void flip(Mat src, Mat dst, int flipCode) {
        Core.flip(src, dst, flipCode);
    }

    public static void transpose(Mat src, Mat dst) {
        Core.transpose(src, dst);
    }

    public static void inRange(Mat src, Scalar lowerb, Scalar upperb, Mat dst) {
        Core.inRange(src, lowerb, upperb, dst);
    }

    public static Scalar mean(Mat src) {
        return Core.mean(src);
    }

    public static void meanStdDev(Mat src, MatOfDouble mean, MatOfDouble stddev) {
        Core.meanStdDev(src, mean, stddev);
    }

    public static Core.MinMaxLocResult minMaxLoc(Mat src) {
        return Core.minMaxLoc(src);
    }

    public static Scalar sumElems(Mat src) {
        return Core.sumElems(src);
    }
}

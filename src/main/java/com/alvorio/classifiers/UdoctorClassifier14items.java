/*
 * Extracts colour statistics from a small square around one reference pad of an image and packs
 * them into a 100-float feature array. It then fills a 14-entry result buffer, and getResultJson
 * can render such a buffer as a JSON report. getResultOf14items cuts the square into mInnerRgbMat,
 * refreshValue and caculatGrayValue read that region into the per-statistic field arrays, and
 * setAtts copies those arrays into atts14items100. The Mats, arrays and listResult are scratch
 * state shared by these methods, so both statistic passes must run after the region is set and
 * before setAtts.
 */
package com.alvorio.classifiers;

import android.util.Log;

import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Core.MinMaxLocResult;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import com.alvorio.core.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class UdoctorClassifier14items {

    /**
     * Serves as both the bin count in histSize and the upper limit in histRange, giving 255 bins
     * over 0 to 255.
     */
    private final int histSizeNum = 255;
    /**
     * Each order owns 45 colour slots starting at order*45 and five gray slots starting at 90 +
     * order*5. Order 1 writes indices 45–89 and 95–99, and any order above 1 would run past the
     * 100 entries.
     */
    float[] atts14items100 = new float[100];
    /**
     * Holds the result of the latest minMaxLoc call; each statistic is read from it right after
     * the call that set it.
     */
    private MinMaxLocResult listResult;

    private final Scalar mRedColor = new Scalar(255, 0, 0);
    private final Scalar mGreenColor = new Scalar(0, 255, 0);
    private final Scalar mBlueColor = new Scalar(0, 0, 255);

    /**
     * Per-channel means of the sampled region, in the channel order of each converted Mat, filled
     * by refreshValue.
     */
    private final double rgb[] = new double[3];
    private final double hsv[] = new double[3];
    private final double lab[] = new double[3];

    private final double rgbStddev[] = new double[3];
    private final double hsvStddev[] = new double[3];
    private final double labStddev[] = new double[3];

    /**
     * Histogram peaks: for each channel, the row of histMat holding the largest pixel count.
     */
    private final double rgbHist[] = new double[3];
    private final double hsvHist[] = new double[3];
    private final double labHist[] = new double[3];

    private final double rgbMax[] = new double[3];
    private final double hsvMax[] = new double[3];
    private final double labMax[] = new double[3];

    private final double rgbMin[] = new double[3];
    private final double hsvMin[] = new double[3];
    private final double labMin[] = new double[3];

    /**
     * The gray statistics use only element 0, because the gray image has a single channel.
     */
    private final double grayValue[] = new double[3];
    private final double grayStddevValue[] = new double[3];
    private final double grayHistValue[] = new double[3];
    private final double grayMaxValue[] = new double[3];
    private final double grayMinValue[] = new double[3];

    private final MatOfDouble mRgbMatValue = new MatOfDouble();
    private final MatOfDouble mLabMatValue = new MatOfDouble();
    private final MatOfDouble mHsvMatValue = new MatOfDouble();

    private final MatOfDouble mRgbStddevMatValue = new MatOfDouble();
    private final MatOfDouble mLabStddevMatValue = new MatOfDouble();
    private final MatOfDouble mHsvStddevMatValue = new MatOfDouble();

    private final MatOfDouble mGrayMatValue = new MatOfDouble();
    private final MatOfDouble mGrayMatStddevValue = new MatOfDouble();

    /**
     * Not final because getResultOf14items replaces it with a submat of the input image on each
     * accepted call.
     */
    private Mat mInnerRgbMat = new Mat();
    private final Mat mInnerLabMat = new Mat();
    private final Mat mInnerHsvMat = new Mat();

    private final Mat mGrayMat = new Mat();

    private final Mat maskMat = new Mat();

    private final MatOfInt histSize = new MatOfInt(new int[]{histSizeNum});
    private final MatOfFloat histRange = new MatOfFloat(0, histSizeNum);
    /**
     * One single-channel selector per channel index, so the histogram loops can pick channel i of
     * a three-channel Mat.
     */
    private final MatOfInt[] channelMat = new MatOfInt[]{new MatOfInt(new int[]{0}), new MatOfInt(new int[]{1}), new MatOfInt(new int[]{2})};
    private final MatOfInt[] channelGrayMat = new MatOfInt[]{new MatOfInt(new int[]{0})};

    private final Mat histMat = new Mat();
    private final MatOfDouble mRgbHistMatValue = new MatOfDouble();
    private final MatOfDouble mLabHistMatValue = new MatOfDouble();
    private final MatOfDouble mHsvHistMatValue = new MatOfDouble();

    //净白对比点
    private Point mWhiteBlockPoint;
    private Rect mRightWhiteBlockRoi;
    private Scalar mWhiteBlockRgbValue;
    private Scalar mWhiteBlockHsvValue;
    private Scalar mWhiteBlockLabValue;

    //检测点
    private Point mBlockPoint;
    private Rect mBlockRoi;
    private int mResultIndex;


    private Rect roi;


    /**
     * Needs at least 16 points, because it reads point.get(15), and a buffer of at least 14 ints.
     * An empty list returns at once and leaves the buffer untouched.
     */
    public void getResultOf14items(Mat mat, ArrayList<Point> point, int boxRadius, int checkResultBuffer[]) {
        /*
        mat: the source image
        point: detecting pads
        boxRadius: the detecting roi of each dectecting pad
        checkResultBuffer:the checkresult of each detecting pad
         */
        if (point.isEmpty())
            return;

        mWhiteBlockPoint = point.get(15);
        // The square's side is boxRadius / 4 and its offset is boxRadius / 8, both by integer
        // division. For point (100, 60) with boxRadius 40 this gives x 95, y 55 and a 10x10
        // square. With boxRadius 20 the offset is 2 and the side is 5, so the square is not
        // exactly centred.
        mRightWhiteBlockRoi = new Rect((int) (mWhiteBlockPoint.x - boxRadius / 8), (int) (mWhiteBlockPoint.y - boxRadius / 8), boxRadius / 4, boxRadius / 4);
        // The region is used only when the image is non-empty and the square lies strictly inside
        // it; otherwise the buffer is left as it was. For example, in a 640-wide image, x 95 plus
        // width 10 gives 105, which passes.
        if (!mat.empty() && mRightWhiteBlockRoi.x + mRightWhiteBlockRoi.width < mat.width()
                && mRightWhiteBlockRoi.y + mRightWhiteBlockRoi.height < mat.height()
                && mRightWhiteBlockRoi.x > 0 && mRightWhiteBlockRoi.y > 0) {
            Log.d("opencv", "______________2____________________");
            // submat gives a view that shares pixels with mat, so the statistics read the source
            // image directly.
            mInnerRgbMat = mat.submat(mRightWhiteBlockRoi);
            Log.d("opencv", "___________________3_______________");
            // Both statistic passes must finish before setAtts copies their arrays.
            refreshValue();
            caculatGrayValue();

            // Order 1 places this region's features in slots 45–89 and 95–99 of atts14items100.
            int order = 1;
            setAtts(order);
            // All 14 entries receive the same mResultIndex value; setAtts does not change it.
            checkResultBuffer[0] = mResultIndex;
            Log.d("opencv", "blcok 0 Result:" + mResultIndex);

            checkResultBuffer[1] = mResultIndex;
            Log.d("opencv", "blcok 1 Result:" + mResultIndex);

            checkResultBuffer[2] = mResultIndex;
            Log.d("opencv", "blcok 2 Result:" + mResultIndex);

            checkResultBuffer[3] = mResultIndex;
            Log.d("opencv", "blcok 3 Result:" + mResultIndex);

            checkResultBuffer[4] = mResultIndex;
            Log.d("opencv", "blcok 4 Result:" + mResultIndex);

            checkResultBuffer[5] = mResultIndex;
            Log.d("opencv", "blcok 5 Result:" + mResultIndex);

            checkResultBuffer[6] = mResultIndex;
            Log.d("opencv", "blcok 6 Result:" + mResultIndex);

            checkResultBuffer[7] = mResultIndex;
            Log.d("opencv", "blcok 7 Result:" + mResultIndex);

            checkResultBuffer[8] = mResultIndex;
            Log.d("opencv", "blcok 8 Result:" + mResultIndex);

            checkResultBuffer[9] = mResultIndex;
            Log.d("opencv", "blcok 9 Result:" + mResultIndex);

            checkResultBuffer[10] = mResultIndex;
            Log.d("opencv", "blcok 10 Result:" + mResultIndex);

            checkResultBuffer[11] = mResultIndex;
            Log.d("opencv", "blcok 11 Result:" + mResultIndex);

            checkResultBuffer[12] = mResultIndex;
            Log.d("opencv", "blcok 12 Result:" + mResultIndex);

            checkResultBuffer[13] = mResultIndex;
            Log.d("opencv", "blcok 13 Result:" + mResultIndex);

        }

    }

    /**
     * Reads from mInnerRgbMat, so getResultOf14items must have set that region first. It writes
     * the gray mean, standard deviation, histogram peak row, maximum and minimum into element 0 of
     * the gray arrays.
     */
    private void caculatGrayValue() {
        // 7: RGB to gray
        Utils.cvtColor(mInnerRgbMat, mGrayMat, 7);

        Utils.meanStdDev(mGrayMat, mGrayMatValue, mGrayMatStddevValue);
        mGrayMatValue.get(0, 0, grayValue);
        mGrayMatStddevValue.get(0, 0, grayStddevValue);

        // The gray image has one channel, so channelMat[0] selects it; maxLoc.y is the row of
        // histMat with the largest count.
        Utils.calcHist(Collections.singletonList(mGrayMat), channelMat[0], maskMat, histMat, histSize, histRange);
        listResult = Utils.minMaxLoc(histMat);
        grayHistValue[0] = listResult.maxLoc.y;

        // This minMaxLoc runs on the image itself, not on the histogram, so it yields the extreme
        // gray levels.
        listResult = Utils.minMaxLoc(mGrayMat);
        grayMaxValue[0] = listResult.maxVal;
        grayMinValue[0] = listResult.minVal;

    }

    /**
     * Converts the region to HSV and Lab. For each of the three colour spaces it records the
     * per-channel mean, standard deviation, histogram peak, maximum and minimum into the field
     * arrays that setAtts reads.
     */
    private void refreshValue() {

        // 67: RGB to full-range HSV, 45: RGB to Lab
        Utils.cvtColor(mInnerRgbMat, mInnerHsvMat, 67);
        Utils.cvtColor(mInnerRgbMat, mInnerLabMat, 45);
        // Means and standard deviations come back with one value per channel and are copied out by
        // the get calls below.
        Utils.meanStdDev(mInnerRgbMat, mRgbMatValue, mRgbStddevMatValue);
        Utils.meanStdDev(mInnerHsvMat, mHsvMatValue, mHsvStddevMatValue);
        Utils.meanStdDev(mInnerLabMat, mLabMatValue, mLabStddevMatValue);

        mRgbMatValue.get(0, 0, rgb);
        mHsvMatValue.get(0, 0, hsv);
        mLabMatValue.get(0, 0, lab);

        mRgbStddevMatValue.get(0, 0, rgbStddev);
        mHsvStddevMatValue.get(0, 0, hsvStddev);
        mLabStddevMatValue.get(0, 0, labStddev);


        // Each pass overwrites histMat and listResult, so the peak is read before the next channel
        // is processed.
        for (int i = 0; i < 3; i++) {
            Utils.calcHist(Collections.singletonList(mInnerRgbMat), channelMat[i], maskMat, histMat, histSize, histRange);
            listResult = Utils.minMaxLoc(histMat);
            rgbHist[i] = listResult.maxLoc.y;
        }

        for (int i = 0; i < 3; i++) {
            Utils.calcHist(Collections.singletonList(mInnerHsvMat), channelMat[i], maskMat, histMat, histSize, histRange);
            listResult = Utils.minMaxLoc(histMat);
            hsvHist[i] = listResult.maxLoc.y;
        }

        for (int i = 0; i < 3; i++) {
            Utils.calcHist(Collections.singletonList(mInnerLabMat), channelMat[i], maskMat, histMat, histSize, histRange);
            listResult = Utils.minMaxLoc(histMat);
            labHist[i] = listResult.maxLoc.y;
        }

        // Per-channel extremes come from splitting each Mat into single-channel planes. The same
        // list is reused for all three colour spaces and read at indices 0 to 2.
        ArrayList<Mat> mats = new ArrayList<>();
        Utils.split(mInnerRgbMat, mats);
        listResult = Utils.minMaxLoc(mats.get(0));
        rgbMax[0] = listResult.maxVal;
        rgbMin[0] = listResult.minVal;
        listResult = Utils.minMaxLoc(mats.get(1));
        rgbMax[1] = listResult.maxVal;
        rgbMin[1] = listResult.minVal;
        listResult = Utils.minMaxLoc(mats.get(2));
        rgbMax[2] = listResult.maxVal;
        rgbMin[2] = listResult.minVal;


        Utils.split(mInnerHsvMat, mats);
        listResult = Utils.minMaxLoc(mats.get(0));
        hsvMax[0] = listResult.maxVal;
        hsvMin[0] = listResult.minVal;
        listResult = Utils.minMaxLoc(mats.get(1));
        hsvMax[1] = listResult.maxVal;
        hsvMin[1] = listResult.minVal;
        listResult = Utils.minMaxLoc(mats.get(2));
        hsvMax[2] = listResult.maxVal;
        hsvMin[2] = listResult.minVal;

        Utils.split(mInnerLabMat, mats);
        listResult = Utils.minMaxLoc(mats.get(0));
        labMax[0] = listResult.maxVal;
        labMin[0] = listResult.minVal;
        listResult = Utils.minMaxLoc(mats.get(1));
        labMax[1] = listResult.maxVal;
        labMin[1] = listResult.minVal;
        listResult = Utils.minMaxLoc(mats.get(2));
        labMax[2] = listResult.maxVal;
        labMin[2] = listResult.minVal;

    }

    /**
     * Copies the field arrays as 15 groups of three, starting at order * 45, in this order: mean,
     * standard deviation, histogram peak, maximum and minimum, each for RGB, HSV and Lab.
     */
    private void setAtts(int order) {
        atts14items100[order * 45] = (float) rgb[0];
        atts14items100[order * 45 + 1] = (float) rgb[1];
        atts14items100[order * 45 + 2] = (float) rgb[2];

        atts14items100[order * 45 + 3] = (float) hsv[0];
        atts14items100[order * 45 + 4] = (float) hsv[1];
        atts14items100[order * 45 + 5] = (float) hsv[2];

        atts14items100[order * 45 + 6] = (float) lab[0];
        atts14items100[order * 45 + 7] = (float) lab[1];
        atts14items100[order * 45 + 8] = (float) lab[2];

        atts14items100[order * 45 + 9] = (float) rgbStddev[0];
        atts14items100[order * 45 + 10] = (float) rgbStddev[1];
        atts14items100[order * 45 + 11] = (float) rgbStddev[2];

        atts14items100[order * 45 + 12] = (float) hsvStddev[0];
        atts14items100[order * 45 + 13] = (float) hsvStddev[1];
        atts14items100[order * 45 + 14] = (float) hsvStddev[2];

        atts14items100[order * 45 + 15] = (float) labStddev[0];
        atts14items100[order * 45 + 16] = (float) labStddev[1];
        atts14items100[order * 45 + 17] = (float) labStddev[2];

        atts14items100[order * 45 + 18] = (float) rgbHist[0];
        atts14items100[order * 45 + 19] = (float) rgbHist[1];
        atts14items100[order * 45 + 20] = (float) rgbHist[2];

        atts14items100[order * 45 + 21] = (float) hsvHist[0];
        atts14items100[order * 45 + 22] = (float) hsvHist[1];
        atts14items100[order * 45 + 23] = (float) hsvHist[2];

        atts14items100[order * 45 + 24] = (float) labHist[0];
        atts14items100[order * 45 + 25] = (float) labHist[1];
        atts14items100[order * 45 + 26] = (float) labHist[2];

        atts14items100[order * 45 + 27] = (float) rgbMax[0];
        atts14items100[order * 45 + 28] = (float) rgbMax[1];
        atts14items100[order * 45 + 29] = (float) rgbMax[2];

        atts14items100[order * 45 + 30] = (float) hsvMax[0];
        atts14items100[order * 45 + 31] = (float) hsvMax[1];
        atts14items100[order * 45 + 32] = (float) hsvMax[2];

        atts14items100[order * 45 + 33] = (float) labMax[0];
        atts14items100[order * 45 + 34] = (float) labMax[1];
        atts14items100[order * 45 + 35] = (float) labMax[2];

        atts14items100[order * 45 + 36] = (float) rgbMin[0];
        atts14items100[order * 45 + 37] = (float) rgbMin[1];
        atts14items100[order * 45 + 38] = (float) rgbMin[2];

        atts14items100[order * 45 + 39] = (float) hsvMin[0];
        atts14items100[order * 45 + 40] = (float) hsvMin[1];
        atts14items100[order * 45 + 41] = (float) hsvMin[2];

        atts14items100[order * 45 + 42] = (float) labMin[0];
        atts14items100[order * 45 + 43] = (float) labMin[1];
        atts14items100[order * 45 + 44] = (float) labMin[2];

        // The gray values live in a separate tail block, spanning 90–94 for order 0 and 95–99 for
        // order 1.
        atts14items100[order * 5 + 90] = (float) grayValue[0];
        atts14items100[order * 5 + 91] = (float) grayStddevValue[0];
        atts14items100[order * 5 + 92] = (float) grayHistValue[0];
        atts14items100[order * 5 + 93] = (float) grayMaxValue[0];
        atts14items100[order * 5 + 94] = (float) grayMinValue[0];

    }

    /**
     * Builds the JSON by string concatenation. A data array of 14 objects pairs a fixed id with
     * resultIndexBuff entries 0 to 13, and constant fields follow. The buffer needs at least 14
     * entries; for example, resultIndexBuff[0] = 3 produces {"id" : 35,"index" :3} as the first
     * element.
     */
    public String getResultJson(int resultIndexBuff[]) {
        String json = "";
        json = json + "{";
        json += "\"data\": [";
        json = json + "{";
        // The ids follow a fixed, non-sequential order, so buffer position i maps to the id
        // written at that position rather than to ascending id order.
        json += "\"id\" : 35,";
        json += "\"index\" :";
        json += resultIndexBuff[0];
        json = json + "}";
        json += ",";
        json = json + "{";
        json += "\"id\" : 36,";
        json += "\"index\" :";
        json += resultIndexBuff[1];
        json = json + "}";
        json += ",";
        json = json + "{";
        json += "\"id\" : 37,";
        json += "\"index\" :";
        json += resultIndexBuff[2];
        json = json + "}";
        json += ",";
        json = json + "{";
        json += "\"id\" : 34,";
        json += "\"index\" :";
        json += resultIndexBuff[3];
        json = json + "}";
        json += ",";
        json = json + "{";
        json += "\"id\" : 26,";
        json += "\"index\" :";
        json += resultIndexBuff[4];
        json = json + "}";
        json += ",";
        json = json + "{";
        json += "\"id\" : 39,";
        json += "\"index\" :";
        json += resultIndexBuff[5];
        json = json + "}";
        json += ",";
        json = json + "{";
        json += "\"id\" : 28,";
        json += "\"index\" :";
        json += resultIndexBuff[6];
        json = json + "}";
        json += ",";
        json = json + "{";
        json += "\"id\" : 27,";
        json += "\"index\" :";
        json += resultIndexBuff[7];
        json = json + "}";
        json += ",";
        json = json + "{";
        json += "\"id\" : 29,";
        json += "\"index\" :";
        json += resultIndexBuff[8];
        json = json + "}";
        json += ",";
        json = json + "{";
        json += "\"id\" : 38,";
        json += "\"index\" :";
        json += resultIndexBuff[9];
        json = json + "}";
        json += ",";
        json = json + "{";
        json += "\"id\" : 30,";
        json += "\"index\" :";
        json += resultIndexBuff[10];
        json = json + "}";
        json += ",";
        json = json + "{";
        json += "\"id\" : 24,";
        json += "\"index\" :";
        json += resultIndexBuff[11];
        json = json + "}";
        json += ",";
        json = json + "{";
        json += "\"id\" : 25,";
        json += "\"index\" :";
        json += resultIndexBuff[12];
        json = json + "}";
        json += ",";
        json = json + "{";
        json += "\"id\" : 23,";
        json += "\"index\" :";
        json += resultIndexBuff[13];
        json = json + "}";
        json += "],";

        // The score, project_id, message and status fields are constants and do not depend on the
        // buffer.
        json += "\"score\" : 80,";
        json += "\"project_id\" : 2,";
        json += "\"message\" :";
        json += " \"OK\",";
        json += "\"status\" :";
        json += "0";
        json = json + "}";
        return json;
    }
}

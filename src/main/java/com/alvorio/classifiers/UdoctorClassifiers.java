/*
 * Turns three image regions (left, right, white) into numeric features and a small integer result.
 * getIndexOfOvulationClassifier points mInnerRgbMat at each region in turn. For each one,
 * refreshValue computes per-channel mean, stddev, histogram peak, max and min for the region and
 * two converted copies, and setAtts copies them into a 45-slot block of atts. caculatGrayValue
 * then takes the same five statistics from a single-channel conversion of each region, setAtts50
 * turns left and right values into differences, and the left gray stddev picks the returned index.
 * Every intermediate Mat and array is an instance field reused across regions and calls, so the
 * steps must run in this order and each call overwrites the previous call's features.
 */
package com.alvorio.classifiers;

import android.util.Log;

import com.alvorio.ImageLocation;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Core.MinMaxLocResult;
import com.alvorio.core.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class UdoctorClassifiers {
    public UdoctorClassifiers() {
    }

    /**
     * Scratch statistics for the current region: refreshValue overwrites channels 0..2 of these,
     * and setAtts must copy them out before the next region replaces them.
     */
    private final double[] rgb = new double[3];
    private final double[] hsv = new double[3];
    private final double[] lab = new double[3];
    private final double[] rgbStddev = new double[3];
    private final double[] hsvStddev = new double[3];
    private final double[] labStddev = new double[3];
    private final double[] rgbHist = new double[3];
    private final double[] hsvHist = new double[3];
    private final double[] labHist = new double[3];

    private final double[] rgbMax = new double[3];
    private final double[] hsvMax = new double[3];
    private final double[] labMax = new double[3];
    private final double[] rgbMin = new double[3];
    private final double[] hsvMin = new double[3];
    private final double[] labMin = new double[3];

    /**
     * Only index 0 of each gray array is ever read; caculatGrayValue fills it from the
     * single-channel conversion of each region.
     */
    private final double[] leftGrayValue = new double[3];
    private final double[] rightGrayValue = new double[3];
    private final double[] whiteGrayValue = new double[3];

    private final double[] leftGrayStddevValue = new double[3];
    private final double[] rightGrayStddevValue = new double[3];
    private final double[] whiteGrayStddevValue = new double[3];

    private final double[] leftGrayHistValue = new double[3];
    private final double[] rightGrayHistValue = new double[3];
    private final double[] whiteGrayHistValue = new double[3];
    private final double[] leftGrayMaxValue = new double[3];
    private final double[] rightGrayMaxValue = new double[3];
    private final double[] whiteGrayMaxValue = new double[3];
    private final double[] leftGrayMinValue = new double[3];
    private final double[] rightGrayMinValue = new double[3];
    private final double[] whiteGrayMinValue = new double[3];

    /**
     * atts holds three blocks of 45 (left 0..44, right 45..89, white 90..134) plus gray slots
     * 135..149 written by setGrayAtts; atts50 and atts54 are derived from it in setAtts50.
     */
    private final float[] atts = new float[150];
    private final float[] atts54 = new float[54];
    private final float[] atts50 = new float[50];

    private  int mResultIndex;
    /**
     * mResultIndex is a field and is reset to 0 at the start of each call, so when no branch below
     * assigns it, this returns 0.
     */
    public int getIndexOfOvulationClassifier(Mat leftMat, Mat rightMat, Mat whiteMat, ImageLocation.PaperType type) {
        mResultIndex = 0;

        // refreshValue reads mInnerRgbMat, so it must be assigned first; setAtts must follow at
        // once because the next refreshValue overwrites every scratch array.
        mInnerRgbMat = leftMat;
        refreshValue();
        setAtts(0);

        mInnerRgbMat = rightMat;
        refreshValue();
        setAtts(1);

        mInnerRgbMat = whiteMat;
        refreshValue();
        setAtts(2);

        // Must follow all three setAtts calls, since setAtts50 reads atts[0..89] together with the
        // gray arrays this method fills.
        caculatGrayValue(leftMat,rightMat,whiteMat);
        setAtts50();
        
        if (type == ImageLocation.PaperType.Type_Early_Pregnancy) {
            // Left gray stddev picks the index: below 4 gives 0 only if every white RGB stddev is
            // also below 4; 4..9 gives 1; above 9 up to 12 gives 2. Above 12, or below 4 with a
            // white stddev of 4 or more, keeps the default index 0.
            if(leftGrayStddevValue[0]<4&&rgbStddev[0]<4&&rgbStddev[1]<4&&rgbStddev[2]<4){
                mResultIndex=0;
            }else if(leftGrayStddevValue[0]>=4&&leftGrayStddevValue[0]<=9){
                mResultIndex=1;
            }else if(leftGrayStddevValue[0]>9&&leftGrayStddevValue[0]<=12){
                mResultIndex=2;
            }else{
                Log.d("opencv", "HCG mResultIndex\ufffd\ufffd" + mResultIndex);
            }

        } else {
            // Only a left gray stddev below 4 assigns an index here; any other value keeps the
            // default 0.
            if(leftGrayStddevValue[0]<4)
            {
                mResultIndex=0;
                Log.d("opencv","leftGrayStddevValue\ufffd\ufffd" + leftGrayStddevValue[0]);

            }

        }
        Log.d("opencv", "jni result:" + mResultIndex);
        return mResultIndex;
    }

    /**
     * Returns the internal array itself, so its contents change on the next
     * getIndexOfOvulationClassifier call; before any call it holds only zeros.
     */
    public float[] getAttsValues() {
        return atts54;
    }

    // Each of the three regions fills a block of 45 features in atts.
    private void setAtts(int i) {
        // Block offset: region 1 gives i = 45, so its rgb means land in atts[45..47] and its
        // labMin values in atts[87..89]; region 2 fills atts[90..134].
        i *= 45;
        atts[i] = (float) rgb[0];
        atts[i + 1] = (float) rgb[1];
        atts[i + 2] = (float) rgb[2];

        atts[i + 3] = (float) hsv[0];
        atts[i + 4] = (float) hsv[1];
        atts[i + 5] = (float) hsv[2];

        atts[i + 6] = (float) lab[0];
        atts[i + 7] = (float) lab[1];
        atts[i + 8] = (float) lab[2];

        atts[i + 9] = (float) rgbStddev[0];
        atts[i + 10] = (float) rgbStddev[1];
        atts[i + 11] = (float) rgbStddev[2];

        atts[i + 12] = (float) hsvStddev[0];
        atts[i + 13] = (float) hsvStddev[1];
        atts[i + 14] = (float) hsvStddev[2];

        atts[i + 15] = (float) labStddev[0];
        atts[i + 16] = (float) labStddev[1];
        atts[i + 17] = (float) labStddev[2];

        atts[i + 18] = (float) rgbHist[0];
        atts[i + 19] = (float) rgbHist[1];
        atts[i + 20] = (float) rgbHist[2];

        atts[i + 21] = (float) hsvHist[0];
        atts[i + 22] = (float) hsvHist[1];
        atts[i + 23] = (float) hsvHist[2];

        atts[i + 24] = (float) labHist[0];
        atts[i + 25] = (float) labHist[1];
        atts[i + 26] = (float) labHist[2];

        atts[i + 27] = (float) rgbMax[0];
        atts[i + 28] = (float) rgbMax[1];
        atts[i + 29] = (float) rgbMax[2];

        atts[i + 30] = (float) hsvMax[0];
        atts[i + 31] = (float) hsvMax[1];
        atts[i + 32] = (float) hsvMax[2];

        atts[i + 33] = (float) labMax[0];
        atts[i + 34] = (float) labMax[1];
        atts[i + 35] = (float) labMax[2];

        atts[i + 36] = (float) rgbMin[0];
        atts[i + 37] = (float) rgbMin[1];
        atts[i + 38] = (float) rgbMin[2];

        atts[i + 39] = (float) hsvMin[0];
        atts[i + 40] = (float) hsvMin[1];
        atts[i + 41] = (float) hsvMin[2];

        atts[i + 42] = (float) labMin[0];
        atts[i + 43] = (float) labMin[1];
        atts[i + 44] = (float) labMin[2];
    }

    /**
     * Writes five gray statistics per region into atts[135..149] in the order mean, stddev,
     * histogram peak, max, min, for left, then right, then white.
     */
    private void setGrayAtts(){
        atts[135] = (float) leftGrayValue[0];
        atts[136] = (float) leftGrayStddevValue[0];
        atts[137] = (float) leftGrayHistValue[0];
        atts[138] = (float) leftGrayMaxValue[0];
        atts[139] = (float) leftGrayMinValue[0];

        atts[140] = (float) rightGrayValue[0];
        atts[141] = (float) rightGrayStddevValue[0];
        atts[142] = (float) rightGrayHistValue[0];
        atts[143] = (float) rightGrayMaxValue[0];
        atts[144] = (float) rightGrayMinValue[0];

        atts[145] = (float) whiteGrayValue[0];
        atts[146] = (float) whiteGrayStddevValue[0];
        atts[147] = (float) whiteGrayHistValue[0];
        atts[148] = (float) whiteGrayMaxValue[0];
        atts[149] = (float) whiteGrayMinValue[0];
    }

    private void setAtts50() {
        // Entries 0..44 of both arrays are left minus right for the same feature; for example, a
        // left channel-0 mean of 120 and a right one of 95 give 25.
        for (int i = 0; i < 45; i++) {
            atts50[i] = atts[i] - atts[i + 45];
            atts54[i] = atts[i] - atts[i + 45];

        }
        atts50[45] = (float) (leftGrayValue[0] - rightGrayValue[0]);
        atts50[46] = (float) (leftGrayStddevValue[0] - rightGrayStddevValue[0]);
        atts50[47] = (float) (leftGrayHistValue[0] - rightGrayHistValue[0]);
        atts50[48] = (float) (leftGrayMaxValue[0] - rightGrayMaxValue[0]);
        atts50[49] = (float) (leftGrayMinValue[0] - rightGrayMinValue[0]);

        atts54[45] = (float) (leftGrayValue[0] - rightGrayValue[0]);
        atts54[46] = (float) (leftGrayStddevValue[0] - rightGrayStddevValue[0]);
        atts54[47] = (float) (leftGrayHistValue[0] - rightGrayHistValue[0]);
        atts54[48] = (float) (leftGrayMaxValue[0] - rightGrayMaxValue[0]);
        atts54[49] = (float) (leftGrayMinValue[0] - rightGrayMinValue[0]);
        // After the differences, atts54 adds four raw values: the left gray stddev and
        // atts[9..11], which are the left region's three stddev values written by setAtts(0).
        atts54[50] = (float) (leftGrayStddevValue[0]);
        atts54[51] = atts[9];
        atts54[52] = atts[10];
        atts54[53] = atts[11];
        // Logs all 150 atts entries with a line break after every 9th value (after i = 8, 17,
        // ...), giving 16 full rows and a last row of 6.
        String s = "atts 150 : ";
        for (int i = 0; i < 150 ; i ++){
            s += atts[i] + " ";
            if((i+1)%9 ==0)
                s+="\n";
        }
        Log.d("opencv", "inner :" + s);
    }

    /**
     * Repeats one sequence per region. It converts the region with code 7 into the shared
     * mGrayMat, takes the mean and stddev, finds the histogram peak, then reads max and min of
     * mGrayMat itself. Each value is copied out before the next region overwrites mGrayMat and
     * histMat.
     */
    private void caculatGrayValue(Mat leftMat, Mat rightMat, Mat whiteMat) {
        Utils.cvtColor(leftMat, mGrayMat, 7);
        Utils.meanStdDev(mGrayMat, mGrayMatValue, mGrayMatStddevValue);
        mGrayMatValue.get(0, 0, leftGrayValue);
        mGrayMatStddevValue.get(0, 0, leftGrayStddevValue);
        Utils.calcHist(Collections.singletonList(mGrayMat), channelMat[0], maskMat, histMat, histSize, histRange);
        // With histSize 255 spread over histRange 0..255, each bin is one unit wide, so the y of
        // the largest bin is stored as the peak level.
        listResult = Utils.minMaxLoc(histMat);
        leftGrayHistValue[0] = listResult.maxLoc.y;
        listResult = Utils.minMaxLoc(mGrayMat);
        leftGrayMaxValue[0] = listResult.maxVal;
        leftGrayMinValue[0] = listResult.minVal;

        Utils.cvtColor(rightMat, mGrayMat, 7);
        Utils.meanStdDev(mGrayMat, mGrayMatValue, mGrayMatStddevValue);
        mGrayMatValue.get(0, 0, rightGrayValue);
        mGrayMatStddevValue.get(0, 0, rightGrayStddevValue);
        Utils.calcHist(Collections.singletonList(mGrayMat), channelMat[0], maskMat, histMat, histSize, histRange);
        listResult = Utils.minMaxLoc(histMat);
        rightGrayHistValue[0] = listResult.maxLoc.y;
        listResult = Utils.minMaxLoc(mGrayMat);
        rightGrayMaxValue[0] = listResult.maxVal;
        rightGrayMinValue[0] = listResult.minVal;

        Utils.cvtColor(whiteMat, mGrayMat, 7);
        Utils.meanStdDev(mGrayMat, mGrayMatValue, mGrayMatStddevValue);
        mGrayMatValue.get(0, 0, whiteGrayValue);
        mGrayMatStddevValue.get(0, 0, whiteGrayStddevValue);
        Utils.calcHist(Collections.singletonList(mGrayMat), channelMat[0], maskMat, histMat, histSize, histRange);
        listResult = Utils.minMaxLoc(histMat);
        whiteGrayHistValue[0] = listResult.maxLoc.y;
        listResult = Utils.minMaxLoc(mGrayMat);
        whiteGrayMaxValue[0] = listResult.maxVal;
        whiteGrayMinValue[0] = listResult.minVal;
    }

    /**
     * Not final because getIndexOfOvulationClassifier replaces it with each caller Mat in turn, so
     * after a call it still refers to whiteMat.
     */
    private Mat mInnerRgbMat = new Mat();
    private final Mat mInnerLabMat = new Mat();
    private final Mat mInnerHsvMat = new Mat();
    private final Mat mGrayMat = new Mat();
    /**
     * Never written, so every calcHist call in this class receives this same empty Mat as its
     * mask.
     */
    private final Mat maskMat = new Mat();
    private final MatOfInt histSize = new MatOfInt(255);
    private final MatOfFloat histRange = new MatOfFloat(0, 255);
    /**
     * Selects channel 0, 1 or 2 for calcHist; the gray path passes only channel 0.
     */
    private final MatOfInt[] channelMat = {new MatOfInt(0), new MatOfInt(1), new MatOfInt(2)};
    private final Mat histMat = new Mat();
    private final MatOfDouble mLabMatValue = new MatOfDouble();
    private final MatOfDouble mHsvMatValue = new MatOfDouble();
    private final MatOfDouble mRgbMatValue = new MatOfDouble();
    private final MatOfDouble mLabStddevMatValue = new MatOfDouble();
    private final MatOfDouble mHsvStddevMatValue = new MatOfDouble();
    private final MatOfDouble mRgbStddevMatValue = new MatOfDouble();
    private final MatOfDouble mGrayMatValue = new MatOfDouble();
    private final MatOfDouble mGrayMatStddevValue = new MatOfDouble();
    private final int histSizeNum = 255;
    /**
     * Shared by every minMaxLoc call; each result is read right after the call, before the next
     * call replaces it.
     */
    private MinMaxLocResult listResult;

    /**
     * Fills the scratch statistics for mInnerRgbMat. It converts the region with codes 67 and 45
     * into mInnerHsvMat and mInnerLabMat. It then takes mean and stddev, per-channel histogram
     * peaks, and per-channel max and min of all three Mats.
     */
    private void refreshValue() {
        Utils.cvtColor(mInnerRgbMat, mInnerHsvMat, 67);
        Utils.cvtColor(mInnerRgbMat, mInnerLabMat, 45);
        Utils.meanStdDev(mInnerRgbMat, mRgbMatValue, mRgbStddevMatValue);
        Utils.meanStdDev(mInnerHsvMat, mHsvMatValue, mHsvStddevMatValue);
        Utils.meanStdDev(mInnerLabMat, mLabMatValue, mLabStddevMatValue);
        mRgbMatValue.get(0, 0, rgb);
        mHsvMatValue.get(0, 0, hsv);
        mLabMatValue.get(0, 0, lab);
        mRgbStddevMatValue.get(0, 0, rgbStddev);
        mHsvStddevMatValue.get(0, 0, hsvStddev);
        mLabStddevMatValue.get(0, 0, labStddev);

        // Per-channel histogram peak position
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

        // list receives the channels of each split in turn; indices 0..2 are read before the next
        // split reuses it.
        ArrayList<Mat> list = new ArrayList<>();
        Utils.split(mInnerRgbMat, list);

        listResult = Utils.minMaxLoc(list.get(0));
        rgbMax[0] = listResult.maxVal;
        rgbMin[0] = listResult.minVal;

        listResult = Utils.minMaxLoc(list.get(1));
        rgbMax[1] = listResult.maxVal;
        rgbMin[1] = listResult.minVal;

        listResult = Utils.minMaxLoc(list.get(2));
        rgbMax[2] = listResult.maxVal;
        rgbMin[2] = listResult.minVal;

        // The max and min read after this split and the next one follow the same channel 0..2
        // order used for the rgb values.
        Utils.split(mInnerHsvMat, list);

        listResult = Utils.minMaxLoc(list.get(0));
        hsvMax[0] = listResult.maxVal;
        hsvMin[0] = listResult.minVal;

        listResult = Utils.minMaxLoc(list.get(1));
        hsvMax[1] = listResult.maxVal;
        hsvMin[1] = listResult.minVal;

        listResult = Utils.minMaxLoc(list.get(2));
        hsvMax[2] = listResult.maxVal;
        hsvMin[2] = listResult.minVal;

        Utils.split(mInnerLabMat, list);

        listResult = Utils.minMaxLoc(list.get(0));
        labMax[0] = listResult.maxVal;
        labMin[0] = listResult.minVal;

        listResult = Utils.minMaxLoc(list.get(1));
        labMax[1] = listResult.maxVal;
        labMin[1] = listResult.minVal;

        listResult = Utils.minMaxLoc(list.get(2));
        labMax[2] = listResult.maxVal;
        labMin[2] = listResult.minVal;
    }

}

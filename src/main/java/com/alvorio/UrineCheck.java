/*
 * Samples colour values at the pad centres of an RGB image through a native call. The centres are
 * packed into a 2x16 integer matrix, and the 16x6 float result matrix is unpacked into one 6-value
 * array per sampled centre. The matrices and the coordinate buffer are allocated once and reused
 * across calls.
 */
package com.alvorio;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;

import java.util.ArrayList;
import java.util.List;

public class UrineCheck {
    private final UrnChkInterface urnChkInterface = new UrnChkInterface();

    private static final int ITEM_SIZE = 16;
    private static final int COL_SIZE = 6;

    private final Mat posMat = new Mat();
    private final Mat chk14HsvLabVs = new Mat();
    private final Mat chk14Results = new Mat();

    private int[] xys = null;

    public UrineCheck() {
        posMat.create(2, ITEM_SIZE, CvType.CV_32SC1);
        chk14HsvLabVs.create(ITEM_SIZE, COL_SIZE, CvType.CV_32FC1);
        chk14HsvLabVs.setTo(new Scalar(0));

        chk14Results.create(2, COL_SIZE, CvType.CV_32FC1);
        chk14Results.setTo(new Scalar(0));

        xys = new int[ITEM_SIZE * 2];
    }

    public List<float[]> GetHsvLabVals(List<Point> chkCtrPoss, Mat rgbMat) {
        List<float[]> res = new ArrayList<>();

        // The list must be non-empty and, after the placeholder is dropped, hold at most 16
        // points; otherwise the indexing throws.
        int numPos = chkCtrPoss.size();
        // A trailing (0, 0) point is a placeholder and is not sampled
        Point lastP = chkCtrPoss.get(numPos - 1);
        if (lastP.x == 0 && lastP.y == 0) {
            numPos -= 1;
        }

        // First row holds the x coordinates, second row the y coordinates
        for (int i = 0; i < numPos; i++) {
            Point p = chkCtrPoss.get(i);
            xys[i] = (int) p.x;
            xys[i + ITEM_SIZE] = (int) p.y;
        }
        // The whole 32-int buffer is written, so the native call receives a full 2x16 matrix
        // whatever numPos is.
        posMat.put(0, 0, xys);

        urnChkInterface.GetHsvLabVals(posMat.nativeObj, rgbMat.nativeObj, chk14HsvLabVs.nativeObj);

        float[] retVal = new float[chk14HsvLabVs.rows() * chk14HsvLabVs.cols()];
        chk14HsvLabVs.get(0, 0, retVal);

        float[][] chkVals = new float[ITEM_SIZE][COL_SIZE];
        // The column count of chk14Results (6) sets how many floats each row holds; for example,
        // point 2 takes retVal[12] to retVal[17].
        int chSize = chk14Results.cols();
        for (int i = 0; i < numPos; i++) {
            if (chSize >= 0) {
                System.arraycopy(retVal, i * chSize, chkVals[i], 0, chSize);
            }

            res.add(chkVals[i]);
        }

        return res;
    }
}

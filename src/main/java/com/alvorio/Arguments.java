/*
 * Packs the inputs for one location call into plain fields: the native handles of four OpenCV
 * Mats, the region of interest as four ints, a paper-type code and a draw flag stored as 1 or 0.
 * ImageLocation fills one reused instance through the setters, passes it to GetPosition, then
 * reads four values back through GetWbAvgRgb.
 */
package com.alvorio;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class Arguments
{
    public Arguments()
    {
    }

    public Arguments(Mat srcImgBuff, Mat retImgBuff, Mat roiRotImgBuff, Mat XYBuff
        , Rect roiRect, int paperType, boolean bDraw)
    {
        // Only the Mat's native handle is kept, so each Mat must stay unreleased while this object
        // is in use; a null Mat throws NullPointerException here.
        this.pSrcImgBuff = srcImgBuff.nativeObj;
        this.pRetImgBuff = retImgBuff.nativeObj;
        this.pRoiRotImgBuff = roiRotImgBuff.nativeObj;
        this.pXYBuff = XYBuff.nativeObj;

        this.roiX = roiRect.x;
        this.roiY = roiRect.y;
        this.roiW = roiRect.width;
        this.roiH = roiRect.height;

        this.paperType = paperType;
        SetBDraw(bDraw);
    }

    private long pSrcImgBuff = 0;
    private long pRetImgBuff = 0;
    private long pRoiRotImgBuff = 0;
    private long pXYBuff = 0;

    private int roiX = 0;
    private int roiY = 0;
    private int roiW = 0;
    private int roiH = 0;

    /**
     * Held as an int, 1 for true and 0 for false, and changed only through SetBDraw.
     */
    private int bDraw = 1;

    /**
     * GetWbAvgRgb returns this same array rather than a copy, so every reader sees its current
     * contents.
     */
    private final double[] wbAvgRgb = {0, 0, 0, 0};

    private int paperType = 0;

    public double[] GetWbAvgRgb()
    {
        return wbAvgRgb;
    }


    public void SetRoi(Rect roiRect)
    {
        this.roiX = roiRect.x;
        this.roiY = roiRect.y;
        this.roiW = roiRect.width;
        this.roiH = roiRect.height;
    }

    public void SetSrcMat(Mat srcImgBuff)
    {
        this.pSrcImgBuff = srcImgBuff.nativeObj;
    }

    public void SetRetMat(Mat retImgBuff)
    {
        this.pRetImgBuff = retImgBuff.nativeObj;
    }

    public void SetRoiRotMat( Mat roiRotImgBuff)
    {
        this.pRoiRotImgBuff = roiRotImgBuff.nativeObj;
    }

    public void SetXYMat(Mat XYBuff)
    {
        this.pXYBuff = XYBuff.nativeObj;
    }


    public void SetPaperType( int paperType)
    {
        this.paperType = paperType;
    }


    public void SetBDraw(boolean value)
    {
        if (value) {
            bDraw = 1;
        }
        else
            bDraw = 0;
    }
}

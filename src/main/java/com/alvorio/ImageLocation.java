/*
 * Wraps the native strip locator in UrnChkInterface. LocationProc copies a frame into its own Mat,
 * fills a reused Arguments with the ROI, draw flag, paper-type code and Mat handles, calls
 * GetPosition, then unpacks the four status values, the located points and the rotated ROI for the
 * caller. Each image getter refills one Mat owned by this object and returns that same Mat, so
 * callers share it and the next call overwrites it.
 */
package com.alvorio;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import com.alvorio.core.Utils;

import java.util.List;

public final class ImageLocation {
	
    private Mat srcMat = null;
    private Mat retMat = null;
    private Mat roiRotMat = null;
    private Mat XYMat = null;

    private Mat leftMat = null;
    private Mat rightMat = null;
    private Mat wbMat = null;
    private Mat paperMat = null;

    private int XyBuff[] = null;

    private Arguments arguments = null;
    private UrnChkInterface urnChkInterface = null;

    public enum PaperType {
        Type_Unknown,
        Type_11i,
        Type_14i,
        Type_Ovulation_Green,
        Type_Ovulation_Blue,
        Type_Early_Pregnancy,
        Type_Mau
    }

    public ImageLocation() {
        srcMat = new Mat();
        retMat = new Mat();
        roiRotMat = new Mat();

        XYMat = new Mat();
        // Three rows of 48 ints: LocationProc reads the point count from the first element of row
        // 0, and x and y from rows 1 and 2.
        XYMat.create(3, 48, CvType.CV_32SC1);

        leftMat = new Mat();
        rightMat = new Mat();
        wbMat = new Mat();
        paperMat = new Mat();

        // 3 × 48 × 1 = 144 ints, a flat copy of XYMat refilled on each location.
        XyBuff = new int[(int)(XYMat.total() * XYMat.channels())];
        arguments = new Arguments();
		urnChkInterface = new UrnChkInterface();
	}

	public boolean IsNegative()
	{
		return urnChkInterface.IsNegative();
	}

    public Mat GetLeftImg()
    {
        urnChkInterface.GetLeftImg(leftMat.nativeObj);
        return leftMat;
    }
    public Mat GetRightImg()
    {
        urnChkInterface.GetRightImg(rightMat.nativeObj);
        return rightMat;
    }
    public Mat GetWbImg()
    {
        urnChkInterface.GetWbImg(wbMat.nativeObj);
        return wbMat;
    }
    public Mat GetPaperImg()
    {
        urnChkInterface.GetPaperImg(paperMat.nativeObj);
        return paperMat;
    }


	public int GetPaperColor()
	{
		return urnChkInterface.GetPaperColor();
	}

	public double GetDefinition()
	{
		return urnChkInterface.GetDefinition();
	}

	public int GetScore()
	{
		return urnChkInterface.GetScore();
	}

    /**
     * Maps the interface's code 0–6 to the enum in declaration order; any other code gives
     * Type_Unknown. GetPaperTypeByInt below is the inverse.
     */
    public PaperType GetPaperType() {

        PaperType result = PaperType.Type_Unknown;
        int index = urnChkInterface.GetPaperType();
        switch (index) {
        case 0:
            result = PaperType.Type_Unknown;
            break;
        case 1:
            result = PaperType.Type_11i;
            break;
        case 2:
            result = PaperType.Type_14i;
            break;
        case 3:
            result = PaperType.Type_Ovulation_Green;
            break;
        case 4:
            result = PaperType.Type_Ovulation_Blue;
            break;
        case 5:
            result = PaperType.Type_Early_Pregnancy;
            break;
        case 6:
            result = PaperType.Type_Mau;
            break;
        default:
            break;
        }

        return result;
    }

	public int GetPaperHeight()
	{
		return urnChkInterface.GetPaperHeight();
	}


    private int GetPaperTypeByInt(PaperType paperType) {
        int ret = 0;
        switch (paperType) {
        case Type_Unknown:
            ret = 0;
            break;
        case Type_11i:
            ret = 1;
            break;
        case Type_14i:
            ret = 2;
            break;
        case Type_Ovulation_Green:
            ret = 3;
            break;
        case Type_Ovulation_Blue:
            ret = 4;
            break;
        case Type_Early_Pregnancy:
            ret = 5;
            break;
        case Type_Mau:
            ret = 6;
            break;
        default:
            ret = 0;
            break;
        }
        return ret;
    }

    public Mat LocationProc(Mat mat, Rect rect,
                            boolean bdraw, PaperType paperType, Scalar scalar,
                            List<Point> pos, Mat rotMat) {

        // Copying into srcMat means only this object's Mat handles are passed on, never the
        // caller's Mat.
        mat.copyTo(srcMat);
        arguments.SetRoi(rect);
        arguments.SetBDraw(bdraw);
        // A null type is sent as 0, the same code as Type_Unknown.
        arguments.SetPaperType(paperType == null ? 0 : GetPaperTypeByInt(paperType));
        arguments.SetSrcMat(srcMat);
        arguments.SetRetMat(retMat);
        arguments.SetRoiRotMat(roiRotMat);
        arguments.SetXYMat(XYMat);
        urnChkInterface.GetPosition(arguments);

        // The four values read back fill the caller's scalar; ControlStrategy treats the fourth as
        // the status code.
        double[] wbAvgRgbn = arguments.GetWbAvgRgb();
        scalar.val[0] = wbAvgRgbn[0];
        scalar.val[1] = wbAvgRgbn[1];
        scalar.val[2] = wbAvgRgbn[2];
        scalar.val[3] = wbAvgRgbn[3];

        XYMat.get(0, 0, XyBuff);
        // Point i comes from XyBuff[cols + i] and XyBuff[2 * cols + i]; with 48 columns, point 0
        // uses indices 48 and 96. The count must not exceed 48, or the y index runs past the
        // 144-element buffer.
        int size = XyBuff[0];
        int cols = XYMat.cols();

        pos.clear();

        for (int i = 0; i < size; i++) {
            pos.add(new Point(XyBuff[i + cols], XyBuff[i + cols * 2]));
        }


        // An empty result skips the conversion and is copied to rotMat as is.
        if (roiRotMat.total() != 0 && !roiRotMat.empty()) {
            // 5: BGRA to RGBA
            Utils.cvtColor(roiRotMat, roiRotMat, 5);
        }

        // retMat itself is returned, so the caller holds this object's Mat and the next call
        // overwrites it.
        roiRotMat.copyTo(rotMat);

        return retMat;
    }

}

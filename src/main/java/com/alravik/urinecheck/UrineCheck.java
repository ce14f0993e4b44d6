/*
 * Reads a test strip from an RGBA image and grades its pads. Run copies 13 located points, refines
 * them with Adjustposition and white-balances the image against the square around point 12. It
 * then averages a square around each point in several colour spaces and grades each of the first
 * 11 pads by its nearest reference colour in CHART. The grades go to g_Indexs and the caller's
 * results array, the per-pad colour values to mPoints, and the outcome to errorCode and g_Message;
 * the getters read these after Run returns. GetJSONOResult turns a results array into labelled
 * JSON entries.
 */
package com.alravik.urinecheck;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import com.alvorio.core.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrineCheck {

    /**
     * Grade per item from the last Run, in CHART order (0 is VC, 10 is GLU); -1 means no chart
     * colour lay within MAX_DISTANCE. GetIndexs hands out this array itself.
     */
    private final int[] g_Indexs = new int[11];
	private  final Scalar g_HSV_Blue = new Scalar(170.0, 150.0, 100.0);
	private  final Scalar g_HSV_Green = new Scalar(104.0, 167.5, 113.0);
	private  final Scalar g_HSV_Red = new Scalar(0.0, 175.0, 160.0);
    private  final Scalar g_HSV_Yellow = new Scalar(38.5, 170.0, 170.0);
    /**
     * One 22-value array per pad, 11 after a full grading pass, cleared at the start of each pass.
     */
    private  final ArrayList<double[]> mPoints = new ArrayList<double[]>();

	/**
	 * Set by Run to "" on most outcomes, or to the 1-based number of a point that lies outside the
	 * image.
	 */
	private String g_Message = null;
    /**
     * Outcome of the last Run: -1 before any run, 1 a point outside the image, 2 some pad
     * ungraded, 3 two or more over-bright squares, 4 a noisy square, 5 both of those, 6 white
     * square past the image edge, 7 an exception.
     */
    private int errorCode =-1;//0成功
    private boolean iswater =false;//是否是水

	/**
	 * Copy of the colour image in RGB order, taken before any markers are drawn.
	 */
	private Bitmap mBitmap;
	/**
	 * The same RGB image with a circle drawn at each of points 0..11.
	 */
	private Bitmap mShowBitmap;
    private Context context;

    public UrineCheck() {

	}

    public UrineCheck(Context context) {
        this.context=context;
    }


	native private static int Cal(double[] R, int index);

	/**
	 * Reference colours (R, G, B on white paper at 255) of each item's grades, from the strip's colour chart,
	 * in the order of g_Indexs: VC, LEU, NIT, URO, PRO, pH, BLD, SG, KET, BIL, GLU.
	 */
	private static final int[][][] CHART = {
		{{60, 110, 160}, {80, 140, 150}, {110, 160, 130}, {160, 180, 110}, {200, 190, 90}},
		{{232, 224, 190}, {214, 196, 196}, {190, 160, 185}, {160, 120, 170}, {130, 90, 150}},
		{{250, 245, 232}, {240, 170, 190}},
		{{245, 200, 170}, {240, 170, 150}, {230, 140, 130}, {220, 110, 110}},
		{{225, 230, 120}, {200, 220, 120}, {170, 205, 130}, {140, 190, 140}, {100, 170, 150}},
		{{240, 150, 70}, {235, 190, 80}, {190, 200, 90}, {120, 170, 100}, {60, 130, 120}},
		{{230, 200, 80}, {200, 200, 80}, {160, 185, 80}, {110, 160, 80}, {70, 130, 80}, {40, 100, 70}},
		{{20, 90, 100}, {40, 110, 100}, {70, 125, 90}, {100, 135, 80}, {125, 140, 70}, {150, 150, 60}, {175, 160, 50}},
		{{235, 205, 180}, {230, 175, 170}, {215, 140, 150}, {180, 100, 130}, {140, 60, 100}},
		{{240, 225, 190}, {225, 200, 170}, {210, 180, 160}, {195, 160, 150}},
		{{150, 210, 210}, {140, 200, 160}, {140, 180, 110}, {150, 150, 80}, {150, 120, 60}, {130, 90, 50}}};
	/** Farther than this (8-bit Lab) from every grade of its item, a pad is out of range. */
	private static final double MAX_DISTANCE = 45;

	/** Lab (8-bit) of an R, G, B colour. */
	private static double[] lab(double r, double g, double b) {
		// A 1x1 8-bit image holds the colour, so fractional inputs are rounded when stored;
		// callers clamp to 255 before calling.
		Mat m = new Mat(1, 1, CvType.CV_8UC3, new Scalar(r, g, b));
		// RGB -> Lab
		Utils.cvtColor(m, m, 45);
		// The single pixel's three values are L, a and b in the 8-bit encoding used throughout
		// this class.
		return m.get(0, 0);
	}

	/** The grade of item index whose chart colour is nearest to r, g, b (relative to white = 255), or -1. */
	private static int grade(double r, double g, double b, int index) {
		double[] p = lab(r, g, b);
		int best = -1;
		// Starting min at MAX_DISTANCE means a grade wins only if it is strictly closer than 45;
		// if none is that close, best stays -1.
		double min = MAX_DISTANCE;
		for (int i = 0; i < CHART[index].length; i++) {
			// Chart colours are converted to Lab again on every call, one conversion per grade.
			double[] c = lab(CHART[index][i][0], CHART[index][i][1], CHART[index][i][2]);
			// Euclidean distance in Lab; e.g. (150, 128, 128) against (140, 130, 125) gives
			// sqrt(100 + 4 + 9), about 10.6.
			double d = Math.sqrt((p[0] - c[0]) * (p[0] - c[0]) + (p[1] - c[1]) * (p[1] - c[1]) + (p[2] - c[2]) * (p[2] - c[2]));
			// Strict < keeps the lower grade when two grades are equally close.
			if (d < min) {
				min = d;
				best = i;
			}
		}
		return best;
	}

	/** R: the pad's B, G, R, H, S, V, L, a, b, u, v, then the same 11 values of the white reference. */
	private static int NewCal(double[] R, int index) {
		// Indices 2, 1, 0 are the pad's R, G, B and 13, 12, 11 the white reference's R, G, B, so
		// each channel is scaled until white reads 255. For example, pad R 150 against white R 200
		// gives 191.25. Channels brighter than white are capped at 255.
		return grade(Math.min(255, R[2] * 255 / R[13]), Math.min(255, R[1] * 255 / R[12]),
				Math.min(255, R[0] * 255 / R[11]), index);
	}

	/**
	 * PreProcess calls this once per pixel with that pixel's three channel values and an item
	 * index.
	 */
	native private static double CalT(double[] R, int index);
	/**
	 * Water: every pad 0..10 shows its negative colour and the specific gravity pad its lowest grade, each taken
	 * relative to the blank slot 11.
	 */
	private static boolean IsWater(double[] R,double[] G, double[] B) {
		// Pad i is graded against item i's own chart with slot 11, not the white square 12, as
		// reference. A pad that is out of range (-1) or above grade 0 rules out water at once.
		for (int i = 0; i < 11; i++) {
			int g = grade(Math.min(255, R[i] * 255 / R[11]), Math.min(255, G[i] * 255 / G[11]),
					Math.min(255, B[i] * 255 / B[11]), i);
			if (g != 0) {
				return false;
			}
		}
		return true;
	}


	private static native int Add();

	/**
	 * Builds a fixed 24x1 two-channel float Mat of (x, y) pairs. Rows 0..21 come in consecutive
	 * pairs moving left to right, and rows 22 and 23 lie left of row 0.
	 */
	private static Mat Getmat() {
		Mat tag = new Mat(24, 1, CvType.CV_32FC2);
		tag.put(0, 0, new double[] { 515, 205 });
		tag.put(1, 0, new double[] { 667, 345 });
		tag.put(2, 0, new double[] { 725, 203 });
		tag.put(3, 0, new double[] { 867, 349 });
		tag.put(4, 0, new double[] { 923, 207 });
		tag.put(5, 0, new double[] { 1065, 351 });
		tag.put(6, 0, new double[] { 1117, 213 });
		tag.put(7, 0, new double[] { 1257, 355 });
		tag.put(8, 0, new double[] { 1305, 213 });
		tag.put(9, 0, new double[] { 1451, 355 });
		tag.put(10, 0, new double[] { 1509, 219 });
		tag.put(11, 0, new double[] { 1645, 355 });
		tag.put(12, 0, new double[] { 1701, 217 });
		tag.put(13, 0, new double[] { 1837, 357 });
		tag.put(14, 0, new double[] { 1883, 221 });
		tag.put(15, 0, new double[] { 2023, 363 });
		tag.put(16, 0, new double[] { 2079, 223 });
		tag.put(17, 0, new double[] { 2215, 363 });
		tag.put(18, 0, new double[] { 2267, 225 });
		tag.put(19, 0, new double[] { 2409, 363 });
		tag.put(20, 0, new double[] { 2457, 229 });
		tag.put(21, 0, new double[] { 2597, 369 });
		tag.put(22, 0, new double[] { 379, 213 });
		tag.put(23, 0, new double[] { 487, 333 });

		return tag;
	}

	/**
	 * Maps each pixel of templeate through CalT for item m into T. It then writes 255 for every
	 * pixel whose value reaches threshold_value times the largest value seen, and 0 otherwise. For
	 * example, a maximum of 400 with threshold 0.8 puts the cut at 320.
	 */
	private static Mat PreProcess(Mat templeate, int m, double threshold_value) {
		Mat T = new Mat(templeate.width(), templeate.height(), CvType.CV_16UC1);

		Mat result = new Mat(templeate.width(), templeate.height(),
				CvType.CV_8UC1);
		double[] R = new double[3];
		double maxTouchValue = Double.MIN_VALUE;
		double minTouchValue = Double.MAX_VALUE;
		// h runs over columns and w over rows, so get(w, h) reads row w, column h.
		for (int h = 0; h < templeate.width(); h++) {
			for (int w = 0; w < templeate.height(); w++) {
				templeate.get(w, h, R);
				double a = CalT(R, m);
				T.put(w, h, new double[] { a });
				if (minTouchValue > a) {
					minTouchValue = a;
				}
				if (maxTouchValue < a) {
					maxTouchValue = a;
				}
			}
		}

		double[] R1 = new double[3];
		for (int h = 0; h < T.width(); h++) {
			for (int w = 0; w < T.height(); w++) {
				T.get(w, h, R1);
				if (R1[0] >= threshold_value * maxTouchValue)
					result.put(w, h, new double[] { 255 });
				else
					result.put(w, h, new double[] { 0 });
			}
		}
		return result;

	}


    /**
     * Compares two points by lightness. A box 0.1*size wide and size/3 tall is centred on each
     * point and converted to Lab, and the absolute difference of the two mean L values is
     * returned. For example, size 60 gives 6x20 boxes starting 3 pixels left of and 10 above each
     * centre.
     */
    private double CalDif(Point center1,Point center2,double size,Mat src){
        Rect rect1=new Rect();
        rect1.x=(int)(center1.x-0.05*size);
        rect1.y=(int)(center1.y-size/6);
        rect1.width =(int)(size*0.1);
        rect1.height=(int)(size/3);

        Rect rect2=new Rect();
        rect2.x=(int)(center2.x-0.05*size);
        rect2.y=(int)(center2.y-size/6);
        rect2.width =(int)(size*0.1);
        rect2.height=(int)(size/3);

        double mean=0;

        Mat m1=new Mat(rect1.width,rect1.height,CvType.CV_8UC3);
        // submat shares pixels with src and needs each box to lie inside src.
        Mat mr1=src.submat(rect1);

        Mat dst=new Mat();
        // BGR -> Lab
        Utils.cvtColor(mr1,dst,44);
        Scalar mc1=Utils.mean(dst);
        Mat m2=new Mat(rect2.width,rect2.height,CvType.CV_8UC3);
        Mat mr2=src.submat(rect2);
        Mat dst2=new Mat();
        Utils.cvtColor(mr2,dst2,44);
        Scalar mc2=Utils.mean(dst2);



        mean=Math.abs(mc1.val[0]-mc2.val[0]);
        return mean;

    }

    /**
     * dpoints must hold at least 13 points: 0..10 the pads, 11 the slot IsWater compares against,
     * and 12 the white square used for balance. results needs room for 11 grades, and size is the
     * expected pad size in pixels. Returns 100 for a clean read, 50 or 25 when squares are
     * over-bright or noisy, and 0 on every failure, with the reason in errorCode.
     */
    public int Run(final Mat mat, ArrayList<Point> dpoints, int[] results,
                   int size) {
	    /**
         * 开始检测
         * 计算结果
         * 算法错误提示
         * **/
        try {

            // The clone keeps mat unchanged; Adjustposition reads its seed colours from this RGBA
            // clone, not from the BGR copy.
            Mat temp = mat.clone();

            Mat colorImage = new Mat(temp.width(), temp.height(), CvType.CV_8UC3);
            // RGBA -> BGR
            Utils.cvtColor(temp, colorImage, 3);
            // New Point objects are made because Adjustposition scales and replaces entries of the
            // array it receives; dpoints itself stays unchanged.
            Point[] positions = new Point[13];
            for (int i = 0; i < 13; i++) {
                double x = dpoints.get(i).x;
                double y = dpoints.get(i).y;
                positions[i] = new Point(x, y);
                Log.d("Tag", "positions" + i + positions[i].toString());
            }

            Point[] adjust_positions = Adjustposition(temp, positions, size);
            Log.d("Tag", "Adjustposition");
            Scalar[] color_scalars = new Scalar[13];
            Scalar[] hsv255 = new Scalar[13];
            Scalar[] lab = new Scalar[13];
            Scalar[] luv = new Scalar[13];
            // Side of each sampled square; e.g. size 80 gives 20-pixel squares.
            double rect_size = 0.25 * size;
            Log.d("Tag", "Rectsize" + rect_size);
            Rect whiterect = new Rect((int) (adjust_positions[12].x - rect_size * 0.5), (int) (adjust_positions[12].y - rect_size
                    * 0.5), (int) rect_size, (int) rect_size);
            Log.d("Tag", "whiterect" + whiterect);

            // Only the right and bottom edges of the white square are compared with the image;
            // failing this ends the run with errorCode 6.
            if (whiterect.x + whiterect.width < colorImage.width()
                    && whiterect.y + whiterect.height < colorImage.height()) {
                // Every colour sampled later comes from this balanced image, so all readings are
                // relative to the square around point 12.
                Mat WhiteBalanceImage = WhiteBalance(colorImage, whiterect);
                Log.d("Tag", "WhiteBalance");
                Mat showImage = colorImage.clone();
                // BGR -> RGB
                Utils.cvtColor(showImage, showImage, 4);
                mBitmap = Bitmap.createBitmap(showImage.width(),showImage.height(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(showImage, mBitmap);//输出到Bitmap
                // Points 0..11 are marked with circles of radius rect_size, twice the square's
                // half side; point 12 is not marked. (255, 0, 0) is red because the image is
                // already in RGB order.
                for (int i = 0; i < 12; i++) {
                    Utils.circle(showImage, adjust_positions[i],
                            (int) rect_size, new Scalar(255, 0, 0), 3);
                    Log.d("Tag", "DrawShowImage" + i);
                }

                mShowBitmap = Bitmap.createBitmap(showImage.width(),showImage.height(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(showImage, mShowBitmap);//输出到Bitmap

                int mBadRegionNum = 0;
                int mNoiseNum = 0;
                // Only the point itself is tested, not its whole square. A point outside stops the
                // run with errorCode 1, after both bitmaps have already been set.
                for (int i = 0; i < 13; i++) {
                    if (adjust_positions[i].x < 0
                            || adjust_positions[i].y < 0
                            || adjust_positions[i].x > temp.width()
                            || adjust_positions[i].y > temp.height()) {
                        g_Message="" + (i + 1) + "";
                        Log.d("Tag", "" + (i + 1) + "");
                        errorCode=1;//坐标超出范围
                        return 0;
                    }
                    Rect rect = new Rect((int) (adjust_positions[i].x - rect_size
                            * 0.5), (int) (adjust_positions[i].y - rect_size * 0.5),
                            (int) rect_size, (int) rect_size);
                    Log.d("Tag", "rect" + i + rect);
                    Mat _1 = new Mat(rect.width, rect.height, CvType.CV_8UC3);
                    Mat mr = WhiteBalanceImage.submat(rect);

                    // Mean B, G, R of the balanced square; entries 11 and 12 later serve as
                    // references.
                    color_scalars[i] = Utils.mean(mr);

                    MatOfDouble stdDev = new MatOfDouble();
                    MatOfDouble mean = new MatOfDouble();

                    // Only the standard deviation is used, and its first entry is the blue
                    // channel's spread.
                    Utils.meanStdDev(mr, mean, stdDev);

                    Mat hsv = new Mat();
                    // BGR -> HSV (full range)
                    Utils.cvtColor(mr, hsv, 66);
                    hsv255[i] = Utils.mean(hsv);

                    Mat lab1 = new Mat();
                    // BGR -> Lab
                    Utils.cvtColor(mr, lab1, 44);
                   lab[i] = Utils.mean(lab1);

                    Mat luv1 = new Mat();
                    // BGR -> Luv
                    Utils.cvtColor(mr, luv1, 50);
                    luv[i] = Utils.mean(luv1);
                    // An 8-bit L of 245 or more counts as an over-bright square; two or more such
                    // squares lower the score.
                    if ((lab[i].val[0] >= 245)) {
                        mBadRegionNum++;
                    }
                    double[] stds = stdDev.toArray();
                    // A blue-channel standard deviation of 12.5 or more marks a noisy square; a
                    // single one lowers the score.
                    if (stds[0] >= 12.5) {
                        mNoiseNum++;
                    }
                    mr.release();
                    hsv.release();
                    lab1.release();
                    luv1.release();
                }
                WhiteBalanceImage.release();

                mPoints.clear();
                boolean out = false;
                // Only the 11 pads are graded. Each array holds the pad's 11 colour values
                // followed by the white square's 11, which is the layout NewCal reads.
                for (int i = 0; i < 11; i++) {
                    double[] values = new double[] { color_scalars[i].val[0],
                            color_scalars[i].val[1], color_scalars[i].val[2],
                            hsv255[i].val[0], hsv255[i].val[1], hsv255[i].val[2],
                            lab[i].val[0], lab[i].val[1], lab[i].val[2],
                            luv[i].val[1], luv[i].val[2],

                            color_scalars[12].val[0], color_scalars[12].val[1],
                            color_scalars[12].val[2], hsv255[12].val[0],
                            hsv255[12].val[1], hsv255[12].val[2], lab[12].val[0],
                            lab[12].val[1], lab[12].val[2],
                            luv[12].val[1], luv[12].val[2] };
                    mPoints.add(values);
                    g_Indexs[i] = NewCal(values, i);
                    Log.d("Tag", "g_Indexs" + i + ":" + g_Indexs[i]);
                    // An ungraded pad makes the whole run end with errorCode 2 below, but the
                    // grades are still copied to results first.
                    if (g_Indexs[i] == -1)
                        out = true;
                }
                double[] r = new double[12];
                double[] g = new double[12];
                double[] b = new double[12];
                // r, g and b take slots 0..11 in RGB order from the BGR means; slot 12 is left
                // out.
                for (int i = 0; i < 12; i++) {
                    r[i] = color_scalars[i].val[2];
                    g[i] = color_scalars[i].val[1];
                    b[i] = color_scalars[i].val[0];
                }
                // For water, specific gravity (item 7) is forced to grade 1. Otherwise grades
                // -1..2 are raised to 3, so only water reports below 3. out was set before this
                // step, so an ungraded item 7 still ends in errorCode 2.
                boolean isWater = IsWater(r, g, b);
                if (isWater) {
                    g_Indexs[7] = 1;
                    iswater=true;
                } else {
                    if (g_Indexs[7] <= 2)
                        g_Indexs[7] = 3;
                }
                // results receives all 11 grades even when the run then ends with errorCode 2.
                System.arraycopy(g_Indexs, 0, results, 0, g_Indexs.length);

                g_Message="";
                errorCode=0;
                int re;
                // Fewer than two bright squares and no noisy one scores 100. Otherwise the score
                // is 50 with errorCode 3 or 4, and 4 wins when both apply. Both together then give
                // 25 and errorCode 5.
                if (mBadRegionNum < 2 && mNoiseNum < 1) {
                    re =100;
                }
                else {
                                    if (mBadRegionNum >= 2) {
                                        Log.d("Tag", "");
                                        g_Message ="";
                                        errorCode =3;
                                    }

                                    if (mNoiseNum >= 1) {
                                        Log.d("Tag", "");
                                        g_Message="";
                                        errorCode=4;
                                    }
                    re=50;
                }
                if (mBadRegionNum >= 2 && mNoiseNum >= 1) {

                    g_Message ="";
                    Log.d("Tag",
                            "");
                    errorCode =5;
                   re= 25;
                }
                // An ungraded pad overrides any score: the run returns 0 with errorCode 2.
                if (out) {
                    Log.d("Tag", "");
                    g_Message ="";
                    errorCode =2;
                    return 0;
                }
                return  re;
            } else {
                g_Message = "";
                Log.d("Tag", "");
                errorCode =6;
                return 0;
            }
        }catch (Exception e){
            g_Message = "";
            errorCode =7;
            Log.d("Tag", "");
        }
        return 0;
    }

	public String GetMessage() {
		return g_Message;
	}

    public int getErrorCode(){
        return errorCode;
    }

	/**
	 * Builds status, message, project_id and a data array of 11 entries whose order differs from
	 * results: VC, URO, BIL, KET, BLD, PRO, NIT, LEU, GLU, SG, pH. Each entry has id, name, cname
	 * and the raw grade as index. result is set by a switch on the grade, and grades with no case,
	 * -1 included, get no result key. results needs at least 11 entries.
	 */
	public  JSONObject GetJSONOResult(int[] results) throws JSONException {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("status","0");
        jsonObject.put("message","");
        jsonObject.put("project_id","1");

        JSONArray jsonArrayResult=new JSONArray();
        JSONObject codeJSON=new JSONObject();
        codeJSON.put("id","9");
        codeJSON.put("id","9");
        codeJSON.put("name","Vitamin C");
        codeJSON.put("cname","");
        // results[0] is VC, following the CHART order.
        codeJSON.put("index",results[0]);
        switch (results[0]){
            case 0://阴性
                codeJSON.put("result","-(0)");
                break;
            case 1:
                codeJSON.put("result","");
                break;
            case 2://弱阳性
                codeJSON.put("result","+(1.4)");
                break;
            case 3://阳性
               codeJSON.put("result","++(2.8)");
                break;
            case 4://强阳性
                codeJSON.put("result","+++(5.6)");
                break;
            default://无法确定
                break;
        }
        jsonArrayResult.put(codeJSON);

        JSONObject URO=new JSONObject();
        URO.put("id","3");
        URO.put("name","Urobilinogen");
        URO.put("cname","");
        URO.put("index",results[3]);
        switch (results[3]){
            case 0://正常
                URO.put("result","\uFFFD\uFFFD\uFFFD\uFFFD");
                break;
            case 1://弱阳性
                URO.put("result","+(33)");
                break;
            case 2://阳性
                URO.put("result","++(66)");
                break;
            case 3:
                URO.put("result","");
                break;
            default://无法确定
                break;
        }
        jsonArrayResult.put(URO);
        JSONObject BIL=new JSONObject();
        BIL.put("id","8");
        BIL.put("name","Bilirubin");
        BIL.put("cname","\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD");
        BIL.put("index",results[9]);
        switch (results[9]){
            case 0://阴性
                BIL.put("result","-(0)");
                break;
            case 1://弱阳性
                BIL.put("result","+(8.6)");
                break;
            case 2://阳性
                BIL.put("result","++(34)");
                break;
            case 3://强阳性
                BIL.put("result","+++(100)");
                break;
            default://无法确定
                break;
        }
        jsonArrayResult.put(BIL);

        JSONObject KET=new JSONObject();
        KET.put("id","10");
        KET.put("name","Ketonebody");
        KET.put("cname","");
        KET.put("index",results[8]);
        switch (results[8]){
            case 0://阴性
                KET.put("result","-(0)");
                break;
            case 1:
                KET.put("result","");
                break;
            case 2://弱阳性
                KET.put("result","+(1.5)");
                break;
            case 3://阳性
                KET.put("result","++(4.0)");
                break;
            case 4:
                KET.put("result","");
                break;
            default://无法确定
                break;
        }
        jsonArrayResult.put(KET);
        JSONObject BLD=new JSONObject();
        BLD.put("id","6");
        BLD.put("name","Occultblood");
        BLD.put("cname","");
        BLD.put("index",results[6]);
        switch (results[6]){
            case 0://阴性
                BLD.put("result","-(0)");
                break;
            case 1://弱阳性
                BLD.put("result","+(25)");
                break;
            case 2://阳性
                BLD.put("result","++(80)");
                break;
            case 3:
                BLD.put("result","");
                break;
            case 4:
                BLD.put("result","");
                BLD.put("result","");
                break;
            case 5:
                BLD.put("result","");
                break;
            default://无法确定
                break;
        }
        jsonArrayResult.put(BLD);

        JSONObject PRO=new JSONObject();
        PRO.put("id","4");
        PRO.put("name","Protein");
        PRO.put("cname","\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD");
        PRO.put("index",results[4]);
        switch (results[4]){
            case 0://阴性
                PRO.put("result","-(0)");
                break;
            case 1:
                PRO.put("result","");
                break;
            case 2://弱阳性
                PRO.put("result","+(0.3)");
                break;
            case 3://阳性
                PRO.put("result","++(1.0)");
                break;
            case 4:
                PRO.put("result","");
                break;
            default://无法确定
                break;
        }
        jsonArrayResult.put(PRO);
        JSONObject NIT=new JSONObject();
        NIT.put("id","2");
        NIT.put("name","Nitrite");
        NIT.put("cname","\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD");
        NIT.put("index",results[2]);
        switch (results[2]){
            case 0://阴性
                NIT.put("result","\uFFFD\uFFFD\uFFFD\uFFFD");
                break;
            case 1://阳性
                NIT.put("result","");
                break;
            default://无法确定
                break;
        }
        jsonArrayResult.put(NIT);

        JSONObject LEU=new JSONObject();
        LEU.put("id","1");
        LEU.put("name","Leukocyte");
        LEU.put("cname","");
        LEU.put("index",results[1]);
        switch (results[1]){
            case 0://阴性
                LEU.put("result","-(0)");
                break;
            case 1:
                LEU.put("result","");
                break;
            case 2://弱阳性
                LEU.put("result","+(70)");
                break;
            case 3://阳性
                LEU.put("result","++(125)");
                break;
            case 4://强阳性
                LEU.put("result","+++(500)");
                break;
            default://无法确定
                break;
        }
        jsonArrayResult.put(LEU);

        JSONObject JSONGLU=new JSONObject();
        JSONGLU.put("id","11");
        JSONGLU.put("name","Glucose");
        JSONGLU.put("cname","\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD");
        JSONGLU.put("index",results[10]);
        switch (results[10]){
            case 0://阴性
                JSONGLU.put("result","-(0)");
                break;
            case 1:
                JSONGLU.put("result","");
                break;
            case 2://弱阳性
                JSONGLU.put("result","+(5.6)");
                break;
            case 3://阳性
                JSONGLU.put("result","++(14)");
                break;
            case 4://强阳性
               JSONGLU.put("result","+++(28)");
                break;
            case 5:
                JSONGLU.put("result","");
                break;
            default://无法确定
                break;
        }
        jsonArrayResult.put(JSONGLU);
        JSONObject SG=new JSONObject();
        SG.put("id","7");
        SG.put("name","Proportion");
        SG.put("cname","\uFFFD\uFFFD\uFFFD\uFFFD");
        SG.put("index",results[7]);
        // Grade n maps to 1.000 + 0.005n; e.g. grade 3 gives 1.015.
        switch (results[7]){
            case 0:
                SG.put("result","1.000");
                break;
            case 1:
                SG.put("result","1.005");
                break;
            case 2:
                SG.put("result","1.010");
                break;
            case 3:
                SG.put("result","1.015");
                break;
            case 4:
                SG.put("result","1.020");
                break;
            case 5:
                SG.put("result","1.025");
                break;
            case 6:
                SG.put("result","1.030");
                break;
            default://无法确定
                break;
        }

        jsonArrayResult.put(SG);
        JSONObject PH=new JSONObject();
        PH.put("id","5");
        PH.put("name","");
        PH.put("cname","\uFFFD\uFFFD\uFFFD\uFFFD");
        PH.put("index",results[5]);
        // Grade n maps to pH 5 + n, covering 5 to 9 for grades 0..4.
        switch (results[5]){
            case 0:
                PH.put("result","5");
                break;
            case 1:
                PH.put("result","6");
                break;
            case 2:
                PH.put("result","7");
                break;
            case 3:
                PH.put("result","8");
                break;
            case 4:
               PH.put("result","9");
                break;
            default://无法确定
                break;
        }
        jsonArrayResult.put(PH);

        jsonObject.put("data",jsonArrayResult);
		return jsonObject;
	}

	/**
	 * This is the live array, so a later Run changes what a caller already holds.
	 */
	public int[] GetIndexs() {
		return g_Indexs;
	}

	public Bitmap getPositionImage() {
		return mShowBitmap;
	}

	public Bitmap getImage() {
		return mBitmap;
	}

	private List<double[]> getPoints() {
		return mPoints;
	}

	/**
	 * Each channel's gain is the mean of the three channel means over rect divided by that
	 * channel's own mean, so the square comes out neutral. For example, means B 200, G 220, R 240
	 * give gains 1.1, 1.0 and about 0.917. The work is done on a clone, so imgIn is unchanged.
	 */
	private Mat WhiteBalance(Mat imgIn, Rect rect) {
		Mat mat = imgIn.clone();
		Mat mr = new Mat(rect.width, rect.height, CvType.CV_8UC3);
		mr = mat.submat(rect);
		Scalar mm = Utils.mean(mr);
		double[] kr = new double[3];
		kr[0] = ((mm.val[0] + mm.val[1] + mm.val[2]) / 3) / mm.val[0];
		kr[1] = ((mm.val[0] + mm.val[1] + mm.val[2]) / 3) / mm.val[1];
		kr[2] = ((mm.val[0] + mm.val[1] + mm.val[2]) / 3) / mm.val[2];

		List<Mat> mv = new ArrayList<Mat>();
		Utils.split(mat, mv);
		Utils.convertScaleAbs(mv.get(0), mv.get(0), kr[0], 0);
		Utils.convertScaleAbs(mv.get(1), mv.get(1), kr[1], 0);
		Utils.convertScaleAbs(mv.get(2), mv.get(2), kr[2], 0);
		Utils.merge(mv, mat);
		return mat;
	}

	/**
	 * Places 12 points on the line from t's centre to t1's centre, with the full span counted as
	 * 92 units. With f, points start at an offset set by i (8.25, 6.75, 5.25 or 10) and step up by
	 * 7. Their x also gets a correction from the ratio of the two rectangles' long sides. Without
	 * f, 11 points step down by 7 from 76..82, and a 12th is added at m2. An i outside 0..3 starts
	 * at 0.
	 */
	private static List<Point> GetPositions(RotatedRect t, RotatedRect t1,
			int i, boolean f) {
		double r1 = Math.max(t.size.width, t.size.height);
		double r2 = Math.max(t1.size.width, t1.size.height);

		double ratio = (r1 / r2);

		List<Point> points = new ArrayList<Point>();
		double m=0;
		if (f) {
			switch (i) {
			case 0:
				m = 8.25;
				break;
			case 1:
				m = 6.75;
				break;
			case 2:
				m = 5.25;
				break;
			case 3:
				m = 10;
				break;
			default:
				break;
			}
			for (int j = 0; j < 12; j++) {
				Point p = new Point();
				// The x factor is ratio + (1 - ratio)*m/92. With ratio 1 it is 1, so m 8.25 lies
				// about 9% of the way from t. With ratio 0.9 and m 8.25 the factor is about 0.909.
				p.x = t.center.x + (t1.center.x - t.center.x) * m*(ratio+(1-ratio)*m/92)/92;
				p.y = t.center.y + (t1.center.y - t.center.y) * m / 92;
				points.add(p);
				m = m + 7;


			}
		} else {

			double m2 = 0;
			switch (i) {
			case 0:
				m = 76;
				m2 = 69;
				break;
			case 1:
				m = 78;
				m2 = 71;
				break;
			case 2:
				m = 80;
				m2 = 73;
				break;
			case 3:
				m = 82;
				m2 = 88;
				break;
			default:
				break;
			}
			for (int j = 0; j < 11; j++) {
				Point p = new Point();
				p.x = t.center.x + (t1.center.x - t.center.x) * m / 92;
				p.y = t.center.y + (t1.center.y - t.center.y) * m / 92;
				points.add(p);
				m = m - 7;


			}
			Point p = new Point();
			p.x = t.center.x + (t1.center.x - t.center.x) * m2 / 92;
			p.y = t.center.y + (t1.center.y - t.center.y) * m2 / 92;
			points.add(p);
		}
		return points;
	}

	/**
	 * Like the no-f case of GetPositions, except that 11 points step up by 7 from an
	 * index-dependent start, and the divisor dis depends on index - num. A 12th point sits at m2.
	 * For example, index 0 with num 0 gives dis 83.5, so the points run from about 0.075 to 0.913
	 * of the way and the 12th lies at about 0.961.
	 */
	private static List<Point> GetPositions_New(RotatedRect t, RotatedRect t1,
			int index, int num) {
		List<Point> points = new ArrayList<Point>();

		double m = 0;
		double m2 = 0;
		switch (index) {
		case 0:
			m = 6.25;
			m2 = 80.25;
			break;
		case 1:
			m = 4.75;
			m2 = 78.75;
			break;
		case 2:
			m = 3.25;
			m2 = 77.25;
			break;
		// Index 3 leaves m2 at 0, so its 12th point lands on t's centre.
		case 3:
			m = 0;
			break;
		default:
			break;
		}

		double dx = index - num;
		// Differences outside -3..2 keep this divisor of 85.
		double dis = 85;

		switch ((int) dx) {
		case -3:
			dis = 88;
			break;
		case -2:
			dis = 86.5;
			break;
		case -1:
			dis = 85;
			break;
		case 0:
			dis = 83.5;
			break;
		case 1:
			dis = 82;
			break;
		case 2:
			dis = 80.5;
			break;
		}

		for (int j = 0; j < 11; j++) {

			Point p = new Point();
			p.x = t.center.x + (t1.center.x - t.center.x) * m / dis;
			p.y = t.center.y + (t1.center.y - t.center.y) * m / dis;
			points.add(p);
			m = m + 7;


		}

		Point p = new Point();
		p.x = t.center.x + (t1.center.x - t.center.x) * m2 / dis;
		p.y = t.center.y + (t1.center.y - t.center.y) * m2 / dis;
		points.add(p);
		return points;
	}

	/**
	 * Per-channel mean over rect, taken as the channel sums divided by the rect's pixel count.
	 */
	private Scalar GetHSVScalar1(Mat mat, Rect rect) {

		Mat dist = new Mat();
		Mat mc = mat.submat(rect);

		// RGB -> HSV (full range)
		Utils.cvtColor(mc, dist, 67);

		Scalar mm1 = Utils.sumElems(dist);
		int size = rect.width * rect.height;
		for (int i = 0; i < mm1.val.length; i++)
			mm1.val[i] = mm1.val[i] / size;
		return mm1;
	}

	/**
	 * Converts one HSV colour through a 1x1 image to a 4-channel colour; the Scalar holds that
	 * pixel's four values.
	 */
	private Scalar converScalarHsv2Rgba(Scalar hsvColor) {
		Mat pointMatRgba = new Mat();
		Mat pointMatHsv = new Mat(1, 1, CvType.CV_8UC3, hsvColor);
		// HSV (full range) -> RGB, 4 channels
		Utils.cvtColor(pointMatHsv, pointMatRgba, 71,
				4);

		return new Scalar(pointMatRgba.get(0, 0));
	}

	/**
	 * Width is an angle. 90 transposes and then flips with code 1, 270 transposes and flips with
	 * code 0, and 180 flips with code -1. 0 returns mat itself, not a copy, and any other value
	 * returns an empty Mat.
	 */
	private static Mat RotateImage(Mat mat, int Width) {
		Mat mrx1 = new Mat();
		if (Width == 270) {
			Utils.flip(mat.t(), mrx1, 0);
			return mrx1;
		} else if (Width == 180) {
			Utils.flip(mat, mrx1, -1);
			return mrx1;
		} else if (Width == 90) {
			Utils.flip(mat.t(), mrx1, 1);
			return mrx1;
		} else if (Width == 0)
			return mat;
		return mrx1;
	}

	/**
	 * Reads a Properties file from the app's private storage; any failure, such as an absent file,
	 * is printed and yields null rather than an empty set.
	 */
	private static Properties loadConfig(Context context, String file) {
		Properties properties = new Properties();
		try {
			FileInputStream s = context.openFileInput(file);
			properties.load(s);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return properties;
	}

	/**
	 * Writes properties to the app's private storage with MODE_PRIVATE, replacing the file's
	 * contents; on failure the exception is printed and false is returned.
	 */
	private static boolean saveConfig(Context context, String file,
			Properties properties) {
		try {
			FileOutputStream s = context.openFileOutput(file, Context.MODE_PRIVATE);
			properties.store(s, "");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Snaps the estimated points onto detected squares and shifts the other points to follow.
	 * Images wider than 1000, 2000 or 4000 pixels are halved 1, 2 or 3 times, and size and the
	 * points are scaled to match and scaled back at the end. Only points 0, 4 and 7 are searched,
	 * and each one found becomes an anchor. The array passed in is edited and returned.
	 */
	private static Point[] Adjustposition(Mat gray, Point[] circle, double size) {
		int numDownSampling=0;
		if(gray.width()>1000)
			numDownSampling=1;
		if(gray.width()>2000)
			numDownSampling=2;
		if(gray.width()>4000)
			numDownSampling=3;

		Mat img=gray.clone();
		for (int m=0;m<numDownSampling;m++){
			Utils.pyrDown(img,img);
			// size shrinks with the image so that the box-size limits below stay in the same
			// units.
			size/=2.0;
		}

		if(numDownSampling==1){
			for (int i=0;i<circle.length;i++){
				circle[i].x/=2.0;
				circle[i].y/=2.0;
			}
		}else if(numDownSampling==2){
			for (int i=0;i<circle.length;i++){
				circle[i].x/=4.0;
				circle[i].y/=4.0;
			}
		}
		else if(numDownSampling==3){
			for (int i=0;i<circle.length;i++){
				circle[i].x/=8.0;
				circle[i].y/=8.0;
			}
		}
		// A median filter of size 5 smooths the colours before any seed pixel is read.
		Utils.medianBlur(img,img,5);
		Mat hierarchy=new Mat();
		List<Integer> pos=new ArrayList<Integer>();
		List<double[]> dis=new ArrayList<double[]>();

		for (int i=0;i<circle.length-1;i++) {
			if (i == 0 || i == 4 || i == 7) {
				Mat bina = img.clone();
				// get takes row and then column, so y comes first; the seed is the smoothed colour
				// under the point.
				double[] scalar = bina.get((int) circle[i].y, (int) circle[i].x);
				// Pixels within 10 of the seed on each of the first three channels become
				// foreground; e.g. seed (120, 80, 60) keeps 110..130, 70..90 and 50..70.
				Scalar low = new Scalar(scalar[0] - 10, scalar[1] - 10, scalar[2] - 10);
				Scalar high = new Scalar(scalar[0] + 10, scalar[1] + 10, scalar[2] + 10);
				Mat bina1 = new Mat();
				Utils.inRange(bina, low, high, bina1);
				Size size1 = new Size(3, 3);
				Mat element = Utils.getStructuringElement(1, size1);
				Mat element1 = Utils.getStructuringElement(0, size1);

				// Erode 5 times, dilate 10, erode 5 again: small specks go first, then gaps inside
				// the region close, leaving its extent near where it started.
				for (int m = 0; m < 5; m++)
					Utils.erode(bina1, bina1, element1);

				for (int m = 0; m < 10; m++)
					Utils.dilate(bina1, bina1, element);

				for (int m = 0; m < 5; m++)
					Utils.erode(bina1, bina1, element1);

				List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
				// retrieval mode 3 (tree), approximation 2 (simple)
				Utils.findContours(bina1, contours, hierarchy, 3 ,2, new Point());

				Iterator<MatOfPoint> itc = contours.iterator();
				Point center1=new Point();
				double ratioTemp=10000.0;
				boolean ok=false;
				while (itc.hasNext()) {
					MatOfPoint temp = itc.next();
					MatOfPoint2f s = new MatOfPoint2f(temp.toArray());
					RotatedRect box1 = new RotatedRect();
					RotatedRect box = Utils.minAreaRect(s);
					double area=Utils.contourArea(temp);
					double area_ratio = area/(img.width()*img.height());
					boolean near_=false;
					double ratio_of_rect;
					// Under 45 degrees, width is taken as the box's horizontal side and height as
					// its vertical side; otherwise the two are swapped. The point counts as near
					// when it lies within half the horizontal side and a quarter of the vertical
					// side of the centre.
					if(Math.abs(box.angle)<45){
						ratio_of_rect = box.size.height / box.size.width;
						if(Math.abs(circle[i].x-box.center.x)<box.size.width*0.5 && Math.abs(circle[i].y-box.center.y)<box.size.height*0.25)
							near_=true;
					}
					else {
						ratio_of_rect = box.size.width/ box.size.height;
						if(Math.abs(circle[i].x-box.center.x)<box.size.height*0.5 && Math.abs(circle[i].y-box.center.y)<box.size.width*0.25)
							near_=true;
					}
					// Sides must lie within 0.5..1.5 times size, the side ratio strictly between
					// 0.85 and 1.5, and the area between 1/260 and 1/13 of the reduced image. The
					// point must also be near. For example, size 40 allows sides of 20 to 60.
					if(box.size.width<=size*1.5 && box.size.width>=size*0.5 && box.size.height<=size*1.5&& box.size.height>=size*0.5 && ratio_of_rect<1.5 && ratio_of_rect>0.85 && area_ratio<1.0/13 && area_ratio>1.0/260 && near_){
						// Among accepted boxes, the one with the smallest side ratio wins.
						if(ratio_of_rect<ratioTemp){
							ratioTemp=ratio_of_rect;
							center1=box.center;
							ok=true;
						}

					}
				}
				if(ok) {
					double[] dis1 = {center1.x - circle[i].x, center1.y - circle[i].y};
					circle[i] = center1;
					pos.add(i);
					dis.add(dis1);
				}
			}
		}
		// Each other point moves by the offset of its nearest anchor, divided by their index
		// distance, and ties go to the anchor found first. With anchors 0, 4 and 7, point 5 takes
		// 4's full offset, point 2 half of 0's, and point 12 a fifth of 7's.
		if(pos.size()>=1){
			for (int i=0;i<circle.length;i++){
				double min=Double.MAX_VALUE;
				int index=0;
				for (int j=0;j<pos.size();j++){
					double distance =Math.abs(i-pos.get(j));
					if(distance<min){
						min=distance;
						index=j;
					}
				}
				// An anchor (distance 0) keeps its detected centre, and this also avoids dividing
				// by zero.
				if(min==0)
                    continue;
                circle[i].x+=dis.get(index)[0]/min;
				circle[i].y+=dis.get(index)[1]/min;
			}
		}


		// Returns to full-resolution coordinates; detected centres keep the coarser precision of
		// the reduced image.
		if(numDownSampling==1){
			for (int i=0;i<circle.length;i++){
				circle[i].x*=2;
				circle[i].y*=2;
			}
		}else if(numDownSampling==2){
			for (int i=0;i<circle.length;i++){
				circle[i].x*=4;
				circle[i].y*=4;
			}
		}
		else if(numDownSampling==3){
			for (int i=0;i<circle.length;i++){
				circle[i].x*=8;
				circle[i].y*=8;
			}
		}


		return circle;
	}

}

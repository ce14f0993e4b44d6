/*
 * Turns one camera frame into test-paper measurements. GetPosition reads the native Mat addresses
 * and the ROI from Arguments by reflection, and rejects frames that are too small, too dark or
 * flat. It takes the largest bright or coloured region as the paper, levels it into roiRot and
 * hands over to measure. measure then either lays out the pad row through padRow or places left,
 * right and white crops around a cassette's lines. Results stay in instance fields, so the
 * getters, crop methods and GetDefinition read what the last GetPosition on the same instance
 * left.
 */
package com.alvorio;

import org.opencv.core.Core;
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
import org.opencv.imgproc.Imgproc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Locates the test paper in the frame and measures it, in Java with OpenCV.
 *
 * The paper (white strip, card or cassette) is the largest bright or coloured region of the ROI. It is turned
 * level, and its coloured blobs are sorted into pads (square, about the strip's width), lines (thin, across
 * the strip: ovulation / pregnancy cassettes) and marks (larger printed areas whose hue tells the card).
 * Pads lie in one row at an even pitch; pads too pale to be seen are filled in from the pitch. The handle is
 * the longer blank end: pad 0 is the one farthest from it, and the white reference lies on the handle.
 * 11 pads: 11 items (13 points: pads, the next slot, the white reference). 14 pads, or 4 on the blue card:
 * 14 items (pads, white reference, a (0, 0) placeholder).
 *
 * The Mats are passed as native addresses (Arguments). A Java Mat wrapping such an address would delete the
 * native Mat again when finalized, so each wrapper is kept for good in WRAPPERS and never finalized.
 */
public class UrnChkInterface {
    /**
     * Keyed by native address and never emptied, so every later call with the same address reuses
     * one wrapper; only mat() touches it, under the class lock.
     */
    private static final Map<Long, Mat> WRAPPERS = new HashMap<>();

    /**
     * Status codes written to wb[3]: NOT_IN_BOX for a clipped ROI under 8 px, a flat frame, no
     * paper or paper cut off; TOO_DARK for a mean gray under 40.
     */
    private static final int FOUND = 0;
    private static final int NOT_IN_BOX = 1;
    private static final int TOO_DARK = -1;

    /**
     * 0 until found; 1 for an 11-slot row, 2 for 14 or 4 slots, 3 to 6 for line cassettes by mark
     * hue or by the requested type.
     */
    private int paperType = 0;
    private int paperHeight = 0;
    private int score = 0;
    /**
     * Set only for type 2 (3 for a 4-slot card, else from the mark hue); GetPosition resets it to
     * 0.
     */
    private int paperColor = 0;
    /**
     * Written only in measure's line branch and not reset by GetPosition, so other paper kinds
     * leave it as it was.
     */
    private boolean negative = true;
    /**
     * The ROI turned level, the same size as the ROI; paperBox, the crops and the returned points
     * all use its coordinates.
     */
    private final Mat roiRot = new Mat();
    private Rect paperBox = new Rect();
    /**
     * Set only for line cassettes, already shifted into roiRot coordinates; null otherwise, so
     * their crops copy nothing.
     */
    private Rect leftBox, rightBox, wbBox;

    /**
     * Returns the one cached wrapper for addr, creating it on first use; synchronized because
     * WRAPPERS is a plain HashMap shared by all instances.
     */
    private static synchronized Mat mat(long addr) {
        Mat m = WRAPPERS.get(addr);
        if (m == null) {
            m = new Mat(addr);
            WRAPPERS.put(addr, m);
        }
        return m;
    }

    /**
     * Reads a private field of Arguments by name; a missing or unreadable field surfaces as
     * IllegalStateException.
     */
    private static Object field(Arguments a, String name) {
        try {
            Field f = Arguments.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The field must hold an Integer, or the cast throws ClassCastException.
     */
    private static int intField(Arguments a, String name) {
        return (Integer) field(a, name);
    }

    /**
     * Returns 0 with the points in xy and the white mean in wb[0..2], or -1 with the reason in
     * wb[3].
     */
    public int GetPosition(Arguments arguments) {
        Mat src = mat((Long) field(arguments, "pSrcImgBuff"));
        Mat ret = mat((Long) field(arguments, "pRetImgBuff"));
        Mat rotOut = mat((Long) field(arguments, "pRoiRotImgBuff"));
        Mat xy = mat((Long) field(arguments, "pXYBuff"));
        double[] wb = arguments.GetWbAvgRgb();
        int requested = intField(arguments, "paperType");

        // Clears the previous frame's type, score, colour, crops, point count and white mean
        // before any early return.
        paperType = 0;
        score = 0;
        paperColor = 0;
        leftBox = rightBox = wbBox = null;
        xy.put(0, 0, new int[]{0});
        wb[0] = wb[1] = wb[2] = 0;
        // ret starts as a copy of the frame, so the drawings land on the copy and src stays
        // untouched.
        src.copyTo(ret);

        Rect roi = new Rect(intField(arguments, "roiX"), intField(arguments, "roiY"),
                intField(arguments, "roiW"), intField(arguments, "roiH"));
        // Clips to the image; a ROI wholly outside gets zero width. For example, x -10 with width
        // 50 on a 640-wide frame becomes x 0 with width 40.
        roi = intersect(roi, new Rect(0, 0, src.cols(), src.rows()));
        if (roi.width < 8 || roi.height < 8) {
            wb[3] = NOT_IN_BOX;
            return -1;
        }
        if (intField(arguments, "bDraw") == 1) {
            Imgproc.rectangle(ret, roi.tl(), roi.br(), new Scalar(0, 255, 0, 255), 2);
        }
        Mat rgba = src.submat(roi);
        Mat gray = new Mat();
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        MatOfDouble mean = new MatOfDouble(), std = new MatOfDouble();
        Core.meanStdDev(gray, mean, std);
        // A mean gray under 40 is too dark; a standard deviation under 10 means a nearly uniform
        // view with no paper to find.
        if (mean.toArray()[0] < 40) {
            wb[3] = TOO_DARK;
            return -1;
        }
        if (std.toArray()[0] < 10) {
            wb[3] = NOT_IN_BOX;
            return -1;
        }

        // paper: bright, or coloured, bridged over small gaps
        Mat hsv = new Mat();
        Imgproc.cvtColor(rgba, hsv, Imgproc.COLOR_RGB2HSV);
        Mat bright = new Mat(), coloured = new Mat();
        // Otsu chooses the threshold from the histogram, so the 0 passed here is ignored.
        Imgproc.threshold(gray, bright, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);
        // Coloured means saturation and value both at least 60, of any hue, so saturated pads join
        // the white paper.
        Core.inRange(hsv, new Scalar(0, 60, 60), new Scalar(180, 255, 255), coloured);
        Core.bitwise_or(bright, coloured, bright);
        // The closing size scales with the ROI: 600 rows give 20 px (at least 3), which bridges
        // the gaps between pads and paper.
        int k = Math.max(3, roi.height / 30);
        Imgproc.morphologyEx(bright, bright, Imgproc.MORPH_CLOSE, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(k, k)));
        MatOfPoint paper = largest(bright);
        // The paper must cover at least 2% of the ROI, e.g. 2400 px² of a 400 by 300 ROI.
        if (paper == null || Imgproc.contourArea(paper) < 0.02 * roi.area()) {
            wb[3] = NOT_IN_BOX;
            return -1;
        }

        // turn the paper level about its centre
        RotatedRect r = Imgproc.minAreaRect(new MatOfPoint2f(paper.toArray()));
        double angle = r.angle, w = r.size.width, h = r.size.height;
        // Makes w the long side; turning a further 90° keeps that long side along x after
        // warpAffine.
        if (w < h) {
            angle -= 90;
            w = r.size.height;
            h = r.size.width;
        }
        Mat rot = Imgproc.getRotationMatrix2D(r.center, angle, 1);
        // Rotating about the paper's centre leaves that centre in place, so paperBox below is a w
        // by h box about it. BORDER_REPLICATE fills the turned-in corners with edge pixels instead
        // of a constant colour.
        Imgproc.warpAffine(rgba, roiRot, rot, roi.size(), Imgproc.INTER_LINEAR, Core.BORDER_REPLICATE);
        paperBox = intersect(new Rect((int) (r.center.x - w / 2), (int) (r.center.y - h / 2), (int) w, (int) h),
                new Rect(0, 0, roi.width, roi.height));
        // Provisional; padRow replaces it with the mean pad side.
        paperHeight = paperBox.height;
        // The caller gets the levelled ROI in BGRA order.
        Imgproc.cvtColor(roiRot, rotOut, Imgproc.COLOR_RGBA2BGRA);

        List<Point> points = measure(requested);
        if (points == null) {
            wb[3] = NOT_IN_BOX;
            return -1;
        }
        // For pads, the white reference is the last point, or on type 2 the one before the (0, 0)
        // placeholder; its square is a quarter of paperHeight wide. wb gets the R, G and B of the
        // mean.
        if (paperType != 0) {
            Scalar wm = Core.mean(roiRot.submat(wbBox != null ? wbBox
                    : square(points.get(points.size() - (paperType == 2 ? 2 : 1)), paperHeight)));
            wb[0] = wm.val[0];
            wb[1] = wm.val[1];
            wb[2] = wm.val[2];
        }
        // xy must be a CV_32S Mat of 3 rows: row 0 holds the count in column 0, row 1 the x values
        // and row 2 the y values, in roiRot coordinates. With 16 columns and 13 points, x goes to
        // buf[16..28] and y to buf[32..44]. An empty list still ends as FOUND with a count of 0.
        int[] buf = new int[3 * xy.cols()];
        buf[0] = points.size();
        for (int i = 0; i < points.size(); i++) {
            buf[xy.cols() + i] = (int) Math.round(points.get(i).x);
            buf[2 * xy.cols() + i] = (int) Math.round(points.get(i).y);
        }
        xy.put(0, 0, buf);
        wb[3] = FOUND;

        if (intField(arguments, "bDraw") == 1) {
            Mat back = new Mat();
            // Points are in the levelled ROI; the inverse rotation plus the ROI offset maps each
            // one back onto ret.
            Imgproc.invertAffineTransform(rot, back);
            for (Point p : points) {
                // Skips the (0, 0) placeholder.
                if (p.x == 0 && p.y == 0) continue;
                Point q = new Point(back.get(0, 0)[0] * p.x + back.get(0, 1)[0] * p.y + back.get(0, 2)[0] + roi.x,
                        back.get(1, 0)[0] * p.x + back.get(1, 1)[0] * p.y + back.get(1, 2)[0] + roi.y);
                Imgproc.circle(ret, q, Math.max(2, paperHeight / 6), new Scalar(255, 0, 0, 255), 2);
            }
        }
        return 0;
    }

    /** Sorts the paper's blobs; sets the type, colour, score and crops; returns the points (null: paper cut off). */
    private List<Point> measure(int requested) {
        Mat paper = roiRot.submat(paperBox);
        Mat lab = new Mat();
        Imgproc.cvtColor(paper, lab, Imgproc.COLOR_RGB2Lab);
        Mat gray = new Mat();
        Imgproc.cvtColor(paper, gray, Imgproc.COLOR_RGBA2GRAY);
        // paper white: the mean of the brightest half
        Mat white = new Mat();
        // Thresholds at the mean gray; the Lab mean of the pixels above it is taken as paper
        // white.
        Imgproc.threshold(gray, white, Core.mean(gray).val[0], 255, Imgproc.THRESH_BINARY);
        Scalar whiteLab = Core.mean(lab, white);
        Mat diff = new Mat();
        Core.absdiff(lab, whiteLab, diff);
        List<Mat> ch = new ArrayList<>();
        Core.split(diff, ch);
        Mat dist = new Mat();
        // dist = 0.5·|ΔL| + |Δa| + |Δb|, saturating at 255, so colour counts twice as much as
        // lightness. For example, ΔL 20, Δa 5 and Δb 10 give 25, which is above the 18 cut, so the
        // pixel is marked.
        Core.addWeighted(ch.get(0), 0.5, ch.get(1), 1, 0, dist);
        Core.add(dist, ch.get(2), dist);
        Mat mask = new Mat();
        Imgproc.threshold(dist, mask, 18, 255, Imgproc.THRESH_BINARY);
        // A 3 by 3 opening removes specks before contouring.
        Imgproc.morphologyEx(mask, mask, Imgproc.MORPH_OPEN, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3)));

        List<MatOfPoint> contours = new ArrayList<>();
        // Takes only outer contours, so holes inside a blob do not count as blobs.
        Imgproc.findContours(mask, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        List<Rect> pads = new ArrayList<>(), lines = new ArrayList<>();
        Scalar markHue = null;
        int H = paperBox.height;
        for (MatOfPoint c : contours) {
            Rect b = Imgproc.boundingRect(c);
            double aspect = (double) b.width / b.height;
            // Pads are near-square boxes 40 to 105% of the paper height H and under 1.2 H wide;
            // with H 50 that is 20 to 52.5 px tall and under 60 px wide.
            if (b.height >= 0.4 * H && b.height <= 1.05 * H && aspect > 0.6 && aspect < 1.6 && b.width < 1.2 * H) {
                pads.add(b);
            } else if (b.height >= 0.25 * H && aspect < 0.35) {
                lines.add(b);
            } else if (b.area() > 0.15 * H * H) {
                Mat hsv = new Mat(), m = new Mat(mask.size(), CvType.CV_8UC1, new Scalar(0));
                Imgproc.drawContours(m, List.of(c), 0, new Scalar(255), -1);
                Imgproc.cvtColor(paper, hsv, Imgproc.COLOR_RGB2HSV);
                markHue = Core.mean(hsv, m);
            }
        }
        int mark = hueClass(markHue);
        List<Point> points = new ArrayList<>();
        // Three or more pads mean a pad row; lines are used only when no pad was found.
        if (pads.size() >= 3) {
            return padRow(pads, mark, points);
        }
        if (!lines.isEmpty() && pads.isEmpty()) {
            lines.sort((a, b) -> a.x - b.x);
            // cLine is the rightmost line; d is its distance from the leftmost line, or 0.4 H for
            // a lone line.
            Rect cLine = lines.get(lines.size() - 1);
            double d = lines.size() > 1 ? cLine.x - lines.get(0).x : 0.4 * H;
            int cw = (int) Math.max(cLine.width * 3, 0.15 * H);
            leftBox = box(cLine, -d, cw);
            rightBox = box(cLine, 0, cw);
            // The white crop goes d right of cLine when cLine's centre plus 1.5 d stays inside the
            // paper, else 2 d left. With width 300 and d 40, centre 200 puts it at 240 and centre
            // 280 puts it at 200.
            wbBox = box(cLine, cLine.x + cLine.width / 2.0 + 1.5 * d < paperBox.width ? d : -2 * d, cw);
            Rect all = new Rect(0, 0, paperBox.width, paperBox.height);
            // A left or white crop off the paper means the cassette is cut off.
            if (!inside(leftBox, all) || !inside(wbBox, all)) {
                return null;
            }
            double whiteGray = Core.mean(gray.submat(wbBox)).val[0];
            // Negative when the darkest pixel of the left crop is less than 25 gray levels below
            // the white crop's mean, e.g. 180 against 200.
            negative = whiteGray - Core.minMaxLoc(gray.submat(leftBox)).minVal < 25;
            paperType = mark == 'g' ? 3 : mark == 'b' ? 4 : mark == 'r' ? 6
                    : requested >= 3 ? requested : 5;
            score = 100;
            // Crops are in paperBox coordinates until they are shifted here into roiRot ones for
            // crop().
            offset(leftBox);
            offset(rightBox);
            offset(wbBox);
        }
        // Empty in the line branch and when neither pads nor lines matched.
        return points;
    }

    /**
     * Fits an even pitch to the seen pads, fills in the unseen slots and adds the reference
     * points; returns null if the white reference falls off the paper.
     */
    private List<Point> padRow(List<Rect> pads, int mark, List<Point> points) {
        pads.sort((a, b) -> a.x - b.x);
        double[] cx = new double[pads.size()], cy = new double[pads.size()];
        double minStep = Double.MAX_VALUE, side = 0;
        for (int i = 0; i < pads.size(); i++) {
            cx[i] = pads.get(i).x + pads.get(i).width / 2.0;
            cy[i] = pads.get(i).y + pads.get(i).height / 2.0;
            side += pads.get(i).height;
            // minStep, the smallest centre gap, is taken as one slot.
            if (i > 0) minStep = Math.min(minStep, cx[i] - cx[i - 1]);
        }
        side /= pads.size();
        // pitch: the mean of the steps that are one slot long
        double sum = 0;
        int n = 0;
        for (int i = 1; i < cx.length; i++) {
            // Each gap counts as round(gap / minStep) slots, and pitch is the span over the slot
            // count. Centres 10, 30, 70 and 90 give gaps 20, 40 and 20, so slots 1, 2 and 1 and a
            // pitch of 80 / 4 = 20; that makes 5 slots, with the one at 50 unseen.
            double slots = Math.round((cx[i] - cx[i - 1]) / minStep);
            sum += cx[i] - cx[i - 1];
            n += (int) slots;
        }
        double pitch = sum / n;
        int slots = n + 1;
        int last = cx.length - 1;
        // Vertical drift per slot, for a row that is not quite level.
        double y0 = cy[0], dy = (cy[last] - cy[0]) / Math.max(1, n);
        // the handle is the longer blank end; pad 0 is the farthest from it
        boolean handleLeft = cx[0] > paperBox.width - cx[last];
        int extra = slots == 11 ? 2 : 1;
        // Points run past the row onto the handle: 11 slots get two more (the next slot and the
        // white reference), other counts get one. With the handle on the left, s counts down from
        // the right, so pad 0 is the rightmost and the extra points fall left of the first seen
        // pad.
        for (int i = 0; i < slots + extra; i++) {
            int s = handleLeft ? slots - 1 - i : i;
            points.add(new Point(paperBox.x + cx[0] + s * pitch, paperBox.y + y0 + s * dy));
        }
        Point white = points.get(points.size() - 1);
        // The white reference square must lie inside the paper, otherwise the paper counts as cut
        // off.
        if (!inside(square(white, side), paperBox)) {
            points.clear();
            return null;
        }
        paperHeight = (int) Math.round(side);
        // The share of slots with a seen pad: 12 of 14 gives 86.
        score = (int) Math.round(100.0 * pads.size() / slots);
        if (slots == 11) {
            paperType = 1;
        } else if (slots == 14 || slots == 4) {
            paperType = 2;
            paperColor = slots == 4 ? 3 : mark == 'g' ? 1 : mark == 'o' ? 4 : mark == 'b' ? 5 : 2;
            points.add(new Point(0, 0));
        } else {
            // Any other slot count gives no points, and paperType stays 0.
            points.clear();
        }
        return points;
    }

    /**
     * Takes OpenCV's 0 to 180 hue. Returns 'r', 'o', 'g' or 'b' as an int, or 0 for no mark,
     * saturation under 60, or a hue from 25 to 35. Hues from 135 up count as red, as do those
     * under 8.
     */
    private static int hueClass(Scalar hsv) {
        if (hsv == null || hsv.val[1] < 60) return 0;
        double h = hsv.val[0];
        return h < 8 || h > 160 ? 'r' : h < 25 ? 'o' : h < 35 ? 0 : h < 85 ? 'g' : h < 135 ? 'b' : 'r';
    }

    /**
     * A box width wide, centred dx from the line's centre, with the line's own top and height.
     */
    private Rect box(Rect line, double dx, int width) {
        return new Rect((int) (line.x + line.width / 2.0 + dx - width / 2.0), line.y, width, line.height);
    }

    /**
     * Shifts the rectangle in place.
     */
    private void offset(Rect r) {
        r.x += paperBox.x;
        r.y += paperBox.y;
    }

    /**
     * A square a quarter of side wide (at least 1) centred on c: side 40 gives 10 by 10 starting
     * at c minus 5.
     */
    private static Rect square(Point c, double side) {
        int s = (int) Math.max(1, 0.25 * side);
        return new Rect((int) (c.x - s / 2.0), (int) (c.y - s / 2.0), s, s);
    }

    /**
     * Edges may touch.
     */
    private static boolean inside(Rect r, Rect in) {
        return r.x >= in.x && r.y >= in.y && r.x + r.width <= in.x + in.width && r.y + r.height <= in.y + in.height;
    }

    /**
     * Disjoint rectangles give a zero width or height rather than a negative one.
     */
    private static Rect intersect(Rect a, Rect b) {
        int x = Math.max(a.x, b.x), y = Math.max(a.y, b.y);
        int x2 = Math.min(a.x + a.width, b.x + b.width), y2 = Math.min(a.y + a.height, b.y + b.height);
        return new Rect(x, y, Math.max(0, x2 - x), Math.max(0, y2 - y));
    }

    /**
     * Returns null when the mask has no contour; ties keep the first one found.
     */
    private static MatOfPoint largest(Mat mask) {
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(mask, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        MatOfPoint best = null;
        for (MatOfPoint c : contours) {
            if (best == null || Imgproc.contourArea(c) > Imgproc.contourArea(best)) best = c;
        }
        return best;
    }

    public int GetPaperType() {
        return paperType;
    }

    /**
     * After a pad row this is the mean pad side, not the paper's height.
     */
    public int GetPaperHeight() {
        return paperHeight;
    }

    public int GetScore() {
        return score;
    }

    public int GetPaperColor() {
        return paperColor;
    }

    public boolean IsNegative() {
        return negative;
    }

    /** Sharpness of the paper: the variance of its Laplacian. */
    public double GetDefinition() {
        // Empty until a frame has passed the paper search.
        if (roiRot.empty()) return 0;
        Mat gray = new Mat(), lap = new Mat();
        Imgproc.cvtColor(roiRot.submat(paperBox), gray, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.Laplacian(gray, lap, CvType.CV_64F);
        MatOfDouble mean = new MatOfDouble(), std = new MatOfDouble();
        Core.meanStdDev(lap, mean, std);
        return std.toArray()[0] * std.toArray()[0];
    }

    /**
     * A null box leaves the target Mat as it was.
     */
    private void crop(Rect r, long addr) {
        if (r != null) roiRot.submat(r).copyTo(mat(addr));
    }

    public void GetLeftImg(long addr) {
        crop(leftBox, addr);
    }

    public void GetRightImg(long addr) {
        crop(rightBox, addr);
    }

    public void GetWbImg(long addr) {
        crop(wbBox, addr);
    }

    public void GetPaperImg(long addr) {
        crop(paperBox, addr);
    }

    /**
     * pos: 2 x 16 int32 (x row, y row); rgb: RGBA image; out: 16 x 6 float, filled with H, S, V (full range)
     * and L, a, b of the mean colour of a small square around each point (zeros for points off the image).
     */
    public void GetHsvLabVals(long pos, long rgb, long out) {
        // pos has 2 rows, x then y, unlike GetPosition's xy, whose first row holds the count.
        Mat p = mat(pos), img = mat(rgb), res = mat(out);
        int[] xy = new int[(int) p.total()];
        p.get(0, 0, xy);
        // Half the square side: a 1080 by 1920 image gives 18, so a 37 by 37 square; at least 2.
        int half = Math.max(2, Math.min(img.cols(), img.rows()) / 60);
        Rect all = new Rect(0, 0, img.cols(), img.rows());
        for (int i = 0; i < res.rows(); i++) {
            float[] row = new float[6];
            // Rows past pos's columns, and squares that reach off the image, stay zero.
            Rect r = i < p.cols() ? new Rect(xy[i] - half, xy[i + p.cols()] - half, 2 * half + 1, 2 * half + 1) : null;
            if (r != null && inside(r, all)) {
                Scalar m = Core.mean(img.submat(r));
                // The mean colour is packed into one 8-bit pixel so cvtColor can convert it;
                // HSV_FULL spreads hue over 0 to 255.
                Mat px = new Mat(1, 1, CvType.CV_8UC3, new Scalar(m.val[0], m.val[1], m.val[2]));
                Mat hsv = new Mat(), lab = new Mat();
                Imgproc.cvtColor(px, hsv, Imgproc.COLOR_RGB2HSV_FULL);
                Imgproc.cvtColor(px, lab, Imgproc.COLOR_RGB2Lab);
                double[] a = hsv.get(0, 0), b = lab.get(0, 0);
                row = new float[]{(float) a[0], (float) a[1], (float) a[2], (float) b[0], (float) b[1], (float) b[2]};
            }
            // res must be CV_32F to take a float row.
            res.put(i, 0, row);
        }
    }
}

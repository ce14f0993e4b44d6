/*
 * Drives per-frame test-strip analysis: each analysis call runs ImageLocation.LocationProc, reads
 * a status code from the fourth component of the returned scalar, and routes a located strip to an
 * 11-item, 14-item or ovulation path that gathers samples and reports through the ImageAnalyzer
 * callbacks. Status codes, exposure resets and a one-minute timeout travel as Messages to a
 * Handler, which forwards them to the analyzer or switches mStatus to TIME_OUT. Call order:
 * construct, setImageAnalyzer, start, then analysis per frame, and stop to release the Mats and
 * cancel the timer.
 */
package com.alvorio;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.alvorio.algorithm.UdoctorAlgorithm;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import com.alvorio.core.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ControlStrategy {

    /**
     * After an analysis call this is the very Mat that LocationProc returns, not a separate copy.
     */
    private Mat resultMat;//调用算法输出的Mat
    private Mat roiMat;//调用算法输出的Mat
    private Mat mtestMat;
    private Mat rawMat;

    private ArrayList<Point> positionPoint;//定位算法 输出的中间参数
    private final String TAG = "opencv";
    /**
     * value and positionPoint are reused as out-parameters of LocationProc: the four components
     * are overwritten and the point list is cleared and refilled on every call, and val[3] holds
     * the location status code.
     */
    private Scalar value;//定位算法 输出的中间参数
    private int mMaxExposureCompensation = 0;
    private int mCurrentExposureCompensation = 0;
    private final int EXPOSURE_NOT_SUPPORT = 0;

    private final int FOUNDED = 0;
    private final int OV_NOT_FOUNDED = 100; // 100表示 没有找到OV 的点
    private final int PIC_CLEAR = 99;// 99表示 photo is not clear。

    private final int RGBMINVALUE = 120;
    private final int RGBMAXVALUE = 250;
    private double mRgbValue = 0;


    public final int TIME_OUT = 0;//超时
    public final int TIME_NORMAL = 1;//正常
    /**
     * Changed to TIME_OUT only by the handler when the timer message arrives; it is passed to
     * every analyzer callback that takes a state, and after the timeout the 11-item path reports
     * without its confidence gate.
     */
    private int mStatus = TIME_NORMAL;//状态表示

    private final int HANDLER_MSG_CODE_TIMER = 0;
    private final int HANDLER_MSG_CODE_EXPOSURE = 1;
    private final int HANDLER_MSG_CODE_ERROR = 2;

    /**
     * 60 000 ms; the task fires once, this long after start.
     */
    private final int DELAYS = 1000 * 60;

    private Timer mTimer;
    private TimerTask mTimerTask;
    private Handler mHandler;

    private Bitmap mShowBitmap;

    private final int MCOUNTER_NUM = 50; //50次
    private final int NCOUNTER_NUM = 5; //5次
    /**
     * Number of 14-item samples collected before the accumulated list is reported.
     */
    private final int FCOUNTER_NUM = 15;
    private int fCounter = 0;
    private int mCounter = 0;
    private int nCounter = 0;


    private final int CONFIDENCE_HIGH = 90;
    private final int CONFIDENCE_MINDDLE = 50;
    private final int CONFIDENCE_LOW = 25;
    private final int CONFIDENCE_ZERO = 0;
    private int mCondfidence = CONFIDENCE_ZERO;

    private final int mIndexOV = 0;
    private final int mIndexOVzero = 0;
    private final int mIndexOVone = 0;
    private final int mIndexOVtwo = 0;
    private final int mIndexOVthree = 0;
    private final int mIndexOVfour = 0;
    private final int mIndexOVfive = 0;
    private final int mIndexOVsix = 0;
    private final int mIndexOVseven = 0;
    private final int mIndexOVeight = 0;
    private final int mOV_NUM = 7;
    private final int[] mIdexsOVArray = new int[mOV_NUM];
    /**
     * One row per ovulation sample; ovcounter picks the row, and each row is replaced by a copy of
     * the algorithm's array rather than written in place.
     */
    private final float[][] atts3_54 = new float[7][54];

    private ImageAnalyzer mAnalyzer;
    private ImageLocation.PaperType mPaperType = ImageLocation.PaperType.Type_Unknown;
    private final UdoctorAlgorithm mUdoctorAlgorithm;
    private final ImageLocation imageLocation;
    /**
     * Grows by one entry per collected 14-item sample and is handed whole to handler14items.
     */
    private final List<List<float[]>> hsvLabResultArray;

    private int ovcounter = 0;

    long startTime;
    long startTime0;

    /**
     * Allocates the working Mats and out-parameters and arms the timeout; roiMat starts at the ROI
     * size with four 8-bit channels. The single TimerTask is scheduled here and stop cancels the
     * Timer, so start may be called only once per instance, or Timer.schedule throws
     * IllegalStateException.
     */
    public void start(Rect roiRect) {

        resultMat = new Mat();
        positionPoint = new ArrayList<>();

        value =new Scalar(0,0,0,0);
        roiMat = new Mat(roiRect.height, roiRect.width, CvType.CV_8UC4);
        mTimer.schedule(mTimerTask, DELAYS);
        mtestMat = new Mat();
        rawMat = new Mat();
    }


    /**
     * Once analysis has run, resultMat is ImageLocation's own result Mat, so releasing it here
     * also releases the buffer ImageLocation reuses.
     */
    public void stop() {
        nCounter = 0;
        if (null != resultMat) {
            resultMat.release();
        }

        if (null != roiMat) {
            roiMat.release();
        }

        if (null != rawMat) {
            rawMat.release();
        }
        if (null != mTimer) {
            mTimer.cancel();
        }
    }

    public void setMaxExposureCompensation(final int maxExposureCompensation) {
        mMaxExposureCompensation = maxExposureCompensation;
    }

    public void setImageAnalyzer(ImageAnalyzer analyzer) {
        mAnalyzer = analyzer;
    }

    /**
     * Handles one frame: locates the strip in rgab within roiRect, then acts on the status code.
     * Zero means located and the detected paper type picks the analysis path; a positive code goes
     * to the analyzer as is; a negative code counts toward an exposure reset. The mPaperType
     * parameter shadows the field and is only passed to LocationProc. The returned Mat is
     * overwritten by the next call.
     */
    public Mat analysis(Mat rgab, Rect roiRect, ImageLocation.PaperType mPaperType, UrineCheck urineCheck) {
        resultMat = imageLocation.LocationProc(rgab, roiRect, true, mPaperType, value, positionPoint, roiMat);
        // The code arrives as a double and is truncated; for example 100.0 becomes OV_NOT_FOUNDED
        // and takes the positive branch below.
        int is_found_point = (int) value.val[3];
        if (is_found_point == FOUNDED) {
            // Mean of the first three components, e.g. (120 + 130 + 140) / 3.0 = 130.0; it is only
            // logged.
            mRgbValue = (value.val[0] + value.val[1] + value.val[2])/3.0;
            Log.d(TAG,"rgbValue: " + mRgbValue );
            if(nCounter == 1){
                startTime0 = System.currentTimeMillis();
            }

            ImageLocation.PaperType paperType;
            paperType = imageLocation.GetPaperType();

            if (ImageLocation.PaperType.Type_Unknown != paperType) {
                if(paperType == ImageLocation.PaperType.Type_11i || paperType == ImageLocation.PaperType.Type_14i){
                    analysisImage(rgab,roiMat,positionPoint,imageLocation.GetPaperHeight(),paperType,imageLocation.GetScore(),urineCheck);
                }else if(paperType == ImageLocation.PaperType.Type_Ovulation_Green || paperType == ImageLocation.PaperType.Type_Early_Pregnancy || paperType == ImageLocation.PaperType.Type_Mau ){
                    Log.d(TAG, "enter  OV");
                    analysisOVImageWeb(imageLocation.GetLeftImg(),imageLocation.GetRightImg(),imageLocation.GetWbImg(),paperType,rgab,roiRect);
                }else{
//                    UNKNOWN paper
                    Message msg = new Message();
                    msg.what = HANDLER_MSG_CODE_ERROR;
                    msg.arg2 = PIC_CLEAR;
                    mHandler.sendMessage(msg);
                }
            }else
            {
//                UNKNOWN paper
                Message msg = new Message();
                // A location with no recognised type gets the same PIC_CLEAR code as an
                // unsupported type.
                msg.what = HANDLER_MSG_CODE_ERROR;
                msg.arg2 = PIC_CLEAR;
                mHandler.sendMessage(msg);
            }
        }
        else{
            if(is_found_point > 0 ){
//                图像消息发给handle
                Message msg = new Message();
                msg.what = HANDLER_MSG_CODE_ERROR;
                // arg2 carries the raw positive code; since what is HANDLER_MSG_CODE_ERROR, the
                // handler passes it to handlerMessage.
                msg.arg2 = (int)value.val[3];
                mHandler.sendMessage(msg);
            }
            else if (EXPOSURE_NOT_SUPPORT != mMaxExposureCompensation) {
                // The pre-increment makes the test first pass on the 51st unlocated frame while
                // compensation is supported; mCounter is cleared only when a reset message is
                // sent.
                if (MCOUNTER_NUM < ++mCounter) {
                    if (EXPOSURE_NOT_SUPPORT != mCurrentExposureCompensation) {
                        mCurrentExposureCompensation = 0;
                        Message msg = new Message();
                        msg.what = HANDLER_MSG_CODE_EXPOSURE;
                        msg.arg1 = mCurrentExposureCompensation;
                        mHandler.sendMessage(msg);
                        mCounter = 0;
                    }
                }
            }
        }

        return resultMat;
    }

    /**
     * Runs location on a whole Bitmap instead of a camera ROI, using the paper type found by the
     * previous call as the hint and storing the newly found one. It relies on mtestMat, value and
     * positionPoint, which start allocates.
     */
    public Mat analysisTest(Bitmap bitmap,byte[] rgab) {

        Utils.bitmapToMat(bitmap,mtestMat);

        resultMat = imageLocation.LocationProc(mtestMat, new Rect(0,0,mtestMat.width(),mtestMat.height()), true, mPaperType, value, positionPoint, roiMat);
        mPaperType = imageLocation.GetPaperType();
        int is_found_point = (int) value.val[3];
        return resultMat;
    }

    /**
     * Collects seven ovulation samples and reports on the following call: calls with ovcounter 0
     * to 6 each store one row and post status FOUNDED, and the eighth resets ovcounter, logs all
     * rows, renders the paper image and calls handlerOVAndhHCG with the seven rows. The eighth
     * frame's own images are not analysed. Any exception is only logged.
     */
    public void analysisOVImageWeb( Mat leftImg,Mat rightImg,Mat wbImgMat, ImageLocation.PaperType paperType,Mat mat,Rect rect) {
        try {
            if(ovcounter < 7){
                mUdoctorAlgorithm.getIndexOfOvulation(leftImg,rightImg,wbImgMat,paperType);
                // clone stores a copy, so this row does not depend on the array the algorithm
                // returned.
                atts3_54[ovcounter] = mUdoctorAlgorithm.getOVAndHCGAttsValues().clone();

                ovcounter++;
                Message msg = new Message();
                msg.what = HANDLER_MSG_CODE_ERROR;
                // FOUNDED is 0, so after each stored sample the analyzer receives
                // handlerMessage(mStatus, 0).
                msg.arg2 = FOUNDED;
                mHandler.sendMessage(msg);
            }else{
                 ovcounter = 0;

                StringBuilder  atts = new StringBuilder();
                atts.append("atts3_54 value: ");
                atts.append(atts3_54[0][0] + " ");
                atts.append(atts3_54[1][1] + " ");
                atts.append(atts3_54[2][53] + " ");
                atts.append(atts3_54[0][49] + " ");
                atts.append(atts3_54[1][45] + " ");
                Log.d(TAG, atts.toString());
                atts.setLength(0);
                for(int r = 0; r < 7 ; r++)
                {
                    atts.append("row ");
                    atts.append(r);
                    atts.append(" : ");
                    for(int c = 0; c < 54 ;c++)
                    {
                        atts.append(atts3_54[r][c]);
                        atts.append(",");

                    }
                    Log.d(TAG, "inner ov hcg :" + atts.toString());
                    atts.setLength(0);
                }

                // paperMat is ImageLocation's shared Mat, refilled by GetPaperImg and converted
                // into a new ARGB_8888 bitmap of the same size.
                Mat paperMat = imageLocation.GetPaperImg();
                mShowBitmap = Bitmap.createBitmap(paperMat.width(), paperMat.height(),
                        Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(paperMat, mShowBitmap);

                // Any other type keeps id 0; only Early_Pregnancy, Ovulation_Green and Mau reach
                // this method from analysis.
                int paperId = 0;
                if(paperType == ImageLocation.PaperType.Type_Early_Pregnancy)//早期妊娠
                    paperId = 0;
                else if(paperType == ImageLocation.PaperType.Type_Ovulation_Green)//green card
                    paperId = 1;
                else if(paperType == ImageLocation.PaperType.Type_Mau)
                    paperId = 4;
                // 1 when the strip is negative, otherwise 0 (sent as "isnegative").
                int  progress =(imageLocation.IsNegative())?1:0 ;
                mAnalyzer.handlerOVAndhHCG(mShowBitmap,roiMat,atts3_54,paperId,progress,mStatus);
            }
        } catch (Exception e) {
            Log.d(TAG, "analysisOVImage error:" + e.getMessage());
        }
    }


    /**
     * Type_11i goes to the 11-item path and every other type to the 14-item path, which is also
     * the only one that receives rgba and score.
     */
    public void analysisImage(Mat rgba, Mat roi,ArrayList<Point> point, int paperHeight, ImageLocation.PaperType paperType, int score, UrineCheck urineCheck) {

        if(paperType == ImageLocation.PaperType.Type_11i){
            analysisImage11Items(roi, paperType, point,paperHeight,urineCheck);
        }else{
            analysisImage14ItemsWeb(rgba, roi, paperType, point, paperHeight, score, urineCheck);
        }
    }

    /**
     * Collects hsv/lab samples from frames whose location score is at least 90 and then reports
     * them; frames below 90 only rebuild the paper bitmap. Any exception, including too few
     * entries in a sample, is logged by the catch below.
     */
    public void analysisImage14ItemsWeb(Mat rgba, Mat roi, ImageLocation.PaperType paperType,ArrayList<Point> point, int paperHeight, int score, UrineCheck urineCheck){

        try {

            Mat paperMat = imageLocation.GetPaperImg();
            mShowBitmap = Bitmap.createBitmap(paperMat.width(), paperMat.height(),Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(paperMat, mShowBitmap);

            Log.d(TAG,"add");

            if(score >= 90){
                if(fCounter == 0){
                    startTime = System.currentTimeMillis();
                }
                // The post-increment compares the old count, so frames counted 0 to 14 are sampled
                // (15 in all), and from the 16th qualifying frame on each call reports the
                // accumulated list instead.
                if(fCounter++ <FCOUNTER_NUM) {
                    List<float[]> hsvLabResult = urineCheck.GetHsvLabVals(point, roi);
                    Log.d(TAG, "urineAnarly: 14hsvlab" + hsvLabResult.get(0).toString());

                    // For paper colour 2 each sample is also checked against fixed references
                    // before being kept; the sample must hold at least 14 entries or get throws.
                    if(imageLocation.GetPaperColor() == 2){
                        // relative deviation of each pad's first value from its reference
                        float total = 0;
                        // Example: a first value of 100 for entry 0 adds |100 - 83.3875| / 83.3875
                        // ≈ 0.199; an exact match on all fourteen entries gives 0.
                        total += (float) Math.abs(hsvLabResult.get(0)[0] - 83.3875) / 83.3875;
                        total += (float) Math.abs(hsvLabResult.get(1)[0] - 23.45) / 23.45;
                        total += (float) Math.abs(hsvLabResult.get(2)[0] - 22.625) / 22.625;
                        total += (float) Math.abs(hsvLabResult.get(3)[0] - 22.45) / 22.45;
                        total += Math.abs(hsvLabResult.get(4)[0] - 23.0F) / 23.0F;
                        total += (float) Math.abs(hsvLabResult.get(5)[0] - 15.837) / 15.837;
                        total += (float) Math.abs(hsvLabResult.get(6)[0] - 24.625) / 24.625;
                        total += (float) Math.abs(hsvLabResult.get(7)[0] - 21.65) / 21.65;
                        total += (float) Math.abs(hsvLabResult.get(8)[0] - 16.525) / 16.525;
                        total += (float) Math.abs(hsvLabResult.get(9)[0] - 26.25) / 26.25;
                        total += (float) Math.abs(hsvLabResult.get(10)[0] - 21.75) / 21.75;
                        total += (float) Math.abs(hsvLabResult.get(11)[0] - 25.337) / 25.337;
                        total += (float) Math.abs(hsvLabResult.get(12)[0] - 11.962) / 11.962;
                        total += (float) Math.abs(hsvLabResult.get(13)[0] - 94.812) / 94.812;
                        Log.d(TAG, "total : divration:" + total );
                        // A summed deviation below 3 posts code 80 through the error channel; the
                        // sample is kept whether or not the message is sent.
                        if(total < 3){
                            Message msg = new Message();
                            msg.what = HANDLER_MSG_CODE_ERROR;
                            msg.arg2 = 80;
                            mHandler.sendMessage(msg);
                        }
                    }
                    hsvLabResultArray.add(hsvLabResult);
                }else{
                    // Both durations are only logged; startTime is taken at the first qualifying
                    // frame.
                    long endTime = System.currentTimeMillis();
                    long usedTime = (endTime - startTime); //计算程序运行时间
                    Log.d(TAG,"五次算法出结果运行时间： " +usedTime + "ms" );
                    usedTime = (endTime - startTime0); //计算程序运行时间
                    Log.d(TAG,"第一次定位到五次算法出结果运行时间： " +usedTime + "ms" );

                    System.out.println("程序运行时间： "+(endTime - startTime) + "ms");
                    // The paper colour is the one from the most recent location.
                    mAnalyzer.handler14items(mShowBitmap,roi,hsvLabResultArray,imageLocation.GetPaperColor());
                }
            }

        }catch (Exception e){
            Log.d(TAG, "postion error:" + e.getMessage());
        }
    }



    /**
     * Runs the 11-item algorithm on the ROI Mat, whose results are written into resultDatas and
     * turned into JSON. A non-zero error code is posted to the handler; the result is delivered
     * only when confidence is at least 90 before the timeout, and on every call after it.
     */
    private void analysisImage11Items(Mat mat, ImageLocation.PaperType paperType, ArrayList<Point> point, int paperHeight, UrineCheck urineAnarly){
        //11i
        int[] resultDatas = new int[11];
        UdoctorAlgorithm.Udoctor11AlgorithmType algorithmLW = UdoctorAlgorithm.Udoctor11AlgorithmType.LiuWei11;
        UdoctorAlgorithm.Udoctor14AlgorithmType algorithmML = UdoctorAlgorithm.Udoctor14AlgorithmType.MachineLearning14;
        mUdoctorAlgorithm.resultOfMat(mat,paperType, algorithmLW, algorithmML, point, paperHeight,resultDatas);
        mCondfidence = mUdoctorAlgorithm.get11ItemsConfidence();
        JSONObject jsonObject = mUdoctorAlgorithm.get11ItemsJsonResult(resultDatas);
        mShowBitmap = mUdoctorAlgorithm.getPositionBitmap();
        Message msg = new Message();
        msg.what = HANDLER_MSG_CODE_ERROR;
        msg.arg2 = mUdoctorAlgorithm.getErrorCode();
        if(0 != msg.arg2) {
            mHandler.sendMessage(msg);
        }
        if(TIME_NORMAL == mStatus){
            if(mCondfidence >= CONFIDENCE_HIGH){
                    mAnalyzer.resultOfBitmapAndJson(mShowBitmap,roiMat,jsonObject,mStatus);
            }
        }else if(TIME_OUT == mStatus){
                mAnalyzer.resultOfBitmapAndJson(mShowBitmap,roiMat,jsonObject,mStatus);
        }
    }


    /**
     * Builds the one-shot timeout task and the Handler that carries all status messages. The
     * TimerTask runs on the Timer's own thread and only posts a message, so mStatus is written on
     * the Handler's thread. Handler() binds to the Looper of the thread that constructs
     * ControlStrategy, which must therefore have one.
     */
    private void initTimer() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = HANDLER_MSG_CODE_TIMER;
                mHandler.sendMessage(msg);
            }
        };

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (HANDLER_MSG_CODE_TIMER == msg.what) {
                    mStatus = TIME_OUT;
                } else if (HANDLER_MSG_CODE_ERROR == msg.what) {
                    // mAnalyzer must already be set; arg2 carries failure codes as well as 0 after
                    // ovulation samples and 80 from the 14-item check.
                    mAnalyzer.handlerMessage(mStatus,msg.arg2);
                } else if (HANDLER_MSG_CODE_EXPOSURE == msg.what) {
                    mAnalyzer.setExposureCompensationCompensation(msg.arg1);
                }
            }
        };
    }


    /**
     * Callbacks by which results, status codes and exposure requests leave this class;
     * handlerMessage and setExposureCompensationCompensation run on the Handler's thread, the
     * other three on the thread that calls analysis.
     */
    public interface ImageAnalyzer {

        void setExposureCompensationCompensation(final int value);
        void resultOfBitmapAndJson(Bitmap bitmap,Mat mat,JSONObject jsonObject,int status);
        void handlerMessage(int  state,int errorCode);
        void handlerOVAndhHCG(Bitmap bitmap,Mat roi,float mIdexes[][],int paperId,int progress,int state);
        void handler14items(Bitmap bitmap ,Mat roi,List<List<float[]>> hsvLabLists,int paperColor);

    }

    /**
     * The timer and handler are built first, then the algorithm, locator and sample list; start
     * must still run before analysis, because the working Mats and out-parameters are created
     * there.
     */
    public ControlStrategy() {
        initTimer();
        mUdoctorAlgorithm = new UdoctorAlgorithm();
        imageLocation = new ImageLocation();
        hsvLabResultArray = new ArrayList<>();
    }
}

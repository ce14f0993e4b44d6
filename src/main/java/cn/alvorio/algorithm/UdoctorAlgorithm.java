/*
 * Sends one OpenCV frame of a test card to one of two analysers and keeps what that run produced
 * for later getters. resultOfMat routes the 11-item paper type to the UrineCheck instance and
 * every other type to the 14-item classifier. Each branch stores an error code and a position
 * bitmap, so the getters return only the state left by the most recent run and belong after
 * resultOfMat. Ovulation and HCG work is delegated to a separate classifier, and two builders wrap
 * an index into a JSON reply.
 */
package cn.alvorio.algorithm;

import android.graphics.Bitmap;
import android.util.Log;

import com.alvorio.ImageLocation;
import com.alvorio.classifiers.UdoctorClassifier14items;
import com.alvorio.classifiers.UdoctorClassifiers;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import com.alvorio.core.Utils;
import com.alravik.urinecheck.UrineCheck;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UdoctorAlgorithm {
    /**
     * Holds the last reply from get11ItemsJsonResult; when that call throws, the previous reply,
     * or null before any success, is returned again.
     */
    private JSONObject mJsonResult;
    /**
     * Written by whichever branch ran last; a branch that throws leaves the previous value in
     * place.
     */
    private int mErrorCode;
    /**
     * Only the 11-item branch updates this, so after a 14-item run it still holds the earlier
     * confidence, or 0.
     */
    private int m11ItemsConfidence;

    private final UdoctorClassifiers mClassifiers = new UdoctorClassifiers();//ov ,hcg

    private final UdoctorClassifier14items mClassifiers14items = new UdoctorClassifier14items(); //14items

    private final UrineCheck mUrineCheck = new UrineCheck(); //尿检卡11items
    private Bitmap mPositionBitmap;
    /**
     * Starts as an empty Mat and is replaced only by the 14-item branch.
     */
    private Mat rawImage = new Mat();

    public enum Udoctor11AlgorithmType {
        LiuWei11(""),
        YuJianghua11("");
        private final String _name;
        private final int _index;

        Udoctor11AlgorithmType(String name) {
            _name = name;
            // The index follows declaration order, so LiuWei11 is 0 and YuJianghua11 is 1.
            _index = ordinal();
        }

        public int index(){
            return _index;
        }

        public String typeName(){
            return _name;
        }
    }
    public enum Udoctor14AlgorithmType {
        MachineLearning14("machineLearing"),//机器学习
        Alravik14("alravik");
        private final String _name;
        private final int _index;

        Udoctor14AlgorithmType(String name) {
            _name = name;
            _index = ordinal();
        }

        public int index(){
            return _index;
        }

        public String typeName(){
            return _name;
        }
    }

    public UdoctorAlgorithm() {
    }

    /**
     * Only paperType chooses the branch: Type_11i goes to UrineCheck, and any other value, null
     * included, goes to the 14-item classifier. False means the chosen analyser threw; analysis
     * errors that do not throw are read through getErrorCode instead.
     */
    public boolean resultOfMat(Mat mrgba, ImageLocation.PaperType paperType, Udoctor11AlgorithmType udoctor11AlgorithmType,
                               Udoctor14AlgorithmType udoctor14AlgorithmType, ArrayList<Point> arrLoc,
                               int corlorblocks, int[] color) {
        if (paperType == ImageLocation.PaperType.Type_11i) {
            return resultOf11itemsYuJianhuaAlgorithm(mrgba, arrLoc, corlorblocks, color);
        } else {
            return resultOf14itemsMachineLearingAlgorithm(mrgba, arrLoc, corlorblocks, color);
        }
    }

    public float[] getOVAndHCGAttsValues() {
        return mClassifiers.getAttsValues();
    }

    public int getIndexOfOvulation(Mat mRgba, Mat segmentation, Mat cardRgb, ImageLocation.PaperType paperType) {
        return mClassifiers.getIndexOfOvulationClassifier(mRgba, segmentation, cardRgb, paperType);
    }

    /**
     * Status is "0" whatever the index; a JSONException is only printed, so the object may come
     * back partly filled.
     */
    public JSONObject getResultOfOvulation(int index) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", "0");
            result.put("message", "");
            result.put("project_id", "4");

            JSONObject data = new JSONObject();
            data.put("", "49");
            data.put("index", index);
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same shape as the ovulation reply, differing in project_id "3" and the data value.
     */
    public JSONObject getResultOfHCG(int index) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", "0");
            result.put("message", "");
            result.put("project_id", "3");

            JSONObject data = new JSONObject();
            data.put("", "50");
            data.put("index", index);

            result.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean resultOf11itemsYuJianhuaAlgorithm(Mat mrgba, ArrayList<Point> arrLoc, int corlorblocks, int[] color) {
        try {
            // The error code and position image are read from the same UrineCheck instance after
            // Run, so they describe this run only because Run completes first.
            m11ItemsConfidence = mUrineCheck.Run(mrgba, arrLoc, color, corlorblocks);
            mErrorCode = mUrineCheck.getErrorCode();
            mPositionBitmap = mUrineCheck.getPositionImage();
            return true;
        } catch (Exception e) {
            Log.d("opencv", "" + e.getMessage());
            return false;
        }
    }

    private boolean resultOf14itemsMachineLearingAlgorithm(Mat mrgba, ArrayList<Point> arrLoc, int corlorblocks, int[] color) {
        try {
            mClassifiers14items.getResultOf14items(mrgba, arrLoc, corlorblocks, color);
            // Cloned so later changes to the caller's Mat do not reach getRawMat.
            rawImage = mrgba.clone();
            // The bitmap takes the Mat's width and height so the conversion below has matching
            // dimensions.
            mPositionBitmap = Bitmap.createBitmap(mrgba.width(), mrgba.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mrgba, mPositionBitmap);
            mErrorCode = 0;
            return true;
        } catch (Exception e) {
            Log.d("opencv", "resultOf14itemsMachineLearingAlgorithm error:" + e.getMessage());
            return false;
        }
    }

    public Bitmap getPositionBitmap() {
        return mPositionBitmap;
    }

    public Mat getRawMat() {
        return rawImage;
    }

    public  int  getErrorCode(){
        return  mErrorCode;
    }
    public int  get11ItemsConfidence(){
        return  m11ItemsConfidence;
    }

    public JSONObject get11ItemsJsonResult(int[] color) {
        try {
            // Delegates to UrineCheck with the caller's colour array, so it reflects the last
            // 11-item run.
            mJsonResult = mUrineCheck.GetJSONOResult(color);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  mJsonResult;
    }
}

/*
 * Java side of a native inspection of a 14-item test strip. The caller first stages input, either
 * an image path or raw image bytes with a region of interest and detection method held in private
 * fields. The argument-less native Urine14Inspect then runs, and the error, result and resultStr
 * fields are read back afterwards. getResultString turns those into readable lines and refreshes
 * idStr, a JSON-like text, as a side effect. The byte-array Inspect also copies size, error and
 * positions into static fields shared by all instances.
 */
package com.example.administrator.cpptest;

import android.view.View;

public class OpenPic {
    static {
        try {
            System.loadLibrary("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public native int CallTest();

    public native void Urine14Inspect();


    /**
     * Static and shared by every instance; the byte-array Inspect overwrites the size, so 800 by
     * 600 holds only until its first call.
     */
    public static int s_imageWidth = 800;
    public static int s_imageHeight = 600;
    public static int s_roiX;
    public static int s_roiY;
    public static int s_roiWidth;
    public static int s_roiHeight;
    /**
     * Starts at -1 and is reset to -1 before each byte-array inspection, then set to the final
     * error after it.
     */
    public static int s_error = -1;
    /**
     * Replaced by clones of the instance arrays, so later writes to posXs or posYs do not reach
     * these copies.
     */
    public static int[] s_posXs = new int[20];
    public static int[] s_posYs = new int[20];


    public int resultNum = 0;
    /**
     * Twenty slots each, but the formatters read only indexes 0 to 13.
     */
    public int result[] = new int[20];
    public int posXs[] = new int[20];
    public int posYs[] = new int[20];
    public String path = "";
    public String resultStr[] = new String[20];

    /**
     * Maps codes 0 to 7 and -1 to fixed messages; any other code yields "Error".
     */
    public String GetErrorString() {
        String Error;
        switch (error) {
            case 0:
                Error = "";
                break;
            case 1:
                Error = "";
                break;
            case 2:
                Error = "";
                break;
            case 3:
                Error = "";
                break;
            case 4:
                Error = "";
                break;
            case 5:
                Error = "";
                break;
            case 6:
                Error = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                break;
            case 7:
                Error = "";
                break;
            case -1:
                Error = "";
                break;
            default:
                Error = "Error";
                break;
        }
        return Error;
    }

    public int type;

    // Set by the native inspection; 0 means success.
    public int error;

    public String idStr = null;

    /**
     * Records the input form of the last Inspect: 0 for a path, 1 for a byte array.
     */
    private int imageSource = 0;
    private byte[] img = null;
    private int width = 0;
    private int height = 0;
    private int roiX = 0, roiY = 0, roiW = 0, roiH = 0;

    private int detectMethod = 0;

    /**
     * Uses the path already stored; with an empty path nothing runs and error keeps its previous
     * value.
     */
    public void Inspect(View view) {
        imageSource = 0;
        if (!path.contentEquals("")) {
            Urine14Inspect();
            getResultString();
        }
    }

    /**
     * The path is stored even when empty, in which case the inspection is skipped. The string from
     * getResultString is discarded; its lasting effect is the refreshed idStr.
     */
    public void Inspect(String path) {
        imageSource = 0;
        this.path = path;
        if (!path.contentEquals("")) {
            Urine14Inspect();
            getResultString();
        }
    }

    public void Inspect(byte[] img, int width, int height, int roiX, int roiY, int roiW, int roiH,
                        int detectMethod) {
        // The native method takes no arguments, so every input is placed in fields before it is
        // called.
        s_imageWidth = width;
        s_imageHeight = height;
        imageSource = 1;
        this.img = img;
        this.width = width;
        this.height = height;
        this.roiX = roiX;
        this.roiY = roiY;
        this.roiW = roiW;
        this.roiH = roiH;
        this.detectMethod = detectMethod;


        // Resetting first means an inspection that leaves error untouched reads as -1 rather than
        // as the previous run's code.
        error = -1;
        s_error = error;
        Urine14Inspect();
        getResultString();

        s_error = error;
        // resultNum is 14 only when error is 0; for example, error 3 gives 0.
        if (error == 0) {
            resultNum = 14;
        } else {
            resultNum = 0;
        }

        s_posXs = posXs.clone();
        s_posYs = posYs.clone();
    }

    /**
     * idStr is rebuilt first, even when error is nonzero, so it always reflects the current result
     * array. On error only the message is returned; otherwise resultStr[0] to resultStr[13] each
     * become one line ending in CR LF, and a null entry shows as the text null through string
     * concatenation.
     */
    public String getResultString() {
        String resultString = "";
        //取ID编号
        idStr = getIDStr();

        if (error != 0) {
            resultString = GetErrorString();
            return resultString;
        }

        resultString += "";
        resultString += resultStr[0];
        resultString += "\r\n";
        resultString += "";
        resultString += resultStr[1];
        resultString += "\r\n";
        resultString += "";
        resultString += resultStr[2];
        resultString += "\r\n";
        resultString += "";
        resultString += resultStr[3];
        resultString += "\r\n";
        resultString += "";
        resultString += resultStr[4];
        resultString += "\r\n";
        resultString += "";
        resultString += resultStr[5];
        resultString += "\r\n";
        resultString += "";
        resultString += resultStr[6];
        resultString += "\r\n";
        resultString += "";
        resultString += resultStr[7];
        resultString += "\r\n";
        resultString += "";
        resultString += resultStr[8];
        resultString += "\r\n";
        resultString += "";
        resultString += resultStr[9];
        resultString += "\r\n";
        resultString += "";
        resultString += resultStr[10];
        resultString += "\r\n";
        resultString += "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
        resultString += resultStr[11];
        resultString += "\r\n";
        resultString += "";
        resultString += resultStr[12];
        resultString += "\r\n";
        resultString += "";
        resultString += resultStr[13];
        resultString += "\r\n";

        return resultString;
    }

    /**
     * Builds the text by concatenation rather than with a JSON library: a data array of 14 objects
     * whose index values come from result[0] to result[13], the first also carrying id 35. It then
     * appends a constant score of 80, project_id 2 and the numeric error as status.
     */
    private String getIDStr() {
        String ID = "";
        ID += "{\"data\": [{\"id\" : 35,";

        ID += "\"index\" :";
        ID += result[0];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[1];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[2];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[3];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[4];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[5];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[6];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[7];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[8];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[9];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[10];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[11];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[12];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[13];
        ID += "}";
        ID += "],";
        ID += "\"score\" : 80,";

        //检测项目
        ID += "\"project_id\" : 2,";

        ID += "\"message\" :";
        if (error == 0) {
            ID += "";
        } else {
            ID += "";
        }
        ID += "\"status\" :";
        ID += error;
        ID += "}";

        return ID;
    }

    /**
     * Same layout as getIDStr, but the parameter shadows the result field and status is fixed at
     * 0. The array needs at least 14 elements or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public String getResultJson(int result[]) {
        String ID = "";
        ID += "{\"data\": [{\"id\" : 35,";

        ID += "\"index\" :";
        ID += result[0];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[1];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[2];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[3];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[4];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[5];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[6];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[7];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[8];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[9];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[10];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[11];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[12];
        ID += "}";
        ID += ",";
        ID += "{";
        ID += "";
        ID += "\"index\" :";
        ID += result[13];
        ID += "}";
        ID += "],";
        ID += "\"score\" : 80,";

        //检测项目
        ID += "\"project_id\" : 2,";

        ID += "\"message\" :";
        ID += "";
        ID += "\"status\" :";
        ID += 0;
        ID += "}";

        return ID;
    }
}

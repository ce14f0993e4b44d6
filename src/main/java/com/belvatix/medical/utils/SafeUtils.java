/*
 * Builds request strings: MD5 hex digests of a scrambled password, of plain text and of a
 * timestamp signature, plus an encoded user id from the shared Globe.userid. Each digest method
 * returns an empty string if hashing or hex conversion throws.
 */
package com.belvatix.medical.utils;

import com.belvatix.medical.modle.Globe;

import java.security.MessageDigest;

public class SafeUtils {

    /**
     * Static and mutable, and getSign reads it on each call, so changing it changes every later
     * signature.
     */
    public static String channel = "android";

    public static String getMessage(String passWord) {
        // The string is reversed first, then digits are mapped to letters and other characters
        // pass unchanged. For example, "1203" becomes "3021", then "ADCF". The mapped letters are
        // never replaced again, so the order of the replaceAll chain does not matter.
        passWord = new StringBuffer(passWord).reverse().toString();
        passWord = passWord.replaceAll("3", "A").replaceAll("7", "B")
                .replaceAll("2", "C").replaceAll("0", "D").replaceAll("6", "E")
                .replaceAll("1", "F").replaceAll("9", "G").replaceAll("8", "H")
                .replaceAll("4", "I").replaceAll("5", "J");
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return HexDump.toHex(md5.digest(passWord.getBytes()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMD5(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return HexDump.toHex(md5.digest(text.getBytes()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSign(long timeStamp) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The first 18 characters are taken from positions 12 to 29 of the digest of salt plus
            // timestamp. The last 14 come from positions 12 to 25 of the digest of channel plus
            // timestamp, making 32 characters in total.
            String sign = HexDump.toHex(md5.digest(("SIGN_SALT_PLACEHOLDER" + timeStamp)
                    .getBytes()));
            sign = sign.substring(12, 30);
            sign += HexDump.toHex(md5.digest((channel + timeStamp).getBytes()))
                    .substring(12, 26);
            return sign;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A non-zero id is sent as id*2+8888, so id 5 becomes 8898.
     */
    public static int getUserId() {
        // 0 means no logged-in user and is sent unchanged
        if (Globe.userid == 0)
            return 0;
        else
            return Globe.userid * 2 + 8888;
    }

}

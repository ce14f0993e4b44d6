/*
 * Static helpers that split file names and paths on their last '.' or '/', map a path's extension
 * to a MIME type, and format byte counts as readable sizes. getMimeType relies on getExtensionName
 * for its lookup key. Both formatFileSize overloads share one switch, and SizeUnit.Auto picks the
 * unit from 1024-based thresholds.
 */
package com.zensaro.activity;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.belvatix.medical.utils.CommonUtil;

import java.util.Locale;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * 判断文件名是否包含扩展名
     */
    public static boolean hasExtentsion(String fileName) {
        // The name needs a dot that is not its last character. "a.txt" and ".bashrc" give true,
        // while "a." and "abc" give false. A null name throws.
        int point = fileName.lastIndexOf('.');
        return point > -1 && point < fileName.length() - 1;
    }

    /**
     * 获取文件名后缀
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                // Only the text after the last dot is returned, so "archive.tar.gz" gives "gz".
                // Null, empty, dotless or dot-ending names give "".
                return filename.substring(dot + 1);
            }
        }
        return "";
    }

    /**
     * 根据路径获取文件名
     */
    public static String getFileNameFromPath(String filePath) {
        if ((filePath != null) && (filePath.length() > 0)) {
            int index = filePath.lastIndexOf('/');
            if ((index > -1) && (index < (filePath.length() - 1))) {
                // "/sdcard/a.png" gives "a.png". A path ending in '/' or containing no '/' comes
                // back unchanged, and null stays null.
                return filePath.substring(index + 1);
            }
        }

        return filePath;
    }

    /**
     * 移除拓展名的文件名
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // Any dot qualifies, even a trailing one, so "a." gives "a" and "a.tar.gz" gives
            // "a.tar". A dotless name comes back unchanged.
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * 获取 type
     */
    public static String getMimeType(String filePath) {
        if(TextUtils.isEmpty(filePath))
        {
            return "";
        }
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = null;
        // Lowercasing lets "PHOTO.JPG" look up "jpg". If no extension is found, type stays null.
        String extension = getExtensionName(filePath.toLowerCase());
        if (!TextUtils.isEmpty(extension)) {
            type = mime.getMimeTypeFromExtension(extension);
        }
        Log.i(TAG, "url:" + filePath + " type:" + type);
        // This fallback checks the original-case path for the bare suffix "aac" when the map gave
        // no type. Otherwise the result may be null for unknown extensions.
        if(CommonUtil.isEmpty(type) && filePath.endsWith("aac"))
        {
            return "audio/aac";
        }
        return type;
    }


    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long fileSizeBytes) {
        return formatFileSize(fileSizeBytes, SizeUnit.Auto);
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long fileSizeBytes, SizeUnit unit) {
        // A negative size returns a fixed "unknown size" text, whatever unit is requested.
        if (fileSizeBytes < 0) {
            return "未知大小";
        }

        // Each bound is 1024 times the previous one. For example, 1536 falls into KB and prints
        // "1.50KB". The last bound uses long literals because 1024 to the fourth power overflows
        // int.
        if (unit == SizeUnit.Auto) {
            if (fileSizeBytes < 1024) {
                unit = SizeUnit.Byte;
            } else if (fileSizeBytes < 1024 * 1024) {
                unit = SizeUnit.KB;
            } else if (fileSizeBytes < 1024 * 1024 * 1024) {
                unit = SizeUnit.MB;
            } else if (fileSizeBytes < 1024L * 1024L * 1024L * 1024L) {
                unit = SizeUnit.GB;
            } else {
                unit = SizeUnit.TB;
            }
        }

        // An explicit unit is used as given, even when it does not fit. For example, 500 bytes in
        // MB prints "0.00MB". Locale.US keeps '.' as the decimal separator.
        switch (unit) {
            case Byte:
                return fileSizeBytes + "B";

            case KB:
                return String.format(Locale.US, "%.2fKB", fileSizeBytes / 1024.0d);

            case MB:
                return String.format(Locale.US, "%.2fMB", fileSizeBytes / 1024.0d / 1024.0d);

            case GB:
                return String.format(Locale.US, "%.2fGB",
                        fileSizeBytes / 1024.0d / 1024.0d / 1024.0d);

            case TB:
                return String.format(Locale.US, "%.2fTB",
                        fileSizeBytes / 1024.0d / 1024.0d / 1024.0d / 1024.0d);
        }

        return fileSizeBytes + "B";
    }

    /**
     * Auto is never formatted directly. formatFileSize replaces it with a concrete unit before the
     * switch.
     */
    public enum SizeUnit {
        Byte, KB, MB, GB, TB, Auto,
    }

}

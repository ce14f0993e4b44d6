/*
 * Static helpers that save and read int, long, boolean and String values in Android
 * SharedPreferences. Most overloads use the "Setting" file. The four-argument String overloads use
 * "TEST", and the first-enter pair uses "my_guide". Each write is a fresh edit finished with
 * apply(). apply() updates memory at once and writes to disk in the background, so a read straight
 * after a put already sees the new value.
 */
package com.belvatix.medical.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {

    /**
     * The stored key text is "IsFirstEnter", not the constant's name, so callers must go through
     * the constant.
     */
    public static final String KEY_GUIDE_ACTIVITY = "IsFirstEnter";
    public static final String KEY_TEACH_ACTIVITY = "KEY_TEACH_ACTIVITY";
    public static final String KEY_GUIDE_Home = "KEY_GUIDE_Home";
    /**
     * Also the name of the shared file behind the plain put/get overloads. All value types share
     * that one file, so a key read as a different type than it was written throws
     * ClassCastException.
     */
    public static final String SETTING = "Setting";
    public static final String KEY_lEAD_ACTIVITY = "KEY_lEAD_ACTIVITY";
    public static final String Key_Banner = "Key_Banner";
    public static final String Key_WebUrl = "Key_WebUrl";
    public static final String Key_Title = "Key_Title";
    public static final String Key_Notify_UpdateVer = "Key_Notify_UpdateVer";
    public static final String KEY_SHOW_PRIVACY = "key_show_privacy";
    /**
     * The stored key text is "tybe_account". Changing it would orphan values already saved under
     * that key.
     */
    public static final String type_account= "tybe_account";
    public static final String personal_account= "personal_account";
    public static final String institutional_account= "institutional_account";
    public static final String product_name = "product_name";
    public static final String product_version = "product_version";
    public static final String procduct_certificate = "procduct_certificate";
    public static final String Param_Fid = "fid";
    /**
     * A separate file for first-enter flags, so clear() on Setting does not reset them.
     */
    private static final String SHAREDPREFERENCES_NAME = "my_guide";

    /**
     * 保存int值
     */
    public static void putValue(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    /**
     * A long saved here must be read back with getLongValue. Reading it through getValue(int)
     * throws ClassCastException.
     */
    public static void putLongValue(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    /**
     * 保存boolean值
     */
    public static void putValue(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * 保存String值
     */
    public static void putValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Passing a null value removes the key, so later reads return the caller's default.
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * 读取int值
     */
    public static int getValue(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        // Returns defValue when the key has never been stored or has been removed.
        return sp.getInt(key, defValue);
    }

    /**
     * 读取boolean值
     */
    public static boolean getValue(Context context, String key,
                                   boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static long getLongValue(Context context, String key, long defValue) {
        SharedPreferences sp = context.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    /**
     * 读取String值
     */
    public static String getValue(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * Empties only the Setting file. Entries in TEST and my_guide survive.
     */
    public static void clear(Context context) {
        SharedPreferences.Editor preferences = context.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE).edit();
        preferences.clear();
        preferences.apply();
    }

    /**
     * Removing a key that is absent leaves the file unchanged.
     */
    public static void delValue(Context context, String key) {
        SharedPreferences.Editor preferences = context.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE).edit();
        preferences.remove(key);
        preferences.apply();
    }


    /**
     * 保存String值
     */
    public static void putValue(Context context, String key, String value, int mode) {
        // Writes go to the TEST file, not Setting. Only the four-argument getValue reads these
        // values, and clear() does not touch them.
        SharedPreferences sp = context.getSharedPreferences("TEST",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * 读取String值
     */
    public static String getValue(Context context, String key, String defValue, int mode) {
        // Reads from TEST, so a value saved with the three-argument putValue is not visible here,
        // and the default is returned.
        SharedPreferences sp = context.getSharedPreferences("TEST",
                Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * 保存第一次进入
     */
    public static void putFirstEnter(Context context, String key, boolean isFirstEnter) {
        // The caller picks both the key and the default. getFirstEnter returns that default until
        // this method has run for the same key.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, isFirstEnter);
        editor.apply();
    }

    /**
     * 获取第一次进入
     */
    public static boolean getFirstEnter(Context context, String key, boolean defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }

}

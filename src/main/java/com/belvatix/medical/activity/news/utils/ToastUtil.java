package com.belvatix.medical.activity.news.utils;

import android.widget.Toast;

import com.belvatix.medical.activity.BaseApplication;

/**
 * Shows toasts on BaseApplication.context and picks the duration from the text length.
 */
public class ToastUtil {

    public static void show(CharSequence chs){

        // Nine characters or fewer get a short toast, ten or more a long one; chs must not be
        // null.
        if(chs.length()<10)
            Toast.makeText(BaseApplication.context,chs, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(BaseApplication.context,chs, Toast.LENGTH_LONG).show();
    }

    public static void showLongTime(CharSequence chs){
            Toast.makeText(BaseApplication.context,chs, Toast.LENGTH_LONG).show();
    }

    public static void show(int resId){
        // The resolved string goes through the same length rule.
        String resStr = BaseApplication.context.getString(resId);
        show( resStr );
    }
}

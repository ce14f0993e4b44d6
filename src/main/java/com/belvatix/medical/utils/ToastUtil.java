/*
 * Shows toasts through the application context held in BaseApplication.context, so no activity is
 * needed. The display time depends on the message length.
 */
package com.belvatix.medical.utils;

import android.widget.Toast;

import com.belvatix.medical.activity.BaseApplication;

public class ToastUtil {

    public static void show(CharSequence c) {
        // Messages under 10 characters, such as "Saved" (5), show briefly. Messages of 10 or more
        // characters show for the long duration.
        if (c.length() < 10) {

            Toast.makeText(BaseApplication.context, c, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(BaseApplication.context, c, Toast.LENGTH_LONG)
                    .show();
        }
    }

    public static void showLongTime(CharSequence c){
        Toast.makeText(BaseApplication.context, c, Toast.LENGTH_LONG)
                .show();
    }

    public static void show(int resid) {
        // The resource id is resolved to text first, then the same length rule applies.
        show(BaseApplication.context.getString(resid));
    }
}

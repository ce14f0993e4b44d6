/*
 * Shows a centered toast through ToastUtils using a custom layout. Its icon marks either success
 * (showOk) or any other outcome (showOther).
 */
package com.belvatix.medical.jpush;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.hjq.toast.ToastUtils;
import com.belvatix.medical.activity.R;

public class ToastHelper {
    private ToastHelper(){}

    public static void showOk(Context context,String message){
        // A fresh view is inflated on each call with no parent. Its icon is set before the view is
        // handed to ToastUtils.
        View toastView = LayoutInflater.from(context).inflate(R.layout.d_toast_customs,null);
        ImageView iconView=(ImageView) toastView.findViewById(R.id.iv_icon);
        iconView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.d_ic_toast_ok));

        // The view and gravity are set on ToastUtils before show, so this message appears with
        // this icon at screen center.
        ToastUtils.setView(toastView);
        ToastUtils.setGravity(Gravity.CENTER,0,0);
        ToastUtils.show(message);
    }

    /**
     * Same steps as showOk; only the icon drawable differs.
     */
    public static void showOther(Context context,String message){
        View toastView = LayoutInflater.from(context).inflate(R.layout.d_toast_customs,null);
        ImageView iconView=(ImageView) toastView.findViewById(R.id.iv_icon);
        iconView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.d_ic_toast_other));

        ToastUtils.setView(toastView);
        ToastUtils.setGravity(Gravity.CENTER,0,0);
        ToastUtils.show(message);
    }
}

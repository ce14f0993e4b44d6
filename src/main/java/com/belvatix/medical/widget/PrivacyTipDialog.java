/*
 * Shows a modal privacy-consent dialog whose body text carries two colored, tappable phrases that
 * open WebActivity on the privacy or protocol URL. The four-argument constructor stores the body
 * text, button labels and title; onCreate reads them once to size the window, fill the views and
 * attach the link spans. The agree and not-agree buttons call the matching DialogListener method
 * and then dismiss. Key presses are swallowed, so the buttons are the only way to close it.
 */
package com.belvatix.medical.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.http.NetRestClient;

/**
 * 隐私协议 提示
 */
public class PrivacyTipDialog extends AlertDialog{

    private String title;
    private int msgGravity = Gravity.START;
    /**
     * Null or empty is replaced in onCreate by the privacy_content string resource.
     */
    String strContent = null;

    /**
     * Button labels; null or empty keeps the text the layout already has.
     */
    String strAgree = null;
    String strNotAgree = null;

    private DialogListener mDialogListener;

    /**
     * Callbacks fire from the two buttons just before dismiss(), not from a system cancel.
     */
    public interface DialogListener {

        void onSure();

        void onCancel();

    }

    public PrivacyTipDialog(Context context) {
        super(context);
    }

    /**
     * Any argument may be null or empty, and the layout's defaults are then kept.
     */
    public PrivacyTipDialog(Context context, String strContent, String strAgree, String strNotAgree, String strTitle) {
        super(context);
        this.strContent = strContent;
        this.strAgree = strAgree;
        this.strNotAgree = strNotAgree;
        this.title = strTitle;
    }


    public PrivacyTipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_dalog_tip_privacy);
        // With outside touches ignored and all keys consumed below, the dialog cannot be left
        // without choosing a button.
        setCanceledOnTouchOutside(false);

        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        getWindow().setBackgroundDrawableResource(R.drawable.shape_tip_dialog);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The dialog is 85% of the display width, for example 1080 px gives 918 px.
        layoutParams.width = (int)(point.x * 0.85f);
        getWindow().setAttributes(layoutParams);

        TextView titleTv = findViewById(R.id.title_tv);
        if (!TextUtils.isEmpty(title) && titleTv != null) {
            titleTv.setText(title);
        }

        //同意按钮
        if (!TextUtils.isEmpty(strAgree)) {
            TextView sureTv = findViewById(R.id.sure_tv);
            sureTv.setText(strAgree);
        }
        //不同意按钮
        if (!TextUtils.isEmpty(strNotAgree)) {
            TextView cancelTv = findViewById(R.id.cancel_tv);
            cancelTv.setText(strNotAgree);
        }

        if (TextUtils.isEmpty(strContent)) {
            strContent = getContext().getResources().getString(R.string.privacy_content);
        }
        //正文内容
        TextView contentTV = findViewById(R.id.content_tv);

        SpannableString spannableString = new SpannableString(strContent);

        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorPrimary));
        // A tap opens WebActivity with a title extra, hide_head set to "yes", and the target URL
        // passed as the intent action.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //跳转
                Intent intent = new Intent();
                intent.putExtra("title",
                        PrivacyTipDialog.this.getContext().getResources().getString(R.string.privacy2));
                intent.setClass(PrivacyTipDialog.this.getContext(), WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.privacy_URL);
                PrivacyTipDialog.this.getContext().startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The underline is turned off so the phrase stands out only through the separate
                // color span.
                ds.setUnderlineText(false);
            }
        };


        ForegroundColorSpan protocolColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorPrimary));
        ClickableSpan protocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //跳转
                Intent intent = new Intent();
                intent.putExtra("title",
                        PrivacyTipDialog.this.getContext().getResources().getString(R.string.user_protocol2));
                intent.setClass(PrivacyTipDialog.this.getContext(), WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.protocol_URL);
                PrivacyTipDialog.this.getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        String contentStr = strContent;
        String protocol2 = getContext().getString(R.string.user_protocol);
        // indexOf finds only the first occurrence, and returns -1 when the phrase is missing,
        // which the checks below screen out.
        int protocolStart = contentStr.indexOf(protocol2);
        int protocolEnd = protocolStart + protocol2.length();

        String privacy2 = getContext().getString(R.string.privacy);
        int privacyStart = contentStr.indexOf(privacy2);
        int privacyEnd = privacyStart + privacy2.length();

        // A phrase is linked only when it starts after index 0, so one that is missing, or one at
        // the very start of the text, stays plain.
        if (privacyStart > 0) {
            //隐私政策
            spannableString.setSpan(privacyColorSpan, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(privacySpan, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (protocolStart > 0) {
            //服务协议
            spannableString.setSpan(protocolColorSpan, protocolStart, protocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(protocolSpan, protocolStart, protocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        contentTV.setText(spannableString);
        // LinkMovementMethod is required for the ClickableSpan taps to reach onClick.
        contentTV.setMovementMethod(LinkMovementMethod.getInstance());


        TextView cancelTv = findViewById(R.id.cancel_tv);
        if (cancelTv != null) {
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialogListener != null) {
                        mDialogListener.onCancel();
                    }
                    dismiss();
                }
            });
        }

        TextView sureTv = findViewById(R.id.sure_tv);
        if (sureTv != null) {
            sureTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialogListener != null) {
                        mDialogListener.onSure();
                    }
                    dismiss();
                }
            });
        }

        // 拦截所有按键,只能通过按钮关闭
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return true;
            }
        });
    }


    /**
     * Takes a String, so it is an overload beside AlertDialog's setTitle(CharSequence). It only
     * stores the value, which onCreate applies if it is non-empty.
     */
    public PrivacyTipDialog setTitle(String title) {
        this.title = title;

        return this;
    }

    public PrivacyTipDialog setMsgGravity(int msgGravity) {
        this.msgGravity = msgGravity;
        return this;
    }



    /**
     * Must be set before a button is tapped; with no listener the buttons only dismiss.
     */
    public PrivacyTipDialog setDialogListener(DialogListener dialogListener) {
        this.mDialogListener = dialogListener;
        return this;
    }

}

/*
 * General confirm dialog that is set up through chained setters and then shown. onCreate reads the
 * stored fields once to size the window and fill in the title, message, gravity, button labels and
 * cancel-button visibility. Each button calls its DialogListener method and dismisses only when
 * its auto-dismiss flag is true. All key events are swallowed.
 */
package com.belvatix.medical.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvatix.medical.activity.R;

/**
 * 通用提示框
 */
public class TipDialog extends AlertDialog{

    private String title;
    private String message;
    private String sureText;
    private String cancelText;
    private boolean cancelButtonVisible = true;
    /**
     * When a flag is false, the dialog stays open after the callback and the caller must dismiss
     * it.
     */
    private boolean cancelAutoDismiss = true;
    private boolean sureAutoDismiss = true;
    private int msgGravity = Gravity.START;

    private DialogListener mDialogListener;

    public interface DialogListener {

        void onSure();

        void onCancel();

    }

    public TipDialog(Context context) {
        super(context);
    }

    public TipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_dalog_tip);
        setCanceledOnTouchOutside(false);

        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        getWindow().setBackgroundDrawableResource(R.drawable.shape_tip_dialog);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // point.x * 5 is an int, which is then divided by a float, so 1080 gives 5400 / 5.5 =
        // 981.8, truncated to 981, about 91% of the width.
        layoutParams.width = (int)(point.x * 5 / 5.5f);
        getWindow().setAttributes(layoutParams);

        TextView titleTv = findViewById(R.id.title_tv);
        if (!TextUtils.isEmpty(title) && titleTv != null) {
            titleTv.setText(title);
        }

        TextView contentTV = findViewById(R.id.content_tv);
        if (contentTV != null) {
            // An empty message keeps the layout's text, but the gravity is applied either way.
            if(!TextUtils.isEmpty(message)) {
                contentTV.setText(message);
            }
            contentTV.setGravity(msgGravity);
        }

        TextView cancelTv = findViewById(R.id.cancel_tv);
        if (cancelTv != null) {
            // GONE frees the cancel button's space, so the sure button can take the whole row.
            cancelTv.setVisibility(cancelButtonVisible == true ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(cancelText)) {
                cancelTv.setText(cancelText);
            }
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialogListener != null) {
                        mDialogListener.onCancel();
                    }
                    if (cancelAutoDismiss) {
                        dismiss();
                    }
                }
            });
        }

        TextView sureTv = findViewById(R.id.sure_tv);
        if (sureTv != null) {
            // When the sure button is the only one shown, it gets the left_right selector drawable
            // instead of its default background.
            if (cancelButtonVisible == false) {
                sureTv.setBackground(getContext().getResources().getDrawable(R.drawable.selector_dialog_btn_left_right));
            }
            if (!TextUtils.isEmpty(sureText)) {
                sureTv.setText(sureText);
            }
            sureTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialogListener != null) {
                        mDialogListener.onSure();
                    }
                    if (sureAutoDismiss) {
                        dismiss();
                    }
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
     * Like all the setters here, this takes effect only if called before the first show, because
     * onCreate reads the fields a single time.
     */
    public TipDialog setTitle(String title) {
        this.title = title;

        return this;
    }

    public TipDialog setMsg(String message) {
        this.message = message;
        return this;
    }

    public TipDialog setSureText(String text) {
        this.sureText = text;
        return this;
    }

    public TipDialog setCancelText(String text) {
        this.cancelText = text;
        return this;
    }

    public TipDialog setMsgGravity(int msgGravity) {
        this.msgGravity = msgGravity;
        return this;
    }

    public TipDialog setCancelButtonVisible(boolean cancelButtonVisible) {
        this.cancelButtonVisible = cancelButtonVisible;
        return this;
    }

    public TipDialog setDialogListener(DialogListener dialogListener) {
        this.mDialogListener = dialogListener;
        return this;
    }

    public TipDialog setCancelAutoDismiss(boolean dismiss) {
        this.cancelAutoDismiss = dismiss;
        return this;
    }

    public TipDialog setSureAutoDismiss(boolean dismiss) {
        this.sureAutoDismiss = dismiss;
        return this;
    }

}

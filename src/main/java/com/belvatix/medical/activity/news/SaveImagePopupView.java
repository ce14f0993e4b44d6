/*
 * Full-screen popup over an activity showing one image with save, share and cancel buttons. The
 * caller sets the URL with setImageUrl and then calls setBitmap to load it; save and share read
 * the URL at click time. Dismissing by any path restores the host window's alpha.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.utils.ImageUtils;

/**
 * 保存图片到本地弹框
 */
public class SaveImagePopupView extends PopupWindow implements View.OnClickListener {

    private View check_view;
    private Activity mContext;
    private ImageView window_cancel, window_img;
    private Button window_save, window_share;
    private WindowManager.LayoutParams lp;
    private String imgUrl;
    private ImageLoader mImageLoader;

    public SaveImagePopupView(Activity context) {
        super(context);
        mContext = context;
        lp = mContext.getWindow().getAttributes();
        // Above API 21 clipping is turned off so the popup can extend past the screen bounds.
        if (Build.VERSION.SDK_INT > 21) {
            setClippingEnabled(false);
        }
        mImageLoader = ImageLoader.getInstance();
        check_view = mContext.getLayoutInflater().inflate(R.layout.widnow_checkin, null);
        window_img = (ImageView) check_view.findViewById(R.id.window_knowcard_img);
        window_save = (Button) check_view.findViewById(R.id.window_knowcard_save);
        window_share = (Button) check_view.findViewById(R.id.window_knowcard_share);
        window_cancel = (ImageView) check_view.findViewById(R.id.window_knowcard_cancel);
        setContentView(check_view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // A transparent background plus outside touch and focus lets a tap outside or the back key
        // dismiss the popup.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.popwindow_fade);

        // lp is the host window's attribute object captured in the constructor; resetting alpha to
        // 1.0 undoes any dimming applied through it.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                mContext.getWindow().setAttributes(lp);
            }
        });

        window_share.setOnClickListener(this);
        window_save.setOnClickListener(this);
        window_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.window_knowcard_cancel:
                dismiss();
                break;
            case R.id.window_knowcard_save:
                // Saving goes through ImageUtils with the shared image loader, then closes the
                // popup; sharing leaves it open.
                ImageUtils.saveImgToSD(mContext, mImageLoader, imgUrl);
                dismiss();
                break;
            case R.id.window_knowcard_share:
                OnekeyShare oks = new OnekeyShare();
                // The share sheet gets only the image URL, no text.
                oks.disableSSOWhenAuthorize();
                oks.setText(null);
                oks.setImageUrl(imgUrl);
                oks.show(mContext);
                mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    public void setImageUrl(String s) {
        imgUrl = s;
    }

    /**
     * Loads imgUrl into the preview, so setImageUrl must run first.
     */
    public void setBitmap() {
        mImageLoader.displayImage(imgUrl, window_img);
    }
}

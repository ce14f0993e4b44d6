/*
 * Shows the signed-in user's nickname, mobile number and code image, and lets the user save or
 * share a screenshot of that panel. onCreate sets up the image loader and display options before
 * init and initData, because initData hands both to displayImage. init binds the views and sizes
 * the panel, initData fills it from the global user record, and onClick captures the panel through
 * ImageUtils.screenshot for either button.
 */
package com.belvatix.medical.activity.news;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;

public class MyQrcodeActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_title;
    ImageView qrcodeImg;
    LinearLayout ll_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        mImageLoader = ImageLoader.getInstance();
        options = ImageUtils.initImageOptionsNotRound(options);
        setBackListener();
        setHeadTitle("我的用户码");
        init();
        initData();
        setTranslucentStatus(mContext);
    }

    /**
     * Storage permission is checked before any button is handled; when it is missing no screenshot
     * is taken and the permission request opens instead. A tap that CommonUtil.isFastClick reports
     * as too soon is dropped, so a double tap makes one file.
     */
    @Override
    public void onClick(View view) {
        if(CommonUtil.verifyStoragePermissions(mContext)) {
            switch (view.getId()) {
                case R.id.btn_share:
                    if(CommonUtil.verifyStoragePermissions(mContext)) {
                        if (CommonUtil.isFastClick()) {
                            return;
                        }
                        String imgPath = ImageUtils.screenshot(ll_main);
                        CommonUtil.showHealthyShare(mContext, "#分享图片#", imgPath);
                    }else{
                        CommonUtil.openStoragePermissions(mContext);
                    }
                    break;
                case R.id.btn_save:
                    if(CommonUtil.verifyStoragePermissions(mContext)) {
                        if (CommonUtil.isFastClick()) {
                            return;
                        }
                        String imgPath = ImageUtils.screenshot(ll_main);
                        // A null path means the screenshot could not be written, which is reported
                        // as a failed save.
                        if (imgPath != null) {
                            showToast("二维码保存成功。文件位于：" + imgPath);
                        } else {
                            showToast("二维码保存失败!");
                        }
                    }else{
                        CommonUtil.openStoragePermissions(mContext);
                    }
                    break;
            }
        }else{
            CommonUtil.openStoragePermissions(mContext);
        }
    }

    private void init() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        qrcodeImg = (ImageView) findViewById(R.id.qrcodeImg);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        // The captured panel is six tenths of the window height; multiplying before dividing keeps
        // integer precision, e.g. 1920 * 6 = 11520, then / 10 = 1152 pixels.
        ViewGroup.LayoutParams lp=ll_main.getLayoutParams();
        lp.height = CommonUtil.getWindowsHight(this)*6/10;
        ll_main.setLayoutParams(lp);
    }

    private void initData() {
        // Without a user record the title and image keep their layout defaults.
        if (Globe.userModle == null) {
            return;
        }

        tv_title.setText("【" + Globe.userModle.getNickname() + "/" + Globe.userModle.getMobile() +"】");
        // The image URL is the server prefix joined to the stored path; with no path no image is
        // requested.
        if (Globe.userModle.getUser_code_path() != null) {
            mImageLoader.displayImage(NetRestClient.QR_IMAGE_URL + Globe.userModle.getUser_code_path(), qrcodeImg, options);
        }
    }
}

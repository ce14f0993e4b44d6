/*
 * Launch screen that either shows a cached advertisement image under a two-second skip countdown
 * or goes straight to BottomMainActivity. The image path is cached in shared preferences under
 * Key_Banner, where the string "null" means no advertisement. getBanner refreshes that cache
 * asynchronously, so next reads the value stored before, and a newly fetched image appears on a
 * later launch. The countdown, the skip label and the other branches all end by opening
 * BottomMainActivity and finishing. nextStep also covers a first-run path that builds ViewPager
 * guide pages from three drawables, and tapping a page records that the first entry is done.
 */
package com.belvatix.medical.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.R;
import com.belvatix.medical.adapter.ViewPageImageAdapter;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.utils.SharedPrefsUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends CopyOfBaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
    private ArrayList<View> views;
    private ViewPager viewPager;
    private int currentIndex;
    /**
     * One guide page per drawable; its length also bounds the positions accepted by setCurView.
     */
    private static final int[] pics = { R.drawable.guide1, R.drawable.guide2,R.drawable.guide3 };
    private ViewPageImageAdapter vpAdapter;
    private RelativeLayout imgLayout;
    private ImageView mImageView;
    private TextView skipText;
    private boolean isNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // When an existing task is brought to the front, this screen closes at once and returns
        // before any view or the timer is touched.
        if((getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
            finish();
            return;
        }
        setTranslucentStatus(mContext);
        // The request starts before next reads the cache, so its result serves the next launch.
        getBanner();

        imgLayout = (RelativeLayout) findViewById(R.id.guide_imgLayout);
        mImageView = (ImageView) findViewById(R.id.guide_image);
        skipText = (TextView) findViewById(R.id.guide_skip);
        mImageLoader = ImageLoader.getInstance();
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the countdown, then calls onFinish directly to navigate at once.
                cTimer.cancel();
                cTimer.onFinish();
            }
        });
        next();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // next runs only if isNext was set, and the flag is cleared first so it runs once per
        // setting.
        if (isNext) {
            isNext = false;
            next();
        }
    }

    @Override
    protected void onDestroy() {
        cTimer.cancel();
        super.onDestroy();
    }

    private void next() {
        // "null" is both the default and the value stored when no advertisement should show.
        String banner_result = SharedPrefsUtil.getValue(mContext, "Key_Banner", "null");
        if (!"null".equals(banner_result)) {
            imgLayout.setVisibility(View.VISIBLE);
            // RGB_565 uses half the memory per pixel of ARGB_8888; the image is cached in memory
            // and on disk.
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            mImageLoader.displayImage(NetRestClient.IMAGE_URL_HEALTHY+banner_result, mImageView,
                    options);
            // Once the countdown ends, onFinish moves on to the main screen.
            cTimer.start();
        } else {
            Intent intent = new Intent(mContext, BottomMainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    private void nextStep() {
        String banner_result = SharedPrefsUtil.getValue(mContext, "Key_Banner", "null");
        // The first-entry flag defaults to true and is cleared only when a guide page is tapped in
        // loginClickListener.
        if (SharedPrefsUtil.getFirstEnter(mContext, "IsFirstEnter", true)) {
            initView();
            initData();
            getBanner();
        } else {
            if (!"null".equals(banner_result)) {
                imgLayout.setVisibility(View.VISIBLE);
                options = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                mImageLoader.displayImage(NetRestClient.IMAGE_URL_HEALTHY+banner_result, mImageView,
                        options);
                cTimer.start();
                getBanner();
            } else {
                getBanner();
                // The check only avoids writing false when the value is already false.
                if (SharedPrefsUtil.getFirstEnter(mContext, "KEY_lEAD_ACTIVITY", true)){
                    SharedPrefsUtil.putFirstEnter(mContext, "KEY_lEAD_ACTIVITY", false);
                }
                Intent intent = new Intent(mContext, BottomMainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        }
    }

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
              SharedPrefsUtil.putFirstEnter(mContext, "IsFirstEnter", false);
            if (SharedPrefsUtil.getFirstEnter(mContext, "KEY_lEAD_ACTIVITY", true)){
                SharedPrefsUtil.putFirstEnter(mContext, "KEY_lEAD_ACTIVITY", false);
            }
        Intent intent = new Intent(mContext, BottomMainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        }
    };
    /**
     * Lasts 2 s with 1 s ticks; the label is the skip text plus whole seconds left, e.g. 1 when
     * 1500 ms remain.
     */
    private final CountDownTimer cTimer = new CountDownTimer(2000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            String text = getResources().getString(R.string.skip)+ " " + (millisUntilFinished/1000);
            skipText.setText(text);
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent(mContext, BottomMainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    };
    /**
     * 获取广告页
     */
    private void getBanner() {
        RequestParams params = new RequestParams();

        params.put("channel", "Android");
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Sends the default display's height and width in pixels, plus the channel and platform.
        params.put("height", wm.getDefaultDisplay().getHeight());
        params.put("width", wm.getDefaultDisplay().getWidth());
        params.put("platform", 1);

        NetRestClient.post4(mContext, NetRestClient.interface_system_advertisement, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResponse) {
                        super.onSuccess(statusCode, headers, jsonResponse);
                        try {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            // An isshow of 0 stores the "null" value so the next launch skips the
                            // image; the other fields are then not read.
                            if (data.getInt("isshow") == 0) {
                                SharedPrefsUtil.putValue(mContext,
                                        "Key_Banner", "null");
                                return;
                            }
                            String img = data.getString("img");
                            String url = data.getString("url");
                            String title = data.getString("title");

                            // The link and title are stored next to the image path under their own
                            // keys.
                            SharedPrefsUtil.putValue(mContext,
                                    "Key_Banner", img);
                            SharedPrefsUtil.putValue(mContext,
                                    "Key_WebUrl", url);
                            SharedPrefsUtil.putValue(mContext,
                                    "Key_Title", title);

                        } catch (JSONException e1) {
                            // On a missing field the earlier cached values stay as they were.
                            e1.printStackTrace();
                        }
                    }
                });
    }
    private void initView() {
        views = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setVisibility(View.VISIBLE);
        // The adapter holds the same list that initData fills before setAdapter, so initView must
        // run first.
        vpAdapter = new ViewPageImageAdapter(views);
    }

    private void initData() {

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setImageResource(pics[i]);

            // Every page shares the listener, so tapping any page ends the guide.
            iv.setOnClickListener(loginClickListener);
            views.add(iv);
        }

        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(this);

    }
    private void initPoint() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.guide_layout);
        currentIndex = 0;
    }

    @Override
    public void onClick(View v) {
        // The clicked view must carry an Integer tag, otherwise the unboxing or the cast throws.
        int position = (Integer) v.getTag();
        setCurView(position);
    }

    private void setCurView(int position) {
        // Positions outside 0 to 2 are ignored.
        if (position < 0 || position >= pics.length) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}

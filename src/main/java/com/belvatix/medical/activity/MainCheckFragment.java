/*
 * Drives a home screen: a pulsing scan button, shortcut tiles that each open WebActivity on a
 * server page, and an embedded WebView that preloads the customer-service page. onCreateView
 * inflates the layout once and then reuses it, sizes the scan area from the screen width, starts
 * the pulse animation and registers a broadcast receiver on the host activity. The receiver reacts
 * to account, default-member and reload broadcasts by refreshing the title, refetching members
 * from the server or reloading the WebView. State is shared through static Globe fields: network
 * callbacks write them, and the title and URL-building code read them.
 */
package com.belvatix.medical.activity;

import com.belvatix.medical.activity.news.LoginActivity3;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.NetUtils;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every tappable view in the layout, switching on the view id.
 */
public class MainCheckFragment extends BaseFragment implements View.OnClickListener {

    private TextView headTitle;
    private LinearLayout layout_kefu,layout_person,layout_record,layout_learn;
    private ImageView mCheckImage;
    private TextView mVerifyTv;
    private LinearLayout btn_main_project,btn_main_teach,btn_main_card,btn_main_result;
    /**
     * Host activity captured in onCreateView; the receiver is registered on it and later
     * unregistered on it, so both calls must use this same object.
     */
    private Activity mContext;
    /**
     * Cached across onCreateView calls so the inflated tree, including the loaded WebView,
     * survives when the fragment's view is recreated.
     */
    private View rootView;
    public MainCheckFragment() {

    }
    /**
     * Stores param1 in the fragment arguments under the key ARGS.
     */
    public static MainCheckFragment newInstance(String param1) {
        Bundle args = new Bundle();
        args.putString("ARGS", param1);
        MainCheckFragment fragment = new MainCheckFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflates only on the first call or when the static isReDrawView flag is set; the flag is
        // cleared again below, so a redraw happens once per request.
        if (rootView == null || isReDrawView == true) {
            rootView = inflater.inflate(R.layout.fragment_main_check, null);
            initView();
            autoAdjustMainframe();
            // The member request runs only while no default person is known, so revisiting the
            // screen does not refetch.
            if(Globe.defaultPersonModle == null)
                getFamilyMembers();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned for reuse.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        isReDrawView = false;
        // These steps run on every call, both fresh and reused, so the title and receiver always
        // reflect the current Globe state.
        setHeadTitle();
        initBroadcastReceiver();
        startAnimation();
        setTranslucentStatus(mContext);
        return rootView;
    }
    WebView webView;
    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    private void initView() {
        headTitle = rootView.findViewById(R.id.head_title);
        layout_kefu = rootView.findViewById(R.id.home_kefu);
        layout_person = rootView.findViewById(R.id.head_title_layout);
        layout_record = rootView.findViewById(R.id.home_record);
        btn_main_project = rootView.findViewById(R.id.main_btn_project);
        btn_main_teach = rootView.findViewById(R.id.main_btn_teach);
        btn_main_card = rootView.findViewById(R.id.main_btn_card);
        btn_main_result = rootView.findViewById(R.id.main_btn_result);
        mCheckImage = rootView.findViewById(R.id.check_img);
        mVerifyTv = rootView.findViewById(R.id.verify_tv);
        webView=rootView.findViewById(R.id.webView);
        // The WebView is configured with JavaScript, DOM storage and database support, a
        // single-column layout and autoplay, then loads the customer-service URL with the general
        // request params appended.
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //防止加载网络图片
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        //允许自动播放 (需要添加setMediaPlaybackRequiresUserGesture)
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Third-party cookies are accepted for this WebView only, not globally.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.loadUrl(NetRestClient.webKefuUrl+Globe.GetGeneralRequestParams());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Network images, blocked above, are re-enabled once the page finishes, so text
                // renders first and images load afterwards.
                webView.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }
        });
        mVerifyTv.setOnClickListener(this);
        layout_record.setOnClickListener(this);
        layout_kefu.setOnClickListener(this);
        layout_person.setOnClickListener(this);

        btn_main_project.setOnClickListener(this);
        btn_main_teach.setOnClickListener(this);
        btn_main_card.setOnClickListener(this);
        btn_main_result.setOnClickListener(this);
        mCheckImage.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Taps that arrive too quickly are dropped, and every action, scanning included, needs a
        // network connection.
        if (CommonUtil.isFastClick()) {
            return;
        }
        if (!NetUtils.hasNetwork(mContext)) {
            CommonUtil.ShowToast(mContext, getString(R.string.network_status_abnormal));
            return;
        }
        int id = v.getId();
        // 未登录情况下, 除了以上的四个权限外, 其他的权限都要提示去登录
        if (!CommonUtil.isCheckLogin(mContext) && id != R.id.main_btn_project
                && id != R.id.main_btn_teach
                && id != R.id.main_btn_card && id != R.id.home_kefu) {
            startActivity(new Intent(mContext, LoginActivity3.class));
            return;
        }
        // WebActivity receives the page URL as the intent's action string, and most pages add
        // hide_head=yes.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Scanning returns here because check() starts its own activity and must skip the
            // shared startActivity below.
            case R.id.check_img:
                    check();
                return;
            case R.id.head_title_layout:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webMemberListUrl+Globe.GetGeneralRequestParams());
                break;
            case R.id.home_kefu:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webKefuUrl+Globe.GetGeneralRequestParams());
                break;
            case R.id.main_btn_project:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webProductIntroductionUrl+Globe.GetGeneralRequestParams());
                break;
            case R.id.main_btn_teach:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webCourseUrl+Globe.GetGeneralRequestParams());
                break;
            case R.id.main_btn_card:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webColorimetricCardUrl+Globe.GetGeneralRequestParams());
                break;
            // The record tile and the result button open the same page.
            case R.id.home_record:
            case R.id.main_btn_result:
                intent.setClass(mContext, WebActivity.class);
                intent.setAction(NetRestClient.webrecordUrl+Globe.GetGeneralRequestParams());
                intent.putExtra("hide_head", "yes");
                break;
            case R.id.verify_tv:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                // This URL is assembled by hand instead of with GetGeneralRequestParams: mechanism
                // is 1 for institutional users, otherwise 0, and family_id and app_user_id fall
                // back to 0 while the Globe models are null.
                intent.setAction(NetRestClient.webQualityControlUrl
                        +"?channel=android"
                        +"&platform=1"+"&mechanism="+(Globe.isInstitutionalUser?1:0)
                        +"&status=2"+"&userid="+SafeUtils.getUserId()+"&app_type="+Globe.app_type
                        + "&family_id=" + (Globe.userModle != null ? Globe.userModle.getFid() : 0)
                        + "&app_user_id=" + (Globe.defaultPersonModle != null ? Globe.defaultPersonModle.getAppUserId() :0)
                        +"&usertoken="+Globe.usertoken);
                break;
            default:
                break;
        }
        // If no activity resolves the intent, the ActivityNotFoundException is logged and the tap
        // does nothing further.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * 检测：无相机权限时先去申请权限，否则打开扫码页
     */
    private void check() {
        Intent intent = new Intent();
        // Without camera permission, the tap opens PermissionActivity with target=camera and
        // stops, so the scanner opens only on a later tap after permission is granted.
        int camer = PermissionChecker.checkSelfPermission(mContext,
                Manifest.permission.CAMERA);
        if (PackageManager.PERMISSION_GRANTED != camer) {
            Intent intentPer = new Intent();
            intentPer.setClass(mContext, PermissionActivity.class);
            intentPer.putExtra("target", "camera");
            mContext.startActivity(intentPer);
            return;
        }
        // ScanActivity receives the urine-check title extra and the action string 2 from here.
        intent.putExtra("title", getText(R.string.urine_check));
        intent.setAction("2");
        intent.setClass(mContext, ScanActivity.class);
        startActivity(intent);
    }

    /**
     * 自动调整主界面大小
     */
    private void autoAdjustMainframe() {
        LinearLayout ll_parent = rootView.findViewById(R.id.blue_layout);
        FrameLayout ll_frame = rootView.findViewById(R.id.scanframe);
        FrameLayout ll_frameAnimation = rootView.findViewById(R.id.scanframeInternal);
        // Same view as mCheckImage; assigning scanImg here is what lets startAnimation find it.
        scanImg = rootView.findViewById(R.id.check_img);
        ViewGroup.LayoutParams parentParams = ll_parent.getLayoutParams();
        ViewGroup.LayoutParams frameParams = ll_frame.getLayoutParams();
        ViewGroup.LayoutParams frameAnimationParams = ll_frameAnimation.getLayoutParams();
        ViewGroup.LayoutParams imgParams = scanImg.getLayoutParams();

        DensityUtil.px2dip(mContext, CommonUtil.getWindowsHight(mContext));

        int windowsWidth = CommonUtil.getWindowsWidth(mContext);

        // Heights derive from screen width: at width 1080 px the parent is 1188, the frame 792,
        // and the inner frame 792 by 792; the image is 712 (9/10 of 792, truncated), then capped
        // at 200 dp, which is 600 px at density 3.
        parentParams.height = windowsWidth * 11 / 10;
        frameParams.height = parentParams.height * 4 / 6;

        frameAnimationParams.height = frameParams.height;
        // The inner frame takes the frame's height as both width and height, so it is always
        // square.
        frameAnimationParams.width = frameParams.height;

        int maxSize = DensityUtil.dip2px(mContext, 200);
        imgParams.height = frameAnimationParams.height * 9 / 10;
        if (imgParams.height > maxSize) {
            imgParams.height = maxSize;
        }
        // The image stays square too, using the capped height for both sides.
        imgParams.width = imgParams.height;

        ll_parent.setLayoutParams(parentParams);
        ll_frame.setLayoutParams(frameParams);
        ll_frameAnimation.setLayoutParams(frameAnimationParams);
        scanImg.setLayoutParams(imgParams);
    }

    /**
     * Stays null until autoAdjustMainframe runs, which is why startAnimation checks it.
     */
    ImageView scanImg;

    /**
     * 自动进行扫码动画
     */
    private void startAnimation() {
        if (scanImg == null) {
            return;
        }
        try {
            // Scales from 1.0 to 1.1 around the centre over 4 seconds, then reverses, repeating
            // forever, so the scan button pulses gently.
            ScaleAnimation sa = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setDuration(4000);
            sa.setFillAfter(true);
            sa.setRepeatCount(Animation.INFINITE);// 设置循环动画
            sa.setRepeatMode(Animation.REVERSE);
            scanImg.startAnimation(sa);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setHeadTitle() {
        // Shows the default person's name when one is known, otherwise the not-logged-in text.
        if (Globe.defaultPersonModle != null) {
            headTitle.setText(Globe.defaultPersonModle.getName());
        } else {
            headTitle.setText(R.string.no_login);
        }
    }

    private void initBroadcastReceiver() {
        // 视图重建时先注销旧的广播接收器，避免重复注册
        if (resultCast != null) {
            mContext.unregisterReceiver(resultCast);
        }
        resultCast = new updateResult();
        // 实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Type_Broad_Person);
        intentFilter.addAction(Type_Broad_ResetDefault);
        intentFilter.addAction(Type_Broad_Web_Switch_Account);
        intentFilter.addAction(Type_Broad_Web_ResetDefault);
        intentFilter.addAction(Type_Broad_ReloadWebView);
        // 注册广播，刷新事件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(resultCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            mContext.registerReceiver(resultCast, intentFilter);
        }
    }
    /**
     * Action names shared with the components that send these broadcasts; both sides must use the
     * same strings.
     */
    public static String KEY_DEFAULT_CAMERA = "isDefaultProject";
    public static String Type_Broad_Person = "Fragment_Home_Person";
    public static String Type_Broad_ResetDefault = "Fragment_Home_ResetDefault";
    public static String Type_Broad_Web_Switch_Account = "Fragment_Web_Switch_Account";
    public static String Type_Broad_Web_ResetDefault = "Fragment_Web_Reset_Default";
    public static String  Type_Broad_ReloadWebView = "Type_Broad_ReloadWebView";
    /**
     * Static, so one flag is shared by every instance of this fragment.
     */
    private static boolean isReDrawView;

    public updateResult resultCast;

    //刷新家庭数据
    class updateResult extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Account switches and default-member changes only rename the title; they fetch
            // nothing.
            if (Type_Broad_ResetDefault.equals(action) || Type_Broad_Web_ResetDefault.equals(action) || Type_Broad_Web_Switch_Account.equals(action)) {
                setHeadTitle();
            } else if (Type_Broad_Person.equals(action)) {
                // A person update refetches either the family list or the institutional list,
                // depending on the user type.
                if(!Globe.isInstitutionalUser){
                    getFamilyMembers();
                }else{
                    getInstitutionalMembers();
                }
            } else if (Type_Broad_ReloadWebView.equals(action)) {
                setHeadTitle();
                // The page is reloaded with freshly built params, so it picks up the current
                // account.
                webView.loadUrl(NetRestClient.webKefuUrl+Globe.GetGeneralRequestParams());
            }
        }
    }
    // 获取机构用户成员列表
    private void getInstitutionalMembers() {
        RequestParams params = new RequestParams();
        String url = buildUrl(1, NetRestClient.interface_family_getmechanismlist);
        NetRestClient.post(mContext, url, params, new MyLoadHttpResponseHendler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                Log.e("TAG","member list response");
                if (!CommonUtil.isSuccess(MainCheckFragment.this.mContext, response)) {
                } else {
                    try {
                        // The server can send data as the text null; getJSONArray would throw on
                        // it, so that case is skipped.
                        if(!"null".equals(response.getString("data"))){
                            JSONArray data = response.getJSONArray("data");
                            FamilyModle homeFamilyModle;

                            for(int i = 0; i < data.length(); i++){
                                JSONObject object = data.getJSONObject(i);
                                // Only the first entry with family_default equal to 1 is used, and
                                // the loop stops there; a missing required key throws before the
                                // assignment to Globe, so the previous default is left unchanged.
                                if (object.has("family_default") && object.getInt("family_default") ==1) {
                                    //约定：只能将数据中的第一个默认成员作为默认成员
                                    homeFamilyModle = new FamilyModle();
                                    homeFamilyModle.setName(object.getString("family_name"));
                                    homeFamilyModle.setIcon(object.getString("family_headimgurl"));
                                    homeFamilyModle.setFid(object.getInt("family_id"));
                                    homeFamilyModle.setIsDefault(object.getInt("family_default"));
                                    homeFamilyModle.setMobile(object.getString("family_mobile"));
                                    homeFamilyModle.setBirth(object.getString("family_birth"));
                                    homeFamilyModle.setHeight(object.getString("family_height"));
                                    homeFamilyModle.setWeight(object.getString("family_weight"));
                                    homeFamilyModle.setIsUser(object.getInt("family_isuser"));
                                    homeFamilyModle.setSex(object.getInt("family_sex"));
                                    homeFamilyModle.setChecked(object.getInt("is_check"));
                                    // log_num, content, user_id and app_user_id are optional and
                                    // read only when present.
                                    if (object.has("log_num")) {
                                        homeFamilyModle.setLogNum(object.getInt("log_num"));
                                    }
                                    if(object.has("content")){
                                        homeFamilyModle.setUser_code_content(object.getString("content"));
                                    }
                                    homeFamilyModle.setAppId(object.getInt("app_id"));
                                    if(object.has("user_id"))
                                        homeFamilyModle.setUid(object.getInt("user_id"));
                                    if(object.has("app_user_id"))
                                        homeFamilyModle.setAppUserId(object.getInt("app_user_id"));
                                    // Published as the global default person, which setHeadTitle
                                    // and the quality-control URL then read.
                                    Globe.defaultPersonModle = homeFamilyModle;
                                    setHeadTitle();
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
    private void getFamilyMembers() {
        // A stored user id of 0 means nobody is logged in, so no request is made and the title
        // shows the not-logged-in text.
        if (SharedPrefsUtil.getValue(mContext,
                LoginActivity3.Type_UserId, 0) == 0) {
            headTitle.setText(getText(R.string.no_login));
            return;
        }
        // Institutional users make no request here; their members are loaded by
        // getInstitutionalMembers when a person broadcast arrives.
        if(Globe.isInstitutionalUser){
            //适用于 机构用户的家庭成员问题
        }else{
            RequestParams params = new RequestParams();
            NetRestClient.post(mContext, NetRestClient.interface_family_getsfamily,
                    params, new MyHttpResponseHendler(mContext) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            // Runs the base handler's own success processing before this fragment
                            // handles the response.
                            super.onSuccess(statusCode, headers, response);
                            if (CommonUtil.isSuccess(MainCheckFragment.this.mContext, response)) {
                                // The shared list is created on first use, then cleared and
                                // refilled so it mirrors only the latest response.
                                if (Globe.familyLists == null) {
                                    Globe.familyLists = new ArrayList<>();
                                }
                                Globe.familyLists.clear();
                                Globe.familyLists.addAll(AnalysisJsonUtils
                                        .getHomeFamily(MainCheckFragment.this.mContext, response));
                                setHeadTitle();
                            }
                        }

                    });
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering on the same activity stops broadcasts reaching a destroyed fragment;
        // nulling the field afterwards keeps a later call from unregistering it twice, which would
        // throw IllegalArgumentException.
        if (resultCast != null) {
            mContext.unregisterReceiver(resultCast);
        }
        resultCast = null;
    }
}

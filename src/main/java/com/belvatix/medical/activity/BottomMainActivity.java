/*
 * Hosts the app's two-tab home screen and runs its start-up sequence. onCreate loads saved app and
 * login values into the shared Globe state, starts the login-dependent network loads in
 * isCheckLogin, registers a receiver that reloads paper-plan rights, and builds the bottom bar,
 * whose tab callbacks swap MainCheckFragment and MineFragment in the layFrame container. A chain
 * of dialogs then runs in a fixed order: privacy consent, product registration info (first run
 * only), an app self-check, then the tutorial prompt and the third-party flag. Server responses
 * are written into Globe and announced to the fragments through broadcasts rather than returned. A
 * Timer-based double-press guard controls leaving the screen.
 */
package com.belvatix.medical.activity;

import com.belvatix.medical.activity.news.LoginActivity3;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.R;
import com.belvatix.medical.http.CopyOfMyHttpResponseHendler;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.NetUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.belvatix.medical.widget.PrivacyTipDialog;
import com.belvatix.medical.widget.TipDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home activity that is also its own tab listener, so the bar's select and unselect callbacks
 * below drive the fragment container directly.
 */
public class BottomMainActivity extends BaseFragmentActivity implements BottomNavigationBar.OnTabSelectedListener {

    private BottomNavigationBar btmBar;
    /**
     * Tab fragments in bar order: index 0 is the check tab and index 1 the mine tab, so bar
     * positions index this list directly.
     */
    private ArrayList<Fragment> fragments;
    MainCheckFragment mainCheckFragment;
    MineFragment mineFragment;

    /**
     * Action string that other screens broadcast to make this activity reload paper-plan rights
     * through HomeCastReceiver.
     */
    public static String Type_Broad_UpdateData = "receiverCast";
    /**
     * Static flag shared across the app; onResume sets it to true.
     */
    public static boolean isForeground = false;
    HomeCastReceiver receiverCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_mainactivity);

        btmBar = findViewById(R.id.bottom_navigation_bar);

        // App type falls back to 2 and the name to null when nothing was saved at login;
        // getAppInfo may overwrite both later for institutional users.
        Globe.app_type = SharedPrefsUtil.getValue(mContext,LoginActivity3.Type_AppType,2);
        Globe.app_name = SharedPrefsUtil.getValue(mContext,LoginActivity3.Type_AppName,null);
        // Drops any family list left in the shared Globe state; getFamilyMembers fills it again
        // once the user's own record has loaded.
        Globe.setFamilyLists(null);
        // Runs before the bar and fragments are set up below. For a logged-out user it builds the
        // fragments itself and returns; otherwise it only starts network requests whose callbacks
        // arrive later.
        isCheckLogin();

        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        initBroad();

        Globe.screen_width_px = CommonUtil.getWindowsWidth(mContext);
        Globe.screen_height_px = CommonUtil.getWindowsHight(mContext);
        // Screen size is stored in both pixels and density-independent units for other screens
        // that read Globe.
        Globe.screen_width_dip = DensityUtil.px2dip(mContext,Globe.screen_width_px);
        Globe.screen_height_dip = DensityUtil.px2dip(mContext,Globe.screen_height_px);

        btmBar.setMode(BottomNavigationBar.MODE_FIXED);
        btmBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);

        // Item order here must match getFragments, because the bar's position is used as the index
        // into fragments.
        btmBar.addItem(new BottomNavigationItem(R.drawable.btm_main_checked,R.string.check).setInactiveIconResource(R.drawable.btm_main_normal).setActiveColorResource(R.color.home_blue))//首页
                .addItem(new BottomNavigationItem(R.drawable.btn_mine_checked,R.string.mine).setInactiveIconResource(R.drawable.btn_mine_normal).setActiveColorResource(R.color.home_blue))//我的
                .setFirstSelectedPosition(0)
                .initialise();

        // Resizes the tabs through reflection with a 3 dp top margin, 28 dp icons and 14-unit
        // titles; it has to run after initialise() has created the tab views it edits.
        setBottomNavigationItem(btmBar,3,28,14);
        // Passes a colour resource id, as the other colour setters on this bar do.
        btmBar.setBarBackgroundColor(R.color.grav_btn_text);

        // The timer must exist before any back press, because both back handlers schedule their
        // reset task on it.
        timer = new Timer();
        // Builds fresh fragment instances and shows index 0; the listener is attached after the
        // default fragment is in place.
        fragments=getFragments();
        setDefaultFragment();
        btmBar.setTabSelectedListener(this);

        // Back handling through the dispatcher: the first press arms isExit and shows a hint, and
        // a second press within 2000 ms finishes the activity. Pressing at 0 ms and again at 1500
        // ms exits; a second press at 2500 ms only re-arms the flag.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (isExit) {
                    finish();
                } else {
                    isExit = true;
                    showToast(getResources().getString(R.string.quit_tips));
                    timeTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's background thread and clears the flag, closing
                            // the exit window.
                            isExit = false;
                        }
                    };
                    timer.schedule(timeTask,2000);
                }
            }
        });

        // Starts the dialog chain; each step calls the next from its dialog buttons or network
        // callbacks, so the steps run one after another.
        ShowPrivacy();
        // The false argument is handed to CommonUtil's update check.
        CommonUtil.UpdateVer(mContext,false);
        // Loads the customer-service settings in parallel with the dialog chain; the values are
        // only stored in Globe.sysConfigModle.
        GetSystemConfig();
    }

    /**
     * Posts to the settings endpoint and copies the kefu type and URL into Globe.sysConfigModle.
     * Any missing key throws a JSONException that is logged, leaving the previous values
     * untouched.
     */
    private void GetSystemConfig(){
        String url = NetRestClient.interface_setting_config;
        RequestParams params = new RequestParams();
        NetRestClient.post(this, url, params, new MyHttpResponseHendlerDialog(this,dialog) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Two checks apply: CommonUtil.isSuccess first, then a nonzero status makes the
                // server's message appear as a toast and stops processing.
                if (CommonUtil.isSuccess(mContext, response) == false) return;
                try {
                    int status = response.getInt("status");
                    if (status != 0) {
                        BottomMainActivity.this.showToast(response.getString("message"));
                        return;
                    }
                    JSONObject tmp_obj = response.getJSONObject("data");
                    tmp_obj = tmp_obj.getJSONObject("kefu");
                    Globe.sysConfigModle.setKefuType(tmp_obj.getInt("ndftype"));
                    Globe.sysConfigModle.setKefuUrl(tmp_obj.getString("ndfurl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * First step of the chain. key_show_privacy reads true until the user accepts, so the consent
     * dialog appears on every launch until then.
     */
    private void ShowPrivacy(){
        boolean tmpShowPrivacy = SharedPrefsUtil.getFirstEnter(mContext,"key_show_privacy",true);
        if(tmpShowPrivacy)
        {
            PrivacyTipDialog tmp_dialog = new PrivacyTipDialog(this);
            tmp_dialog.setDialogListener(new PrivacyTipDialog.DialogListener() {
                @Override
                public void onSure() {
                    // The acceptance is saved before moving on; Init3rdSDK later reads the same
                    // key to decide whether third-party setup is allowed.
                    SharedPrefsUtil.putFirstEnter(BottomMainActivity.this,"key_show_privacy",false);
                    SelfCheck();
                }

                @Override
                public void onCancel() {
                    // Declining closes the home activity, so none of the later steps run.
                    BottomMainActivity.super.finish();
                }
            }).show();
        }else{
           SelfCheck();
        }
    }

    /**
     * check_info starts true and ShowVersionInfo sets it to false, so the product request and
     * registration dialog happen once per install; later launches jump straight to
     * permissionCheck.
     */
    private void SelfCheck(){
        Boolean tmp_getinfo = SharedPrefsUtil.getValue(this,"check_info",true);
        if(tmp_getinfo) {
            String url = NetRestClient.interface_get_productinfo;
            RequestParams params = new RequestParams();
            NetRestClient.post(this, url, params, new MyHttpResponseHendlerDialog(this, dialog) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Product details are saved to preferences only on a successful response; in
                    // every other case the dialog shows previously saved values or the defaults.
                    if (CommonUtil.isSuccess(mContext, response)) {
                        Globe.productInfoModle = AnalysisJsonUtils.getProductInfoModle(mContext, response);
                        SharedPrefsUtil.putValue(mContext,"product_name",Globe.productInfoModle.getName());
                        SharedPrefsUtil.putValue(mContext,"product_version",Globe.productInfoModle.getVersion());
                        SharedPrefsUtil.putValue(mContext,"procduct_certificate",Globe.productInfoModle.getCertificate());
                    }
                    // Called whether or not isSuccess passed, so the chain always continues.
                    ShowVersionInfo();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // A network failure also continues the chain, so the self-check still runs
                    // offline.
                    ShowVersionInfo();
                }
            });
        }else{
            permissionCheck();
        }
    }

    /**
     * Reads the saved product details, falling back to the product_desc string, "V4" and "123".
     * The certificate key must keep the same spelling used when it was written in SelfCheck.
     */
    private void ShowVersionInfo(){
        String name = SharedPrefsUtil.getValue(this,"product_name",getResources().getString(R.string.product_desc));
        String version = SharedPrefsUtil.getValue(this,"product_version","V4");
        String certificate = SharedPrefsUtil.getValue(this,"procduct_certificate","123");

        // Cleared here rather than on success, so even a failed fetch stops the product request on
        // later launches.
        SharedPrefsUtil.putValue(this,"check_info",false);
        String tmp_info = getText(R.string.product_name)+": "+ name+"\n"+
                getText(R.string.product_version)+": "+version+"\n"+
                getText(R.string.product_certificate)+": "+certificate;
        TipDialog tmp_dialog = new TipDialog(this);
        // The cancel button is hidden, but both listener paths lead to permissionCheck so the
        // chain goes on however the dialog closes.
        tmp_dialog.setTitle(getResources().getString(R.string.product_register_info)).setMsg(tmp_info).setCancelButtonVisible(false)
                .setDialogListener(new TipDialog.DialogListener() {
                    @Override
                    public void onSure() {
                        permissionCheck();
                    }

                    @Override
                    public void onCancel() {
                        permissionCheck();
                    }
                }).show();
    }

    // 权限检查
    private void permissionCheck(){
        //app自检
        String tmp_info;
        // Only reports status: network reachability and whether the camera permission is already
        // granted. It does not request the permission.
        String tmp_title;
        boolean is_pass = true;

        boolean have_network = NetUtils.hasNetwork(this);
        boolean have_camera = ContextCompat.checkSelfPermission(this,
                "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
        ArrayList<String> permissionsList = new ArrayList<>();
        permissionsList.add(Manifest.permission.CAMERA);

        // Either missing capability fails the check; the message then lists each missing item on
        // its own line after the "not pass" text.
        if(!have_network || !have_camera){
            is_pass = false;
        }
        if(is_pass) {
            tmp_info = getResources().getString(R.string.selfcheck)+getResources().getString(R.string.pass);
        }
        else{
            tmp_info = getResources().getString(R.string.selfcheck)+getResources().getString(R.string.notpass);
            if(!have_network)tmp_info+=("\n"+getText(R.string.network_status_abnormal));
            if(!have_camera)tmp_info+=("\n"+getText(R.string.camera_is_required));
        }

        tmp_title = getResources().getString(R.string.POST);


        TipDialog dialog = new TipDialog(this);
        // Both buttons call showCourse and then Init3rdSDK. The cancel path also shows the privacy
        // alert toast first.
        dialog.setTitle(tmp_title).setCancelButtonVisible(false)
               .setMsg(tmp_info).setSureText(getResources().getString(R.string.ok))
                .setDialogListener(new TipDialog.DialogListener() {
                    @Override
                    public void onSure() {
                        showCourse();
                        Init3rdSDK();
                    }

                    @Override
                    public void onCancel() {
                        CommonUtil.ShowToast(BottomMainActivity.this,getResources().getString(R.string.privacy_alert));
                        showCourse();
                        Init3rdSDK();
                    }
                }).show();

    }

    /**
     * Only marks the third-party share setup as done. It does this when privacy was accepted,
     * sharing is allowed in Globe and it is not yet marked, so repeated calls change nothing.
     */
    private void Init3rdSDK(){
        boolean l_firstenter = SharedPrefsUtil.getFirstEnter(mContext, "key_show_privacy", true);

        // getFirstEnter returns false here only after the privacy dialog was accepted.
        if(!l_firstenter){
            if(Globe.isMobShareAllowed && !Globe.isMobInited){
                    Globe.isMobInited = true;
            }
        }
    }

    /**
     * The tutorial prompt has only a tutorial button. KEY_TEACH_ACTIVITY is cleared only when that
     * button is tapped, so if the dialog is cancelled another way it shows again the next time
     * this runs.
     */
    private void showCourse(){
        boolean isFirst = SharedPrefsUtil.getFirstEnter(mContext, "KEY_TEACH_ACTIVITY", true);
        if(isFirst){
            AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.advice)
                    .setMessage(getText(R.string.advice_desc))
                    .setNegativeButton(getText(R.string.tutorial), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPrefsUtil.putFirstEnter(BottomMainActivity.this, "KEY_TEACH_ACTIVITY", false);
                            Intent intent = new Intent();
                            intent.setClass(mContext, WebActivity.class);
                            intent.putExtra("hide_head","yes");
                            // The target URL is passed as the intent's action, with the general
                            // request parameters from Globe appended. WebActivity is also asked to
                            // hide its header.
                            intent.setAction(NetRestClient.webCourseUrl + Globe.GetGeneralRequestParams());
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).create();

            // Touching outside does not close the prompt; only the button or a back-key cancel
            // does.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

    }
    /**
     * Restores the login from preferences into Globe. A user id of 0 means logged out: the
     * institutional flag is forced to false, the fragments are set up and no request is made.
     */
    private void isCheckLogin() {
        Globe.userid = SharedPrefsUtil.getValue(this, LoginActivity3.Type_UserId, 0);
        Globe.isInstitutionalUser = SharedPrefsUtil.getValue(this,LoginActivity3.Type_UserType,false);
        Globe.isLoginChecked = SharedPrefsUtil.getValue(this,LoginActivity3.Type_LoginCheck,false);

        if(Globe.userid == 0) {
            //未登录
            Globe.isInstitutionalUser = false;
            fragments=getFragments();
            setDefaultFragment();
            btmBar.setTabSelectedListener(this);
            return;
        }

        // The token is loaded before any request below, since the family list request checks
        // Globe.usertoken.
        Globe.usertoken = SharedPrefsUtil.getValue(this,LoginActivity3.Type_UserToken,"");

        RequestParams params = new RequestParams();

        // Loads the user's own record; its callback then loads the default person, the institution
        // info and the device report, which all rely on Globe.userModle.
        NetRestClient.post(this, NetRestClient.interface_family_getself, params, new MyHttpResponseHendlerDialog(this,dialog){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if(CommonUtil.isSuccess(mContext,response)==false) return;
                Log.e("TAG",response.toString());
                Globe.userModle = AnalysisJsonUtils.getAutoUser(mContext,response);

                getDefaultPersonModle();
                getAppInfo();
                initMobile();
            }
        });

        // Started at the same time as the self request instead of waiting for it; onResume and the
        // receiver call it again as needed.
        getPaperRights();
    }

    /**
     * Requests paper-plan rights with type 0. Only a successful response sets ispaperRightsInited,
     * which stops onResume from asking again.
     */
    private void getPaperRights() {
        RequestParams params = new RequestParams();
        params.put("type",0);

        NetRestClient.post(this, NetRestClient.interface_get_paper_rights, params, new MyHttpResponseHendlerDialog(this,dialog) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if(CommonUtil.isSuccess(mContext,response)==false) return;
                Globe.ispaperRightsInited = true;
                Globe.paperRights = AnalysisJsonUtils.getPaperRights(mContext,response);
            }
        });
    }

    /**
     * Institutional accounts take the default person from the institution's member list; personal
     * accounts take it from the family list.
     */
    private void getDefaultPersonModle() {
        if(!Globe.isInstitutionalUser) {
            getFamilyMembers();
        }else{
            getInstitutionalMembers();
        }
    }

    /**
     * Scans the institution's members for the first entry with family_default equal to 1 and makes
     * it Globe.defaultPersonModle. If no entry matches, the current default stays as it was.
     */
    private void getInstitutionalMembers(){
        RequestParams params = new RequestParams();
        String url = buildUrl(1,NetRestClient.interface_family_getmechanismlist);

        NetRestClient.post(mContext, url, params, new MyLoadHttpResponseHendler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG","member list response");
                if (CommonUtil.isSuccess(mContext,response)==false)return;
                try {
                    // org.json's getString turns a JSON null into the text "null", so this check
                    // catches a null data field before getJSONArray would throw.
                    if("null".equals(response.getString("data"))){
                        return;
                    }
                    JSONArray dataArray = response.getJSONArray("data");
                    for(int i = 0;i<dataArray.length();i++){
                        JSONObject item=dataArray.getJSONObject(i);
                        if (item.has("family_default")) {
                            // Keys read with get* are required: if any one is missing, a
                            // JSONException is thrown and the member is dropped. The has() checks
                            // mark log_num, content, user_id and app_user_id as optional.
                            if (item.getInt("family_default") == 1) {
                                FamilyModle tmp_model = new FamilyModle();
                                tmp_model.setName(item.getString("family_name"));
                                tmp_model.setIcon(item.getString("family_headimgurl"));
                                tmp_model.setFid(item.getInt("family_id"));
                                tmp_model.setIsDefault(item.getInt("family_default"));
                                tmp_model.setMobile(item.getString("family_mobile"));
                                tmp_model.setBirth(item.getString("family_birth"));
                                tmp_model.setHeight(item.getString("family_height"));
                                tmp_model.setWeight(item.getString("family_weight"));
                                tmp_model.setIsUser(item.getInt("family_isuser"));
                                tmp_model.setSex(item.getInt("family_sex"));
                                tmp_model.setChecked(item.getInt("is_check"));
                                if(item.has("log_num")) {
                                    tmp_model.setLogNum(item.getInt("log_num"));
                                }
                                if(item.has("content")) {
                                    tmp_model.setUser_code_content(item.getString("content"));
                                }

                                tmp_model.setAppId(item.getInt("app_id"));
                                if(item.has("user_id")) {
                                    tmp_model.setUid(item.getInt("user_id"));
                                }
                                if(item.has("app_user_id")) {
                                    tmp_model.setAppUserId(item.getInt("app_user_id"));
                                }
                                Globe.defaultPersonModle = tmp_model;

                                // One intent object is sent twice, first with the reset-default
                                // action and then with the update-user action, so both fragments
                                // refresh. The return stops at the first default match.
                                Intent mintent = new Intent();
                                mintent.setAction(MainCheckFragment.Type_Broad_ResetDefault);
                                sendBroadcast(mintent);
                                mintent.setAction(MineFragment.Type_Broad_UpdateUser);
                                sendBroadcast(mintent);
                                return;
                            }
                        }
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Needs a saved token and a personal account; otherwise it does nothing. On success it
     * replaces the whole family list in Globe.
     */
    private void getFamilyMembers(){
        if(CommonUtil.isEmpty(Globe.usertoken) ||Globe.isInstitutionalUser){
            return;
        }
        String url = NetRestClient.interface_family_getsfamily;
        RequestParams params = new RequestParams();

        NetRestClient.post(mContext, url, params, new CopyOfMyHttpResponseHendler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Globe.setFamilyLists(AnalysisJsonUtils.getAutoFamily(mContext,response));
                // A default person already chosen is kept; the login family from the response is
                // used only when none is set.
                if(Globe.defaultPersonModle == null) {
                    Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(mContext, response);
                }
                //如果在首页，更新
                Intent mintent = new Intent();
                mintent.setAction(MainCheckFragment.Type_Broad_ResetDefault);
                sendBroadcast(mintent);
                mintent.setAction(MineFragment.Type_Broad_UpdateUser);
                sendBroadcast(mintent);
            }


        });
    }

    /**
     * Only for institutional accounts: copies app type and name, and fills avatar, name and mobile
     * into userModle when it exists. Each key is optional.
     */
    private void getAppInfo(){
        if(Globe.isInstitutionalUser == false)return;
        String url = NetRestClient.interface_family_mechanisminfo;
        RequestParams params = new RequestParams();

        NetRestClient.post(this, url, params, new MyHttpResponseHendlerDialog(this,dialog) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (CommonUtil.isSuccess(mContext,response)==false)return;
                try{
                    JSONObject obj = response.getJSONObject("data");
                    if(obj.has("app_type")){
                        Globe.app_type = obj.getInt("app_type");
                    }
                    if(obj.has("app_name")){
                        Globe.app_name = obj.getString("app_name");
                    }
                    if (obj.has("avatar") && Globe.userModle != null) {
                        Globe.userModle.setHeadimgurl(obj.getString("avatar"));
                    }
                    if(obj.has("username") && Globe.userModle != null){
                        Globe.userModle.setNickname(obj.getString("username"));
                    }
                    if(obj.has("user_mobile")&& Globe.userModle != null){
                        Globe.userModle.setMobile(obj.getString("user_mobile"));
                    }

                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports the device once per process. Globe.isSendDeviceInfo is set only on success, so a
     * failed report is sent again the next time this runs.
     */
    private void initMobile(){
        if(Globe.userModle == null)return;
        if(Globe.isSendDeviceInfo)return;
        RequestParams params = new RequestParams();
        params.put("user_id",Globe.userModle.getUid());
        params.put("system","android");
        params.put("app_version",CommonUtil.getVersion(mContext));
        params.put("mobile_model",Build.MODEL);
        params.put("mobile_brand",Build.BRAND);
        params.put("system_version",Build.VERSION.RELEASE);
        params.put("platform",1);
        // The device token field is sent as a fixed "-".
        params.put("devise_token","-");

        NetRestClient.post(mContext, NetRestClient.interface_site_mobilemessage, params, new MyHttpResponseHendler(mContext){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Globe.isSendDeviceInfo = true;
            }
        });
    }

    //底部导航点击事件
    @Override
    public void onTabSelected(int position) {
        // Shows the selected tab's fragment in layFrame: an already added fragment is swapped in
        // with replace, a new one is added. Positions outside the list are ignored.
        if (fragments != null) {
            if (position < fragments.size()) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragment = fragments.get(position);
                if (fragment.isAdded()) {
                    ft.replace(R.id.layFrame,fragment);
                }else {
                    ft.add(R.id.layFrame,fragment);
                }
                // Allowing state loss lets a tab switch commit even after the activity has saved
                // its state.
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onTabUnselected(int position) {
        // Removes the tab being left, so only one fragment sits in layFrame at a time; the same
        // instance is added again when its tab is chosen.
        if (fragments != null) {
            if (position < fragments.size()) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragment = fragments.get(position);
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Tapping the tab that is already active does nothing.
     */
    @Override
    public void onTabReselected(int position) {

    }

    //设置默认的首页Fragment
    private void setDefaultFragment() {
        // Puts the first tab's fragment in layFrame. Its plain commit expects the activity state
        // not to be saved yet, which holds in onCreate.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The tab's own fragment, so that leaving the tab removes it.
        transaction.replace(R.id.layFrame, fragments.get(0));
        transaction.commit();
    }

    //获取点击下标对应的Fragment
    private ArrayList<Fragment> getFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        mainCheckFragment = MainCheckFragment.newInstance(getResources().getString(R.string.check));
        fragments.add(mainCheckFragment);//首页
        mineFragment = MineFragment.newInstance(getResources().getString(R.string.mine));
        fragments.add(mineFragment);//我的
        return fragments;
    }

    /**
     * Shared by both back handlers: isExit marks that a first press happened within the last 2000
     * ms, and timeTask is the task that clears it.
     */
    private Timer timer = null;
    private TimerTask timeTask = null;
    private boolean isExit = false;

    /**
     * Same double-press rule for code that calls onBackPressed directly; the second press runs the
     * default back behaviour and then finish.
     */
    @Override
    public void onBackPressed() {
        if (isExit) {
            super.onBackPressed();
            finish();
        } else {
            isExit = true;
            showToast(getResources().getString(R.string.quit_tips));
            timeTask = new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            };
            timer.schedule(timeTask, 2000);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tries paper rights again on each resume until one request succeeds.
        if( !Globe.ispaperRightsInited) {
            getPaperRights();
        }
        isForeground = true;
    }

    @SuppressLint({"WrongConstant", "UnspecifiedRegisterReceiverFlag"})
    private void initBroad(){
        receiverCast = new HomeCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Type_Broad_UpdateData);
        if(Build.VERSION.SDK_INT  >= 33){
            mContext.registerReceiver(receiverCast, intentFilter, 2);
        }else{
            mContext.registerReceiver(receiverCast, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initBroad.
        unregisterReceiver(receiverCast);
    }

    /**
     * Inner receiver, so it can call the activity's getPaperRights when the update action arrives.
     */
    class HomeCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Type_Broad_UpdateData.equals(action)) {
                //更新纸质计划权限
                getPaperRights();
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named by the current time in milliseconds into a
     * galleryuser folder on external storage, then asks the media scanner to index it. It returns
     * the compress result, or false on IOException.
     */
    public static boolean saveImageToGallery(Bitmap bitmap) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "galleryuser";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            // mkdir creates only the last folder, so this relies on the external storage root
            // already existing.
            appDir.mkdir();
        }
        // Names are unique only while two saves fall in different milliseconds.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // 最后通知图库更新
            Uri localUri = Uri.fromFile(file);
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,localUri);
            mContext.sendBroadcast(localIntent);

            return isSuccess;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reaches the bar's private mTabContainer through reflection and resizes each tab view. It
     * relies on the library's field name and view ids; an IllegalAccessException is logged and the
     * tabs keep their default layout.
     */
    private void setBottomNavigationItem(BottomNavigationBar bar, int itemMarginTopDp,int icoSizeDp,int titleFontSizeSp)
    {
        // 获取类的属性，返回一个 Field 对象的数组
        Field[] fields = bar.getClass().getDeclaredFields();
        /** * 可访问私有的属性 */
        for (int j = 0; j < fields.length; j++) {
            Field field = fields[j];
            // 打开私有访问
            field.setAccessible(true);
            //获取属性
            String name = field.getName();
            //判断属性
            if (name.equals("mTabContainer")) {
                try {
                    // 获得属性值
                    LinearLayout mTabContainer = (LinearLayout) field.get(bar);
                    for (int i = 0; i < mTabContainer.getChildCount(); i++) {
                        View view = mTabContainer.getChildAt(i);
                        // Each tab container is made 56 dp high with 12 dp padding on the left and
                        // right.
                        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                DensityUtil.dip2px(this,56));
                        FrameLayout fritem = view.findViewById(R.id.fixed_bottom_navigation_container);
                        fritem.setLayoutParams(flp);
                        fritem.setPadding(DensityUtil.dip2px(this,12),
                                DensityUtil.dip2px(this,0),
                                DensityUtil.dip2px(this,12),
                                DensityUtil.dip2px(this,0));
                        TextView sview = view.findViewById(R.id.fixed_bottom_navigation_title);
                        // The title size is applied in dip units.
                        sview.setTextSize(TypedValue.COMPLEX_UNIT_DIP,titleFontSizeSp);
                        sview.setIncludeFontPadding(false);
                        // The bottom padding is 20 minus the title size minus half the margin, in
                        // dp. With 14 and 3, integer division gives 3/2 = 1, so 20 - 14 - 1 = 5
                        // dp.
                        sview.setPadding(0,0,0,DensityUtil.dip2px(this, 20 - titleFontSizeSp - itemMarginTopDp/2));
                        ImageView imgview = view.findViewById(R.id.fixed_bottom_navigation_icon);
                        // The icon is a square of icoSizeDp, 28 dp in onCreate, anchored
                        // bottom-centre.
                        FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(DensityUtil.dip2px(this,icoSizeDp), DensityUtil.dip2px(this,icoSizeDp));
                        // setMargins takes pixels, and the value is not converted, so 3/2 gives a
                        // 1 pixel bottom margin.
                        flp2.setMargins(0, 0, 0, itemMarginTopDp/2);
                        flp2.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                        imgview.setLayoutParams(flp2);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

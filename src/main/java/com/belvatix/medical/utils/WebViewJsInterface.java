/*
 * Bridges JavaScript in the app's own web pages to native actions: opening payments, mini programs
 * and customer-service chat through the IWXAPI SDK, camera, gallery, code and paper scanning,
 * screenshots, dialing, login, logout and account switching. A page calls receiveData with a JSON
 * command, which is lowercased and dispatched to a private handler, while startWxKf is exposed on
 * its own. Handlers read and overwrite shared static state in Globe, persist some of it through
 * SharedPrefsUtil, and tell other screens about changes by broadcast. Several handlers cast the
 * context to Activity, so the bridge expects an Activity host.
 */
package com.belvatix.medical.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.PermissionChecker;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.zxingsimplify.Activity.CaptureActivity;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.activity.MainCheckFragment;
import com.belvatix.medical.activity.MineFragment;
import com.belvatix.medical.activity.PermissionActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.UserModle;
import com.belvatix.medical.test.ScanActivity;

import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Bound to a WebView through attachTo; one instance holds the host context and an optional
 * CreateBmpFactory used for camera and gallery on older Android versions.
 */
public class WebViewJsInterface {
    /**
     * Host passed by the constructors; finish, startActivityForResult, dialogs and toasts all cast
     * it to Activity, so a non-Activity context fails on those commands.
     */
    private final Context context;
    /**
     * Stays null when the one-argument constructor is used, in which case SelectCamera and the
     * pre-33 branch of SelectPhoto quietly do nothing after the permission checks pass.
     */
    CreateBmpFactory mCreateBmpFactory;
    /**
     * Static and replaced on every Payment call, so it only ever refers to the API object of the
     * most recent payment request.
     */
    private static IWXAPI api;
    /**
     * 与 js交互时用到的方法，在js里直接调用的
     */
    public WebViewJsInterface(Context context, CreateBmpFactory factory) {
        // The factory is kept so camera capture and the older gallery path can be delegated to it.
        this.context = context;
        mCreateBmpFactory=factory;
    }
    /**
     * Leaves mCreateBmpFactory null; use this form only for pages that never ask for camera
     * capture or, below API 33, for photo selection.
     */
    public WebViewJsInterface(Context context) {
        this.context = context;
    }

    /** Gives the page about to load at url this bridge, as window.Android, only when it is one of the app's own sites. */
    public void attachTo(WebView webView, String url) {
        // Checked on every call, so moving from an own site to any other URL drops the "Android"
        // name and moving back adds it again; call this before each load so the page sees the
        // right set of objects.
        if (NetRestClient.isOwnSite(url)) {
            webView.addJavascriptInterface(this, "Android");
        } else {
            webView.removeJavascriptInterface("Android");
        }
    }
    /**
     * Opens a customer-service chat with the fixed app id and corp id from Globe and the service
     * URL from the current system config.
     */
    @JavascriptInterface
    public void startWxKf(){
        String APP_ID= Globe.WX_APPID;
        com.tencent.mm.opensdk.openapi.IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, APP_ID);
        // Only clients reporting at least this support level get the request; older clients get
        // nothing and the page receives no signal.
        if(iwxapi.getWXAppSupportAPI() >= 671090490){
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = Globe.WX_CORPID;
            req.url = Globe.sysConfigModle.getKefuUrl();
            iwxapi.sendReq(req);
        }
    }
    @JavascriptInterface
    public void receiveData(String data) {
        try {
            JSONObject jsonObject=new JSONObject(data);
            String command=jsonObject.getString("command");
            JSONObject parameter=jsonObject.getJSONObject("parameter");
            // Lowercasing makes commands case-insensitive: "SelectPhoto" and "selectphoto" both
            // reach SelectPhoto, and any unknown command falls through to default and is ignored.
            switch (command.toLowerCase()){
                case "changeself":
                    ChangeSelf(parameter);
                    break;
                case "setdefaultmember":
                    SetDefaultMember(parameter);
                    break;
                case "selectcamera":
                    SelectCamera();
                    break;
                case "scanpaper":
                    ScanPaper(parameter);
                    break;
                case "goback":
                    ((Activity) context).finish();
                    break;
                case "logout":{
                    // Local session state is cleared first, then the broadcast lets WebActivity
                    // react to the logout.
                    CommonUtil.logout(context);
                    Intent intent = new Intent();
                    intent.setAction(WebActivity.Type_web_logout);
                    context.sendBroadcast(intent);
                }
                break;
                case "scancode":
                    ScanCode();
                    break;
                case "payment":
                    Payment(parameter);
                    break;
                case "clearcache":
                    ClearCache();
                    break;
                case "miniprogram":
                    CallMiniProgram(parameter);
                    break;
                case "customercare":
                    CustomerCare(parameter);
                    break;
                case "switchaccounttype":
                    SwitchAccountType(parameter);
                    break;
                case "screenshot":
                    ScreenShot();
                    break;
                case "tel":
                    TelephonyCall(parameter);
                    break;
                case "login":
                    // getString throws if redirect_url is absent, so the login screen only opens
                    // when the key is present, even if its value is empty.
                    Login(parameter.getString("redirect_url"));
                    break;
                case "print":
                    printRecord(parameter.getString("url"));
                    break;
                case "selectphoto":
                    SelectPhoto();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // JSON errors from any handler that declares JSONException end up here, after whatever
            // that handler already did before the failing key.
            e.printStackTrace();
        }
    }

    /**
     * 打开小程序
     * @param data
     */
    private void CallMiniProgram(JSONObject data) throws JSONException {
        // The page supplies both the app id used to create the API object and the target's
        // original id, so nothing here is taken from Globe.
        String appid=data.getString("appId");
        com.tencent.mm.opensdk.openapi.IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, appid);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = data.getString("originalId");  // 填小程序原始id
        // Without a path the request carries no page path.
        if (data.has("path")){
            req.path = data.getString("path");                  //拉起小程序页面的可带参路径
        }
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        iwxapi.sendReq(req);
    }
    private void Login(String redirect_url){
        // An empty or missing value keeps the previous Globe.redirect_Url rather than clearing it.
        if (redirect_url!=null&&redirect_url.isEmpty()==false){
            Globe.redirect_Url=redirect_url;
        }
        //切换到登录页面，切勿销毁主页
        Intent intent=new Intent(context, LoginActivity3.class);
        context.startActivity(intent);
    }
    //微信支付
    private void Payment(JSONObject data) throws JSONException {
        // The API object is created without an app id and only registered with the page-supplied
        // appid just before sending.
        api = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(context, null);
        PayReq request = new com.tencent.mm.sdk.modelpay.PayReq();
        request.appId = data.getString("appid");
        request.partnerId = data.getString("partnerid");
        request.prepayId = data.getString("prepayid");// 预付单的id
        request.nonceStr = data.getString("noncestr");//随机字符串
        request.timeStamp = data.getString("timestamp");//时间戳
        // The package value is fixed here; every other signed field must come from the page, and a
        // missing one throws before anything is sent.
        request.packageValue = "Sign=WXPay";// 扩展字段，这里填固定的Sign=WXPay
        request.sign = data.getString("sign");//签名
        request.extData			= "appdata"; // 可选
        api.registerApp(request.appId);
        api.sendReq(request);
        // Read after sendReq, so a missing oid still lets the payment request go out but leaves
        // Globe.redirect_Url unchanged; the same slot is shared with Login, so whichever runs last
        // wins.
        Globe.redirect_Url=data.getString("oid");
    }
    private void SwitchAccountType(JSONObject data){
        try {
            JSONArray familys=data.getJSONArray("family");
            JSONObject familyrole;
            // The first entry whose family_default equals 1 becomes the default member and the
            // loop stops; if none matches, the previous Globe.defaultPersonModle stays.
            for (int i = 0; i < familys.length(); i++) {
                familyrole=familys.getJSONObject(i);
                if (1==familyrole.getInt("family_default")){
                    FamilyModle familyModle=new FamilyModle();
                    familyModle.setIsDefault(familyrole.getInt("family_default"));
                    familyModle.setName(familyrole.getString("family_name"));
                    familyModle.setBirth(familyrole.getString("family_birth"));
                    // user_id and app_user_id are optional, so they keep the FamilyModle defaults
                    // when absent.
                    if (familyrole.has("user_id")){
                        familyModle.setUid(familyrole.getInt("user_id"));
                    }
                    if (familyrole.has("app_user_id")){
                        familyModle.setAppUserId(familyrole.getInt("app_user_id"));
                    }
                    familyModle.setIcon(familyrole.getString("family_headimgurl"));
                    familyModle.setFid(familyrole.getInt("family_id"));
                    familyModle.setSex(familyrole.getInt("family_sex"));
                    familyModle.setIsUser(familyrole.getInt("family_isuser"));
                    familyModle.setHeight(familyrole.getString("family_height"));
                    familyModle.setWeight(familyrole.getString("family_weight"));
                    Globe.defaultPersonModle=familyModle;
                    break;
                }
            }
            //更换self
            JSONObject selfrole=data.getJSONObject("self");
            UserModle info = new UserModle();
            info.setNickname(selfrole.getString("user_nickname"));
            info.setUsername(selfrole.getString("username"));
            info.setUid(selfrole.getInt("user_id"));
            info.setHeadimgurl(selfrole.getString("family_headimgurl"));
            info.setFid(selfrole.getInt("family_id"));
            info.setMobile(NotNull(selfrole,"user_mobile"));
            info.setUsertoken(selfrole.getString("user_usertoken"));
            info.setEmail(NotNull(selfrole,"user_email"));
            // Token and id reach Globe and preferences before sex, birth and the account type are
            // read, so a missing later key leaves the new token stored while the old user model
            // remains.
            Globe.usertoken=selfrole.getString("user_usertoken");
            Globe.userid=selfrole.getInt("user_id");
            info.setSex(selfrole.getInt("sex"));
            info.setBirth(selfrole.getString("birth"));

            SharedPrefsUtil.putValue(context, LoginActivity3.Type_UserToken,Globe.usertoken);
            SharedPrefsUtil.putValue(context, LoginActivity3.Type_UserId,selfrole.getInt("user_id"));

            if (selfrole.has("user_code_path")){
                info.setUser_code_path(selfrole.getString("user_code_path"));
            }
            Globe.userModle =info;
            //切换同时切换了账号身份
            int usertype=data.getInt("mechanism");
            // Any positive mechanism means institutional: 2 gives true, while 0 or a negative
            // value gives false.
            Globe.isInstitutionalUser =usertype>0;

            if(Globe.isInstitutionalUser){
                // The mobile number is saved under a key chosen by account type, so personal and
                // institutional accounts each keep their own last number.
                SharedPrefsUtil.putValue(context, "institutional_account", Globe.userModle.getMobile(), 0);
                SharedPrefsUtil.putValue(context, LoginActivity3.Type_UserType, true);
            }else{
                SharedPrefsUtil.putValue(context, "personal_account", Globe.userModle.getMobile(), 0);
                SharedPrefsUtil.putValue(context, LoginActivity3.Type_UserType, false);
            }

            if (Globe.isInstitutionalUser){
                // Absent keys keep the earlier Globe values, and those earlier values are written
                // back to preferences anyway.
                if (data.has("app_type")){
                    Globe.app_type=data.getInt("app_type");
                }
                if (data.has("app_name")){
                    Globe.app_name =data.getString("app_name");
                }
                SharedPrefsUtil.putValue(context,LoginActivity3.Type_AppType,Globe.app_type.intValue());
                SharedPrefsUtil.putValue(context,LoginActivity3.Type_AppName,Globe.app_name );
            }
            // One Intent object is sent twice, first with the switch-account action and then with
            // the update-user action, so both fragments refresh.
            Intent intent = new Intent();
            intent.setAction(MainCheckFragment.Type_Broad_Web_Switch_Account);
            context.sendBroadcast(intent);
            intent.setAction(MineFragment.Type_Broad_UpdateUser);
            context.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Turns an absent key or a JSON null into an empty string; for {"user_mobile":null} org.json's
     * getString yields "null", which becomes "", while {"user_mobile":"123"} returns "123".
     */
    private static String NotNull(JSONObject data,String key) throws JSONException {
        if (!data.has(key)||"null".equals(data.getString(key))){
            return"";
        }
        return data.getString(key);
    }
    private void ClearCache(){
        final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager no dialog is shown and the command does nothing.
        if (am != null){
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(context.getResources().getString(R.string.clear_cache))
                    .setNeutralButton(context.getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing user data wipes all of the app's stored data,
                                    // including the preferences written elsewhere in this class;
                                    // the boolean result is only logged.
                                    Log.w("ContentValues", "Clear application user data result:" + am.clearApplicationUserData());
                                }
                            })
                    .setPositiveButton(context.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             // This button only dismisses the dialog; nothing is cleared.
                             dialog.cancel();
                         }
                      })
                    .create();
            dialog.show();
        }
    }
    private void ScanCode(){
        // Without the camera permission the user is sent to PermissionActivity and the scan is not
        // started; the page must send scancode again afterwards.
        if (PermissionChecker.checkSelfPermission(context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Intent intent1=new Intent();
            intent1.setClass(context, PermissionActivity.class);
            intent1.putExtra("target","camera");
            context.startActivity(intent1);
        } else {
            ((Activity)context).startActivityForResult(new Intent(context, CaptureActivity.class), 10087);

        }
    }
    private void SelectPhoto(){
        // The permission checked depends on the SDK level: 34 and up need
        // READ_MEDIA_VISUAL_USER_SELECTED, 33 needs READ_MEDIA_IMAGES, older versions need
        // WRITE_EXTERNAL_STORAGE; each failure opens PermissionActivity with target "storage" and
        // returns.
        if (Build.VERSION.SDK_INT >= 34) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) != PERMISSION_GRANTED) {
                //弹出权限设置页面
                Intent intent1=new Intent();
                intent1.setClass(context, PermissionActivity.class);
                intent1.putExtra("target","storage");
                ((Activity)context).startActivity(intent1);
                return;
            }
        }else if (Build.VERSION.SDK_INT >= 33) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PERMISSION_GRANTED) {
                //弹出权限设置页面
                Intent intent1=new Intent();
                intent1.setClass(context, PermissionActivity.class);
                intent1.putExtra("target","storage");
                ((Activity)context).startActivity(intent1);
                return;
            }
         } else {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
                //弹出权限设置页面
                Intent intent1=new Intent();
                intent1.setClass(context, PermissionActivity.class);
                intent1.putExtra("target","storage");
                ((Activity)context).startActivity(intent1);
                return;
            }
        }
        // Picking also differs by level: 34 and up ask WebActivity by broadcast, 33 starts the
        // system photo picker for Globe.REQUEST_SELECT_PHOTO, and older versions go through the
        // factory.
        if (Build.VERSION.SDK_INT >= 34) {
            Intent intent = new Intent();
            intent.setAction(WebActivity.Type_select_pic);
            context.sendBroadcast(intent);
        }else if (Build.VERSION.SDK_INT >= 33) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_PICK_IMAGES);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.setType("image/*");
            ((Activity)context).startActivityForResult(intent, Globe.REQUEST_SELECT_PHOTO);
        }else{
            if(mCreateBmpFactory!=null) {
                mCreateBmpFactory.OpenGallery();
            }
        }
    }
    private void SelectCamera(){
        // Camera permission is checked first and storage second, and only below API 33; each
        // missing permission opens PermissionActivity and stops here.
        if(PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) != PERMISSION_GRANTED){
            //弹出权限设置页面
            Intent intent1=new Intent();
            intent1.setClass(context, PermissionActivity.class);
            intent1.putExtra("target","camera");
            ((Activity)context).startActivity(intent1);
        }
        else if (Build.VERSION.SDK_INT < 33 &&
                PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
            //弹出权限设置页面
            Intent intent1=new Intent();
            intent1.setClass(context, PermissionActivity.class);
            intent1.putExtra("target","storage");
            ((Activity)context).startActivity(intent1);
        }else {
            // Even with both permissions, a camera reported as unusable shows a settings hint
            // toast instead of opening it.
            if (CommonUtil.cameraIsCanUse()) {
                if (mCreateBmpFactory != null) {
                    mCreateBmpFactory.OpenCamera(context);
                }
            } else {
                CommonUtil.ShowToast((Activity) context, context.getResources().getString(R.string.camera_setting));
            }
        }

    }
    private void ScanPaper(JSONObject data){
        try {
            // Needs the camera permission and the paper-check right from Globe; missing either
            // stops before ScanActivity opens.
            if (PermissionChecker.checkSelfPermission(context,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //弹出权限设置页面
                Intent intent1=new Intent();
                intent1.setClass(context, PermissionActivity.class);
                intent1.putExtra("target","camera");
                ((Activity)context).startActivity(intent1);
            } else {
                if (!Globe.has14ItemsPaperRight()){
                    CommonUtil.ShowToast((Activity)context,context.getResources().getString(R.string.no_check_right));
                    return;
                }
                Intent intent=new Intent();
                intent.setClass(context, ScanActivity.class);
                intent.putExtra("title",context.getResources().getString(R.string.paper14_check));
                // The action string and scan_purpose extra tell ScanActivity what to scan;
                // record_type defaults to 0 when the page omits it.
                intent.setAction("2");
                intent.putExtra("scan_purpose",data.has("record_type")?data.getInt("record_type"):0);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //更新当前用户信息
    private void ChangeSelf(JSONObject data){
        try {
            // Edits the current Globe.userModle in place, so a missing key partway through leaves
            // earlier fields already changed and skips the refresh broadcast.
            Globe.userModle.setNickname(data.getString("user_nickname"));
            Globe.userModle.setUsername(data.getString("username"));
            Globe.userModle.setUid(data.getInt("user_id"));
            Globe.userModle.setHeadimgurl(data.getString("family_headimgurl"));
            // Email and mobile may be absent or null and become empty strings through NotNull; the
            // other keys are required.
            Globe.userModle.setEmail(NotNull(data,"user_email"));
            Globe.userModle.setMobile(NotNull(data,"user_mobile"));
            Globe.userModle.setSex(data.getInt("sex"));
            Globe.userModle.setBirth(data.getString("birth"));
            if (data.has("user_code_path")){
                Globe.userModle.setUser_code_path(data.getString("user_code_path"));
            }
            Intent intent1=new Intent();//刷新用户信息的广播逻辑
            intent1.setAction(MineFragment.Type_Broad_UpdateUser);
            context.sendBroadcast(intent1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private void SetDefaultMember(JSONObject data){
        try {
            // Replaces Globe.defaultPersonModle with a new object built from family_data; the
            // broadcast is only sent after all required keys have been read.
            JSONObject familisJson=data.getJSONObject("family_data");
            FamilyModle familyModle=new FamilyModle();
            familyModle.setIsDefault(familisJson.getInt("family_default"));
            familyModle.setName(familisJson.getString("family_name"));
            familyModle.setBirth(familisJson.getString("family_birth"));
            if (familisJson.has("user_id")){
                familyModle.setUid(familisJson.getInt("user_id"));
            }
            if (familisJson.has("app_user_id")){
                familyModle.setAppUserId(familisJson.getInt("app_user_id"));
            }
            familyModle.setIcon(familisJson.getString("family_headimgurl"));
            familyModle.setFid(familisJson.getInt("family_id"));
            familyModle.setSex(familisJson.getInt("family_sex"));
            familyModle.setIsUser(familisJson.getInt("family_isuser"));
            familyModle.setHeight(familisJson.getString("family_height"));
            familyModle.setWeight(familisJson.getString("family_weight"));
            Globe.defaultPersonModle=familyModle;
            //发送广播通知被设置的用户
            Intent intent1=new Intent();
            intent1.setAction(MainCheckFragment.Type_Broad_Web_Switch_Account);
            context.sendBroadcast(intent1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void printRecord(String url){
        // The page-supplied URL is handed to whatever app handles ACTION_VIEW for it.
        Uri utils_uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW",utils_uri);
        context.startActivity(intent);
    }
    private void CustomerCare(JSONObject data) throws JSONException {
        // Unlike startWxKf, the app id and chat URL both come from the page; only the corp id is
        // taken from Globe.
        String APP_ID=data.getString("appid");
        com.tencent.mm.opensdk.openapi.IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, APP_ID);
        if(iwxapi.getWXAppSupportAPI() >= 671090490){
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = Globe.WX_CORPID;
            req.url = data.getString("url");
            iwxapi.sendReq(req);
        }
    }
    private void ScreenShot(){
        // Uses the same permission ladder as SelectPhoto before any capture is attempted.
        if (Build.VERSION.SDK_INT >= 34) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) != PERMISSION_GRANTED) {
                //弹出权限设置页面
                Intent intent1=new Intent();
                intent1.setClass(context, PermissionActivity.class);
                intent1.putExtra("target","storage");
                ((Activity)context).startActivity(intent1);
                return;
            }
        }else if (Build.VERSION.SDK_INT >= 33) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PERMISSION_GRANTED) {
                //弹出权限设置页面
                Intent intent1=new Intent();
                intent1.setClass(context, PermissionActivity.class);
                intent1.putExtra("target","storage");
                ((Activity)context).startActivity(intent1);
                return;
            }
         } else {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
                //弹出权限设置页面
                Intent intent1=new Intent();
                intent1.setClass(context, PermissionActivity.class);
                intent1.putExtra("target","storage");
                ((Activity)context).startActivity(intent1);
                return;
            }
        }
        // Above API 29 the context-taking ImageUtils.screenshot is used and a
        // FileNotFoundException counts as failure; older versions use the view-only overload.
        if(Build.VERSION.SDK_INT > 29 ) {
                // isFastClick drops repeated requests, so a quick second command saves nothing and
                // shows no toast.
                if (CommonUtil.isFastClick() == false) {
                    String filepath;
                    try {
                        filepath = ImageUtils.screenshot(context, ((Activity) context).getWindow().getDecorView().getRootView());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        filepath = null;
                    }
                    if (filepath != null) {
                        // The success toast appends the saved file path to the message.
                        CommonUtil.ShowToast((Activity) context, context.getResources().getString(R.string.qr_save_succ) + filepath);
                    } else {
                        CommonUtil.ShowToast((Activity) context, context.getResources().getString(R.string.qr_save_fail));
                    }
                }
        }else{
            if (CommonUtil.isFastClick() == false) {
                String filepath = ImageUtils.screenshot(((Activity) context).getWindow().getDecorView().getRootView());
                if (filepath != null) {
                    CommonUtil.ShowToast((Activity) context, context.getResources().getString(R.string.qr_save_succ) + filepath);
                } else {
                    CommonUtil.ShowToast((Activity) context, context.getResources().getString(R.string.qr_save_fail));
                }
            }
        }
    }
    private void TelephonyCall(JSONObject data) throws JSONException {
        // Uses VIEW with a tel: URI, so a phone_number of "123" becomes "tel:123" and the dialer
        // opens for the user to confirm rather than placing the call directly.
        Intent phoneIntent = new Intent("android.intent.action.VIEW",
                Uri.parse("tel:" + data.getString("phone_number")));
        context.startActivity(phoneIntent);
    }
}

/*
 * Builds the "mine" tab. It shows either a login prompt or the signed-in user's avatar, nickname
 * and phone, and sends each menu tap to a web page, the barcode scanner, the permission screen or
 * an update check. onCreateView inflates the layout once and reuses it, registers a broadcast
 * receiver, and fills the views from SharedPrefsUtil and the shared Globe state. A broadcast with
 * action Type_Broad_UpdateUser runs UpdateData. UpdateData redraws the views and, for
 * institutional users, fetches account details from the server, writes them into Globe and redraws
 * again. Scanner results return through onActivityResult and open a web page with the scanned code
 * appended.
 */
package com.belvatix.medical.activity;

import com.belvatix.medical.activity.news.LoginActivity3;
import com.zxingsimplify.Activity.CaptureActivity;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.utils.NetUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.belvatix.medical.widget.CircleImageView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    TextView account, login;
    CircleImageView icon;
    int status = 0;
    private LinearLayout mine_layout, btn_account, btn_login;
    private View rootView;
    private RelativeLayout btn_setting, btn_aboutus, btn_download, btn_page, btn_person, btn_scan, btn_usercode, btn_grade, btn_store;
    private Activity mContext;
    private final boolean mReceiverTag = false;
    /**
     * Broadcast action that the receiver registered in InitBroad listens for; a broadcast carrying
     * it makes the fragment reload the user's details.
     */
    public static String Type_Broad_UpdateUser = "Fragment_Mine";

    public static String Extra_isCheck = "MineCheckIn";
    private WindowManager.LayoutParams lp;

    private TextView ver_text;
    private TextView tv_member_manager, mine_phone;

    public MineFragment() {
    }

    /**
     * Stores the id in the fragment's arguments under the key "ARGS", so the value stays with the
     * fragment when the system recreates it.
     */
    public static MineFragment newInstance(String id) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The view is inflated only once and kept in rootView. When onCreateView runs again, the
        // cached view is detached from its old parent first, because adding a view that already
        // has a parent throws IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.new_mineactivity, null);
            mImageLoader = ImageLoader.getInstance();
            options = ImageUtils.initImageOptionsNotRound(options);
            InitSlideView();
            initListener();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Both calls run on every onCreateView. InitBroad returns early once a receiver exists,
        // while initData redraws the login state each time the view is shown.
        InitBroad();
        initData();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void InitSlideView() {
        icon = rootView.findViewById(R.id.mine_icon);
        account = rootView.findViewById(R.id.mine_name);
        btn_account = rootView.findViewById(R.id.mine_account);
        login = rootView.findViewById(R.id.mine_login);
        btn_login = rootView.findViewById(R.id.mine_loginlayout);

        tv_member_manager = rootView.findViewById(R.id.tv_member_manager);
        mine_phone = rootView.findViewById(R.id.mine_phone);
        btn_scan = rootView.findViewById(R.id.mine_scan);
        btn_usercode = rootView.findViewById(R.id.mine_usercode);
        btn_grade = rootView.findViewById(R.id.btn_grade);

        btn_person = rootView.findViewById(R.id.mine_person);
        btn_page = rootView.findViewById(R.id.mine_page);
        btn_download = rootView.findViewById(R.id.mine_download);
        btn_aboutus = rootView.findViewById(R.id.mine_aboutus);
        btn_setting = rootView.findViewById(R.id.mine_setting);
        mine_layout = rootView.findViewById(R.id.mine_layout);
        btn_store = rootView.findViewById(R.id.ll_store);

        ver_text = rootView.findViewById(R.id.update_text);
        ver_text.setText(CommonUtil.getVersion(mContext));
    }

    private void initData() {
        // A stored user id of 0, which is also the default when no id is saved, counts as logged
        // out: the login layout is shown and the account block is hidden.
        if (SharedPrefsUtil.getValue(mContext, LoginActivity3.Type_UserId, 0) == 0) {
            btn_account.setVisibility(View.GONE);
            btn_login.setVisibility(View.VISIBLE);
        } else {
            btn_account.setVisibility(View.VISIBLE);
            btn_login.setVisibility(View.GONE);
            // Institutional users get the institutional member label, the phone line, the scan row
            // and its divider. Other users get the family label with those three hidden. The
            // user-code row is hidden in both cases.
            if (Globe.isInstitutionalUser) {
                tv_member_manager.setText(R.string.institutional_member_manager);
                mine_phone.setVisibility(View.VISIBLE);
                btn_account.setClickable(true);
                btn_scan.setVisibility(View.VISIBLE);
                btn_usercode.setVisibility(View.GONE);
                rootView.findViewById(R.id.the_divider_scan).setVisibility(View.VISIBLE);
            } else {
                tv_member_manager.setText(R.string.family_member_manager);
                mine_phone.setVisibility(View.GONE);
                btn_account.setClickable(true);
                btn_scan.setVisibility(View.GONE);
                btn_usercode.setVisibility(View.GONE);
                rootView.findViewById(R.id.the_divider_scan).setVisibility(View.GONE);
            }
            // Globe.userModle can be null even with a saved user id. The avatar, name and phone
            // views are then left as they were.
            if (Globe.userModle != null) {
                // The avatar URL is the IMAGE_URL prefix followed by the path stored in
                // headimgurl.
                mImageLoader.displayImage(NetRestClient.IMAGE_URL + Globe.userModle.getHeadimgurl(), icon, options);
                account.setText(Globe.userModle.getNickname());
                mine_phone.setText(Globe.userModle.getMobile());
            }
        }
    }

    /**
     * Redraws from the current Globe state first. The server refresh runs only when a user model
     * exists, because its callback writes into that model.
     */
    private void UpdateData() {
        initData();
        if (Globe.userModle == null) {
            return;
        }
        getAppInfo();
    }

    private void getAppInfo() {
        // Only institutional users trigger the request; for everyone else the method returns
        // without any network call. The request is posted with empty parameters.
        if (!Globe.isInstitutionalUser) return;
        RequestParams params = new RequestParams();
        NetRestClient.post(mContext, NetRestClient.interface_family_mechanisminfo, params, new MyLoadHttpResponseHendler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject arg2) {
                super.onSuccess(statusCode, headers, arg2);
                // A response that CommonUtil.isSuccess rejects leaves Globe and the views
                // untouched.
                if (!CommonUtil.isSuccess(mContext, arg2)) {
                    return;
                }
                try {
                    // A response without a "data" object throws here; the catch below then skips
                    // every update. Inside "data" each key is optional, and only the keys present
                    // overwrite the matching Globe value.
                    JSONObject jsonObject = arg2.getJSONObject("data");
                    if (jsonObject.has("app_type")) {
                        Globe.app_type = jsonObject.getInt("app_type");
                    }
                    if (jsonObject.has("app_name")) {
                        Globe.app_name = jsonObject.getString("app_name");
                    }
                    if (jsonObject.has("avatar") && Globe.userModle != null) {
                        Globe.userModle.setHeadimgurl(jsonObject.getString("avatar"));
                    }
                    if (jsonObject.has("username") && Globe.userModle != null) {
                        Globe.userModle.setNickname(jsonObject.getString("username"));
                    }
                    if (jsonObject.has("user_mobile") && Globe.userModle != null) {
                        Globe.userModle.setMobile(jsonObject.getString("user_mobile"));
                    }
                    // Redraws the avatar, nickname and phone from the model that has just been
                    // updated, using the same prefix rule as initData.
                    if (Globe.userModle == null) return;
                    mImageLoader.displayImage(NetRestClient.IMAGE_URL + Globe.userModle.getHeadimgurl(), icon, options);
                    account.setText(Globe.userModle.getNickname());
                    mine_phone.setText(Globe.userModle.getMobile());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initListener() {
        btn_login.setOnClickListener(this);
        btn_account.setOnClickListener(this);
        btn_person.setOnClickListener(this);
        btn_page.setOnClickListener(this);
        btn_download.setOnClickListener(this);
        btn_aboutus.setOnClickListener(this);
        btn_setting.setOnClickListener(this);
        mine_layout.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        btn_usercode.setOnClickListener(this);
        btn_store.setOnClickListener(this);
        btn_grade.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped. Without a network connection every button only shows a
        // toast, including buttons that open no web page.
        if (CommonUtil.isFastClick()) return;
        if (!NetUtils.hasNetwork(mContext)) {
            CommonUtil.ShowToast(mContext, getString(R.string.network_status_abnormal));
            return;
        }
        int id = view.getId();
        // Only the listed ids send a logged-out user to the login screen; settings, about-us and
        // grade continue as normal. When the user is logged in, mine_login and mine_loginlayout
        // have no case in the switch below and fall to default, which does nothing.
        if (!CommonUtil.isCheckLogin(mContext)) {
            if (id == R.id.mine_account || id == R.id.mine_person || id == R.id.mine_scan || id == R.id.mine_usercode || id == R.id.mine_login || id == R.id.mine_loginlayout) {
                startActivity(new Intent(mContext, LoginActivity3.class));
                return;
            }
        }
        // The cases that break launch this intent at the end of the method. The cases that return
        // handle their own navigation or open nothing.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.mine_usercode:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                // WebActivity receives the page URL as the intent action: a base URL followed by
                // Globe's general request parameters. The "hide_head" extra is "yes".
                intent.setAction(NetRestClient.webUserQrcodeUrl + Globe.GetGeneralRequestParams());
                break;
            case R.id.mine_setting:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webSettingUrl + Globe.GetGeneralRequestParams());
                break;
            case R.id.mine_aboutus:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                // The about-us page also gets the app version, appended after the general
                // parameters as a "version" query value.
                intent.setAction(NetRestClient.webAboutUsUrl + Globe.GetGeneralRequestParams() + "&version=" + CommonUtil.getVersion(mContext));
                break;
            case R.id.mine_person:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webMemberListUrl + Globe.GetGeneralRequestParams());
                break;
            case R.id.mine_scan:
                // If the camera can be used, the scanner opens with request code 10087, which
                // onActivityResult handles. Otherwise PermissionActivity opens with target
                // "camera", so it shows only the camera row.
                if (CommonUtil.cameraIsCanUse()) {
                    startActivityForResult(new Intent(mContext, CaptureActivity.class), 10087);
                } else {
                    intent.setClass(mContext, PermissionActivity.class);
                    intent.putExtra("target", "camera");
                    mContext.startActivity(intent);
                }
                return;
            case R.id.mine_account:
                // The web-page intent is filled only when Globe.userid is non-zero.
                if (Globe.userid != 0) {
                    intent.setClass(mContext, WebActivity.class);
                    intent.putExtra("hide_head", "yes");
                    intent.setAction(NetRestClient.webMyAccountUrl + Globe.GetGeneralRequestParams());
                }
                break;
            case R.id.btn_grade:
                CommonUtil.UpdateVer(mContext, true);
                return;
            default:
                return;
        }
        startActivity(intent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes open the same scan web page. For the REQUEST_SCAN branch, the format
        // extras are also read from the result.
        switch (requestCode) {
            case Globe.REQUEST_SCAN:
                if (resultCode == Activity.RESULT_OK) {
                    String barCode = data.getStringExtra("barCode");
                    Integer fmtHint = data.getIntExtra("fmtCode", 0);
                    String fmtName = data.getStringExtra("fmtName");
                    Intent intent = new Intent();
                    intent.setClass(mContext, WebActivity.class);
                    intent.putExtra("hide_head", "yes");
                    // The scanned text is appended as is after "&barCode=", with no encoding
                    // applied.
                    intent.setAction(NetRestClient.webCameraScanUrl + Globe.GetGeneralRequestParams() + "&barCode=" + barCode);
                    startActivity(intent);
                }
                break;
            case 10087:
                if (resultCode == Activity.RESULT_OK) {
                    String barCode = data.getStringExtra("barCode");
                    Intent intent = new Intent();
                    intent.setClass(mContext, WebActivity.class);
                    intent.putExtra("hide_head", "yes");
                    intent.setAction(NetRestClient.webCameraScanUrl + Globe.GetGeneralRequestParams() + "&barCode=" + barCode);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * The null check means the receiver is registered at most once per fragment, however many
     * times the view is recreated. From Android 13 (TIRAMISU) the export flag is passed
     * explicitly; RECEIVER_EXPORTED also accepts this action from other apps.
     */
    private void InitBroad() {
        if (resultCast != null) return;
        resultCast = new updateResult();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Type_Broad_UpdateUser);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(resultCast, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(resultCast, filter);
        }
    }

    /**
     * Holds the registered receiver, or null when none is registered. onDestroy relies on this to
     * decide whether to unregister.
     */
    public updateResult resultCast;

    /**
     * An inner class, so onReceive can call UpdateData on the enclosing fragment.
     */
    class updateResult extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Type_Broad_UpdateUser.equals(action)) {
                UpdateData();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through the same Activity it was registered with. The field is then cleared,
        // so a later InitBroad registers a new receiver.
        if (resultCast != null) {
            mContext.unregisterReceiver(resultCast);
        }
        resultCast = null;
    }
}

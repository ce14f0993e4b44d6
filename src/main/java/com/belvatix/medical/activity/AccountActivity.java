/*
 * Lets the user view and edit an account profile: name, email, age, sex, height, weight, tags and
 * avatar. On creation it binds the views, builds the date and photo-source popups, and requests
 * the saved profile; the response fills the form and the tag list that PersonTagAdapter also
 * reads. A picked or captured avatar comes back through onActivityResult as a downscaled bitmap
 * held in tempImg. Tapping save runs createPerson, which validates the fields and posts them with
 * the chosen tag ids and the encoded avatar; on success it broadcasts a refresh and closes. An
 * app-indexing client is connected in onStart and disconnected in onStop.
 */
package com.belvatix.medical.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.news.MainCheckFragment;
import com.belvatix.medical.activity.news.MineFragment;
import com.belvatix.medical.activity.news.MyQrcodeActivity;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.PersonTagModle;
import com.belvatix.medical.utils.Base64Utils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.CreateBmpFactory;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.wheelview.DateWheel;
import com.belvatix.medical.widget.CircleImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
    EditText name_ed;
    EditText age_ed;
    EditText email_ed;
    InputMethodManager imm;
    WindowManager.LayoutParams lp;
    View tempView;
    PopupWindow window;
    DateWheel mPicker;
    Button ok;
    RadioButton boy_check;
    RadioButton girl_check;
    EditText weight_ed;
    EditText height_ed;
    TextView account_text;
    Button save_btn;
    boolean isEdit = false;
    TextView name_text;
    private CircleImageView icon;
    private View iconTempView;
    private PopupWindow iconWindow;
    private LinearLayout btn_selectPhoto;
    private LinearLayout btn_selectCancel;
    private LinearLayout btn_selectCamera;
    private CreateBmpFactory mCreateBmpFactory;
    private TagFlowLayout personLaout;
    private PersonTagAdapter mPersonAdapter;
    /**
     * Tags in the order the server returned them; selected positions in the flow layout are
     * indexes into this list, and the adapter wraps this same list object.
     */
    private ArrayList<PersonTagModle> mTagList;
    private GoogleApiClient client;
    private ImageView right_img;
    /**
     * Opens the user's own QR code screen from the header's right button.
     */
    View.OnClickListener clickQrcodeListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                Intent _intent = new Intent(AccountActivity.this, MyQrcodeActivity.class);
                startActivity(_intent);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        setHeadTitle("账户编辑");
        setBackListener();
        mImageLoader = ImageLoader.getInstance();
        options = ImageUtils.initImageOptionsNotRound(options);
        // InitView must run before initTag, because the tag response writes into these views and
        // into mTagList; initWindow must run before InitPopup, because InitPopup reuses the lp
        // that initWindow reads.
        InitView();
        initWindow();
        initTag();
        InitPopup();
        // The client built here is the one connected and disconnected in onStart and onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        setTranslucentStatus(mContext);
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    private void InitView() {
        icon = (CircleImageView) findViewById(R.id.account_headimage);
        name_text = findViewById(R.id.account_name_text);
        email_ed = (EditText) findViewById(R.id.account_email);
        save_btn = (Button) findViewById(R.id.save_btn);
        account_text=findViewById(R.id.account_text);
        // Reads Globe.userModle directly, so the global user model must already be set before this
        // screen opens.
        account_text.setText(Globe.userModle.getUsername());
        right_img= (ImageView) findViewById(R.id.right_btn_img);
        // The QR button is resized to 32dp square, converted to pixels for the device density.
        ViewGroup.LayoutParams params=right_img.getLayoutParams();
        params.height=CommonUtil.dip2px(mContext,32);
        params.width=CommonUtil.dip2px(mContext,32);
        right_img.setLayoutParams(params);
        right_img.setImageDrawable(getResources().getDrawable(R.drawable.btn_qrcode));
        right_img.setOnClickListener(clickQrcodeListener);
        // Institutional users get no QR button.
        if(Globe.isInstitutionalUser)
        {
            right_img.setVisibility(View.GONE);
        }
        mCreateBmpFactory = new CreateBmpFactory(this);
        age_ed = (EditText) findViewById(R.id.account_time);
        name_ed = (EditText) findViewById(R.id.account_name);
        save_btn = (Button) findViewById(R.id.save_btn);
        boy_check = (RadioButton) findViewById(R.id.rbtn_male);
        girl_check = (RadioButton) findViewById(R.id.rbtn_woman);
        weight_ed = (EditText) findViewById(R.id.account_weight);
        height_ed = (EditText) findViewById(R.id.account_height);
        mTagList = new ArrayList<PersonTagModle>();
        // The adapter holds mTagList itself, so tags appended later in initTag appear once
        // notifyDataChanged is called.
        mPersonAdapter = new PersonTagAdapter(mTagList);
        personLaout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        personLaout.setAdapter(mPersonAdapter);
        icon.setOnClickListener(this);
        save_btn.setOnClickListener(this);
    }

    /**
     * Fills the form from the cached global user model. An empty birth value or "0000-00-00"
     * counts as no birth date. Age is the current year minus the birth year only, ignoring month
     * and day, so a birth year 40 years back gives 40 whether or not the birthday has passed. Age
     * is shown only when it is above zero.
     */
    private void initData() throws ParseException {
        name_text.setText(Globe.userModle.getUsername());
        email_ed.setText(Globe.userModle.getEmail());
        name_ed.setText(Globe.userModle.getNickname());
        if (Globe.userModle.getBirth().length() > 0 && !"0000-00-00".equals(Globe.userModle.getBirth())) {
            String year;
            Date mdate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            year = sdf.format(mdate);
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            mdate = sdf.parse(Globe.userModle.getBirth());
            sdf = new SimpleDateFormat("yyyy");
            String time =sdf.format(mdate);
            Integer age = Integer.parseInt(year) - Integer.parseInt(time);
            if (age > 0) {
                age_ed.setText(age.toString());
            }
        }
        // Sex code 0 checks male, 1 checks female, and any other value leaves both unchecked.
        switch (Globe.userModle.getSex()) {
            case 0:
                boy_check.setChecked(true);
                girl_check.setChecked(false);
                break;
            case 1:
                boy_check.setChecked(false);
                girl_check.setChecked(true);
                break;
            default:
                boy_check.setChecked(false);
                girl_check.setChecked(false);
                break;
        }
        mImageLoader.displayImage(NetRestClient.IMAGE_URL + Globe.userModle.getHeadimgurl(), icon, options);
    }

    /**
     * Validates the form, builds the request and posts it; any failed check shows a toast and
     * returns before anything is sent.
     */
    private void createPerson (){
        RequestParams params = new RequestParams();
        ArrayList<Integer> list;
        String name = name_ed.getText().toString();
        String weight = weight_ed.getText().toString();
        String height = height_ed.getText().toString();

        // Name is the only required field.
        if (CommonUtil.isEmpty(name)) {
            showToast("请填写姓名");
            return;
        }
        String age = age_ed.getText().toString();
        params.put("email", email_ed.getText().toString());
        // Sends 0 when male is checked, 1 when female is checked and 2 when neither is.
        if(boy_check.isChecked() ||girl_check.isChecked()){
            params.put("sex", true == boy_check.isChecked() ? 0 : 1);
        } else {
            params.put("sex",2);
        }
        // Age is turned back into a birth date of January 1 of the current year minus the age, so
        // age 30 in year N sends "(N-30)-1-1". That value is also written into the global model
        // before the server answers.
        if (age.length() > 0) {
            Integer iage = Integer.parseInt(age);
            // Age must be 1 to 150 inclusive.
            if(iage<1||iage>150){
                showToast("年龄格式不正确，年龄限制为1-150岁。");
                return;
            }
            String year;
            Date mdate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            year = sdf.format(mdate);
            Integer time = Integer.parseInt(year) - Integer.parseInt(age);
            params.put("birth", time.toString()+"-1-1");
            Globe.userModle.setBirth(time.toString()+"-1-1");
        }
        params.put("name", name);
        if (height.length() > 0) {
            Integer iheight = Integer.parseInt(height);
            // Height must be 20 to 250 inclusive; the typed text is sent, not the parsed number.
            if(iheight<20||iheight>250) {
                showToast("身高格式不正确，身高限制为20-250cm。");
                return;
            }
            params.put("height", height);
        }
        if (weight.length() > 0) {
            Integer iweight = Integer.parseInt(weight);
            // Weight must be 2 to 300 inclusive, again sent as the typed text.
            if(iweight<2||iweight>300) {
                showToast("体重格式不正确，体重限制为2-300kg。");
                return;
            }
            params.put("weight", weight);
        }
        // Selected positions are mapped to tag ids through mTagList: with ids 5, 7, 9 and
        // positions {0, 2} selected, the list becomes [5, 9].
        list = new ArrayList<Integer>();
        Iterator<Integer> iterator = personLaout.getSelectedList().iterator();
        while (iterator.hasNext()) {
            list.add(mTagList.get(iterator.next()).getTag_id());
        }
        // No selection is sent as an empty string rather than an empty list.
        if (list.size()==0)
            params.put("tags", "");
        else
            params.put("tags", list);
        // An avatar is uploaded only when one was picked in this session: it is compressed,
        // converted to bytes and Base64-encoded.
        if (null != tempImg) {
            params.put("headimgurl", Base64Utils.encode(ImageUtils.Bitmap2Bytes(ImageUtils.compressImage4icon(tempImg))));
        }
        Log.e("TAG",params.toString());
        NetRestClient.post(mContext, NetRestClient.interface_account_info, params, new MyHttpResponseHendlerDialog(mContext, dialog) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG",response.toString());
                super.onSuccess(statusCode, headers, response);

                try {
                    // A non-zero status shows the server message and keeps the screen open. If
                    // reading the status throws, the exception is printed and the code carries on
                    // down the success path.
                    int error = response.getInt("status");
                    if (0 != error) {
                        showToast(response.getString("message"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showToast("修改完成");
                // Only the email is written back to the global model here; the birth date was
                // written before the request.
                Globe.userModle.setEmail(email_ed.getText().toString());
                // One intent is sent twice with only the action changed, so both the MineFragment
                // and MainCheckFragment receivers hear of the update.
                Intent _intent = new Intent();
                _intent.setAction(MineFragment.Type_Broad_ADD);
                sendBroadcast(_intent);
                _intent.setAction(MainCheckFragment.Type_Broad_Person);
                sendBroadcast(_intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("TAG",responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // finishLoading runs before the parent handler for this failure overload only.
                finishLoading();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Builds the date popup. lp holds the activity window attributes; both popups share it, and
     * onClick lowers its alpha to dim the screen.
     */
    private void initWindow() {
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        lp = getWindow().getAttributes();
        tempView = mInflater.inflate(R.layout.window_date, null);
        // The date popup is kept in window and shown later from onClick.
        window = ShowPopWindow(tempView, lp);
        mPicker = (DateWheel) tempView.findViewById(R.id.datePicker);
        ok = (Button) tempView.findViewById(R.id.datePicker_ok);
        mPicker.setDateWheelSelectListener(new DateWheel.DateWheelSelectListener() {

            @Override
            public void onSelected(boolean hasSelected) {
            }
        });
        ok.setOnClickListener(this);
    }

    /**
     * Builds the avatar-source popup with gallery, camera and cancel choices, all routed to
     * onClick; it relies on lp already being set by initWindow.
     */
    private void InitPopup() {
        iconTempView = mInflater.inflate(R.layout.window_selectphoto, null);
        iconWindow = ShowPopWindow(iconTempView, lp);
        btn_selectPhoto = (LinearLayout) iconTempView.findViewById(R.id.select_photo);
        btn_selectCancel = (LinearLayout) iconTempView.findViewById(R.id.cancel_photo);
        btn_selectCamera = (LinearLayout) iconTempView.findViewById(R.id.select_camera);
        btn_selectPhoto.setOnClickListener(this);
        btn_selectCancel.setOnClickListener(this);
        btn_selectCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_headimage:
                // Dims the activity to 40% opacity behind the popup, then shows the photo choices
                // anchored at the bottom.
                lp.alpha = 0.4f;
                getWindow().setAttributes(lp);
                iconWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.account_time:
                // The soft keyboard is hidden before the date popup opens so it does not cover the
                // wheel.
                if (imm.isActive())
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                lp.alpha = 0.4f;
                getWindow().setAttributes(lp);
                window.showAtLocation(v, Gravity.BOTTOM, 0, 0);

                break;
            case R.id.cancel_photo:
                iconWindow.dismiss();
                break;
            case R.id.datePicker_ok:
                window.dismiss();
                break;
            case R.id.save_btn:
                createPerson();
                break;
            case R.id.select_camera:
                // The camera opens only if it can be used; otherwise a toast asks for the
                // permission and the popup stays open.
                if (CommonUtil.cameraIsCanUse()) {
                    mCreateBmpFactory.OpenCamera();
                    iconWindow.dismiss();
                } else {
                    showToast("请在设置里允许打开相机");
                }
                break;
            case R.id.select_photo:
                // With storage permission the gallery opens; without it a permission request is
                // made instead. The popup is dismissed in both cases.
                if (CommonUtil.verifyStoragePermissions(mContext)) {
                    mCreateBmpFactory.OpenGallery();
                } else {
                    CommonUtil.openStoragePermissions(mContext);
                }
                iconWindow.dismiss();
                break;
        }
    }

    /**
     * 获取标签请求
     */
    void initTag() {
        // Requests the saved profile and fills the form from its data object. Age still comes from
        // the birth date in Globe.userModle, not from the response.
        RequestParams params = new RequestParams();
        NetRestClient.post(mContext, NetRestClient.interface_family_getself, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("TAG", response.toString());
                try {
                    int error = response.getInt("status");
                    if (0 == error) {

                        JSONObject reobj = response.getJSONObject("data");
                        email_ed.setText(reobj.getString("user_email"));
                        name_ed.setText(reobj.getString("family_name"));
                        if (Globe.userModle.getBirth().length() > 0 && !"0000-00-00".equals(Globe.userModle.getBirth())) {
                            String year;
                            Date mdate = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                            year = sdf.format(mdate);
                            sdf = new SimpleDateFormat("yyyy-MM-dd");
                            mdate = sdf.parse(Globe.userModle.getBirth());
                            sdf = new SimpleDateFormat("yyyy");
                            String time = sdf.format(mdate);
                            Integer age = Integer.parseInt(year) - Integer.parseInt(time);
                            if (age > 0) {
                                age_ed.setText(age.toString());
                            }
                        }
                        // The response's sex code uses the same mapping as initData.
                        switch (reobj.getInt("sex")) {
                            case 0:
                                boy_check.setChecked(true);
                                girl_check.setChecked(false);
                                break;
                            case 1:
                                boy_check.setChecked(false);
                                girl_check.setChecked(true);
                                break;
                            default:
                                boy_check.setChecked(false);
                                girl_check.setChecked(false);
                                break;
                        }
                        mImageLoader.displayImage(NetRestClient.IMAGE_URL + reobj.getString("family_headimgurl"), icon, options);
                        // Each tag becomes a model, and a status of 0 marks it selected: its index
                        // i goes into mSet, which lines up with its position in mTagList.
                        JSONArray array = reobj.getJSONArray("tags_data");

                        height_ed.setText(reobj.getString("height"));
                        weight_ed.setText(reobj.getString("weight"));
                        PersonTagModle mdle;
                        Set<Integer> mSet = new HashSet<Integer>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject arraobj = array.getJSONObject(i);
                            mdle = new PersonTagModle();
                            mdle.setTag_id(arraobj.getInt("tag_id"));
                            mdle.setTag_name(arraobj.getString("tag_name"));
                            mdle.setIsCheck(arraobj.getInt("status"));
                            if(arraobj.getInt("status")==0) {
                                mSet.add(i);
                            }
                            mTagList.add(mdle);
                        }
                        // The selected set is handed over before notifyDataChanged so the redraw
                        // shows both the new tags and their selection.
                        mPersonAdapter.setSelectedList(mSet);
                        mPersonAdapter.notifyDataChanged();
                    } else {
                        showToast(response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Stays null until a picture is chosen; createPerson uploads an avatar only when it is not
     * null.
     */
    Bitmap tempImg = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getBitmapFilePath resolves a file path from the request and result codes; an empty path
        // means nothing was picked, so the method does nothing.
        String filePath = mCreateBmpFactory.getBitmapFilePath(requestCode, resultCode, data);
        if (!CommonUtil.isEmpty(filePath)) {
            if (fileIsExists(filePath)) {
                Bitmap bitmap = mImageLoader.loadImageSync("file://" + filePath);
                // The divisor depends on the larger side: above 1024 divides by 3, above 600 by 2,
                // otherwise 1. For example, 1200x800 becomes 400x266 through integer division.
                int sampleSize = 1;
                if (((bitmap.getHeight() > 1024) || (bitmap.getWidth() > 1024))) {
                    sampleSize = 3;
                } else if (bitmap.getHeight() > 600 || bitmap.getWidth() > 600)
                    sampleSize = 2;
                tempImg = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/sampleSize, bitmap.getHeight()/sampleSize, true);
                    icon.setImageBitmap(tempImg);
                // The full file is then shown through the loader over the scaled preview, while
                // tempImg stays the scaled copy used for upload.
                mImageLoader.displayImage("file://" + filePath, icon, options);

            }
        }
    }

    /**
     * Returns false when the file is missing or when any exception is thrown while checking;
     * otherwise returns true.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Builds the app-indexing view action for this page; the same action is passed to both start
     * and end.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder().setName("Account Page") // TODO: Define a title for the content shown.
                // TODO: Make sure this auto-generated URL is correct.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is connected before indexing starts, and onStop ends indexing before
        // disconnecting, so the two calls stay paired.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * Inflates one text view per tag into personLaout, reading the tag by position from mTagList,
     * the same list the adapter was built with.
     */
    class PersonTagAdapter extends TagAdapter<PersonTagModle> {

        public PersonTagAdapter(List<PersonTagModle> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, PersonTagModle personTagModle) {
            TextView tv = (TextView) mInflater.inflate(R.layout.item_account_tag,
                    personLaout, false);
            tv.setText(mTagList.get(position).getTag_name());
            // A tag is drawn as selected when its model's isCheck is 0, the status the server
            // sent.
            tv.setSelected(mTagList.get(position).getIsCheck()==0);
            return tv;
        }
    }

}

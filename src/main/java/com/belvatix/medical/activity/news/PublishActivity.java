/*
 * Screen for composing and sending a post made of a title, a rich-text HTML body and a chosen
 * circle. On start it requests the circle list from the server and builds a wheel popup from it.
 * Pictures come from the camera, the gallery or an "image" intent extra; each is compressed,
 * Base64-encoded and uploaded, and the URL the server returns is inserted into the editor. The
 * send button checks the input and posts it; on success it sends a refresh broadcast and closes
 * the screen. Both popups share the window attributes lp: its alpha drops to 0.4 while a popup
 * shows and returns to 1 on dismiss.
 */
package com.belvatix.medical.activity.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ta.utdid2.android.utils.Base64;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.CommentDetailsActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CircleModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.CreateBmpFactory;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.wheelview.CircleWheelView;
import com.belvatix.medical.widget.XRichEditor;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it outlives any single screen instance. It is reset to 0 in onCreate and set to
     * viewList.size() - 1 on delete, which counts pictures without the trailing add slot: [bmp,
     * bmp, null] minus one picture gives size 2, so 1.
     */
    public static int bitmap_size;
    private CreateBmpFactory mCreateBmpFactory;
    private View circleView;
    private PopupWindow circleWindow;
    private TextView circle_close;
    private CircleWheelView selectTypeView;
    private TextView selectTypetxt;
    private RelativeLayout selectType;
    private Button btn_send;
    ImageView imgBtn;
    private InputMethodManager inputManager;
    private XRichEditor mEditText;
    ArrayList<String> code;
    ArrayList<String> data;


    private EditText title_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish);

        // Reset here because a static value would otherwise carry over from an earlier instance of
        // this screen.
        bitmap_size = 0;
        // The same attributes object is changed by every popup show and dismiss path, so its alpha
        // dims or restores the whole window.
        lp = getWindow().getAttributes();
        mCreateBmpFactory = new CreateBmpFactory(this);

        inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_img)
                .showImageOnFail(R.drawable.loading_error).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.loading_error)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE_SAFE)// 设置图片Scale类型
                .build();
        // Must exist before initdata runs, because the response handler appends parsed circles to
        // it.
        lists = new ArrayList<CircleModle>();
        setBackListener();
        setHeadTitle("发布动态");
        // The request is asynchronous, so circleWindow and selectTypeView stay null until the
        // circle list arrives and initType runs.
        initdata();
        mDisposable = new CompositeDisposable();
        btn_send = (Button) findViewById(R.id.publish_send);
        btn_send.setOnClickListener(this);
        title_edit = (EditText) findViewById(R.id.publish_title);

        imgBtn = (ImageView) findViewById(R.id.publish_img);
        imgBtn.setOnClickListener(this);
        // Depends on lp being set above, since the popup and its dismiss listener use it.
        InitPopup();
        viewList = new ArrayList<Bitmap>();
        // The single null entry is the trailing "add" tile; the adapter treats the last position
        // as that tile, so pictures go in front of it.
        viewList.add(null);

        mEditText = (XRichEditor) findViewById(R.id.publish_editext);
        mEditText.loadCSS("file:///android_asset/testimg.css");
        //设置编辑框高度
        mEditText.setEditorHeight(200);
        //设置编辑框内边距
        mEditText.setPadding(10, 10, 10, 10);
        //设置默认显示语句
        mEditText.setPlaceholder("请输入内容，不能少于10个字...");
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        // On press or release, focus is requested only when the editor lacks it. Returning false
        // leaves the touch for the editor's own handling.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        view.requestFocus();
                    }
                }
                return false;
            }
        });
        selectType = (RelativeLayout) findViewById(R.id.publish_sendType_btn);
        selectTypetxt = (TextView) findViewById(R.id.publish_sendType_text);
        selectType.setOnClickListener(this);
        // Message 1 takes the handler's default branch, which loads and uploads the passed image
        // after a delay.
        if (getIntent().getStringExtra("image") != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 发布
     */
    private void publish() {
        RequestParams params = new RequestParams();
        params.put(NetRestClient.param_fid, Globe.defaultPersonModle.getFid());
        // Subtracting 1 maps the wheel's selected value to a position in lists; a value of 1 picks
        // lists.get(0).
        int i = selectTypeView.getSeleted() - 1;
        params.put("circle_id", lists.get(i).getCircle_id());
        // The body is the editor's HTML, so images inserted after upload are sent as part of it.
        params.put("content", mEditText.getHtml());
        params.put("title", title_edit.getText().toString());
        NetRestClient.post(mContext,
                NetRestClient.interface_circlenew_create, params,
                new MyHttpResponseHendlerDialog(mContext, dialog) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // The server message is shown whatever the outcome; a missing
                            // "message" key is only logged.
                            showToast(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Receivers registered for this action are told to refresh before the
                        // screen closes; on failure the screen stays open with the input kept.
                        if (CommonUtil.isSuccess(mContext, response)) {
                            Intent intent = new Intent(
                                    PageFragment3.Type_Broad_refresh);
                            sendBroadcast(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Pairs with ShowLoading in onClick, so the loading indicator ends after
                        // both success and failure.
                        finishLoading();
                    }
                });

    }

    /*
     * 选择图片弹窗
     */

    private PopupWindow iconWindow;
    private View iconTempView;
    private LayoutInflater inflater;

    private LinearLayout btn_camera;
    private LinearLayout btn_selectPhoto;
    private LinearLayout btn_selectCancel;
    private WindowManager.LayoutParams lp;
    private List<Bitmap> viewList;

    /**
     * Builds the photo-source popup once; both the picture button and the grid's add tile show
     * this same window. Its dismiss listener restores full window brightness.
     */
    private void InitPopup() {
        iconTempView = getLayoutInflater().inflate(R.layout.window_selectphoto,
                null);
        iconWindow = ShowPopWindow(iconTempView, lp);

        btn_selectPhoto = (LinearLayout) iconTempView
                .findViewById(R.id.select_photo);
        btn_selectCancel = (LinearLayout) iconTempView
                .findViewById(R.id.cancel_photo);
        btn_camera = (LinearLayout) iconTempView.findViewById(R.id.select_camera);
        iconWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                mContext.getWindow().setAttributes(lp);
            }
        });


        btn_camera.setOnClickListener(this);
        btn_selectPhoto.setOnClickListener(this);
        btn_selectCancel.setOnClickListener(this);

    }

    /*
     * 选择圈子弹窗
     */
    private void initType() {
        circleView = getLayoutInflater().inflate(
                R.layout.wheelview_circle, null);
        circleWindow = ShowPopWindow(circleView, lp);
        selectTypeView = (CircleWheelView) circleView.findViewById(R.id.wheelview);
        circle_close = (TextView) circleView
                .findViewById(R.id.wheelview_btn);
        circle_close.setOnClickListener(this);
        circleWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        List<String> mList = new ArrayList<String>();
        for (int i = 0; i < lists.size(); i++) {
            mList.add(lists.get(i).getCircle_name());
            // Called on every pass with the growing name list; the last call holds all names. With
            // an empty list it is never called.
            selectTypeView.setItems(mList);
        }
        selectTypeView.setOnWheelViewListener(new CircleWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Scrolling updates the label right away. The send check reads this label, so a
                // circle counts as chosen once any item has been selected.
                selectTypetxt.setText(item);
            }
        });
    }

    /**
     * 圈子列表
     */
    private ArrayList<CircleModle> lists;

    /**
     * The user token is added only when one is held. Each entry must have circle_id, circle_name
     * and user_counts; a missing key throws, skips the remaining entries and skips initType, so
     * the circle button then does nothing.
     */
    private void initdata() {
        RequestParams params = new RequestParams();
        if (Globe.usertoken != null) {
            params.put(NetRestClient.param_usertoken, Globe.usertoken);
        }
        NetRestClient.post4(mContext, NetRestClient.interface_circleposts_circle_new, params,
                new MyLoadHttpResponseHendler(mContext) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.e("TAG", response.toString());
                        try {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject json = data.getJSONObject(i);

                                CircleModle modle = new CircleModle();
                                modle.setCircle_id(json.getInt("circle_id"));
                                modle.setCircle_name(json
                                        .getString("circle_name"));
                                modle.setUser_counts(json
                                        .getInt("user_counts"));

                                lists.add(modle);
                            }
                            initType();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private CompositeDisposable mDisposable;

    /**
     * Uploads one Base64 image string as "img". The "data" field of the response is taken as the
     * image URL and inserted into the editor. Failures are only logged, and nothing is inserted.
     */
    private void postImg(String bitmap) {
        RequestParams params = new RequestParams();
        params.put("img", bitmap);
        NetRestClient.post(mContext,
                NetRestClient.interface_circlenew_uploadimg, params,
                new MyHttpResponseHendlerDialog(mContext, dialog) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.e("TAG", response.toString());
                        try {
                            imageUrl = response.getString("data");
                            mEditText.insertImage(imageUrl, "img");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          java.lang.Throwable throwable, org.json.JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.e("TAG", String.valueOf(errorResponse));
                    }
                });
    }

    String imageUrl = "";
    boolean isFinish = false;
    int imageSize = 0;
    /**
     * Prefix used to turn a local path into a URI that ImageLoader can load.
     */
    String file = "file://";

    /**
     * The bitmap becomes bytes, then a Base64 string with flags 0, then it is uploaded; the editor
     * changes only when the upload response arrives.
     */
    private void subBitmap(Bitmap bitmap) {
        isFinish = false;
        String imgbase64 = Base64.encodeToString(ImageUtils.Bitmap2Bytes(bitmap), 0);
        postImg(imgbase64);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.select_camera:
                // The popup is dismissed whether or not the camera opens; if the camera check
                // fails, only a toast is shown.
                mEditText.requestFocusFromTouch();
                if (CommonUtil.cameraIsCanUse()) {
                    mCreateBmpFactory.OpenCamera();
                } else {
                    showToast("请在设置里允许打开相机");
                }
                iconWindow.dismiss();
                break;
            case R.id.select_photo:
                // The gallery opens only when the permission check returns true; otherwise the
                // popup just closes.
                if (CommonUtil.verifyStoragePermissions(mContext)) {
                    mCreateBmpFactory.OpenGallery();
                }
                iconWindow.dismiss();
                mEditText.requestFocusFromTouch();
                break;
            case R.id.publish_sendType_btn:
                // Still null while the circle list is loading or if parsing failed, so the tap is
                // ignored.
                if (circleWindow == null) {
                    break;
                }
                lp.alpha = 0.4f;
                getWindow().setAttributes(lp);
                circleWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.wheelview_btn:
                // Restores brightness directly as well as through the dismiss listener. The label
                // is then set from the wheel's current item.
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                circleWindow.dismiss();
                selectTypetxt.setText(selectTypeView.getSeletedItem());
                break;
            case R.id.publish_img:
                lp.alpha = 0.4f;
                mContext.getWindow().setAttributes(lp);
                iconWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.cancel_photo:
                iconWindow.dismiss();
                break;
            case R.id.publish_send:
                // Repeated taps within the fast-click window are ignored entirely.
                if (CommonUtil.isFastClick()) {
                    return;
                }
                String content = mEditText.getHtml();
                String title = title_edit.getText().toString();
                // The length is measured on the HTML string, so markup counts: "<b>hi</b>" has 9
                // characters and is rejected.
                if (content == null || content.length() < 10) {//正文最少需要10个字符
                    showToast("帖子内容须超出10个字符");
                } else {
                    // Emoji in either the body or the title blocks sending.
                    if (CommentDetailsActivity.containsEmoji(content) ||
                            CommentDetailsActivity.containsEmoji(title)) {
                        showToast("暂不支持文本表情");
                    } else {
                        if (CommonUtil.isEmpty(content)) {
                            showToast("帖子内容不能为空");
                            return;
                        }
                        // An empty label means no circle has been picked yet.
                        if (CommonUtil.isEmpty(selectTypetxt.getText().toString())) {
                            showToast("请选择发布圈子");
                            return;
                        }
                        // The loading indicator starts before the request and is ended in the
                        // request's onFinish.
                        ShowLoading();
                        publish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Grid adapter over viewList, whose last position is always the add tile. With 10 entries,
     * meaning nine pictures plus the tile, adding is refused.
     */
    public class MyGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (viewList == null)
                return 0;
            return viewList.size();
        }

        @Override
        public Object getItem(int position) {
            return viewList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Kept in the field because the picture tile's click listener reuses it to inflate the
            // preview dialog.
            inflater = LayoutInflater.from((Context) PublishActivity.this);
            if ((position == viewList.size() - 1)) {
                view = inflater.inflate(R.layout.gv_item_add, null);
                view.findViewById(R.id.add).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                if (viewList.size() == 10) {
                                    Toast.makeText(getApplicationContext(),
                                            "已达到最多图片数量", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The soft keyboard is hidden before the photo popup opens, so
                                    // the popup isn't covered.
                                    inputManager.hideSoftInputFromWindow(
                                            v.getWindowToken(), 0);
                                    iconWindow.showAtLocation(v,
                                            Gravity.BOTTOM, 0, 0);
                                }
                            }
                        });

            } else {
                view = inflater.inflate(R.layout.gv_item_pic, null);
                ImageButton pic_image = (ImageButton) view.findViewById(R.id.pic);
                pic_image.setImageBitmap(viewList.get(position));
                pic_image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                PublishActivity.this);
                        View popupView = inflater.inflate(R.layout.dlg_view, null);
                        ImageView image = (ImageView) popupView.findViewById(R.id.bigPic);
                        image.setImageBitmap(viewList.get(position));
                        builder.setView(popupView);
                        // The dialog is kept so that tapping the enlarged picture can dismiss it.
                        final Dialog dlg = builder.show();
                        popupView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                            }
                        });
                    }
                });

                view.findViewById(R.id.delete).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Removes the picture at this tile's position and recomputes
                                // bitmap_size from the remaining entries.
                                viewList.remove(position);
                                bitmap_size = viewList.size() - 1;
                            }
                        });
            }

            return view;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null path means the result gave no usable file, so nothing is uploaded.
        String mFilePath = mCreateBmpFactory.getBitmapFilePath(requestCode, resultCode, data);
        if (mFilePath == null) {
            return;
        }
        if (requestCode == CreateBmpFactory.OPEN_GALLERY) {
            // A gallery result needs its intent data; without it the result is dropped.
            if (data == null) {
                return;
            }
            Compressor mCompressor = new Compressor(this);
            // Compression runs on the io scheduler; decoding and uploading run on the main thread.
            // Errors are only printed.
            mCompressor.compressToFileAsFlowable(new File(mFilePath))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) {
                            // 压缩后的图片解码并上传
                            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                            subBitmap(bmp);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        } else {
            // Results other than gallery picks load the file synchronously through ImageLoader,
            // shrink it with compressImage and upload it; a null bitmap is skipped.
            Bitmap bitmap = mImageLoader.loadImageSync(file + mFilePath);
            if (bitmap != null) {
                Bitmap d = ImageUtils.compressImage(bitmap);
                subBitmap(d);
            }
        }
    }

    /**
     * Message 0 publishes directly. Any other value waits 400 ms, then focuses the editor and
     * uploads the file named by the "image" extra.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    publish();
                    break;
                default:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEditText.requestFocusFromTouch();
                            Bitmap bitmap = mImageLoader.loadImageSync("file://" + getIntent().getStringExtra("image"));
                            if (bitmap != null) {
                                Bitmap d = ImageUtils.compressImage(bitmap);
                                subBitmap(d);
                            }
                        }
                    }, 400);
                    break;
            }
        }
    };

    /**
     * Writes the bitmap as a JPEG at quality 100 into an "imgstore" folder under external storage.
     * The file is named by the current time in milliseconds. It then asks the media scanner to
     * index the file. The result is whatever compress returned; an IOException yields false.
     */
    public static boolean saveImageToGallery(Bitmap bmp) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "imgstore";
        File appDir = new File(storePath);
        // mkdir creates only this last folder, so the external storage root must already exist.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);
            // The scan broadcast lets gallery apps see the new file without a rescan of the
            // device.
            mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            if (isSuccess) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}

/*
 * Runs a camera scan of a test strip. Opening shows a 60-second tutorial countdown; when it ends
 * or Start is tapped, the camera preview and a sweeping scan line appear and a check countdown
 * begins. Each preview frame is transposed and flipped, then handed to ControlStrategy.analysis
 * along with the band `roi`, `paperType` and the shared UrineCheck. The strategy reports back
 * through the ImageAnalyzer callbacks, which stop the timers, release the camera and pass a JSON
 * result to SuccedActivity. `paperType` must be set in onCreate and `roi` in onCameraViewStarted
 * before `strategy.start(roi)` runs.
 */
package com.belvatix.medical.test;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import com.loopj.android.http.RequestParams;
import com.alvorio.ControlStrategy;
import com.alvorio.ImageLocation;
import com.alvorio.UrineCheck;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import com.alvorio.core.Utils;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.BottomMainActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.Base64Utils;
import com.belvatix.medical.utils.CountDownTimerUtil;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.utils.SafeUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the camera listener, the analysis callback target, the click handler for the tutorial
 * text and a sensor listener, all on one activity instance.
 */
public class ScanActivity extends BaseActivity implements
		AlvorioCameraBridgeViewBase.AlvorioCameraViewListener2, ControlStrategy.ImageAnalyzer,
		View.OnClickListener, SensorEventListener {

	public static final int DELAY_DURATION = 500;
	public static final int STATUS_MOVE = 2;
	public static final int STATUS_NONE = 0;
	public static final int STATUS_STATIC = 1;

    private final String TAG = "opencv";
	private final boolean isLocked = false;
	private final int cameraIndex = 99;
	private AlvorioCameraView mOpencvCameraView;
	private Mat mRgbaOutMat;
	private ControlStrategy strategy;
	private Mat rgbMat, resultMat, roiMat;
	private ArrayList<Point> positionPoint;
	private ArrayList<Rect> roiRect;
	private Rect roi;
	private Scalar value;
	private TextView title;
	private TextView tutorial_text;
	private TextView exposureTextView;
	private TextView scan_desctext;
	private TextView messageTextView;
	private TextView timeTextView;
	private ImageView scanImg;
	/**
	 * Display size in pixels, filled in onCreate and read by iHeight, setScanFan and the layout
	 * offsets.
	 */
	public static WindowManager mWindow;
	public static int mDeWidth;
	public static int mDeHeight;

	/**
	 * Guard for the two-press exit: set on the first Home press and cleared 2000 ms later by
	 * timeTask.
	 */
	private boolean isExit = false;
	private final Timer exitTimer = new Timer();
	private TimerTask timeTask = null;
	private Button _start;
	private Button _restart;
	private ImageView _back;
	private int scan_purpose = 0;
	private LinearLayout scan_layout;
	private LinearLayout time_layout;
	/**
	 * Tutorial countdown length in milliseconds; 60000 shows " 60 " down to " 0 " once per second.
	 */
	private long tipsTime = 60 * 1000;
	Calendar mCalendar;
	private ObjectAnimator objectAnimator;
	CountDownTimerUtil checkTimer;
	/**
	 * One checker instance, passed into every analysis call, so any state it keeps persists across
	 * frames.
	 */
	UrineCheck urineCheck14;
	/**
	 * Static handle to the most recently created scan activity, assigned in onCreate.
	 */
	public static BaseActivity mActivity;
	/**
	 * Both rects are null until the first setScanFan call; the null check on scan_rect in
	 * onCameraViewStarted uses that to build the layout only once per instance.
	 */
	Rect scanLayoutRect;
	Rect scan_rect;
	String action;
	private int mX;
	private int mY;
	private int mZ;
	private final int STATUE = 0;
	boolean canFocus = false;
	boolean canFocusIn = false;
	boolean isFocusing = false;
	private final double moveIs = 1.4;

	/**
	 * Non-cancelable prompt: the positive button finishes the activity and the negative one only
	 * dismisses, so scanning continues. Used when the check countdown runs out.
	 */
	private void showMsg(String msg) {
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
		b.setCancelable(false);
		// 设置对话框的内容
		b.setMessage(msg);
		// 设置对话框的标题
		b.setTitle(R.string.app_tip);
		b.setPositiveButton(getResources().getString(R.string.exit_scan),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		b.setNegativeButton(getResources().getString(R.string.continue_scan),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// 创建对话框
		AlertDialog dialog = b.create();
		// 显示对话框
		dialog.show();
	}

	/**
	 * Stays null unless the intent action is "1" or "2"; it is passed unchanged to every frame
	 * analysis.
	 */
	private ImageLocation.PaperType paperType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 35 the window is made fullscreen with no title; on 35 and above edge-to-edge
		// is enabled instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);// ///设置全屏
		} else {
			EdgeToEdge.enable(this);
		}

		setContentView(R.layout.activity_scan);

		this.mActivity = this;

		// Registered before any scan can finish, so the paper-rights broadcast from handler14items
		// always has a receiver; onDestroy unregisters it.
		initBroad();

		// Runs on the same API levels where edge-to-edge is enabled, pushing the return bar and
		// timer tips down by 30 dp.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			final float marginTop = 30;
			RelativeLayout rlReturn = findViewById(R.id.rl_return);
			RelativeLayout rl_timer_tips = findViewById(R.id.rl_timer_tips);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rlReturn.getLayoutParams();
			layoutParams.setMargins(0, DensityUtil.dip2px(this, marginTop), 0, 0);
			rlReturn.setLayoutParams(layoutParams);
			layoutParams = (RelativeLayout.LayoutParams)rl_timer_tips.getLayoutParams();
			layoutParams.setMargins(0, DensityUtil.dip2px(this, marginTop), 0, 0);
			rl_timer_tips.setLayoutParams(layoutParams);
		}

		Intent intent = this.getIntent();
		// Defaults to 0. A value above 0 makes handlerJson14 use the current user's fid instead of
		// the default person's, and the value is forwarded to SuccedActivity.
		scan_purpose = intent.getIntExtra("scan_purpose", 0);

		mWindow = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mDeHeight = mWindow.getDefaultDisplay().getHeight();
		mDeWidth = mWindow.getDefaultDisplay().getWidth();

		tutorial_text = (TextView) findViewById(R.id.scan_tutorial);
		tutorial_text.setOnClickListener(this);

		title = (TextView) findViewById(R.id.scan_title);
		title.setText(getIntent().getStringExtra("title"));

		exposureTextView = (TextView) findViewById(R.id.exposureTextView);
		messageTextView = (TextView) findViewById(R.id.MessageTextView);
		timeTextView = (TextView) findViewById(R.id.timeTextView);
		scan_desctext = (TextView) findViewById(R.id.scan_desctext);
		scanImg = (ImageView) findViewById(R.id.scan_img_left);
		scan_layout = (LinearLayout) findViewById(R.id.scan_layout);
		time_layout = (LinearLayout) findViewById(R.id.scan_timelayout);
		// Time layout scales around a point 20% down the display, e.g. 400 px on a 2000 px
		// display.
		time_layout.setPivotY((float)(mDeHeight*0.2));
		scanImg.setVisibility(View.INVISIBLE);

		// The action must be a numeric string, otherwise parseInt throws. It also picks the
		// project fields in handlerJson and handlerJson14.
		action = getIntent().getAction();
		int testType = Integer.parseInt(action);
		switch (testType) {
		case 1:
			// checktime must be set here, before checkTimer is built below, because the timer
			// takes its duration at construction.
			checktime = 60 * 1000;
            paperType = ImageLocation.PaperType.Type_11i;
			break;
		case 2:
			checktime = 60 * 1000;
			paperType = ImageLocation.PaperType.Type_14i;
			break;
		}

		mOpencvCameraView = (AlvorioCameraView) findViewById(R.id.opencvCameraView);
		mOpencvCameraView.setVisibility(View.INVISIBLE);
		mOpencvCameraView.setAlvorioCameraViewListener(this);
		mOpencvCameraView.setCameraIndex(cameraIndex);
		mOpencvCameraView.setKeepScreenOn(true);
		// Also enabled again in onResume and disabled in onPause and onDestroy.
		mOpencvCameraView.enableView();
		urineCheck14 = new UrineCheck();

		strategy = new ControlStrategy();
		strategy.setImageAnalyzer(this);
		positionPoint = new ArrayList<Point>();
		roiRect = new ArrayList<Rect>();
		value = new Scalar(0, 0, 0, 0);

		_start = (Button)findViewById(R.id.scan_start);
		_restart = (Button)findViewById(R.id.scan_restart);
		_back = (ImageView)findViewById(R.id.scan_left);
		_start.setOnClickListener(clickListener);
		_restart.setOnClickListener(clickListener);
		_back.setOnClickListener(clickListener);

		// Check countdown with 1 s ticks. It reports to the server only on the tick whose
		// remaining time is exactly 30000 ms, halfway through 60000, and shows the exit/continue
		// prompt when it finishes.
		checkTimer = new CountDownTimerUtil(checktime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (millisUntilFinished == 30000) {
					updateUserCantCheck();
				}
			}

			@Override
			public void onFinish() {
				showMsg(getResources().getString(R.string.best_time_over));
			}
		};

		// 教程倒计时结束后自动开始扫描
		timer = new CountDownTimer(tipsTime, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer seconds left, e.g. 59500 ms shows " 59 ".
				timeTextView.setText(" "+millisUntilFinished / 1000 +" ");
			}

			@Override
			public void onFinish() {
				// Auto-start path; it performs the same view changes as the Start button and
				// starts checkTimer.
				_start.setVisibility(View.INVISIBLE);
				_restart.setVisibility(View.INVISIBLE);
				time_layout.setVisibility(View.GONE);
				mOpencvCameraView.setVisibility(View.VISIBLE);
				scanImg.setVisibility(View.VISIBLE);
				tutorial_text.setVisibility(View.GONE);
				checkTimer.start();
			}
		}.start();
	}

	/**
	 * Assigned and started in one expression in onCreate, so it is running before any button can
	 * be tapped.
	 */
	CountDownTimer timer;
	/**
	 * Field initializers run at construction, before onCreate, so the 60000 default applies for
	 * actions other than 1 and 2.
	 */
	private long checktime = 60 * 1000;

	/**
	 * Handles Start, Restart and the back arrow. The tutorial text has its own handler, the
	 * activity's onClick.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.scan_start: {
				tutorial_text.setVisibility(View.GONE);
				timer.cancel();
				time_layout.setVisibility(View.GONE);
				mOpencvCameraView.setVisibility(View.VISIBLE);
				scanImg.setVisibility(View.VISIBLE);
				_start.setVisibility(View.INVISIBLE);
				_restart.setVisibility(View.INVISIBLE);
				checkTimer.start();
				break;
			}
			case R.id.scan_restart: {
				// The timer keeps the duration it was built with. Calling onTick by hand shows "
				// 60 " at once, then start() runs the countdown again from the beginning, while
				// the camera is hidden.
				tipsTime = 60 * 1000;
				tutorial_text.setVisibility(View.VISIBLE);
				timer.cancel();
				timer.onTick(tipsTime);
				timer.start();
				mOpencvCameraView.setVisibility(View.INVISIBLE);
				break;
			}
			case R.id.scan_left: {
				finish(false);
				break;
			}
			}
		}
	};

	/**
	 * The first Home press is consumed and shows a toast. A second press within 2000 ms, while
	 * isExit is still true, goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_HOME || isExit) {
			return super.onKeyDown(keyCode, event);
		}
		isExit = true;
		showToast(R.string.quit_scan);
		timeTask = new TimerTask() {
			@Override
			public void run() {
				isExit = false;
			}
		};
		exitTimer.schedule(timeTask, 2000);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		mOpencvCameraView.enableView();
		mOpencvCameraView.setKeepScreenOn(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Guarded for null, unlike onResume, which assumes the view was found in onCreate.
		if (mOpencvCameraView != null) {
			mOpencvCameraView.disableView();
			mOpencvCameraView.setKeepScreenOn(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both countdowns are cancelled so their onFinish cannot open dialogs or reveal views
		// after destruction.
		timer.cancel();
		checkTimer.cancel();
		if (mOpencvCameraView != null) {
			mOpencvCameraView.disableView();
			mOpencvCameraView.setKeepScreenOn(false);
		}
		if (resultCast != null) {
			unregisterReceiver(resultCast);
		}
	}

	/**
	 * Offset 15% into the frame, plus half the spare height when the display is taller. E.g.
	 * display 2000, frame 1080 gives 460 + 162 = 622. Requires rgbMat to be set already, as
	 * onCameraViewStarted does before setScanFan.
	 */
	private int iHeight(){
		int y = 0;
		if(mDeHeight > rgbMat.height()){
			y = (mDeHeight-rgbMat.height())/2+(int)(rgbMat.height()*0.15);
		}else{
			y = (int)(rgbMat.height()*0.15);
		}
		return y;
	}

	private void setScanFan(int width,int height){
		int iX = 0;
		iHeight();
		// Screen fractions: scan_rect starts at 35% of the display height and is 20% tall.
		// scanLayoutRect starts at 50% of the given height, so a height of 2000 places scan_layout at y
		// 1000.
		scan_rect= new Rect(iX,(int)(mDeHeight*0.35), width, (int)(mDeHeight*0.2));
		scanLayoutRect = new Rect(iX,(int)(height*0.5), width, (int)(height*0.15));

		// The same LayoutParams object goes to both scanImg and time_layout, so both get a height
		// of 30% of the display.
		ViewGroup.LayoutParams mp = scanImg.getLayoutParams();
		mp.height = (int)(mDeHeight*0.3);
		scanImg.setLayoutParams(mp);
		scan_layout.setY(scanLayoutRect.y);
		time_layout.setLayoutParams(mp);
		time_layout.setY((float)(mDeHeight*0.1));
		float x = scanImg.getTranslationX();
		// The scan line moves from its current translation to the full width over 3800 ms at
		// constant speed, restarting at the left edge each time.
		objectAnimator = ObjectAnimator.ofFloat(scanImg,
				"translationX",
				x,
				width);

		objectAnimator.setDuration(3800);
		objectAnimator.setInterpolator(new LinearInterpolator());
		objectAnimator.setRepeatCount(ObjectAnimator.INFINITE); // 无限重复
		objectAnimator.setRepeatMode(ObjectAnimator.RESTART); // 重复模式：重新开始
		try{
			// 重置系统动画时长缩放，保证扫描线动画正常播放
			Method method = ValueAnimator.class.getMethod("setDurationScale", float.class);
			method.invoke(null, 1.0f);
		}catch (Throwable t){
			Log.e("opencv", t.getMessage());
		}
		objectAnimator.start();
		// Analysis starts only after the layout and animation are set up, using the band built in
		// onCameraViewStarted.
		strategy.start(roi);
	}

	@Override
	public void onCameraViewStarted(int width, int height) {

		// Full-width band starting 15% down and 18% tall; at a height of 1080 that is y 162,
		// height 194.
		roi = new Rect(0, (int) (height * 0.15), width,
				(int) (height * 0.18));
		// Four-channel 8-bit buffers sized to the preview. roiMat matches the band's size.
		rgbMat = new Mat(height, width, CvType.CV_8UC4);
		resultMat = new Mat(height, width, CvType.CV_8UC4);
		roiMat = new Mat(roi.height, roi.width, CvType.CV_8UC4);
		mRgbaOutMat = new Mat(height, width, CvType.CV_8UC4);

		strategy.setMaxExposureCompensation(mOpencvCameraView
				.getMaxExposureCompensation());

		// Runs only on the first start. Later starts after a resume reuse the existing layout and
		// do not start the strategy again.
		if (scan_rect==null){
			int mdWidth = mWindow.getDefaultDisplay().getWidth();
			int mdHeight = mWindow.getDefaultDisplay().getHeight();
			setScanFan(mdWidth,mdHeight);
		}
	}

	@Override
	public void onCameraViewStopped() {
		strategy.stop();
	}

    /**
     * Reused output buffer, so each frame avoids a new allocation.
     */
    private final Mat rotMat = new Mat();
    @Override
    public Mat onCameraFrame(AlvorioCameraBridgeViewBase.AlvorioCameraViewFrame inputFrame) {
        // rgbMat now points at the frame's own Mat rather than the buffer allocated in
        // onCameraViewStarted.
        rgbMat =  inputFrame.rgba();
        Utils.transpose(rgbMat, rotMat);

        Utils.flip(rotMat, rotMat, 1);

        // If analysis throws, resultMat keeps its previous value (at first the blank Mat), so the
        // preview still receives a Mat.
        try {
            resultMat = strategy.analysis(rotMat, roi, paperType, urineCheck14);
        }catch (Exception e){
            Log.d(TAG, "onCameraView error:"+e.getMessage());
        }

        rotMat.copyTo(mRgbaOutMat);
        return resultMat;
	}

	/**
	 * Stops the countdown and the sweep and frees the camera before handing over, so no more
	 * frames arrive. The JSON is passed as a string without the isWeb flag.
	 */
	@Override
	public void resultOfBitmapAndJson(Bitmap bitmap, Mat mat, JSONObject jsonResult, int flag) {
		checkTimer.cancel();
		objectAnimator.pause();
		mOpencvCameraView.releaseCamera();

		Intent intent = new Intent();
		intent.setClass(this, SuccedActivity.class);
		intent.putExtra("result", jsonResult.toString());
		startActivity(intent);
		finish();
	}

	/**
	 * Action used only between handler14items and this activity's own receiver.
	 */
	public static String Type_Broad_SCAN_NORIGHT = "Type_Broad_Scan";
	updateResult resultCast;

	private void initBroad() {
		resultCast = new updateResult();

		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction(Type_Broad_SCAN_NORIGHT);
		// Android 13 起注册接收器需声明导出标志
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(resultCast, mfilter, Context.RECEIVER_EXPORTED);
		}else{
			mContext.registerReceiver(resultCast, mfilter);
		}
	}

	/**
	 * A nonzero rights code goes out as a broadcast that opens the "paper not supported" dialog; a
	 * zero code builds the result. In both cases the camera is already released.
	 */
	@Override
	public void handler14items(Bitmap bitmap, Mat mat, List<List<float[]>> data, int type) {
        Long currentTimeras = System.currentTimeMillis();
		checkTimer.cancel();
		objectAnimator.pause();
		mOpencvCameraView.releaseCamera();

		int code = checkPaperRights(type);
		if(code>0){
			Intent intent = new Intent();
			intent.setAction(Type_Broad_SCAN_NORIGHT);
			intent.putExtra("code", code);
			this.sendBroadcast(intent);// 由本页接收器提示试纸不支持
		}else {
            handlerJson14(bitmap, data, type);
		}
	}

    @Override
    public void handlerOVAndhHCG(Bitmap bitmap, Mat mat, float[][] data, int type, int isned, int writtenTime) {
        checkTimer.cancel();
        objectAnimator.pause();
        mOpencvCameraView.releaseCamera();

        // Each row of the 2D array becomes one list entry for handlerJson; isned is sent as
        // "isnegative".
        List<float[]> datalist = new ArrayList<>(Arrays.asList(data));
        handlerJson(datalist, type, isned);
    }

    /**
     * Applies the strategy's exposure step to the camera and resets the hint to tip 0.
     */
    @Override
    public void setExposureCompensationCompensation(int value){
		mOpencvCameraView.setExposureCompensation(value);
		messageTextView.setText(R.string.scan_tips_0);

	}

	/**
	 * Maps the strategy's codes to hints. Codes 1 and 6 share tip 1, codes 3, 5 and 96 share tip
	 * 3, and codes 4 and 99 share tip 4. 0 clears the hint, and any other code returns early,
	 * leaving the current text.
	 */
	@Override
	public void handlerMessage(int type, int message) {
		Log.e("ScanActivity", type + " error:" + message);
		String msg = "";
		switch (message) {
		case 0:
			msg = "";
			break;
		case 1:
			msg = getResources().getString(R.string.scan_tips_1);
			break;
		case 2:
			msg = getResources().getString(R.string.scan_tips_2);
			break;
		case 3:
			msg = getResources().getString(R.string.scan_tips_3);
			break;
		case 4:
			msg = getResources().getString(R.string.scan_tips_4);
			break;
		case 5:
			msg = getResources().getString(R.string.scan_tips_3);
			break;
		case 6:
			msg = getResources().getString(R.string.scan_tips_1);
			break;
		case 96:
			msg = getResources().getString(R.string.scan_tips_3);
			break;
		case 99:
			msg = getResources().getString(R.string.scan_tips_4);
			break;

		default:
			return;
		}
		this.messageTextView.setText(msg);
	}
	
	/**
	 * Only tutorial_text is registered here. It opens WebActivity with the course URL plus the
	 * general request parameters passed as the intent action.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(mContext, WebActivity.class);
        intent.putExtra("hide_head", "yes");
		intent.setAction(NetRestClient.webCourseUrl + Globe.GetGeneralRequestParams());
		startActivity(intent);
	}

	/**
	 * Builds an array of arrays of {id, value} cells. Each value is Arrays.toString without the
	 * brackets, e.g. {1.0f, 2.5f} becomes "[1.0, 2.5]" and then "1.0, 2.5"; an empty array gives
	 * "".
	 */
	private void handlerJson14(Bitmap bitmap, List<List<float[]>> data, int type) {
		JSONObject jsonResult = new JSONObject();// 结果对象
		JSONArray jsonLines = new JSONArray();//这个表示数据list对象
		long l = System.currentTimeMillis() / 1000;
		String str;
		float[] aDatas;
		try {
			for(int i=0; i < data.size(); i++){
				JSONArray jsonItem = new JSONArray();//这个具体是某个小项list
				List<float[]> item = data.get(i);
				for(int k=0; k< item.size(); k++){
					JSONObject jsonCell = new JSONObject();
					aDatas = item.get(k);
					str = Arrays.toString(aDatas);//Arrays.toString(floatarray);直接将float转换为string类型打印
					String str2 = str.substring(1, str.length() - 1);
					jsonCell.put("id", k);// 当前项序号
					jsonCell.put("value", str2);
					jsonItem.put(jsonCell);// 加入到结果List
				}
				jsonLines.put(jsonItem);
			}

			// 一些特定的信息
			if (type > 0) {
				JSONObject jsonExtend = new JSONObject();
				jsonExtend.put("color_14i", type);
				jsonExtend.put("method", 1);
				jsonExtend.put("type", type);
				jsonResult.put("extend", jsonExtend);
			}

			jsonResult.put(NetRestClient.param_usertoken, Globe.usertoken);

			if (scan_purpose > 0) {
				jsonResult.put(NetRestClient.param_fid, Globe.userModle.getFid());
			} else
				jsonResult.put(NetRestClient.param_fid, Globe.defaultPersonModle.getFid());

			// 添加体检号和卡号等多余字段用于机构用户
			if (Globe.isInstitutionalUser) {
				jsonResult.put(NetRestClient.param_app_user_id, Globe.defaultPersonModle.getAppUserId());
				if (Globe.defaultPersonModle.getBar_code_info_id() > 0)
					jsonResult.put(NetRestClient.param_bar_code_info_id, Globe.defaultPersonModle.getBar_code_info_id());
			}

			// sign and time come from the same seconds value l, so they always match.
			jsonResult.put("sign", SafeUtils.getSign(l));
			jsonResult.put("time", l);

			jsonResult.put("project_id", Integer.parseInt(getIntent().getAction()));
			jsonResult.put("userid", SafeUtils.getUserId());
			jsonResult.put("channel", SafeUtils.channel);
			jsonResult.put("record_type", scan_purpose);
			jsonResult.put("data", jsonLines);

			Intent intent = new Intent();
			intent.setClass(mContext, SuccedActivity.class);
			intent.putExtra("result", jsonResult.toString());
			intent.putExtra("isWeb", true);
			intent.putExtra("scan_purpose", scan_purpose);
			// The strip image travels as a Base64 string in the intent extras.
			intent.putExtra("pic", Base64Utils.encode(ImageUtils.Bitmap2Bytes(bitmap)));
			startActivity(intent);
			finish();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flat variant: one {id, value} cell per row. fid always comes from the default person, and
	 * "isnegative" and method 2 are included.
	 */
	private void handlerJson(List<float[]> data, int papertype, int isnegative) {
		JSONObject jsonResult = new JSONObject();// 结果对象
		JSONArray jsonLines = new JSONArray();//这个表示数据list对象
		long l = System.currentTimeMillis() / 1000;
		String str;
		float[] aDatas;
		try {
			for(int k=0; k< data.size(); k++){
				JSONObject jsonCell = new JSONObject();
				aDatas = data.get(k);
				str = Arrays.toString(aDatas);//Arrays.toString(floatarray);直接将float转换为string类型打印
				String str2 = str.substring(1, str.length() - 1);
				jsonCell.put("id", k);// 当前项序号
				jsonCell.put("value", str2);
				jsonLines .put(jsonCell);// 加入到结果List
				Log.e("TAG"+k, str2);
			}

			jsonResult.put(NetRestClient.param_usertoken,  Globe.usertoken);
			jsonResult.put(NetRestClient.param_fid,  Globe.defaultPersonModle.getFid());

			jsonResult.put("sign", SafeUtils.getSign(l));
			jsonResult.put("time", l);

			JSONObject extend = new JSONObject();
			extend.put("method", 2);

			// Action "3" maps to project 4, papertype 1, type 1. Action "6" maps to project 6,
			// papertype 5, type 3. Any other action maps to project 3, papertype 0, type 2.
			if("3".equals(action)) {
				jsonResult.put("project_id", 4);
				jsonResult.put("papertype", 1);
				extend.put("type", 1);
			}else if("6".equals(action)) {
				jsonResult.put("project_id", 6);
				jsonResult.put("papertype", 5);
				extend.put("type", 3);
			}else {
				jsonResult.put("project_id", 3);
				jsonResult.put("papertype", 0);
				extend.put("type", 2);
			}
			jsonResult.put("userid", SafeUtils.getUserId());
			jsonResult.put("channel", SafeUtils.channel);
			jsonResult.put("isnegative", isnegative);
			jsonResult.put("data", jsonLines);
			jsonResult.put("extend", extend);

			Intent intent = new Intent();
			intent.setClass(mContext, SuccedActivity.class);
			intent.putExtra("result", jsonResult.toString());
			intent.putExtra("isWeb", true);
			startActivity(intent);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the rights broadcast. It shows a non-cancelable dialog whose only button opens
	 * BottomMainActivity and closes the scan; the "code" extra is not read.
	 */
	class updateResult extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if(Type_Broad_SCAN_NORIGHT.equals(action)){
				String msg = getResources().getString(R.string.paper_not_supported);
				AlertDialog.Builder b = new AlertDialog.Builder(mContext);
				b.setCancelable(false);
				// 设置对话框的内容
				b.setMessage(msg);
				// 设置对话框的标题
				b.setTitle(R.string.app_tip);
				b.setPositiveButton(getResources().getString(R.string.exit_scan),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(mContext, BottomMainActivity.class));
								finish();
							}
						});
				// 创建对话框
				AlertDialog dialog = b.create();
				// 显示对话框
				dialog.show();
			}
		}
	}

	/**
	 * Returns 0 when rights are not loaded or the type is not listed. Type 1 needs the green
	 * right, type 2 or 4 needs the 14 or the orange right, type 3 needs the blue-4 right and type
	 * 5 the blue-14 right. For example, type 4 with gettype_14 0 and orange 1 gives 0.
	 */
	private int checkPaperRights(int result_type){
		int code = 0;
		if(!Globe.ispaperRightsInited){
			return code;
		}else{
			if(result_type == 1) {
				int right = Globe.paperRights.gettype_14_green();
				if (right != 1) {
					code = 1;
				}
			}else if(result_type == 2 || result_type == 4){
				int right = Globe.paperRights.gettype_14();
				if (right != 1) {
					right = Globe.paperRights.gettype_14_orange();
					if (right != 1) {
						code = 2;
					}
				}
			}else if(result_type == 3){
				int right = Globe.paperRights.gettype_4_blue();
				if (right != 1) {
					code = 3;
				}
			}else if(result_type == 5){
				int right = Globe.paperRights.gettype_14_blue();
				if (right != 1) {
					code = 4;
				}
			}
		}
		return code;
	}

	/**
	 * Posts an empty parameter set to the long-test endpoint; the response handler adds no
	 * behaviour.
	 */
	private void updateUserCantCheck(){
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext, NetRestClient.interface_result_longtest, params, new MyHttpResponseHendler(mContext){
		});
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
			if (event.values.length >= 3) {
				long currentTime = System.currentTimeMillis();
				// Handles at most one reading per 1500 ms, measured by lastUpdate.
				if ((currentTime - lastUpdate) > 1500) {// 限频
					lastUpdate = currentTime;
					float x = event.values[0];
					float y = event.values[1];
					float z = event.values[2];

					// A z value strictly inside (0, 1) or (-0.9, 0) clears the hint. Anything
					// else, including exactly 0, e.g. 5.0, shows tip 5.
					if (!(z < 1 & z > 0 || z < 0 & z > -0.9)) {
						messageTextView.setText(R.string.scan_tips_5);
					}else{
						messageTextView.setText(" ");
					}
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Starts at 0, so the first orientation event always passes the throttle.
	 */
	long lastUpdate = 0;
    private final long lastStaticStamp = 0L;
}

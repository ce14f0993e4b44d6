/*
 * Runs the home screen after login. It builds a left sliding menu and the main content, restores
 * the signed-in user and family list into the shared Globe fields, and keeps counters, titles and
 * menu figures in step with server replies. onCreate wires the views first. It then either posts a
 * family request to rebuild Globe from saved credentials or, when Globe.userModle is already
 * filled, goes straight to setViews and initMobile. Other screens trigger refreshes by
 * broadcasting the numeric action strings that MainFamilyReceiver parses. Taps on menu entries and
 * home buttons all pass through one onClick, which logs an event and opens the chosen activity.
 */
package com.belvatix.medical.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.activity.news.StoreActivity;
import com.belvatix.medical.adapter.MainAdapter;
import com.belvatix.medical.adapter.PersonAdapter;
import com.belvatix.medical.http.CopyOfMyHttpResponseHendler;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.MainModle;
import com.belvatix.medical.modle.SignModle;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DemoHelper;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.belvatix.medical.widget.CircleImageView;
import com.belvatix.medical.emoji.ExpandGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 *
 */
public class HomeActivity extends CopyOfBaseActivity implements View.OnClickListener {
	// 广播
	public static String Type_Broad = "1";
	/**
	 * Each action is a decimal string because MainFamilyReceiver turns it into an int with
	 * Integer.valueOf and switches on that number, so each value here must equal its case label
	 * there; for example "2" lands in case 2 and refreshes the title and the default-member mark.
	 * All eight are added to one IntentFilter in InitBroad.
	 */
	public static String Type_Broad_switchperson = "2";
	public static String Type_Broad_AddResult = "3";
	public static String Type_Broad_CheckIn = "4";
	public static String Type_Broad_AddCoins = "5";
	public static String Type_Broad_User = "6";
	public static String Type_Broad_MSG = "7";
	public static String Type_Broad_GetCoint = "8";
	/**
	 * Set to true in onResume; being static, it can be read without a reference to the activity.
	 */
	public static boolean isForeground;

	MainFamilyReceiver personBroad;
	// 设置页
	SlidingMenu slidingMenu;

	/**
	 * Holds the most recently created instance, assigned at the top of onCreate.
	 */
	public static Activity activity;
	TextView text_checkin, text_coins;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private TextView name_text, account_text;
	CircleImageView icon;
	// 设置页面button
	LinearLayout account_btn;
	TextView btn_person;
	TextView btn_indent, btn_setting, btn_coupons, btn_lottery, btn_exchange,
			btn_doctor, btn_cart, btn_invate;
	private RelativeLayout btn_online;

	private LinearLayout checkin_layout_btn;// 签到收益
	LinearLayout btn_msg, btn_point;

	private LinearLayout add_layout;
	private LinearLayout btn_right;
	private ImageView img_message, back_img;
	private TextView normal_txt, abnormal_txt, total_txt;
	private LinearLayout normal_btn, abnormal_btn, total_btn;
	private LinearLayout btn_take;
	private ListView mPersonList;
	private PersonAdapter personAdapter;
	TextView headTitle;
	LinearLayout switch_person_btn;
	private PopupWindow window;
	private View tempView;

	/**
	 * Keyed by family member fid with a placeholder value. After a switch it holds only the fid of
	 * the new default member, and it is handed to each PersonAdapter built for the popup list.
	 */
	private Map<Integer, String> isDefault;
	private ExpandGridView mGridView;
	private List<MainModle> mainModles;
	MainAdapter mGridAdapter;
	/**
	 * The tapped position indexes Globe.familyLists directly, which is the same list the popup's
	 * PersonAdapter shows, so row and member line up.
	 */
	AdapterView.OnItemClickListener selectPersonListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			changeone(position);

		}
	};

	/**
	 * Written by MyListener from the pager's scroll state; true only while the user is dragging.
	 */
	boolean isDrag = false;
	/**
	 * Index of the selected page, written by MyListener.onPageSelected.
	 */
	int currPos = 0;
	/**
	 * Becomes true once a sign-in status request succeeds; from then on the menu's open listener
	 * fetches only the point total instead of the whole status. If getSign fails it stays false,
	 * so the next opening tries again.
	 */
	private boolean isOpen;
	private RelativeLayout backBtn;

	/**
	 * Opens WebActivity with the purchase-notes address carried as the intent action and a fixed
	 * title extra.
	 */
	View.OnClickListener kefuClikListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.setAction(NetRestClient.BuyNotes_URL);
			intent.putExtra("title", "购买须知");
			startActivity(intent);

		}
	};
	String URL_ONILE_DOCTOR = "http://wx.medical-app.example/chunyu?user_id=nj";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takephoto);
		HomeActivity.activity = HomeActivity.this;
		// InitSlideMenu has to run before InitSlideView and init, because both look up views
		// through slidingMenu or attach a listener to it.
		InitSlideMenu();
		// 设置页控件init
		InitSlideView();
		initGridView();
		// 首页控件init
		init();
		// 监听
		initListener();
		InitBroad();
		// The timer is used by onBackPressed to clear the exit flag after a delay.
		timer = new Timer();
		// Globe.userModle is null when the activity starts without a loaded user; the token and
		// user id are then read back from shared preferences and the user is reloaded from the
		// server. A stored id of 0 (the default when nothing was saved) clears the preferences and
		// sends the user to login.
		if (Globe.userModle == null) {
			// 应用程序界面关闭后再次启动
			Globe.usertoken = SharedPrefsUtil.getValue(
					HomeActivity.this, Login2Activity.Type_UserToken, "");
			Globe.userid = SharedPrefsUtil.getValue(
					HomeActivity.this, Login2Activity.Type_UserId, 0);
			if (Globe.userid == 0) {
				SharedPrefsUtil.clear(mContext);
				Toast.makeText(mContext, "身份验证失效, 请尝试重新登录",
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(mContext, Login2Activity.class));
				finish();
				// Returning here also skips the camera permission check below, since the activity
				// is finishing.
				return;
			}

			RequestParams params = new RequestParams();
			// 获取用户信息
			NetRestClient.post(HomeActivity.this,
					NetRestClient.interface_family_getsfamily, params,
					new MyHttpResponseHendlerDialog(HomeActivity.this, dialog) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							// A reply not accepted by CommonUtil.isSuccess returns early, leaving
							// Globe and the screen unfilled.
							if (!CommonUtil.isSuccess(CopyOfBaseActivity.mContext, response)) {
								return;
							}
							Globe.userModle = AnalysisJsonUtils.getAutoUser(
									CopyOfBaseActivity.mContext, response);
							Globe.familyLists = AnalysisJsonUtils.getFamily(
									CopyOfBaseActivity.mContext, response);
							Globe.defaultPersonModle = AnalysisJsonUtils
									.getDefalutFamily(CopyOfBaseActivity.mContext, response);
							// Without a default family member there is nothing to show on the home
							// screen, so the session is treated as invalid: the user is cleared,
							// preferences are wiped and login opens.
							if (Globe.defaultPersonModle == null) {
								Globe.userModle = null;
								SharedPrefsUtil.clear(CopyOfBaseActivity.mContext);
								Toast.makeText(CopyOfBaseActivity.mContext, "身份验证失效, 请尝试重新登录",
										Toast.LENGTH_SHORT).show();
								startActivity(new Intent(CopyOfBaseActivity.mContext,
										Login2Activity.class));
								finish();
								return;
							}

							// Views are filled only now that Globe.userModle, familyLists and
							// defaultPersonModle are set, since setViews reads all three;
							// initMobile also needs the user id.
							DemoHelper.registerAccount();
							setViews();
							HomeActivity.this.initListener();

							initMobile();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							// A failed request is handled as a lost session. signModle is replaced
							// with a fresh object so later reads of it find a non-null value.
							Globe.userModle = null;
							Globe.signModle = new SignModle();
							SharedPrefsUtil.clear(CopyOfBaseActivity.mContext);
							Toast.makeText(CopyOfBaseActivity.mContext, "身份验证失效, 请尝试重新登录",
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(CopyOfBaseActivity.mContext,
									Login2Activity.class));
							finish();
						}
					});
		} else
		// 从后台切换应用
		{
			// Globe already holds the user, so the same setup as the success path runs at once
			// without a request; initListener has already run above.
			DemoHelper.registerAccount();
			setViews();
			initMobile();
		}

		// 如果相机权限未开启 提示开启
		if (!CommonUtil.cameraIsCanUse()) {

			AlertDialog builder = new AlertDialog.Builder(mContext)
					.setTitle("提醒").setMessage(" 试纸检测需要开启相机权限")
					.setPositiveButton("立即设置", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							CommonUtil
									.getAppDetailSettingIntent(getApplicationContext());
						}
					})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
						}
					}).create();
			builder.show();

		}

	}

	/**
	 * Sends the user id, OS name, app version and device model, brand and release to the server;
	 * the reply is only passed to the base handler. Must run after Globe.userModle is set, because
	 * it reads the uid.
	 */
	private void initMobile() {
		RequestParams params = new RequestParams();
		params.put("user_id", Globe.userModle.getUid());
		params.put("system", "android");
		params.put("app_version", CommonUtil.getVersion(mContext));
		params.put("mobile_model", android.os.Build.MODEL);
		params.put("mobile_brand", android.os.Build.BRAND);
		params.put("system_version", android.os.Build.VERSION.RELEASE);
		NetRestClient.post(mContext, NetRestClient.interface_site_mobilemessage,
				params, new CopyOfMyHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	/**
	 * 设置登录之后的属性
	 */
	private void setViews() {
		// 获取优惠卷
		getVoucher();
		// Initdata creates mImageLoader and options, which setTitle relies on later.
		// InitPopuWindow must come before setHeadTitles because the title's click listener shows
		// that popup.
		Initdata(); // 初始化数据

		InitPopuWindow();// 人员信息切换

		setHeadTitles(Globe.defaultPersonModle.getName());
	}

	/**
	 * Looks up the header title and its clickable layout on each call; tapping the layout drops
	 * the person-switch popup down beneath it.
	 */
	private void setHeadTitles(String name) {

		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(name);
		switch_person_btn = (LinearLayout) findViewById(R.id.head_title_layout);
		switch_person_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.showAsDropDown(switch_person_btn);
			}
		});

	}

	// 选择要切换的人

	private void InitPopuWindow() {

		// The popup inflates its own layout. Its add button is routed to this activity's onClick
		// under the window_add_btn case, and its list to selectPersonListener.
		tempView = mContext.getLayoutInflater().inflate(
				R.layout.window_select_person, null);

		window = new PopupWindow(tempView, ViewGroup.LayoutParams.WRAP_CONTENT, // 设置宽度
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Width is a fixed 160 dp converted to pixels and height is a third of the window height;
		// for example, a 1920 px tall window gives 640 px.
		window.setWidth(DensityUtil.dip2px(mContext, 160.0f));
		// 设置窗口展示高度
		window.setHeight(CommonUtil.getWindowsHight(mContext) / 3);
		// 点击窗口外面消失
		window.setBackgroundDrawable(new ColorDrawable(0));
		// The background drawable set just above, together with outside-touchable and focusable,
		// lets a tap outside the popup or the back key dismiss it.
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		// 窗口弹出动画
		window.setAnimationStyle(R.style.popwindow_fade);
		add_layout = (LinearLayout) tempView.findViewById(R.id.window_add_btn);
		add_layout.setOnClickListener(this);
		// The default-member map starts empty; it gets its first entry on a switch here or on a
		// case 2 broadcast.
		isDefault = new HashMap<Integer, String>();
		personAdapter = new PersonAdapter(mContext, Globe.familyLists,
				isDefault);
		mPersonList = (ListView) tempView.findViewById(R.id.window_listView);
		mPersonList.setAdapter(personAdapter);
		mPersonList.setOnItemClickListener(selectPersonListener);

	}

	/**
	 * Asks the server to make the member at pos the default, and changes local state only after a
	 * successful reply. The map is reset to that member's fid, Globe.defaultPersonModle points at
	 * the list entry, a new adapter is set so the marks redraw, the header refreshes and the popup
	 * closes.
	 */
	private void changeone(final int pos) {
		RequestParams params = new RequestParams();
		params.put(NetRestClient.param_fid, Globe.familyLists.get(pos).getFid());
		NetRestClient.post(mContext, NetRestClient.interface_family_setdefalut,
				params, new MyHttpResponseHendlerDialog(mContext, dialog) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);

						if (!CommonUtil.isSuccess(CopyOfBaseActivity.mContext, response)) {
							return;
						}
						isDefault.clear();
						isDefault.put(Globe.familyLists.get(pos).getFid(),
								"str");
						Globe.defaultPersonModle = Globe.familyLists.get(pos);
						personAdapter = new PersonAdapter(CopyOfBaseActivity.mContext,
								Globe.familyLists, isDefault);
						mPersonList.setAdapter(personAdapter);// 刷新
						setTitle();
						window.dismiss();// 切换完毕消失。
					}
				});

	}

	/**
	 * Redraws the header name with its switch icon, the nickname, the three counts and the avatar
	 * from Globe. It needs Initdata to have set mImageLoader and options. The nickname is shown
	 * here as stored, without the masking Initdata applies.
	 */
	private void setTitle() {
		headTitle.setText(Globe.defaultPersonModle.getName());
		Drawable nav_up = getResources().getDrawable(R.drawable.qh);
		headTitle.setCompoundDrawables(null, null, nav_up, null);
		name_text.setText("昵称:" + Globe.userModle.getNickname());

		normal_txt.setText(Globe.defaultPersonModle.getNormal() + "");
		abnormal_txt.setText(Globe.defaultPersonModle.getAbnormal() + "");
		total_txt.setText(Globe.defaultPersonModle.getNormal()
				+ Globe.defaultPersonModle.getAbnormal() + "");

		mImageLoader.displayImage(
				NetRestClient.IMAGE_URL + Globe.userModle.getHeadimgurl(),
				icon, options);

	}

	/**
	 * 获取家庭成员
	 */
	private void getFamily() {

		// Reloads the user, the family list and the default member, as case 1 of the receiver
		// requests after a member is added. A reply without a default member is ignored, so the
		// old state remains.
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext, NetRestClient.interface_family_getsfamily,
				params, new MyHttpResponseHendlerDialog(mContext, dialog) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println(response.toString());
						super.onSuccess(statusCode, headers, response);
						if (!CommonUtil.isSuccess(CopyOfBaseActivity.mContext, response)) {
							return;
						}
						FamilyModle defaultMember = AnalysisJsonUtils
								.getDefalutFamily(CopyOfBaseActivity.mContext, response);
						if (defaultMember == null) {
							return;
						}
						// The list is cleared and refilled in place rather than replaced, so every
						// holder of the same Globe.familyLists object sees the new members.
						Globe.familyLists.clear();
						Globe.familyLists.addAll(AnalysisJsonUtils.getFamily(
								CopyOfBaseActivity.mContext, response));
						Globe.userModle = AnalysisJsonUtils.getAutoUser(
								CopyOfBaseActivity.mContext, response);
						Globe.defaultPersonModle = defaultMember;
						setTitle();
						personAdapter = new PersonAdapter(CopyOfBaseActivity.mContext,
								Globe.familyLists, isDefault);
						mPersonList.setAdapter(personAdapter);
					}
				});

	}

	/**
	 * 获取优惠卷
	 */
	private void getVoucher() {

		// Asks whether a login coupon was granted. Only when data.is_receive is 0 is the server
		// message shown, in a dialog whose positive button opens CouponsActivity. A missing key
		// raises JSONException, which is printed, and no dialog appears.
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext, NetRestClient.interface_loginvou, params,
				new CopyOfMyHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							JSONObject jsonObject = response.getJSONObject("data");
							int is_receive = jsonObject.getInt("is_receive");
							if (is_receive != 0) {
								return;
							}
							String msg = response.getString("message");
							AlertDialog builder = new AlertDialog.Builder(
									CopyOfBaseActivity.mContext)
									.setTitle("提醒")
									.setMessage(msg)
									.setPositiveButton("去看看",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													startActivity(new Intent(
															CopyOfBaseActivity.mContext,
															CouponsActivity.class));

												}
											})
									.setNegativeButton("我知道了",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();

												}
											}).create();
							builder.show();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	private void getSign() {

		// Fetches today's sign-in status and replaces Globe.signModle with a new object. A
		// signstate of 0 means not signed in; any other value means signed in. For example,
		// signstate 1 with sign_in_days 3 shows "3天" in blue, and signstate 0 shows "未签到" in red.
		// The point total is shown as the string the server sent.
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext, NetRestClient.interface_point_signin,
				params, new MyHttpResponseHendlerDialog(mContext, dialog) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Set before parsing, so even a reply that fails to parse switches
							// later menu openings to the point-only request.
							isOpen = true;
							JSONObject jsonObject = response.getJSONObject("data");
							Globe.signModle = new SignModle();

							boolean check = false;
							if (jsonObject.getInt("signstate") == 0) {
								check = false;
							} else {
								check = true;

							}
							Globe.signModle.setCheckin_days(jsonObject
									.getInt("sign_in_days"));
							Globe.signModle.setCoins(jsonObject
									.getString("userpoint"));

							Globe.signModle.setCheck(check);

							if (Globe.signModle.isCheck()) {
								text_checkin.setText(Globe.signModle
										.getCheckin_days() + "天");
								text_checkin.setTextColor(getResources()
										.getColor(R.color.blue_days));
							} else {
								text_checkin.setText("未签到");
								text_checkin.setTextColor(getResources()
										.getColor(R.color.swipe_del_red));

							}
							text_coins.setText(Globe.signModle.getCoins() + "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	private void InitBroad() {

		personBroad = new MainFamilyReceiver();

		// Actions "1" through "8" correspond to cases 1 to 8 of MainFamilyReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Type_Broad);
		filter.addAction(Type_Broad_switchperson);
		filter.addAction(Type_Broad_AddResult);
		filter.addAction(Type_Broad_CheckIn);
		filter.addAction(Type_Broad_AddCoins);
		filter.addAction(Type_Broad_User);
		filter.addAction(Type_Broad_MSG);
		filter.addAction(Type_Broad_GetCoint);
		mContext.registerReceiver(personBroad, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in InitBroad.
		this.unregisterReceiver(this.personBroad);
	}

	private void initGridView() {
		mGridView = (ExpandGridView) findViewById(R.id.home_grid);
		// MainAdapter serves as both the grid's adapter and its item click listener, so taps on
		// grid items are handled inside the adapter.
		mainModles = MainModle.initLists();
		mGridAdapter = new MainAdapter(mContext, 0, mainModles);
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(mGridAdapter);

	}

	// 首页
	private void init() {

		normal_txt = (TextView) findViewById(R.id.normal_txt);
		abnormal_txt = (TextView) findViewById(R.id.abnormal_txt);
		total_txt = (TextView) findViewById(R.id.total_txt);

		btn_take = (LinearLayout) findViewById(R.id.take_photo);
		// The photo button is made a square half the window width; for example, 1080 px wide gives
		// 540 x 540.
		ViewGroup.LayoutParams params = btn_take.getLayoutParams();
		int wid_half = CommonUtil.getWindowsWidth(mContext) / 2;
		params.height = wid_half;
		params.width = wid_half;
		btn_take.setLayoutParams(params);
		backBtn = (RelativeLayout) findViewById(R.id.back_btn_main);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.toggle();

			}
		});
		// Each time the menu opens: while isOpen is false the full sign-in status is fetched, and
		// afterwards only the point total.
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				if (!isOpen) {
					getSign();
				} else {
					getMypoint();
				}
			}
		});

		normal_btn = (LinearLayout) findViewById(R.id.normal_layout_btn);
		abnormal_btn = (LinearLayout) findViewById(R.id.abnormal_layout_btn);
		total_btn = (LinearLayout) findViewById(R.id.total_layout_btn);
		btn_right = (LinearLayout) findViewById(R.id.right_btn);

		// right_btn shares the activity-wide onClick and opens the invitation page.
		btn_right.setOnClickListener(this);
	}

	/**
	 * 侧滑设置菜单
	 */
	private void InitSlideMenu() {

		FrameLayout layout_bottom = (FrameLayout) findViewById(R.id.main_layout_bottom);

		// Left menu, swipeable from anywhere on screen, with a width of four fifths of the window;
		// for example, 1080 px gives 864 px. The activity_setting layout becomes the menu, which
		// is why its views are found through slidingMenu.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.slidemenu_shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setBehindWidth(CommonUtil.getWindowsWidth(HomeActivity.this) * 4 / 5);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.activity_setting);
	}

	/**
	 * 侧滑菜单控件部分
	 */
	private void InitSlideView() {
		// Most views are looked up through slidingMenu because they live in the menu layout;
		// btn_online, img_message and back_img are found in the activity's own content instead.
		account_btn = (LinearLayout) slidingMenu.findViewById(R.id.account_btn);
		icon = (CircleImageView) slidingMenu.findViewById(R.id.icon);
		btn_lottery = (TextView) slidingMenu.findViewById(R.id.entry_lottery);
		btn_person = (TextView) slidingMenu.findViewById(R.id.entry_person);
		btn_indent = (TextView) slidingMenu.findViewById(R.id.entry_indent);
		btn_setting = (TextView) slidingMenu.findViewById(R.id.entry_setting);

		btn_coupons = (TextView) slidingMenu.findViewById(R.id.entry_coupons);
		btn_doctor = (TextView) slidingMenu.findViewById(R.id.entry_btn_doctor);
		btn_msg = (LinearLayout) slidingMenu.findViewById(R.id.msg_layout_btn);
		btn_cart = (TextView) slidingMenu.findViewById(R.id.entry_cart);
		btn_exchange = (TextView) slidingMenu.findViewById(R.id.entry_exchange);
		btn_invate = (TextView) slidingMenu.findViewById(R.id.entry_btn_invate);

		checkin_layout_btn = (LinearLayout) slidingMenu
				.findViewById(R.id.checkin_layout_btn);
		text_checkin = (TextView) slidingMenu.findViewById(R.id.checkin_days);
		text_coins = (TextView) slidingMenu.findViewById(R.id.setting_coins);
		btn_point = (LinearLayout) slidingMenu
				.findViewById(R.id.point_layout_btn);
		btn_online = (RelativeLayout) findViewById(R.id.btn_online);
		name_text = (TextView) slidingMenu.findViewById(R.id.setting_name);
		account_text = (TextView) slidingMenu.findViewById(R.id.setting_account);
		img_message = (ImageView) findViewById(R.id.message);
		back_img = (ImageView) findViewById(R.id.back_img);

		// The stored message flag (false when never saved) picks highlighted or normal icons for
		// the message and menu buttons; case 7 of the receiver repeats this choice when the flag
		// changes.
		boolean isMsg = SharedPrefsUtil.getValue(mContext,
				Globe.Key_Message, false);
		if (isMsg) {
			img_message.setImageResource(R.drawable.message_checked);
			back_img.setImageResource(R.drawable.home_left_button_checked);
		} else {
			img_message.setImageResource(R.drawable.message_normal);
			back_img.setImageResource(R.drawable.home_left_button);
		}
	}

	/**
	 * 将数据填进去
	 */
	private void Initdata() {
		// The total is the sum of the normal and abnormal counts; for example, 3 and 2 give "5".
		normal_txt.setText(Globe.defaultPersonModle.getNormal() + "");
		abnormal_txt.setText(Globe.defaultPersonModle.getAbnormal() + "");
		total_txt
				.setText((Globe.defaultPersonModle.getNormal() + Globe.defaultPersonModle
						.getAbnormal()) + "");

		String name = Globe.userModle.getNickname();
		int namelen = name.length();
		String namestart = "";
		String nameend = "";
		String namedot = "";
		// 11位的昵称(手机号)中间四位打码
		if (11 == namelen) {
			// For example, "abcdefghijk" keeps "abc", gains "****" and keeps "hijk", giving
			// "abc****hijk"; nicknames of any other length are shown unchanged.
			namestart = name.substring(0, 3);
			namedot = "****";
			nameend = name.substring(7, namelen);
			name = namestart + namedot + nameend;
		}
		name_text.setText("昵称:" + name);
		account_text.setText(Globe.userModle.getMobile());

		// The loader and display options are created here and reused later by setTitle and
		// getUserModle.
		mImageLoader = ImageLoader.getInstance();
		options = ImageUtils.initImageOptionsNotRound(options);
		mImageLoader.displayImage(
				NetRestClient.IMAGE_URL + Globe.userModle.getHeadimgurl(),
				icon, options);
	}

	/**
	 * 点击事件监听
	 */
	private void initListener() {
		// Every view shares this activity as its listener, and onClick tells them apart by id. On
		// the login path this runs twice, before and after the data loads; setting the same
		// listener again simply replaces it.
		btn_person.setOnClickListener(this);
		btn_indent.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		account_btn.setOnClickListener(this);
		btn_take.setOnClickListener(this);
		btn_coupons.setOnClickListener(this);
		checkin_layout_btn.setOnClickListener(this);
		btn_point.setOnClickListener(this);

		btn_cart.setOnClickListener(this);
		btn_lottery.setOnClickListener(this);
		btn_exchange.setOnClickListener(this);
		btn_msg.setOnClickListener(this);
		normal_btn.setOnClickListener(this);
		abnormal_btn.setOnClickListener(this);
		total_btn.setOnClickListener(this);
		btn_online.setOnClickListener(this);
		btn_doctor.setOnClickListener(this);
		btn_invate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		// 未单独指定统计类型的入口统一记为1
		int eventtype = 1;
		// Each recognised id sets the target activity and, for most, an event number. An id with
		// no case returns before any logging or navigation. The three count buttons and the photo
		// button also send a Umeng event with their own code.
		switch (v.getId()) {
		case R.id.take_photo:
			eventtype = 7;
			MobclickAgent.onEvent(mContext, "1");
			intent.setClass(mContext, BottomMainActivity.class);
			break;
		case R.id.normal_layout_btn:
			eventtype = 9;
			MobclickAgent.onEvent(mContext, "2");
			intent.setClass(mContext, ResultListActivity.class);
			// The PAGE extra selects which list ResultListActivity opens with: 1 for the normal
			// button, 2 for abnormal and 0 for the total.
			intent.putExtra(NetRestClient.PAGE, 1);
			break;
		case R.id.abnormal_layout_btn:
			eventtype = 10;
			MobclickAgent.onEvent(mContext, "3");
			intent.setClass(mContext, ResultListActivity.class);
			intent.putExtra(NetRestClient.PAGE, 2);
			break;
		case R.id.total_layout_btn:
			eventtype = 8;
			MobclickAgent.onEvent(mContext, "4");
			intent.setClass(mContext, ResultListActivity.class);
			intent.putExtra(NetRestClient.PAGE, 0);
			break;
		case R.id.entry_coupons:
			eventtype = 21;
			intent.setClass(mContext, CouponsActivity.class);
			break;

		case R.id.right_btn:
			intent.setClass(mContext, NorWebActivity.class);
			// The invitation page address is the base address with the user token appended,
			// carried as the intent action; the entry_btn_invate case builds the same intent.
			intent.setAction(NetRestClient.Invate_Url + Globe.usertoken);
			intent.putExtra("title", "邀请有礼");
			break;
		case R.id.entry_cart:
			eventtype = 19;
			intent.setClass(mContext, MyPageActivity.class);
			break;
		case R.id.entry_indent:
			eventtype = 17;
			intent.setClass(mContext, StoreActivity.class);
			// The order list is opened through the store login address with the token and a
			// redirect=orderlist query added.
			intent.setAction(NetRestClient.Stroe_IsLoging_URL + "?token=" + Globe.usertoken + "&redirect=orderlist");
			intent.putExtra("title", "我的订单");
			break;
		case R.id.entry_btn_doctor:
			intent.setClass(mContext, DoctorWebActivity.class);
			// The doctor address ends with 88888 plus twice the user id; for example, uid 10
			// appends 88908.
			intent.setAction(NetRestClient.DOCTOR_URL
					+ (88888 + Globe.userModle.getUid() * 2));
			break;
		case R.id.entry_person:
			eventtype = 16;
			intent.setClass(mContext, PersonManageActivity.class);
			break;
		case R.id.entry_setting:
			eventtype = 23;
			intent.setClass(mContext, SettingActivity.class);
			break;
		case R.id.account_btn:
			eventtype = 11;
			intent.setClass(mContext, AccountActivity.class);
			break;
		case R.id.checkin_layout_btn:
			eventtype = 13;
			// Before today's sign-in, the tap only logs event 13 and opens nothing. It reads
			// Globe.signModle, which getSign or the login failure path sets.
			if (!Globe.signModle.isCheck()) {
				StatService.onEvent(mContext, eventtype + "", "eventLabel", 1);
				return;
			}
			intent.setClass(mContext, TaskActivity.class);
			break;
		case R.id.point_layout_btn:
			eventtype = 12;
			intent.setClass(mContext, TaskActivity.class);
			break;
		case R.id.msg_layout_btn:
			eventtype = 14;
			intent.setClass(mContext, MsgNewsActivity.class);
			break;
		case R.id.entry_exchange:
			intent.setClass(mContext, ExchangeListActivity.class);
			break;
		case R.id.entry_lottery:
			eventtype = 15;
			intent.setClass(mContext, LotteryActivity.class);
			break;
		case R.id.window_add_btn:
			eventtype = 30;
			intent.setClass(mContext, PersonAddActivity.class);
			break;
		case R.id.btn_online:
			intent.setClass(mContext, CollectListActivity.class);
			break;
		case R.id.entry_btn_invate:
			intent.setClass(mContext, NorWebActivity.class);
			intent.setAction(NetRestClient.Invate_Url + Globe.usertoken);
			intent.putExtra("title", "邀请有礼");
			break;
		default:
			return;
		}
		// Each case that reaches here logs its eventtype to Baidu statistics (1 when none was
		// set), then opens the target with a right-to-left slide.
		StatService.onEvent(mContext, eventtype + "", "eventLabel", 1);
		startActivity(intent);
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
				R.anim.umeng_fb_slide_out_from_left);

	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		// Keeps the soft keyboard hidden whenever the home screen comes back.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * Handles the broadcasts registered in InitBroad and refreshes whatever part of the screen
	 * each one names. A receiver registered this way runs on the main thread, so views are updated
	 * directly.
	 */
	class MainFamilyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int action;
			try {
				// A null action also makes valueOf throw, so such broadcasts are dropped as well.
				action = Integer.valueOf(intent.getAction());
			} catch (Exception e) {
				// 非数字的广播直接忽略
				return;
			}
			switch (action) {
			// 新增人之后切换
			case 1:
				getFamily();
				break;
			// list项切换
			case 2:
				// Another screen has already changed Globe.defaultPersonModle; here only the title
				// and the mark follow it. notifyDataSetChanged is enough because isDefault is the
				// same map the current adapter holds.
				setTitle();
				isDefault.clear();
				isDefault.put(Globe.defaultPersonModle.getFid(), "str");
				personAdapter.notifyDataSetChanged();
				break;
			// 添加结果
			case 3:
				getDefaultModle();
				break;
			case 4:
				String checkins;
				// Zero days shows "未签到", otherwise the day count with "天"; the colour is set to
				// blue in both cases.
				if (Globe.signModle.getCheckin_days() == 0) {
					checkins = "未签到";
				} else {
					checkins = Globe.signModle.getCheckin_days() + "天";
				}
				text_checkin.setText(checkins);
				text_checkin.setTextColor(getResources().getColor(
						R.color.blue_days));
				text_coins.setText(Globe.signModle.getCoins());

				break;
			case 5:
				text_coins.setText(Globe.signModle.getCoins());
				break;
			case 6:
				getUserModle();
				break;
			case 7:
				boolean isMsg = SharedPrefsUtil.getValue(mContext,
						Globe.Key_Message, false);
				// The null checks let this case run even if the icon views were never found.
				if (isMsg) {
					if (img_message != null) {
						img_message
								.setImageResource(R.drawable.message_checked);
					}
					if (back_img != null) {
						back_img.setImageResource(R.drawable.home_left_button_checked);
					}

				} else {
					if (img_message != null) {
						img_message
								.setImageResource(R.drawable.message_normal);
					}
					if (back_img != null) {
						back_img.setImageResource(R.drawable.home_left_button);
					}
				}
				break;
			case 8:
				getMypoint();
				break;
			}
		}

	}

	/**
	 * Reloads the current default member by its fid, for example after a new test result changed
	 * its counts, replacing Globe.defaultPersonModle and refreshing the header and counts through
	 * setTitle.
	 */
	private void getDefaultModle() {
		RequestParams params = new RequestParams();
		params.put(NetRestClient.param_fid, Globe.defaultPersonModle.getFid());
		NetRestClient.post(mContext,
				NetRestClient.interface_family_getone, params,
				new MyHttpResponseHendlerDialog(mContext, dialog) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (!CommonUtil.isSuccess(CopyOfBaseActivity.mContext, response)) {
							return;
						}
						Globe.defaultPersonModle = AnalysisJsonUtils
								.gettFamilyModle(CopyOfBaseActivity.mContext, response);
						setTitle();

					}
				});
	}

	/**
	 * Reloads the signed-in user and redraws the nickname and avatar; the nickname is shown as
	 * stored, without Initdata's masking.
	 */
	private void getUserModle() {
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext,
				NetRestClient.interface_family_getself, params,
				new MyHttpResponseHendlerDialog(mContext, dialog) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println(response.toString());
						super.onSuccess(statusCode, headers, response);
						if (!CommonUtil.isSuccess(CopyOfBaseActivity.mContext, response)) {
							return;
						}
						Globe.userModle = AnalysisJsonUtils.getSelf(CopyOfBaseActivity.mContext,
								response);
						name_text.setText("昵称:" + Globe.userModle.getNickname());
						mImageLoader.displayImage(NetRestClient.IMAGE_URL
								+ Globe.userModle.getHeadimgurl(), icon,
								options);

					}
				});
	}

	/**
	 * Fetches the point total. Success here is a status of 0 read straight from the reply rather
	 * than through CommonUtil.isSuccess, and data holds the total as a string.
	 */
	private void getMypoint() {
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext,
				NetRestClient.interface_getpoint, params,
				new CopyOfMyHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							System.out.println(response.toString());
							if (response.getInt("status") == 0) {
								Globe.signModle.setCoins(response.getString("data"));
								text_coins.setText(Globe.signModle.getCoins()
										+ "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Posts a sign-in with type "1". On success it stores the returned day count and total, marks
	 * the user as signed in, and shows both in the menu.
	 */
	private void InitSign() {
		RequestParams params = new RequestParams();
		params.put("type", "1");
		NetRestClient.post(mContext, NetRestClient.interface_point_add,
				params, new MyHttpResponseHendlerDialog(mContext,
						dialog) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (!CommonUtil.isSuccess(CopyOfBaseActivity.mContext, response)) {
							return;
						}
						JSONObject jsonObject;
						try {
							jsonObject = response.getJSONObject("data");
							int signinday = jsonObject.getInt("signinday");
							String allpoint = jsonObject.getString("allpoint");
							// This value is not stored; reading it only sends the parse to the
							// catch when the key is missing, and then nothing is stored.
							jsonObject.getString("addpoint");
							Globe.signModle.setCheckin_days(signinday);
							Globe.signModle.setCoins(allpoint);
							Globe.signModle.setCheck(true);

							text_coins.setText(allpoint);
							text_checkin.setText(signinday + "天");
							text_checkin.setTextColor(getResources().getColor(
									R.color.blue_days));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * True between a first back press and the timer reset two seconds later.
	 */
	private boolean isExit = false;
	private Timer timer = null;
	private TimerTask timeTask = null;

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms finish the activity. The TimerTask runs on the Timer's own
		// thread and only clears the flag, so a later single press asks again.
		if (isExit) {
			finish();
		} else {
			isExit = true;
			showToast("再按一次退出应用");
			timeTask = new TimerTask() {

				@Override
				public void run() {
					isExit = false;
				}
			};
			timer.schedule(timeTask, 2000);
		}
	}

	/**
	 * Tracks pager state in isDrag and currPos. The state codes follow ViewPager's constants: 1
	 * dragging, 2 settling, 0 idle.
	 */
	class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case 1:
				isDrag = true;
				break;
			case 2:
				isDrag = false;
				break;

			case 0:
				isDrag = false;
				break;
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (currPos == 0 && isDrag) {
				boolean whetherIsAdd = positionOffset > 0 ? true : ((positionOffset == 0) ? false
						: false);
			}

		}

		@Override
		public void onPageSelected(int position) {
			// Remembers the selected page so onPageScrolled can tell whether scrolling starts from
			// the first page.
			currPos = position;

		}

	}
}

/*
 * Shows the detail screen for one test record, whose id is the launching intent's action string.
 * initData posts that id to the result endpoint and parses the reply into DataModle items in the
 * shared `modles` list. The grid adapter and the list adapter both render that one list. The
 * intent's scan_purpose hides the report, share, explain and doctor actions and forces list mode
 * when it is above 0. Other buttons open web pages, printing, the urine-notes screen (whose return
 * triggers a reload) and doctor chat or customer service. InitView must run before initData,
 * because the response handler writes into the views and adapters InitView creates.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belvatix.medical.activity.news.KefuActivity;
import com.belvatix.medical.activity.news.ResultEventActivty;
import com.belvatix.medical.activity.news.SaveImagePopupView;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.DataModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.utils.MyClicklistener;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.utils.ScreenShotListenManager;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.belvatix.medical.widget.CircleImageView;
import com.belvatix.medical.emoji.ExpandGridView;
import com.belvatix.medical.widget.MyListView;
import com.belvatix.medical.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultDataActivity extends CopyOfBaseActivity implements View.OnClickListener {

	/**
	 * Request code used when opening ExplainActivity; onActivityResult reloads only when this and
	 * Result_Explain both match.
	 */
	public static int Request_toExplain = 1;
	public static int Result_Explain = 2;
	private TextView result_text, advice_text;
	private GeneralAdapter listAdapter;
	private TextView time_text;// 时间
	private TextView name_text;// 姓名
	private CircleImageView icon;// 头像
	private resultAdapter adapter;
	TextView explain_btn, doctor_btn;
	WindowManager.LayoutParams lp;
	TextView tips_btn;
	private ExpandGridView mGridView;
	List<DataModle> modles;
	private View emptyView;
	private SaveImagePopupView mKefuView;
	private MyListView mListView;
	private TextView remarks;
	private TextView moreBtn;
	private LinearLayout urineExplain_layout, print_btn;
	private LinearLayout btn_tips,layout_share;// 提示
	ScrollView scrollView;
	LinearLayout right_btn;
	ScreenShotListenManager mScreenShotManager;
	private RoundImageView mShotImage;
	PopupWindow window;
	View tempView;
	private LinearLayout mShotPublish;
	private RelativeLayout resdata_tocheck, mUEwater, mUEbubble, mUEmedical, mUEmood;
	private LinearLayout mUEfood;
	private TextView mUEcolor_text, mUEwater_text, mUEbubble_text, mUEmedical_text, mUEmood_text, mUEfood_text;
	private ImageView switch_img;
	private LinearLayout toGeneral_btn;
	boolean isList = false;
	private LinearLayout layout_data, layout_list;
	private TextView result_header_desc;
	private int scan_purpose = 0;// 0:检测结果 1:阳性质控 2：阴性质控
	/**
	 * Set by the grid item click to the tapped item's id, and read when building the report URL in
	 * onClick; it stays 0 until an item is tapped.
	 */
	int category_id = 0;
	/**
	 * Filled from the response only when "print_type" and "print_url" are present; printResultData
	 * needs printType 2 and a URL of at least five characters.
	 */
	int printType = 0;
	String printUrl;

	/**
	 * The five arrays are indexed directly by the integer codes in the response's "extends"
	 * object, with index 0 meaning unknown; valid codes run from 0 to length minus 1, e.g. 0 to 3
	 * for water intake.
	 */
	private String[] mood_strs = new String[] { "未知", "愉悦", "平稳", "起伏", "烦躁", "忧伤" };
	private String[] mUColor_strs = new String[] { "未知", "无色透明", "浅稻黄色", "黄色透明", "深黄色", "琥珀色", "糖浆色", "粉红色", "橙色", "绿色", "紫色" };
	private String[] mWater_strs = new String[] { "未知", "偏少（0ml-1000ml)", "适中（1000ml-2000ml)", "偏多（2000ml以上)" };
	private String[] mBubble_strs = new String[] { "未知", "无", "有（泡沫多，长时间不散)" };
	private String[] mMedical_strs = new String[] { "未知", "无", "有" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resultdata);
		setHeadTitle("结果详情");
		scrollView = (ScrollView) findViewById(R.id.result_scrollView);
		// Defaults to 0 (a normal result) when the extra is absent.
		scan_purpose = getIntent().getIntExtra("scan_purpose", 0);

		mScreenShotManager = ScreenShotListenManager.newInstance(mContext);
		// On a detected screenshot, the saved file is loaded into the popup's image and the popup
		// is shown at the right edge, 20 pixels in; mShotImage and window come from initWindow,
		// which runs later in this same onCreate.
		mScreenShotManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
			@Override
			public void onShot(String imagePath) {
				Picasso.with(mContext).load("file://" + imagePath).into(mShotImage);
				window.showAtLocation(scrollView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, -20, 0);
			}
		});
		// Paired with stopListen in onDestroy.
		mScreenShotManager.startListen();

		mImageLoader = ImageLoader.getInstance();
		options = ImageUtils.initImageOptions(options);
		setBackListener();
		InitView();
		initWindow();
		initData();
		InitRight();
		// Scrolls to y = 10 so the screen opens near the top of the scroll view.
		scrollView.smoothScrollTo(0, 10);
		initkefu();

		setTranslucentStatus(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mScreenShotManager.stopListen();
	}

	private void InitRight() {
		right_btn = (LinearLayout) findViewById(R.id.right_btn);
		// The health-assessment button is hidden for both control scan purposes, 1 and 2.
		if (scan_purpose > 0)
			right_btn.setVisibility(View.GONE);
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("title", "健康评估");
				intent.setClass(mContext, WebActivity.class);
				// The record id appended here is the intent's action string, the same id used by
				// the result request.
				intent.setAction(NetRestClient.HealthyGrade_Url + Globe.usertoken + "&record_id=" + getIntent().getAction());
				startActivity(intent);
			}
		});
	}

	private void InitView() {
		result_text = (TextView) findViewById(R.id.res_analysis);
		advice_text = (TextView) findViewById(R.id.res_advice);
		moreBtn = (TextView) findViewById(R.id.resdata_morebtn);
		urineExplain_layout = (LinearLayout) findViewById(R.id.result_explain_layout);

		// 尿样备注的界面
		mUEwater = (RelativeLayout) findViewById(R.id.reslut_mUEwater);
		mUEbubble = (RelativeLayout) findViewById(R.id.reslut_mUEbubble);
		mUEmedical = (RelativeLayout) findViewById(R.id.reslut_mUEmedical);
		mUEmood = (RelativeLayout) findViewById(R.id.reslut_mUEmood);
		mUEfood = (LinearLayout) findViewById(R.id.reslut_mUEfood);
		mUEcolor_text = (TextView) findViewById(R.id.result_explain_color);
		mUEwater_text = (TextView) findViewById(R.id.result_explain_water);
		mUEbubble_text = (TextView) findViewById(R.id.result_explain_bubblelist);
		mUEmedical_text = (TextView) findViewById(R.id.result_explain_medical);
		mUEmood_text = (TextView) findViewById(R.id.result_explain_mood);
		mUEfood_text = (TextView) findViewById(R.id.result_explain_food);
		// 提示框
		btn_tips = (LinearLayout) findViewById(R.id.result_tips);
		result_header_desc = (TextView) findViewById(R.id.result_header_desc);
		remarks = (TextView) findViewById(R.id.resdata_remarks);

		// The tip stays visible until tapped; the tap stores false under "resTips", so it stays
		// hidden on later visits.
		btn_tips.setVisibility(SharedPrefsUtil.getFirstEnter(mContext, "resTips", true) ? View.VISIBLE : View.GONE);
		// 健康报告
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, NorWebActivity.class);
				intent.setAction(NetRestClient.Result_URL + "?token=" + Globe.usertoken + "&record_id=" + getIntent().getAction());
				startActivity(intent);
			}
		});
		btn_tips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPrefsUtil.putFirstEnter(mContext, "resTips", false);
				btn_tips.setVisibility(View.GONE);
			}
		});
		explain_btn = (TextView) findViewById(R.id.resdata_explain);
		explain_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ExplainActivity.class);
				intent.setAction(getIntent().getAction());
				// Started for a result so that a Result_Explain reply reloads the data through
				// initData.
				startActivityForResult(intent, Request_toExplain);
			}
		});
		tips_btn = (TextView) findViewById(R.id.resdata_tips);
		tips_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getdoctor();
			}
		});
		doctor_btn = (TextView) findViewById(R.id.resdata_doctor);
		doctor_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startKefu(arg0);
			}
		});

		// This replaces the options set in onCreate, so the avatar below is loaded with the
		// non-round image options.
		mImageLoader = ImageLoader.getInstance();
		options = ImageUtils.initImageOptionsNotRound(options);
		adapter = new resultAdapter();
		icon = (CircleImageView) findViewById(R.id.icon);
		time_text = (TextView) findViewById(R.id.result_time);
		name_text = (TextView) findViewById(R.id.result_personName);
		emptyView = findViewById(R.id.emptyView);
		mGridView = (ExpandGridView) findViewById(R.id.result_gridview);
		mGridView.setEmptyView(emptyView);
		mGridView.setAdapter(adapter);
		mGridView.setFocusable(false);
		mGridView.setOnItemClickListener(itemClickListener);
		// The "date" extra is in milliseconds; when it is absent the current time is shown.
		String time_str = CommonUtil.formatTime(getIntent().getLongExtra("date", System.currentTimeMillis()));
		time_text.setText(time_str);
		name_text.setText(Globe.defaultPersonModle.getName());
		mImageLoader.displayImage(NetRestClient.IMAGE_URL + Globe.defaultPersonModle.getIcon(), icon, options);

		layout_data = (LinearLayout) findViewById(R.id.empty_resdata);
		layout_list = (LinearLayout) findViewById(R.id.empty_reslist);

		layout_share = (LinearLayout) findViewById(R.id.result_share);
		// Sharing needs storage permission, so it asks for it when missing; when granted, a
		// fast-click guard stops repeat shares and the root view is captured as the shared image.
		layout_share.setOnClickListener(v -> {
			if (CommonUtil.verifyStoragePermissions(mContext)) {
				if(!CommonUtil.isFastClick()){
					CommonUtil.showHealthyShare(mContext, "#分享图片#", ImageUtils.screenshot(getWindow().getDecorView().getRootView()));
				}
			} else {
				CommonUtil.openStoragePermissions(mContext);
			}
		});
		print_btn = (LinearLayout) findViewById(R.id.result_print_btn);
		print_btn.setOnClickListener(this);
		// For control scans, only list mode is shown and the header gets a control label: 2 gives
		// the negative label and any other positive value the positive one, e.g. 1 gives positive;
		// isList is set to match the visible list.
		if (scan_purpose > 0) {
			layout_data.setVisibility(View.GONE);
			layout_share.setVisibility(View.GONE);
			moreBtn.setVisibility(View.GONE);
			explain_btn.setVisibility(View.GONE);
			doctor_btn.setVisibility(View.GONE);
			layout_list.setVisibility(View.VISIBLE);
			if (scan_purpose == 2)
				result_header_desc.setText("阴性质控 " + result_header_desc.getText());
			else
				result_header_desc.setText("阳性质控 " + result_header_desc.getText());
			isList = true;
		}
		resdata_tocheck = (RelativeLayout) findViewById(R.id.resdata_tocheck);
		resdata_tocheck.setOnClickListener(this);
		switch_img = (ImageView) findViewById(R.id.result_details_switch);
		toGeneral_btn = (LinearLayout) findViewById(R.id.result_details_btn);
		// Each tap flips isList, swaps which layout is visible, sets the switch icon to the other
		// mode and shows a toast naming the new mode.
		toGeneral_btn.setOnClickListener(new MyClicklistener() {
			@Override
			public void myClicklistener(View view) {
				isList = !isList;
				String msg = (true == isList) ? "结果详情已切换为列表模式" : "结果详情已切换为图标模式";
				if (isList) {
					layout_data.setVisibility(View.GONE);
					layout_list.setVisibility(View.VISIBLE);
					switch_img.setImageResource(R.drawable.swicch_resdata_round);
				} else {
					layout_list.setVisibility(View.GONE);
					layout_data.setVisibility(View.VISIBLE);
					switch_img.setImageResource(R.drawable.swicth_resdata_list);
				}
				showToast(msg);
			}
		});
		if (scan_purpose > 0)
			switch_img.setVisibility(View.GONE);
		mListView = (MyListView) findViewById(R.id.res_listview);
		listAdapter = new GeneralAdapter();
		listAdapter.setScan_purpose(scan_purpose);
		mListView.setAdapter(listAdapter);
		mListView.setFocusable(false);

	}

	private void startKefu(View view) {
		// Kefu type 1 dims the window to 20% opacity and shows the image popup that initkefu built
		// for that same type. Any other type opens WeChat customer service, but only when the
		// installed WeChat reports an API level at or above the constant; otherwise the tap does
		// nothing.
		if (Globe.sysConfigModle.getKefuType() == 1) {
			// 图片
			lp.alpha = 0.2f;
			mContext.getWindow().setAttributes(lp);
			mKefuView.showAtLocation(view, Gravity.CENTER, 0, 0);
		} else {
			String WX_APPID = Globe.WX_APPID;
			// 跳转微信
			IWXAPI api = WXAPIFactory.createWXAPI(mContext, WX_APPID);
			if (api.getWXAppSupportAPI() >= 0x2800073A) {
				WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
				req.corpId = Globe.WX_CORPID;
				req.url = Globe.sysConfigModle.getKefuUrl();
				api.sendReq(req);
			}
		}
	}

	private void initkefu() {
		// The popup is built only for kefu type 1, which matches the only branch of startKefu that
		// shows it.
		if (Globe.sysConfigModle.getKefuType() == 1) {
			mKefuView = new SaveImagePopupView(mContext);
			mKefuView.setImageUrl(NetRestClient.IMAGE_URL_HEALTHY + Globe.sysConfigModle.getKefuUrl());
			mKefuView.setBitmap();
		}
	}

	private void initWindow() {
		// lp is shared by the screenshot popup and the customer-service dimming; both change its
		// alpha and write it back to the window.
		lp = mContext.getWindow().getAttributes();
		tempView = mContext.getLayoutInflater().inflate(R.layout.window_screenshot, null);
		mShotImage = (RoundImageView) tempView.findViewById(R.id.shot_image);
		mShotPublish = (LinearLayout) tempView.findViewById(R.id.shot_layout);
		window = new PopupWindow(tempView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// A transparent background together with outside-touchable lets a tap outside close the
		// popup, and the dismiss listener then restores full opacity.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	private void initData() {
		// A new list is made on every call, so a reload replaces the items instead of adding to
		// them; both adapters read the field and see the new list.
		modles = new ArrayList<DataModle>();

		RequestParams params = new RequestParams();
		params.put("family_id", Globe.defaultPersonModle.getFid());
		// Also stores the id in record_id, which printResultData later parses as an integer.
		params.put("record_id", record_id = getIntent().getAction());
		params.put("platform", 1);
		NetRestClient.post(this, NetRestClient.interface_result_getlist,
				params, new MyHttpResponseHendlerDialog(mContext,
						dialog) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println(response.toString());
						super.onSuccess(statusCode, headers, response);
						try {
							JSONObject data = response.getJSONObject("data");
							result_text.setText(data.getString("linchuang"));
							advice_text.setText(data.getString("jianyi"));
							projectName = data.getString("project_name");
							projectId = data.getInt("project_id");
							if (data.has("print_type")) {
								printType = data.getInt("print_type");
							}
							if (data.has("print_url")) {
								printUrl = data.getString("print_url");
							}
							// When "hasextends" is 1, the urine notes are filled in and shown and
							// the button offers to view them; any other value hides the notes
							// section.
							if (data.getInt("hasextends") == 1) {
								initDataUrine(data.getJSONObject("extends"));
								urineExplain_layout.setVisibility(View.VISIBLE);
								explain_btn.setText("查看备注");
							} else {
								explain_btn.setText("尿样备注>");
								urineExplain_layout.setVisibility(View.GONE);
							}
							// Each array entry becomes one DataModle. A missing key throws
							// JSONException, which ends the loop with only the items added so far
							// and skips the adapter refresh below.
							JSONArray array = data.getJSONArray("resultlist");
							for (int i = 0; i < array.length(); i++) {
								JSONObject result_obj = array.getJSONObject(i);
								DataModle modle = new DataModle();
								modle.setId(result_obj.getInt("category_id"));
								modle.setName(result_obj.getString("cname"));
								modle.setValue(result_obj
										.getString("record_detail_value"));
								modle.setState(result_obj
										.getInt("record_detail_status"));
								modle.setDesc(result_obj
										.getString("detail_value_desc"));
								modle.setCategory_desc(result_obj.getString("category_desc"));
                                modle.setStandard_value(result_obj
										.getString("standard_value"));
								modle.setUnit(result_obj.getString("unit"));
								modles.add(modle);
							}
							adapter.notifyDataSetChanged();
							// Refreshes both adapters, since both render the same list.
							if (listAdapter != null)
								listAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	String projectName;
	int projectId;

	/**
	 * Turns the numeric codes into labels through the string arrays; the eating description is
	 * shown as sent.
	 */
	private void initDataUrine(JSONObject data) throws JSONException {
		int color = data.getInt("color");
		int water = data.getInt("water_intake");
		int foam = data.getInt("foam");
		int medicine = data.getInt("medicine");
		int mood = data.getInt("mood");
		String food = data.getString("eating_desc");

		mUEcolor_text.setText(mUColor_strs[color]);
		mUEwater_text.setText(mWater_strs[water]);
		mUEbubble_text.setText(mBubble_strs[foam]);
		mUEmedical_text.setText(mMedical_strs[medicine]);
		mUEmood_text.setText(mood_strs[mood]);
		mUEfood_text.setText(food);
	}

	@Override
	public void onClick(View view) {
		// The print button reaches this handler because InitView registers this activity as its
		// click listener.
		int id = view.getId();
		switch (id) {
			case R.id.result_print_btn:
				printResultData();
				break;
			case R.id.window_cancel:
				if (window != null & window.isShowing())
					window.dismiss();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				break;
			case R.id.window_result_toreport:
				if (window != null & window.isShowing()) {
					window.dismiss();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
				Intent intent = new Intent(ResultDataActivity.this,
						NorWebActivity.class);
				// Opens the report for the category last tapped in the grid, along with the family
				// id and user token.
				intent.setAction(NetRestClient.Report_Url + category_id
						+ "&family_id=" + Globe.defaultPersonModle.getFid()
						+ "&token=" + Globe.usertoken);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	private void printResultData() {

		// Only print type 2 (web printing) is handled; every other type shows a not-supported
		// toast.
		if (printType == 2) {
			// 网页打印
			if (printUrl != null && printUrl.length() >= 5) {
				// The time is in seconds and is signed by SafeUtils.getSign; recordID is the
				// record id times 2 plus 8888, e.g. record "15" gives 8918. A non-numeric record
				// id makes Integer.valueOf throw NumberFormatException.
				long time = System.currentTimeMillis() / 1000;
				Uri uri = Uri.parse(printUrl
						+ "?sign="
						+ SafeUtils.getSign(time)
						+ "&token="
						+ Globe.usertoken
						+ "&time="
						+ String.valueOf(time)
						+ "&channel="
						+ SafeUtils.channel
						+ "&app_user_id="
						+ Globe.defaultPersonModle.getAppUserId()
						+ "&recordID="
						+ (Integer.valueOf(record_id) * 2 + 8888));
				// ACTION_VIEW hands the signed URL to whichever app handles it, usually a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				showToast("网页打印链接不正确。");
			}
		} else {
			showToast("您的app账号暂不支持打印功能");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden each time the screen resumes.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reload happens only when both the request code and the result code match.
		boolean isReturn = (requestCode == Request_toExplain)
				& (resultCode == Result_Explain);
		if (isReturn) {
			initData();
		}
	}

	/**
	 * Caches one grid cell's views in the cell's tag, so recycled cells skip findViewById.
	 */
	class Holder {
		TextView name_text;
		TextView value_text;
		ImageView state_img;
	}

	private class resultAdapter extends BaseAdapter {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reports 0 items before the list exists, so the grid shows its empty view.
			return modles != null ? modles.size() : 0;
		}

		@Override
		public DataModle getItem(int arg0) {
			return modles.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {
			Holder h = null;
			if (view == null) {
				h = new Holder();
				view = mInflater.inflate(R.layout.item_resultdetails, null);
				h.name_text = (TextView) view.findViewById(R.id.result_name);
				h.value_text = (TextView) view.findViewById(R.id.result_value);
				h.state_img = (ImageView) view.findViewById(R.id.result_state);
				view.setTag(h);
			} else {
				h = (Holder) view.getTag();
			}
			DataModle data = getItem(arg0);
			h.value_text.setText(data.getValue());
			h.name_text.setText(data.getName());
			// State 0 gets a green dot and any other state a yellow dot.
			if (data.getState() == 0)
				h.state_img.setBackgroundResource(R.drawable.cycle_green);
			else
				h.state_img.setBackgroundResource(R.drawable.cycle_yellow);
			return view;
		}

		public void makeRoundCorner(int color, int cornerRadius, View view,
									int strokeWidth, int strokeColor) {
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(color);
			gd.setCornerRadius(cornerRadius);
			gd.setStroke(strokeWidth, strokeColor);
			view.setBackground(gd);
		}
	}

	/**
	 * Records the tapped index and category id, then passes the whole DataModle as an extra; that
	 * putExtra overload needs DataModle to be Serializable or Parcelable.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
								long arg3) {
			pos = index;
			category_id = modles.get(index).getId();
			Intent intent = new Intent(mContext, ResultEventActivty.class);
			intent.putExtra("result", modles.get(index));
			startActivity(intent);
		}
	};
	int pos;

	String record_id;

	/**
	 * Holds the four text views of one list row and is stored in the row's tag for reuse.
	 */
	private class listHolder {

		TextView _unit, _name, _result, _fanwei;

		public listHolder(View view) {
			_name = (TextView) view.findViewById(R.id.res_name);
			_unit = (TextView) view.findViewById(R.id.res_unit);
			_result = (TextView) view.findViewById(R.id.res_result);
			_fanwei = (TextView) view.findViewById(R.id.res_fanwei);
		}

	}

	private class GeneralAdapter extends BaseAdapter {
		/**
		 * A copy of the activity's scan_purpose, set once in InitView; it decides whether values
		 * are colored.
		 */
		private int scan_purpose;

		public int getScan_purpose() {
			return scan_purpose;
		}

		public void setScan_purpose(int scan_purpose) {
			this.scan_purpose = scan_purpose;
		}

		@Override
		public int getCount() {
			return modles != null ? modles.size() : 10;
		}

		@Override
		public DataModle getItem(int arg0) {
			return modles.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int nPosition, View convertView, ViewGroup parent) {
			listHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_general_analysis, null);
				holder = new listHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (listHolder) convertView.getTag();
			}
			DataModle modle = getItem(nPosition);
			holder._name.setText(modle.getName());
			holder._unit.setText(modle.getUnit());
			holder._result.setText(modle.getValue());
			holder._fanwei.setText(modle.getStandard_value());
			// Only normal results (scan purpose 0) are colored, green for state 0 and yellow
			// otherwise; control rows keep the layout's text color.
			if (scan_purpose == 0){
				if (modle.getState() == 0) {
					holder._result.setTextColor(getResources().getColor(
							R.color.green_normal_text));
				} else {
					holder._result.setTextColor(getResources().getColor(
							R.color.yellow_abnormal));
				}
			}
			return convertView;
		}
	}

	private int chat_type = 0;
	private String chat_doctor;
	private int chat_doctorId;

	/**
	 * chat_type caches the server's answer. At 0 it fetches the user's doctor: a reply type of 2
	 * opens customer service, and any other type opens a chat with the first doctor. Later taps
	 * reuse the cache: 1 reopens that chat and 2 opens customer service. A reply type of 0 causes
	 * another fetch on the next tap.
	 */
	private void getdoctor() {
		if (chat_type == 0) {
			RequestParams params = new RequestParams();
			params.put("user_id", Globe.userid);
			NetRestClient.post4Doctor(params,
					NetRestClient.interface_resultforweb_getuserdoctor,
					new MyHttpResponseHendlerDialog(mContext,
							dialog) {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
											  JSONObject response) {
							super.onSuccess(arg0, arg1, response);
							Log.e("TAGInitView", response.toString());
							try {
								JSONObject data = response.getJSONObject("data");
								chat_type = data.getInt("type");
								if (2 == chat_type)
									kefu();
								else {
									// An empty "zydoctors" array throws JSONException here, which
									// is caught, so no chat opens.
									JSONObject kefu = data.getJSONArray("zydoctors").getJSONObject(0);
									chat_doctor = kefu.getString("doctor_account");
									chat_doctorId = kefu.getInt("doctor_id");
									Intent intent = new Intent(mContext,
											com.zensaro.activity.ChatActivity.class);
									// 保存对方的用户Id
									intent.putExtra("targetId", chat_doctor);
									intent.putExtra("statistcalId", chat_doctorId);
									// The flag is keyed by the record id and defaults to true, so
									// only the first chat about this record is pre-filled with the
									// result summary; after that, chats start with an empty
									// message.
									if (SharedPrefsUtil.getValue(mContext, getIntent().getAction(), true)) {
										intent.putExtra("chatMessage", sendMsg());
										SharedPrefsUtil.putValue(mContext, getIntent().getAction(), false);
									} else {
										intent.putExtra("chatMessage", "");
									}
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else if (chat_type == 1) {
			Intent intent = new Intent(mContext,
					com.zensaro.activity.ChatActivity.class);

			// 保存对方的用户Id
			intent.putExtra("targetId", chat_doctor);
			intent.putExtra("statistcalId", chat_doctorId);
			if (SharedPrefsUtil.getValue(mContext, getIntent().getAction(), true)) {
				intent.putExtra("chatMessage", sendMsg());
				SharedPrefsUtil.putValue(mContext, getIntent().getAction(), false);
			} else {
				intent.putExtra("chatMessage", "");
			}
			startActivity(intent);
		} else if (chat_type == 2) {
			kefu();
		}
	}

	/**
	 * Builds the chat summary: a header giving the item count, then one "name:value" line per
	 * item, e.g. two items give the header with 2 and two lines.
	 */
	private String sendMsg() {
		StringBuffer sBuffer = new StringBuffer("尿常规检" + modles.size()
				+ "项检测结果如下:");
		sBuffer.append('\n');
		for (int i = 0; i < modles.size(); i++) {
			sBuffer.append(modles.get(i).getName() + ":"
					+ modles.get(i).getValue());
			sBuffer.append('\n');
		}
		return sBuffer.toString();
	}

	/**
	 * Opens the in-app customer-service screen, used when the doctor lookup reports type 2.
	 */
	private void kefu() {
		Intent intent = new Intent(mContext, KefuActivity.class);
		startActivity(intent);
	}

}

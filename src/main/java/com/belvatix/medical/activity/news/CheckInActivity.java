/*
 * Runs the sign-in screen. On create it requests the sign-in summary from the server, then fills
 * the recent-days list, the streak, year and total counters, and the texts of the make-up dialog.
 * A three-page ViewPager of CheckFragment pages is driven by three header text tabs. Tapping a
 * row's state label stores that row's position and opens the dialog. Confirming either posts a
 * make-up request for that row's date or opens UniversalActivity, depending on the card count from
 * the last response. After a successful make-up, refresh reloads the summary and broadcasts so
 * other screens reload too.
 */
package com.belvatix.medical.activity.news;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.BaseFragmentActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.adapter.MyFragmentPagerAdapter;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CheckModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.MyListView;
import com.belvatix.medical.widget.MyViewPager;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 签到页面 */
public class CheckInActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView check_days_text, recenty_text, year_text, total_text, rule_text, card_text; // 当前日期,最近连续天数,年签到天数,总签到天数
	private TextView window_title_text, window_content_text;
	private LinearLayout check_button;
	private Button window_confirm_btn, window_cancel_btn;
	private ArrayList<Fragment> mFragments;
	/**
	 * Bundle key under which each CheckFragment receives its page number (1 to 3).
	 */
	public static String ARGUMENTS = "checkIn";

	private MyFragmentPagerAdapter adapter;

	/**
	 * Universal card count from the last server response; it picks both the dialog text and what
	 * the confirm button does.
	 */
	private int universal_card;

	/**
	 * Position of the selected tab, used as the starting offset of the tab indicator's
	 * translation.
	 */
	private int currIndex = 0;
	/**
	 * Width of the first header tab, read lazily because it is 0 until layout has measured the
	 * view.
	 */
	private int textViewW = 0;
	MyOnPageChangeListener pageChangeListener;

	private LinearLayout linearLayout1;
	private TextView textView1, textView2, textView3;
	MyListView mRecentyView;
	MyViewPager mViewPager;


	private ArrayList<CheckModle> mRecentyList;
	CheckInRecentyAdapter recentyAdapter;
	/** 规则链接 */
	private static String mRuleWebUrl = "http://www.rules.example/jifen/rules.html";
	/**
	 * The activity window's attributes, shared by every popup: showing one sets alpha to 0.4 to
	 * dim the screen, and dismissing the dialog restores 1.
	 */
	WindowManager.LayoutParams lp;
	View windowView;
	PopupWindow mWindow;
	private SaveImagePopupView mCheckView;
	/**
	 * Rules text from the server, passed to RuleTextActivity; it stays empty until getData
	 * succeeds.
	 */
	private String SIGNRULE = "";
	private String IMAGEURL = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin);
		setBackListener();
		setHeadTitle("签到");
		mImageLoader = ImageLoader.getInstance();
		options = ImageUtils.initImageOptions(options);
		initView();
		initViewPager();
		initWindow();
		getData();
	}

	private void initView() {
		mRecentyView = (MyListView) findViewById(R.id.CheckIn_recenty7list);
		mRecentyList = new ArrayList<CheckModle>();
		recentyAdapter = new CheckInRecentyAdapter();
		mRecentyView.setAdapter(recentyAdapter);
		// The list itself is disabled so rows are not list-clickable; each row's state label gets
		// its own click listener from the adapter instead.
		mRecentyView.setEnabled(false);

		check_button = (LinearLayout) findViewById(R.id.check_button);
		check_days_text = (TextView) findViewById(R.id.check_days);
		recenty_text = (TextView) findViewById(R.id.recrntyText);
		year_text = (TextView) findViewById(R.id.yearsText);
		total_text = (TextView) findViewById(R.id.totalText);
		rule_text = (TextView) findViewById(R.id.check_rule);
		card_text = (TextView) findViewById(R.id.check_card);

		textView1 = (TextView) findViewById(R.id.text1);
		textView2 = (TextView) findViewById(R.id.text2);
		textView3 = (TextView) this.findViewById(R.id.text3);
		linearLayout1 = (LinearLayout) findViewById(R.id.CheckIn_headLayout);
		mViewPager = (MyViewPager) findViewById(R.id.pvr_user_pager);


		// A limit of 2 keeps all three fragments alive while the user switches pages.
		mViewPager.setOffscreenPageLimit(2);
		// The current time is passed in seconds, not milliseconds.
		check_days_text.setText(CommonUtil.formatDate(System.currentTimeMillis()/1000));

		rule_text.setOnClickListener(this);
		card_text.setOnClickListener(this);
		textView1.setOnClickListener(this);
		textView2.setOnClickListener(this);
		textView3.setOnClickListener(this);
		mCheckView = new SaveImagePopupView(mContext);

	}

	private void initViewPager() {
		mFragments = new ArrayList<Fragment>();
		initFragment();
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);// 给ViewPager设置适配器
		pageChangeListener = new MyOnPageChangeListener();
		mViewPager.setOnPageChangeListener(pageChangeListener);// 设置页面更新监听器



		// Delayed by 100 ms so textView1 has been laid out and its width is non-zero; if the page
		// index is still 0 only the first tab is coloured, otherwise the pager is moved to that
		// page.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (currIndex == 0) {
					textViewW = textView1.getWidth();
					TranslateAnimation a = new TranslateAnimation(textViewW * currIndex,
							textViewW * 0, 0, 0);
					currIndex = 0;
					a.setFillAfter(true); // 设置一个动画效果执行完毕后，View对象保留在终止的位置
					a.setDuration(200);
					setTextTitleSelectedColor(0);
				} else {
					mViewPager.setCurrentItem(currIndex);
				}
			}
		}, 100);
	}

	/**
	 * Colours the header tab at checkedId blue and the other tabs grey; the loop count is taken
	 * from the pager's child count, while the text views come from the header layout.
	 */
	private void setTextTitleSelectedColor(int checkedId) {
		int count = mViewPager.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView txt = (TextView) linearLayout1.getChildAt(i);
			if (checkedId == i) {
				txt.setTextColor(getResources().getColor(R.color.blue_cylce));
			} else {
				txt.setTextColor(0xff969696);
			}
		}
	}

	/**
	 * Builds three fragments with arguments 1, 2 and 3, so pager position i holds argument i + 1.
	 */
	private void initFragment(){
		for(int i=1;i<=3;i++) {
			CheckFragment fragment = new CheckFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(ARGUMENTS, i);
			fragment.setArguments(bundle);
			mFragments.add(fragment);
		}
	}

	/**
	 * Posts an empty request to the sign-in index endpoint. A JSONException is only printed, so
	 * fields set before the failing key keep their new values.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext, NetRestClient.interface_signin_index, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.e("TAG",response.toString());
							JSONObject data = response.getJSONObject("data");

							JSONArray array = data.getJSONArray("qiandao_day");
							// Rows are appended without clearing; this method is only called from
							// onCreate, so the list starts empty.
							for(int i=0;i<array.length();i++){
								JSONObject object = array.getJSONObject(i);
								CheckModle modle = new CheckModle();
								modle.setCheck_time(object.getString("date"));
								modle.setCheck_state(object.getInt("status"));
								mRecentyList.add(modle);
							}
							recentyAdapter.notifyDataSetChanged();

							String recenty = data.getString("lianxu_qiandao") + "天";
							String year = data.getString("year_qiandao") + "天";
							String total = data.getString("leiji_qiandao") + "天";

							universal_card = data.getInt("universal_card_number");
							// For example, 3 cards gives a dialog text saying the user has 3 cards
							// and that one will be used, with a confirm-make-up label; 0 cards
							// gives an offer to get cards instead.
							String window_content = universal_card != 0 ? "您当前有" + universal_card + "张万能卡，确认补签将消耗1张。" : "您当前没有万能卡，是否获取万能卡。";
							String window_confirm = universal_card != 0 ? "确认补签" : "获取万能卡";

							window_title_text.setText("补签提醒");
							window_cancel_btn.setText("取消");
							window_content_text.setText(window_content);
							window_confirm_btn.setText(window_confirm);

							SIGNRULE = data.getString("rules_qiandao");
							recenty_text.setText(recenty);
							year_text.setText(year);
							total_text.setText(total);
							// The popup showing the check-in card image appears only when the
							// launching intent set this extra to true.
							boolean isCheck = getIntent().getBooleanExtra(MineFragment.Extra_isCheck, false);

							if (isCheck) {
								IMAGEURL = data.getString("card_qiandao");
								mCheckView.setImageUrl(IMAGEURL);
								mCheckView.setBitmap();

								lp.alpha = 0.4f;
								getWindow().setAttributes(lp);
								mCheckView.showAtLocation(total_text, Gravity.CENTER, 0, 0);
							}
							

							// A server signin value of 2 switches the check button to its unsigned
							// background.
							if (2 == data.getInt("signin")) {
								check_button.setBackgroundResource(R.drawable.check_bg_unsign);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Repeats the getData request, but it clears the list first, stores the streak in
	 * Globe.signModle, and leaves the dialog title, cancel text and card popup untouched.
	 */
	private void refresh() {
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext, NetRestClient.interface_signin_index, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.e("TAG",response.toString());
							mRecentyList.clear();
							JSONObject data = response.getJSONObject("data");
							JSONArray array = data.getJSONArray("qiandao_day");
							for(int i=0;i<array.length();i++){
								JSONObject object = array.getJSONObject(i);
								CheckModle modle = new CheckModle();
								modle.setCheck_time(object.getString("date"));
								modle.setCheck_state(object.getInt("status"));
								mRecentyList.add(modle);
							}
							recentyAdapter.notifyDataSetChanged();
							String recenty = data.getString("lianxu_qiandao") + "天";
							String year = data.getString("year_qiandao") + "天";
							String total = data.getString("leiji_qiandao") + "天";
							Globe.signModle.setCheckin_days(data.getInt("lianxu_qiandao"));
							universal_card = data.getInt("universal_card_number");
							String window_content = universal_card != 0 ? "您当前有" + universal_card + "张万能卡，确认补签将消耗1张。" : "您当前没有万能卡，是否获取万能卡。";
							String window_confirm = universal_card != 0 ? "确认补签" : "获取万能卡";

							window_content_text.setText(window_content);
							window_confirm_btn.setText(window_confirm);
							recenty_text.setText(recenty);
							year_text.setText(year);
							total_text.setText(total);
							// One Intent is reused: it is sent once with the MineFragment action,
							// then its action is changed and it is sent again, so both receivers
							// reload.
							Intent intent = new Intent();
							intent.setAction(MineFragment.Type_Broad_ADD);
							sendBroadcast(intent);
							intent.setAction(CheckFragment.Type_Broad_Refresh);
							sendBroadcast(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Builds the make-up dialog once and reuses it. With a background drawable set and the popup
	 * outside-touchable and focusable, a tap outside it dismisses it.
	 */
	private void initWindow() {
		lp = getWindow().getAttributes();
		windowView = mContext.getLayoutInflater().inflate(R.layout.dialog_alarm, null);
		mWindow = new PopupWindow(windowView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mWindow.setOutsideTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.popwindow_fade);
		// Undoes the dimming applied when the dialog was shown.
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				mContext.getWindow().setAttributes(lp);
			}
		});

		window_title_text = (TextView) windowView.findViewById(R.id.dialog_tittle);
		window_content_text = (TextView) windowView.findViewById(R.id.dialog_content);
		window_cancel_btn = (Button) windowView.findViewById(R.id.dialog_cancel);
		window_confirm_btn = (Button) windowView.findViewById(R.id.dialog_confirm);

		window_confirm_btn.setOnClickListener(this);
		window_cancel_btn.setOnClickListener(this);
	}

	/**
	 * Row position of the tapped make-up label, taken from the view's tag; buqian reads it to find
	 * the date to send.
	 */
	private static int buqianIndex;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.item_checkin_recenty_state:
				// The tag is the row position that getView stored on the label.
				buqianIndex = (Integer) v.getTag();
				lp.alpha = 0.4f;
				getWindow().setAttributes(lp);
				mWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				break;
			case R.id.text1:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.text2:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.text3:
				mViewPager.setCurrentItem(2);
				break;
			case R.id.check_rule:
				Log.e("TAG。。",SIGNRULE);
				intent = new Intent(mContext, RuleTextActivity.class);
				intent.putExtra("text", SIGNRULE);
				startActivity(intent);
				break;

			case R.id.check_card:
				startActivity(new Intent(mContext, KnowledgeCardActivity.class));
				break;

			case R.id.dialog_cancel:
				mWindow.dismiss();
				break;

			case R.id.dialog_confirm:
				// With cards left, the dialog sends the make-up request; with none, it opens the
				// screen for getting cards. The dialog closes either way.
				if (universal_card != 0) {
					buqian();
					mWindow.dismiss();
				} else {
					startActivity(new Intent(mContext, UniversalActivity.class));
					mWindow.dismiss();
				}
				break;

		}
	}

	/**
	 * Sends the date of the row at buqianIndex. On success it shows the server's message and calls
	 * refresh, so the list and counters update without rebuilding the screen.
	 */
	private void buqian() {

			RequestParams params = new RequestParams();
			params.put("date", mRecentyList.get(buqianIndex).getCheck_time());
			NetRestClient.post(mContext, NetRestClient.interface_signin_buqian, params,
					new MyLoadHttpResponseHendler(mContext) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e("TAG",response.toString());
							try {
								String message = response.getString("message");
								Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
										.show();

								refresh();

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});


	}

	/** List Adapter */
	private class CheckInRecentyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRecentyList != null ? mRecentyList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = mContext.getLayoutInflater().inflate(R.layout.item_checkin_recenty,
						null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Status 0 or 1 shows the signed text and any other code shows the make-up text. Only
			// 0 disables the label. Status 2 hides the icon and uses red text; every other code
			// shows the icon with green text.
			int code = mRecentyList.get(position).getCheck_state();
			holder.state.setText(state4(code));
			holder.state.setEnabled(code == 0 ? false : true);
			// onClick reads this position back to know which day to make up.
			holder.state.setTag(position);
			holder.state.setOnClickListener(CheckInActivity.this);//补签
			holder.img.setVisibility(2==code?View.INVISIBLE:View.VISIBLE);
			int color = 2 != code ? mContext.getResources().getColor(
					R.color.green_normal_text) : mContext.getResources().getColor(R.color.red_text);
			holder.state.setTextColor(color);
			holder.time.setText(mRecentyList.get(position).getCheck_time());
			return convertView;
		}

		private String state4(int code) {
			switch (code) {
				case 0:
				case 1:
					return "已签到";
				default:
					return "补签";
			}
		}

		private class Holder {
			private TextView time;
			private ImageView img;
			private TextView state;

			public Holder(View view) {
				time = (TextView) view.findViewById(R.id.item_checkin_recenty_time);
				state = (TextView) view.findViewById(R.id.item_checkin_recenty_state);
				img = (ImageView) view.findViewById(R.id.item_checkin_recenty_stateimg);
			}
		}

	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Slides the indicator from the old tab's offset to the new one: with a 120-pixel tab,
		 * moving from page 0 to page 2 goes from 0 to 240. It then recolours the header tabs.
		 */
		@Override
		public void onPageSelected(int i) {
			if (textViewW == 0) {
				textViewW = textView1.getWidth();
			}
			TranslateAnimation a = new TranslateAnimation(textViewW * currIndex, textViewW * i, 0,
					0);
			currIndex = i;
			a.setFillAfter(true); // 设置一个动画效果执行完毕后，View对象保留在终止的位置
			a.setDuration(200);
			setTextTitleSelectedColor(i);
		}

		@Override
		public void onPageScrolled(int i, float v, int i2) {
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}

	}
}

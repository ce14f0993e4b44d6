/*
 * Shows the disease-screening list for one person and lets the user switch persons through a
 * dropdown picker. onCreate reads the person id from the intent and posts it to load the disease
 * list into mList. It then builds three popups: the title tip, the person picker (filled by a
 * second request), and a notice shown when a disease row has state -1. The popups that dim the
 * screen set the shared window attributes lp to alpha 0.4 when opened, and their dismiss listeners
 * set it back to 1, so lp must be read before those popups are built. Choosing a person either
 * opens that person's monitor page or reloads the list for them.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.R;
import com.belvatix.medical.adapter.CopyOfPersonAdapter;
import com.belvatix.medical.adapter.DiseaseAdapter;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.DiseaseModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.PeopleModle;
import com.belvatix.medical.test.ScanTimeActivity;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.belvatix.medical.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疾病筛查页面
 */
public class CheckSelfActivity extends BaseActivity {

	private TextView titleText;
	private TextView rightText;
	private LinearLayout right_layout_btn;
	/**
	 * Person picker popup, dropped down under the right header button.
	 */
	private PopupWindow window;
	private PopupWindow tips_Window;
	private PopupWindow checkself_window;

	private View tempView;
	private View tips_view;
	private View checkself_view;
	private LinearLayout tips_bg;
	private TextView tips_text;
	private TextView checkself_tips;
	private Button checkself_ok, checkself_cancel;

	private MyListView mPersonList;
	private CopyOfPersonAdapter personAdapter;
	private ArrayList<DiseaseModle> mList;
	private DiseaseAdapter mAdapter;
	ArrayList<PeopleModle> mPeople;
	// 当前选中的人员
	private Map<Integer, String> isDefault;
	/**
	 * Person whose diseases are listed; 12 is the fallback when the intent carries no id, and the
	 * picker overwrites it so later disease clicks pass the new id.
	 */
	int people_id = 12;
	/**
	 * Window attributes shared by every dimming popup; assigned in onCreate before the popups that
	 * use it are built.
	 */
	WindowManager.LayoutParams lp;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkself);
		setBackListener();
		setHeadTitle("疾病筛查");
		InitView();
		// The fallback 12 matches the field default and the key seeded into isDefault by
		// InitPopuWindow.
		people_id = getIntent().getIntExtra(INTENT_PEOPLE_ID, 12);
		getData(people_id);

		// Must run before InitPopuWindow and initTips2, whose dismiss listeners and setup use lp.
		lp = getWindow().getAttributes();
		InitPopuWindow();
		InitPeople();
		initTips();
		initTips2();
	}

	/**
	 * 点击标题后的提示框
	 */
	private void initTips() {
		tips_view = getLayoutInflater().inflate(R.layout.window_checkself_tips,
				null);
		tips_bg = (LinearLayout) tips_view.findViewById(R.id.checktips_window);
		tips_Window = new PopupWindow(tips_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// A transparent background drawable is what lets outside touches dismiss the popup; a tap
		// on the checktips_window area also closes it through the listener below.
		tips_Window.setBackgroundDrawable(new ColorDrawable(0));
		tips_Window.setOutsideTouchable(true);
		tips_Window.setFocusable(true);
		tips_Window.setAnimationStyle(R.style.popwindow_fade);
		tips_text = (TextView) tips_view.findViewById(R.id.tips_text);
		tips_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tips_Window.dismiss();
			}
		});
	}

	/**
	 * 显示的文字提示
	 */
	private void initTips2() {
		checkself_view = getLayoutInflater().inflate(R.layout.window_checkself2,
				null);
		tips_bg = (LinearLayout) checkself_view.findViewById(R.id.checktips_window);
		checkself_window = ShowPopWindow(checkself_view, lp);
		// Restores full brightness whether the notice closes by cancel, by confirm or by an
		// outside touch, undoing the 0.4 dim set by clickListener.
		checkself_window.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1;
				getWindow().setAttributes(lp);
			}
		});
		checkself_tips = (TextView) checkself_view.findViewById(R.id.checkself_tips);
		// Span offsets index into tips: 2–4 is "3天", 6–9 is "6小时" and 17–19 is "2次", so rewording
		// tips means moving these offsets too.
		SpannableString ss = new SpannableString(tips);
		ss.setSpan(new ForegroundColorSpan(Color.RED), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.RED), 6, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.RED), 17, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		checkself_tips.setText(ss);
		checkself_ok = (Button) checkself_view.findViewById(R.id.checkself_ok);
		checkself_cancel = (Button) checkself_view.findViewById(R.id.checkself_cancel);
		checkself_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkself_window.dismiss();
			}
		});
		checkself_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm goes on to the scan-timing screen rather than back to the list.
				startActivity(new Intent(mContext, ScanTimeActivity.class));
				checkself_window.dismiss();
			}
		});
	}

	/**
	 * Declared after initTips2 but, as a field initializer, assigned at construction, before
	 * onCreate uses it.
	 */
	private String tips = "最近3天间隔6小时以上检测次数至少2次才能进行疾病筛查(疾病监测显示最近1个月的记录)。";

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 用户首次进入时显示提示
		if (hasFocus && Globe.userModle != null
				&& SharedPrefsUtil.getValue(mContext, Globe.userModle.getUsername(), true)) {
			// The preference is keyed by username and defaults to true, so the tip shows on the
			// first focus gain for each user; writing false first keeps later focus changes from
			// showing it again. Waiting for focus means titleText is attached to a window when the
			// popup anchors to it.
			SharedPrefsUtil.putValue(mContext, Globe.userModle.getUsername(), false);
			tips_Window.showAsDropDown(titleText);
		}

	}

	private void InitView() {
		titleText = (TextView) findViewById(R.id.head_title);
		titleText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tips_Window.showAsDropDown(titleText);
			}
		});
		rightText = (TextView) findViewById(R.id.right_btn_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("监测");
		right_layout_btn = (LinearLayout) findViewById(R.id.right_btn);
		right_layout_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dims the activity while the picker is open; the picker's dismiss listener
				// restores alpha 1.
				lp.alpha = 0.4f;
				getWindow().setAttributes(lp);
				window.showAsDropDown(v);
			}
		});
		mList = new ArrayList<DiseaseModle>();
		mAdapter = new DiseaseAdapter(mContext, mList);
		mListView = (ListView) findViewById(R.id.check_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(clickListener);
	}

	/**
	 * Rows with state -1 (parsed from the response field done) cannot be opened and raise the
	 * centered notice instead. Other rows open DiseaseActivity with the disease id as the intent
	 * action and people_id as a string extra.
	 */
	AdapterView.OnItemClickListener clickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mList.get(position).getState() == -1) {
				lp.alpha = 0.4f;
				getWindow().setAttributes(lp);
				checkself_window.showAtLocation(titleText, Gravity.CENTER, 0, 0);
				return;
			}
			Intent mIntent = new Intent(mContext, DiseaseActivity.class);
			mIntent.setAction(mList.get(position).getId() + "");
			mIntent.putExtra("title", mList.get(position).getName());
			mIntent.putExtra("people_id", people_id + "");
			mIntent.putExtra("desc", mList.get(position).getDdesc());
			startActivity(mIntent);
		}
	};

	/**
	 * Replaces mList with the diseases returned for people_id, scoped by the default person's fid;
	 * Globe.defaultPersonModle must be non-null when this runs.
	 */
	private void getData(int people_id) {
		RequestParams params = new RequestParams();
		params.put("people_id", people_id);
		params.put(NetRestClient.param_fid, Globe.defaultPersonModle.getFid());
		NetRestClient.post(mContext, NetRestClient.interface_disease_peodisease, params,
				new MyHttpResponseHendlerDialog(mContext, dialog) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The list is cleared before parsing, so a JSONException partway through
						// the array leaves only the rows parsed so far, and the catch still
						// refreshes the adapter to show them.
						mList.clear();
						try {
							JSONArray jsonArray = response.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								DiseaseModle diseaseModle = new DiseaseModle();
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								diseaseModle.setId(jsonObject.getInt("disease_id"));
								diseaseModle.setDesc(jsonObject
										.getString("disease_intro"));
								diseaseModle.setName(jsonObject
										.getString("disease_name"));
								diseaseModle.setState(jsonObject.getInt("done"));
								diseaseModle.setDdesc(jsonObject
										.getString("disease_desc"));
								mList.add(diseaseModle);
							}
							mAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	static String INTENT_PEOPLE_ID = "people_id";
	static String FLAG_FIRST = "isFirCheck";
	public static String INTENT_PEOPLE_NAME = "people_name";

	/**
	 * Builds the person picker: a dropdown whose list adapter is given mPeople and isDefault,
	 * which InitPeople and selectPersonListener later change.
	 */
	private void InitPopuWindow() {
		tempView = mContext.getLayoutInflater().inflate(
				R.layout.window_checkself, null);
		mPeople = new ArrayList<PeopleModle>();
		window = new PopupWindow(tempView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// dip2px converts 118 density-independent pixels to device pixels, replacing the
		// WRAP_CONTENT width passed above.
		window.setWidth(DensityUtil.dip2px(mContext, 118));
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.popwindow_fade);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1;
				getWindow().setAttributes(lp);
			}
		});
		// Holds one key, the selected person id; the value string serves only as a marker.
		isDefault = new HashMap<Integer, String>();
		isDefault.put(getIntent().getIntExtra(INTENT_PEOPLE_ID, 12), "str");
		personAdapter = new CopyOfPersonAdapter(mContext, mPeople, isDefault);
		mPersonList = (MyListView) tempView.findViewById(R.id.window_listView);
		mPersonList.setAdapter(personAdapter);
		mPersonList.setOnItemClickListener(selectPersonListener);
	}

	/**
	 * 人员列表点击
	 */
	AdapterView.OnItemClickListener selectPersonListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A person with is_detected 1 opens DiseaseMonitorActivity and keeps the current
			// selection. Any other value becomes the new selection, reloads the disease list and
			// relabels the right button with that person's name.
			if (1 == mPeople.get(position).getIs_detected()) {
				// 跳转到检测结果页面
				Intent mIntent = new Intent(mContext,
						DiseaseMonitorActivity.class);
				mIntent.setAction(mPeople.get(position).getId() + "");
				mIntent.putExtra("title", mPeople.get(position)
						.getPeople_name());
				mIntent.putExtra("desc", mPeople.get(position).getPeople_desc());
				startActivity(mIntent);
			} else {
				isDefault.clear();
				isDefault.put(mPeople.get(position).getId(), "str");
				people_id = mPeople.get(position).getId();
				getData(mPeople.get(position).getId());
				rightText.setText(mPeople.get(position).getPeople_name());
			}
			// Dismissing in both branches fires the picker's dismiss listener, which restores
			// window alpha.
			window.dismiss();
		}
	};

	/**
	 * Fetches the person list with sign=1 and appends it to mPeople; items are added without
	 * clearing, so it is called once from onCreate.
	 */
	private void InitPeople() {
		RequestParams param = new RequestParams();
		param.put("sign", 1);
		NetRestClient.post(mContext, NetRestClient.interface_people_getpeople,
				param, new MyHttpResponseHendlerDialog(mContext, dialog) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println(response.toString());
						try {
							JSONArray jsonArray = response.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jobject = jsonArray.getJSONObject(i);
								PeopleModle modle = new PeopleModle();
								modle.setId(jobject.getInt("people_id"));
								modle.setPeople_name(jobject
										.getString("people_name"));
								modle.setIs_detected(jobject.getInt("is_detected"));
								modle.setPeople_desc(jobject
										.getString("disease_desc"));
								mPeople.add(modle);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}

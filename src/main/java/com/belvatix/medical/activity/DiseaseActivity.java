/*
 * Shows one disease's test history, fetched from the server and split by category, as a list or a
 * line chart, with a tab strip when there are several categories. onCreate wires the header and
 * views, then starts the request in sc. Its success callback fills hashMap and data_details, keyed
 * by category position, and copies one category into mResults. mResults is the shared list that
 * the adapter, the chart lists and the detail popup all read, so tab clicks refill it in place and
 * then refresh each consumer. Tapping a row dims the screen and opens a bottom popup; its cancel
 * button restores the screen.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.DataModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.test.ScanTimeActivity;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.widget.LineView;
import com.belvatix.medical.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseActivity extends BaseActivity implements OnClickListener {


	private LinearLayout d_view;
	private LineView lineView;

	private TextView desc_text, fanwei_text, result_text, value_text, result_tag_text, abnormal_text, normal_text;
	private LinearLayout disease_empty, tips_bg;
	private TextView tips_text, tips_tag, headTitle, right_text;

	/**
	 * Records of the category now on screen; the adapter reads it live, so every refill must be
	 * followed by notifyDataSetChanged.
	 */
	private List<DataModle> mResults;
	/**
	 * Category key (0..n-1) to that category's records.
	 */
	private HashMap<Integer, List<DataModle>> hashMap;
	/**
	 * Category key to a map from detail_index to the label text the chart uses for that index on
	 * its y axis.
	 */
	private HashMap<Integer, HashMap<Integer, String>> data_details;
	private MyListView mListView;
	private ReportAdapter adapter;
	private Button take_btn;
	private String tips = "最近3天间隔6小时以上检测次数至少2次才能进行健康自测(疾病监测显示最近1个月的记录)";

	/**
	 * The activity window's own attributes object, so changing alpha on it and reapplying it dims
	 * or restores the whole screen.
	 */
	WindowManager.LayoutParams lp;
	PopupWindow window, tips_Window;

	TextView resultName_text, unit_text, title_text, win_fanwei_text, win_value_text, win_desc_text, advice_title,
			advice_content, content_text, cancel_btn;
	ImageButton toreport_btn;
	String title, _cname, _standard, _cdesc;
	private int _abnormal, _normal;
	private boolean isChart = false;

	HorizontalScrollView chartView;
	View tempView, tips_view;
	ArrayList<String> x_zhou;
	ArrayList<Integer> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disease);
		this.setBackListener();
		// A missing extra becomes an empty title, so the header and the tips heading never show
		// null.
		title = getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : "";
		lp = mContext.getWindow().getAttributes();
		// rightText runs first so the header views exist before the request callback enables
		// right_text.
		rightText();
		InitView();
		// sc is asynchronous, so the popups built after it are ready before any response can fill
		// the list and make rows clickable.
		sc();
		initTips();
		initWindow();
	}

//	小问号弹窗
	private void initTips() {
		tips_view = getLayoutInflater().inflate(R.layout.window_diseasedesc, null);
		tips_bg = (LinearLayout) tips_view.findViewById(R.id.checktips_window);
		// Full height makes the translucent background cover the screen, so a tap anywhere on it
		// dismisses the tips popup.
		tips_Window = ShowPopWindow(tips_view, lp);
		tips_Window.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		tips_text = (TextView) tips_view.findViewById(R.id.tips_text);
		tips_tag = (TextView) tips_view.findViewById(R.id.tips_tag);
		tips_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tips_Window.dismiss();
			}
		});
		String desc = getIntent().getStringExtra("desc") != null ? getIntent().getStringExtra("desc") : "";
		tips_text.setText(desc);
		// The heading is the page title followed by a fixed suffix.
		tips_tag.setText(title + "概述");

	}

	private void rightText() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(title);
		Drawable drawable = getResources().getDrawable(R.drawable.title_wenhao);
		headTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		headTitle.setVisibility(View.VISIBLE);
		headTitle.setOnClickListener(this);
		right_text = (TextView) findViewById(R.id.right_btn_text);
		right_text.setText("图表");
		// The chart/list toggle stays disabled until a successful response; the success path
		// enables it and then assigns chartView in initchart.
		right_text.setEnabled(false);
		right_text.setOnClickListener(this);

	}

//	初始化图表-数据配置，初始化图表
	private void initchart() {
		// Builds x-axis time labels and y values (detail indexes) from mResults, one pair per
		// record in list order.
		x_zhou = new ArrayList<String>();
		dataList = new ArrayList<Integer>();
		for (int i = 0; i < mResults.size(); i++) {
			x_zhou.add(CommonUtil.formatTimeChart(mResults.get(i).getCreateTime()));
			dataList.add(mResults.get(i).getIndex());
		}
		chartView = (HorizontalScrollView) findViewById(R.id.chart_view);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int w = displayMetrics.widthPixels;
		int v = displayMetrics.heightPixels;
		final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (0.4 * v));
		Handler handler = new Handler();
		// The LineView is created one second later, so lineView stays null until then and the tab
		// listener checks for that. The runnable reads the shared mResults, x_zhou and dataList
		// when it runs, so a refill done before then is picked up.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lineView = new LineView(mContext);
				lineView.setLayoutParams(layoutParams);
				chartView.addView(lineView, layoutParams);
				lineView.setPopupData(mResults);
				// Y labels come from the category with key 0.
				lineView.formatYCoord(data_details.get(0));
				lineView.setBottomTextList(x_zhou);
				lineView.setDataList(dataList);

			}
		}, 1000);
	}

	private void InitView() {
		// The collections are created here, before sc can fill them, so the adapter's getCount and
		// the callback never see null.
		data_details = new HashMap<Integer, HashMap<Integer, String>>();
		disease_empty = (LinearLayout) findViewById(R.id.disease_empty);
		take_btn = (Button) findViewById(R.id.disease_button_add);
		take_btn.setOnClickListener(this);
		mResults = new ArrayList<DataModle>();
		hashMap = new HashMap<Integer, List<DataModle>>();
		mListView = (MyListView) findViewById(R.id.disease_listView);
		adapter = new ReportAdapter();
		mListView.setAdapter(adapter);
		mListView.setFocusable(false);
		mListView.setOnItemClickListener(itemClickListener);
		value_text = (TextView) findViewById(R.id.d_value);
		desc_text = (TextView) findViewById(R.id.d_desc);
		fanwei_text = (TextView) findViewById(R.id.d_fanwei);
		result_text = (TextView) findViewById(R.id.d_result);
		result_tag_text = (TextView) findViewById(R.id.disease_result);
		normal_text = (TextView) findViewById(R.id.d_normal);
		abnormal_text = (TextView) findViewById(R.id.d_abnorl);
		d_view = (LinearLayout) findViewById(R.id.d_view);
	}


//	初始化检测指标参考范围  报告数据等
	private void setData() {
		// No records leaves the header texts as they are.
		if (mResults.isEmpty()) {
			return;
		}
		// Every record of a category carries the same name, range and counts, so record 0 stands
		// for the category.
		fanwei_text.setText(mResults.get(0).getName() + "的参考范围: ");
		value_text.setText(mResults.get(0).getStandard_value());
		normal_text.setText("正常" + mResults.get(0).getNormal());
		abnormal_text.setText("异常" + mResults.get(0).getAbnoraml());
	}

//	添加检测指标Tab
	private void addviews() {
		// With one category or none there is no tab strip; d_view stays as the layout set it.
		if (hashMap.size() > 1) {
			Log.e("TAG", mResults.size() + "");
			d_view.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			for (int i = 0; i < hashMap.size(); i++) {
				TextView tv = new TextView(mContext);
				tv.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
				tv.setPadding(10, 0, 10, 0);
				// Tag and id are both the category key, which clickListener reads back from the
				// tag.
				tv.setTag(i);
				tv.setGravity(Gravity.CENTER);
				// Keys 0..size-1 are all present because sc assigns them consecutively, and each
				// list has at least one record because empty categories are skipped.
				tv.setText(hashMap.get(i).get(0).getName());
				tv.setOnClickListener(clickListener);
				tv.setId(i);
				ColorStateList csl = getResources().getColorStateList(
						R.color.top_category_scroll_text_color_day);
				tv.setTextColor(csl);
				d_view.addView(tv, params);
				if (i == 0) {
					// The first tab starts selected to match mResults, which the callback resets
					// to category 0.
					tv.setSelected(true);
				}

			}
		}
	}

//	获取检测指标 参考范围，报告结果
	private void sc() {
		RequestParams params = new RequestParams();
		// The disease id travels as the intent action, not an extra.
		params.put("disease_id", getIntent().getAction());
		params.put(NetRestClient.param_fid, Globe.defaultPersonModle.getFid());
		NetRestClient.post(mContext, NetRestClient.interface_disease_scdisease, params, new MyHttpResponseHendlerDialog(
				mContext, dialog) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());

				try {
					if (!CommonUtil.isSuccess(mContext, response)) {
						// A failed result shows the empty view and leaves right_text disabled.
						disease_empty.setVisibility(View.VISIBLE);
						return;
					}
					right_text.setEnabled(true);
					JSONObject object = response.getJSONObject("data");
					JSONArray catedata = object.getJSONArray("catedata");
					result_text.setText(object.getString("result"));
					for (int i = 0; i < catedata.length(); i++) {
						JSONObject jsonObject = catedata.getJSONObject(i);
						JSONArray category = jsonObject.getJSONArray("testdata");
						// A category without records gets no tab.
						if (category.length() == 0) continue;
						// The key is the count before insertion, so it runs 0, 1, 2 over the
						// categories that are kept.
						int key = hashMap.size();
						_cname = jsonObject.getString("category_name");
						_standard = jsonObject.getString("standard_value");
						_cdesc = jsonObject.getString("category_desc");
						// Category totals are copied into each record so that setData can read
						// them from any single record.
						_abnormal = jsonObject.getInt("false_count");
						_normal = jsonObject.getInt("true_count");
						DataModle modle;
						List<DataModle> list = new ArrayList<DataModle>();
						mResults.clear();
						for (int j = 0; j < category.length(); j++) {
							modle = new DataModle();
							JSONObject object2 = category.getJSONObject(j);
							modle.setValue(object2.getString("record_detail_value"));
							modle.setState(object2.getInt("record_detail_status"));
							modle.setName(_cname);
							modle.setStandard_value(_standard);

							modle.setAbnoraml(_abnormal);
							modle.setNormal(_normal);
							modle.setCategory_desc(_cdesc);
							modle.setDesc(object2.getString("detail_value_desc"));
							modle.setCreateTime(object2.getLong("record_detail_created"));
							modle.setIndex(object2.getInt("detail_index"));
							mResults.add(modle);
							list.add(modle);
						}
						// Keys are 0..n-1 in response order of the categories with records, so
						// addviews and the tab tags can look categories up by position.
						hashMap.put(key, list);
						JSONArray details = jsonObject.getJSONArray("detaildata");
						HashMap<Integer, String> hashMapdetails = new HashMap<Integer, String>();
						for (int k = 0; k < details.length(); k++) {
							JSONObject jsonObject2 = details.getJSONObject(k);
							int index = jsonObject2.getInt("detail_index");
							String line = jsonObject2.getString("detail_value");
							// A repeated detail_index overwrites the earlier label.
							hashMapdetails.put(index, line);
							Log.e(_cname, index + ":" + line);

						}
						data_details.put(key, hashMapdetails);

					}
					// The loop above clears mResults for every category with records, so here it
					// holds only the last one's records. With several categories it is reset to
					// category 0 to match the first tab, which addviews preselects. With one
					// category it already holds that category.
					if (hashMap.size() > 1) {
						mResults.clear();
						mResults.addAll(hashMap.get(0));
					}
					adapter.notifyDataSetChanged();
					// initchart runs before setData and addviews and reads mResults after it has
					// been reset to category 0.
					initchart();
					setData();
					addviews();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

//	小问号和“图表”时间监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.disease_button_add:// 立即检测
			Intent intent = new Intent();
			intent.setClass(mContext, ScanTimeActivity.class);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.head_title:
			// The tips popup drops down below the header title, whose question-mark drawable
			// invites the tap.
			tips_Window.showAsDropDown(headTitle);
			break;
		case R.id.right_btn_text:
			// The flag flips before the empty check, so with no records the views stay on the list
			// while the flag reads chart. The next tap flips it back and takes the list branch.
			isChart = !isChart;
			if (isChart) {
				if (mResults.size() == 0) {
					return;
				}
				mListView.setVisibility(View.GONE);
				chartView.setVisibility(View.VISIBLE);
				right_text.setText("列表");
			} else {
				mListView.setVisibility(View.VISIBLE);
				chartView.setVisibility(View.GONE);
				right_text.setText("图表");
			}
			break;
		default:
			break;
		}
	}

	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Alpha 0.4 dims the activity behind the popup; the popup's cancel button sets it back
			// to 1.0.
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			// Row position indexes mResults directly because the adapter shows that same list in
			// the same order.
			SetWindow(mResults.get(position));
			window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	};

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only the tapped tab ends up selected; the colour state list then shows which one it
			// is.
			for (int j = 0; j < d_view.getChildCount(); j++) {
				View view2 = d_view.getChildAt(j);
				if (view2 != v) {
					view2.setSelected(false);
				} else {
					view2.setSelected(true);
				}
			}
			// The tag is the category key set in addviews.
			int position = Integer.valueOf(v.getTag().toString());
			mResults.clear();
			mResults.addAll(hashMap.get(position));
			adapter.notifyDataSetChanged();
			// Before the delayed chart creation has run, the chart takes the refilled lists itself.
			if (lineView != null) {
				lineView.formatYCoord(data_details.get(position));
			}
			for (int i = 0; i < data_details.get(position).size(); i++) {

				Log.e("TAG", data_details.get(position).get(i));
			}
			// The lists are cleared and refilled in place because lineView and the pending
			// runnable hold these same instances.
			dataList.clear();
			x_zhou.clear();
			for (int i = 0; i < mResults.size(); i++) {
				x_zhou.add(CommonUtil.formatTimeChart(mResults.get(i).getCreateTime()));
				dataList.add(mResults.get(i).getIndex());
			}
			if (lineView != null) {
				lineView.setBottomTextList(x_zhou);
				lineView.setDataList(dataList);
			}
			// Refreshes the header range and counts for the newly chosen category.
			setData();

		}
	};

	/**
	 * Binds one row per record in mResults: value, a normal or abnormal label, and formatted time.
	 */
	class ReportAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				// Per-view styling is done once at inflation; recycled views keep it through the
				// Holder.
				convertView = mContext.getLayoutInflater().inflate(R.layout.item_report, null);
				holder._right = (TextView) convertView.findViewById(R.id.report_abnormal_item);
				holder._left = (TextView) convertView.findViewById(R.id.report_normal_item);
				holder.time = (TextView) convertView.findViewById(R.id.report_time_item);
				holder._left.setTextColor(getResources().getColor(R.color.black_text));
				holder._right.setBackgroundColor(Color.WHITE);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			DataModle modle = getItem(position);
			holder._left.setText(modle.getValue());
			// State 0 counts as normal; any other value shows the abnormal label and colour.
			if (modle.getState() == 0) {
				holder._right.setText("正常");

				holder._right.setTextColor(getResources().getColor(R.color.green_normal_text));

			} else {
				holder._right.setText("异常");
				holder._right.setTextColor(getResources().getColor(R.color.yellow_abnormal));
			}
			holder.time.setText(CommonUtil.formatTime(modle.getCreateTime()));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public DataModle getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public int getCount() {
			// Guards against a null list, though InitView always creates it before the adapter is
			// attached.
			return mResults != null ? mResults.size() : 0;
		}

	}

	/**
	 * Caches a row's three text views on the row itself, so recycled rows skip findViewById.
	 */
	class Holder {
		TextView _left, time, _right;

	}

	private void initWindow() {
		tempView = mContext.getLayoutInflater().inflate(R.layout.window_report, null);
		window = ShowPopWindow(tempView, lp);
		int h = CommonUtil.getWindowsHight(mContext);
		// The detail popup takes half the window height, e.g. 1920 px gives 960 px.
		window.setHeight(h / 2);
		content_text = (TextView) tempView.findViewById(R.id.window_report_content);
		title_text = (TextView) tempView.findViewById(R.id.window_report_title);
		advice_title = (TextView) tempView.findViewById(R.id.window_report_advice);
		advice_content = (TextView) tempView.findViewById(R.id.window_report_adviceContent);
		win_fanwei_text = (TextView) tempView.findViewById(R.id.window_report_fanwei);
		win_value_text = (TextView) tempView.findViewById(R.id.window_report_value);
		// Slide-up and slide-down animation for the bottom sheet.
		window.setAnimationStyle(R.style.popwindow_updown);
		cancel_btn = (TextView) tempView.findViewById(R.id.window_cancel);
		toreport_btn = (ImageButton) tempView.findViewById(R.id.window_result_toreport);
		resultName_text = (TextView) tempView.findViewById(R.id.window_resultName);
		resultName_text.setVisibility(View.GONE);
		unit_text = (TextView) tempView.findViewById(R.id.window_report_unit);
		win_desc_text = (TextView) tempView.findViewById(R.id.window_report_desc);
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				window.dismiss();

				// Restores full opacity that the row click lowered to 0.4.
				lp.alpha = 1.0f;
				mContext.getWindow().setAttributes(lp);
			}
		});
		// The result name and report button are hidden, so the popup shows only range, value,
		// unit, description and category text.
		toreport_btn.setVisibility(View.GONE);
	}

	/**
	 * Fills the shared detail popup from one record before each show; fields not set here keep
	 * their last values.
	 */
	private void SetWindow(DataModle modle) {
		win_fanwei_text.setText("参考范围: " + modle.getStandard_value());
		win_value_text.setText(modle.getValue());
		win_desc_text.setText(modle.getDesc());
		// Unit text is set only when non-empty; otherwise the view keeps what it showed before.
		if (!CommonUtil.isEmpty(modle.getUnit())) {

			unit_text.setText("( " + modle.getUnit() + " )");
		}
		// Here only state 1 is drawn in the abnormal colour; every other state uses the normal
		// green.
		if (modle.getState() == 1) {
			win_value_text.setTextColor(mContext.getResources().getColor(R.color.yellow_abnormal));
		} else {
			win_value_text.setTextColor(mContext.getResources().getColor(R.color.green_normal));
		}

		content_text.setText(modle.getCategory_desc());

	}
}

/*
 * Shows one person's disease-monitoring results, fetched by a POST that sends the intent's action
 * as people_id and the default person's fid. The response is grouped by category into hashMap
 * (records) and data_details (index labels), both keyed 0..n-1. The list, the summary texts, a
 * line chart built one second later and, when there are several categories, a row of tabs all read
 * mResults, which the tab listener refills from hashMap. Tapping a row dims the window and opens a
 * bottom popup with that record's details. The header title opens the monitoring description, and
 * the right header text toggles between list and chart.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.R;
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

public class DiseaseMonitorActivity extends BaseActivity implements
		OnClickListener {
	private TextView value_text, desc_text, result_text, fanwei_text,
			right_text, abnormal_text, normal_text,result_tag_text;
	private ReportAdapter adapter;
	private MyListView mListView;
	private List<DataModle> mResults; // 初始数据集合，主要用来该集合的内容改变，listView内容也变
	/**
	 * Maps a category's position among the categories that have records to those records, so its
	 * keys run 0..size-1 in response order.
	 */
	private HashMap<Integer, List<DataModle>> hashMap;
	private Button take_btn;
	private LinearLayout disease_content, disease_empty, d_view;
	private PopupWindow tips_Window;
	private View tips_view;
	private LinearLayout tips_bg;
	/**
	 * Counts from the category parsed most recently; they are copied into each record model of
	 * that category.
	 */
	private int _normal, _abnormal;
	private TextView tips_text, tips_tag, headTitle;
	String _cname, _cdesc;
	View tempView;
	PopupWindow window;
	String _standard;
	TextView content_text, title_text, advice_content, advice_title,
			cancel_btn, win_desc_text, win_fanwei_text, win_value_text,
			resultName_text, unit_text;
	ImageButton toreport_btn;
	/**
	 * True while the chart is shown. It starts false, so the list is visible first.
	 */
	private boolean isChart = false;
	private LineView lineView;
	/**
	 * Values and x-axis labels for the chart, one entry per record of mResults in list order. They
	 * are created in initchart and later refilled in place by the tab listener.
	 */
	private ArrayList<Integer> dataList;
	private ArrayList<String> x_zhou;
	/**
	 * Attributes of the activity window. Its alpha is lowered to 0.4 while the report popup is
	 * open and set back to 1 by that popup's cancel button.
	 */
	WindowManager.LayoutParams lp;
	private HorizontalScrollView chartView;
	/**
	 * Uses the same keys as hashMap. Each inner map goes from detail_index to detail_value and
	 * feeds the chart's Y labels.
	 */
	HashMap<Integer, HashMap<Integer, String>> data_details;//详情数据集合，包括图表
	String title ="";//标题名
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Dims the screen behind the popup. In this class only cancel_btn restores the full
			// alpha.
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			// The position indexes mResults, because ReportAdapter serves that same list.
			SetWindow(mResults.get(position));
			window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	};
	
	OnClickListener clickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Exactly one tab ends up selected, and the selection state drives its color state
			// list.
			for (int i=0;i<d_view.getChildCount();i++){
				View view=d_view.getChildAt(i);
				if (view!=v){
					view.setSelected(false);
				}else {
					view.setSelected(true);
				}
			}
			// The tag is the category key set in addviews. For example, tapping the second tab
			// gives 1, which selects hashMap.get(1) and data_details.get(1).
			int tag=Integer.valueOf(v.getTag().toString());
			// The list is refilled in place because ReportAdapter reads this same field.
			mResults.clear();
			mResults.addAll(hashMap.get(tag));
			adapter.notifyDataSetChanged();
			
			// lineView stays null until the delayed runnable in initchart has run.
			if (lineView != null) {
				lineView.formatYCoord(data_details.get(tag));
			}
			for (int i=0;i<data_details.get(tag).size();i++){
				Log.e("TAG", data_details.get(tag).get(i));
			}
			
			// Rebuilds the axis lists from the newly selected records, so the chart matches the
			// list row for row.
			dataList.clear();
			x_zhou.clear();
			for (int i=0;i<mResults.size();i++) {
				x_zhou.add(CommonUtil.formatTimeChart(mResults.get(i).getCreateTime()));
				dataList.add(mResults.get(i).getIndex());
			}
			if (lineView != null) {
				lineView.setBottomTextList(x_zhou);
				lineView.setDataList(dataList);
			}
			
			setData();
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disease_monitor);
		
		setBackListener();
		// Falls back to an empty title when the extra is absent.
		title=getIntent().getStringExtra("title")!=null?getIntent().getStringExtra("title"):"";
		// Must be set before initTips and initWindow, which both pass it to ShowPopWindow.
		lp = mContext.getWindow().getAttributes();
		rightText();
		initTips();
		InitView();
		initData();
		initWindow();
	}
	
	// 设置头部title
	
	private void rightText() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(title);
		headTitle.setCompoundDrawablesWithIntrinsicBounds(null,
				null,getResources().getDrawable(R.drawable.title_wenhao),null);
		headTitle.setVisibility(View.VISIBLE);
		headTitle.setOnClickListener(this);
		right_text = (TextView) findViewById(R.id.right_btn_text);
		right_text.setText("图表");
		// Enabled only in the success branch of initData, which then goes on to call initchart,
		// where chartView is assigned.
		right_text.setEnabled(false);
		right_text.setOnClickListener(this);
	}

	// 任务说明指导栏
	private void initTips() {
		tips_view = getLayoutInflater().inflate(
				R.layout.window_diseasedesc, null);

		tips_bg = (LinearLayout) tips_view.findViewById(R.id.checktips_window);

		// At full height the tips_bg area fills the screen, so a tap anywhere on it dismisses the
		// tips.
		tips_Window = ShowPopWindow(tips_view, lp);
		tips_Window.setHeight(LayoutParams.MATCH_PARENT);

		tips_text = (TextView) tips_view.findViewById(R.id.tips_text);
		tips_tag = (TextView) tips_view.findViewById(R.id.tips_tag);
		tips_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tips_Window.dismiss();
			}
		});
		String desc = getIntent().getStringExtra("desc") != null ? getIntent()
				.getStringExtra("desc") : "";
		tips_text.setText(desc);
		tips_tag.setText("监测概述");

	}

	/**
	 * Reads mResults and data_details, so it must run only after the response has filled them.
	 */
	private void initchart() {
		x_zhou = new ArrayList<String>();
		dataList=new ArrayList<Integer>();
		
		for (int i = 0; i < mResults.size(); i++) {
			String string = CommonUtil.formatTimeChart(mResults.get(i)
					.getCreateTime());
			x_zhou.add(string);
			dataList.add(mResults.get(i).getIndex());
		}
		
		chartView = (HorizontalScrollView) findViewById(R.id.chart_view);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// The chart takes 45% of the screen height; for example, 1920 px gives 864 px.
		int height = (int) (dm.heightPixels * 0.45);
		final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, height);

		// 延迟创建图表，等待布局完成
		Handler mHandler = new Handler();
		// The chart is created after 1000 ms. The runnable reads mResults, x_zhou and dataList as
		// they stand when it runs, not when it was posted.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				lineView = new LineView(mContext);
				lineView.setLayoutParams(layoutParams);
				chartView.addView(lineView, layoutParams);

				lineView.setPopupData(mResults);
				// Starts with the Y labels of category 0, matching the tab that addviews selects
				// first.
				lineView.formatYCoord(data_details.get(0));
				lineView.setBottomTextList(x_zhou);
				
				lineView.setDataList(dataList);
			}
		}, 1000);
	}

	private void InitView() {
		data_details=new HashMap<Integer, HashMap<Integer,String>>();
		disease_content = (LinearLayout) findViewById(R.id.disease_content);
		disease_empty = (LinearLayout) findViewById(R.id.disease_empty);
		// INVISIBLE keeps the layout space until a successful response makes the content VISIBLE.
		disease_content.setVisibility(View.INVISIBLE);
		take_btn = (Button) findViewById(R.id.disease_button_add);

		take_btn.setOnClickListener(this);
		// Created before the request, so the adapter shows an empty list until data arrives.
		mResults = new ArrayList<DataModle>();
		hashMap = new HashMap<Integer, List<DataModle>>();
		
		mListView = (MyListView) findViewById(R.id.disease_listView);
		adapter = new ReportAdapter();
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(itemClickListener);
		mListView.setFocusable(false);

		value_text = (TextView) findViewById(R.id.d_value);
		desc_text = (TextView) findViewById(R.id.d_desc);
		fanwei_text = (TextView) findViewById(R.id.d_fanwei);
		result_text = (TextView) findViewById(R.id.d_result);
		result_tag_text = (TextView) findViewById(R.id.disease_result);
		normal_text = (TextView) findViewById(R.id.d_normal);
		abnormal_text = (TextView) findViewById(R.id.d_abnorl);
		d_view=(LinearLayout) findViewById(R.id.d_view);
	}

	/**
	 * Every record in a category carries the same name, range and counts, so the first record
	 * stands for the whole category. With no records the summary stays as it is.
	 */
	private void setData() {
		if (mResults.isEmpty()) {
			return;
		}
		fanwei_text.setText(mResults.get(0).getName() + "的参考范围: ");
		value_text.setText(mResults.get(0).getStandard_value());
		normal_text.setText("正常" + mResults.get(0).getNormal());
		abnormal_text.setText("异常" + mResults.get(0).getAbnoraml());
	}
	
	// 现实tab
	private void addviews() {
		// Tabs appear only with two or more categories. With one, d_view keeps the visibility it
		// has in the layout.
		if (hashMap.size()>1){
			d_view.setVisibility(View.VISIBLE);
			// A weight of 1 gives each tab an equal share of the row's width.
			LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1.0f);
			for (int i=0;i<hashMap.size();i++){
				TextView tView=new TextView(mContext);
				tView.setTextAppearance(DiseaseMonitorActivity.this, R.style.top_category_scroll_view_item_text);
				tView.setPadding(10, 0, 10, 0);
				// clickListener reads the tag to find the category, and the id equals the same
				// key.
				tView.setTag(i);
				tView.setGravity(Gravity.CENTER);
				// Every list in hashMap has at least one record, because initData skips empty
				// categories, so get(0) has an element.
				tView.setText(hashMap.get(i).get(0).getName());
				tView.setOnClickListener(clickListener);
				tView.setId(i);
				tView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
				d_view.addView(tView, params);
				if (i==0){
					tView.setSelected(true);
				}
				
			}
			
			
		}
	}

	
	private void initData() {

		RequestParams params = new RequestParams();
		// The person is identified by the intent's action string.
		params.put("people_id", getIntent().getAction());
		params.put(NetRestClient.param_fid, Globe.defaultPersonModle.getFid());
		NetRestClient.post(mContext,
				NetRestClient.interface_disease_jkdisease, params,
				new MyHttpResponseHendlerDialog(mContext, dialog) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println(response.toString());
						try {
							// This is read before the success check, so a response without data
							// throws JSONException. The catch below then leaves the content
							// invisible.
							JSONObject data = response.getJSONObject("data");

							if (CommonUtil.isSuccess(mContext, response)) {
								// Enabling the chart toggle here comes before parsing, so a
								// JSONException later in the parse leaves it enabled.
								right_text.setEnabled(true);
								disease_content.setVisibility(View.VISIBLE);
								
								JSONArray jsonArray = data
										.getJSONArray("catedata");
								String result = data.getString("result");
								result_text.setText(result + "");
								for (int i=0;i<jsonArray.length();i++) {
								JSONObject jsonObject = jsonArray
											.getJSONObject(i);

									JSONArray test_data = jsonObject
											.getJSONArray("testdata");
									// A category without records gets no tab.
									if (test_data.length() == 0) continue;
									// The key counts only the categories stored so far. For
									// example, categories with 3, 0 and 2 records get keys 0 and
									// 1.
									int key = hashMap.size();
									_cname = jsonObject.getString("category_name");
									_standard = jsonObject
											.getString("standard_value");

									_cdesc = jsonObject
											.getString("category_desc");
									_abnormal = jsonObject.getInt("false_count");
									_normal = jsonObject.getInt("true_count");

									List<DataModle> list = new ArrayList<DataModle>();
									// Cleared for every category with records, so after the loop
									// this holds only the last one's records. With a single such
									// category that is the only one.
									mResults.clear();
									for (int j = 0; j < test_data.length(); j++) {

										DataModle model = new DataModle();
										JSONObject data_object = test_data
												.getJSONObject(j);

										model.setValue(data_object
												.getString("record_detail_value"));
										model.setState(data_object
												.getInt("record_detail_status"));

										model.setName(_cname);
										model.setStandard_value(_standard);

										model.setCreateTime(data_object
												.getLong("record_detail_created"));

										model.setAbnoraml(_abnormal);
										model.setNormal(_normal);
										model.setCategory_desc(_cdesc);
										model.setDesc(data_object.getString("detail_value_desc"));
										model.setIndex(data_object.getInt("detail_index"));
										mResults.add(model);
										list.add(model);

									}

									// The position among the categories with records is the key in
									// both hashMap and data_details. addviews and the tab listener
									// expect keys 0..size-1.
									hashMap.put(key, list);
									
									// The index-to-label pairs that this category's chart uses for
									// its Y coordinates.
									JSONArray jArray=jsonObject.getJSONArray("detaildata");
									HashMap<Integer, String> hashMap2=new HashMap<Integer, String>();
									
									for (int j=0;j<jArray.length();j++) {
										JSONObject jObject=jArray.getJSONObject(j);
										int index=jObject.getInt("detail_index");
										String value=jObject.getString("detail_value");
										hashMap2.put(index, value);
									}
									data_details.put(key, hashMap2);
								}

								// With several categories the list starts on the first tab's
								// records instead of the last parsed ones.
								if (hashMap.size() > 1) {
									mResults.clear();
									mResults.addAll(hashMap.get(0));
								}
								
								adapter.notifyDataSetChanged();
								// initchart and setData read the final mResults, and addviews
								// reads the completed hashMap, so all three must come after the
								// loop.
								initchart();
								setData();
								addviews();
								
							} else {
								// An unsuccessful response hides the content and shows the empty
								// state with its add button.
								disease_content.setVisibility(View.GONE);
								disease_empty.setVisibility(View.VISIBLE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn_text:
			// Each tap flips between list and chart, and the label names the view the next tap
			// will show.
			isChart = !isChart;
			if (isChart) {
				mListView.setVisibility(View.GONE);
				chartView.setVisibility(View.VISIBLE);
				right_text.setText("列表");
			} else {
				mListView.setVisibility(View.VISIBLE);
				chartView.setVisibility(View.GONE);
				right_text.setText("图表");
			}
			break;
		case R.id.head_title:
			// The description popup opens below the title.
			tips_Window.showAsDropDown(headTitle);
			break;
		// Opens ScanTimeActivity with a fade transition.
		case R.id.disease_button_add:
			Intent intent = new Intent();
			intent.setClass(mContext, ScanTimeActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		}
	}

	private void initWindow() {
		tempView = mContext.getLayoutInflater().inflate(
				R.layout.window_report, null);
		window = BaseActivity.ShowPopWindow(tempView, lp);
		// The report popup covers half of the window height.
		int windowsHight = CommonUtil.getWindowsHight(mContext);
		window.setHeight(windowsHight / 2);

		content_text = (TextView) tempView
				.findViewById(R.id.window_report_content);
		title_text = (TextView) tempView
				.findViewById(R.id.window_report_title);
		advice_title = (TextView) tempView
				.findViewById(R.id.window_report_advice);
		advice_content = (TextView) tempView
				.findViewById(R.id.window_report_adviceContent);
		win_fanwei_text = (TextView) tempView
				.findViewById(R.id.window_report_fanwei);
		win_value_text = (TextView) tempView
				.findViewById(R.id.window_report_value);
		window.setAnimationStyle(R.style.popwindow_updown);

		cancel_btn = (TextView) tempView.findViewById(R.id.window_cancel);
		toreport_btn = (ImageButton) tempView
				.findViewById(R.id.window_result_toreport);
		resultName_text = (TextView) tempView
				.findViewById(R.id.window_resultName);
		// The result name and the report button are hidden in this screen's popup.
		resultName_text.setVisibility(View.GONE);
		unit_text = (TextView) tempView.findViewById(R.id.window_report_unit);
		win_desc_text = (TextView) tempView
				.findViewById(R.id.window_report_desc);

		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();

				lp.alpha = 1f;
				mContext.getWindow().setAttributes(lp);
			}
		});
		
		toreport_btn.setVisibility(View.GONE);
	}

	private void SetWindow(DataModle model) {
		win_fanwei_text.setText("参考范围: " + model.getStandard_value());
		win_value_text.setText(model.getValue());
		win_desc_text.setText(model.getDesc());

		// The unit is written only when it is non-empty, so otherwise unit_text keeps whatever it
		// held before.
		if (!CommonUtil.isEmpty(model.getUnit()))
			unit_text.setText("( " + model.getUnit() + " )");

		// A state of 1 is shown in yellow, and any other value is shown in green.
		if (model.getState() == 1) {
			win_value_text.setTextColor(mContext.getResources().getColor(
					R.color.yellow_abnormal));
		} else {
			win_value_text.setTextColor(mContext.getResources().getColor(
					R.color.green_normal));
		}
		content_text.setText(model.getCategory_desc());
	}

	/**
	 * Serves mResults directly, so notifyDataSetChanged after changing that list is enough to
	 * refresh the rows.
	 */
	class ReportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards against a null list by reporting zero rows.
			return mResults != null ? mResults.size() : 0;
		}

		@Override
		public DataModle getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Row views are reused. Views are looked up only when a row is inflated, and the
			// Holder is kept in the view's tag.
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = mContext.getLayoutInflater().inflate(
						R.layout.item_report, null);
				holder._right = (TextView) convertView
						.findViewById(R.id.report_abnormal_item);
				holder._left = (TextView) convertView
						.findViewById(R.id.report_normal_item);
				holder.time = (TextView) convertView
						.findViewById(R.id.report_time_item);
				holder._left.setTextColor(getResources().getColor(
						R.color.black_text));
				holder._right.setBackgroundColor(Color.WHITE);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			DataModle data = getItem(position);

			holder._left.setText(data.getValue());

			// Only state 0 counts as normal here. Every other value shows as abnormal in yellow.
			if (data.getState() == 0) {
				holder._right.setText("正常");
				holder._right.setTextColor(getResources().getColor(
						R.color.green_normal_text));
			} else {
				holder._right.setText("异常");
				holder._right.setTextColor(getResources().getColor(
						R.color.yellow_abnormal));
			}
			holder.time.setText(CommonUtil.formatTime(data.getCreateTime()));

			return convertView;
		}

	}

	/**
	 * Caches the value, status and time views of a row.
	 */
	class Holder {
		TextView _right, _left, time;
	}

}

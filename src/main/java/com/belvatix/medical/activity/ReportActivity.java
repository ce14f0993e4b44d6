/*
 * Shows the report categories for a project as a scrolling strip of tabs over a ViewPager.
 * onCreate measures the screen and initView finds the views, then initColumnData posts the
 * project_id. On success it fills newsClassify, builds one tab per category in initTabColumn and
 * one ReportFragment per category in initFragment. The first category shown is chosen from the
 * intent action. Tab clicks, page swipes and SelectTitle keep the pager page, the header title and
 * the tab highlight in step. Each list index is also that category's tab id and page index.
 */
package com.belvatix.medical.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.adapter.MyFragmentPagerAdapter;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.utils.CategoryModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.widget.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseFragmentActivity {

	/**
	 * Categories in server order. Index i is also the tab's view id and the pager position.
	 */
	private ArrayList<CategoryModle> newsClassify = new ArrayList<CategoryModle>();// 左滑导航条项目

	/**
	 * Index of the selected tab. initTabColumn reads it to pre-select one tab, and selectTab
	 * updates it.
	 */
	private int columnSelectIndex = 0;
	@SuppressWarnings("unused")
	private ImageView button_more_columns;
	private ViewPager mViewPager;
	public ImageView shade_left;
	public ImageView shade_right;
	private int mScreenWidth = 0;
	private int mItemWidth = 0;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;

	LinearLayout mRadioGroup_content;

	LinearLayout ll_more_columns;

	RelativeLayout rl_column;

	TextView headTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		mScreenWidth = CommonUtil.getWindowsWidth(this);
		mItemWidth = mScreenWidth / 5;// 一个Item宽度为屏幕宽度的五分之一
		setHeadTitle();
		initView();
		setTranslucentStatus(mContext);
	}

	protected void setHeadTitle() {
		headTitle = (TextView) findViewById(R.id.head_title);
		RelativeLayout back_btn = (RelativeLayout) findViewById(R.id.back_btn);
		headTitle.setVisibility(View.VISIBLE);
		back_btn.setVisibility(View.VISIBLE);

		// The back arrow closes the screen, which also plays the slide animation set in finish.
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		ll_more_columns = (LinearLayout) findViewById(R.id.ll_more_columns);
		rl_column = (RelativeLayout) findViewById(R.id.rl_column);
		button_more_columns = (ImageView) findViewById(R.id.button_more_columns);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		shade_left = (ImageView) findViewById(R.id.shade_left);
		shade_right = (ImageView) findViewById(R.id.shade_right);

		// The shade arrows on both sides of the tab strip scroll it by hand.
		shade_left.setOnClickListener(scrollClickListener);
		shade_right.setOnClickListener(scrollClickListener);

		setChangelView();
	}

	View.OnClickListener scrollClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shade_left:
				// After a 500 ms delay, the strip scrolls 100 px left. The right shade uses +100.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mColumnHorizontalScrollView.smoothScrollBy(-100, 0);
					}
				}, 500);
				break;
			case R.id.shade_right:
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mColumnHorizontalScrollView.smoothScrollBy(100, 0);
					}
				}, 500);
				break;
			default:
				break;
			}
		}
	};

	private void setChangelView() {
		initColumnData();
	}

	/**
	 * 初始化Column栏目数据
	 */
	private void initColumnData() {
		RequestParams params = new RequestParams();
		// Uses 0 when the intent has no project_id.
		int project_id = getIntent().getIntExtra("project_id", 0);
		params.put("project_id", project_id);
		MyHttpResponseHendlerDialog handler = new MyHttpResponseHendlerDialog(
				this,dialog) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject arg2) {
				Log.e("TAG", arg2.toString());
				super.onSuccess(statusCode, headers, arg2);
				try {
					// Each element needs category_id, category_cname and category_desc. A missing
					// key jumps to the catch, so neither tabs nor fragments are built, though
					// categories already parsed stay in newsClassify.
					JSONArray data = arg2.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject json = data.getJSONObject(i);
						CategoryModle modle = new CategoryModle();
						modle.setId(json.getInt("category_id"));
						modle.setTitle(json.getString("category_cname"));
						modle.setCategory_desc(json.getString("category_desc"));
						newsClassify.add(modle);
					}
					initTabColumn();
					initFragment();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		NetRestClient.post(this, NetRestClient.interface_result_category,
				params, handler);

	}

	/*
	 * 初始化头部Tab
	 */
	private void initTabColumn() {

		// Clears old tabs so a rebuild does not stack duplicates.
		mRadioGroup_content.removeAllViews();
		int count = newsClassify.size();
		// Passes the screen width, the tab container, both shades, the more-columns layout and the
		// column layout to the scroll view.
		mColumnHorizontalScrollView.setParam(this, mScreenWidth,
				mRadioGroup_content, shade_left, shade_right, ll_more_columns,
				rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			params.rightMargin = 10;
			TextView columnTextView = new TextView(this);
			columnTextView.setTextAppearance(this,
					R.style.top_category_scroll_view_item_text);
			columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(5, 0, 5, 0);
			// The view id is set to the list index, and addView inserts the tab at that same
			// position.
			columnTextView.setId(i);
			columnTextView.setText(newsClassify.get(i).getTitle());
			columnTextView.setTextColor(getResources().getColorStateList(
					R.color.top_category_scroll_text_color_day));
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Finds the clicked tab by identity. It selects that tab, moves the pager to
					// the tab's index, and deselects all other tabs.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}

				}
			});
			mRadioGroup_content.addView(columnTextView, i, params);
		}

	}

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Centres the chosen tab. For example, left 400, width 200 and screen 1080 give
			// 400+100-540 = -40, which leaves the strip at its start.
			int i2 = l + k / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			// Only the tab at tab_postion ends up selected.
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	HashMap<Integer, Integer> map;

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {

		int count = newsClassify.size();

		map = new HashMap<Integer, Integer>();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putString("text", newsClassify.get(i).getTitle());
			data.putString("desc", newsClassify.get(i).getCategory_desc());
			data.putInt("cid", newsClassify.get(i).getId());
			// Maps each category id to its page index so a category id can be turned into a
			// position.
			map.put(newsClassify.get(i).getId(), i);
			ReportFragment fragment = new ReportFragment();
			fragment.setArguments(data);
			fragments.add(fragment);
		}

		MyFragmentPagerAdapter mAdapetr = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);

		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
		// the intent action carries the id of the category to show first
		int item_id = Integer.valueOf(getIntent().getAction());
		// The intent action must hold a decimal category id. For example, action "7", where id 7
		// is at index 2, opens the third page and its tab.
		SelectTitle(map.get(item_id));
	}

	/**
	 * ViewPager切换监听方法
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Swipes go through SelectTitle so the header and tab strip follow the page.
			SelectTitle(position);
		}
	};

	private void SelectTitle(int position) {
		// Moves the pager, sets the header to that category's title, and highlights and centres
		// its tab.
		mViewPager.setCurrentItem(position);
		headTitle.setText(newsClassify.get(position).getTitle());
		selectTab(position);
	}

	@Override
	public void finish() {
		super.finish();
		// Every close, including the back arrow, uses the slide-in-from-left and
		// slide-out-to-right animations.
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_left,
				R.anim.umeng_fb_slide_out_from_right);
	}

}

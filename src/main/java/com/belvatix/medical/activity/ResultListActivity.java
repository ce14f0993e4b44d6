/*
 * Hosts three ResultFragment tabs in a ViewPager under a row of three titles, with a cursor image
 * that slides under the selected title. A header popup lists projects loaded by getProject.
 * Choosing one stores its id in the static _recordId, which each fragment's initData sends as
 * "project_id", then calls CommonUtil.sentAddBroadcast and updates the title. The starting tab
 * comes from the launching Intent, and the cursor is sized and moved only after layout, through a
 * delayed runnable and onPageSelected.
 */
package com.belvatix.medical.activity;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.adapter.MyFragmentPagerAdapter;
import com.belvatix.medical.adapter.ProjectAdapter;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultListActivity extends BaseFragmentActivity{
	private LinearLayout linearLayout1;
	ViewPager mViewPager;
	MyOnPageChangeListener pageChangeListener;
	private ArrayList<Fragment> mFragments;	
	private TextView textView1,textView2,textView3;
	private ImageView imageView;	
	private MyFragmentPagerAdapter adapter;
	private int currIndex = 0;// 当前页卡编号
	private int textViewW =0;
  /**
   * Static project filter shared with every ResultFragment; written only by selectPersonListener
   * here.
   */
  public static int _recordId;//项目id
	/**
	 * Bundle key under which each fragment's status value is stored.
	 */
	public static String ARGUMENTS =" ";//fragment判断参数
	LinearLayout switch_person_btn;//点击切换项目按钮
	TextView headTitle;
	private PopupWindow window;//切换项目
	private View tempView;
	private ListView mPersonList;
	private ProjectAdapter personAdapter;
	private List<FamilyModle> projectList;
	private Map<Integer, String> isDefault;
	private LinearLayout add_layout;//添加成员view
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_view);
		
		// Starting tab index from the launching Intent, defaulting to 0 when the extra is absent.
		currIndex=getIntent().getIntExtra(NetRestClient.PAGE, 0);
		
		setBackListener();
		setHeadTitles("全部记录");
		initControl();
		InitImageView();		
		InitTextView();
		initViewPager();
		InitPopuWindow();
		getProject();
		setTranslucentStatus(mContext);
	}
	
	private void initControl(){
		imageView = (ImageView) findViewById(R.id.cursor);
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		mViewPager = (ViewPager) findViewById(R.id.pvr_user_pager);		
    // With three pages, a limit of 2 keeps all three fragments alive, so none is torn down while
    // another tab is shown.
    mViewPager.setOffscreenPageLimit(2);

		
	}
	
	private void initViewPager() {		
		mFragments = new ArrayList();		
		initFragment();
		adapter=new MyFragmentPagerAdapter(getSupportFragmentManager(),mFragments);
    mViewPager.setAdapter(adapter);
		pageChangeListener=new MyOnPageChangeListener();
    mViewPager.setOnPageChangeListener(pageChangeListener);
    // Runs 100 ms later so the title TextViews have been laid out and getWidth() returns a real
    // width instead of 0.
    new Handler().postDelayed(new Runnable() {
             public void run() {
         		// A new ViewPager already sits on item 0, so setCurrentItem(0) would not fire
         		// onPageSelected; tab 0 therefore places the cursor and colors the titles
         		// directly.
         		if (currIndex==0) {
        			textViewW = textView1.getWidth();
							Animation animation = new TranslateAnimation(
									 textViewW * currIndex, textViewW * 0, 0, 0);
							currIndex = 0;
							animation.setFillAfter(true);
							animation.setDuration(200);
							imageView.startAnimation(animation);										
							setImageViewWidth(textViewW);
							setTextTitleSelectedColor(0);
						}else {// 跳转
							// For a non-zero tab, changing pages triggers MyOnPageChangeListener,
							// which does the cursor animation and coloring.
							mViewPager.setCurrentItem(currIndex);
						}
             }
         }, 100L);

	}

	private void InitTextView() {
		textView1 = (TextView) findViewById(R.id.text1);
		textView2 = (TextView) findViewById(R.id.text2);
		textView3 = (TextView) findViewById(R.id.text3);

		
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
		textView3.setOnClickListener(new MyOnClickListener(2));
	}

	private void initFragment() {
	ResultFragment resultFragment = new ResultFragment();
	Bundle bundle=new Bundle();
	// The first tab gets status 2; the loop below adds status 0 and 1, so tabs 0, 1 and 2 map to
	// statuses 2, 0 and 1.
	bundle.putInt(ARGUMENTS , 2);
	resultFragment.setArguments(bundle);//传参
	mFragments.add(resultFragment);
		
		
		for (int i = 0; i < 2; i++) {
			ResultFragment resultFragment1 = new ResultFragment();
			Bundle bundle1=new Bundle();
			bundle1.putInt(ARGUMENTS , i);
			resultFragment1.setArguments(bundle1);//传参
			mFragments.add(resultFragment1);
			
		}
	}

	private void setTextTitleSelectedColor(int index) {
		// Loops up to the pager's current child count; each matching child of linearLayout1 is
		// cast to TextView, the selected one turned blue and the rest gray.
		int tCount = mViewPager.getChildCount();

		for (int i = 0; i < tCount; i++) {
			TextView view = (TextView) linearLayout1.getChildAt(i);
			if (index == i) {
				view.setTextColor(getResources().getColor(R.color.blue_cylce));
			} else {
				view.setTextColor(0XFF969696);
			}
		}
	}
	
	private void setImageViewWidth(int width) {
		// Skips the layout update when the cursor already has the requested width.
		if (width == imageView.getWidth()) {
			return;
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		layoutParams.width = width;
		imageView.setLayoutParams(layoutParams);
	}
	
	
	/**
	 * 初始化底部导航下标注
	 */
	private void InitImageView() {
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		imageView.setImageMatrix(matrix);// 动画初始位置

	}

	/**
	 * 初始化头标题和事件
	 */
	private void setHeadTitles(String title) {
		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(title);		
		switch_person_btn = (LinearLayout) findViewById(R.id.head_title_layout);
			switch_person_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The popup opens directly below the title bar layout.
								window.showAsDropDown(switch_person_btn);
							}
						});		
	}
	
	/**
	 * 初始化选择项目框
	 */
	private void InitPopuWindow() {
		projectList = new ArrayList<FamilyModle>();
		tempView = mContext.getLayoutInflater().inflate(
				R.layout.window_select_person, null);
		window = new PopupWindow(tempView,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Fixed width of 160 dp, converted to pixels.
		window.setWidth(DensityUtil.dip2px(mContext, 160));
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.popwindow_fade);
		add_layout = (LinearLayout) tempView.findViewById(R.id.window_add_btn);
		// The add-member row in the shared popup layout is hidden because this popup only selects
		// projects.
		add_layout.setVisibility(View.GONE);
		isDefault = new HashMap<Integer, String>();
		// The adapter shares projectList and isDefault, so changes to either show up after
		// notifyDataSetChanged.
		personAdapter = new ProjectAdapter(mContext, projectList,isDefault);
		mPersonList = (ListView) tempView.findViewById(R.id.window_listView);
		mPersonList.setAdapter(personAdapter);
		mPersonList.setOnItemClickListener(selectPersonListener);
	}
	
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);// 跳转
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int index) {
			if (textViewW == 0) {
				textViewW = textView1.getWidth();
			}
			// Slides from the old tab offset to the new one; with 200-px titles, going from tab 0
			// to tab 2 moves the cursor from 0 to 400 px, and fillAfter keeps it there.
			Animation animation = new TranslateAnimation(textViewW * currIndex,
					textViewW * index, 0, 0);
			currIndex = index;
			animation.setFillAfter(true);
			animation.setDuration(200);
			imageView.startAnimation(animation);
			setImageViewWidth(textViewW);
			setTextTitleSelectedColor(index);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
	}
	}
	AdapterView.OnItemClickListener selectPersonListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i,
				long l) {
			// The item's uid holds the project_id that getProject stored in it.
			long family_id = projectList.get(i).getUid();
			_recordId = (int)family_id;
			isDefault.clear();
			// isDefault holds only the chosen project id, which the adapter uses to mark the
			// selected row.
			isDefault.put(_recordId,"str");
			headTitle.setText(projectList.get(i).getName());
			// _recordId and the title are updated before this call; ResultFragment reloads from
			// page 1 when it receives Type_Broad_ADD.
			CommonUtil.sentAddBroadcast(mContext);
			window.dismiss();
			personAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * 获取查询项目
	 */
	private void getProject(){
		RequestParams params = new RequestParams();	
 		NetRestClient.post( mContext, NetRestClient.interface_project_get, params,
				new MyLoadHttpResponseHendler(mContext) {
					public void onSuccess(int code, Header[] headers,
							JSONObject jsonrst) {
						super.onSuccess(code, headers, jsonrst);
						try {
							
							// Each entry of "data" becomes a FamilyModle with uid = project_id and
							// name = project_name, appended to the popup list.
							JSONArray jsonArray = jsonrst.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonobj = jsonArray.getJSONObject(i);
								FamilyModle modle=new FamilyModle();
								modle.setUid(jsonobj.getInt("project_id"));
								modle.setName(jsonobj.getString("project_name"));
								projectList.add(modle);
								personAdapter.notifyDataSetChanged();
								
							}					
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}							
				});
	}
}

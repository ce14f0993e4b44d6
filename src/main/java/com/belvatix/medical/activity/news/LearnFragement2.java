/*
 * Shows the learning section as a row of category tabs above a ViewPager with one page per
 * category. The category list is fetched from the server, then both the tab row and the pager are
 * rebuilt from it in that order. Tab clicks and page swipes feed into each other: a tab click
 * moves the pager, and the resulting page-selected callback marks the matching tab and reports an
 * analytics event. The root view is inflated once and reused across view recreations.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.BaseFragment;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.adapter.MyFragmentPagerAdapter;
import com.belvatix.medical.http.ConnectionChangeReceiver;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.utils.CategoryModle;
import com.belvatix.medical.utils.CommonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnFragement2 extends BaseFragment {
    /**
     * Host activity, refreshed on every onCreateView; used as the context for network calls, tab
     * views and analytics.
     */
    private Activity mContext;
	/**
	 * Categories from the last successful fetch; tab i and page i both come from entry i.
	 */
	private ArrayList<CategoryModle> newsClassify = new ArrayList<CategoryModle>();
	// 当前选中的栏目
	private int columnSelectIndex = 0;
	// 屏幕宽度
	private int mScreenWidth = 0;
	// Item宽度
	private int mItemWidth = 0;
	/**
	 * Horizontal container holding one TextView tab per category; each child's view id equals its
	 * index.
	 */
	LinearLayout mRadioGroup_content;
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private LinearLayout reload_layout,learn_layout;
	private RelativeLayout headlayout;
	private View rootView;
	/**
	 * Maps each category id to its page index; rebuilt on every fragment rebuild.
	 */
	HashMap<Integer, Integer> map;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// Inflate and wire everything only once, so returning to this fragment keeps the same tabs
		// and pages without a new fetch.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.activity_learn, null);
			setHeadTitle("学院",rootView);
			headlayout = (RelativeLayout) rootView.findViewById(R.id.fragmrnt_headlayout);
			// An empty click listener makes the header clickable, so it takes taps instead of
			// letting them reach views beneath it.
			headlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			reload_layout = (LinearLayout) rootView.findViewById(R.id.learn_reload);
			reload_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Retry: runs the whole category fetch again, which hides this layout on
					// success.
					initColumnData();
				}
			});
			learn_layout = (LinearLayout) rootView.findViewById(R.id.learn_layout);
			learn_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			mScreenWidth = CommonUtil.getWindowsWidth(mContext);
			// For example, a 1080 px wide screen gives a 216 px item width.
			mItemWidth = mScreenWidth / 5;// 一个Item宽度为屏幕的1/5
			initView();;
		}
		
		// A cached rootView may still be attached to the previous container, and a view can have
		// only one parent, so it is detached before it is handed back.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView() {
		mRadioGroup_content = (LinearLayout) rootView.findViewById(R.id.mRadioGroup_content);
		mViewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
		setChangelView();
	}

	private void setChangelView() {
		initColumnData();
	}

	/**
	 * Empties the category list, shows the retry layout when the connectivity flag is false, and
	 * posts the category request anyway; the tabs and pages are rebuilt only after a successful
	 * parse.
	 */
	private void initColumnData() {
		RequestParams params = new RequestParams();
		newsClassify.clear();
		if(!ConnectionChangeReceiver.connectionFla){
			reload_layout.setVisibility(View.VISIBLE);
		}
		NetRestClient.post4(mContext, NetRestClient.interface_news_gettype, params,new MyHttpResponseHendler(mContext) {

					@Override
					public void onUserException(Throwable error) {
						super.onUserException(error);
						Log.e("TAG", "onUserException");
					}

					@Override
					public void onCancel() {
						super.onCancel();
						Log.e("TAG", "onUserException");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("TAG_circleI", response.toString());
						super.onSuccess(statusCode, headers, response);
						// Any successful response hides the retry layout, even if parsing below
						// fails.
						reload_layout.setVisibility(View.GONE);
						try {
							// Each element of "data" needs both news_type_id and news_type_name; a
							// missing key throws JSONException, which leaves the list partly
							// filled and the tabs and pages unchanged.
							JSONArray jsonArray = response
									.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								CategoryModle classify = new CategoryModle();
								classify.setId(jsonObject
										.getInt("news_type_id"));
								classify.setTitle(jsonObject
										.getString("news_type_name"));
								newsClassify.add(classify);
							}
							// Tabs must be built before pages so that the page-selected callback
							// finds one child per page.
							initTabColumn();
							initFragment();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Rebuilds the tab row from newsClassify, one equally weighted TextView per category (weight
	 * 1), and marks the tab at columnSelectIndex as selected.
	 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();

        int count = newsClassify.size();
        for(int i = 0; i< count; i++){
            TextView localTextView = new TextView(mContext);
            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            localTextView.setLayoutParams(localLayoutParams);
            localTextView.setTextAppearance(mContext, R.style.top_category_scroll_view_item_text);
            localTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
            localTextView.setGravity(Gravity.CENTER);
            localTextView.setPadding(5, 0, 5, 0);
            // The index is used as the view id, so tab ids run from 0 to count-1.
            localTextView.setId(i);
            localTextView.setText(newsClassify.get(i).getTitle());
            localTextView.setTextColor(mContext.getResources().getColorStateList(
                    R.color.top_category_scroll_text_color_day));
            if (columnSelectIndex == i) {
                localTextView.setSelected(true);
            }
            localTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects only the clicked child and moves the pager to its index; the pager's
                    // page-selected callback then updates columnSelectIndex through selectTab.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v) {
                            localView.setSelected(false);
                        }else{
                            localView.setSelected(true);
                            mViewPager.setCurrentItem(i);
                        }
                    }
                }
            });
            mRadioGroup_content.setGravity(Gravity.CENTER);
            mRadioGroup_content.addView(localTextView, i);
        }
	}

	/**
	 * Records the selected position and marks only the child at that position as selected.
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			int i2 = l + k / 2 - mScreenWidth / 2;
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}
	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		int count = newsClassify.size();
		fragments.clear();
		map = new HashMap<Integer, Integer>();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putInt("news_id", newsClassify.get(i).getId());
			map.put(newsClassify.get(i).getId(), i);
			SchoolInFragment newfragment = new SchoolInFragment();
			newfragment.setArguments(data);
			fragments.add(newfragment);
		}
		
		// The child fragment manager is used because the pages are nested inside this fragment.
		MyFragmentPagerAdapter mAdapetr = new MyFragmentPagerAdapter(
				getChildFragmentManager(), fragments);

		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * ViewPager切换监听方法
	 */
	public OnPageChangeListener pageListener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab row in step with swipes.
			SelectTitle(position);
			// Positions 0 to 5 each report their own Baidu analytics event id; later positions
			// report nothing.
			switch (position) {
			case 0:
				StatService.onEvent(mContext, "10226", "eventLabel",1);
				break;
			case 1:
				StatService.onEvent(mContext, "1027", "eventLabel",1);
				break;
			case 2:
				StatService.onEvent(mContext, "1028", "eventLabel",1);
				break;
			case 3:
				StatService.onEvent(mContext, "1029", "eventLabel",1);
				break;
			case 4:
				StatService.onEvent(mContext, "1030", "eventLabel",1);
				break;
			case 5:
				StatService.onEvent(mContext, "1031", "eventLabel",1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 根据页面位置选中当前页面及标签
	 * @param position
	 */
	private void SelectTitle(int position) {
		mViewPager.setCurrentItem(position);
		selectTab(position);
	}
	
	/**
	 * Puts param under the key "ARGS" in the arguments bundle, which the framework keeps when it
	 * recreates the fragment.
	 */
	public static Fragment newInstance(String param) { 
        Bundle args = new Bundle(); 
        args.putString("ARGS", param); 
        LearnFragement2 fragment = new LearnFragement2(); 
        fragment.setArguments(args); 
        return fragment; 
	}  
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    try {
	        // Through reflection, sets the support Fragment's private child manager field to null,
	        // so a later attach builds a new child manager instead of reusing one bound to the old
	        // host; if the field or access is missing, the error is only printed.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    }
	}

}

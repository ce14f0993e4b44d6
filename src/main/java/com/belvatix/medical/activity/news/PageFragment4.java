/*
 * Builds a tabbed page: a header with a banner, shortcut buttons and a grid of circles loaded from
 * the server, above a ViewPager that hosts two child fragments, with clickable tab titles and a
 * sliding cursor under them. onCreateView inflates the layout once and then reuses the cached
 * rootView. The init methods run in a fixed order: initControl finds the cursor, the tab strip and
 * the pager, which InitTextView and initViewPager then use. initHeadView creates the lists that
 * the callbacks of initBannerUrl and getCircle fill. currIndex and textViewW are shared by the
 * delayed startup runnable and the page listener, so the cursor position and width stay in step
 * with the selected page.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.BaseFragment;
import com.belvatix.medical.activity.LotteryActivity;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.QuestionActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.TieziListActivity;
import com.belvatix.medical.adapter.MyFragmentPagerAdapter;
import com.belvatix.medical.adapter.PageCircleAdapter;
import com.belvatix.medical.banner.AdEntity;
import com.belvatix.medical.banner.BannerAdView;
import com.belvatix.medical.banner.EmptyAd;
import com.belvatix.medical.banner.GoodsAd;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.BannerModle;
import com.belvatix.medical.modle.CircleModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.widget.JudgeNestedScrollView;
import com.belvatix.medical.emoji.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFragment4 extends BaseFragment implements View.OnClickListener {
	public static final String SER_KEY = "page";
	/**
	 * Bundle key under which initFragment stores each child fragment's tab index.
	 */
	public static String ARGUMENTS = " ";

	private ImageView imageView;
	private TextView textView1, textView2;
	private LinearLayout linearLayout1;
	/**
	 * Static, so it is shared by all instances and the newest created view overwrites it.
	 */
	public static ViewPager mViewPager;
	private LinearLayout topLayout;
	private Activity mContext;

	/**
	 * Index of the selected tab; the page listener uses it as the start of the cursor slide, so it
	 * must hold the old index until the animation is built.
	 */
	private int currIndex = 0;
	/**
	 * Width of a tab title in pixels, read lazily because it is 0 until the layout pass has run.
	 */
	private int textViewW = 0;
	private ArrayList<Fragment> mFragments;
	private MyFragmentPagerAdapter adapter;
	private View rootView;

	BannerAdView mBanner;
	private ImageView btn_lottrty, btn_question, btn_book, btn_questionnaire,
			sendBtn;
	private TextView pageAllCircle;
	private ExpandGridView mCircleView;

	private PageCircleAdapter adt_pageCircle;
	public static ArrayList<CircleModle> mCircleList;
	public static int _recordId;

	private JudgeNestedScrollView mScrollView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The view tree is built and the network requests are sent only on the first call; later
		// calls return the same cached views.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_page2, null);
			initControl();
			InitImageView();// 初始化游标
			InitTextView();// 初始化页卡头标
			initViewPager();// 初始化viewpager滑动控件
			initHeadView();
			initBannerUrl();
			getCircle();
		}
		// A cached rootView can still be attached to the container of a previous view creation,
		// and adding a view that already has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 初始化viewpager控件
	 */
	private void initControl() {
		// 游标imageview
		imageView = (ImageView) rootView.findViewById(R.id.cursor);
		linearLayout1 = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
		// 初始化viewpager
		mViewPager = (ViewPager) rootView.findViewById(R.id.pvr_user_pager);
	}

	/**
	 * 设置viewpager控件
	 */
	private void initViewPager() {
		// The list must be filled before the adapter is built, because the adapter is handed this
		// list.
		mFragments = new ArrayList<Fragment>();
		initFragment(); // 装fragment
		adapter = new MyFragmentPagerAdapter(getChildFragmentManager(),
				mFragments);
		mViewPager.setAdapter(adapter);
		pageChangeListener = new MyOnPageChangeListener();
		mViewPager.setOnPageChangeListener(pageChangeListener);// 事件监听

		// The 100 ms delay lets the title views be laid out so getWidth returns a real size. With
		// currIndex 0 the animation goes from 0 to 0, which only pins the cursor at the left and
		// sizes it: a 360 px title gives a 360 px cursor at x 0.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (currIndex == 0) {
					textViewW = textView1.getWidth();
					Animation mAnimation = new TranslateAnimation(textViewW
							* currIndex, textViewW * 0, 0, 0);
					currIndex = 0;
					mAnimation.setFillAfter(true);
					mAnimation.setDuration(200);
					imageView.startAnimation(mAnimation);
					setImageViewWidth(textViewW);// 修改游标长度
					setTextTitleSelectedColor(0);
				} else {
					mViewPager.setCurrentItem(currIndex);
				}
			}
		}, 100);
	}

	/**
	 * 给2 个textview添加事件监听
	 */
	private void InitTextView() {
		textView1 = (TextView) rootView.findViewById(R.id.text1);
		textView2 = (TextView) rootView.findViewById(R.id.text2);

		// Indices follow the order of mFragments: 0 is PageFragment3 and 1 is PageFragment5.
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 创建viewpager的 2 个fragment
	 */
	private void initFragment() {
		Bundle mBundle = new Bundle();
		Fragment mHot = new PageFragment3();
		mBundle = new Bundle();
		mBundle.putInt(ARGUMENTS, 0);
		mHot.setArguments(mBundle);

		mFragments.add(mHot);

		Fragment mPartake = new PageFragment5();
		mBundle = new Bundle();
		mBundle.putInt(ARGUMENTS, 1);
		mPartake.setArguments(mBundle);
		mFragments.add(mPartake);
	}

	/**
	 * Resolves the clicked view id to a target activity; any id not listed returns without
	 * starting anything.
	 */
	@Override
	public void onClick(View v) {
		int _id = -1;
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.page_lottrty:
			mIntent.setClass(mContext, LotteryActivity.class);
			break;
		case R.id.page_book:// 家庭宝典
			mIntent.setClass(mContext, NorWebActivity.class);
			mIntent.setAction(NetRestClient.HealthyBaoDian_Url);
			break;
		case R.id.page_questionnaire:
			mIntent.setClass(mContext, NorWebActivity.class);
			mIntent.setAction(NetRestClient.HealthySurvey_Url + "?from=app");
			break;
		case R.id.page_question:
			mIntent.setClass(mContext, QuestionActivity.class);
			break;
		case R.id.pageAllCircle:
			mIntent.setClass(mContext, CircleAddActivity.class);
			break;

		case R.id.page_send:
			// Without a login, the login screen opens instead and the publish screen is not
			// started.
			if (!CommonUtil.isCheckLogin(mContext)) {
				Intent mIntent2 = new Intent();
				mIntent2.setClass(mContext, LoginActivity3.class);
				startActivity(mIntent2);
				return;
			}
			_id = 1039;
			mIntent.setClass(mContext, PublishActivity.class);
			break;
		default:
			return;
		}
		// Only the send button sets _id, so it is the only button here whose click reports a
		// StatService event.
		if (_id > 0) {
			StatService.onEvent(mContext, _id + "", "eventLabel", 1);
		}
		startActivity(mIntent);
	}

	MyOnPageChangeListener pageChangeListener;

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this title switches to; onPageSelected then moves the cursor.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	};

	/**
	 * 设置 头标 选中时文字颜色
	 * */
	private void setTextTitleSelectedColor(int position) {
		// The title at the selected position gets the textColor_2 resource, and every other title
		// gets grey 0xff969696.
		int count = mViewPager.getChildCount();
		for (int i = 0; i < count; ++i) {
			TextView tv = (TextView) linearLayout1.getChildAt(i);

			if (position == i) {
				tv.setTextColor(mContext.getResources().getColor(
						R.color.textColor_2));
			} else {
				tv.setTextColor(0xff969696);
			}
		}
	}

	/**
	 * 头标滑动监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Slides the cursor from the old tab offset to the new one. With a width of 360, going
		 * from tab 0 to tab 1 animates x from 0 to 360 over 200 ms. fillAfter keeps the cursor at
		 * the end point, because a TranslateAnimation does not move the view's layout position.
		 */
		public void onPageSelected(int arg0) {
			if (textViewW == 0) {
				textViewW = textView1.getWidth();
			}

			Animation mAnimation = new TranslateAnimation(textViewW
					* currIndex, textViewW * arg0, 0, 0);
			// Updated only after the animation is built, because the start offset needs the
			// previous index.
			currIndex = arg0;
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(200);
			imageView.startAnimation(mAnimation);

			setImageViewWidth(textViewW);// 修改游标长度

			setTextTitleSelectedColor(arg0);
		}

		public void onPageScrolled(int position, float gesture, int off) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * 设置游标的长度
	 */
	private void setImageViewWidth(int width) {
		// Layout params are reassigned only when the width changes, so repeated page selections do
		// not request a relayout.
		if (width != imageView.getWidth()) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			lp.width = width;
			imageView.setLayoutParams(lp);
		}
	}

	/**
	 * 设置头标下面的游标的初始位置
	 */
	private void InitImageView() {
		Matrix mMatrix = new Matrix();
		// A zero translation keeps the cursor image at its unshifted start position.
		mMatrix.postTranslate(0, 0); // 设置图片偏移量
		imageView.setImageMatrix(mMatrix);// 设置动画初始位置
	}

	/**
	 * 创建PageFragment4实例
	 * 
	 * @param s
	 * @return
	 */
	public static Fragment newInstance(String s) {
		// Factory that attaches the given string under the key "ARGS".
		Bundle mBundle = new Bundle();
		mBundle.putString("ARGS", s);
		PageFragment4 mFragment = new PageFragment4();
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	private void initHeadView() {
		mBanner = (BannerAdView) rootView.findViewById(R.id.tiezi_bannder);
		btn_lottrty = (ImageView) rootView.findViewById(R.id.page_lottrty);
		btn_question = (ImageView) rootView.findViewById(R.id.page_question);
		btn_book = (ImageView) rootView.findViewById(R.id.page_book);
		btn_questionnaire = (ImageView) rootView
				.findViewById(R.id.page_questionnaire);
		pageAllCircle = (TextView) rootView.findViewById(R.id.pageAllCircle);

		mCircleList = new ArrayList<CircleModle>();
		adt_pageCircle = new PageCircleAdapter(mCircleList, mActivity);
		mCircleView = (ExpandGridView) rootView.findViewById(R.id.pageCircle);
		mCircleView.setFocusable(true);
		mCircleView.setAdapter(adt_pageCircle);

		mCircleView.setOnItemClickListener(mCircleListener);

		sendBtn = (ImageView) rootView.findViewById(R.id.page_send);

		sendBtn.setOnClickListener(this);
		btn_lottrty.setOnClickListener(this);
		btn_question.setOnClickListener(this);
		btn_book.setOnClickListener(this);
		btn_questionnaire.setOnClickListener(this);
		pageAllCircle.setOnClickListener(this);
		// 第一项为占位ad
		adlist = new ArrayList<AdEntity>();
		// The placeholder EmptyAd and an empty BannerModle give the banner one item until the
		// server replies. adlist and banUrl are kept the same length so that their indices pair
		// up.
		banUrl = new ArrayList<BannerModle>();
		adlist.add(new EmptyAd(mContext));
		BannerModle banMoadle = new BannerModle();
		banUrl.add(banMoadle);
		mBanner.setAdList(adlist, banUrl);
	}

	/**
	 * Parallel lists: the entry at index i in adlist is drawn from the model at index i in banUrl.
	 */
	List<AdEntity> adlist;
	ArrayList<BannerModle> banUrl;
	// 获取后台的图片URL
	private void initBannerUrl() {
		RequestParams mRequestParams = new RequestParams();
		NetRestClient.post4(mContext, NetRestClient.interface_getbanner,
				mRequestParams, new MyLoadHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("Banner", response.toString());
						try {
							JSONArray arr = null;
							arr = response.getJSONArray("data");
							// Both lists are cleared before refilling, which drops the
							// placeholder. An empty data array leaves the banner with no entries.
							adlist.clear();
							banUrl.clear();
							for (int i = 0; i < arr.length(); i++) {
								JSONObject mObject = arr.getJSONObject(i);
								BannerModle bannerModle = new BannerModle();
								bannerModle.setId(mObject
										.getString("banner_content"));
								// Each image URL is IMAGE_URL_HEALTHY followed by the relative
								// path that the server returns.
								bannerModle.setImgUrl(NetRestClient.IMAGE_URL_HEALTHY
										+ mObject.getString("banner_img"));
								bannerModle.setType(mObject
										.getInt("banner_type"));
								bannerModle.setTitle(mObject
										.getString("banner_title"));
								adlist.add(new GoodsAd(mContext, bannerModle));
								banUrl.add(bannerModle);
							}
							// A JSONException in the loop jumps past this call, so the banner is
							// not refreshed with the partly filled lists.
							mBanner.setAdList(adlist, banUrl);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 获取家园列表
	private void getCircle() {
		RequestParams mRequestParams = new RequestParams();
		// The user token is sent only when it is non-null, so a guest request goes out without it.
		if (Globe.usertoken != null) {
			mRequestParams.put(NetRestClient.param_usertoken, Globe.usertoken);
		}
		NetRestClient.post4(mContext,
				NetRestClient.interface_circleposts_circle_new, mRequestParams,
				new MyLoadHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("TAG+HEAD", response.toString());
						try {
							JSONArray arr = response.getJSONArray("data");
							// Items are appended without clearing first. A repeat call would
							// duplicate entries, which is avoided here because getCircle runs only
							// when rootView is first built.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject object = arr.getJSONObject(i);
								CircleModle mCircleModle = new CircleModle();
								mCircleModle.setCircle_id(object
										.getInt("circle_id"));
								mCircleModle.setCircle_name(object
										.getString("circle_name"));
								mCircleModle.setCircle_img(NetRestClient.IMAGE_URL_HEALTHY
										+ object.getString("circle_pic"));
								mCircleModle.setUser_counts(object
										.getInt("user_counts"));
								mCircleModle.setPost_counts(object
										.getInt("circle_post_counts"));
								// The guanzhu integer is copied unchanged into the model's join
								// state.
								mCircleModle.setIsJoin(object
										.getInt("guanzhu"));
								mCircleList.add(mCircleModle);
							}
							// The adapter is notified once, after the whole array has been read. A
							// parse error skips this step, so items that were already added are
							// not announced.
							adt_pageCircle.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 选项圈事件
	AdapterView.OnItemClickListener mCircleListener = new AdapterView.OnItemClickListener() {
		// position indexes mCircleList directly, since the grid adapter shows that same list in
		// order.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int _id;
			Intent mIntent = new Intent(mContext, TieziListActivity.class);
			int circleId = mCircleList.get(position).getCircle_id();
			Bundle mBundle = new Bundle();
			// The whole CircleModle goes to TieziListActivity, serialized under SER_KEY.
			mBundle.putSerializable(SER_KEY, mCircleList.get(position));
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			// A few circle ids map to fixed StatService event ids, for example circle 8 sends
			// event "1034". Any other id sets -1, and no event is sent.
			switch (circleId) {
			case 2:
				_id = 1037;
				break;
			case 3:
				_id = 1038;
				break;
			case 8:
				_id = 1034;
				break;
			case 11:
				_id = 1035;
				break;
			case 13:
				_id = 1036;
				break;
			default:
				_id = -1;
				break;
			}
			if (_id > 0) {
				StatService.onEvent(mContext, _id + "", "eventLabel", 1);
			}
		}
	};
}

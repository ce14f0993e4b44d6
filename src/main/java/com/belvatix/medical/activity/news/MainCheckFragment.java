/*
 * Home screen fragment: it builds a cached layout around a pulsing check button, sends taps on its
 * tiles to other screens or web pages, and lets the user choose the default family member from a
 * drop-down popup. onCreateView inflates the view once, sizes it to the screen, builds the popup
 * and then fetches the family members. That fetch's callback fills Globe.familyLists and the popup
 * list. The popup, the header title and the broadcast receiver all read and write the shared Globe
 * state. The receiver refetches the family list on person and account broadcasts and marks the
 * layout for rebuilding; onDestroy unregisters it.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.BaseFragment;
import com.belvatix.medical.activity.DoctorWebActivity;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.PermissionActivity;
import com.belvatix.medical.activity.PersonAddActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.ResultActivity;
import com.belvatix.medical.activity.TipsListActivity;
import com.belvatix.medical.activity.UseHelpActivity;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.adapter.PersonAdapter;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.ProjectModle;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainCheckFragment extends BaseFragment implements View.OnClickListener {
	private Activity mContext;
	private LinearLayout layout_person,layout_learn,layout_kefu
		,btn_main_project,btn_main_teach,btn_main_card,btn_main_result,layout_disease;
	private RelativeLayout layout_question;
	private TextView headTitle;
	private LinearLayout layout_doctor,layout_tips,layout_freshperson,layout_taskgift;
	private ImageView mCheckImage;//检测按钮
	private TextView mVerifyTv ;//质检编号 
	private ArrayList<ProjectModle> mProLists;
	/**
	 * These action strings are the broadcasts that initBroadcastReceiver filters on, so senders
	 * must use exactly these values.
	 */
	public static String Type_Broad_ADD = "Fragment_Home";
	public static String Type_Broad_Person = "Fragment_Home_Person";
	public static String Type_Broad_ResetDefault = "Fragment_Home_ResetDefault";
	public static String Type_Broad_Switch_Account="Fragment_Switch_Account";
	public static String Type_Broad_SCAN_NORIGHT="Type_Broad_Scan";
	private PopupWindow popupWindow;
	private View tempView;
	private ListView mPersonList;
	private PersonAdapter personAdapter;
	/**
	 * Maps the fid of the default family member to a marker string and is handed to PersonAdapter;
	 * changePersonalOne keeps at most one entry in it.
	 */
	private Map<Integer, String> isDefault;
	/**
	 * Non-null only while the receiver is registered; initBroadcastReceiver uses it as its guard
	 * and onDestroy clears it.
	 */
	public updateResult resultCast;
	ImageView scanImg;
    public static String KEY_DEFAULT_CAMERA = "isDefaultProject";
    private View rootView;
    /**
     * Static, so it is shared by every instance of this fragment; the receiver sets it so that the
     * next onCreateView inflates afresh even though rootView is cached.
     */
    private static boolean isReDrawView = false;
    /**
     * Puts the given string into the arguments bundle under "ARGS", which the framework keeps when
     * it recreates the fragment.
     */
    public static MainCheckFragment newInstance(String string) {
        Bundle args = new Bundle();
        args.putString("ARGS", string);
        MainCheckFragment fragment = new MainCheckFragment();
        fragment.setArguments(args);
        return fragment;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
    	//Fragment切换时候会不断调用onCreateView不断绘制界面，这里只要绘制一次就够了
            if (rootView == null || isReDrawView) {
                rootView = inflater.inflate(R.layout.fragment_main_check, null);
                initView();
                setTranslucentStatus(mContext);

                autoAdjustMainframe();
                /*增加顶部状态栏耗费的高度*/
                int mStatusHeight = 88;
                rootView.setPadding(0, mStatusHeight , 0, 0);
                rootView.setFitsSystemWindows(true);
                rootView.setBackgroundColor(getResources().getColor(R.color.blue_headtitle));
                initPopupWindow();
                // Must come after initPopupWindow, because the response callback uses mPersonList
                // and isDefault, which are both created there.
                getFamilyMembers();
            } else {
                // A cached view that is still attached to its old container must be detached
                // first, because a view can have only one parent and re-adding it would throw
                // IllegalStateException.
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) {
                    parent.removeView(rootView);
                }
            }
                    // Reset after either branch, so one broadcast causes only one rebuild.
                    isReDrawView = false;
            // These run on every creation, even for the cached view: the title is refreshed, the
            // receiver guard is checked and the pulse animation is restarted.
            setHeadTitle();
            initBroadcastReceiver();
            startAnimation();
            return rootView;
	}
	
	private void initView() {
		headTitle = (TextView)rootView.findViewById(R.id.head_title);
		layout_kefu = (LinearLayout)rootView.findViewById(R.id.home_kefu);
		layout_person = (LinearLayout)rootView.findViewById(R.id.head_title_layout);
		layout_question = (RelativeLayout)rootView.findViewById(R.id.home_question);
		layout_learn = (LinearLayout)rootView.findViewById(R.id.home_learn);
		btn_main_project = (LinearLayout)rootView.findViewById(R.id.main_btn_project);
		btn_main_teach = (LinearLayout)rootView.findViewById(R.id.main_btn_teach);
		btn_main_card = (LinearLayout)rootView.findViewById(R.id.main_btn_card);
		btn_main_result = (LinearLayout)rootView.findViewById(R.id.main_btn_result);
		layout_doctor = (LinearLayout)rootView.findViewById(R.id.home_doctor);
		layout_tips = (LinearLayout)rootView.findViewById(R.id.home_tips);
		layout_freshperson = (LinearLayout)rootView.findViewById(R.id.home_freshperson);
		layout_taskgift = (LinearLayout)rootView.findViewById(R.id.home_taskgift);
		layout_disease = (LinearLayout) rootView.findViewById(R.id.home_checkself);
		mCheckImage = (ImageView)rootView.findViewById(R.id.check_img);
		
		mVerifyTv = (TextView) rootView.findViewById(R.id.verify_tv);
		mVerifyTv.setOnClickListener(this);
		
		layout_learn.setOnClickListener(this);
		layout_kefu.setOnClickListener(this);
		layout_person.setOnClickListener(this);
		layout_question.setOnClickListener(this);
		btn_main_project.setOnClickListener(this);
		btn_main_teach.setOnClickListener(this);
		btn_main_card.setOnClickListener(this);
		btn_main_result.setOnClickListener(this);
		layout_freshperson.setOnClickListener(this);
		layout_tips.setOnClickListener(this);
		layout_disease.setOnClickListener(this);
		layout_taskgift.setOnClickListener(this);
		layout_doctor.setOnClickListener(this);
		mCheckImage.setOnClickListener(this);
		mProLists = new ArrayList<ProjectModle>();		
	}

	@Override
	public void onClick(View v) {		
		int vId = v.getId();
		// Without a login, only the learn, product, teach, card and customer-service tiles work.
		// Any other tap, including the check button and the person header, opens LoginActivity3
		// instead.
		if(!CommonUtil.isCheckLogin(mContext) 
				&& vId != R.id.home_learn
				&& vId != R.id.main_btn_project
				&& vId != R.id.main_btn_teach
				&& vId != R.id.main_btn_card
				&& vId != R.id.home_kefu){
			startActivity(new Intent(mContext, LoginActivity3.class));
			return;
		} 
		
		// Each case fills this one intent, and it is started after the switch; an
		// ActivityNotFoundException from that start is caught and printed.
		Intent toIntent = new Intent();		
		switch(v.getId()) {
		case R.id.check_img:
			check();
			break;
		case R.id.head_title_layout:  

			// Institutional users open MemberActivity. Other users get the family member popup
			// instead, and the return skips the shared startActivity.
			if(Globe.isInstitutionalUser) {
				toIntent.setClass(mContext, MemberActivity.class);
			}else{
				// The negative x offset centres the popup under the header: a 360 px popup under a
				// 200 px header gives -(360-200)/2 = -80 px.
				popupWindow.showAsDropDown(v, -(popupWindow.getWidth() - layout_person.getWidth())/2, 0);
				return; 
			}
			break;
		case R.id.home_kefu:
			if(!CommonUtil.isFastClick())
				toIntent.setClass(mContext, KefuActivity.class); 
			break;
		case R.id.home_question:
			// For web screens the page URL travels in the intent action and the page title in the
			// "title" extra; the NorWebActivity cases below use the same convention.
			toIntent.setAction(NetRestClient.Problem_URL);
			toIntent.putExtra("title", "健康百问");
			toIntent.setClass(mContext, WebActivity.class);
				break;
		case R.id.home_tips:
			toIntent.setClass(mContext, TipsListActivity.class);
			break;
		case R.id.home_freshperson:
			toIntent.setClass(mContext, UseHelpActivity.class);
			break;
		case R.id.home_taskgift:
			toIntent.setClass(mContext, TaskWebActivity.class);
			break;
		case R.id.home_doctor:
			toIntent.setClass(mContext, DoctorWebActivity.class);
			// The URL ends in 88888 plus twice the user's uid, so a uid of 10 gives 88908;
			// Globe.userModle must be set here.
			toIntent.setAction(NetRestClient.DOCTOR_URL + (88888 + Globe.userModle.getUid() * 2));
			break;
		case R.id.home_checkself:		
			int uid = SharedPrefsUtil.getValue(mContext, LoginActivity3.Type_UserId, 0);
			// The query carries the token, the default member's fid and the uid from preferences,
			// which is 0 if none is stored. Globe.defaultPersonModle must be non-null here, since
			// getFid is called on it.
			toIntent.setAction(NetRestClient.DiseaseUrl + "?token=" + Globe.usertoken + "&family_id=" + Globe.defaultPersonModle.getFid() + "&userid=" + uid);
			toIntent.putExtra("title", "健康指标");
			toIntent.setClass(mContext, NorWebActivity.class);
			break;
		case R.id.main_btn_project:
			toIntent.setClass(mContext, NorWebActivity.class);
			toIntent.setAction(NetRestClient.product_intr);
			// The head_link_* extras hand NorWebActivity an extra header link. Here it is a class
			// name with its label, for teach a share URL, and for card a manual URL with its
			// label.
			toIntent.putExtra("head_link_cls", "com.belvatix.medical.activity.news.StoreActivity");
			toIntent.putExtra("head_link_tag", "商城");
			break;
		case R.id.main_btn_teach:
			toIntent.setClass(mContext, NorWebActivity.class);
			toIntent.setAction(NetRestClient.SHARE_TEACH_URL);
			toIntent.putExtra("head_link_share_url", NetRestClient.SHARE_TEACH_URL);
			break;
		case R.id.main_btn_card:
			toIntent.setClass(mContext, NorWebActivity.class);
			toIntent.setAction(NetRestClient.product_colourChart);
			toIntent.putExtra("head_link_url", NetRestClient.product_manual);
			toIntent.putExtra("head_link_tag", "说明书");
			break;
		case R.id.main_btn_result:
			toIntent.putExtra("scan_purpose", 0);
			toIntent.setClass(mContext, ResultActivity.class);
			break;
		// This button sits inside the popup; initPersonalPopupWindow registers this fragment as
		// its listener, so the popup's add button goes through this same switch.
		case R.id.window_add_btn:
			toIntent.setClass(mContext, PersonAddActivity.class);
			break;
		case R.id.home_learn: 
			if(!CommonUtil.isFastClick())
				toIntent.setClass(mContext, LearnActivity.class);
			break;
		case R.id.verify_tv:
			toIntent.setClass(mContext, QualityControlActivity.class);
			break;
		default:
			break;
		}
		try{
			startActivity(toIntent);
		} catch(ActivityNotFoundException nf){
			nf.printStackTrace();
		}
	}
	/**
	 * If CommonUtil.cameraIsCanUse reports that the camera cannot be used, PermissionActivity is
	 * shown with a fade transition and the scan is skipped. Otherwise ScanActivity opens with a
	 * title extra and the action "2".
	 */
	private void check() {

        Intent toIntent = new Intent();

        if(!CommonUtil.cameraIsCanUse()){
            toIntent.setClass(mContext, PermissionActivity.class);
            startActivity(toIntent);
            mActivity.overridePendingTransition(
                    android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }

        toIntent.putExtra("title", "尿液检测");
        toIntent.setAction("2");
        toIntent.setClass(mContext, ScanActivity.class);

        startActivity(toIntent);
	}
	//选择默认人物
	private void initPopupWindow() {
		initPersonalPopupWindow();
	}
	//选择默认人物
	private void initPersonalPopupWindow() {
		// The popup width is fixed at 180 dp converted to pixels, and its height is a third of the
		// window height, so a 1920 px window gives 640 px.
		tempView = mContext.getLayoutInflater().inflate(R.layout.window_select_person, null);
		popupWindow=new PopupWindow(tempView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(DensityUtil.dip2px(mContext,180));
		popupWindow.setHeight(CommonUtil.getWindowsHight(mContext)/3);
		//必须同时设置(重要) popupWindow.setOutsideTouchable(true);才能点击外部关闭popupWindow
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //要为popWindow设置一个背景才有效
		// 设置无此项设置无法通过 点击外部（PopupWindow的焦点外）区域，关闭PopupWindow
		popupWindow.setOutsideTouchable(true);  
		// 设置焦点获得
		popupWindow.setFocusable(true); 
		popupWindow.setAnimationStyle(R.style.popwindow_fade);
		
		LinearLayout btn = (LinearLayout) tempView.findViewById(R.id.window_add_btn);
		btn.setOnClickListener(this);
		
		isDefault = new HashMap<Integer, String>();
		// The adapter gets Globe.familyLists as it stands now, which may still be empty before the
		// first fetch returns. getFamilyMembers and changePersonalOne later install fresh
		// adapters.
		personAdapter = new PersonAdapter(mContext, Globe.familyLists, isDefault);
		mPersonList = (ListView) tempView.findViewById(R.id.window_listView);
		mPersonList.setAdapter(personAdapter);		
		mPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A row tap sends the member at that position to the server as the new default;
				// nothing changes locally until the server accepts.
				changePersonalOne(position);
			}
		});
	}

	//自适应布局
	private void autoAdjustMainframe() {
		LinearLayout bluebg = (LinearLayout)rootView.findViewById(R.id.blue_layout);

		FrameLayout mainframe = (FrameLayout)rootView.findViewById(R.id.scanframe);

		FrameLayout scanFrameI = (FrameLayout) rootView.findViewById(R.id.scanframeInternal);

		scanImg = (ImageView) rootView.findViewById(R.id.check_img);

		ViewGroup.LayoutParams bluebgParams = bluebg.getLayoutParams();
		
		ViewGroup.LayoutParams scanFrameParams = mainframe.getLayoutParams();
		ViewGroup.LayoutParams scanFrameIParams = scanFrameI.getLayoutParams();
		ViewGroup.LayoutParams scanImgParams = scanImg.getLayoutParams();

		// Screens under 700 dp tall give the blue area half the window and the scan frame two
		// thirds of that. For example, 1280 px at density 2 is 640 dp, so the blue area is 640 px
		// and the frame is 640*4/6 = 426 px. Taller screens use three fifths and three quarters:
		// 1920 px at density 2 gives 1152 px and 864 px.
		if (DensityUtil.px2dip(mContext, CommonUtil.getWindowsHight(mContext)) < 700) {
			bluebgParams.height = CommonUtil.getWindowsHight(mContext) / 2;
			scanFrameParams.height = bluebgParams.height * 4 / 6;
		}else{
			bluebgParams.height = CommonUtil.getWindowsHight(mContext) * 3 / 5;
			scanFrameParams.height = bluebgParams.height * 6 / 8;
		}

		// The inner frame is a square whose side equals the outer frame's height.
		scanFrameIParams.height = scanFrameParams.height;
		scanFrameIParams.width = scanFrameParams.height;

		//图片的高度有一个最大值，若屏幕够大，图片则一直增大会显示很大。
		int scanImgMax_DP = 232;//232dp
		int scanImgMax_PX = DensityUtil.dip2px(mContext, scanImgMax_DP);
	
		// The image takes 90% of the inner frame, but no more than 232 dp. At density 2 a 426 px
		// frame gives 383 px, under the 464 px cap, while an 864 px frame gives 777 px, which is
		// cut to 464.
		scanImgParams.height = scanFrameIParams.height * 9 / 10;

		if (scanImgParams.height > scanImgMax_PX) scanImgParams.height = scanImgMax_PX;

		scanImgParams.width = scanImgParams.height;
		 
		bluebg.setLayoutParams(bluebgParams);

		mainframe.setLayoutParams(scanFrameParams);

		scanFrameI.setLayoutParams(scanFrameIParams);

		scanImg.setLayoutParams(scanImgParams);
	}
	
	private void startAnimation() {

		// scanImg is assigned in autoAdjustMainframe, so it stays null until the layout has been
		// built once.
		if (scanImg == null) return;

		ScaleAnimation scanAnimation = null;
		try {
			// The image scales from 100% to 105% around its centre over 4 s, then reverses, and
			// this repeats forever as a slow pulse.
			scanAnimation = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
			scanAnimation.setDuration(4000);
			scanAnimation.setFillAfter(true);
			scanAnimation.setRepeatCount(Animation.INFINITE);
			scanAnimation.setRepeatMode(Animation.REVERSE);
			scanImg.startAnimation(scanAnimation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//设置默认选定的人物
	private void changePersonalOne(final int position) {
		RequestParams params = new RequestParams();
		// position indexes Globe.familyLists, which is the list the popup rows were built from.
		params.put(NetRestClient.param_fid, Globe.familyLists.get(position).getFid());
		NetRestClient.post(mContext, NetRestClient.interface_family_setdefalut, params, new MyLoadHttpResponseHendler(mContext){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers,response);
				// CommonUtil.isSuccess decides whether the server accepted the change; if it did
				// not, the old default and the popup stay as they are.
				if(!CommonUtil.isSuccess(mContext, response)){
					return;
				}
				// Clearing first leaves exactly one entry, the new default's fid; the string value
				// is only a marker.
				isDefault.clear();
				isDefault.put(Globe.familyLists.get(position).getFid(),"str");
				Globe.defaultPersonModle = Globe.familyLists.get(position);
				// A new adapter is set instead of notifying the old one, so every row is redrawn
				// against the updated isDefault map.
				personAdapter = new PersonAdapter(mContext, Globe.familyLists, isDefault);
				mPersonList.setAdapter(personAdapter);
				//通知更新人物名称
				setHeadTitle();
				popupWindow.dismiss();	
				 // The chosen fid is also stored in preferences under "fid".
				 SharedPrefsUtil.putValue(mContext, "fid", Globe.defaultPersonModle.getFid());
			}
		});
	}

	//设置顶部选择人物名字
	private void setHeadTitle() {
		// Shows "未登录" whenever there is no default member, whether or not the user has logged in.
		if(Globe.defaultPersonModle != null){
			headTitle.setText(Globe.defaultPersonModle.getName());
		}else{
			headTitle.setText("未登录");
		}
	}
	
	//广播接收者，人物或账号变更时刷新人物列表，试纸不支持时提示
	class updateResult extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Type_Broad_ADD.equals(action) ) {
			}else if(Type_Broad_ResetDefault.equals(action) || Type_Broad_Person.equals(action)) {
				// The reset-default, person-changed and account-switch broadcasts all refetch the
				// member list, update the title and mark the layout for rebuilding on the next
				// onCreateView.
				isReDrawView=true;
				getFamilyMembers();
				setHeadTitle();
			}else if(Type_Broad_Switch_Account.equals(action)) {
				isReDrawView=true;
				getFamilyMembers();
				setHeadTitle();
			}else if(Type_Broad_SCAN_NORIGHT.equals(action)) {
				
				int code = intent.getIntExtra("code", 0);
				
				// The duration argument 1 equals Toast.LENGTH_LONG.
				Toast.makeText(mActivity, "不支持该试纸", 1).show();
			}
		}
     }
	
	private void initBroadcastReceiver() {
		// onCreateView会被多次调用，接收者只注册一次
		if(resultCast != null) {
			return;
		}
		resultCast = new updateResult();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Type_Broad_ADD);// 用于增加人物时 
        filter.addAction(Type_Broad_Person);
        filter.addAction(Type_Broad_SCAN_NORIGHT);// 用于扫描试纸不符合权限时 
        filter.addAction(Type_Broad_Switch_Account);// 用于切换账号时
        filter.addAction(Type_Broad_ResetDefault);
        // The receiver is registered on the hosting activity, so onDestroy must unregister it
        // through the same mContext.
        mContext.registerReceiver(resultCast, filter); 
	}

	private void getFamilyMembers() {
		// A stored uid of 0, which is the default when none is saved, counts as logged out.
		int uid = SharedPrefsUtil.getValue(mContext,LoginActivity3.Type_UserId, 0);
		if(uid == 0) {
			headTitle.setText("未登录");
			return;
		}
		// Institutional users skip the family fetch; their header opens MemberActivity instead of
		// the popup.
		if(Globe.isInstitutionalUser) return;
		
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext, NetRestClient.interface_family_getsfamily, params, new MyHttpResponseHendler(this.mContext){
		
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				if(!CommonUtil.isSuccess(mContext, response)){
					return;
				}
				
				// The list is created on first use and then refilled in place rather than
				// replaced, so anything else holding this list object sees the new members.
				if(null == Globe.familyLists){
					 Globe.familyLists = new ArrayList<>();
				}
				
				Globe.familyLists.clear();
				
				Globe.familyLists.addAll(AnalysisJsonUtils.getHomeFamily(mContext, response));
				
				
				// Only the title is refreshed here; Globe.defaultPersonModle itself is not changed
				// by this fetch.
				setHeadTitle();

				personAdapter = new PersonAdapter(mContext, Globe.familyLists, isDefault);

				mPersonList.setAdapter(personAdapter);

				personAdapter.notifyDataSetChanged();
			}
		});
		
	}


	@Override
    public void onDestroy() {
		super.onDestroy();
		// Unregistering only when a receiver exists avoids the IllegalArgumentException that
		// unregisterReceiver throws for an unknown receiver. Clearing the field resets the
		// registration guard.
		if(resultCast!=null) {
	    	mContext.unregisterReceiver(resultCast);
	    }
	    resultCast = null;
    }
}

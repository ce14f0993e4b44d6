/*
 * Drives the signed-in user's "mine" profile page, whose root view is inflated once and reused
 * across view re-creation. On each view creation it reads login state from shared preferences and
 * Globe, then posts to the family index endpoint to fill coins, check-in days and level, and for
 * non-institutional users the profile itself; institutional users also get a mechanism-info
 * request that refreshes avatar, name and phone. A single onClick routes each row to an activity,
 * a check-in request, a share dialog or a barcode scan. A scan result is looked up on the server:
 * an unbound code opens the add-person screen, while a bound one is set as default before its
 * details open. A receiver registered once on the activity context re-runs the refresh or redraws
 * the coin figures on three broadcast actions, and onDestroy unregisters it.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.AboutUsActivity;
import com.belvatix.medical.activity.AccountActivity;
import com.belvatix.medical.activity.AddressListActivity;
import com.belvatix.medical.activity.BaseFragment;
import com.belvatix.medical.activity.CollectListActivity;
import com.belvatix.medical.activity.DoctorWebActivity;
import com.belvatix.medical.activity.MsgNewsActivity;
import com.belvatix.medical.activity.MyPageActivity;
import com.belvatix.medical.activity.PersonAddActivity;
import com.belvatix.medical.activity.PersonManageActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.SettingActivity;
import com.belvatix.medical.activity.TaskActivity;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.SignModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.belvatix.medical.widget.CircleImageView;
import com.zxingsimplify.Activity.CaptureActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every row registered in initListener and dispatches on the view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
	private Activity mContext;
	
	
	private View rootView;

	CircleImageView icon;
	TextView account, login;
	private LinearLayout btn_account, btn_login, btn_leavel;

	private TextView text_coin, text_checkin;

	private LinearLayout btn_coin, btn_checkin, btn_msg;
	private RelativeLayout btn_person, btn_address, btn_doctor, btn_page, btn_grade,btn_store,
			btn_indent, btn_collect, btn_download, btn_aboutus, btn_setting,btn_uniersal,btn_scan,btn_usercode;

	private LinearLayout mine_layout;
	private LinearLayout add_result;
	private View emptyView;
	private PullToRefreshListView pullToRefreshListView;
	private TextView text_type;
	private TextView mine_phone;//机构用户的电话
	private TextView tv_member_manager;
	private WindowManager.LayoutParams lp;
	private LinearLayout btn_fans, btn_flowing, flowing_btn;
	/**
	 * Broadcast action that makes the receiver re-run UpdateData, including both network requests.
	 */
	public static String Type_Broad_ADD = "Fragment_Mine";
	/**
	 * Broadcast action that only redraws coins and check-in days from Globe.signModle, with no
	 * request.
	 */
	public static String Type_Broad_COIN = "Fragment_Coin";
	public static String Type_Broad_RESTART = "Type_Broad_RESTART";
	public static String Extra_isCheck = "MineCheckIn";
 
	// 个人成长值,等级
	private TextView text_leavel;

	// 浏览量
	private TextView flow_text;

	// 发粉丝/粉丝数量
	private TextView fans_text;
	private TextView ver_text;//版本

	int status = 0;
	private boolean mReceiverTag = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();

		// 返回一个布局给当前的Fragment来显示
		if(rootView == null){
			// Inflating only while rootView is null keeps the found views and listeners, so
			// InitSlideView and initListener run once per fragment instance.
			rootView = inflater.inflate(R.layout.new_mineactivity, null);
			mImageLoader = ImageLoader.getInstance();
			// The image options are set here once and reused by every displayImage call in this
			// class.
			options = ImageUtils.initImageOptionsNotRound(options);
			InitSlideView();
			initListener();
		}else{
		    // A cached rootView can still be attached to the previous container; returning a view
		    // that already has a parent makes Android throw IllegalStateException, so it is
		    // detached first.
		    ViewGroup parent = (ViewGroup) rootView.getParent();
		    if (parent != null) {
		        parent.removeView(rootView);
		    }
		}
		
		// These run on every view creation, not only on first inflation, so the login state,
		// user fields and sign figures are loaded each time the fragment's view comes back.
		InitBroad();
		UpdateData();

		return rootView;

	}

	

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);

	}

	/**
	 * The text goes into the arguments Bundle under "ARGS", which the framework keeps when it
	 * re-creates the fragment.
	 */
	public static MineFragment newInstance(String text) {
		Bundle bundle = new Bundle();
		bundle.putString("ARGS", text);
		MineFragment fragment = new MineFragment();
		fragment.setArguments(bundle);
		return fragment;

	}

	/**
	 * Every lookup needs rootView inflated, and it must run before initListener and initData,
	 * which dereference these fields.
	 */
	private void InitSlideView() {
		icon = (CircleImageView) rootView.findViewById(R.id.mine_icon);
		account = (TextView) rootView.findViewById(R.id.mine_name);
		btn_account = (LinearLayout) rootView.findViewById(R.id.mine_account);
		login = (TextView) rootView.findViewById(R.id.mine_login);
		btn_login = (LinearLayout) rootView.findViewById(R.id.mine_loginlayout);
		btn_leavel = (LinearLayout) rootView
				.findViewById(R.id.mine_leavellayout);
		btn_coin = (LinearLayout) rootView.findViewById(R.id.mine_coin);
		btn_checkin = (LinearLayout) rootView.findViewById(R.id.mine_checkin);
		btn_msg = (LinearLayout) rootView.findViewById(R.id.mine_msg);
		tv_member_manager = (TextView) rootView.findViewById(R.id.tv_member_manager);
		mine_phone = (TextView) rootView.findViewById(R.id.mine_phone);
		btn_scan = (RelativeLayout) rootView.findViewById(R.id.mine_scan);
        btn_usercode = (RelativeLayout) rootView.findViewById(R.id.mine_usercode);
		text_coin = (TextView) rootView.findViewById(R.id.mine_coin_text);
		text_checkin = (TextView) rootView.findViewById(R.id.mine_checkin_text);
		btn_grade = (RelativeLayout) rootView.findViewById(R.id.btn_grade);
		btn_person = (RelativeLayout) rootView.findViewById(R.id.mine_person);
		btn_page = (RelativeLayout) rootView.findViewById(R.id.mine_page);
		btn_indent = (RelativeLayout) rootView.findViewById(R.id.mine_indent);
		btn_collect = (RelativeLayout) rootView.findViewById(R.id.mine_collect);
		btn_download = (RelativeLayout) rootView
				.findViewById(R.id.mine_download);
		btn_aboutus = (RelativeLayout) rootView.findViewById(R.id.mine_aboutus);
		btn_setting = (RelativeLayout) rootView.findViewById(R.id.mine_setting);
		mine_layout = (LinearLayout) rootView.findViewById(R.id.mine_layout);
		btn_address = (RelativeLayout) rootView.findViewById(R.id.mine_address);
		btn_doctor = (RelativeLayout) rootView.findViewById(R.id.mine_doctor);
		btn_store = (RelativeLayout) rootView.findViewById(R.id.ll_store);
		btn_uniersal = (RelativeLayout) rootView.findViewById(R.id.mine_universalCard);
		ver_text = (TextView)rootView.findViewById(R.id.update_text);
		ver_text.setText(CommonUtil.getVersion(mContext));
	}

	/**
	 * 显示默认用户数据
	 */
	private void initData() {
		// A stored user id of 0 means logged out: the login row shows, the coin and check-in
		// labels get placeholder text, and the method returns before reading Globe.
		if (SharedPrefsUtil.getValue(mContext, LoginActivity3.Type_UserId, 0) == 0) {
			btn_account.setVisibility(View.GONE);
			btn_login.setVisibility(View.VISIBLE);
			text_coin.setText("尿币");
			text_checkin.setText("签到");
			return;
		}
		btn_account.setVisibility(View.VISIBLE);
		btn_login.setVisibility(View.GONE);
		
		if(Globe.isInstitutionalUser) {
			tv_member_manager.setText(R.string.institutional_member_manager);//机构用户
			mine_phone.setVisibility(View.VISIBLE);//机构用户显示电话
			// setOnClickListener makes a view clickable again, so this only holds because
			// onCreateView calls initListener before UpdateData reaches here.
			btn_account.setClickable(false);
			btn_scan.setVisibility(View.VISIBLE);
			btn_usercode.setVisibility(View.GONE);
		} else {
			tv_member_manager.setText(R.string.family_member_manager);//非机构用户
			mine_phone.setVisibility(View.GONE);//非机构用户隐藏电话
			btn_account.setClickable(true);
			btn_scan.setVisibility(View.GONE);
			btn_usercode.setVisibility(View.VISIBLE);
			
		}
		
		// Cached profile values show at once; the network replies overwrite them when they arrive.
		if (Globe.userModle != null) {
			mImageLoader.displayImage(NetRestClient.IMAGE_URL
					+ Globe.userModle.getHeadimgurl(), icon, options);
			account.setText(Globe.userModle.getNickname());
			mine_phone.setText(Globe.userModle.getMobile());

		}

	}

	/**
	 * initData runs first so the page reflects login state immediately; without a user model no
	 * request is sent. The two replies update the same views independently and may arrive in
	 * either order.
	 */
	private void UpdateData() {
		initData();
		if (Globe.userModle == null) {
			return;
		}
		
		getAppInfo();//查询机构信息
		
		
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext,
				NetRestClient.interface_family_index, params,
				new MyHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Status 0 means success; any other value shows the server's message
							// and leaves the labels as they were.
							int status = response.getInt("status");
							if (status != 0) {
								showToast(response.getString("message"));
								return;
							}

							JSONObject data = response.getJSONObject("data");
							
							// A fresh SignModle replaces the shared one on each refresh, so the
							// COIN broadcast handler and InitSign work on the latest figures.
							Globe.signModle = new SignModle();
							// Any non-zero signstate counts as already checked in today.
							boolean isCheckin = data.getInt("signstate") == 0 ? false : true;
							Globe.signModle.setCheck(isCheckin);
							Globe.signModle.setCheckin_days(data
									.getInt("signinday"));
							Globe.signModle.setCoins(data.getString("points"));
							text_coin.setText(Globe.signModle.getCoins());
							// 累计发放的尿币 history_coins
							Globe.history_coins = data.getInt("points_all");
							Globe.mLeavel  = data.getInt("level");
							// Only when checked in does the label show days, e.g. 7 gives "7天";
							// otherwise it keeps whatever text it had.
							if (Globe.signModle.isCheck()) {
								text_checkin.setText(Globe.signModle
										.getCheckin_days() + "天");
							}
							// getString and getInt throw when a key is missing, so a missing
							// family field skips the remaining profile updates and the redraw.
							// Globe.userModle is null again after a logout made while this reply was on its way.
							if(Globe.isInstitutionalUser ==false && Globe.userModle != null) {
							    // 非机构用户的头像，姓名，生日，性别
								Globe.userModle.setHeadimgurl(data.getString("family_headimgurl"));
								Globe.userModle.setNickname(data.getString("family_name"));
								Globe.userModle.setBirth(data.getString("family_birth"));
								Globe.userModle.setSex(data.getInt("family_sex"));
								Globe.userModle.setEmail(data.getString("email"));

								// The avatar address is the IMAGE_URL prefix followed by the path
								// from the reply.
								mImageLoader.displayImage(NetRestClient.IMAGE_URL
										+ data.getString("family_headimgurl"), icon, options);
								account.setText(data.getString("family_name"));
							} 

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		
		
	}

	/**
	 * Only institutional users fetch mechanism info; for others this returns without a request.
	 */
	private void getAppInfo() {
		if(Globe.isInstitutionalUser==false) {
			return;
		}

		RequestParams params = new RequestParams();
		NetRestClient.post(mContext, NetRestClient.interface_family_mechanisminfo, params,
				new MyLoadHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						
						if (CommonUtil.isSuccess(mContext, response) == false) {
							return;
						}
						JSONObject data;
						try {
							data = response.getJSONObject("data");
							// Each field is guarded by has(), so an absent key leaves the Globe or
							// model value unchanged instead of throwing and skipping the rest.
							if (data.has("app_type")) {
								Globe.app_type = data.getInt("app_type") ;
							}
							if (data.has("app_name")) {
								Globe.app_name = data.getString("app_name");
							}
							if (data.has("avatar") && Globe.userModle != null) {
								Globe.userModle.setHeadimgurl(data.getString("avatar"));
							}
							if (data.has("username") && Globe.userModle != null) {
								Globe.userModle.setNickname(data.getString("username"));
							}
							if (data.has("user_mobile") && Globe.userModle != null) {
								Globe.userModle.setMobile(data.getString("user_mobile"));
							}
							
							// The views are redrawn from the merged model, so values the reply did
							// not include still show their earlier content.
							if (Globe.userModle != null) {
								mImageLoader.displayImage(NetRestClient.IMAGE_URL + Globe.userModle.getHeadimgurl(), icon, options);
								account.setText(Globe.userModle.getNickname());
								mine_phone.setText(Globe.userModle.getMobile());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
	}

	/**
	 * 设置用户签到信息
	 */
	private void InitSign() {
		// Triggered by the check-in row; posts type "1" to the point-add endpoint and redraws
		// coins and days from the reply.
		RequestParams params = new RequestParams();
		params.put("type", "1");
		NetRestClient.post(mContext, NetRestClient.interface_point_add,
				params, new MyLoadHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						if (!CommonUtil.isSuccess(mContext, response)) {
							return;
						}

						try {
							JSONObject data = response.getJSONObject("data");
							int days = data.getInt("signinday");
							String coin = data.getString("allpoint");
							String status = data.getString("addpoint");
							
							// The response fields replace the days and coins of Globe.signModle and
							// mark it checked.
							Globe.signModle.setCheckin_days(days);
							Globe.signModle.setCoins(coin);
							Globe.signModle.setCheck(true);

							text_coin.setText(coin);
							text_checkin.setText(days + "天");
							text_checkin.setTextColor(getResources().getColor(R.color.blue_days));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
		});
	}

	/**
	 * Every row sends its taps to this fragment's onClick.
	 */
	private void initListener() {
		btn_leavel.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_account.setOnClickListener(this);
		btn_coin.setOnClickListener(this);
		btn_checkin.setOnClickListener(this);
		btn_msg.setOnClickListener(this);
		btn_address.setOnClickListener(this);
		btn_doctor.setOnClickListener(this);
		btn_grade.setOnClickListener(this);
		btn_person.setOnClickListener(this);
		btn_page.setOnClickListener(this);
		btn_indent.setOnClickListener(this);
		btn_collect.setOnClickListener(this);
		btn_download.setOnClickListener(this);
		btn_aboutus.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		mine_layout.setOnClickListener(this);
		btn_uniersal.setOnClickListener(this);
		btn_scan.setOnClickListener(this);
		btn_usercode.setOnClickListener(this);
		btn_store.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {		
		// 判断是否登陆
		int id = v.getId();
		// Only the listed ids require login; a logged-out tap on any other row, such as messages,
		// still proceeds. When logged in, mine_login and mine_loginlayout have no case below and
		// fall to default.
		if(!CommonUtil.isCheckLogin(mContext)
			   && (id == R.id.mine_account || id == R.id.mine_doctor || id == R.id.mine_person || id == R.id.mine_indent || id == R.id.mine_collect
			     || id == R.id.mine_scan || id == R.id.mine_usercode || id == R.id.mine_login || id == R.id.mine_loginlayout) ) {
		    	Intent i = new Intent(mContext,LoginActivity3.class) ;
		    	startActivity(i);
		        return;
		}
		
		// One Intent is filled by the switch: cases that break are launched by the single
		// startActivity at the end, while cases that return handle their own action.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_grade:
			CommonUtil.UpdateVer(mContext, true);
			return;
		
		case R.id.ll_store:
		    intent.setClass(mContext, StoreActivity.class);
			 break;
			
		case R.id.mine_account:
			// Globe.userid is checked again here, so a zero id opens login even if the login check
			// above passed.
			if (Globe.userid != 0)
				intent.setClass(mContext, AccountActivity.class);
			else
				intent.setClass(mContext, LoginActivity3.class);
			break;
		case R.id.mine_leavellayout:
			// The level page address travels in the intent's action; with history_coins 1200 and
			// mLeavel 3 it becomes Leavel_URL + "?points=1200&level=3".
			intent.setAction(NetRestClient.Leavel_URL+"?points="+Globe.history_coins+"&level="+Globe.mLeavel);
			intent.putExtra("title", "会员等级");
			intent.setClass(mContext, WebActivity.class);
			break;
		case R.id.mine_person:
			intent.setClass(mContext, PersonManageActivity.class);
			break;
		case R.id.mine_msg:
			intent.setClass(mContext, MsgNewsActivity.class);
			break;
		case R.id.mine_coin:
			intent.setClass(mContext, TaskActivity.class);
			break;
		case R.id.mine_checkin:
			InitSign();
			return;
		case R.id.mine_doctor:
			intent.setClass(mContext, DoctorWebActivity.class);
			// The address suffix is computed in int arithmetic: for uid 5 it is 88888 + 5 * 2 =
			// 88898.
			intent.setAction(NetRestClient.DOCTOR_URL + (88888 + Globe.userModle.getUid() * 2));
			break;
		case R.id.mine_page:
			intent.setClass(mContext, MyPageActivity.class);
			break;
		case R.id.mine_address:
			intent.setClass(mContext, AddressListActivity.class);
			break;
		case R.id.mine_universalCard:
			intent.setClass(mContext, UniversalActivity.class);
			break;
		case R.id.mine_collect:
			intent.setClass(mContext, CollectListActivity.class);
			break;
		case R.id.mine_download:
			// When CommonUtil.isFastClick reports true the tap is dropped, so a quick repeat does
			// not open the share dialog again.
			if(CommonUtil.isFastClick()) {
				return;
			}
			String url = "https://www.app-download.example/download" ;
			String title = "「尿大夫」在家就能做尿检，赶快下载吧～" ;
			CommonUtil.showShare(mContext,url,title);
			return;
		case R.id.mine_aboutus:
			intent.setClass(mContext, AboutUsActivity.class);
			break;
		case R.id.mine_setting:
			intent.setClass(mContext, SettingActivity.class);
			break;
		case R.id.mine_scan:
			// The scanner is started for a result under Globe.REQUEST_SCAN, so its reply comes
			// back through onActivityResult.
			if (CommonUtil.cameraIsCanUse()) {
				/*
				立即扫码
				 */
				startActivityForResult(new Intent(mContext, CaptureActivity.class), Globe.REQUEST_SCAN);
			} else {
				showToast("请在设置里允许打开相机");
			}
			return;
		case R.id.mine_usercode:
			intent.setClass(mContext, MyQrcodeActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
	// Only a REQUEST_SCAN reply with RESULT_OK is acted on; its "barCode" extra is looked up by
	// GetCodeInfo.
	case Globe.REQUEST_SCAN:
			if (resultCode == Activity.RESULT_OK) {
				String barCode = data.getStringExtra("barCode");
				int fmtCode = data.getIntExtra("fmtCode", 0);
				String fmtName = data.getStringExtra("fmtName");
				
				GetCodeInfo(barCode);
			}
			break;
		}
	}
	/**
	 * Posts the scanned code and builds a FamilyModle from whichever optional fields the reply
	 * carries, then branches on is_bind.
	 */
	private void GetCodeInfo(String code) {
		RequestParams params = new RequestParams();
		params.put("code", code);
		NetRestClient.post(mContext, NetRestClient.interface_barcode_codeinfo, params, new MyLoadHttpResponseHendler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					if (status != 0) {
						showToast(response.getString("message"));
						return;
					}
					JSONObject data = response.getJSONObject("data");
					FamilyModle fml = new FamilyModle();
					if(data.has("log_num")) {
						fml.setLogNum(data.getInt("log_num"));
					}
					if(data.has("family")){
						JSONObject family = data.getJSONObject("family");
						if(family.has("user_id")) {
							fml.setUid(family.getInt("user_id"));
						}
						if(family.has("family_id")) {
							fml.setFid(family.getInt("family_id"));
						}
						if(family.has("app_user_id")) {
							fml.setAppUserId(family.getInt("app_user_id"));
						}
						if(family.has("family_name")) {
							fml.setName(family.getString("family_name"));
						}
						if(family.has("family_mobile")) {
							fml.setMobile(family.getString("family_mobile"));
						}
						if(family.has("family_birth")) {
							fml.setBirth(family.getString("family_birth"));
						}
						if(family.has("family_sex")) {
							fml.setSex(family.getInt("family_sex"));
						}else {
							// A family entry without family_sex gets sex 2.
							fml.setSex(2);
						}
						if(family.has("family_height")) {
							fml.setHeight(family.getString("family_height"));
						}
						if(family.has("family_weight")) {
							fml.setWeight(family.getString("family_weight"));
						}
						if(family.has("family_headimgurl")) {
							fml.setIcon(family.getString("family_headimgurl"));
						}
					}
					// is_bind defaults to 0, so a reply without it goes to the add-person screen.
					int is_bind = 0;
					if(data.has("is_bind")) {
						is_bind = data.getInt("is_bind");
					}
					if(data.has("bar_code_type")) {
						int bar_code_type = data.getInt("bar_code_type");
					}
					if(data.has("content")) {
						fml.setUser_code_content(data.getString("content"));
					}
					// 0 opens PersonAddActivity with action "scan" and the filled model; any other
					// value first makes the scanned person the default through setDefault.
					if (is_bind == 0) {
						Intent intent = new Intent(mContext, PersonAddActivity.class);
						intent.setAction("scan");
						Bundle bundle = new Bundle();
						bundle.putSerializable("familymodle", fml);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						setDefault(fml);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts the person's fid and app user id; on success it records the model as
	 * Globe.defaultPersonModle, opens MemberDetailsActivity and broadcasts
	 * MainCheckFragment.Type_Broad_ResetDefault to receivers registered for that action.
	 */
	private void setDefault(final FamilyModle modle) {
		RequestParams params = new RequestParams();
		params.put(NetRestClient.param_fid, modle.getFid());
		params.put(NetRestClient.param_app_user_id, modle.getAppUserId());

		NetRestClient.post(mContext,
			NetRestClient.interface_family_setdefalut,
			params, new MyLoadHttpResponseHendler(mContext) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					if (!CommonUtil.isSuccess(mContext, response))
						return;
					Globe.defaultPersonModle = modle;//设置为主账户
					Intent intent = new Intent(mContext, MemberDetailsActivity.class);
					intent.setAction("scan");
					Bundle bundle = new Bundle();
					bundle.putSerializable("familymodle", modle);
					intent.putExtras(bundle);
					startActivity(intent);
					Intent intentRefresh = new Intent();
					intentRefresh.setAction(MainCheckFragment.Type_Broad_ResetDefault);
					mContext.sendBroadcast(intentRefresh);
				}
			});
	}
	
	private void InitBroad() {

		// onCreateView calls this every time, and a non-null resultCast means the receiver is
		// already registered, so it is not registered twice.
		if (resultCast != null) {
			return;
		}
		resultCast = new updateResult();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Type_Broad_ADD);
		filter.addAction(Type_Broad_COIN);
		filter.addAction(Type_Broad_RESTART);
		// Registration is on the activity context, so the receiver keeps getting broadcasts while
		// the view is detached, until onDestroy.
		mContext.registerReceiver(resultCast, filter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering and then clearing the field lets a later InitBroad register afresh.
		if (resultCast != null)
			mContext.unregisterReceiver(resultCast);
		resultCast = null;
	}

	/**
	 * Non-null exactly while the receiver is registered; InitBroad and onDestroy rely on this.
	 */
	public updateResult resultCast;

	/**
	 * As an inner class it can call UpdateData and reach the enclosing fragment's views and
	 * resources.
	 */
	class updateResult extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// 按广播类型刷新界面
			if (Type_Broad_ADD.equals(action)) {
				UpdateData();
			} else if (Type_Broad_COIN.equals(action)) {
				// Reads Globe.signModle as it stands, with no request, and shows the days with the
				// blue days colour.
				text_coin.setText(Globe.signModle.getCoins());
				text_checkin.setText(Globe.signModle.getCheckin_days() + "天");
				text_checkin
						.setTextColor(getResources().getColor(R.color.blue_days));
			} else if (Type_Broad_RESTART.equals(action)) {
				// RESTART is handled the same as ADD: a full reload of login state, profile and
				// sign figures.
				UpdateData();
			}
		}
	}

}

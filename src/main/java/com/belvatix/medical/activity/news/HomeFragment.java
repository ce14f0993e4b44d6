/*
 * Shows the home screen of checks: a grid of test projects fetched from the server, tiles that
 * open scanners, web pages, chat and other screens, and a drop-down for choosing the default
 * family profile. Views and pop-ups are built once in onCreateView, and the project list loads 200
 * ms later through initData. Two broadcast actions registered in initBroad trigger a reload: one
 * reloads the projects, the other reloads the family profiles. Choosing a profile in the drop-down
 * posts the choice, updates Globe.defaultPersonModle and then reloads the projects. projectList is
 * the single store behind the grid adapter and the item click handler, so positions in both refer
 * to the same entries.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.BaseFragment;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.LotteryActivity;
import com.belvatix.medical.activity.OVWebActivity;
import com.belvatix.medical.activity.PermissionActivity;
import com.belvatix.medical.activity.PersonAddActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.ResultActivity;
import com.belvatix.medical.activity.TipsListActivity;
import com.belvatix.medical.activity.UseHelpActivity;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.adapter.PersonAdapter;
import com.belvatix.medical.emoji.WeiXinChatActivity;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.ProjectModle;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DemoHelper;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.belvatix.medical.emoji.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private Activity mContext;
	/**
	 * Action strings for broadcasts that refresh this screen; other screens can send them to make
	 * it reload projects or family profiles.
	 */
	public static String Type_Broad_ADD = "Fragment_Home";
	public static String Type_Broad_Person = "Fragment_Home_Person";
	/**
	 * Holds the registered receiver; when it is non-null, initBroad does nothing, so the receiver
	 * is registered once per fragment instance.
	 */
	updateResult resultCast;

	private LinearLayout check_11, check_14, check_preg, check_ov;
	private ArrayList<ProjectModle> projectList;
	private ExpandGridView resultView;
	private RelativeLayout layout_kefu, layout_teach;
	private LinearLayout layout_person, layout_lottrty, layout_invate, layout_doctor, layout_tips,
			layout_freshperson, layout_taskgift;
	private TextView headTitle;
	private PopupWindow window;
	PopupWindow _pop;
	/**
	 * Keyed by family fid; changeone keeps at most one entry, the current default. The same map is
	 * passed to each new PersonAdapter.
	 */
	private Map<Integer, String> isDefault;
	private ListView mPersonList;
	private PersonAdapter personAdapter;
	private LinearLayout add_layout;
	private View tempView;
	/**
	 * Same attributes object as the host window, changed to dim the screen behind the first-visit
	 * dialog and restored when it is dismissed.
	 */
	WindowManager.LayoutParams lp;
	private ProAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// The inflated view is kept across view re-creation, so views, pop-ups and the delayed
		// load are set up only on the first call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.new_checkactivity, null);
			mImageLoader = ImageLoader.getInstance();
			options = ImageUtils.initImageOptions(options);
			initView();
			initPopuWindow();
			initDialog();
			// The first project load runs 200 ms after the view is built, not inside onCreateView.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initData();
				}
			}, 200);
		}
		// Runs on every view creation; the null check inside keeps repeat calls from registering a
		// second receiver.
		initBroad();
		// A reused rootView may still be attached to the container from an earlier view; it has to
		// be detached before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initDialog() {
		lp = mContext.getWindow().getAttributes();
		LayoutInflater inflater = mContext.getLayoutInflater();
		View view = inflater.inflate(R.layout.img_inqurey, null);
		_pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable but not dismissed by outside touches. The dismiss listener sets alpha back to
		// 1 so the host window is not left dimmed.
		_pop.setOutsideTouchable(false);
		_pop.setFocusable(true);
		_pop.setAnimationStyle(R.style.popwindow_fade);
		_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				mContext.getWindow().setAttributes(lp);
			}
		});
	}

	private void initView() {
		headTitle = (TextView) rootView.findViewById(R.id.head_title);
		layout_person = (LinearLayout) rootView.findViewById(R.id.head_title_layout);
		resultView = (ExpandGridView) rootView.findViewById(R.id.check_list);
		projectList = new ArrayList<ProjectModle>();
		mAdapter = new ProAdapter();
		resultView.setAdapter(mAdapter);
		resultView.setOnItemClickListener(itemClickListener);

		layout_kefu = (RelativeLayout) rootView.findViewById(R.id.home_kefu);
		layout_teach = (RelativeLayout) rootView.findViewById(R.id.home_teach);
		layout_lottrty = (LinearLayout) rootView.findViewById(R.id.home_lottrty);
		layout_invate = (LinearLayout) rootView.findViewById(R.id.home_invate);
		layout_doctor = (LinearLayout) rootView.findViewById(R.id.home_doctor);
		layout_tips = (LinearLayout) rootView.findViewById(R.id.home_tips);
		layout_freshperson = (LinearLayout) rootView.findViewById(R.id.home_freshperson);
		layout_taskgift = (LinearLayout) rootView.findViewById(R.id.home_taskgift);

		check_11 = (LinearLayout) rootView.findViewById(R.id.check_11);
		check_14 = (LinearLayout) rootView.findViewById(R.id.check_14);
		check_ov = (LinearLayout) rootView.findViewById(R.id.check_ov);
		check_preg = (LinearLayout) rootView.findViewById(R.id.check_preg);

		// Every tile, the header and the popup's add button share onClick, which branches on the
		// view id.
		layout_person.setOnClickListener(this);
		check_11.setOnClickListener(this);
		check_14.setOnClickListener(this);
		check_preg.setOnClickListener(this);
		check_ov.setOnClickListener(this);
		layout_kefu.setOnClickListener(this);
		layout_teach.setOnClickListener(this);
		layout_invate.setOnClickListener(this);
		layout_lottrty.setOnClickListener(this);
		layout_doctor.setOnClickListener(this);
		layout_tips.setOnClickListener(this);
		layout_freshperson.setOnClickListener(this);
		layout_taskgift.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click, including the header drop-down and the add button, first requires login;
		// otherwise only the login screen opens.
		if (!CommonUtil.isCheckLogin(mContext)) {
			startActivity(new Intent(mContext, LoginActivity3.class));
			return;
		}
		final Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_title_layout:
			// Returns instead of breaking, so no activity starts after the drop-down opens.
			window.showAsDropDown(v);
			return;
		case R.id.check_11:
			// Each of the four scan tiles sends its own action string ("1" to "4") to
			// ScanActivity. If the camera cannot be used, the permission screen opens with a fade
			// and the method returns.
			if (CommonUtil.cameraIsCanUse()) {
				StatService.onEvent(mContext, "1002", "eventLabel", 1);
				intent.setAction("1");
				intent.setClass(mContext, ScanActivity.class);
			} else {
				startActivity(new Intent(mContext, PermissionActivity.class));
				mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				return;
			}
			break;
		case R.id.check_14:
			if (CommonUtil.cameraIsCanUse()) {
				intent.setAction("2");
				intent.setClass(mContext, ScanActivity.class);
				StatService.onEvent(mContext, "1003", "eventLabel", 1);
			} else {
				startActivity(new Intent(mContext, PermissionActivity.class));
				mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				return;
			}
			break;
		case R.id.check_ov:
			if (CommonUtil.cameraIsCanUse()) {
				intent.setAction("3");
				intent.setClass(mContext, ScanActivity.class);
				StatService.onEvent(mContext, "1004", "eventLabel", 1);
			} else {
				startActivity(new Intent(mContext, PermissionActivity.class));
				mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				return;
			}
			break;
		case R.id.check_preg:
			if (CommonUtil.cameraIsCanUse()) {
				intent.setAction("4");
				intent.setClass(mContext, ScanActivity.class);
				StatService.onEvent(mContext, "1005", "eventLabel", 1);
			} else {
				startActivity(new Intent(mContext, PermissionActivity.class));
				mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				return;
			}
			break;
		case R.id.home_kefu:
			// The analytics event is skipped for a fast repeat click, but kefu still runs each
			// time.
			if (!CommonUtil.isFastClick())
				StatService.onEvent(mContext, "1007", "eventLabel", 1);
			kefu();
			return;
		case R.id.home_teach:
			intent.setClass(mContext, WebActivity.class);
			intent.putExtra("hide_head", "yes");
			// The general request parameters are appended to the course URL, which travels as the
			// intent action.
			intent.setAction(NetRestClient.webCourseUrl + Globe.GetGeneralRequestParams());
			StatService.onEvent(mContext, "1006", "eventLabel", 1);
			break;
		case R.id.home_lottrty:
			StatService.onEvent(mContext, "1013", "eventLabel", 1);
			intent.setClass(mContext, LotteryActivity.class);
			break;
		case R.id.home_taskgift:
			intent.setClass(mContext, WeiXinChatActivity.class);
			break;
		case R.id.home_invate:
			StatService.onEvent(mContext, "1014", "eventLabel", 1);
			intent.setClass(mContext, NorWebActivity.class);
			intent.setAction(NetRestClient.Invate_Url + Globe.usertoken);
			intent.putExtra("title", "邀请有礼");
			break;
		case R.id.home_doctor:
			StatService.onEvent(mContext, "1015", "eventLabel", 1);
			// The flag is stored per user id. On the first visit the screen is dimmed to 0.4, the
			// dialog shows for 3 seconds, then the flag is cleared and the web page opens. That
			// delayed path sets no title extra, unlike the path below.
			if ((SharedPrefsUtil.getFirstEnter(mContext, "DXY" + Globe.userid, true))) {
				// 首次进入显示对话框
				lp.alpha = 0.4f;
				mContext.getWindow().setAttributes(lp);
				_pop.showAtLocation(v, Gravity.CENTER, 0, 0);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						SharedPrefsUtil.putFirstEnter(mContext, "DXY" + Globe.userid, false);
						_pop.dismiss();
						// intent is the final local captured from onClick, filled in only when the
						// delay ends.
						intent.setClass(mContext, NorWebActivity.class);
						intent.setAction(NetRestClient.DXY_Url + Globe.usertoken + "&type=1");
						// the user may have left the screen in these three seconds
						if (isAdded()) startActivity(intent);
					}
				}, 3000);
				return;
			}
			intent.setClass(mContext, NorWebActivity.class);
			intent.setAction(NetRestClient.DXY_Url + Globe.usertoken + "&type=1");
			intent.putExtra("title", "在线问医生");
			break;
		case R.id.home_tips:
			StatService.onEvent(mContext, "1016", "eventLabel", 1);
			intent.setClass(mContext, TipsListActivity.class);
			break;
		case R.id.home_freshperson:
			intent.setClass(mContext, UseHelpActivity.class);
			break;
		// This id is the add button inside the person pop-up, which also routes its clicks here.
		case R.id.window_add_btn:
			StatService.onEvent(mContext, "1054", "eventLabel", 1);
			intent.setClass(mContext, PersonAddActivity.class);
			break;
		}
		// Reached only by cases that break; cases that return have already handled the click
		// themselves.
		startActivity(intent);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!CommonUtil.isCheckLogin(mContext)) {
				showToast("您还未登录，请先登录");
				startActivity(new Intent(mContext, LoginActivity3.class));
				return;
			}
			Intent intent = new Intent();
			// The project id becomes the action string. For example, id 4 gives "4", which is then
			// replaced by OV_URL and opens OVWebActivity. Ids 3 and 4 go to web pages, and every
			// other id goes to ResultActivity with the project name as title.
			String action = projectList.get(position).getId() + "";
			intent.setAction(action);
			if ("4".equals(action)) {
				StatService.onEvent(mContext, "1011", "eventLabel", 1);
				intent.setAction(NetRestClient.OV_URL);
				intent.setClass(mContext, OVWebActivity.class);
			} else if ("3".equals(action)) {
				intent.setAction(NetRestClient.PregnantUrl);
				intent.setClass(mContext, OVWebActivity.class);
			} else if ("2".equals(action)) {
				StatService.onEvent(mContext, "1009", "eventLabel", 1);
				intent.putExtra("title", projectList.get(position).getProject_name());
				intent.setAction(action);
				intent.setClass(mContext, ResultActivity.class);
			} else {
				StatService.onEvent(mContext, "1008", "eventLabel", 1);
				intent.putExtra("title", projectList.get(position).getProject_name());
				intent.setAction(action);
				intent.setClass(mContext, ResultActivity.class);
			}
			startActivity(intent);
		}
	};

	/**
	 * 头部选择个人
	 */
	private void initPopuWindow() {
		// Builds the header drop-down once: 160 dp wide, a third of the window height, listing
		// Globe.familyLists with an add button below.
		tempView = mContext.getLayoutInflater().inflate(R.layout.window_select_person, null);
		window = new PopupWindow(tempView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 宽度
		window.setWidth(DensityUtil.dip2px(mContext, 160));
		// 高度
		window.setHeight(CommonUtil.getWindowsHight(mContext) / 3);
		// A transparent background is set along with outside touch so a tap outside closes the
		// drop-down.
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.popwindow_fade);
		add_layout = (LinearLayout) tempView.findViewById(R.id.window_add_btn);
		add_layout.setOnClickListener(this);

		isDefault = new HashMap<Integer, String>();
		// The adapter reads Globe.familyLists directly, so the list must be changed in place to
		// stay in step; getFamily and changeone replace the adapter after each change anyway.
		personAdapter = new PersonAdapter(mContext, Globe.familyLists, isDefault);
		mPersonList = (ListView) tempView.findViewById(R.id.window_listView);
		mPersonList.setAdapter(personAdapter);
		mPersonList.setOnItemClickListener(selectPersonListener);
	}

	/**
	 * 选择个人列表的点击事件
	 */
	AdapterView.OnItemClickListener selectPersonListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			changeone(position);
		}
	};

	/**
	 * 更改默认档案
	 */
	private void changeone(final int pos) {
		// Sends the fid of the chosen row. Only after a response that CommonUtil accepts are the
		// selection map, the global default, the adapter and the project grid updated; on a
		// rejected response nothing local changes.
		RequestParams params = new RequestParams();
		params.put(NetRestClient.param_fid, Globe.familyLists.get(pos).getFid());
		NetRestClient.post(mContext, NetRestClient.interface_family_setdefalut, params,
				new MyLoadHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (!CommonUtil.isSuccess(mContext, response)) {
							return;
						}
						// Clearing first keeps a single marked default. For example, choosing
						// position 2 leaves only the fid of familyLists[2] in the map.
						isDefault.clear();
						isDefault.put(Globe.familyLists.get(pos).getFid(), "str");
						Globe.defaultPersonModle = Globe.familyLists.get(pos);
						personAdapter = new PersonAdapter(mContext, Globe.familyLists, isDefault);
						mPersonList.setAdapter(personAdapter);
						window.dismiss();
						initData();
					}
				});
	}

	private void initData() {
		RequestParams params = new RequestParams();
		// The token is sent only when logged in, so logged-out users still get a project list.
		if (CommonUtil.isCheckLogin(mContext)) {
			params.put(NetRestClient.param_usertoken, Globe.usertoken);
		}
		NetRestClient.post4(mContext, NetRestClient.interface_project_get, params,
				new MyHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("Tag", response.toString());
						JSONArray jsonArray;
						try {
							// If data or project_data is missing, the exception is caught before
							// the list is cleared, so the old grid stays. If an entry is missing a
							// field, the entries parsed before it remain.
							jsonArray = response.getJSONObject("data").getJSONArray("project_data");
							projectList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								ProjectModle pro = new ProjectModle();
								pro.setId(object.getInt("project_id"));
								pro.setDesc(object.getString("desc"));
								pro.setProject_name(object.getString("project_name"));
								pro.setImg(object.getString("img"));
								projectList.add(pro);
							}
							// The adapter is set again before notifying, so the grid redraws with
							// the refilled list.
							resultView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							if (CommonUtil.isCheckLogin(mContext)) {
								headTitle.setText(Globe.defaultPersonModle.getName());
							} else {
								headTitle.setText("未登录");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		// Sets the header right away, without waiting for the response; the success callback sets
		// it again.
		if (!CommonUtil.isCheckLogin(mContext)) {
			headTitle.setText("未登录");
		} else {
			headTitle.setText(Globe.defaultPersonModle.getName());
		}
	}

	/**
	 * 创建碎片实例
	 */
	public static HomeFragment newInstance(String param) {
		// Stores the given string under "ARGS" in the arguments bundle.
		Bundle args = new Bundle();
		args.putString("ARGS", param);
		HomeFragment fragment = new HomeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 调取客户服务
	 */
	private void kefu() {
		// If the chat client already holds a login, the chat opens at once. Otherwise it logs in
		// with an account name built from the user id (uid 10 gives 88888 + 20 = "88908"). On
		// success the chat opens; on error code 204 an account is registered and the chat is not
		// opened, and other errors are only logged.
		ChatClient instance = ChatClient.getInstance();
		if (instance.isLoggedInBefore()) {
			DemoHelper.toChatActivity(mContext);
		} else {
			instance.login((88888 + Globe.userModle.getUid() * 2) + "", SafeUtils.getMD5("123456"),
					new Callback() {
						@Override
						public void onSuccess() {
							Log.e("Tag", "登录成功");
							DemoHelper.toChatActivity(mContext);
						}

						@Override
						public void onError(int code, String error) {
							Log.e("Tag", "登录失败:" + code + error);
							if (204 == code) {
								DemoHelper.registerAccount();// 没有注册过，注册账号
								return;
							}
						}

						@Override
						public void onProgress(int progress, String status) {

						}
					});
		}
	}

	/**
	 * Grid adapter backed by projectList; count, items and ids follow that list by position.
	 */
	class ProAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return projectList.size();
		}

		@Override
		public ProjectModle getItem(int position) {
			return projectList.get(position);
		}

		@Override
		public long getItemId(int pos) {
			// The position is used as the row id; the project id is read from projectList in the
			// click handler.
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// A new row is inflated on every call; the recycled view passed in is not reused.
			view = mContext.getLayoutInflater().inflate(R.layout.item_new_checkbtn, null);
			ProjectModle project = projectList.get(pos);
			TextView name = (TextView) view.findViewById(R.id.item_check_text);
			TextView desc = (TextView) view.findViewById(R.id.item_check_desc);
			ImageView image = (ImageView) view.findViewById(R.id.item_check_img);
			name.setText(project.getProject_name());
			desc.setText(project.getDesc());
			// The image loads asynchronously with the options set up in onCreateView.
			mImageLoader.displayImage(project.getImg(), image, options);
			return view;
		}
	}

	private void initBroad() {
		// 视图重建时不重复注册
		if (resultCast != null) {
			return;
		}
		resultCast = new updateResult();
		// One receiver handles both refresh actions; updateResult picks the work by action.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Type_Broad_ADD);
		intentFilter.addAction(Type_Broad_Person);
		mContext.registerReceiver(resultCast, intentFilter);
	}

	/**
	 * 获取个人档案信息
	 */
	private void getFamily() {
		// Sends an empty parameter set and replaces the contents of the shared Globe.familyLists
		// in place, so other holders of that list see the new entries. The header shows
		// Globe.defaultPersonModle's name, which this callback does not change itself.
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext, NetRestClient.interface_family_getsfamily, params,
				new MyHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("PERSON", response.toString());
						Globe.familyLists.clear();
						Globe.familyLists.addAll(AnalysisJsonUtils.getHomeFamily(mContext, response));
						headTitle.setText(Globe.defaultPersonModle.getName());
						personAdapter = new PersonAdapter(mContext, Globe.familyLists, isDefault);
						mPersonList.setAdapter(personAdapter);
						personAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (resultCast != null)
			mContext.unregisterReceiver(resultCast);
	}

	/**
	 * Any other action is ignored. initData reloads the project grid, and getFamily reloads the
	 * profile list.
	 */
	class updateResult extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Type_Broad_ADD.equals(action)) {
				initData();
			} else if (Type_Broad_Person.equals(action)) {
				getFamily();
			}
		}
	}
}

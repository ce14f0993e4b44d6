/*
 * Shows a pull-to-refresh list of member records (FamilyModle) where the user can add, open,
 * delete or mark one member as default, and, for institutional users, filter, search and scan a
 * code to look up a member. Globe.isInstitutionalUser picks the data path: institutional users get
 * paged, filtered fetches through getInstitutionalUserLst, and other users get one unpaged fetch
 * through getPersonalUserLst. Both fill the shared modles list, which personAdapter renders, and
 * the isDefault map, which decides which row's checkbox is ticked. Set-default and delete requests
 * update modles, isDefault and Globe.defaultPersonModle on success, then broadcast
 * MainCheckFragment.Type_Broad_Person. A RESULT_OK return from another screen, or a
 * Type_Broad_ReSearchPerson broadcast, reloads the list from page one.
 */
package com.belvatix.medical.activity;

import com.belvatix.medical.activity.news.LoadingActivity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.SwipeMenu;
import com.handmark.pulltorefresh.library.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.SwipeMenuItem;
import com.handmark.pulltorefresh.library.SwipeMenuListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.news.MainCheckFragment;
import com.belvatix.medical.activity.news.MemberDetailsActivity;
import com.belvatix.medical.activity.news.MemberSettingActivity;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;
import com.belvatix.medical.widget.ClearEditText;
import com.zxingsimplify.Activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonManageActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView right_img;
	private TextView right_btn_text;
	private ImageView setting_img;
	private LinearLayout right_btn;
	private PullToRefreshSwipeListView mPullRefreshListView;
	/**
	 * The adapter reads the modles field on every getCount/getItem call, so it sees the list
	 * whether it was appended page by page or replaced wholesale by getPersonalUserLst.
	 */
	personAdapter adapter;
	List<FamilyModle> modles;
	private LinearLayout tj_btn;
	private View emptyView;

	private View institutional_person_management;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		if (Globe.isInstitutionalUser){
			setHeadTitle(getResources().getString(R.string.institutional_member_manager));
		}else {
			setHeadTitle(getResources().getString(R.string.family_member_manager));
		}
		setBackListener();
		// The loader and options must exist before InitView binds the adapter, because getView
		// uses both to draw each avatar.
		mImageLoader = ImageLoader.getInstance();
		options = ImageUtils.initImageOptionsNotRound(options);
		InitView();
		InitBroad();
		// Must run after InitView, which assigns tv_filter; calling it earlier would dereference a
		// null view.
		setFilterTips();
		setTranslucentStatus(mContext);
	}
	private ClearEditText et_search;
	private TextView tv_search_person;
	private void InitView()
	{
		// Created before the first fetch because both fetch callbacks and getView read this map.
		isDefault = new HashMap<Integer, String>();
		modles = new ArrayList<FamilyModle>();
		tj_btn = (LinearLayout) findViewById(R.id.create_person);
		right_btn = (LinearLayout) findViewById(R.id.right_btn);

		right_img = (ImageView) findViewById(R.id.right_btn_img);
		right_btn_text = (TextView) findViewById(R.id.right_btn_text);
		// The scan icon opens the barcode scanner; it stays visible only for institutional users.
		right_img.setImageDrawable(getResources().getDrawable(R.drawable.btn_scan));
		right_img.setOnClickListener(clickScanListener);
		if (!Globe.isInstitutionalUser){
			right_img.setVisibility(View.GONE);
		}
		right_btn_text.setVisibility(View.VISIBLE);
		// The "+" text acts as an add button: clickListener opens PersonAddActivity. The bottom
		// margin of 12 shifts the large glyph upward.
		right_btn_text.setText("+");
		right_btn_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		LinearLayout.LayoutParams textParam2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textParam2.setMargins(0, 0, 0, 12);
		right_btn_text.setLayoutParams(textParam2);
		right_btn_text.setOnClickListener(clickListener);

		tj_btn.setOnClickListener(clickListener);
		tv_add_person = (TextView) findViewById(R.id.tv_add_person);
		tv_add_person.setOnClickListener(clickListener);
		et_search = (ClearEditText) findViewById(R.id.et_search);
		setting_img = (ImageView) findViewById(R.id.setting);
		tv_filter = (TextView) findViewById(R.id.tv_filter);
		ViewGroup.LayoutParams layoutParams = et_search.getLayoutParams();
		// Sizes the search box to the window width minus 60dp, leaving that space beside it in the
		// header row.
		layoutParams.width = CommonUtil.getWindowsWidth(mContext) - DensityUtil.dip2px(mContext, 60);
		et_search.setLayoutParams(layoutParams);

		ViewGroup.LayoutParams right_img_layoutParams = right_img.getLayoutParams();
		right_img_layoutParams.width = DensityUtil.dip2px(mContext, 42);
		right_img_layoutParams.height = DensityUtil.dip2px(mContext, 42);
		right_img.setLayoutParams(right_img_layoutParams);

		institutional_person_management = findViewById(R.id.institutional_person_management);

		if (!Globe.isInstitutionalUser){
			institutional_person_management.setVisibility(View.GONE);
		}

		tv_search_person = (TextView) findViewById(R.id.tv_search_person);
		tv_search_person.setOnClickListener(searchClickListener);
		setting_img.setOnClickListener(this);
		emptyView = (View) findViewById(R.id.emptyView);
		mPullRefreshListView = (PullToRefreshSwipeListView) findViewById(R.id.pull_to_refresh_list);

		// Only institutional users get refresh handlers. A pull-down resets to page 1 so the
		// response replaces the list. A pull-up fetches curPage, which the last successful
		// response already advanced.
		if (Globe.isInstitutionalUser){
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
					// The fetch starts after a one-second delay. onRefreshComplete runs as soon as
					// the request is sent, so the refresh indicator hides without waiting for the
					// response.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							curPage = 1;
							getInstitutionalUserLst();
							mPullRefreshListView.onRefreshComplete();
						}
					}, 1000);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getInstitutionalUserLst();
							mPullRefreshListView.onRefreshComplete();
						}
					}, 1000);
				}
			});
			// BOTH enables pull-up paging. The response handler drops back to PULL_FROM_START once
			// the server reports no more data.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		adapter = new personAdapter(this);

		mPullRefreshListView.setAdapter(adapter);
		// The adapter doubles as the swipe-menu click handler, so the menu indices built by
		// creator must match the cases in onMenuItemClick.
		mPullRefreshListView.getRefreshableView().setOnMenuItemClickListener(adapter);
		mPullRefreshListView.getRefreshableView().setMenuCreator(creator);
		mPullRefreshListView.setOnItemClickListener(onItemClickListener);
		if (Globe.isInstitutionalUser){
			getInstitutionalUserLst();
		}else {
			getPersonalUserLst();
		}

	}

	/**
	 * The filter hint appears only for institutional users, and only when a date condition or a
	 * check-state condition is set in Globe.memberSearchModle.
	 */
	private void setFilterTips(){
		if (Globe.isInstitutionalUser){
			if (Globe.memberSearchModle.getDateCondition() != 0 ||
					Globe.memberSearchModle.getIsChecked() != 0){
				tv_filter.setVisibility(View.VISIBLE);
			}else{
				tv_filter.setVisibility(View.GONE);
			}
		}else{
			tv_filter.setVisibility(View.GONE);
		}

	}

	private TextView tv_filter;

	private TextView tv_add_person;

	/**
	 * A search restarts at page 1 so the response clears modles instead of appending to it.
	 */
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			curPage = 1;
			getInstitutionalUserLst();
		}
	};

	/**
	 * Converts dp to pixels with the display metrics, e.g. 90dp at density 2.0 gives 180px.
	 */
	private int dp2px(int dp)
	{
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Builds a row's swipe menu from the row's view type. onMenuItemClick handles only indices 0
	 * and 1.
	 */
	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu)
		{
			switch (menu.getViewType())
			{
				case 0:
					createMenu1(menu);
					break;
				case 1:
					createMenu2(menu);
					break;
				case 2:
					createMenu3(menu);
					break;
			}
		}

		// Index 0 is the set-default action and index 1 is the delete action, matching cases 0 and
		// 1 of onMenuItemClick. Each button is 90dp wide.
		private void createMenu1(SwipeMenu menu)
		{
			SwipeMenuItem item1 = new SwipeMenuItem(PersonManageActivity.this);
			item1.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
			item1.setWidth(dp2px(90));
			item1.setTitle("设为默认");
			item1.setTitleColor(R.color.black);
			item1.setTitleSize(16);
			menu.addMenuItem(item1);
			SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
			item2.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
			item2.setWidth(dp2px(90));
			item2.setTitle("删除");
			item2.setTitleColor(R.color.black);
			item2.setTitleSize(16);
			menu.addMenuItem(item2);
		}

		// Three buttons of 90dp each; only the first two indices have a handler in
		// onMenuItemClick.
		private void createMenu2(SwipeMenu menu)
		{
			SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
			item1.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
			item1.setWidth(dp2px(90));
			item1.setTitle("Open");
			item1.setTitleSize(18);
			item1.setTitleColor(Color.WHITE);
			menu.addMenuItem(item1);
			SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
			item2.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			item2.setWidth(dp2px(90));
			item2.setIcon(R.drawable.ic_delete);
			menu.addMenuItem(item2);
			SwipeMenuItem item3 = new SwipeMenuItem(PersonManageActivity.this);
			item3.setBackground(new ColorDrawable(Color.rgb(0xE5, 0xE0, 0x3F)));
			item3.setWidth(dp2px(90));
			item3.setIcon(R.drawable.ic_action_important);
			menu.addMenuItem(item3);
		}

		// Two 90dp icon buttons at indices 0 and 1, which onMenuItemClick treats as set-default
		// and delete.
		private void createMenu3(SwipeMenu menu)
		{
			SwipeMenuItem item1 = new SwipeMenuItem(PersonManageActivity.this);
			item1.setBackground(new ColorDrawable(Color.rgb(0x30, 0xB1, 0xF5)));
			item1.setWidth(dp2px(90));
			item1.setIcon(R.drawable.ic_action_about);
			menu.addMenuItem(item1);
			SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
			item2.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
			item2.setWidth(dp2px(90));
			item2.setIcon(R.drawable.ic_action_share);
			menu.addMenuItem(item2);
		}
	};

	/**
	 * 1-based page number passed to buildUrl. Every fresh load resets it to 1, and it advances
	 * only after a page with non-"null" data arrives.
	 */
	private int curPage = 1;


	/**
	 * Does nothing for personal users. Otherwise it passes the current search text, or an empty
	 * string when there is none, to the overload that builds the request.
	 */
	private void getInstitutionalUserLst() {
		if (!Globe.isInstitutionalUser){
			return;
		}
		if (et_search != null) {
			if (et_search.getText().length() > 0) {
				getInstitutionalUserLst(et_search.getText().toString());
			} else {
				getInstitutionalUserLst("");
			}
		}else{
			getInstitutionalUserLst("");
		}
	}

	/**
	 * Builds the filter parameters. The keyword is sent only for non-empty text. Dates are sent
	 * only when dateCondition > 0 and the date string is longer than one character. is_check is
	 * sent as isChecked - 1 when isChecked > 0, so 1 sends 0, 2 sends 1, and 0 sends nothing.
	 */
	private void getInstitutionalUserLst(String searchText){
		RequestParams params = new RequestParams();
		if (null != searchText && searchText.length()>0){
			params.put("keyword", et_search.getText().toString());
		}
		if (Globe.memberSearchModle.getDateCondition() > 0){
			if (Globe.memberSearchModle.getStartDate().length() >1){
				params.put("start_time", Globe.memberSearchModle.getStartDate());
			}
			if (Globe.memberSearchModle.getEndDate().length() > 1){
				params.put("end_time", Globe.memberSearchModle.getEndDate());
			}
		}
		if (Globe.memberSearchModle.getIsChecked() > 0){
			params.put("is_check", Globe.memberSearchModle.getIsChecked() - 1);
		}
		NetRestClient.post(PersonManageActivity.this, buildUrl(curPage, NetRestClient.interface_family_getmechanismlist), params, new MyLoadHttpResponseHendler(PersonManageActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("TAG", "member list response");
				if (!CommonUtil.isSuccess(PersonManageActivity.this, response)) {
					return;
				}
				try {
					// Page 1 clears the list first, so refresh, search and filter results replace
					// rows rather than append to them.
					if (curPage == 1) {
						modles.clear();
					}
					// A literal "null" data value means no rows. The list is redrawn (empty when
					// this was page 1), pull-up is disabled, and curPage is not advanced.
					String data = response.getString("data");
					if ("null".equals(data)) {
						adapter.notifyDataSetChanged();
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						return;
					} else {
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					// The page is counted before parsing. If a JSONException interrupts the array,
					// the rows already added stay and the next pull-up asks for the following
					// page.
					curPage++;
					JSONArray jsonArray = response.getJSONArray("data");
					for (int i=0; i<jsonArray.length();i++){
						FamilyModle model = new FamilyModle();
						JSONObject itemObject = jsonArray.getJSONObject(i);
						model.setName(itemObject.getString("family_name"));
						model.setIcon(itemObject.getString("family_headimgurl"));
						model.setFid(itemObject.getInt("family_id"));
						model.setIsDefault(itemObject.getInt("family_default"));
						model.setMobile(itemObject.getString("family_mobile"));
						model.setBirth(itemObject.getString("family_birth"));
						// A "null" family_sex falls back to 2, because getInt would throw on that
						// string.
						if (!"null".equals(itemObject.getString("family_sex"))) {
							model.setSex(itemObject.getInt("family_sex"));
						} else {
							model.setSex(2);
						}

						model.setHeight(itemObject.getString("family_height"));
						model.setWeight(itemObject.getString("family_weight"));
						model.setIsUser(itemObject.getInt("family_isuser"));

						// log_num, content, user_id and app_user_id are optional keys; the model
						// keeps its defaults when they are absent.
						if (itemObject.has("log_num")){
							model.setLogNum(itemObject.getInt("log_num"));
						}
						if (itemObject.has("content")){
							model.setUser_code_content(itemObject.getString("content"));
						}
						model.setAppId(itemObject.getInt("app_id"));
						if(itemObject.has("user_id")){
							model.setUid(itemObject.getInt("user_id"));
						}
						if (itemObject.has("app_user_id")){
							model.setAppUserId(itemObject.getInt("app_user_id"));
						}

						// A row flagged family_default == 1 becomes Globe.defaultPersonModle and
						// the only key in isDefault. If several rows are flagged, the last one
						// parsed wins.
						if (1 == itemObject.getInt("family_default")) {
							Globe.defaultPersonModle = model;

							if (Globe.defaultPersonModle != null) {
								isDefault.clear();
								isDefault.put(Globe.defaultPersonModle.getFid(), "str");
							}
						}
						modles.add(model);
					}
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				System.out.println(responseString);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}


	/**
	 * Fetches the personal member list in one request with no paging or filters. It replaces
	 * modles with the parsed list and publishes that list through Globe.setFamilyLists.
	 */
	private void getPersonalUserLst(){
		RequestParams params = new RequestParams();
		NetRestClient.post(PersonManageActivity.this, NetRestClient.interface_family_getsfamily, params, new MyHttpResponseHendler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println(response.toString());
				super.onSuccess(statusCode, headers, response);
				modles = AnalysisJsonUtils.getAutoFamily(mContext, response);
				Globe.setFamilyLists(modles);

				// Rebuilds isDefault from whatever Globe.defaultPersonModle holds after parsing,
				// so the checkbox follows the global default.
				if (Globe.defaultPersonModle != null) {
					isDefault.clear();
					isDefault.put(Globe.defaultPersonModle.getFid(), "str");
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class personAdapter extends BaseAdapter implements SwipeMenuListView.OnMenuItemClickListener
	{
		private Context mContext;

		public personAdapter(Context c)
		{
			mContext = c;
		}

		@Override
		public int getCount()
		{
			// Returns 0 when modles is null, so the list can render before any data arrives.
			return modles != null ? modles.size() : 0;
		}

		@Override
		public FamilyModle getItem(int position)
		{
			return modles.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v;
			Holder holder;
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// Holder stored in the view tag.
			if (convertView == null)
			{
				holder = new Holder();
				v = mInflater.inflate(R.layout.item_person, null);
				holder.name_text = (TextView) v.findViewById(R.id.item_person_name);
				holder.mobile_text = (TextView) v.findViewById(R.id.item_person_mobile);
				holder.icon = (CircleImageView) v.findViewById(R.id.item_person_headimage);
				holder.cb = (CheckBox) v.findViewById(R.id.item_isuser);
				holder.type_text = (TextView) v.findViewById(R.id.item_person_type);
				v.setTag(holder);
			}
			else
			{
				v = convertView;
				holder = (Holder) v.getTag();
			}

			FamilyModle model = getItem(position);
			holder.name_text.setText(model.getName());
			holder.mobile_text.setText(model.getMobile());
			// With an empty isDefault, the server's per-row flag drives the checkbox. Otherwise
			// only the row whose fid is a key is ticked; e.g. with isDefault = {12}, only the row
			// with fid 12 is checked.
			int ifdefault = isDefault.size();
			if (ifdefault == 0)
			{
				holder.cb.setChecked(model.getIsDefault() == 1 ? true : false);
			}
			else
			{
				holder.cb.setChecked(isDefault.get(model.getFid()) != null ? true : false);
			}

			// The type label shows only when isUser == 1.
			holder.type_text.setVisibility(model.getIsUser() == 1 ? View.VISIBLE : View.GONE);
			// The avatar URL is NetRestClient.IMAGE_URL followed by the model's icon path.
			mImageLoader.displayImage(NetRestClient.IMAGE_URL+model.getIcon(), holder.icon, options);

			return v;
		}

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
		{
			switch (index)
			{
				case 0:// item1
					// isDefault switches to the chosen row before the server answers, so the
					// checkbox moves at once. changeone sets it again on success and leaves it as
					// is on failure.
					isDefault.clear();
					isDefault.put(modles.get(position).getFid(), "str");
					changeone(position);
					break;
				case 1:// item2
					String tempdefault = "";
					// Delete is refused for the row currently in isDefault; any other row gets a
					// confirmation dialog first.
					tempdefault=isDefault.get(modles.get(position).getFid());
					if (tempdefault==null)
					showTips(position);
					else
					{
						showToast("默认角色，不能删除");
					}
					break;
			}
			return false;
		}
	}
	/**
	 * Opens LoadingActivity as an overlay, then posts the row's fid, plus app_user_id for
	 * institutional users, to the set-default endpoint. On success it records the new default
	 * locally and globally, redraws the list and broadcasts Type_Broad_Person.
	 */
	private void changeone(final int pos)
	{
		startActivity(new Intent(PersonManageActivity.this, LoadingActivity.class));
		RequestParams entity = new RequestParams();
		entity.put(NetRestClient.param_fid, modles.get(pos).getFid());
		if (Globe.isInstitutionalUser){
			entity.put(NetRestClient.param_app_user_id, modles.get(pos).getAppUserId());
		}
		NetRestClient.post(mContext, NetRestClient.interface_family_setdefalut, entity, new MyHttpResponseHendler(mContext)
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				System.out.println(response.toString());
				super.onSuccess(statusCode, headers, response);
				// On a non-success response it returns before touching isDefault or
				// Globe.defaultPersonModle.
				if (!CommonUtil.isSuccess(mContext, response))
					return;
				isDefault.clear();
				isDefault.put(modles.get(pos).getFid(), "str");
				Globe.defaultPersonModle = modles.get(pos);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setAction(MainCheckFragment.Type_Broad_Person);
				sendBroadcast(intent);
			}

			// Closes the loading screen opened in changeone/delete, whatever the outcome.
			@Override
			public void onFinish()
			{
				super.onFinish();
				if (LoadingActivity.LoadActivty != null)
					LoadingActivity.LoadActivty.finish();
			}
		});
	}

	/**
	 * Same overlay and parameters as changeone, posted to the delete endpoint. Status 0 removes
	 * the row at pos, redraws and broadcasts Type_Broad_Person; any other status shows the
	 * server's message.
	 */
	private void delete(final int pos)
	{
		startActivity(new Intent(PersonManageActivity.this, LoadingActivity.class));
		RequestParams entity = new RequestParams();
		entity.put(NetRestClient.param_fid, modles.get(pos).getFid());
		if (Globe.isInstitutionalUser){
			entity.put(NetRestClient.param_app_user_id, modles.get(pos).getAppUserId());
		}
		NetRestClient.post(mContext, NetRestClient.interface_family_delone, entity, new MyHttpResponseHendler(mContext)
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				try
				{
					if (response.getInt("status") == 0)
					{
						showToast("删除成功");
						modles.remove(pos);
						adapter.notifyDataSetChanged();
						Intent intent = new Intent();
						intent.setAction(MainCheckFragment.Type_Broad_Person);
						sendBroadcast(intent);
					}
					else
					{
						showToast(response.getString("message"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			// Closes the loading overlay whether the delete succeeded or failed.
			@Override
			public void onFinish()
			{
				super.onFinish();
				if (LoadingActivity.LoadActivty != null)
					LoadingActivity.LoadActivty.finish();
			}
		});
	}

	/**
	 * Keyed by fid; the "str" value is a placeholder and only key presence matters. Every put is
	 * preceded by clear, so the map holds at most one fid.
	 */
	Map<Integer, String> isDefault;

	/**
	 * Checkbox listener bound to one row position. Ticking it sets that row as default through
	 * changeone; unticking does nothing.
	 */
	class onChecked implements CompoundButton.OnCheckedChangeListener
	{

		int pos;

		public onChecked(int pos)
		{
			this.pos = pos;
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean bol)
		{
			if (bol)
			{
				changeone(pos);
			}
		}

	}

	/**
	 * Child views cached per row view to avoid repeated findViewById calls.
	 */
	class Holder
	{
		TextView name_text, mobile_text, type_text;
		CircleImageView icon;
		CheckBox cb;
	}
	/**
	 * Opens the add screen with request code 202. A RESULT_OK return takes the default branch of
	 * onActivityResult and reloads the list.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Intent intent=new Intent(PersonManageActivity.this, PersonAddActivity.class);
			startActivityForResult(intent, 202);
		}
	};

	/**
	 * Opens the scanner only when the camera is usable; otherwise it shows a toast asking for
	 * camera permission.
	 */
	View.OnClickListener clickScanListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (CommonUtil.cameraIsCanUse() ) {
				startActivityForResult(new Intent(PersonManageActivity.this, CaptureActivity.class), Globe.REQUEST_SCAN);
			} else {
				showToast("请在设置里允许打开相机");
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3)
		{
			// the pull-to-refresh header occupies the first list position
			int viewPos = position - 1;
			// The action carries the row index as text and the extras carry the row's model under
			// "familymodle". Request code 202 routes the result to the same reload path as adding.
			Intent intent=new Intent(PersonManageActivity.this, PersonAddActivity.class);
			intent.setAction(""+viewPos);
			Bundle mbundle=new Bundle();
			mbundle.putSerializable("familymodle", modles.get(viewPos));
			intent.putExtras(mbundle);
			startActivityForResult(intent, 202);
		}
	};

	/**
	 * Broadcast action that makes this screen reload from page 1. The receiver registered in
	 * InitBroad is unregistered in onDestroy.
	 */
	public static String Type_Broad_ReSearchPerson = "PersonManage_ReSearchPerson";
	UpdateResult resultCast;

	private void InitBroad()
	{
		resultCast = new UpdateResult();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Type_Broad_ReSearchPerson);
		mContext.registerReceiver(resultCast, filter);
	}

	class UpdateResult extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Reloads from page 1. For personal users this does nothing, because
			// getInstitutionalUserLst returns early.
			String action = intent.getAction();
			if (Type_Broad_ReSearchPerson.equals(action))
			{
				curPage = 1;
				getInstitutionalUserLst();
			}

		}

	}

	@Override
	public void onClick(View v)
	{
		// Only the settings icon is routed here. It opens MemberSettingActivity, whose RESULT_OK
		// return reloads the list through the default branch of onActivityResult.
		switch (v.getId())
		{
			case R.id.setting:
				startActivityForResult(new Intent(mContext, MemberSettingActivity.class),
						MemberSettingActivity.reqCodeMine);
				break;
			default:
				break;
		}
	}

	/**
	 * Confirmation dialog: the positive button runs delete(pos) and the negative button only
	 * closes the dialog.
	 */
	private void showTips(final int pos)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(PersonManageActivity.this);

		builder.setTitle("提醒");
		builder.setMessage(R.string.diaolog_deleteperson_tips);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				delete(pos);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters the receiver registered in InitBroad.
		if (null != resultCast)
		{
			unregisterReceiver(resultCast);
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// A successful scan passes the barcode text to GetCodeInfo.
			case Globe.REQUEST_SCAN:// 扫码
				if (resultCode == RESULT_OK)
				{
					String resultStr = data.getStringExtra("barCode");
					Integer fmtCode = data.getIntExtra("fmtCode", 0);
					String fmtName=data.getStringExtra("fmtName");

					GetCodeInfo(resultStr);
				}
				break;
			default:
				// Any other request code with RESULT_OK reloads. The filter hint is refreshed
				// first because the settings screen may have changed the filters. The list is
				// cleared and redrawn so old rows do not show while the fetch runs.
				if (resultCode == RESULT_OK)
				{
					setFilterTips();
					modles.clear();
					adapter.notifyDataSetChanged();
					if (Globe.isInstitutionalUser){
						curPage = 1;
						getInstitutionalUserLst();
					}else{
						getPersonalUserLst();
					}
				}
				break;
		}
	}


	/**
	 * Looks up a scanned code. A non-zero status shows the server message and stops. Otherwise it
	 * builds a model from whichever family fields are present, with sex falling back to 2. An
	 * unbound code (is_bind 0) opens the add screen with action "scan"; a bound code goes to
	 * setDefault.
	 */
	private void GetCodeInfo(String code){

		RequestParams params = new RequestParams();
		params.put("code", code);
		NetRestClient.post(mContext, NetRestClient.interface_barcode_codeinfo, params, new MyLoadHttpResponseHendler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("status") != 0){
						showToast(response.getString("message"));
						return;
					}
					JSONObject object = response.getJSONObject("data");
					FamilyModle model = new FamilyModle();
					if (object.has("log_num")){
						model.setLogNum(object.getInt("log_num"));
					}
					if (object.has("family")){
						JSONObject familyObject = object.getJSONObject("family");
						if(familyObject.has("user_id")){
							model.setUid(familyObject.getInt("user_id"));
						}

						if(familyObject.has("family_id")){
							model.setFid(familyObject.getInt("family_id"));
						}

						if (familyObject.has("app_user_id")){
							model.setAppUserId(familyObject.getInt("app_user_id"));
						}


						if (familyObject.has("family_name")){
							model.setName(familyObject.getString("family_name"));
						}

						if (familyObject.has("family_mobile")){
							model.setMobile(familyObject.getString("family_mobile"));
						}

						if (familyObject.has("family_birth")){
							model.setBirth(familyObject.getString("family_birth"));
						}

						if (familyObject.has("family_sex")){
							model.setSex(familyObject.getInt("family_sex"));
						}else {
							model.setSex(2);
						}

						if (familyObject.has("family_height")){
							model.setHeight(familyObject.getString("family_height"));
						}

						if (familyObject.has("family_weight")){
							model.setWeight(familyObject.getString("family_weight"));
						}

						if (familyObject.has("family_headimgurl")){
							model.setIcon(familyObject.getString("family_headimgurl"));
						}

					}
					// A missing is_bind key counts as unbound, so the add screen opens.
					int isBind = 0;
					if (object.has("is_bind")){
						isBind = object.getInt("is_bind");
					}
					if (object.has("bar_code_type")){
						int bar_code_type = object.getInt("bar_code_type");
					}
					if (object.has("content")){
						model.setUser_code_content(object.getString("content"));
					}
					if (isBind == 0){
						Intent intent=new Intent(mContext, PersonAddActivity.class);
						intent.setAction("scan");
						Bundle mbundle=new Bundle();
						mbundle.putSerializable("familymodle", model);
						intent.putExtras(mbundle);
						startActivity(intent);
					}else {
						setDefault(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Always sends both fid and app_user_id. On success it sets Globe.defaultPersonModle, opens
	 * MemberDetailsActivity with action "scan" and broadcasts Type_Broad_ResetDefault. It does not
	 * update modles or isDefault.
	 */
	private void setDefault(final FamilyModle model) {
		RequestParams params = new RequestParams();
		params.put(NetRestClient.param_fid, model.getFid());
		params.put(NetRestClient.param_app_user_id, model.getAppUserId());
		NetRestClient.post(mContext, NetRestClient.interface_family_setdefalut, params, new MyLoadHttpResponseHendler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (!CommonUtil.isSuccess(mContext, response))
					return;
				Globe.defaultPersonModle = model;
				Intent intent=new Intent(mContext, MemberDetailsActivity.class);
				intent.setAction("scan");
				Bundle mbundle=new Bundle();
				mbundle.putSerializable("familymodle", model);
				intent.putExtras(mbundle);
				startActivity(intent);
				Intent resetIntent = new Intent();
				resetIntent.setAction(MainCheckFragment.Type_Broad_ResetDefault);
				mContext.sendBroadcast(resetIntent);
			}
		});
	}
}

/*
 * Lists the users followed by the user whose id arrives as the launching Intent's action. initView
 * builds the list around a FansAdapter, flagged as the viewer's own list when that id equals
 * Globe.userid. initData then fetches a page and appends one FansModle per entry of guanzhu_data.
 * Tapping a row opens FansPersonActivity for that followed user.
 */
package com.belvatix.medical.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.adapter.FansAdapter;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FansModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowActivity extends BaseActivity {

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;

	public static String KEY_SERIALIZABLE_FANSMODLE = "KEY_SERIALIZABLE_FANSMODLE";
	private ArrayList<FansModle> mFansList;

	private FansAdapter mAdapter;

	private View mEmptyView;

	private ImageView img_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circlelist);
		setBackListener();
		setHeadTitle("关注");
		initView();
		initData();
	}

	private void initView() {
		mFansList = new ArrayList<FansModle>();
		boolean ismy = false;
		// Compared as strings: Globe.userid 42 matches action "42" and marks this as the viewer's
		// own follow list.
		if ((Globe.userid + "").equals(getIntent().getAction())) {
			ismy = true;
		}
		mAdapter = new FansAdapter(mFansList, mContext, ismy, true);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.circle_list);
		mListView = mRefreshListView.getRefreshableView();
		mEmptyView = findViewById(R.id.emptyView);
		img_empty = (ImageView) findViewById(R.id.emptyView_img);
		img_empty.setBackgroundResource(R.drawable.concern_nodata);

		mListView.setEmptyView(mEmptyView);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);

	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext, FansPersonActivity.class);
			// Positions are one higher than mFansList indexes, so position 1 opens
			// mFansList.get(0).
			intent.setAction(mFansList.get(position - 1).get_id() + "");
			startActivity(intent);
		}
	};

	/**
	 * Stays 1 in this class and no refresh listener is attached, so only the first page is ever
	 * requested.
	 */
	private int CURRENT_INDEX = 1;

	private void initData() {
		RequestParams params = new RequestParams();
		params.put("choice_uid", getIntent().getAction());
		NetRestClient.post(mContext, buildUrl(CURRENT_INDEX, NetRestClient.interface_guanzhu_myguanzhu), params, new MyHttpResponseHendlerDialog(mContext, dialog) {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// On a rejected response no rows are added and the empty view, with its
				// concern_nodata image, stays visible.
				if (!CommonUtil.isSuccess(mContext, response)) {
					return;
				}
				try {
					JSONObject obj = response.getJSONObject("data");
					JSONArray arr = obj.getJSONArray("guanzhu_data");
					for (int i = 0; i < arr.length(); ++i) {
						JSONObject obj2 = arr.getJSONObject(i);
						FansModle model = new FansModle();
						model.set_id(obj2.getInt("gz_user_id"));
						model.setHeadImg(NetRestClient.IMAGE_URL + obj2.getString("family_headimgurl"));
						model.setLevel(obj2.getString("user_level_name"));
						String name = obj2.getString("family_name");
						// All-digit 11-character names are masked, e.g. "12345678901" becomes
						// "123****8901".
						if (name.matches("[0-9]+") && 11 == name.length())
							name = name.substring(0, 3) + "****" + name.substring(7, name.length());
						model.setName(name);
						model.setUserType(obj2.getInt("user_sign"));
						// Each row keeps its own gz_status, which FansAdapter receives along with
						// the other row fields.
						model.setStatus(obj2.getInt("gz_status"));
						mFansList.add(model);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}

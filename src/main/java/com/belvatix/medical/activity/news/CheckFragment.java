/*
 * Shows a check-in ranking list. It posts the type from the fragment arguments to the server,
 * turns each JSON entry into a CheckModle with phone-number nicknames masked, and fills a disabled
 * list view. The view, list and receiver are built once and reused across onCreateView calls. A
 * Type_Broad_Refresh broadcast repeats the request, and onDestroy unregisters the receiver.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.BaseFragment;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CheckModle;
import com.belvatix.medical.widget.MyListView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckFragment extends BaseFragment {

	private Activity mContext;

	private View rootView;
	private LinearLayout add_result;
	private ArrayList<CheckModle> rankLists;
	private CheckInAdapter adapter;
	private MyListView rankView;
	int type = 0;
	public static String Type_Broad_Refresh = "Type_Broad_Refresh";
	CheckBroadcast mCheckBroadcast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// rootView is cached, so setup and the first request run only when the view is first
		// built.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_checkin, null);

			initView();

			initData();
			initBroadcast();
		}

		// A reused view may still be attached to its old container, and a view that already has a
		// parent cannot be added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	private void initView() {
		rankLists = new ArrayList<CheckModle>();
		// The arguments must carry CheckInActivity.ARGUMENTS before the view is created, because
		// getArguments() would otherwise be null here.
		type = getArguments().getInt(CheckInActivity.ARGUMENTS);

		rankView = (MyListView) rootView.findViewById(R.id.rankView);
		adapter = new CheckInAdapter(mContext, rankLists);
		rankView.setAdapter(adapter);
		rankView.setEnabled(false);
	}

	private void initData() {

		RequestParams params = new RequestParams();
		params.put("type", type);

		NetRestClient.post(mContext, NetRestClient.interface_signin_rank,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("TAG", response.toString());
						// Clearing first makes each response replace the list instead of appending
						// to it. If parsing fails midway, the entries read so far stay in the
						// list.
						rankLists.clear();
						try {
							JSONArray data = response.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject json = data.getJSONObject(i);

								CheckModle model = new CheckModle();
								model.setCheck_time(json
										.getString("signin_days"));
								model.setCheck_rank(json.getString("rank"));

								String nickname = json.getString("nickname");
								Pattern pattern = Pattern
										.compile("[0-9]{1,}");
								// matches() needs the whole nickname to be digits, not just part
								// of it.
								boolean isMoblie = pattern.matcher(nickname)
										.matches();
								// mask the middle digits of 11-digit phone-number nicknames
								if (nickname.length() == 11 && isMoblie) {
									// For example, "13812345678" keeps "138", then four stars,
									// then the characters from index 7, giving "138****5678".
									nickname = (nickname.substring(0, 3)
											+ "****" + nickname.substring(7,
												nickname.length()));
								}

								model.setAccount(nickname);
								rankLists.add(model);
							}

							// A new adapter over the same list is set so the view picks up the
							// entries parsed above.
							adapter = new CheckInAdapter(mContext, rankLists);
							rankView.setAdapter(adapter);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	private void initBroadcast() {
		mCheckBroadcast = new CheckBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Type_Broad_Refresh);
		// The receiver is registered on the activity, so onDestroy must unregister it with that
		// same context.
		mContext.registerReceiver(mCheckBroadcast, filter);
	}

	@Override
	public void onDestroy() {
		if (mCheckBroadcast != null && mContext != null) {
			mContext.unregisterReceiver(mCheckBroadcast);
			mCheckBroadcast = null;
		}
		super.onDestroy();
	}

	private class CheckBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each refresh broadcast sends the POST again, using the type read once in initView.
			initData();
		}

	}
}

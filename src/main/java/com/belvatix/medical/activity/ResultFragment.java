/*
 * Shows one tab of recorded check results as a paged pull-to-refresh list, loaded from the server
 * and filtered by the "status" argument and the project chosen in ResultListActivity. onCreateView
 * builds the view once, then InitView wires the list, initData posts the first page request and
 * InitBroad registers for Type_Broad_ADD. Every reload (pull down, broadcast) resets curPage to 1
 * before calling initData, while pull up reuses the page counter that each non-empty response
 * advances. Rows are shown by ResultAdapter from the shared modles list, and long-click deletion
 * removes a row only after the server confirms it.
 */
package com.belvatix.medical.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.ResultModle;
import com.belvatix.medical.test.ScanTimeActivity;
import com.belvatix.medical.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultFragment extends BaseFragment{

  /**
   * Broadcast action this fragment listens for; receiving it clears the list and reloads from page
   * 1.
   */
  public static String Type_Broad_ADD = "update_add";//更新检测记录
	private PullToRefreshListView pullToRefreshListView;
	private ResultAdapter adapter;
	List<ResultModle> modles;
	private View emptyView;
	private View rootView;
	/**
	 * Filter read from the fragment arguments and sent as the "status" request parameter; 2 also
	 * reveals the add-result button.
	 */
	int status = 0;
	updateResult resultCast;
	private LinearLayout add_result;
	private Activity mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The view, list and receiver are set up only once per fragment instance; later calls
		// reuse the cached rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_result, null);
			modles = new ArrayList<ResultModle>();;
       // getArguments() must have been set before the fragment is shown; ResultListActivity
       // supplies 2, 0 and 1 for its three tabs.
       status = getArguments().getInt(ResultListActivity.ARGUMENTS);
			InitView();
			initData();
			InitBroad();

		}
		// A view can have only one parent, so the cached rootView is detached from the container
		// it was last added to before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) parent.removeView(rootView);

		  return rootView;
	}

	/**
	 * Registered on the hosting activity captured in onCreateView; onDestroy unregisters through
	 * that same mContext.
	 */
	private void InitBroad() {
		resultCast = new updateResult();
		// 创建一个IntentFilter对象
		IntentFilter filter = new IntentFilter();
		// 指定BroadcastReceiver监听的Action
		filter.addAction(ResultFragment.Type_Broad_ADD);
		// 注册BroadcastReceiver
		mContext
				.registerReceiver(resultCast, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != resultCast) {
			// 注销Broadcast
			mContext.unregisterReceiver(resultCast);
		}
	}

	/**
	 * 检查结果广播
	 */
	class updateResult extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if(ResultFragment.Type_Broad_ADD.equals(action)){
	        	// Reset paging and empty the adapter first, so the reload replaces the rows
	        	// instead of appending to them.
	        	curPage=1;
	        	modles.clear();
	        	adapter.notifyDataSetChanged();
	          initData();
	        }
		}
	}

	private void InitView() {
		emptyView = rootView.findViewById(R.id.emptyView);
		pullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.refresh_listview);
		add_result = (LinearLayout) rootView.findViewById(R.id.create_result);
		add_result.setOnClickListener(clickListener);
		if(status==2)add_result.setVisibility(View.VISIBLE);
		// BOTH allows pull down (reload from page 1) and pull up (next page); initData narrows
		// this to PULL_FROM_START when the server has nothing more.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new ResultAdapter();
		ListView listView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnItemClickListener(itemClickListener);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		// The long-click listener goes on the inner ListView returned by getRefreshableView.
		listView.setOnItemLongClickListener(itemLongClickListener);

	}

	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			new AlertDialog.Builder(mContext)
					.setMessage(" 确认删除后，该条检测记录将永久删除")
					.setNeutralButton("删除",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Passes the raw list position; delResult subtracts one to
									// reach the modles index.
									delResult(position);
								}
							})
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.cancel();
								}
							}).create().show();
			return true;
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, ScanTimeActivity.class);
			startActivity(intent);
		}
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions are one higher than modles indexes here, so position 1 opens
			// modles[0].
			int recordId = position - 1;
			Intent intent = new Intent(mContext, ResultDataActivity.class);
			// The record id travels as the Intent action string, and its creation time goes under
			// the "date" extra.
			intent.setAction("" + modles.get(recordId).getId());
			intent.putExtra("date", modles.get(recordId).getCreateTime());
			startActivity(intent);
		}
	};

	/**
	 * 删除结果
	 */
	private void delResult(final int recordId) {
		RequestParams params = new RequestParams();
		// recordId is a list position; minus one gives the modles index, the same offset used by
		// the item click.
		params.put("record_id", modles.get(recordId - 1).getId());
		NetRestClient.post(mContext,
				 NetRestClient.interface_result_delete,params, 
				new MyLoadHttpResponseHendler(mContext) {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonrst) {
						super.onSuccess(statusCode, headers, jsonrst);
						Log.e("TAG", jsonrst.toString());
						// A missing status becomes -1; any status other than 0 leaves the local
						// list untouched.
						if (jsonrst.optInt("status", -1) != 0)
							return;
						modles.remove(recordId - 1);
						adapter.notifyDataSetChanged();						
					}
				});
	}


	/**
	 * Next page to request: set to 1 for a full reload and advanced by one after each response
	 * that carries data.
	 */
	private int curPage = 1;
	private void initData() {
		RequestParams params = new RequestParams();
		// Needs Globe.defaultPersonModle to be set; the project filter comes from the static
		// ResultListActivity._recordId.
		params.put("family_id", Globe.defaultPersonModle.getFid());
		params.put("status", status);
		params.put("project_id", ResultListActivity._recordId);
		params.put("record_type", 0);
		String url =  buildUrl(curPage,NetRestClient.interface_result_recordlist);
		NetRestClient.post(mContext,url, params,
				new MyLoadHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonrst) {
						// The refresh indicator is stopped, and the empty view is attached, before
						// the success check so a rejected response does not leave the spinner
						// running.
						pullToRefreshListView.onRefreshComplete();
						pullToRefreshListView.setEmptyView(emptyView);
						Log.e("TAG", jsonrst.toString());
						if (!CommonUtil.isSuccess(mContext, jsonrst)) {
							return;
						}
						try {
							// Old rows are cleared only when page 1 actually arrives, so they stay
							// visible while the request is pending.
							if(curPage==1) modles.clear();
							// A "data" value that reads as "null" means no more records: the list
							// is redrawn (empty on page 1) and pull-up is switched off.
							if ("null".equals(jsonrst.getString("data"))) {

								adapter.notifyDataSetChanged();
								pullToRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								return;
							}
							pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							// For example, the first load uses page 1 and leaves curPage at 2, so
							// the next pull-up asks for page 2.
							curPage++;
							JSONArray array = jsonrst.getJSONObject("data")
									.getJSONArray("resultlist");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								ResultModle modle = new ResultModle();
								modle.setState(object.getInt("record_status"));
								// "falsename" and "falseval" may be JSON null; isObjectNull turns
								// that into an empty string.
								modle.setAbnormal(isObjectNull(object, "falsename"));
								modle.setCount(isObjectNull(object, "falseval"));
								modle.setCreateTime(object
										.getLong("record_addtime"));
								modle.setId(object.getInt("record_id"));
								modle.setProject_id(object.getInt("project_id"));
								modle.setProject_name(object.getString("project_name"));
								modle.setNocount(object.getInt("nocount"));
								modle.setNoName(object.getString("noname"));
								modles.add(modle);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						System.out.println(responseString);
						pullToRefreshListView.onRefreshComplete();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});

	}

	/**
	 * 返回JSONObject的空值
	 */
	private String isObjectNull(JSONObject jsonObject, String name)
			throws JSONException {
		// Returns "" for a missing or JSON-null key, otherwise the value as a string.
		return true == jsonObject.isNull(name) ? "" : jsonObject
				.getString(name);
	}

	/** 监听刷新界面 */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull down restarts at page 1; the matching clear of modles happens when that
			// response arrives.
			curPage = 1;
			initData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull up keeps curPage as the last response left it, so it loads the following page.
			initData();
		}
	};

	class ResultAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows while modles is still null.
			return modles != null ? modles.size() : 0;
		}

		@Override
		public ResultModle getItem(int position) {
			return modles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the item id; nothing reads a server id from it.
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mContext.getLayoutInflater().inflate(
						R.layout.item_result, null);
				holder.state = ((ImageView) convertView
						.findViewById(R.id.result_state));
				holder.abnormale = ((TextView) convertView
						.findViewById(R.id.result_abnormal));
			
				holder.time_tv = ((TextView) convertView
						.findViewById(R.id.result_time));
				holder.project_name = ((TextView) convertView
						.findViewById(R.id.project_name));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ResultModle modle = getItem(position);
			String time = CommonUtil.formatTime(modle.getCreateTime());
			holder.time_tv.setText(time);
			holder.project_name.setText(modle.getProject_name());
			// Record status 0 means every item was normal: black text and a check-mark icon.
			if (modle.getState() == 0) {
				holder.abnormale.setText("检查结果均为正常");
				holder.abnormale.setTextColor(mContext.getResources().getColor(
						R.color.black_text));
				holder.state.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.hook_select));
			} else {
				int color = mContext.getResources().getColor(R.color.yellow_abnormal);
				Drawable drawable =mContext.getResources().getDrawable(R.drawable.jg);
				String abStr = modle.getCount() + "项异常:" + modle.getAbnormal();
				
				// A non-zero count of invalid items replaces the abnormal summary with an invalid
				// summary in red text and a different icon.
				if (modle.getNocount() != 0) {
					abStr = modle.getNocount() + "项无效：" + modle.getNoName();
					color = mContext.getResources().getColor(R.color.red_text);
					drawable =mContext.getResources().getDrawable(R.drawable.nocount);
				}
				holder.abnormale
						.setText(abStr);
				holder.abnormale.setTextColor(color);
				holder.state
						.setImageDrawable(drawable);
			}
			return convertView;
		}
	}
	private class Holder {
		ImageView state;
		TextView abnormale;
		TextView time_tv;
		TextView project_name;
	}


}

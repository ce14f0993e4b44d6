/*
 * Lists help topics page by page with pull-to-refresh in both directions, and opens
 * UseDetailsActivity for a tapped topic. postData requests page curPage behind a loading dialog
 * and, on success, parses the data array into modles, which HelpAdapter draws. Pull-down resets
 * curPage to 1 so the reply replaces the list; pull-up advances it, and a failed request steps it
 * back. A tap passes the topic id as the intent action and its title as the "title" extra, the two
 * values UseDetailsActivity reads.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.belvatix.medical.R;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.HelpModle;
import com.belvatix.medical.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseHelpActivity extends BaseActivity {
	View emptyView;
	PullToRefreshListView pullToRefreshListView;
	List<HelpModle> modles;
	/**
	 * Page for the next request; the refresh listener changes it and postData's failure handlers
	 * may roll it back.
	 */
	private int curPage=1;
	HelpAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setBackListener();
		setHeadTitle("使用帮助");
		InitView();
		postData();
	}
	private void initRightListener() {
		LinearLayout right_btn = (LinearLayout) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				CommonUtil.kefu(UseHelpActivity.this);
			}});
	}
	private void InitView() {
		emptyView=findViewById(R.id.emptyView);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		modles=new ArrayList<HelpModle>();
		adapter=new HelpAdapter();
		// The adapter is set on the pull-to-refresh wrapper, and click positions then count one
		// row ahead of modles.
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		pullToRefreshListView.setOnItemClickListener(itemClickListener);

	}
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			curPage=1;
			postData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			curPage++;
			postData();
		}
	};
	private void postData() {
		RequestParams paramter = new RequestParams();
		// The page of this request is captured so a failure can tell whether curPage has moved on
		// since.
		final int page=curPage;
		NetRestClient.post(mContext, buildUrl(curPage, NetRestClient.interface_help_gethelp), paramter,
				new MyHttpResponseHendlerDialog(mContext, dialog) {
					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println(response.toString());
						// The pull indicator is released as soon as a reply arrives, before
						// parsing.
						pullToRefreshListView.onRefreshComplete();

						// The empty view is attached on each successful reply; the list shows it
						// while the adapter has no rows.
						pullToRefreshListView.setEmptyView(emptyView);
						// Page 1 replaces the list; later pages append to it.
						if(curPage==1){
							modles.clear();
						}
						try {
							JSONArray array = response.getJSONArray("data");
							for(int i=0;i<array.length();i++){
								HelpModle modle=new HelpModle();
								JSONObject json = array.getJSONObject(i);
								modle.setId(json.getInt("help_id"));
								modle.setTitle(json.getString("help_title"));
								modle.setContent(json.getString("help_content"));
								modles.add(modle);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// On a parse error, topics added before the failing entry stay and are
						// shown.
						adapter.notifyDataSetChanged();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						pullToRefreshListView.onRefreshComplete();
						// A failed pull-up returns curPage to the last page loaded, e.g. a failed
						// page 4 sets it back to 3; if another pull has already changed curPage,
						// it is left as is.
						if(page>1&&curPage==page){
							curPage--;
						}
						super.onFailure(statusCode, headers, responseString, throwable);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						pullToRefreshListView.onRefreshComplete();
						if(page>1&&curPage==page){
							curPage--;
						}
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
	}
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			Intent intent=new Intent(mContext,UseDetailsActivity.class);
			// Position 1 is the first topic, so position - 1 indexes modles; the same index gives
			// both the id and the title.
			intent.setAction(""+modles.get(position-1).getId());
			intent.putExtra("title", modles.get(position-1).getTitle());
			startActivity(intent);
		}
	};
	class HelpAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports zero rows while modles is null, so the list can be drawn before InitView
			// fills it.
			return modles!=null?modles.size():0;
		}

		@Override
		public HelpModle getItem(int position) {
			return modles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position; item clicks use the position, not this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row is inflated only when no recycled view is offered; a recycled one reuses
			// the Holder stored in its tag, so findViewById runs once per row view.
			if(null==convertView){
				convertView=mInflater.inflate(R.layout.item_help, null);
				holder=new Holder();
				holder.title=(TextView) convertView.findViewById(R.id.help_title);
				holder.content=(TextView) convertView.findViewById(R.id.help_content);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			HelpModle modle=getItem(position);
			holder.title.setText(modle.getTitle());
			holder.content.setText(modle.getContent());
			return convertView;
		}
		/**
		 * Caches the row's views in the row's tag; getView fills only title and content.
		 */
		private class Holder{
			TextView time;
			TextView content;
			TextView title;
			ImageView img;
		}
	}
}

/*
 * Shows a paged list of system messages from the server and lets the user open links inside a
 * message in a web screen. onCreate builds the list and asks for page 1. Each response appends
 * title, content and time entries to the shared modles list, which MsgAdapter renders. Pulling
 * down resets to page 1 and clears the list before fetching, and pulling up asks for the next
 * page. While a row is rendered, every URLSpan in its body is replaced by a MyURLSpan, whose click
 * starts WebActivity with the link as the Intent action.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.MsgModle;
import com.belvatix.medical.utils.ImageUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgSystemActivity extends BaseActivity {

	private View emptyView;
	private PullToRefreshListView refreshListView;
	private ListView mListView;
	private MsgAdapter adapter;
	/**
	 * Backing list for MsgAdapter; pages are appended in arrival order, and only a pull-down
	 * refresh clears it.
	 */
	private ArrayList<MsgModle> modles;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgsysytem);
		setBackListener();
		setHeadTitle("系统消息");
		mImageLoader = ImageLoader.getInstance();
		options = ImageUtils.initImageOptions(options);
		initView();
		// Must run after initView, because the response handler uses refreshListView, modles and
		// adapter.
		getData();
	}

	private void initView() {
		emptyView = findViewById(R.id.emptyView);
		modles = new ArrayList<MsgModle>();
		adapter = new MsgAdapter();
		refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		mListView = refreshListView.getRefreshableView();
		mListView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(refreshListener);
	}

	/**
	 * Page index passed to buildUrl; it starts at 1, a pull-down resets it to 1 and a pull-up
	 * raises it by one.
	 */
	int currentPage = 1;
	private void getData() {
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext,
				buildUrl(currentPage,NetRestClient.interface_message_system),
				params, new MyHttpResponseHendlerDialog(mContext,dialog){
					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure, so the pull indicator stops spinning
						// either way.
						refreshListView.onRefreshComplete();
					}
			
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("TAG", response.toString());
						try {
							JSONArray jsonArray = response.getJSONArray("data");
							// An empty page disables both pull directions and returns before the
							// empty view is attached, so the rows already shown stay as they are.
							if(jsonArray.length() == 0 ){
								refreshListView.setMode(Mode.DISABLED);
								return;
							}
							// Re-enable pulling in both directions, since an earlier empty page
							// may have disabled it.
							refreshListView.setMode(Mode.BOTH);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject data = jsonArray.getJSONObject(i);
								MsgModle msgModle = new MsgModle();
								msgModle.setTime(data.getString("push_createtime"));
								msgModle.setContent(data.getString("push_content"));
								msgModle.setTitle(data.getString("push_title"));
								modles.add(msgModle);
							}
							mListView.setEmptyView(emptyView);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
		});
	}
	OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			currentPage = 1;
			// Clear and notify before the request so the old rows vanish at once instead of mixing
			// with the new page 1.
			modles.clear();
			adapter.notifyDataSetChanged();
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage ++;
			getData();
		}
	};
	

    /**
     * Reads modles directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class MsgAdapter extends BaseAdapter{

        @Override
		public int getCount() {
			return modles.size();
		}

		@Override
		public MsgModle getItem(int arg0) {
			return modles.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			SysHolder holder = null;
			// Inflate and look up the three TextViews only for a new row; a recycled row reuses
			// the SysHolder stored in its tag.
			if (convertView==null) {
				convertView = getLayoutInflater().inflate(R.layout.item_msg_system, null);
				holder = new SysHolder();
				holder.time = (TextView)convertView.findViewById(R.id.tag_time);
				holder.title = (TextView) convertView.findViewById(R.id.system_tilte);
				holder.content = (TextView) convertView.findViewById(R.id.system_content);
				convertView.setTag(holder);
			}else{
				holder = (SysHolder) convertView.getTag();
			}
			MsgModle modle = getItem(position);
			holder.time.setText(modle.getTime());
			holder.content.setText(modle.getContent());
			holder.title.setText(modle.getTitle());
			
			// 把内容中的链接替换为在 WebActivity 中打开的链接
			CharSequence text = holder.content.getText();
			// Only Spannable text can carry URLSpans; plain text is left as it was set.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) holder.content.getText();
				URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
				// Copy the text, then drop all copied spans so that only the MyURLSpan
				// replacements remain.
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();
				for (URLSpan urlSpan : urlSpans) {
					MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
					// Each replacement covers the same character range as the URLSpan it replaces,
					// so the clickable area does not change.
					style.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
							sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				holder.content.setText(style);
			}
			
			return convertView;
		}

    }
    
    class SysHolder{
    	TextView time,title,content;
    }
    
    // 消息
  	private class MyURLSpan extends ClickableSpan {

  		private String mUrl;

  		MyURLSpan(String url) {
  			mUrl = url;
  		}

  		@Override
  		public void onClick(View widget) {

  			// The link travels in the Intent action, the same field that OVOtherWebActivity and
  			// OVWebActivity read their address from.
  			Intent intent = new Intent(mContext, WebActivity.class);
  			intent.setAction(mUrl);
  			startActivity(intent);
  		}
  	}
}

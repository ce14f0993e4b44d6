/*
 * Lists circle messages with pull-to-refresh paging. getData posts a request for currentPage and
 * turns each entry of the data array into a MsgModle appended to modles. ActiveAdapter shows each
 * message in a single text-and-image row layout. Pulling down resets to page 1 and clears the
 * list, pulling up asks for the next page, and a failed pull-up steps the page back. Tapping a row
 * opens PageActivity with the message's push_data as the intent action.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.belvatix.medical.activity.news.PageActivity;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.MsgModle;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgPageActivity extends BaseActivity {

	private ActiveAdapter adapter;
	private ListView mListView;
	private PullToRefreshListView refreshListView;
	private View emptyView;
	private ArrayList<MsgModle> modles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgsysytem);

		setBackListener();
		setHeadTitle("圈子消息");

		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_img)
				.showImageOnFail(R.drawable.loading_img).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.loading_img)
				.displayer(new RoundedBitmapDisplayer(5)).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		initView();
		getData();
	}

	/**
	 * Shared between the refresh listener, which sets it, and getData, which builds the request
	 * URL from it.
	 */
	int currentPage = 1;

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = 1;
			// Clearing first keeps page 1 from being appended after the old rows.
			modles.clear();
			adapter.notifyDataSetChanged();
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage++;
			getData();

		}
	};

	private void initView() {
		emptyView = findViewById(R.id.emptyView);

		modles = new ArrayList<MsgModle>();
		adapter = new ActiveAdapter();

		refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		mListView = refreshListView.getRefreshableView();

		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent mIntent = new Intent(mContext, PageActivity.class);

				// Positions run one ahead of modles indexes. Concatenating with an empty string
				// yields the text "null" if getData returns null.
				String action = "" + modles.get(position - 1).getData();

				mIntent.setAction(action);

				startActivity(mIntent);
			}

		});

		refreshListView.setOnRefreshListener(refreshListener);

	}

	private void getData() {
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext,
				buildUrl(currentPage, NetRestClient.interface_message_page),
				params, new MyHttpResponseHendlerDialog(mContext, dialog) {
					// The page asked for; a failed pull-up steps back to it.
					int page = currentPage;

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// Only a page above 1 that is still current is rolled back: a failed
						// request for page 4 returns the counter to 3, but not if a pull-down has
						// since set it to 1.
						if (page > 1 && currentPage == page) currentPage--;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						if (page > 1 && currentPage == page) currentPage--;
					}

					@Override
					public void onFinish() {
						super.onFinish();
						refreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						Log.e("TAG", response.toString());

						JSONArray JSONArray;
						try {
							// A data value whose text is "null" means no messages: the empty view
							// is attached and only pull-down stays enabled, so the list can still
							// be refreshed.
							if ("null".equals(response.getString("data"))) {
								mListView.setEmptyView(emptyView);
								refreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

								return;
							} else {
								JSONArray = response.getJSONArray("data");
								// An empty array turns off both gestures, and a non-empty one
								// turns both back on.
								if (JSONArray.length() == 0) {
									refreshListView
											.setMode(PullToRefreshBase.Mode.DISABLED);
									return;
								} else {
									refreshListView
											.setMode(PullToRefreshBase.Mode.BOTH);
								}

								// A JSONException on any key read below ends parsing, keeping the
								// rows already added but skipping the notification after the loop.
								for (int i = 0; i < JSONArray.length(); i++) {

									JSONObject object = JSONArray
											.getJSONObject(i);

									MsgModle modle = new MsgModle();

									modle.setContent(object
											.getString("push_content"));
									modle.setTitle(object
											.getString("push_title"));
									modle.setBitmap(object
											.getString("posts_pic"));
									// push_createtime is stored as received, with no time
									// formatting.
									modle.setTime(object
											.getString("push_createtime"));
									modle.setData(object.getString("push_data"));
									modle.setType(object.getString("push_type"));

									Log.e("TAG", modle.getBitmap());
									modles.add(modle);

								}

								mListView.setEmptyView(emptyView);
								adapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	class SysHolder {
		TextView time;
		TextView title;
		TextView content;

		ImageView imageView;
	}

	/**
	 * A single layout serves every row, so there are no view-type overrides and every recycled
	 * view carries a SysHolder.
	 */
	private class ActiveAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return modles.size();
		}

		@Override
		public MsgModle getItem(int position) {
			return modles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SysHolder mPsHolder = null;

			if (convertView == null) {

				convertView = getLayoutInflater().inflate(
						R.layout.item_msg_healthy, null);
				mPsHolder = new SysHolder();
				mPsHolder.time = (TextView) convertView
						.findViewById(R.id.item_msgnews_time);
				mPsHolder.title = (TextView) convertView
						.findViewById(R.id.item_msgnews_title);
				mPsHolder.content = (TextView) convertView
						.findViewById(R.id.item_msgnews_content);
				mPsHolder.imageView = (ImageView) convertView
						.findViewById(R.id.item_msgnews_image);

				convertView.setTag(mPsHolder);
			} else {
				mPsHolder = (SysHolder) convertView.getTag();
			}

			MsgModle msgModle = getItem(position);

			mPsHolder.time.setText(msgModle.getTime());
			mPsHolder.content.setText(msgModle.getContent());
			mPsHolder.title.setText(msgModle.getTitle());

			String image_url = "";

			// the server sends the text "null" when a message has no picture
			if (!"null".equals(msgModle.getBitmap())) {
				image_url = msgModle.getBitmap();

				mImageLoader.displayImage(image_url, mPsHolder.imageView,
						options);
				// Visibility is set in both branches because a recycled row may come from a
				// message with or without a picture.
				mPsHolder.imageView.setVisibility(View.VISIBLE);
			} else {
				mPsHolder.imageView.setVisibility(View.GONE);

			}

			return convertView;
		}

	}

}

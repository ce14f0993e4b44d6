/*
 * Shows a paged, pull-to-refresh list of dated image cards, each with buttons to save or share its
 * image. curPage is shared by the refresh listener and initData: pulling down resets it to 1 and
 * reloads, pulling up fetches the current page, and each non-empty response moves it forward.
 * KnowledageAdapter draws mImgLists and tags each button with its row position, so the activity's
 * single onClick can look up that card's image URL.
 */
package com.belvatix.medical.activity.news;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.BannerModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeCardActivity extends BaseActivity implements View.OnClickListener {

	List<BannerModle> mImgLists;
	private KnowledageAdapter mAdapter;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * The page the next initData call will request, starting at 1; it is not the last page that
	 * was loaded.
	 */
	private int curPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circlelist);
		setBackListener();
		setHeadTitle("知识卡片");
		InitView();
		initData();
	}

	private void InitView() {
		mImageLoader = ImageLoader.getInstance();
		// Assigns the image loader and display options that getView uses for every card.
		options = ImageUtils.initImageOptions(options);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.circle_list);
		mImgLists = new ArrayList<BannerModle>();
		mAdapter = new KnowledageAdapter();

		final ListView listView = pullToRefreshListView.getRefreshableView();
		// BOTH enables pull-down refresh and pull-up loading; initData narrows this to
		// PULL_FROM_START once the server has no more pages.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		pullToRefreshListView.setAdapter(mAdapter);
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting to 1 also makes the success callback clear the old cards before adding the
			// first page.
			curPage = 1;
			initData();
		}

		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Reuses curPage as the last successful load left it, so this fetches the next page
			// not yet shown.
			initData();
		}
	};

	private void initData() {
		RequestParams params = new RequestParams();
		String url = buildUrl(curPage, NetRestClient.interface_signin_card);
		NetRestClient.post(mContext, url, params, new MyLoadHttpResponseHendler(mContext) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Stops the refresh spinner right away; onFinish does the same, so failed requests
				// also end it.
				pullToRefreshListView.onRefreshComplete();
				Log.e("TAG", response.toString());
				if (!CommonUtil.isSuccess(mContext, response)) {
					return;
				}
				try {
					// Page 1 means a fresh load, so the old cards are dropped and the adapter is
					// told before the new ones are added.
					if (curPage == 1) {
						mImgLists.clear();
						mAdapter.notifyDataSetChanged();
					}
					String dataStr = response.getString("data");
					// org.json's getString turns a JSON null into the text "null", which marks the
					// end of the pages. For example, after pages 1 and 2 load, curPage is 3; if
					// page 3 returns null, pull-up is disabled and curPage stays 3 until a
					// pull-down resets it to 1.
					if ("null".equals(dataStr)) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						return;
					}
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					// Moved forward before parsing, so the next pull-up asks for the page after
					// this one.
					curPage++;
					JSONArray jsonArray = response.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						BannerModle modle = new BannerModle();
						JSONObject jsonobj = jsonArray.getJSONObject(i);
						// The card's date string is stored in the title field and shown as the
						// row's date text.
						modle.setTitle(jsonobj.getString("date"));
						modle.setImgUrl(jsonobj.getString("card_imgpath"));
						mImgLists.add(modle);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				System.out.println(responseString);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	class KnowledageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImgLists != null ? mImgLists.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders, because rows are reached through button
			// tags rather than list item clicks.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			KnowHolder holder = null;
			// Recycled rows keep their KnowHolder in the view tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_knowledgecard, null);
				holder = new KnowHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (KnowHolder) convertView.getTag();
			}
			holder._date.setText(mImgLists.get(position).getTitle());
			mImageLoader.displayImage(mImgLists.get(position).getImgUrl(), holder._img, options);
			// Sets the image's minimum height to the window width reported by CommonUtil, so the
			// slot is sized before the image loads.
			holder._img.setMinimumHeight(CommonUtil.getWindowsWidth(mContext));
			
			// Tags are reset on every bind because a recycled button would otherwise still hold an
			// earlier row's position.
			holder._save.setTag(position);
			holder._share.setTag(position);
			holder._save.setOnClickListener(KnowledgeCardActivity.this);
			holder._share.setOnClickListener(KnowledgeCardActivity.this);

			return convertView;
		}

		private class KnowHolder {
			TextView _date;
			ImageView _img;
			Button _save;
			Button _share;

			private KnowHolder(View view) {
				_date = (TextView) view.findViewById(R.id.item_knowcard_date);
				_img = (ImageView) view.findViewById(R.id.item_knowcard_img);
				_save = (Button) view.findViewById(R.id.item_knowcard_save);
				_share = (Button) view.findViewById(R.id.item_knowcard_share);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Only the save and share buttons register this listener, and getView always tags them
		// with an Integer position, so this cast unboxes the row index.
		int position=(int) view.getTag();
		final String imgPath=mImgLists.get(position).getImgUrl();
		switch (view.getId()) {
		case R.id.item_knowcard_save:
			// Saving goes through ImageUtils, using the same loader that displayed the image.
			ImageUtils.saveImgToSD(mContext, mImageLoader, imgPath);
			break;
		case R.id.item_knowcard_share:
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// The share carries only the card's image URL, with no text.
			oks.setText(null);
			oks.setImageUrl(imgPath);

			// 启动分享界面
			oks.show(mContext);
			// Applies a fade-in and fade-out animation to the transition into the share screen.
			mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		default:
			break;
		}
		
	}
}

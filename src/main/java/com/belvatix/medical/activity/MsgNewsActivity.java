/*
 * Shows the user's message center as a paged pull-to-refresh list. getData posts a request for the
 * page in currentPage, parses each JSON entry into a MsgModle appended to modles, and
 * ActiveAdapter draws each row with one of three layouts chosen by its message_show value. Pulling
 * down resets currentPage to 1 and clears modles, pulling up increments it, and a failed request
 * steps it back. Tapping a row maps its message_type to a target screen and passes a URL or value
 * as the intent action, while links inside text rows are rewired by MyURLSpan to open WebActivity.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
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
import com.belvatix.medical.activity.news.StoreActivity;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.MsgModle;
import com.belvatix.medical.utils.CommonUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgNewsActivity extends BaseActivity {

	/**
	 * These three values match what getItemViewType returns, so getView uses them to pick each
	 * row's layout and holder class.
	 */
	private static int TYPE_TEXT = 1;
	private static int TYPE_IMAGE_TEXT = 2;
	private static int TYPE_IMAGE = 3;

	private ActiveAdapter adapter;
	private ListView mListView;
	private PullToRefreshListView refreshListView;
	private View emptyView;
	/**
	 * Backing list for the adapter; rows are appended page by page and are cleared only by a
	 * pull-down.
	 */
	private ArrayList<MsgModle> modles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgsysytem);

		setBackListener();
		setHeadTitle("消息中心");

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
	 * Page number shared by the refresh listener, which sets it, and getData, which builds each
	 * request URL from it.
	 */
	int currentPage = 1;

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = 1;
			// Clearing and notifying before the fetch removes the old rows at once, so page 1
			// results are not appended after stale ones.
			modles.clear();
			adapter.notifyDataSetChanged();
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Increment first so getData asks for the next page; e.g. with page 2 shown, a pull-up
			// requests page 3.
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

		refreshListView.setOnRefreshListener(refreshListener);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Click positions run one ahead of modles indexes, so position 1 is the first
				// message.
				MsgModle msgModle = modles.get(position - 1);

				Intent intent = new Intent();
				// data starts as message_value and some cases rewrite it; whatever it holds after
				// the switch becomes the intent's action string.
				String data = msgModle.getData();
				
				// the message type decides where a tapped message leads
				switch (msgModle.getMsgType()) {
				case 0:
					return;
				case 1:
					
					// Order messages open the store page for one order: message_value is appended
					// as oid, after the user's token and an orderlist redirect.
					data = NetRestClient.Stroe_IsLoging_URL + "?token="
							+ Globe.usertoken + "&redirect=orderlist&oid="
							+ data;
					intent.putExtra("title", "我的订单");
					intent.setClass(mContext, StoreActivity.class);
					break;
				case 2:
					String token = Globe.usertoken;
					intent.setClass(mContext, StoreActivity.class);
					return;
				case 3:
					data = NetRestClient.Coins_URL + "?token="
							+ Globe.usertoken;
					intent.putExtra("title", "尿币明细");
					intent.setClass(mContext, NorWebActivity.class);
					break;
				case 4:
					intent.setClass(mContext, CouponsWebActivity.class);
					return;
				case 5:
					intent.setClass(mContext, HealthyActivity.class);
					break;
				case 6:
					intent.setClass(mContext, PageActivity.class);
					break;
				case 7:

					// The token and a from marker are appended, using & when the URL already has a
					// query; e.g. page?id=3 becomes page?id=3&token=T&from=android, and page
					// becomes page?token=T&from=android.
					String token_2 = "token=" + Globe.usertoken
							+ "&from=android";

					String newUrl = "";

					if (data.contains("?")) {
						newUrl = data + "&" + token_2;
					} else {
						newUrl = data + "?" + token_2;
					}

					// Links naming goods_id go to the store screen, and any other link goes to the
					// plain web screen.
					if (newUrl.contains("goods_id")) {
						intent.setClass(mContext, StoreActivity.class);
					} else {
						intent.setClass(mContext, NorWebActivity.class);
					}
					data = newUrl;
					break;
				default:
					return;
				}
				intent.setAction(data);
				startActivity(intent);
			}

		});

	}

	private void getData() {
		RequestParams params = new RequestParams();
		NetRestClient.post(mContext,
				buildUrl(currentPage, NetRestClient.interface_message_all),
				params, new MyHttpResponseHendlerDialog(mContext, dialog) {
					// The page asked for; a failed pull-up steps back to it.
					int page = currentPage;

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// The currentPage == page check leaves the counter alone if a pull-down
						// has reset it meanwhile; e.g. a failed request for page 3 sets it back to
						// 2, and page 1 is never stepped lower.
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
						// onFinish runs after either outcome, so the pull indicator stops whether
						// the request succeeded or failed.
						refreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						Log.e("TAG", response.toString());

						JSONArray JSONArray;
						try {
							JSONArray = response.getJSONArray("data");
							// An empty page leaves modles untouched and turns off both pull
							// gestures, so this list makes no further page or refresh requests;
							// any non-empty page turns both back on.
							if (JSONArray.length() == 0) {
								refreshListView
										.setMode(PullToRefreshBase.Mode.DISABLED);
								return;
							} else {
								refreshListView
										.setMode(PullToRefreshBase.Mode.BOTH);
							}

							// Each entry must have every key read below. A JSONException on any of
							// them ends the loop, keeping the entries already added but skipping
							// the adapter notification.
							for (int i = 0; i < JSONArray.length(); i++) {

								JSONObject object = JSONArray.getJSONObject(i);

								MsgModle modle = new MsgModle();

								modle.setContent(object
										.getString("message_data"));
								modle.setTitle(object.getString("message_title"));
								modle.setBitmap(object
										.getString("message_image"));

								modle.setData(object.getString("message_value"));
								// message_created is read as a long and formatted by
								// CommonUtil.formatTime into the displayed time text.
								modle.setTime(CommonUtil
										.formatTime(object
												.getLong("message_created")));

								modle.setMsgType(object.getInt("message_type"));

								modle.setMsgShow(object.getInt("message_show"));
								modles.add(modle);
								
								Log.e("TAG", modle.getMsgShow()+modle.getTitle());

							}

							// The empty view is attached only after a non-empty page has been
							// parsed.
							mListView.setEmptyView(emptyView);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	class Text_Holder {
		TextView time;
		TextView title;
		TextView content;
	}

	class Image_Holder {
		TextView time;
		ImageView image;
	}

	class Image_Text_Holder {
		TextView time;
		TextView title;
		TextView content;

		ImageView imageView;
	}

	/**
	 * Draws the rows of modles, keeping each row's child views in a holder tagged on the view so
	 * recycled views skip the lookups.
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
		public int getViewTypeCount() {
			// getItemViewType returns only 1, 2 or 3, all below this count.
			return 4;
		}

		// message_show 1 is text, 2 is image with text, anything else is an image
		@Override
		public int getItemViewType(int position) {

			int type = 0;

			MsgModle item = modles.get(position);
			int msgshow = item.getMsgShow();

			if (msgshow == 1) {
				type = 1;
			} else if (msgshow == 2) {
				type = 2;
			} else {
				type = 3;
			}

			return type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Text_Holder mText_Holder = null;
			Image_Holder mImage_Holder = null;
			Image_Text_Holder mImage_Text_Holder = null;

			// The list recycles views only within a view type, so a non-null convertView here
			// already carries the holder class that matches type.
			int type = getItemViewType(position);

			if (convertView == null) {
				if (type == TYPE_TEXT) {
					convertView = getLayoutInflater().inflate(
							R.layout.item_msg_system, null);

					mText_Holder = new Text_Holder();
					mText_Holder.time = (TextView) convertView
							.findViewById(R.id.tag_time);
					mText_Holder.title = (TextView) convertView
							.findViewById(R.id.system_tilte);
					mText_Holder.content = (TextView) convertView
							.findViewById(R.id.system_content);

					convertView.setTag(mText_Holder);

				} else if (type == TYPE_IMAGE_TEXT) {
					convertView = getLayoutInflater().inflate(
							R.layout.item_msg_healthy, null);

					mImage_Text_Holder = new Image_Text_Holder();
					mImage_Text_Holder.time = (TextView) convertView
							.findViewById(R.id.item_msgnews_time);
					mImage_Text_Holder.title = (TextView) convertView
							.findViewById(R.id.item_msgnews_title);
					mImage_Text_Holder.content = (TextView) convertView
							.findViewById(R.id.item_msgnews_content);
					mImage_Text_Holder.imageView = (ImageView) convertView
							.findViewById(R.id.item_msgnews_image);

					convertView.setTag(mImage_Text_Holder);

				} else if (type == TYPE_IMAGE) {
					convertView = getLayoutInflater().inflate(
							R.layout.item_msg_active, null);

					mImage_Holder = new Image_Holder();
					mImage_Holder.time = (TextView) convertView
							.findViewById(R.id.item_msgactive_time);
					mImage_Holder.image = (ImageView) convertView
							.findViewById(R.id.item_msgactive_image);

					int windowsWidth = CommonUtil
							.getWindowsWidth(mContext);
					// image height is 0.56 of the window width
					int height = (int) Math.ceil(windowsWidth * 0.56f);

					// With a 1080-pixel-wide window, 1080 × 0.56 is 604.8, which is rounded up to
					// a 605-pixel image height.
					ViewGroup.LayoutParams layoutParams = mImage_Holder.image
							.getLayoutParams();
					layoutParams.height = height;
					mImage_Holder.image.setLayoutParams(layoutParams);

					convertView.setTag(mImage_Holder);

				}
			} else {
				if (type == TYPE_IMAGE) {

					mImage_Holder = (Image_Holder) convertView.getTag();

				} else if (type == TYPE_IMAGE_TEXT) {

					mImage_Text_Holder = (Image_Text_Holder) convertView
							.getTag();

				} else if (type == TYPE_TEXT) {
					mText_Holder = (Text_Holder) convertView.getTag();
				}
			}

			MsgModle msgModle = getItem(position);

			String image = msgModle.getBitmap();
			Log.e("TAG", type+msgModle.getTitle());
			switch (type) {
			case 1:
				mText_Holder.time.setText(msgModle.getTime());
				mText_Holder.content.setText(msgModle.getContent());
				mText_Holder.title.setText(msgModle.getTitle());

				CharSequence text = mText_Holder.content.getText();
				
				// replace the links in the text with spans that open WebActivity
				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) mText_Holder.content.getText();
					URLSpan urls[] = sp.getSpans(0, end, URLSpan.class);
					// The builder copies the text, and clearSpans then strips every span from the
					// copy, so only the MyURLSpans set below remain; each takes the start and end
					// of the URLSpan it replaces.
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					style.clearSpans();
					for (URLSpan url : urls) {
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
						// SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at a span's end join that
						// span.
						style.setSpan(myURLSpan,
								sp.getSpanStart(url),sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				mText_Holder.content.setText(style);
				}
			
				break;
			case 2:
				mImage_Text_Holder.time.setText(msgModle.getTime());
				mImage_Text_Holder.content.setText(msgModle.getContent());
				mImage_Text_Holder.title.setText(msgModle.getTitle());
				// mImageLoader and options come from onCreate; the loading image shows while the
				// picture loads, when it fails, or when the URI is empty.
				mImageLoader.displayImage(image,
						mImage_Text_Holder.imageView, options);
				break;
			case 3:

				mImage_Holder.time.setText(msgModle.getTime());
				mImageLoader.displayImage(image, mImage_Holder.image,
						options);

				break;

			default:
				break;
			}
			
			return convertView;
		}

	}

	/**
	 * Clickable replacement for a URLSpan: tapping it opens WebActivity with the stored URL as the
	 * intent action.
	 */
	private class MyURLSpan extends ClickableSpan {

	    private String mUrl;

	    MyURLSpan(String url) {
	        mUrl = url;
	    }

	   
	    @Override
	    public void onClick(View widget) {
	        Intent mIntent=new Intent(mContext,
	   	    			 WebActivity.class);
	        mIntent.setAction(mUrl);
    		startActivity(mIntent);
	    }
	}
}

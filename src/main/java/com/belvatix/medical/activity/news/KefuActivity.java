/*
 * Builds a support home screen from two server requests and three tap targets. onCreate sets up
 * the layout, then initView wires the listeners, creates the image popup and requests its image,
 * while initdata requests the hot-help list. Both responses arrive asynchronously and fill in
 * objects that initView has already created. The rows come from mListModle, which is shared with
 * the adapter, so new rows appear when items are appended and the adapter is notified. A tapped
 * row's model goes to KefuQuestionActivity, and onClick sends the online, phone and all-questions
 * views to the popup, the dialer and a WebActivity.
 */
package com.belvatix.medical.activity.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.adapter.KefuQuestionAdapter;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.NewsModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DemoHelper;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.widget.MyListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*** 客服首页 */
public class KefuActivity extends BaseActivity implements View.OnClickListener {

	private TextView text_allques;
	private LinearLayout layout_online, layout_phone;
	private MyListView mListView;
	/**
	 * Backing list shared by reference with mAdapter; rows added here are shown only after
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<NewsModle> mListModle;
	private KefuQuestionAdapter mAdapter;
	private SaveImagePopupView mKefuView;
	/**
	 * The window's own attributes object, kept so onClick can change its alpha and write it back
	 * with setAttributes.
	 */
	private WindowManager.LayoutParams lp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kefu);
		setBackListener();
		setHeadTitle("客服");
		// initView must run before initdata, because the list callback appends to mListModle and
		// notifies mAdapter, and initView creates both.
		initView();
		initdata();
	}

	private void initView() {
		lp = getWindow().getAttributes();
		layout_online = (LinearLayout) findViewById(R.id.kefu_online_layout);
		layout_phone = (LinearLayout) findViewById(R.id.kefu_phone_layout);
		text_allques = (TextView) findViewById(R.id.kefu_allquestion_text);
		mListView = (MyListView) findViewById(R.id.kefu_question_list);
		mListModle = new ArrayList<NewsModle>();
		mAdapter = new KefuQuestionAdapter(mListModle, mContext);
		mListView.setAdapter(mAdapter);
		layout_online.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		text_allques.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, KefuQuestionActivity.class);
				// KefuQuestionActivity reads this with getSerializableExtra under the same "modle"
				// key, so the key must match on both sides.
				intent.putExtra("modle", mListModle.get(position));
				startActivity(intent);
			}
		});
		// Created before initKefuImg sends its request, so the response callback has a popup to
		// load the image into.
		mKefuView = new SaveImagePopupView(mContext);
		initKefuImg();
	}

	private void initKefuImg() {
		RequestParams params = new RequestParams();
		params.put("key", "kefu_img");
		NetRestClient.post(mContext, NetRestClient.interface_setting_kefu, params,
				new MyHttpResponseHendlerDialog(mContext, dialog) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("interface_setting_kefu", response.toString());
						// A response that is not a success stops here, and the popup is left
						// without an image URL.
						if (!CommonUtil.isSuccess(mContext, response)) {
							return;
						}
						try {
							JSONObject jsonData = response.getJSONObject("data");
							String imageUrl = jsonData.getString("setting_value");
							// The server returns a path in setting_value, and it is joined to
							// IMAGE_URL_HEALTHY to form the full URL before setBitmap loads it.
							mKefuView.setImageUrl(NetRestClient.IMAGE_URL_HEALTHY + imageUrl);
							mKefuView.setBitmap();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initdata() {
		RequestParams params = new RequestParams();
		NetRestClient.post4(mContext, NetRestClient.interface_help_hothelp, params,
				new MyLoadHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Items sit under data.data. A response without that nesting throws
							// JSONException, which is caught below, and the adapter is not
							// notified.
							JSONObject jsonobj = response.getJSONObject("data");
							JSONArray jsonArr = jsonobj.getJSONArray("data");
							// Each help item maps help_id, help_title and help_content onto a
							// NewsModle. Rows are appended rather than replacing earlier ones, and
							// initdata runs only once, from onCreate.
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject jsonobj2 = jsonArr.getJSONObject(i);
								NewsModle modle = new NewsModle();
								modle.setNews_id(jsonobj2.getInt("help_id"));
								modle.setTitle(jsonobj2.getString("help_title"));
								modle.setContent(jsonobj2.getString("help_content"));
								mListModle.add(modle);
							}
							mAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kefu_online_layout:
			StatService.onEvent(mContext, "1007", "eventLabel", 1);
			// Dims the whole activity window to 40% opacity behind the popup, which is then shown
			// centred, with v passed as the anchor view.
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			mKefuView.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.kefu_phone_layout:
            Uri uri = Uri.parse("tel:0000-00000000");
            // ACTION_DIAL opens the dialer with the number already filled in, and the user still
            // has to place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
			break;
		case R.id.kefu_allquestion_text:
			Intent wintent = new Intent();
			// The page URL is carried as the intent action, with the heading in the title extra.
			wintent.setAction(NetRestClient.Problem_URL);
			wintent.putExtra("title", "健康百问");
			wintent.setClass(mContext, WebActivity.class);
			startActivity(wintent);
			break;
		}
	}

	private void kefu() {
		if (ChatClient.getInstance().isLoggedInBefore()) {
			DemoHelper.toChatActivity(mContext);
		} else {
			// kefu id=user.uid*2+88888
			ChatClient.getInstance().login(Globe.userModle.getUid() * 2 + 88888 + "", SafeUtils.getMD5("KEFU_PASSWORD_PLACEHOLDER"),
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
						DemoHelper.registerAccount();
					}

				}

				@Override
				public void onProgress(int i, String s) {

				}
			});
		}
	}

}

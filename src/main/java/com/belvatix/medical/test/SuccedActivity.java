/*
 * Uploads a scan result passed in the "result" extra, then sends the user to a record page.
 * onCreate parses the extra and calls PostWebData when "isWeb" is true, otherwise PostData, which
 * first rebuilds the payload from Globe state. Both post JSON through NetRestClient with a handler
 * kept in httpResponseHendler. On success they open WebActivity on a detail URL carrying the
 * returned record_id and close this and the scan screen. On failure a dialog lets the user resend
 * the same body with the same handler, or cancel and close both screens. The static mContext
 * serves every callback and dialog.
 */
package com.belvatix.medical.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.SafeUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上传成功界面<br> 
 */
public class SuccedActivity extends Activity {

	/**
	 * Holds the current upload callback so the retry buttons resend with this same handler object,
	 * giving each attempt the same success and failure behaviour.
	 */
	MyHttpResponseHendler httpResponseHendler;

	/**
	 * Static and assigned in onCreate; used as the context for requests, toasts and dialogs in
	 * every callback below.
	 */
	protected static Activity mContext;

	/**
	 * Its value equals the incoming key "index", so posted entries carry the index under the same
	 * name they arrived with.
	 */
	private static final String ucheck_param = "index";
	
	/**
	 * Read from the "scan_purpose" extra, 0 when absent, and sent as record_type in the detail
	 * URL.
	 */
	private int scan_purpose = 0;//检测目的
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before either post starts, because the handlers and dialogs read mContext.
		mContext = this;
		// Android requires requestWindowFeature to be called before setContentView, so the title
		// is removed first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_succed);

		String result = getIntent().getStringExtra("result");
		scan_purpose = getIntent().getIntExtra("scan_purpose", 0);
		// If "result" is not valid JSON the catch only logs it, so nothing is uploaded and this
		// screen stays open.
		try {
			JSONObject object = new JSONObject(result);
			boolean isWeb = getIntent().getBooleanExtra("isWeb", false);
			if(isWeb){
				PostWebData(object);
			}else{
				PostData(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传数据到服务器<br>
	 * 
	 * @param json
	 */
	private void PostData(final JSONObject json) {
		// The request body is built from the global default family member and the login state. The
		// retry buttons capture it, so a resend posts the same text.
		final JSONObject oj = new JSONObject();
		try {
			oj.put(NetRestClient.param_fid, Globe.defaultPersonModle.getFid());
			//机构用户
			if(Globe.isInstitutionalUser){
				oj.put(NetRestClient.param_app_user_id, Globe.defaultPersonModle.getAppUserId());
				if(Globe.defaultPersonModle.getBar_code_info_id()>0){
					oj.put(NetRestClient.param_bar_code_info_id, Globe.defaultPersonModle.getBar_code_info_id());
				}
			}
			oj.put(NetRestClient.param_usertoken, Globe.usertoken);
			long time = System.currentTimeMillis() / 1000;
			
			Log.e("TAG",json.toString());
			// The signing fields and project_id are added only when Globe.userModle is non-null. A
			// result without project_id is logged and the key is left out.
			if (Globe.userModle != null) {
				oj.put("userid", SafeUtils.getUserId());
				oj.put("time", time);
				oj.put("channel", SafeUtils.channel);
				oj.put("sign", SafeUtils.getSign(time));
				try{
				oj.put("project_id", json.getString("project_id"));
				}catch(Exception e){
					Log.e("TAG","project_id is null ");
				}
			}

			JSONArray array = new JSONArray();
			// Projects 3 and 4 carry a single object under "data", which is changed in place and
			// wrapped in a one-entry array. Any other project carries an array whose entries are
			// each rebuilt with only the cid and index keys. getInt throws if project_id is
			// absent, which jumps to the catch below.
			if (4 == json.getInt("project_id") || 3 == json.getInt("project_id")) {
				JSONObject obj = json.getJSONObject("data");
				obj.put(NetRestClient.param_cid, obj.getString("id"));
				// ucheck_param is "index", so this rewrites the same key as an int; a string "3"
				// becomes 3.
				obj.put(ucheck_param, obj.getInt("index"));
				array.put(obj);
			} else {

				JSONArray jArray = json.getJSONArray("data");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject obj = jArray.getJSONObject(i);
					JSONObject object = new JSONObject();
					object.put(NetRestClient.param_cid, obj.getString("id"));
					object.put(ucheck_param, obj.getInt("index"));
					array.put(object);
				}
			}

			// The server always receives "data" as an array, for example one entry holding the
			// param_cid and index keys for a single item.
			oj.put("data", array);

			// Only "method" and "type" are copied from the incoming "extend" object (the 11-item result has none).
			JSONObject object = json.optJSONObject("extend");
			if (object != null) {
				JSONObject obj = new JSONObject();
				obj.put("method", object.getInt("method"));
				obj.put("type", object.getInt("type"));
				oj.put("extend", obj);
			}

		} catch (JSONException e) {
			// A parse failure shows data_err plus the raw result in a long toast (duration 1). The
			// post below still runs with whatever oj held by then.
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getResources().getString(R.string.data_err) + json.toString(), 1).show();
		}

		httpResponseHendler = new MyHttpResponseHendler(mContext) {

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("Tag,response", response.toString());
				try {
					// A response without "data" or "record_id" lands in the catch, which closes
					// only this screen and leaves the scan screen open.
					JSONObject res = response.getJSONObject("data");
					Intent intent = new Intent();
					
					// The value is unused, but getInt throws when project_id is missing, which
					// sends control to the catch.
					json.getInt("project_id");
					intent.setClass(
							mContext,
							WebActivity.class);
					// For scan_purpose 2 and an institutional user the query holds
					// record_type=2&mechanism=1. app_user_id falls back to 0 when
					// defaultPersonModle is null.
					intent.setAction(
							NetRestClient.webrecordDetailUrl
							+ "?channel=android&&platform=1" +
							"&record_type=" + scan_purpose +
							"&mechanism="+(Globe.isInstitutionalUser?1:0)+
							"&status=2&app_user_id="+(Globe.defaultPersonModle!=null?
									Globe.defaultPersonModle.getAppUserId():0)+
							"&userid="+SafeUtils.getUserId()+
							"&family_id=" + Globe.defaultPersonModle.getFid() +
							"&record_id=" + res.getString("record_id") + 
							"&usertoken=" + Globe.usertoken);
					intent.putExtra("hide_head", "yes");
					startActivity(intent);
					// Both screens are finished right after WebActivity starts, so it takes their
					// place.
					ScanActivity.mActivity.finish(false);
					SuccedActivity.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
					SuccedActivity.this.finish();
				}

			};

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// JSON error bodies and, in the overload below, plain-text failures show the same
				// dialog. Retry resends oj.toString() to the same address.
				new AlertDialog.Builder(mContext)
						.setMessage(mContext
								.getResources()
								.getString(R.string.transmit_data_err))//transmit_data_err
						.setPositiveButton(getText(R.string.transmit_again),//transmit_again
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										NetRestClient.postJson(
												mContext,
												NetRestClient.interface_result_addres,
												 oj.toString(),
												httpResponseHendler);
									}
								})
						.setNegativeButton(getText(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancel closes this screen and the scan screen, and the
										// upload is abandoned.
										finish();
										ScanActivity.mActivity.finish();
									}
								}).create().show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.e("erroe:", responseString);
				new AlertDialog.Builder(mContext)
						.setMessage(mContext
								.getResources()
								.getString(R.string.transmit_data_err))//transmit_data_err
						.setPositiveButton(getText(R.string.transmit_again),//transmit_again
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										NetRestClient.postJson(
												mContext,
												NetRestClient.interface_result_addres,
												 oj.toString(),
												httpResponseHendler);
									}
								})
						.setNegativeButton(getText(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
										ScanActivity.mActivity.finish();
									}
								}).create().show();
			}

		};
		NetRestClient.postJson(mContext,
				NetRestClient.interface_result_addres, oj.toString(),
				httpResponseHendler);
	}
	
	/**
	 * Posts the result JSON unchanged to interface_result_addrecord. Unlike PostData it checks the
	 * reply with CommonUtil.isSuccess and, on success, also uploads the picture for the new
	 * record.
	 */
	private void PostWebData(final JSONObject json){
		httpResponseHendler = new MyHttpResponseHendler(mContext){
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// When isSuccess rejects the reply the screen just closes, with no retry offered.
				if (CommonUtil.isSuccess(mContext, response)) {
					try {
						JSONObject data = response.getJSONObject("data");
						// The image upload starts and is not awaited; navigation continues at
						// once, and the upload's reply is only logged.
						uploadImage(data.getString("record_id"));
						Intent intent = new Intent();
						intent.setClass(
								mContext,
								WebActivity.class);
						// Same URL as in PostData, but without app_user_id.
						intent.setAction(
								NetRestClient.webrecordDetailUrl
								+ "?channel=android&&platform=1" +
								"&record_type=" + scan_purpose +
								"&mechanism="+(Globe.isInstitutionalUser?1:0)+
								"&status=2"+
								"&userid="+SafeUtils.getUserId()+
								"&family_id=" + Globe.defaultPersonModle.getFid() +
								"&record_id=" + data.getString("record_id") + 
								"&usertoken=" + Globe.usertoken);
						intent.putExtra("hide_head", "yes");
						startActivity(intent);
						ScanActivity.mActivity.finish(false);
						SuccedActivity.this.finish();
					} catch (JSONException e) {
						// On a JSON error here this screen stays open and the scan screen is not
						// closed.
						e.printStackTrace();
					}
				} else {
					finish();
					return;
				}
			};
			
			// Only the plain-text failure overload is overridden here; a JSON error body is
			// handled by MyHttpResponseHendler alone.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.e("erroe:", responseString);
				new AlertDialog.Builder(mContext)
						.setMessage(mContext
								.getResources()
								.getString(R.string.transmit_data_err))//transmit_data_err
						.setPositiveButton(getText(R.string.transmit_again),//transmit_again
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The screens stay open, so a failed retry can ask again.
										NetRestClient.postJson(
												mContext,
												NetRestClient.interface_result_addrecord,
												 json.toString(),
												httpResponseHendler);
									}
								})
						.setNegativeButton(getText(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
										ScanActivity.mActivity.finish();
									}
								}).create().show();
			}
		
		};
		
		NetRestClient.postJson(mContext,
				NetRestClient.interface_result_addrecord, json.toString(),
				httpResponseHendler);
	}
	
	/**
	 * Sends the "pic" extra as a form parameter alongside record_id to interface_result_pic; the
	 * reply is only logged.
	 */
	private void uploadImage(final String record_id){
		RequestParams params = new RequestParams();
		params.put("record_id", record_id);
		params.put("pic", getIntent().getStringExtra("pic"));
		NetRestClient.post(mContext, NetRestClient.interface_result_pic, params, new MyHttpResponseHendler(mContext){
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("uploadImage", response.toString());
			};
		});
	}

}

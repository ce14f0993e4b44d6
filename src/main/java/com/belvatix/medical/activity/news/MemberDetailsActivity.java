/*
 * Shows one family member's profile (name, sex, phone, age, record count, barcode, avatar) and
 * links from it to the results list, test-strip scanning, barcode editing and adding a person.
 * onCreate picks the data source. If Globe.defaultPersonModle is set, initNetData loads details
 * from the server and writes some of them back into that shared global. Otherwise initData reads a
 * FamilyModle passed in the intent. Barcode edits come back through onActivityResult and are
 * applied to whichever of the two models is in use.
 */
package com.belvatix.medical.activity.news;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.PermissionActivity;
import com.belvatix.medical.activity.PermissionUtils;
import com.belvatix.medical.activity.PersonAddActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.ResultActivity;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.CreateBmpFactory;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员信息
 * 
 */
public class MemberDetailsActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout Layout_records;
	private CircleImageView icon;
	private TextView name_text;
	private TextView account_sex;
	private TextView account_phone;
	private TextView account_records;
	private TextView account_birth;
	private TextView account_email;
	private TextView account_binding_time;
	private TextView person_mtcode, tv_code_update;
	private Button scan_btn, add_btn;
	/**
	 * Set only on the intent path, when no global person exists and the intent carries an action.
	 * Elsewhere it stays null, so the barcode update code falls back to Globe.defaultPersonModle.
	 */
	FamilyModle modle;
	private CreateBmpFactory mCreateBmpFactory;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_details);
		setHeadTitle("成员信息");
		setBackListener();
		this.mImageLoader = ImageLoader.getInstance();
		// The options must be ready before either load path displays the avatar.
		options = ImageUtils.initImageOptionsNotRound(options);
		InitView();
		String action = getIntent().getAction();
		if (null != Globe.defaultPersonModle) {
			// Add stays visible only for the "adduser" action. Otherwise the scan button is
			// stretched to full width to take the freed space.
			if (null == action || !action.equals("adduser")) {
				add_btn.setVisibility(View.GONE);
				ViewGroup.LayoutParams param = scan_btn.getLayoutParams();
				param.width = ViewGroup.LayoutParams.MATCH_PARENT;
				scan_btn.setLayoutParams(param);
			}
			initNetData();
		} else {
			// Without an action nothing is loaded, and the views keep their layout defaults.
			if(null!=action) {
				// A missing extra, a failed cast or a ParseException from the birth date is caught
				// here. Steps after the failure in initData are skipped, so the screen may show
				// partial data.
				try {
					modle = (FamilyModle)getIntent().getExtras().getSerializable("familymodle");
					initData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		setTranslucentStatus(mContext);
	}

	private void InitView() {
		icon = (CircleImageView) findViewById(R.id.account_headimage);
		name_text = (EditText) findViewById(R.id.account_name);
		account_sex = (TextView) findViewById(R.id.account_sex);
		account_binding_time = (TextView) findViewById(R.id.account_binding_time);
		account_phone = (TextView) findViewById(R.id.account_phone);
		account_records = (TextView) findViewById(R.id.account_records);
		account_birth = (TextView) findViewById(R.id.account_birth);
		scan_btn = (Button) findViewById(R.id.scan_btn);
		add_btn = (Button) findViewById(R.id.add_btn);
		person_mtcode = (TextView) findViewById(R.id.person_mtcode);
		tv_code_update = (TextView) findViewById(R.id.tv_code_update);
		// ORs the underline flag into the existing paint flags, keeping the others.
		tv_code_update.setPaintFlags(tv_code_update.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mCreateBmpFactory = new CreateBmpFactory(this);
		Layout_records = (RelativeLayout) findViewById(R.id.Layout_records);
		Layout_records.setOnClickListener(this);
		scan_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		tv_code_update.setOnClickListener(this);
	}

	private void initData() throws ParseException {

		account_records.setText(modle.getLogNum() + "");
		name_text.setText(modle.getName());
		//生日
		if (modle.getBirth().length() > 0 && !"0000-00-00".equals(modle.getBirth())) {
			Date today = new Date();

			SimpleDateFormat formate = new SimpleDateFormat("yyyy");
			String todaystring = formate.format(today);

			String birth = modle.getBirth();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			// Text not in yyyy-MM-dd form throws ParseException to onCreate's catch. The phone,
			// sex, barcode and avatar steps then do not run.
			date = format.parse(birth);
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy");
			String birthstring = format1.format(date);
			Integer integer = (Integer.parseInt(todaystring) - Integer.parseInt(birthstring));
			String sumage = integer.toString();
			account_birth.setText(sumage);
		}
			account_phone.setText(modle.getMobile());
		// 0 maps to male and 1 to female; any other value shows as unknown.
		int sex = modle.getSex();
			if (sex == 0) {
				account_sex.setText("男");
			} else if(sex == 1){
				account_sex.setText("女");
			} else {
				account_sex.setText("未知");
			}
			// Empty barcode content leaves the barcode view as it was.
			if (modle.getUser_code_content().length() > 0) {
				setMtcode(modle.getUser_code_content());
			}
			if (modle.getIcon().length() > 0) {
				mImageLoader.displayImage(NetRestClient.IMAGE_URL + modle.getIcon(), icon, options);
			}
	}

	/**
	 * Posts the global person's fid and app user id. All view updates happen in the response
	 * callback.
	 */
	private void initNetData() {
		RequestParams params = new RequestParams();
		params.put(NetRestClient.param_fid, Globe.defaultPersonModle.getFid());
		params.put(NetRestClient.param_app_user_id, Globe.defaultPersonModle.getAppUserId());
		NetRestClient.post(mContext, NetRestClient.interface_account_details, params, new MyLoadHttpResponseHendler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// If CommonUtil.isSuccess rejects the response, the method returns before touching
				// any view.
				if (!CommonUtil.isSuccess(mContext, response)) {
					return;
				}
				try {
					// Status 0 means the data is present; any other status shows the server's
					// message as a toast.
					if (response.getInt("status") == 0) {
						JSONObject data = response.getJSONObject("data");
						account_records.setText(data.getInt("log_num") + "");
						// The record count is also cached in the shared global model.
						Globe.defaultPersonModle.setLogNum(data.getInt("log_num"));
						JSONObject family = data.getJSONObject("family");
						// The name comes from the global model, not from the response.
						name_text.setText(Globe.defaultPersonModle.getName());
						if ((null != Globe.defaultPersonModle.getBirth()
								&&Globe.defaultPersonModle.getBirth().length() > 0
                                && !"0000-00-00".equals(Globe.defaultPersonModle.getBirth()))) {
							// 获取当前时间
							Date today = new Date();

							SimpleDateFormat formate = new SimpleDateFormat("yyyy");
							String todaystring = formate.format(today);

							String birth = Globe.defaultPersonModle.getBirth();
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							Date date = format.parse(birth);
							SimpleDateFormat format1 = new SimpleDateFormat("yyyy");
							String birthstring = format1.format(date);
							Integer integer = (Integer.parseInt(todaystring) - Integer.parseInt(birthstring));
							String sumage = integer.toString();
							account_birth.setText(sumage);
						}

						// bar_code_info is optional. Its content and id are stored on the global
						// model, which is what tv_code_update later hands to the barcode update
						// screen.
						if (data.has("bar_code_info")) {
							JSONObject data_bar_code_info = data.getJSONObject("bar_code_info");
							if (data_bar_code_info.has("content")) {
								setMtcode(data_bar_code_info.getString("content"));
								Globe.defaultPersonModle.setUser_code_content(data_bar_code_info.getString("content"));
							}
							if (data_bar_code_info.has("bar_code_info_id")) {
								Globe.defaultPersonModle.setBar_code_info_id(data_bar_code_info.getInt("bar_code_info_id"));
							}
						}
						account_phone.setText(family.getString("family_mobile"));
						int sex = family.getInt("family_sex");
						account_sex.setText(sex == 0 ? "男" : sex == 1 ? "女" : "未知");
						account_binding_time.setText(family.getString("family_created"));

						// Avatar choice: the response's family_headimgurl if it is non-empty, then
						// the global model's icon, then the logged-in user's headimgurl.
						if (family.getString("family_headimgurl").length() > 0) {
							mImageLoader.displayImage(NetRestClient.IMAGE_URL
									+ family.getString("family_headimgurl"), icon, options);
						}else{
							if (Globe.defaultPersonModle.getIcon() != null){
								mImageLoader.displayImage(NetRestClient.IMAGE_URL + Globe.defaultPersonModle.getIcon(), icon, options);
							}else{
								mImageLoader.displayImage(NetRestClient.IMAGE_URL
										+ Globe.userModle.getHeadimgurl(), icon, options);
							}
						}
					} else {
						showToast(response.getString("message"));
					}
				} catch (JSONException | ParseException e) {
					e.printStackTrace();

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.Layout_records:
			// Opens ResultActivity with scan_purpose 0.
			intent.putExtra("scan_purpose", 0);
			intent.setClass(mContext, ResultActivity.class);
			startActivity(intent);
			break;
		case R.id.scan_btn:

			// The camera permission is checked first. If it fails, PermissionActivity opens and
			// the scan is abandoned.
			if (!PermissionUtils.checkPermission(mContext, Manifest.permission.CAMERA, 1)) {
				intent.setClass(mContext, PermissionActivity.class);
				startActivity(intent);
				return;
			}
			
			// The strip-rights check runs only after the permission check has passed.
			if(!has14ItemsPaperRight()){
				showToast("您没有尿常规试纸检测权限。");
				return;
			}

			intent.setClass(mContext, ScanActivity.class);
			intent.putExtra("title", "尿14项检测");
			// The title and action "2" are passed to ScanActivity.
			intent.setAction("2");
			startActivity(intent);
			break;
		case R.id.tv_code_update:
			intent.setClass(mContext, UpdateBarcodeActivity.class);
			intent.setAction("scan");
			Bundle bundle = new Bundle();
			// The intent-supplied model is preferred over the global one. If both are null, an
			// empty bundle is sent.
			if(null!=modle) {
				bundle.putSerializable("familymodle",modle);
			}else {
				if (null != Globe.defaultPersonModle) {
					bundle.putSerializable("familymodle",
							Globe.defaultPersonModle);
				}
			}
			intent.putExtras(bundle);
			// The new barcode comes back through onActivityResult.
			startActivityForResult(intent, UpdateBarcodeActivity.reqBarCode);
			break;
		case R.id.add_btn:
			intent.setClass(mContext, PersonAddActivity.class);
			startActivity(intent);
			// This screen closes once PersonAddActivity is started.
			finish();
			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK is handled here, whatever the request code. A null BARCODE_NEW changes
		// nothing.
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			String barcode = extras.getString("BARCODE_NEW");
			if (null != barcode) {
				// Uses the same precedence as the tv_code_update click, so the new barcode lands
				// on the model that was sent.
				if(null!=modle) {
					modle.setUser_code_content(barcode);
				}else {
					if (null != Globe.defaultPersonModle) {
						Globe.defaultPersonModle.setUser_code_content(barcode);
					}
				}
				setMtcode(barcode);
				showToast("更新成功");
				return;
			}
		}
	}
	

	/**
	 * 显示条码内容（红色）
	 * 
	 * @param barCode 条码内容
	 */
	void setMtcode(String barCode) {
		// Shared display step for initData, initNetData and onActivityResult; the barcode always
		// shows in red.
		person_mtcode.setText(barCode);
		person_mtcode.setTextColor(Color.RED);
	}
	
	/**
	 * 是否有尿常规14项检测权限
	 */
	private Boolean has14ItemsPaperRight(){
		// Once the rights are initialized, access needs a non-null paperRights with at least one
		// of the six strip-type flags equal to 1.
		if(Globe.ispaperRightsInited){//是否已经初始化了尿常规测试纸权限
			if(null!=Globe.paperRights
					&&(Globe.paperRights.gettype_14()==1
					||Globe.paperRights.gettype_11()==1
					||Globe.paperRights.gettype_14_green()==1
					||Globe.paperRights.gettype_4_blue()==1
					||Globe.paperRights.gettype_14_orange()==1
					||Globe.paperRights.gettype_14_blue()==1)){
				return true;
			}else{
				return false;
			}
		}else{
			// Before the rights are initialized, access is granted.
			return true;
		}
	}

}

/*
 * Add/edit screen for a family member: it fills a form from a FamilyModle passed in the launching
 * intent, checks the input, and posts it to the create or edit endpoint. onCreate decides whether
 * the form can be filled at once or must first wait for account details from the server, and
 * setTitle, run from initData, sets isEdit, which later picks editPerson or createPerson on save.
 * Two barcode scans share the capture screen under different request codes: a sample tag scan that
 * is checked with the server, and a user code scan that replaces the whole model. A picked or
 * captured photo is downscaled, kept in tempImg and sent Base64 encoded with the next save.
 */
package com.belvatix.medical.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.news.MainCheckFragment;
import com.belvatix.medical.activity.news.MemberDetailsActivity;
import com.belvatix.medical.activity.news.MineFragment;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.Base64Utils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.CreateBmpFactory;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;
import com.zxingsimplify.Activity.CaptureActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonAddActivity extends BaseActivity implements View.OnClickListener {

	EditText name_ed;
	EditText age_ed;

	RadioButton boy_check;
	RadioButton girl_check;

	Button save_btn;

	EditText weight_ed;
	EditText height_ed;
	EditText mobile_ed;
	EditText person_mtcode;

	TextView tv_code_tips;
	/**
	 * Set only by setTitle; decides whether the save button edits the current model or creates a
	 * new member.
	 */
	boolean isEdit = false;
	/**
	 * One-shot flag read and cleared by setMtcode, so the code tip shows only for a code that came
	 * from a scan.
	 */
	boolean isScanMt = false;

	/**
	 * Downscaled avatar from onActivityResult; null means no new picture, so no headimgurl is sent
	 * on save.
	 */
	Bitmap tempImg = null;

	private CircleImageView icon;
	private PopupWindow iconWindow;
	private LinearLayout btn_selectPhoto;
	private LinearLayout btn_selectCamera;
	private LinearLayout btn_selectCancel;
	private View iconTempView;
	/**
	 * Shared window attributes: onClick dims them to 0.4 when the photo popup opens and the
	 * popup's dismiss listener sets them back to 1.
	 */
	WindowManager.LayoutParams lp;
	CreateBmpFactory mCreateBmpFactory;
	public static final int PHOTO_PICKED_WITH_DATA = 102;
	public static final int REQUEST_SCAN = 10010;
	/**
	 * Member being shown or edited; comes from the intent extras, is enriched by initNetData and
	 * is replaced outright by GetCodeInfo.
	 */
	FamilyModle modle;

	public static final int reqCodeHome = 201;
	public static final int reqCodeMine = 202;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_person_add);
		setHeadTitle("添加成员");

		setBackListener();
		InitView();

		// Must be read before InitPopup, which passes lp to ShowPopWindow and uses it in the
		// dismiss listener.
		lp = getWindow().getAttributes();
		InitPopup();
		mCreateBmpFactory = new CreateBmpFactory(this);

		mImageLoader = ImageLoader.getInstance();
		options = ImageUtils.initImageOptionsNotRound(options);

		String action = getIntent().getAction();

		// With no action the form stays empty and the screen works in create mode.
		if (action != null) {
			try {
				modle = (FamilyModle) getIntent().getExtras().getSerializable("familymodle");

				// Scanned models and non-institutional users need no account lookup; institutional
				// users first fetch barcode and count data, and initData runs from that response.
				if (action.equals("scan") || !Globe.isInstitutionalUser) {

					if (action.equals("scan")) {
						isScanMt = true;// 扫描 不需请求网络
					}

					// initData throws ParseException for a birth string it cannot parse; the catch
					// below then leaves the form partly filled.
					initData();

				} else {
					initNetData();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		setTranslucentStatus(mContext);
	}

	// 获取账户详情（条码信息、检测次数）后再填充界面
	private void initNetData() {

		// Both ids come from modle, so this must only run after modle is read from the extras.
		RequestParams params = new RequestParams();
		params.put(NetRestClient.param_fid, modle.getFid());
		params.put(NetRestClient.param_app_user_id, modle.getAppUserId());

		String url_account_detials = NetRestClient.interface_account_details;
		NetRestClient.post(mContext, url_account_detials, params, new MyLoadHttpResponseHendler(mContext) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				if (!CommonUtil.isSuccess(mContext, response))
					return;

				try {

					int status = response.getInt("status");
					// The form is filled only on status 0; any other status shows the server
					// message and leaves the fields blank.
					if (status == 0) {

						JSONObject data = response.getJSONObject("data");

						// Each key is optional; a missing one leaves the matching model value as
						// it was.
						if (data.has("bar_code_info")) {
							JSONObject bar_code_info = data.getJSONObject("bar_code_info");

							if (bar_code_info.has("content"))
								modle.setUser_code_content(bar_code_info.getString("content"));

							if (bar_code_info.has("bar_code_info_id"))
								modle.setBar_code_info_id(bar_code_info.getInt("bar_code_info_id"));
						}

						if (data.has("log_num"))
							modle.setLogNum(data.getInt("log_num"));

						initData();
					} else {
						String msg = response.getString("message");
						showToast(msg);
					}
				} catch (JSONException | ParseException e) {
					e.printStackTrace();
				}

			}
		});

	}

	private void InitView() {
		icon = (CircleImageView) findViewById(R.id.icon);
		age_ed = (EditText) findViewById(R.id.person_time);
		name_ed = (EditText) findViewById(R.id.person_name);
		save_btn = (Button) findViewById(R.id.save_btn);
		boy_check = (RadioButton) findViewById(R.id.rbtn_male);
		girl_check = (RadioButton) findViewById(R.id.rbtn_woman);
		mobile_ed = (EditText) findViewById(R.id.person_mobile);
		height_ed = (EditText) findViewById(R.id.person_height);
		weight_ed = (EditText) findViewById(R.id.person_weight);

		TextView person_mobile_tag = (TextView) findViewById(R.id.person_mobile_tag2);
		// The mobile marker is shown only for institutional users with app_type 1, the same case
		// in which createPerson and editPerson refuse an empty number.
		if (!Globe.isInstitutionalUser || Globe.app_type != 1) {
			person_mobile_tag.setVisibility(View.INVISIBLE);
		}

		// Non-institutional users get no scan row, so the two scan buttons cannot be reached.
		if (!Globe.isInstitutionalUser) {
			findViewById(R.id.ll_scan).setVisibility(View.GONE);
		}

		tv_code_tips = (TextView) findViewById(R.id.tv_code_tips);
		btn_scantag = (TextView) findViewById(R.id.btn_scantag);
		btn_scanuser = (TextView) findViewById(R.id.btn_scanuser);
		person_mtcode = (EditText) findViewById(R.id.person_mtcode);

		icon.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		btn_scantag.setOnClickListener(this);
		btn_scanuser.setOnClickListener(this);

	}

	private void setTitle() {

		isEdit = false;
		// Edit mode needs a positive fid; institutional users also need a positive app user id,
		// otherwise the model (for example one from a user code scan) is treated as a new member.
		if (modle != null && modle.getFid() > 0) {
			if (Globe.isInstitutionalUser) {

				if (modle.getAppUserId() > 0)
					isEdit = true;
			} else
				isEdit = true;
		}
		if (!isEdit) {

			setHeadTitle("添加成员");
		} else {
			setHeadTitle("修改成员");
		}
	}

	private void initData() throws ParseException {

		setTitle();
		if (modle != null) {

			if (modle.getMobile() != null)
				mobile_ed.setText(modle.getMobile());

			if (modle.getName() != null)
				name_ed.setText(modle.getName());

			// Age is worked out from years only: a birth year 30 before the current year gives 30
			// whatever the month. An empty date or "0000-00-00" skips this, and a result of 0 or
			// less leaves the age field empty.
			if (modle.getBirth() != null && modle.getBirth().length() > 0 && !"0000-00-00".equals(modle.getBirth())) {
				Date curDate = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
				String curYear = sdf.format(curDate);

				Date uDate = new SimpleDateFormat("yyyy-MM-dd").parse(modle.getBirth());
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
				String uYear = sdf2.format(uDate);

				Integer age = Integer.parseInt(curYear) - Integer.parseInt(uYear);
				if (age > 0)
					age_ed.setText(age.toString());
			}

			if (modle.getHeight() != null)
				height_ed.setText(modle.getHeight());
			if (modle.getWeight() != null)
				weight_ed.setText(modle.getWeight());

			// Sex codes: 0 checks the male button, 1 the female button, and any other value clears
			// both, which matches sex 2 being sent when neither is checked.
			switch (modle.getSex()) {
				case 0:
					boy_check.setChecked(true);
					girl_check.setChecked(false);
					break;
				case 1:
					boy_check.setChecked(false);
					girl_check.setChecked(true);
					break;
				default:
					boy_check.setChecked(false);
					girl_check.setChecked(false);
					break;
			}

			// A code already in the field, such as one just scanned, is not overwritten by the
			// model's stored code.
			if (modle.getUser_code_content() != null && person_mtcode.getText().length() == 0) {
				setMtcode(modle.getUser_code_content());
			}

			btn_scanuser.setVisibility(View.VISIBLE);
			// A member already tied to an app user cannot be rebound, so the user code button is
			// hidden and the tag button is stretched to fill the row.
			if (modle.getAppUserId() > 0) {
				btn_scanuser.setVisibility(View.GONE);
				ViewGroup.LayoutParams param = btn_scantag.getLayoutParams();
				param.height = ViewGroup.LayoutParams.MATCH_PARENT;
				param.width = ViewGroup.LayoutParams.MATCH_PARENT;
				btn_scantag.setLayoutParams(param);
			}

			// The stored icon is a path relative to IMAGE_URL.
			mImageLoader.displayImage(NetRestClient.IMAGE_URL + modle.getIcon(), icon);

		}

	}

	private void InitPopup() {
		iconTempView = mInflater.inflate(R.layout.window_selectphoto, null);
		iconWindow = ShowPopWindow(iconTempView, lp);
		iconWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.4 dimming set in onClick however the popup is closed.
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		btn_selectPhoto = (LinearLayout) iconTempView.findViewById(R.id.select_photo);
		btn_selectCamera = (LinearLayout) iconTempView.findViewById(R.id.select_camera);
		btn_selectCancel = (LinearLayout) iconTempView.findViewById(R.id.cancel_photo);
		btn_selectCamera.setOnClickListener(this);
		btn_selectPhoto.setOnClickListener(this);
		btn_selectCancel.setOnClickListener(this);

	}

	private void createPerson() {

		RequestParams params = new RequestParams();
		String name = name_ed.getText().toString();
		String age = age_ed.getText().toString();
		String height = height_ed.getText().toString();
		String weight = weight_ed.getText().toString();
		String mcode = person_mtcode.getText().toString();

		// Checks run in order and the first failure shows a toast and returns, so nothing is
		// posted until every filled field passes.
		if (CommonUtil.isEmpty(name)) {
			showToast("请填写姓名");
			return;
		}
		params.put("name", name);

		String mobile = mobile_ed.getText().toString();// 手机号
		if (!CommonUtil.isEmpty(mobile)) {
			if (CommonUtil.isMobile(mobile)) {
				params.put("mobile", mobile);
			} else {
				showToast("请检查手机号是否正确");
				return;
			}
		} else if (Globe.isInstitutionalUser && Globe.app_type == 1) {
			showToast("手机号不能为空");
			return;
		}
		if (age.length() > 0) {

			Integer iage = 0;

			try {
				// Non-numeric text is parsed as 0, which the range check then rejects.
				iage = Integer.parseInt(age);
			} catch (NumberFormatException ex) {
				iage = 0;
			}
			if (iage < 1 || iage > 150) {
				showToast("年龄格式不正确，年龄限制为1-150岁。");
				return;
			}
			Date curDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			String curYear = sdf.format(curDate);
			// Age is sent as a birth date of 1 January of current year minus age, e.g. age 30
			// gives a date 30 years back on "-1-1"; the next load turns it back into 30 through
			// initData's year difference.
			params.put("birth", (Integer.parseInt(curYear) - Integer.parseInt(age)) + "-1-1");
		}
		if (height.length() > 0) {

			Integer iheight = 0;

			try {
				iheight = Integer.parseInt(height);
			} catch (NumberFormatException ex) {
				iheight = 0;
			}
			// Same pattern as age: text that is not a whole number becomes 0 and fails the 20–250
			// cm range.
			if (iheight < 20 || iheight > 250) {
				showToast("身高格式不正确，身高限制为20-250cm。");
				return;
			}
			params.put("height", height);

		}
		if (weight.length() > 0) {

			Integer iweight = 0;

			try {
				iweight = Integer.parseInt(weight);
			} catch (NumberFormatException ex) {
				iweight = 0;
			}
			// Weight accepts whole kilograms from 2 to 300; decimal input fails parseInt and is
			// rejected.
			if (iweight < 2 || iweight > 300) {
				showToast("体重格式不正确，体重限制为2-300kg。");
				return;
			}
			params.put("weight", weight);
		}

		// Neither button checked sends 2; otherwise 0 for male and 1 for female, the codes
		// initData reads back.
		if ((boy_check.isChecked() == false) & (girl_check.isChecked() == false)) {
			params.put("sex", 2);
		} else {
			params.put("sex", boy_check.isChecked() == true ? 0 : 1);
		}

		if (tempImg != null) {
			// New members get their avatar through compressImage4icon, while editPerson uses
			// compressImage.
			byte[] bt = ImageUtils.Bitmap2Bytes(ImageUtils.compressImage4icon(tempImg));
			String img_str = Base64Utils.encode(bt);
			params.put("headimgurl", img_str);
		}

		if (mcode.length() > 0) {
			params.put("bar_code", mcode);
		}

		String url_add_person = NetRestClient.interface_family_addone;
		NetRestClient.post(mContext, url_add_person, params, new MyLoadHttpResponseHendler(mContext) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println(response.toString());
				super.onSuccess(statusCode, headers, response);
				if (CommonUtil.isSuccess(mContext, response)) {

					try {
						// A model is built from the response only so setDefault has the new fid
						// and app user id; on a JSON error it is skipped and the screen stays open
						// for institutional users.
						JSONObject data = response.getJSONObject("data");
						FamilyModle model = new FamilyModle();

						if (data.has("log_num"))
							model.setLogNum(data.getInt("log_num"));

						if (data.has("family")) {
							JSONObject family = data.getJSONObject("family");

							if (family.has("user_id"))
								model.setUid(family.getInt("user_id"));
							if (family.has("family_id"))
								model.setFid(family.getInt("family_id"));
							if (family.has("app_user_id"))
								model.setAppUserId(family.getInt("app_user_id"));

							if (family.has("family_name"))
								model.setName(family.getString("family_name"));
							if (family.has("family_mobile"))
								model.setMobile(family.getString("family_mobile"));
							if (family.has("family_birth"))
								model.setBirth(family.getString("family_birth"));
							if (family.has("family_sex"))
								model.setSex(family.getInt("family_sex"));
							if (family.has("family_height"))
								model.setHeight(family.getString("family_height"));
							if (family.has("family_weight"))
								model.setWeight(family.getString("family_weight"));

							if (family.has("family_headimgurl"))
								model.setIcon(family.getString("family_headimgurl"));
						}

						// Institutional users are finished from setDefault's callback, so this
						// screen stays open until that second request succeeds.
						if (Globe.isInstitutionalUser) {
							setDefault(model);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Non-institutional users finish at once after a broadcast telling the check
					// screen the member list changed.
					if (!Globe.isInstitutionalUser) {

						showToast("操作成功");

						Intent broadMemberIntent = new Intent();
						broadMemberIntent.setAction(MainCheckFragment.Type_Broad_Person);
						sendBroadcast(broadMemberIntent);

						PersonAddActivity.this.setResult(Activity.RESULT_OK);
						PersonAddActivity.this.finish();
					}
				}
			}
		});

	}

	/**
	 * Second step of creating a member for institutional users: marks the new member as default on
	 * the server, then opens its details.
	 */
	private void setDefault(FamilyModle m) {

		RequestParams params = new RequestParams();
		params.put(NetRestClient.param_fid, m.getFid());
		params.put(NetRestClient.param_app_user_id, m.getAppUserId());

		String url_setdefalut = NetRestClient.interface_family_setdefalut;
		NetRestClient.post(mContext, url_setdefalut, params, new MyLoadHttpResponseHendler(mContext) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (CommonUtil.isSuccess(mContext, response)) {

					// Global default is changed only after the server accepts it, so a failed call
					// leaves the old default in place.
					Globe.defaultPersonModle = m;

					Intent intent = new Intent(mContext, MemberDetailsActivity.class);
					intent.setAction("adduser");
					Bundle bundle = new Bundle();
					bundle.putSerializable("familymodle", m);
					intent.putExtras(bundle);
					startActivity(intent);

					// 同步默认值
					Intent intent3 = new Intent();
					// The two broadcasts let the check screen pick up the new default and the
					// person list reload before this screen closes.
					intent3.setAction(MainCheckFragment.Type_Broad_ResetDefault);
					mContext.sendBroadcast(intent3);

					Intent intent4 = new Intent();
					intent4.setAction(PersonManageActivity.Type_Broad_ReSearchPerson);
					PersonAddActivity.this.sendBroadcast(intent4);

					PersonAddActivity.this.setResult(Activity.RESULT_OK);
					PersonAddActivity.this.finish();
				}
			}
		});

	}

	private void editPerson() {

		RequestParams params = new RequestParams();
		String name = name_ed.getText().toString();
		String age = age_ed.getText().toString();
		String height = height_ed.getText().toString();
		String weight = weight_ed.getText().toString();
		String mcode = person_mtcode.getText().toString();

		if (CommonUtil.isEmpty(name)) {
			showToast("请填写姓名");
			return;
		}
		// Validation mirrors createPerson; a change to one set of rules likely belongs in both.
		String mobile = mobile_ed.getText().toString();// 手机号
		if (!CommonUtil.isEmpty(mobile)) {
			if (CommonUtil.isMobile(mobile)) {
				params.put("mobile", mobile);
			} else {
				showToast("请检查手机号是否正确");
				return;
			}
		} else if (Globe.isInstitutionalUser && Globe.app_type == 1) {
			showToast("手机号不能为空");
			return;
		}

		// Unlike createPerson, the avatar is encoded before the numeric checks, so the work is
		// done even when a later check fails.
		if (tempImg != null) {
			byte[] bt = ImageUtils.Bitmap2Bytes(ImageUtils.compressImage(tempImg));
			String img_str = Base64Utils.encode(bt);
			params.put("headimgurl", img_str);
		}

		params.put("name", name);

		if (age.length() > 0) {

			Integer iage = 0;

			try {
				iage = Integer.parseInt(age);
			} catch (NumberFormatException ex) {
				iage = 0;
			}
			if (iage < 1 || iage > 150) {
				showToast("年龄格式不正确，年龄限制为1-150岁。");
				return;
			}
			Date curDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			String curYear = sdf.format(curDate);
			params.put("birth", (Integer.parseInt(curYear) - Integer.parseInt(age)) + "-1-1");
		}
		if (height.length() > 0) {

			Integer iheight = 0;

			try {
				iheight = Integer.parseInt(height);
			} catch (NumberFormatException ex) {
				iheight = 0;
			}
			if (iheight < 20 || iheight > 250) {
				showToast("身高格式不正确，身高限制为20-250cm。");
				return;
			}
			params.put("height", height);

		}
		if (weight.length() > 0) {

			Integer iweight = 0;

			try {
				iweight = Integer.parseInt(weight);
			} catch (NumberFormatException ex) {
				iweight = 0;
			}
			if (iweight < 2 || iweight > 300) {
				showToast("体重格式不正确，体重限制为2-300kg。");
				return;
			}
			params.put("weight", weight);
		}

		if ((boy_check.isChecked() == false) & (girl_check.isChecked() == false)) {
			params.put("sex", 2);
		} else {
			params.put("sex", boy_check.isChecked() == true ? 0 : 1);
		}

		if (mcode.length() > 0) {
			params.put("bar_code", mcode);
		}

		// modle must be set here; isEdit is only true when setTitle saw a non-null model with a
		// positive fid.
		params.put(NetRestClient.param_fid, modle.getFid());
		// Only institutional users send the app user id with an edit.
		if (Globe.isInstitutionalUser) {
			params.put(NetRestClient.param_app_user_id, modle.getAppUserId());
		}

		String url_edit = NetRestClient.interface_family_editone;

		NetRestClient.post(mContext, url_edit, params, new MyLoadHttpResponseHendler(mContext) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println(response.toString());
				super.onSuccess(statusCode, headers, response);
				if (CommonUtil.isSuccess(mContext, response)) {
					showToast("操作成功");
					Intent broadMemberIntent = new Intent();
					// Edits notify listeners of MineFragment.Type_Broad_ADD, a different broadcast
					// from the one createPerson sends.
					broadMemberIntent.setAction(MineFragment.Type_Broad_ADD);
					sendBroadcast(broadMemberIntent);

					PersonAddActivity.this.setResult(Activity.RESULT_OK);
					PersonAddActivity.this.finish();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				super.onFailure(statusCode, headers, responseString, error);

			}
		});

	}

	private void selectPicture() {
		// Asks a picker for a square crop of 250 dp per side, returned inside the result intent,
		// under PHOTO_PICKED_WITH_DATA.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", DensityUtil.dip2px(mContext, 250));
		intent.putExtra("outputY", DensityUtil.dip2px(mContext, 250));
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(Intent.createChooser(intent, "Select pic"), PHOTO_PICKED_WITH_DATA);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.icon:
				// Dims the activity behind the popup; the popup's dismiss listener restores it.
				lp.alpha = 0.4f;
				getWindow().setAttributes(lp);
				iconWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.select_photo:
				// The popup is dismissed whether or not storage permission was granted.
				if (CommonUtil.verifyStoragePermissions(mContext)) {
					mCreateBmpFactory.OpenGallery();
				} else {
					CommonUtil.openStoragePermissions(mContext);
				}

				iconWindow.dismiss();
				break;
			case R.id.select_camera:

				// Unlike the gallery case, the popup stays open when the camera cannot be used.
				if (CommonUtil.cameraIsCanUse()) {
					mCreateBmpFactory.OpenCamera();
					iconWindow.dismiss();
				} else {
					showToast("请在设置里允许打开相机");
				}

				break;
			case R.id.cancel_photo:
				iconWindow.dismiss();
				break;
			case R.id.save_btn:

				// isEdit was fixed by the last setTitle call, so a user code scan that loads a new
				// model can switch this between create and edit.
				if (isEdit) {
					editPerson();
				} else {
					createPerson();
				}

				break;
			case R.id.btn_scantag:

				// The tag button scans sample codes under this class's REQUEST_SCAN.
				if (CommonUtil.cameraIsCanUse()) {
					Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
					startActivityForResult(openCameraIntent, REQUEST_SCAN);
				} else {
					showToast("请在设置里允许打开相机");
				}

				break;
			case R.id.btn_scanuser:

				// The user button scans under Globe.REQUEST_SCAN, which must differ from this
				// class's REQUEST_SCAN for both switch labels to compile.
				if (CommonUtil.cameraIsCanUse()) {
					Intent openCameraIntent10 = new Intent(mContext, CaptureActivity.class);
					startActivityForResult(openCameraIntent10, Globe.REQUEST_SCAN);
				} else {
					showToast("请在设置里允许打开相机");
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Declared after the methods but bound in InitView before any click can reach them.
	 */
	TextView btn_scantag;
	TextView btn_scanuser;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Sample tag scans.
			case REQUEST_SCAN:
				// Scanning the code already in the field only shows a toast; any other code is
				// checked with the server before it is shown.
				if (resultCode == Activity.RESULT_OK) {
					String barCode = data.getStringExtra("barCode");
					String barCode2 = person_mtcode.getText().toString();
					if (barCode2.length() > 0 && true == barCode2.equals(barCode)) {
						showToast("样本条码相同");
					} else {
						getTagInfo(barCode);
					}
				}

				break;
			case Globe.REQUEST_SCAN:
				if (resultCode == Activity.RESULT_OK) {

					String barCode = data.getStringExtra("barCode");
					// Only the barcode text is used; the format code and name are read but not
					// passed on.
					Integer fmtCode = data.getIntExtra("fmtCode", 0);
					String fmtName = data.getStringExtra("fmtName");
					GetCodeInfo(barCode);
				}

				break;
			default:
				// Any other request code is treated as a photo result and resolved to a file path
				// by CreateBmpFactory; an empty path means cancelled or unreadable and is ignored.
				String path = mCreateBmpFactory.getBitmapFilePath(requestCode, resultCode, data);

				if (!CommonUtil.isEmpty(path)) {
					Bitmap map = mImageLoader.loadImageSync("file://" + path);
					int ratio = 1;
					// Downscale by longest side: over 1024 divides by 3, over 600 by 2, e.g.
					// 1200×900 becomes 400×300 and 800×500 becomes 400×250, while 600×600 stays as
					// is.
					if (map.getHeight() > 1024 || map.getWidth() > 1024) {
						ratio = 3;
					} else if (map.getHeight() > 600 || map.getWidth() > 600) {
						ratio = 2;
					}

					map = Bitmap.createScaledBitmap(map, map.getWidth() / ratio, map.getHeight() / ratio, true);
					tempImg = map;
					icon.setImageBitmap(map);

				}
		}

	}

	private void getTagInfo(final String bar_code) {
		RequestParams params = new RequestParams();
		params.put("bar_code", bar_code);

		String url = NetRestClient.interface_barcode_valid;
		NetRestClient.post(mContext, url, params, new MyLoadHttpResponseHendler(mContext) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {

					int status = response.getInt("status");

					if (status == 0) {

						JSONObject data = response.getJSONObject("data");

						// A code is accepted unless the response has is_valid equal to 0; only
						// then is it set with the scan tip shown.
						if (data.has("is_valid") && data.getInt("is_valid") == 0) {
							showToast(response.getString("message"));
							return;
						}
						// Set right before setMtcode, which shows the tip and clears the flag
						// again.
						isScanMt = true;
						setMtcode(bar_code);

					} else {
						showToast(response.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	void setMtcode(String t) {
		person_mtcode.setText(t);

		// The tip is shown here but never hidden, so it stays visible once any scanned code has
		// been set.
		if (isScanMt) {
			tv_code_tips.setVisibility(View.VISIBLE);
		}

		isScanMt = false;
	}

	private void GetCodeInfo(final String code) {
		RequestParams params = new RequestParams();
		params.put("code", code);

		String url = NetRestClient.interface_barcode_codeinfo;
		NetRestClient.post(mContext, url, params, new MyLoadHttpResponseHendler(mContext) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {

					int status = response.getInt("status");
					if (status == 0) {

						JSONObject data = response.getJSONObject("data");

						int bar_code_type = 0;

						if (data.has("bar_code_type"))
							bar_code_type = data.getInt("bar_code_type");

						// Only bar_code_type 1 is accepted as a user code; a missing type counts
						// as 0 and is rejected.
						if (bar_code_type != 1) {
							showToast("扫描的不是用户码！");
							return;
						}

						// The current model is replaced rather than merged, so anything loaded
						// earlier, such as log count or ids, is lost.
						modle = new FamilyModle();

						if (data.has("log_num"))
							modle.setLogNum(data.getInt("log_num"));

						if (data.has("family")) {
							JSONObject family = data.getJSONObject("family");

							if (family.has("user_id"))
								modle.setUid(family.getInt("user_id"));

							if (family.has("family_id"))
								modle.setFid(family.getInt("family_id"));

							if (family.has("app_user_id"))
								modle.setAppUserId(family.getInt("app_user_id"));

							if (family.has("family_name"))
								modle.setName(family.getString("family_name"));

							if (family.has("family_mobile"))
								modle.setMobile(family.getString("family_mobile"));

							if (family.has("family_birth"))
								modle.setBirth(family.getString("family_birth"));

							if (family.has("family_sex"))
								modle.setSex(family.getInt("family_sex"));

							if (family.has("family_height"))
								modle.setHeight(family.getString("family_height"));

							if (family.has("family_weight"))
								modle.setWeight(family.getString("family_weight"));

							if (family.has("family_headimgurl"))
								modle.setIcon(family.getString("family_headimgurl"));

						}

						// is_bind is read but has no effect on the model or the form.
						if (data.has("is_bind")) {
							int is_bind = data.getInt("is_bind");
						}
						// The scanned user code's content goes into the model, but initData shows
						// it only if the code field is still empty.
						if (data.has("content"))
							modle.setUser_code_content(data.getString("content"));

						// Refills the form and reruns setTitle, which can turn the screen into
						// edit mode for a bound member.
						initData();
					} else {
						String msg = response.getString("message");
						showToast(msg);
					}
				} catch (JSONException | ParseException e) {
					e.printStackTrace();
				}

			}
		});
	}

}

/*
 * Lets the user enter a new address or edit an existing one, then sends it to the server. onCreate
 * builds the form and a reusable region-picker popup, and in edit mode fills the form from an
 * AddressModle passed in the intent by AddressListActivity. The picker's selection listener and
 * its OK button both write the region text and the province, city and district ids into pID, cID
 * and dID, which postAddress later sends. On a successful save the activity sets the TYPE_ADD
 * result and finishes, which makes the list screen reload.
 */
package com.belvatix.medical.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.areapicker.CityPicker;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.AddressModle;
import com.belvatix.medical.utils.CommonUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

	TextView select_province;
	CityPicker mPicker;
	Button okButton;
	WindowManager.LayoutParams layoutParams;
	InputMethodManager inputMethodManager;
	PopupWindow popupWindow;
	View pickerView;
	EditText name_ed, phone_ed, details_ed;
	Button save_btn;
	/**
	 * Read from the MODLE_flag extra. It chooses the title, whether the form is prefilled, which
	 * endpoint is called, whether an "id" is sent, and the toast text.
	 */
	boolean isEdit = false;
	/**
	 * Stored as strings because the picker returns strings. cID stays null until a region is
	 * picked or loaded from the model, and postAddress uses that to detect that no region was
	 * chosen.
	 */
	String pID, cID, dID;// 省，市，区id
	/**
	 * Only assigned in edit mode, by initdata; postAddress reads it only when isEdit is true.
	 */
	AddressModle modle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_tj);
		setHeadTitle("添加地址");
		setBackListener();
		InitView();
		initWindow();
		// A missing extra defaults to false, so the screen opens in add mode.
		isEdit = getIntent().getBooleanExtra(AddressListActivity.MODLE_flag, false);
		if (isEdit) {
			setHeadTitle("修改地址");
			initdata();
		}

	}

	private void InitView() {
		select_province = (TextView) findViewById(R.id.address_province);
		name_ed = (EditText) findViewById(R.id.address_name);
		phone_ed = (EditText) findViewById(R.id.address_phone);
		details_ed = (EditText) findViewById(R.id.address_details);
		save_btn = (Button) findViewById(R.id.save_btn);
		select_province.setOnClickListener(this);
		save_btn.setOnClickListener(this);
	}

	private void initdata() {
		modle = (AddressModle) getIntent().getSerializableExtra(AddressListActivity.MODLE);
		name_ed.setText(modle.getName());
		phone_ed.setText(modle.getPhone());
		// The three region names are joined with no separator, matching the picker's display text.
		String str = modle.getProvince() + modle.getCity() + modle.getCountry();
		select_province.setText(str);
		details_ed.setText(modle.getAddress());
		// The ints are turned into strings, e.g. 12 becomes "12", so edit mode sends the same
		// format as a fresh picker selection.
		pID = modle.getProvinceId() + "";
		cID = modle.getCityId() + "";
		dID = modle.getCountryId() + "";
	}

	private void initWindow() {
		layoutParams = getWindow().getAttributes();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		pickerView = mInflater.inflate(R.layout.window_area, null);
		// The popup is built once here and shown again on each tap of the region field.
		popupWindow = ShowPopWindow(pickerView, layoutParams);
		mPicker = (CityPicker) pickerView.findViewById(R.id.CityPicker);
		okButton = (Button) pickerView.findViewById(R.id.citypicker_ok);
		// Fires on every selection change, so the chosen region is recorded even if the popup is
		// closed without pressing OK.
		mPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {

			@Override
			public void selected(boolean selected) {
				select_province.setText(mPicker.getCity_string());
				pID = mPicker.getProvinceID();
				cID = mPicker.getCityID();
				dID = mPicker.getCountryID();

			}
		});
		okButton.setOnClickListener(this);
	}


	private void postAddress() {
		// The checks run in order and only the first failure is shown. The name field and the
		// province and district ids are not checked.
		if (CommonUtil.isEmpty(cID)) {
			showToast("请选择所在地区");
		} else if (CommonUtil.isEmpty(details_ed.getText().toString())) {
			showToast("请填写详细地址");
		} else if (!CommonUtil.isMobile(phone_ed.getText().toString())) {
			showToast("请检查手机号是否正确");
		} else {
			RequestParams params = new RequestParams();
			params.put("name", name_ed.getText().toString());
			params.put("mobile", phone_ed.getText().toString());
			params.put("address", details_ed.getText().toString());
			params.put("province_id", pID);
			params.put("city_id", cID);
			params.put("district_id", dID);
			if (isEdit) {
				// Only edits send the record id, so the server updates that record instead of
				// creating a new one.
				params.put("id", modle.getId());
			}
			String url = (isEdit == true) ? NetRestClient.interface_address_editone : NetRestClient.interface_address_addone;
			NetRestClient.post(mContext, url, params, new MyHttpResponseHendlerDialog(mContext, dialog) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (CommonUtil.isSuccess(mContext, response)) {
						String string = isEdit == false ? "添加成功" : "修改成功";
						showToast(string);
						// AddressListActivity reloads when it receives this result code, for both
						// adds and edits.
						AddressActivity.this.setResult(AddressListActivity.TYPE_ADD);
						AddressActivity.this.finish();
					} else {
						// The server reported failure. Its "message" is shown; if that key is
						// missing, the JSONException is only printed and no toast appears.
						try {
							showToast(response.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					String string = isEdit == false ? "添加失败" : "修改失败";
					showToast(string);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_province:
			// Hides the keyboard so it does not cover the popup that opens at the bottom.
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			// Dims the activity window to 40% opacity while the picker is open.
			layoutParams.alpha = 0.4f;
			getWindow().setAttributes(layoutParams);
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.citypicker_ok:
			select_province.setText(mPicker.getCity_string());
			pID = mPicker.getProvinceID();
			cID = mPicker.getCityID();
			dID = mPicker.getCountryID();
			// The dismiss is guarded so that pressing OK when the popup is not showing does
			// nothing more.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.save_btn:
			postAddress();
			break;
		}
	}

}

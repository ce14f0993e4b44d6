/*
 * Shows coupons that can be bought with points, one row per CouponsMolde, with an image chosen by
 * coupon type, the price, the point cost and an exchange button. Tapping a row's button stores
 * that row's position in the shared index, fills one confirmation popup, dims the activity window
 * and shows the popup. The popup is built once in the constructor and reused for every row. Its
 * confirm button posts the stored coupon's id and activity id to the exchange endpoint. On success
 * it closes the popup and toasts the server's message. However the popup closes, its dismiss
 * listener restores the window's opacity.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CouponsMolde;
import com.belvatix.medical.utils.CommonUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeAdapter extends BaseAdapter {

	private Activity mContext;
	private ArrayList<CouponsMolde> modles;
	/**
	 * One popup shared by all rows. It is closed by the cancel button, by the success callback, or
	 * by a touch outside it.
	 */
	private PopupWindow _pop;
	/**
	 * The activity window's attribute object. Its alpha is lowered while the popup shows and
	 * raised again on dismiss, and the same object is written back to the window each time.
	 */
	private WindowManager.LayoutParams lp;

	private Button btn_cancel;
	private Button btn_ok;
	/**
	 * Position of the row whose button was tapped last. showListener sets it before the popup
	 * appears, and exchangeListener reads it on confirm to pick the coupon.
	 */
	private int index = 0;

	private TextView _point;
	private TextView _couponsName;

	public ExchangeAdapter(Activity mcontext, ArrayList<CouponsMolde> modles) {
		this.mContext = mcontext;
		this.modles = modles;
		// mContext must be set first because initpopwindow inflates through the activity's
		// inflater.
		lp = mcontext.getWindow().getAttributes();
		initpopwindow();
	}

	@Override
	public int getCount() {
		Log.e("modles", modles.size() + "");
		return modles.size();
	}

	@Override
	public CouponsMolde getItem(int position) {
		return modles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_exchange, null);
			// A holder is made only for a fresh view; recycled views reuse the one in their tag.
			CouponHolder _couponHolder = new CouponHolder(convertView);
			convertView.setTag(_couponHolder);
		}

		CouponHolder holder = (CouponHolder) convertView.getTag();
		CouponsMolde coupon = getItem(position);

		// Coupon types 1 to 3 each map to their own drawable; any other value leaves the image as
		// it was.
		switch (coupon.getCoupons_type()) {
		case 1: {
			holder._img.setImageResource(R.drawable.q_01);
		}
			break;
		case 2: {
			holder._img.setImageResource(R.drawable.q_02);
		}
			break;
		case 3: {
			holder._img.setImageResource(R.drawable.q_03);
		}
			break;
		default:
			break;
		}
		holder._price.setText(coupon.getPrice());
		// The point count is followed by a unit suffix, so a point value of 500 shows as 500
		// directly followed by that suffix.
		holder._money.setText(coupon.getPoint() + "尿币");

		// A new listener is bound on every call so a recycled button carries the position it now
		// shows.
		holder.btn.setOnClickListener(new showListener(position));

		return convertView;
	}

	private void initpopwindow() {
		View contentview = mContext.getLayoutInflater().inflate(R.layout.popup_exchange, null);

		_pop = new PopupWindow(contentview, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// A transparent background; on older platform versions PopupWindow needs a background
		// before an outside touch will dismiss it.
		_pop.setBackgroundDrawable(new ColorDrawable(0));
		_pop.setOutsideTouchable(true);
		// Focusable, so the popup receives key events such as back.
		_pop.setFocusable(true);
		_pop.setAnimationStyle(R.style.popwindow_fade);

		_point = (TextView) contentview.findViewById(R.id.exchange_point);
		_couponsName = (TextView) contentview.findViewById(R.id.exchange_name);
		btn_cancel = (Button) contentview.findViewById(R.id.exchange_cancel);
		btn_ok = (Button) contentview.findViewById(R.id.exchange_ok);

		_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal path, so the window always returns to full opacity.
				lp.alpha = 1f;
				mContext.getWindow().setAttributes(lp);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				_pop.dismiss();
			}
		});

		btn_ok.setOnClickListener(exchangeListener);
	}

	/**
	 * As a field initializer this object is created before the constructor body runs, so it
	 * already exists when initpopwindow attaches it to the confirm button.
	 */
	View.OnClickListener exchangeListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			RequestParams params = new RequestParams();
			params.put("voucher_id", modles.get(index).getId());
			params.put("activity_id", modles.get(index).getActivity_id());
			NetRestClient.post(mContext, NetRestClient.interface_coupons_changevou, params,
					new MyLoadHttpResponseHendler(mContext) {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							System.out.println(response.toString());
							// Dismissed before the JSON is read, so the popup closes even if the
							// message key is missing.
							_pop.dismiss();
							try {
								String msg = response.getString("message");
								Toast.makeText(mContext, msg, 2 * 1000).show();
								// The response goes to CommonUtil.isSuccess only after the message
								// has been shown.
								CommonUtil.isSuccess(mContext, response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	};

	/**
	 * Caches one row's child views so findViewById runs only when a row is inflated.
	 */
	class CouponHolder {
		TextView _money;
		ImageView _img;
		TextView _price;
		TextView _deadline;
		Button btn;

		public CouponHolder(View v) {
			// The font is loaded from assets once per inflated row and is applied only to the
			// price.
			Typeface mFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-BoldCondensed.ttf");
			_money = (TextView) v.findViewById(R.id.item_exchange_money);
			_img = (ImageView) v.findViewById(R.id.item_exchange_img);
			_price = (TextView) v.findViewById(R.id.item_exchange_price);
			_deadline = (TextView) v.findViewById(R.id.item_exchange_deadline);
			btn = (Button) v.findViewById(R.id.item_exchange_name);
			_price.setTypeface(mFace);
		}
	}

	class showListener implements View.OnClickListener {
		int pos;

		public showListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			index = pos;
			// The popup's labels are overwritten on each tap, because the same popup serves every
			// row.
			_point.setText(modles.get(pos).getPoint() + "尿币,");
			_couponsName.setText(modles.get(pos).getPrice());
			// Dims the activity to 40% opacity behind the popup; onDismiss undoes this.
			lp.alpha = 0.4f;
			mContext.getWindow().setAttributes(lp);
			_pop.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}

}

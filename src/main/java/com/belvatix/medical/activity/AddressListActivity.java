/*
 * Shows the user's addresses fetched from the server, with a swipe menu on each row to set it as
 * default or delete it. The list modles backs AddressAdapter. getInfo appends server results to
 * it, so every reload clears it first. Tapping a row opens AddressActivity for editing in
 * management mode, or returns the chosen address to the caller when the activity was started with
 * the Globe.INTENT_ORDER action. Adding or editing through AddressActivity returns TYPE_ADD, which
 * triggers a full reload.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.AddressModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.swipelistview.SwipeMenu;
import com.belvatix.medical.swipelistview.SwipeMenuCreator;
import com.belvatix.medical.swipelistview.SwipeMenuItem;
import com.belvatix.medical.swipelistview.SwipeMenuListView;
import com.belvatix.medical.utils.DensityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址列表展示页
 *
 */
public class AddressListActivity extends BaseActivity {

	/**
	 * Intent extra keys shared with AddressActivity, which reads the model and the edit flag under
	 * these names.
	 */
	public static String MODLE = "modle";
	public static String MODLE_flag = "flag";
	private SwipeMenuListView mListView;
	private AddressAdapter adapter;
	private List<AddressModle> modles;
	private TextView tj_btn;
	private View emptyView;
	private LinearLayout address_tj_btn;
	/**
	 * Used both as the request code and as the result code that AddressActivity returns after a
	 * successful save.
	 */
	public static int TYPE_ADD = 100;
	/**
	 * Result code returned when a row is picked in order mode; the intent carries the chosen model
	 * under MODLE.
	 */
	public static int TYPE_ORDER = 200;

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_addressmanange);
	        setHeadTitle("地址管理");
	        setBackListener();
	        InitView();
	        // Switches row taps to order mode. This runs after InitView, which only matters for
	        // taps, and taps cannot happen before onCreate returns.
	        if(Globe.INTENT_ORDER.equals(getIntent().getAction())){
	        	ItemClickType=1;
	        }
        }
	 
	    /**
	     * Items are added in call order, so index 0 is "set default" and index 1 is "delete",
	     * which the switch in menuItemClickListener relies on.
	     */
	    SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				createMenu2(menu);
				createMenu1(menu);
				
			}
	    	
			// Red delete item. Its 90 dp width is converted to pixels for the current screen.
			private void createMenu1(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(AddressListActivity.this, 90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

			}
			// Grey set-default item, the same width and text style as the delete item.
			private void createMenu2(SwipeMenu menu) {
				// create "setDefault" item
				SwipeMenuItem setDefault = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				setDefault.setBackground(new ColorDrawable(Color.rgb(0xC9,
						0xC9, 0xCE)));
				// set item width
				setDefault.setWidth(DensityUtil.dip2px(AddressListActivity.this,
						90));
				// set item title
				setDefault.setTitle("设为默认");
				// set item title fontsize
				setDefault.setTitleSize(18);
				// set item title font color
				setDefault.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(setDefault);
			}
		}; 
	SwipeMenuListView.OnMenuItemClickListener menuItemClickListener=new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// index is the item's position inside the swiped row's menu, as fixed by the
				// creator.
				switch (index) {
				case 0:
					setDefalut(position);
					break;
				case 1:
					delete(position);
					break;
								}

			}
		};
		
	/**
	 * pos is final so the callback can use it. On success the row is removed locally by that index
	 * and no refetch happens.
	 */
	private void delete(final int pos){
		RequestParams params=new RequestParams();
		params.put("address_id", modles.get(pos).getId());
		NetRestClient.post(mContext, NetRestClient.interface_address_deleteone, params, new MyHttpResponseHendlerDialog(mContext, dialog){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("TAG", response.toString());
				showToast("已删除");
				modles.remove(pos);
				adapter.notifyDataSetChanged();
			}
			
		});
	}
	
	/**
	 * On success the whole list is refetched rather than patching one row.
	 */
	private void setDefalut(int position){
		RequestParams params=new RequestParams();
		params.put("id", modles.get(position).getId());
		NetRestClient.post(mContext, NetRestClient.interface_address_setdefault, params, new MyHttpResponseHendlerDialog(mContext, dialog){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("TAG", response.toString());
				showToast("设为默认");
				// Cleared first because getInfo appends to the list.
				modles.clear();
				adapter.notifyDataSetChanged();
				getInfo();
			}
		});
	}
			
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// AddressActivity reads this with getSerializableExtra(MODLE) to prefill its form.
			intent.putExtra(MODLE, (Serializable) modles.get(position));
			// 0 opens the editor for the tapped row; 1 hands the row back to the caller and closes
			// this screen.
			switch (ItemClickType) {
			case 0:
				intent.putExtra(MODLE_flag, true);
				intent.setClass(mContext, AddressActivity.class);
				startActivityForResult(intent, TYPE_ADD);
				break;
			case 1:
				setResult(TYPE_ORDER, intent);
				finish();
				break;
			}
		}
	};
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(AddressListActivity.this,AddressActivity.class);
			startActivityForResult(intent, TYPE_ADD);
		}
	};

	/**
	 * 0 is management mode (the default); 1 is order mode, set in onCreate.
	 */
	private int ItemClickType=0;
	/**
	 * Posts with no parameters and maps each element of the "data" array into an AddressModle,
	 * appending it to modles. If parsing fails partway, the entries read before the bad element
	 * stay in the list and the adapter is still notified.
	 */
	private void getInfo() {
			RequestParams params=new RequestParams();
			NetRestClient.post(mContext, NetRestClient.interface_address_getlist, params, new MyHttpResponseHendlerDialog(mContext, dialog){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("TAG", response.toString());
				try {
					JSONArray array = response.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						AddressModle modle = new AddressModle();
						modle.setAddress(object.getString("address_detail"));
						modle.setName(object.getString("address_name"));
						modle.setPhone(object.getString("address_mobile"));
						modle.setId(object.getInt("address_id"));
						modle.setIsdefalut(object.getInt("address_default"));
						modle.setProvinceId(object.getInt("province_id"));
						modle.setCityId(object.getInt("city_id"));
						modle.setCountryId(object.getInt("district_id"));
						modle.setProvince(object.getString("provincename"));
						modle.setCity(object.getString("cityname"));
						modle.setCountry(object.getString("districtname"));
						modles.add(modle);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	/**
	 * The list and adapter are created before being attached. The empty view is shown while the
	 * adapter count is 0, and the first load starts here.
	 */
	private void InitView() {
		modles = new ArrayList<AddressModle>();
		adapter=new AddressAdapter();
		emptyView=findViewById(R.id.emptyView);
		tj_btn=(TextView) findViewById(R.id.address_tj);
		address_tj_btn=(LinearLayout) findViewById(R.id.address_tj_btn);
		mListView=(SwipeMenuListView) findViewById(R.id.swipe_listview);
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(menuItemClickListener);
		mListView.setAdapter(adapter);
		mListView.setEmptyView(emptyView);
		mListView.setOnItemClickListener(itemClickListener);
		address_tj_btn.setOnClickListener(clickListener);
		getInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked. Leaving AddressActivity without saving gives RESULT_CANCELED
		// (0), so no reload happens.
		if(TYPE_ADD==resultCode){
			Log.e("TTTTT", "...........");
			modles.clear();
			adapter.notifyDataSetChanged();
			getInfo();
		}
	}
	
		
	class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 if the list was never created.
			return modles!=null?modles.size():0;
		}

		@Override
		public AddressModle getItem(int position) {
			return modles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// New rows inflate the layout and store a Holder in the tag; recycled rows reuse that
			// Holder.
			if (convertView == null) {
				convertView = mContext.getLayoutInflater().inflate(
						R.layout.item_address, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The first row is drawn in blue. The else branch resets the colours because a
			// recycled view may still carry that highlight.
			if (position == 0) {
				holder.name_text.setTextColor(getResources().getColor(
						R.color.blue_cylce));
				holder.phone_text.setTextColor(getResources().getColor(
						R.color.blue_cylce));
				holder.address_text.setTextColor(getResources().getColor(
						R.color.blue_cylce));
			} else {
				holder.name_text.setTextColor(getResources().getColor(
						R.color.black_text));
				holder.phone_text.setTextColor(getResources().getColor(
						R.color.black_text));
				holder.address_text.setTextColor(getResources().getColor(
						R.color.grav_text));
			}
			AddressModle modle = getItem(position);
			holder.name_text.setText(modle.getName());
			holder.phone_text.setText(modle.getPhone());
			// Full address text: province, city and district names followed by the detail line,
			// with no separators.
			String str = modle.getProvince() + modle.getCity()+ modle.getCountry() + modle.getAddress();
			holder.address_text.setText(str);
			return convertView;
		}
	}

	/**
	 * Caches a row's three TextViews so getView does not repeat findViewById on recycled rows.
	 */
	class Holder {
		TextView name_text, phone_text, address_text;
		public Holder(View convertView) {
			name_text = (TextView) convertView.findViewById(R.id.address_name);
			phone_text = (TextView) convertView.findViewById(R.id.address_mobile);
			address_text = (TextView) convertView.findViewById(R.id.address_detail);
		}

	}
}

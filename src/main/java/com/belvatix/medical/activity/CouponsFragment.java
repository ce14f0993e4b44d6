/*
 * Lists the user's coupons of one status in a pull-to-refresh list, taking the status from the
 * fragment arguments that CouponsActivity sets. onCreateView inflates once and calls InitData,
 * which posts the status and replaces mList with the parsed "data" array. CouponsAdapter reads
 * mList through the fragment on every call, so the new list shows after notifyDataSetChanged.
 * Pull-down reloads the whole list; pull-up does nothing, because the request takes no page. Each
 * row shows an icon chosen by coupon type and state, the price in a bundled condensed font, the
 * name and the end date.
 */
package com.belvatix.medical.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.R;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CouponsMolde;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//优惠券
public class CouponsFragment extends BaseFragment {
	
	/**
	 * Kept across view re-creation so the list is loaded once per fragment instance.
	 */
	private View rootView;
	private CouponsAdapter adapter;
	
	private PullToRefreshListView refreshListView;
	private ListView mListView;
	private View empty;
	private List<CouponsMolde> mList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(null == rootView){
			rootView = inflater.inflate(R.layout.list_of_result, null);
			Initview();
			InitData();
		}
		
		// Detaches the cached view from its old parent, since Android will not add a view that
		// already has one.
		ViewGroup vg = (ViewGroup) rootView.getParent(); 
		if(null != vg){
			vg.removeView(rootView); 
		}
		return rootView;
	}
	
	
	
	
	/**
	 * Must run before InitData, whose callbacks use the list view and adapter created here.
	 */
	private void Initview(){
		mList = new ArrayList<CouponsMolde>();
		adapter=new CouponsAdapter();
		
		empty = rootView.findViewById(R.id.emptyView);
	
		refreshListView=(PullToRefreshListView) rootView.findViewById(R.id.refresh_listview);
		// The empty view is set up front, so it shows while the first request is in flight as well
		// as for an empty result.
		refreshListView.setEmptyView(empty);
		mListView = refreshListView.getRefreshableView();
		mListView.setAdapter(adapter);
		
		refreshListView.setOnRefreshListener(refreshListener);
	}
	
	OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			InitData();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
	
		}
	};


	
	
	
	
	private void InitData(){
		
		// Requires arguments carrying CouponsActivity.ARGUMENTS; without them getArguments()
		// returns null and this line throws.
		int status=getArguments().getInt(CouponsActivity.ARGUMENTS);
		
		RequestParams rq=new RequestParams();
		rq.put("status", status);
		NetRestClient.post(mActivity, NetRestClient.interface_getcoupons, rq, 
				  new MyLoadHttpResponseHendler(mActivity){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				refreshListView.onRefreshComplete();
				
				try {
					// The old list is emptied and then replaced by the parsed one. If "data" is
					// missing, the clear has already happened but the notify is skipped.
					mList.clear();
					mList=AnalysisJsonUtils.getModle(response.getJSONArray("data"));
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Also runs after failures, so the pull indicator closes whatever the outcome.
				refreshListView.onRefreshComplete();
			}
			
		});
		
	}
	
	class CouponsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public CouponsMolde getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; items carry no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CouponHolder holder;
			// Recycles row views: a new row is inflated only when no old one is handed back, and
			// its holder is stored as the view's tag.
			if(convertView==null){
				convertView=mActivity.getLayoutInflater().inflate(R.layout.item_coupons, null);
				holder=new CouponHolder(convertView);
				convertView.setTag(holder);
			}
			else {
				holder=(CouponHolder)convertView.getTag();
				
			}
			CouponsMolde molde= getItem(position);
			
			switch (molde.getCoupons_type()) {//优惠券类型1:满减券;2:代金券;3:打折券
			case 1:
				holder._img.setImageResource(R.drawable.yhq_full);
				break;
			case 2:
				holder._img.setImageResource(R.drawable.yhq_cash);
				break;
			case 3:
				holder._img.setImageResource(R.drawable.yhq_dz);
				break;
			}
			
			// State 2 replaces the type icon with a separate drawable, whatever the type is.
			if(2 == molde.getCoupons_state()){
				holder._img.setImageResource(R.drawable.yhq_discount);
			}
			
			
			holder._price.setText(molde.getPrice());
			holder._name.setText(molde.getCoupons_name());
			// The end time is formatted by CommonUtil.formatTime and put after a fixed label.
			holder._deadline.setText("有效期至"+CommonUtil.formatTime(molde.getTime_end()));
			return convertView;
		}
		
		
	}
	
	/**
	 * Caches a row's child views so that getView avoids repeated findViewById calls.
	 */
	class CouponHolder{
		ImageView _img;
		TextView _price,_name,_deadline;

		public CouponHolder(View v){
			
			String fonts = "fonts/Roboto-BoldCondensed.ttf";
			// A Typeface is created from the bundled asset each time a holder is built, which is
			// once per inflated row.
			Typeface face = Typeface.createFromAsset(mActivity.getAssets(), fonts);
			
			_img=(ImageView) v.findViewById(R.id.item_coupons_img);
			_price=(TextView) v.findViewById(R.id.item_coupons_price);
			_name=(TextView) v.findViewById(R.id.item_coupons_name);
			_deadline=(TextView) v.findViewById(R.id.item_coupons_deadline);
			_price.setTypeface(face);
			
		}
	}

}

/*
 * Plain holder for one coupon: ids, type and state codes, a name, a price kept as text, a point
 * value and an end time kept as a long.
 */
package com.belvatix.medical.modle;

public class CouponsMolde {
	private int id, activity_id, coupons_type, coupons_state, point;
	/**
	 * The price is a String, so it is shown exactly as received.
	 */
	private String coupons_name, price;
	private long time_end;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(int activity_id) {
		this.activity_id = activity_id;
	}

	public int getCoupons_type() {
		return coupons_type;
	}

	public void setCoupons_type(int coupons_type) {
		this.coupons_type = coupons_type;
	}

	public int getCoupons_state() {
		return coupons_state;
	}

	public void setCoupons_state(int coupons_state) {
		this.coupons_state = coupons_state;
	}

	public String getCoupons_name() {
		return coupons_name;
	}

	public void setCoupons_name(String coupons_name) {
		this.coupons_name = coupons_name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public long getTime_end() {
		return time_end;
	}

	public void setTime_end(long time_end) {
		this.time_end = time_end;
	}
}

/*
 * Holds a total, a time, a paysn string and a list of OrderModle, with a toString that prints all
 * four.
 */
package com.belvatix.medical.modle;

import java.util.List;

public class OrderListModle {

	/**
	 * A String, so toString prints it exactly as given, with no number formatting.
	 */
	private String totalPrice;
	private long time;
	private String paysn;
	
	private List<OrderModle> orderModles;
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getPaysn() {
		return paysn;
	}
	public void setPaysn(String paysn) {
		this.paysn = paysn;
	}
	public List<OrderModle> getOrderModles() {
		return orderModles;
	}
	public void setOrderModles(List<OrderModle> orderModles) {
		this.orderModles = orderModles;
	}
	/**
	 * Prints orderModles through the list's own toString, so each item appears as whatever
	 * OrderModle.toString returns; a null list prints as null.
	 */
	@Override
	public String toString() {
		return "OrderListModle [totalPrice=" + totalPrice + ", time=" + time
				+ ", paysn=" + paysn + ", orderModles=" + orderModles + "]";
	}
	
	
	
	
}

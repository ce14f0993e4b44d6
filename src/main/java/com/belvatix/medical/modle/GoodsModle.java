/*
 * Holds one goods record of eighteen fields with a getter and a setter each, plus a toString for
 * logging. It implements Serializable with no serialVersionUID, so the id is computed from the
 * class shape and any field change alters it. No setter validates or converts; price, counts and
 * ids are stored as given.
 */
package com.belvatix.medical.modle;

import java.io.Serializable;

public class GoodsModle implements Serializable {
	private String goodsName;
	private String goodsPic;
	private int goodsId;
	/**
	 * A double, so arithmetic on prices carries binary rounding: 0.1 + 0.2 yields
	 * 0.30000000000000004.
	 */
	private double goodsPrice;
	private int goodsAmout;
	private int goodsLimit;
	private int storeId;
	/**
	 * Capitalised field; setStoreName assigns it without this because its parameter storeName
	 * differs only in case.
	 */
	private String StoreName;
	private int goodsNum;
	private String goodsSubNmae;
	/**
	 * An int while goodsPrice is a double, so a freight of 12.5 cannot be stored without a cast
	 * that drops the .5.
	 */
	private int freight;
	private boolean iscollect;
	private String promot_name;
	/**
	 * Kept apart from storeId; setting one leaves the other unchanged.
	 */
	private int goods_storeid;
	private int cartId;
	/**
	 * A String, while isShow below is an int, so this one is compared with equals and isShow with
	 * ==.
	 */
	private String isFree;
	private int isShow;
    private String goods_detail_url;
    
    public void setGoods_detail_url(String goods_detail_url) {
		this.goods_detail_url = goods_detail_url;
	}
    public String getGoods_detail_url() {
		return goods_detail_url;
	}
    
    public void setIsShow(int isShow) {
		this.isShow = isShow;
	}
    public int getIsShow() {
		return isShow;
	}
	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}
	public String getIsFree() {
		return isFree;
	}
	public void setCartId(int cartId) {
		this.cartId = cartId;
	}
	public int getCartId() {
		return cartId;
	}

	public void setGoods_storeid(int goods_storeid) {
		this.goods_storeid = goods_storeid;
	}
	public int getGoods_storeid() {
		return goods_storeid;
	}
	
	public void setPromot_name(String promot_name) {
		this.promot_name = promot_name;
	}
	public String getPromot_name() {
		return promot_name;
	}
	
	public void setIscollect(boolean iscollect) {
		this.iscollect = iscollect;
	}
	/**
	 * Named isIscollect, so JavaBeans tools read the property as iscollect.
	 */
	public boolean isIscollect() {
		return iscollect;
	}
	
	public void setFreight(int freight) {
		this.freight = freight;
	}
	public int getFreight() {
		return freight;
	}
	
	public void setGoodsSubNmae(String goodsSubNmae) {
		this.goodsSubNmae = goodsSubNmae;
	}
	public String getGoodsSubNmae() {
		return goodsSubNmae;
	}
	
	public void setStoreName(String storeName) {
		StoreName = storeName;
	}
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	public String getStoreName() {
		return StoreName;
	}
	public int getStoreId() {
		return storeId;
	}
	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}
	public int getGoodsNum() {
		return goodsNum;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsPic() {
		return goodsPic;
	}

	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}


	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public int getGoodsAmout() {
		return goodsAmout;
	}

	public void setGoodsAmout(int goodsAmout) {
		this.goodsAmout = goodsAmout;
	}

	public void setGoodsLimit(int goodsLimit) {
		this.goodsLimit = goodsLimit;
	}
	
	public int getGoodsLimit() {
		return goodsLimit;
	}

	/**
	 * Prints nine of the eighteen fields, goodsName through goodsNum; the other nine, such as
	 * cartId and freight, never appear in the output.
	 */
	@Override
	public String toString() {
		return "GoodsModle [goodsName=" + goodsName + ", goodsPic=" + goodsPic + ", goodsId=" + goodsId + ", goodsPrice="
				+ goodsPrice + ", goodsAmout=" + goodsAmout + ", goodsLimit=" + goodsLimit + ", StoreName=" + StoreName
				+ ", storeId=" + storeId + ", goodsNum=" + goodsNum + "]";
	}

	
	

}

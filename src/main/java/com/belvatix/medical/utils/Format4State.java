/*
 * Turns numeric order states (0–5) and payment methods (0–3) into Chinese display labels. Any
 * other number returns an empty string.
 */
package com.belvatix.medical.utils;

public class Format4State {

	public static String Order(int state){
		// The result stays empty when no case matches.
		String resutl = "";
		switch(state){
		case 0:
			resutl="待付款";
			break;
		case 1:
			resutl="待发货";
			break;
		case 2:
			resutl="已发货";
			break;
		case 3:
			resutl="已完成";
			break;
		case 4:
			resutl="已取消";
			break;
		case 5:
			resutl="待确认";
			break;
		}
		return resutl;
	}
	public static String Payment(int state){
		String resutl = "";
		switch(state){
		case 0:
			resutl="支付宝支付";
			break;
		case 1:
			resutl="微信支付";
			break;
		case 2:
			resutl="网银支付";
			break;
		case 3:
			resutl="0元购";
			break;
		}
		return resutl;
	}
}

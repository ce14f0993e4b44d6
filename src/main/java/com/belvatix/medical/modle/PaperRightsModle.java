/*
 * Holds one int flag per type with getters and setters only. Globe.has14ItemsPaperRight reads six
 * of them and treats 1 as granted; type_ov and type_Pregnancy are not read there.
 */
package com.belvatix.medical.modle;

public class PaperRightsModle {
	private int type_11,type_14,type_ov,type_Pregnancy,type_14_green,type_14_orange,type_14_blue,type_4_blue;
	public void settype_11(int type_11) {
		this.type_11 = type_11;
	}

	public void settype_14(int type_14) {
		this.type_14 = type_14;
	}

	public void settype_ov(int type_ov) {
		this.type_ov = type_ov;
	}

	/**
	 * Stores the type_gravida argument into type_Pregnancy; the parameter name differs from the
	 * field it sets.
	 */
	public void settype_Pregnancy(int type_gravida) {
		this.type_Pregnancy = type_gravida;
	}

	public void settype_14_blue(int type_14_blue) {this.type_14_blue = type_14_blue;}

	public void settype_14_orange(int type_14_orange) {this.type_14_orange = type_14_orange;}

	public void settype_4_blue(int type_4_blue) {this.type_4_blue = type_4_blue;}

	public void settype_14_green(int type_14_green) {this.type_14_green = type_14_green;}

	public int gettype_11() {
		return type_11;
	}

	public int gettype_14() {
		return type_14;
	}

	public int gettype_ov() {
		return type_ov;
	}

	public int gettype_Pregnancy() {
		return type_Pregnancy;
	}

	public int gettype_14_blue() {return type_14_blue;}

	public int gettype_14_orange() {return type_14_orange;}

	public int gettype_4_blue() {return type_4_blue;}

	public int gettype_14_green() {return type_14_green;}

}

/*
 * Pairs each label in str_text with the drawable id at the same index of bitmap_img; initLists
 * turns each pair into a MainModle with _msg 0 and returns them in a new ArrayList in array order.
 */
package com.belvatix.medical.modle;

import com.belvatix.medical.activity.R;

import java.util.ArrayList;
import java.util.List;

public class MainModle {

	/**
	 * Public, static and not final, so any code can replace or edit entries, and later initLists
	 * calls pick that up.
	 */
	public static String[] str_text={
		"结果记录",
		"使用教程",
		"比色卡",
		"在线客服",
		"健康百问",
		"用户圈子",
	};
	public static int[] bitmap_img={
		R.drawable.main_btn_result,
		R.drawable.main_btn_learn,
		R.drawable.main_btn_card,
		R.drawable.main_btn_help,
		R.drawable.main_btn_problem,
		R.drawable.main_btn_page,
	};
	
	
	private int _drawable;
	private String _name;
	private int _msg;

   
	public void set_msg(int _msg) {
		this._msg = _msg;
	}
	
	public int get_msg() {
		return _msg;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public void set_drawable(int _drawable) {
		this._drawable = _drawable;
	}
	
	public String get_name() {
		return _name;
	}

	public int get_drawable() {
		return _drawable;
	}

	public static List<MainModle> initLists(){
		
		List<MainModle> mainModles=new ArrayList<MainModle>();

		// Loops on str_text's length and indexes bitmap_img with the same i, so bitmap_img must be
		// at least as long; both hold six now, giving six items.
		for(int i=0;i<str_text.length;i++){
			MainModle modle=new MainModle();
			modle.set_name(str_text[i]);
			modle.set_drawable(bitmap_img[i]);
			modle.set_msg(0);
			mainModles.add(modle);
		}
		return mainModles;
		
	}

}

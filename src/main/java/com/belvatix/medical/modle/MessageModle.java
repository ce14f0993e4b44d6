/*
 * Groups a time string with a list of MsgModle items; the list is stored and returned by
 * reference, so callers share it, and it stays null until set.
 */
package com.belvatix.medical.modle;

import java.util.ArrayList;

public class MessageModle {
	
	private String msg_time;
	private ArrayList<MsgModle> modles;
	
	

	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}
	public void setModles(ArrayList<MsgModle> modles) {
		this.modles = modles;
	}
	public String getMsg_time() {
		return msg_time;
	}
	public ArrayList<MsgModle> getModles() {
		return modles;
	}

	
	

}

/*
 * Bean of two int codes, msgType and msgShow, and nine Strings, each stored exactly as set with no
 * parsing or checks.
 */
package com.belvatix.medical.modle;

public class MsgModle {
	/**
	 * msgType is an int while type, declared below, is a separate String; the class never derives
	 * one from the other, so callers must set both.
	 */
	private int msgType, msgShow;
	/**
	 * time and date are plain text, so comparing or sorting by them needs parsing first; bitmap is
	 * also a String, not an image object.
	 */
	private String title, content, time, bitmap, data, type, value, date, goodurl;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgShow() {
		return msgShow;
	}

	public void setMsgShow(int msgShow) {
		this.msgShow = msgShow;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBitmap() {
		return bitmap;
	}

	public void setBitmap(String bitmap) {
		this.bitmap = bitmap;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setGoodurl(String goodurl) {
		this.goodurl = goodurl;
	}
}

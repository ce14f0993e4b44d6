/*
 * Holds one comment as plain mutable fields with getters and setters, and can nest further
 * comments of the same type through list, so a tree of any depth can be built. No method reads one
 * field to set another; each value is stored and returned as given. Ints read 0 and objects null
 * until set.
 */
package com.belvatix.medical.modle;

import java.util.ArrayList;

public class CommentModle {

	private int comment_id;
	private String comment_content;
	private int comment_type;
	private int comment_thumb;
	
	private long time;
	
	/**
	 * The reply2 ids and the reply ids further down are four separate fields; setting one pair
	 * leaves the other at its old value or 0.
	 */
	private int reply2userid;
	private int reply2familyid;
	private String icon;
	
	private String replyname;
	private String reply2name;
	private int replyfamilyid;
	private int replyuserid;
	
	/**
	 * Children of this comment; each child may carry its own list, so code walking it must recurse
	 * or loop and expect null at any level. Kept by reference, so adding to the list returned by
	 * getList changes this object.
	 */
	private ArrayList<CommentModle> list;
	
	private int isDelete;
	private int thumb_id;
	
	private int louzhu;
	/**
	 * Held as a String, unlike the numeric fields around it, so no arithmetic or range check
	 * applies.
	 */
	private String level;
	
	private int coin;
	
	
	
	public int getCoin() {
	
		return coin;
	}
	public void setCoin(int coin) {
		this.coin = coin;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public int getLouzhu() {
		return louzhu;
	}
	public void setLouzhu(int louzhu) {
		this.louzhu = louzhu;
	}
	public void setThumb_id(int thumb_id) {
		this.thumb_id = thumb_id;
	}
	public int getThumb_id() {
		return thumb_id;
	}
	public int getReplyuserid() {
		return replyuserid;
	}
	public void setReplyuserid(int replyuserid) {
		this.replyuserid = replyuserid;
	}
	public int getReplyfamilyid() {
		return replyfamilyid;
	}
	public void setReplyfamilyid(int replyfamilyid) {
		this.replyfamilyid = replyfamilyid;
	}
	public int getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIcon() {
		return icon;
	}
	public void setReply2userid(int reply2userid) {
		this.reply2userid = reply2userid;
	}
	public int getReply2userid() {
		return reply2userid;
	}
	public void setReply2familyid(int reply2familyid) {
		this.reply2familyid = reply2familyid;
	}
	public int getReply2familyid() {
		return reply2familyid;
	}
	public int getComment_id() {
		return comment_id;
	}
	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}
	public String getComment_content() {
		return comment_content;
	}
	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}
	public int getComment_type() {
		return comment_type;
	}
	public void setComment_type(int comment_type) {
		this.comment_type = comment_type;
	}
	public int getComment_thumb() {
		return comment_thumb;
	}
	public void setComment_thumb(int comment_thumb) {
		this.comment_thumb = comment_thumb;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getReplyname() {
		return replyname;
	}
	public void setReplyname(String replyname) {
		this.replyname = replyname;
	}
	public String getReply2name() {
		return reply2name;
	}
	public void setReply2name(String reply2name) {
		this.reply2name = reply2name;
	}
	public ArrayList<CommentModle> getList() {
		return list;
	}
	public void setList(ArrayList<CommentModle> list) {
		this.list = list;
	}
	
	
	
	
}

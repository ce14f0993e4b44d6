/*
 * Carries one list entry as plain mutable fields behind getters and setters, with no logic linking
 * them. Text, counts, flags and ids are stored exactly as given, and the two collections are kept
 * by reference, not copied. Nothing here keeps total_commoent in step with the size of commoents,
 * so callers must set both. The class does not implement Serializable, so unlike CircleModle it
 * cannot go through Java object serialization.
 */
package com.belvatix.medical.modle;

import java.util.ArrayList;
import java.util.List;

public class CircleListModle {

	private int id;
	private String icon;
	private String name;
	private String content;

	private int usertype;
	private long time;
	/**
	 * Declared as ArrayList rather than List, so the setter and getter require that concrete type;
	 * null until set.
	 */
	private ArrayList<String> bitmaps;
	/**
	 * A separate number from commoents; setting one never changes the other, so a count of 5 can
	 * sit beside a list of 2.
	 */
	private int total_commoent;
	private List<CommentModle> commoents;
	/**
	 * Exposed through isThumb() and setThumb(), so under JavaBeans naming the property is thumb,
	 * not isThumb.
	 */
	private boolean isThumb;
	private int thumb_count;
	private int state;
	private int isVisble;
	private int isEnd;
	private int thumb_id;
	private int favorite_id;
	private int essence;
	private String title;
	private int look;
	
	private int pagePersonId;
	
	

	public int getPagePersonId() {
	
		return pagePersonId;
	}
	public void setPagePersonId(int pagePersonId) {
		this.pagePersonId = pagePersonId;
	}
	public int getLook() {
		return look;
	}
	public void setLook(int look) {
		this.look = look;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	
	public int getEssence() {
		return essence;
	}
	public void setEssence(int essence) {
		this.essence = essence;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return state;
	}
	public int getUsertype() {
		return usertype;
	}
	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}
	public void setIsVisble(int isVisble) {
		this.isVisble = isVisble;
	}
	public int getIsVisble() {
		return isVisble;
	}
	public void setIsEnd(int isEnd) {
		this.isEnd = isEnd;
	}
	public int getIsEnd() {
		return isEnd;
	}
	public void setFavorite_id(int favorite_id) {
		this.favorite_id = favorite_id;
	}
	public int getFavorite_id() {
		return favorite_id;
	}
	public void setThumb_id(int thumb_id) {
		this.thumb_id = thumb_id;
	}
	public int getThumb_id() {
		return thumb_id;
	}
	public void setTotal_commoent(int total_commoent) {
		this.total_commoent = total_commoent;
	}
	public int getTotal_commoent() {
		return total_commoent;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getTime() {
		return time;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Returns the stored list itself, so edits the caller makes to it change this object's
	 * contents too.
	 */
	public List<CommentModle> getCommoents() {
		return commoents;
	}
	public void setCommoents(List<CommentModle> commoents) {
		this.commoents = commoents;
	}
	public ArrayList<String> getBitmaps() {
		return bitmaps;
	}
	public void setBitmaps(ArrayList<String> bitmaps) {
		this.bitmaps = bitmaps;
	}
	public int getThumb_count() {
		return thumb_count;
	}
	public void setThumb_count(int thumb_count) {
		this.thumb_count = thumb_count;
	}
	public boolean isThumb() {
		return isThumb;
	}
	public void setThumb(boolean isThumb) {
		this.isThumb = isThumb;
	}
	
	
	
}

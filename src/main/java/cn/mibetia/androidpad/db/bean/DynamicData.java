/*
 * Holds one activity feed item: its id, a type code, a device type, a string map of content
 * fields, four int counters and a timestamp kept as a string.
 */
package cn.mibetia.androidpad.db.bean;

import java.util.Map;

/**
 * 动态数据
 */
public class DynamicData {

	private int id;// 动态id

	private int type;// 10 新鲜事，20 批注，21 书评

	private int devicetype;

	/**
	 * Which keys are present can vary from item to item, and a lookup of a missing key returns
	 * null, so readers must handle null for any of them.
	 */
	private Map<String, String> content;// text, guid, booktitle, original, picurl

	private int favourcount;

	private int flowercount;

	private int replycount;

	private int reviewcount;

	/**
	 * Kept as a String, unlike the int times in the other beans, so callers must parse it before
	 * comparing it or turning it into a date.
	 */
	private String time;// Unix seconds

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}

	public Map<String, String> getContent() {
		return content;
	}

	public void setContent(Map<String, String> content) {
		this.content = content;
	}

	public int getFavourcount() {
		return favourcount;
	}

	public void setFavourcount(int favourcount) {
		this.favourcount = favourcount;
	}

	public int getFlowercount() {
		return flowercount;
	}

	public void setFlowercount(int flowercount) {
		this.flowercount = flowercount;
	}

	public int getReplycount() {
		return replycount;
	}

	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}

	public int getReviewcount() {
		return reviewcount;
	}

	public void setReviewcount(int reviewcount) {
		this.reviewcount = reviewcount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}

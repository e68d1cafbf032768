/*
 * Plain holder that pairs a recommended book's guid with an int time value.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 老师推荐的书籍
 */
public class CommendBook {

	private String guid;

	private int time;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

}

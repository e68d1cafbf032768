/*
 * Holds five int version numbers for user-level data (head, history, attention, taglist, booklist)
 * in the "userdataver" table. It has no @ID field, and no field here says which user a row belongs
 * to; every version starts at 0, and setters store any int.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.TableName;

import java.io.Serializable;

/**
 * user中其他信息版本
 * 
 * 
 */
@TableName("userdataver")
public class UserDataver implements Serializable {

	/**
	 * 头像版本
	 */
	@Coloumn("head")
	private int head;
	/**
	 * 阅读信息版本
	 */
	@Coloumn("history")
	private int history;
	/**
	 * 用户关注版本
	 */
	@Coloumn("attention")
	private int attention;

	/**
	 * 标签版本
	 */
	@Coloumn("taglist")
	private int taglist;

	/**
	 * 用户书单信息 版本
	 */
	@Coloumn("booklist")
	private int booklist;

	public int getHead() {
		return head;
	}

	public void setHead(int head) {
		this.head = head;
	}

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

	public int getTaglist() {
		return taglist;
	}

	public void setTaglist(int taglist) {
		this.taglist = taglist;
	}

	public int getBooklist() {
		return booklist;
	}

	public void setBooklist(int booklist) {
		this.booklist = booklist;
	}

	public int getHistory() {
		return history;
	}

	public void setHistory(int history) {
		this.history = history;
	}

}

/*
 * Row of the userbook table for one book on the user's shelf, mapped to columns by annotations,
 * with separate local and server ids.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.ID;
import cn.mibetia.androidpad.db.base.annotation.TableName;

/**
 * 用户书架上的书籍
 */
@TableName("userbook")
public class UserBook {
	/**
	 * Generated by the database, so it stays unset until the row is stored; ShelfFragment sends
	 * these ids, in shelf order, when the user drags books into a new order.
	 */
	@Coloumn("localid")
	@ID(autoincrement=true)
	private int localid;	//本地标识
	@Coloumn("id")
	private int id;			//服务器标识
	@Coloumn("guid")
	private String guid;
	/**
	 * Tag 0 groups untagged books, which is also the local id of ShelfFragment's default tag.
	 */
	@Coloumn("tag")
	private int tag;		//标签id，0 为未分类
	@Coloumn("time")
	private int time;
	@Coloumn("orderidx")
	private int orderidx;	//排序号
	@Coloumn("name")
	private String name;

	public int getLocalid() {
		return localid;
	}
	public void setLocalid(int localid) {
		this.localid = localid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public int getOrderidx() {
		return orderidx;
	}
	public void setOrderidx(int orderidx) {
		this.orderidx = orderidx;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}

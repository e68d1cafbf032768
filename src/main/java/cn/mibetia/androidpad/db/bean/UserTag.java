/*
 * Holds one user tag mapped onto the usertag table of UserDBHelper, pairing a generated localid
 * with the id used when syncing and an orderidx for sorting.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.ID;
import cn.mibetia.androidpad.db.base.annotation.TableName;

import java.io.Serializable;

@TableName("usertag")
public class UserTag implements Serializable {
	private int bookCount ;		//标签下的书籍数目
	@Coloumn("localid")
	@ID(autoincrement=true)
	private int localid ;	//标签本地标识
	@Coloumn("orderidx")
	private int orderidx ; 	//排序号
	@Coloumn("id")
	private int id ; 		//标签数据库标识
	@Coloumn("name")
	private String name ; 	//标签名称
	public UserTag() {
	}
	/**
	 * Leaves orderidx at 0, which still meets that column's NOT NULL rule.
	 */
	public UserTag(int id, String name) {
		this.id = id;
		this.name = name;
	}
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOrderidx() {
		return orderidx;
	}
	public void setOrderidx(int orderidx) {
		this.orderidx = orderidx;
	}
	public int getBookCount() {
		return bookCount;
	}
	public void setBookCount(int bookCount) {
		this.bookCount = bookCount;
	}
}

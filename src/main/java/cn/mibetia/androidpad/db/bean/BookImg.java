/*
 * Row of the bookimg table holding a book's cover bytes under its guid, plus a data version
 * number, mapped to columns by the annotations.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.ID;
import cn.mibetia.androidpad.db.base.annotation.TableName;

/**
 * 书籍封面
 */
@TableName("bookimg")
public class BookImg {
	/**
	 * Primary key with autoincrement off, so whoever creates the row must set the guid; the
	 * database does not generate it.
	 */
	@Coloumn("guid")
	@ID(autoincrement=false)
	private String guid;
	@Coloumn("bm")
	private byte[] bm;
	@Coloumn("dataver")
	private int dataver;

	public BookImg() {
	}

	public BookImg(String guid, byte[] bm, int dataver) {
		this.guid = guid;
		this.bm = bm;
		this.dataver = dataver;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public byte[] getBm() {
		return bm;
	}
	public void setBm(byte[] bm) {
		this.bm = bm;
	}
	public int getDataver() {
		return dataver;
	}
	public void setDataver(int dataver) {
		this.dataver = dataver;
	}
}

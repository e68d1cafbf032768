/*
 * Stores one user image as raw bytes keyed by shelfno, with a dataver and currenttime, in the
 * "userimg" table.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.TableName;

/**
 * user img
 * 
 * 
 */
@TableName("userimg")
public class UserImg {

	@Coloumn("shelfno")
	public String shelfno;

	@Coloumn("dataver")
	public int dataver;

	@Coloumn("currenttime")
	public int currenttime;

	@Coloumn("bm")
	public byte[] bm;

	/**
	 * Leaves currenttime at 0; bm is kept by reference.
	 */
	public UserImg(String shelfno, byte[] bm, int dataver) {
		this.shelfno = shelfno;
		this.bm = bm;
		this.dataver = dataver;
	}

	public UserImg() {

	}
}

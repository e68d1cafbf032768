/*
 * Keeps, per book guid, the version numbers of four kinds of user data (bookmark, sign, postil,
 * comment) in the "userbookver" table. The guid is the @ID key with autoincrement off, so the
 * caller must supply it; every version starts at 0, and setters accept any int.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.ID;
import cn.mibetia.androidpad.db.base.annotation.TableName;

import java.io.Serializable;

/**
 * 用户书籍相关信息的书籍版本
 * 
 * 
 */
@TableName("userbookver")
public class UserBookver implements Serializable {

	/**
	 * guid
	 */
	@Coloumn("guid")
	@ID(autoincrement = false)
	private String guid;
	/**
	 * 书签版本
	 */
	@Coloumn("bookmark")
	private int bookmark;

	/**
	 * 批注版本
	 */
	@Coloumn("sign")
	private int sign;

	/**
	 * 书评
	 */
	@Coloumn("postil")
	private int postil;

	/**
	 * 评论
	 */
	@Coloumn("comment")
	private int comment;

	public int getBookmark() {
		return bookmark;
	}

	public void setBookmark(int bookmark) {
		this.bookmark = bookmark;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public int getPostil() {
		return postil;
	}

	public void setPostil(int postil) {
		this.postil = postil;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Prints guid and the four versions in declaration order; a new instance gives UserBookver
	 * [guid=null, bookmark=0, sign=0, postil=0, comment=0].
	 */
	@Override
	public String toString() {
		return "UserBookver [guid=" + guid + ", bookmark=" + bookmark
				+ ", sign=" + sign + ", postil=" + postil + ", comment="
				+ comment + "]";
	}

}

/*
 * Holds a book's text and its page offsets as raw bytes, tagged for the "booktext" table.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.TableName;

/**
 * 书籍文本
 * 
 * 
 */

@TableName("booktext")
public class BookText {

	public BookText() {

	}

	/**
	 * The pageoffsets array is stored by reference, not copied.
	 */
	public BookText(String guid, String text, byte[] pageoffsets) {
		this.guid = guid;
		this.booktext = text;
		this.pageoffsets = pageoffsets;
	}

	@Coloumn("guid")
	public String guid;

	@Coloumn("booktext")
	public String booktext;

	@Coloumn("pageoffsets")
	public byte[] pageoffsets;
}

/*
 * Holds one comment row for the "bookcomment" table as public fields: book guid, two ids (id and
 * localid), a del value kept as long, devicetype, time and text.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.TableName;

import java.io.Serializable;

/**
 * 书籍评论
 * 
 * 
 */

@TableName("bookcomment")
public class Comment implements Serializable {
	
	@Coloumn("guid")
	public String guid;
	
	@Coloumn("id")
	public int id;
	
	@Coloumn("localid")
	public int localid;
	
	@Coloumn("del")
	public long del;
	
	@Coloumn("devicetype")
	public int devicetype;
	
	@Coloumn("time")
	public int time;
	
	@Coloumn("text")
	public String text;
}

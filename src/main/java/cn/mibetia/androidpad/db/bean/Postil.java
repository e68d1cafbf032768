/*
 * Holds one postil row for the "postil" table as public fields, including the book guid, page
 * number, zone, the quoted booktext and the note text.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.ID;
import cn.mibetia.androidpad.db.base.annotation.TableName;

import java.io.Serializable;

/**
 * 书籍评论
 * 
 * 
 */

@TableName("postil")
public class Postil implements Serializable {
	
	@Coloumn("guid")
	public String guid;
	
	@Coloumn("id")
	public int id;
	
	@Coloumn("localid")
	@ID(autoincrement = true)
	public int localid;
	
	@Coloumn("pageno")
	public int pageno;//0-n
	
	@Coloumn("zone")
	public int zone;
	
	@Coloumn("showpage")
	public String showpage;
	
	@Coloumn("booktext")
	public String booktext;
	
	@Coloumn("text")
	public String text;
	
	@Coloumn("be")
	public String be;
	
	@Coloumn("del")
	public long del;
	
	@Coloumn("devicetype")
	public int devicetype;
	
	@Coloumn("time")
	public int time;
}

/*
 * Holds one mark on a book page, mapped onto the sign table that UserDBHelper creates, with guid
 * naming the book and pageno the page.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.ID;
import cn.mibetia.androidpad.db.base.annotation.TableName;

import java.io.Serializable;

@TableName("sign")
public class UserSign implements Serializable {
	
	@Coloumn("localid")
	@ID(autoincrement=true)
	public int localid ;
	@Coloumn("guid")
	public String guid ;
	@Coloumn("id")
	public int id ;
	@Coloumn("pageno")
	public int pageno ;
	@Coloumn("clr")
	public long clr ;
	@Coloumn("time")
	public int time ;	
	@Coloumn("be")
	public String be ;	
	
	public UserSign()
	{
		
	}
	public UserSign(String guid, int id, int pageno, long clr, int time,
			String be) {
		this.guid = guid;  //书本的guid
		this.id = id;
		this.pageno = pageno;
		this.clr = clr;
		this.time = time;
		this.be = be;
	}
	
	@Override
	public String toString() {
		return "UserSign [localid=" + localid + ", guid=" + guid + ", id="
				+ id + ", pageno=" + pageno + ", clr=" + clr + ", time="
				+ time + ", be=" + be + "]";
	}
	
	
}

/*
 * Records a reading position for the "readhistory" table: guid, time, zero-based pageno, showpage
 * and localid.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.TableName;

import java.io.Serializable;

@TableName("readhistory")
public class ReadHistory implements Serializable {

	@Coloumn("guid")
	public String guid;

	@Coloumn("time")
	public int time;

	@Coloumn("pageno")
	// from 0 to N
	public int pageno;

	@Coloumn("showpage")
	public String showpage;

	@Coloumn("localid")
	public int localid;

	public ReadHistory() {

	}

	/**
	 * Stamps time with the current time in whole seconds since the epoch, cut down by integer
	 * division and then cast to int; for example 1,234,567 ms gives 1234.
	 */
	public ReadHistory(String guid, int pagecount, int pageno, String showpage) {
		this.guid = guid;
		this.time = (int) (System.currentTimeMillis() / 1000);
		this.pageno = pageno;
		this.showpage = showpage;
	}

}

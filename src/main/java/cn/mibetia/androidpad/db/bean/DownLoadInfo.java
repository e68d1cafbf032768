/*
 * Tracks a book download in the "download" table by guid, state, totalpage and time.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.TableName;

/**
 * 书籍下载信息
 * 
 * 
 */

@TableName("download")
public class DownLoadInfo {

	@Coloumn("guid")
	public String guid;
	
	@Coloumn("state")
	public int state;
	
	public int pagecount;
	
	@Coloumn("totalpage")
	public int totalpage;

	@Coloumn("time")
	public int time;
}

/*
 * Pairs an int sharid with a byte array, tagged for the "shstm" table.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.TableName;

@TableName("shstm")
public class Shstm {
	@Coloumn("sharid")
	public int sharid;
	@Coloumn("sharing")
	public byte[] sharing;

}

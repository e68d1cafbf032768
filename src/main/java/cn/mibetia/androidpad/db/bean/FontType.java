/*
 * Pairs an int fontid with raw font bytes, tagged for the "font" table.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.TableName;

/**
 * 字体
 * 
 * 
 */

@TableName("font")
public class FontType {
	
	@Coloumn("fontid")
	public int fontid;
	
	@Coloumn("font") 
	public byte[] font;
	
}

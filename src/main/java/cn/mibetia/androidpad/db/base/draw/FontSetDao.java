/*
 * Declares reading and storing a raw font-style byte array under an integer id.
 */
package cn.mibetia.androidpad.db.base.draw;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.FontType;

public interface FontSetDao extends DAO<FontType> {

	public byte[] findSet(int id);

	public int insert(int id, byte[] fontstyle);

}

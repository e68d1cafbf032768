/*
 * Declares access to stored font types by integer font id: single lookup, row count, and inserts
 * of one raw entry, an id-sorted map, or a list.
 */
package cn.mibetia.androidpad.db.base.draw;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.FontType;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

public interface FontTypeDao extends DAO<FontType> {

	public void findAll(HashSet<Integer> ids);

	public FontType findFontByFontId(int id);

	public long getCount();

	public long insert(int id, byte[] samefont);

	public long insert(ConcurrentSkipListMap<Integer, FontType> next);

	public long insert(List<FontType> list);

}

/*
 * Declares access to Shstm records by integer id: lookup, id enumeration, row count and bulk
 * insert from a list.
 */
package cn.mibetia.androidpad.db.base.draw;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.Shstm;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public interface ShstmDao extends DAO<Shstm> {
	public void findAll(HashSet<Integer> ids);

	public Set<Integer> findAllSharIds();

	public long getCount();

	public Shstm findShstmById(int i);

	public long insert(List<Shstm> list);
}

/*
 * Common data-access contract for one entity type M: insert, delete by key, delete all, update,
 * list all, and filtered queries.
 */
package cn.mibetia.androidpad.db.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public interface DAO<M> {

	public long insert(M m);
	
	/**
	 * whereValue is the key value to match; m only identifies the entity type.
	 */
	public int delete(M m,Serializable whereValue);

	public void deleteAll();

	public int update(M m);
	
	public ArrayList<M> findAll();

	/**
	 * Shorter form of the full query below, with no grouping, having or ordering.
	 */
	public List<M> findByCondition(String[] columns, String selection, String[] selectionArgs, String limit);

	public List<M> findByCondition(String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit);
	
}

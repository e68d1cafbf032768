/*
 * Declares reading-history storage: bulk insert, deletion of a given list, listing the stored
 * guids, and a lookup by guid.
 */
package cn.mibetia.androidpad.db.base.user;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.ReadHistory;

import java.util.List;

public interface ReadHistoryDao extends DAO<ReadHistory> {
	
	long delete(List<ReadHistory> bookids);

	long insertList(List<ReadHistory> readHistoryList);

	List<String> findAllByGuid();
	
	ReadHistory findByGuid(String guid);

}

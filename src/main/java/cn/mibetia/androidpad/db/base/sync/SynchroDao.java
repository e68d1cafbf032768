package cn.mibetia.androidpad.db.base.sync;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.Synchro;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of pending sync records keyed by reqid and localid. iscommit is 0 for records still
 * waiting and 1 for records already marked committed.
 */
public interface SynchroDao extends DAO<Synchro>{
	/**
	 * 插入待同步记录
	 * @param commit
	 * @return
	 */
	long insert(Synchro commit);
	/**
	 * 获取最早的需要同步的记录
	 * @return
	 */
	Synchro findSynchroFirst();
	/**
	 * 获取某套书的待同步记录
	 * @param reqid
	 * @return
	 */
	List<Synchro> findSynchro(int reqid);
	/**
	 * 获取某个待同步记录
	 * @param reqid
	 * @param localid
	 * @return
	 */
	List<Synchro> findSynchro(int reqid, int localid);
	/**
	 * 上传成功后，删除上传的记录
	 * @param	reqid
	 * @param	id
	 * @return
	 */
	long deleteSynchroWhileCommited(int reqid, int id);
	/**
	 * 合并后删除记录
	 * @param reqid
	 * @param id
	 * @return
	 */
	long deleteSynchroWhileMerge(int reqid, int id);
	
	/**
	 * 更新同步记录
	 * @param commit
	 * @return
	 */
	int update(Synchro commit);
	/**
	 * 更新批注修改同步列表
	 * @param reqid
	 * @param localid
	 * @return
	 */
	long updateProgress(int reqid, int localid);

	/**
	 * 删除第一个待同步记录
	 */
	void deleteFirst();
	
	/**
	 * Returns every record whose iscommit is 0.
	 */
	ArrayList<Synchro> findAllWhileUnCommid();
	
	/**
	 * Sets iscommit to 1 on every record in the table.
	 */
	void updateAllCommided();

}

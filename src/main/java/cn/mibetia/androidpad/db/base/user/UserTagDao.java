/*
 * Declares storage for user tags, which are addressed by a string local id for order and name
 * changes and deletion, and also by an integer id.
 */
package cn.mibetia.androidpad.db.base.user;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.UserTag;

import java.util.List;

public interface UserTagDao extends DAO<UserTag> {
	
	public long insertList(List<UserTag> usertagInfo);
	/**
	 * @param order
	 * @param localid
	 * 修改标签排序
	 */
	public int modifyOrderByLocalId(int order,String localid);
	
	/**
	 * Rename counterpart of modifyOrderByLocalId; both identify the tag by its local id as a
	 * string.
	 */
	public int modifyNameByLocalId(String name,String localid);
	/**
	 * @param ids
	 * @return
	 * ids为排序以后的所有id的链表
	 */
	public List<Integer> modifyTagOrder(List<Integer> ids);
	
	public int deleteByLocalId(String localId);
	
	int findLastTagLocalId();
	
	/**
	 * The column to take the minimum of is passed by name as a string.
	 */
	int findMinByColumnName(String column_name);
	
	public UserTag findTagById(int id);
	public UserTag findTagByLocalId(String localId);


}

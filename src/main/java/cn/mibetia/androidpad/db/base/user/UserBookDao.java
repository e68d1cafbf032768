package cn.mibetia.androidpad.db.base.user;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.UserBook;

import java.util.List;
import java.util.Map;

public interface UserBookDao extends DAO<UserBook>{
	
	public long insertList(List<UserBook> mbookInfo);
	/**
	 * 返回数据库中最小的收藏标记
	 */
	public int findUserBookMinOrderIdx();
	/**
	 * @param guid
	 * 查找收藏
	 */
	public UserBook findUserBookByGuid(String guid);
	
	
	/**
	 * @param LocalId
	 * 查找收藏
	 */
	public UserBook findUserBookByLocalId(String LocalId);
	
	/**
	 * @param tag
	 * 根据标签查找收藏
	 */
	public List<UserBook> findUserBookByTAG(String tag);
	/**
	 * @param oldId
	 * @param newId
	 * 更新标签
	 */
	public int updateByTagId(int oldId,int newId);
	/**
	 * @param guid
	 * 删除收藏
	 */
	public int delete(String guid);
	
	/**
	 * @return
	 * 获取书籍分类
	 */
	public  Map<Integer, Integer> findBookCountByTag();
	/**
	 * Redeclares deleteAll from DAO without adding any parameters.
	 */
	@Override
	void deleteAll();

}

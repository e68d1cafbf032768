package cn.mibetia.androidpad.db.base.data;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.CacheInfo;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 书籍数据bookdata操作接口
 * </p>
 */
public interface BookDataDao extends DAO<BookData> {
	/**
	 * 根据guid删除图书数据
	 * 
	 * @param guid
	 */
	public void deleteAllByGuid(String guid);

	/**
	 * 根据guid,查询所有书籍信息
	 * 
	 * @return
	 */
	public BookData findBookDataByGuid(String guid);

	/**
	 * 根据guid,查询所有书籍信息
	 * 
	 * @return
	 */
	public List<BookData> findBookDataByGuid(List<String> guid);

	/**
	 * 查询本地全部guid 对应的 书名
	 * 
	 * @return
	 */
	public Map<String, String> findAllBookName();

	/**
	 * 向数据库中批量添加数据
	 * 
	 * @param t
	 * @return
	 */
	public long insert(List<BookData> t);

	/**
	 * 获取缓存书籍信息
	 * 
	 * @return
	 */
	public List<CacheInfo> getCacheInfo();
}

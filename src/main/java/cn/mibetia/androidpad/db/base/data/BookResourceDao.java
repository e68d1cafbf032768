package cn.mibetia.androidpad.db.base.data;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.BookResource;
import cn.mibetia.androidpad.db.bean.CacheInfo;

import java.util.List;

/**
 * <p>
 * 书籍数据操作接口定义
 * </p>
 */
public interface BookResourceDao extends DAO<BookResource> {
	/**
	 * 删除bookresource表中 记录
	 * 
	 * @param guid
	 */
	void delete(String guid);

	/**
	 * 根据guid删除资源记录
	 */
	public void deleteAllByGuid(String guid);

	/**
	 * 根据guid查询资源信息
	 * 
	 * @param guid
	 */
	public BookResource findBookResourceByGuid(String guid);

	/**
	 * 根据guid查询当前文件guid最新版本号
	 * 
	 * @param guid
	 * @return
	 */
	public int findDataverByGuid(String guid);

	/**
	 * 查询bookresource表中 数据版本信息
	 * 
	 * @return
	 */
	public List<CacheInfo> getCacheInfo();

}

package cn.mibetia.androidpad.db.base.data;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.BookImg;
import cn.mibetia.androidpad.db.bean.CacheInfo;

import java.util.List;

/**
 * <p>
 * 书籍图片操作，接口定义
 * </p>
 */
public interface BookImgDao extends DAO<BookImg> {

	/**
	 * 根据guid 查询图片信息
	 * 
	 * @param guid
	 * @return
	 */
	public BookImg findByGuid(String guid);

	/**
	 * 根据guid 查询图片 dataver
	 * 
	 * @param guid
	 * @return
	 */
	public int findDataverByGuid(String guid);

	/**
	 * 根据guid 删除图片
	 * 
	 * @param guid
	 */
	public void deleteAllByGuid(String guid);

	/**
	 * 查询本地书籍版式信息
	 * 
	 * @return
	 */
	public List<CacheInfo> getCacheInfo();

}

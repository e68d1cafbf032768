/*
 * Declares a per-book page cache keyed by guid and page index. It covers page data and mapping
 * lookups, reading and writing the data version, cache statistics, and cache removal.
 */
package cn.mibetia.androidpad.db.base.draw;

import android.util.SparseIntArray;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.CacheInfo;
import cn.mibetia.androidpad.db.bean.PageData;

import java.util.List;

public interface PageDataDao extends DAO<PageData> {

	public boolean deleteCacheByGuid(String guid);

	public int deleteAllByGuid(String guid);

	public byte[] findMappingByGuid(String guid, String pageIndex);

	public int findMaxPageCountByGuid(String guid);

	public PageData findPageDataByGuid(String guid, String pageIndex);

	public int findPageDataverByGuid(String guid);

	/**
	 * getCacheInfo returns a list covering all books, while getCacheInfoByGuid returns one entry
	 * for a single book.
	 */
	public List<CacheInfo> getCacheInfo();

	public CacheInfo getCacheInfoByGuid(String guid);

	/**
	 * 获取每本书缓存的页码数目
	 *
	 * @param guid
	 * @return
	 */
	public android.util.SparseIntArray getPageCount(String guid);

	public long insert(PageData pd);

	public void insertDever(String guid, int dataver);
}

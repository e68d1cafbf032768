/*
 * Declares bookmark storage keyed by a book guid and page number, with separate operations for
 * bookmarks added or deleted while offline.
 */
package cn.mibetia.androidpad.db.base.user;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.BookMark;

import java.util.List;

public interface BookMarkDao extends DAO<BookMark>{

	/**
	 * Marker strings for offline-added and offline-deleted bookmarks, shared by every
	 * implementation through the interface.
	 */
	public static final String OFFLINEADD = "-1";
	public static final String OFFLINEDEL = "-2";
	/**
	 * @param mBookMarks
	 * 添加书签
	 */
	long insert(List<BookMark> mBookMarks);
	/**
	 * @param BookGuid
	 * 删除整本书签
	 */
	long deleteByGuid(String BookGuid);
	/**
	 * @param BookGuic
	 * 根据页号删除书签
	 */
	long delete(String BookGuic,int pageno);
	/**
	 * @param BookGuic
	 * 离线删除
	 */
	long deleteOffLine(String BookGuic,int pageno);
	
	/**
	 * @param BookGuic
	 * 根据书名找书签用于绘制图书馆
	 */
	public List<BookMark> findBookMarkByGuid(String BookGuic);
	/**
	 * @param BookGuic
	 * 根据书名找书签
	 */
	public BookMark findBookMarkByGuidAndPageno(String BookGuic,int pageno);
	
	public List<BookMark> findBookMarkByTimeAndGuid(String BookGuic);
	
	/**
	 * flg selects which kind of offline bookmark to return.
	 */
	public List<BookMark> findOffLineBookMarkByGuid(String BookGuic,String flg);
	
	public long delOnOffLine(String BookGuic,int pageno);
	
	public List<String> getGuidOnOffLine();
	
}

/*
 * Declares storage for per-book postils: bulk insert, deletion by local id or by whole book,
 * lookups by local id, book, or book and page, and the largest local id.
 */
package cn.mibetia.androidpad.db.base.user;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.Postil;

import java.util.List;

public interface PostilDao extends DAO<Postil> {
	long insert(List<Postil> postil);
	
	long delete(String bookid,int localid);
	
	long deleteByGuid(String bookId);
	
	Postil findPostilByLocalid(int localid);
	
	List<Postil> findPostilsByGuid(String bookId);
	
	/**
	 * Same lookup as the two-argument form, narrowed further by a tag string.
	 */
	List<Postil> getPostilsByGuidAndPageno(String bookId, String pageNo, String tag);
	
	List<Postil> getPostilsByGuidAndPageno(String bookId, String pageNo);
	
	int getMaxLocalId();
}

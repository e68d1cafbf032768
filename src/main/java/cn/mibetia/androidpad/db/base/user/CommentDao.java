/*
 * Declares storage for per-book comments: bulk insert, deletion by book and note id or by whole
 * book, lookups, and the largest local id in use.
 */
package cn.mibetia.androidpad.db.base.user;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.Comment;

import java.util.List;

public interface CommentDao extends DAO<Comment>{
	
	long insert(List<Comment> comment);
	/**删除指定书籍的指定备注批注
	 * @param bookId
	 * @param noteId
	 * @return
	 */
	long delete(String bookId,int noteId);
	
	long deleteByGuid(String bookId);
	
	Comment findCommentByLocalid(int noteid);
	
	List<Comment> findCommentsByGuid(String bookId);
	
	int getMaxLocalId();
}

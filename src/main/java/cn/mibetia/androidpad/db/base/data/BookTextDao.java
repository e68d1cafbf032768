package cn.mibetia.androidpad.db.base.data;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.BookText;

/**
 * <p>
 * 书籍文本表BookText操作接口
 * </p>
 */
public interface BookTextDao extends DAO<BookText> {
	/**
	 * 根据guid查询书籍简介
	 * 
	 * @param guid
	 * @return
	 */
	public BookText findTextByGuid(String guid);
}

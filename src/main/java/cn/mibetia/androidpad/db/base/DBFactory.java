/*
 * Turns an integer flag into a newly built DAO. Each call creates a fresh instance, and the DAO's
 * constructor reuses the connection already open for its database. Callers pick a flag constant
 * and receive the DAO typed as whatever they assign it to.
 */
package cn.mibetia.androidpad.db.base;

import cn.mibetia.androidpad.db.base.data.impl.BookDataDaoImpl;
import cn.mibetia.androidpad.db.base.data.impl.BookResourceDaoImpl;
import cn.mibetia.androidpad.db.base.school.impl.ClassDaoImpl;
import cn.mibetia.androidpad.db.base.school.impl.RelationDaoImpl;
import cn.mibetia.androidpad.db.base.school.impl.UserInfoDaoImpl;
import cn.mibetia.androidpad.db.base.sync.impl.SynchroDaoImpl;
import cn.mibetia.androidpad.db.base.user.impl.LUserInfoDaoImpl;
import cn.mibetia.androidpad.db.base.user.impl.UserBookDaoImpl;
import cn.mibetia.androidpad.db.base.user.impl.UserDataverDaoImpl;
import cn.mibetia.androidpad.db.base.user.impl.UserTagDaoImpl;

public class DBFactory {
	public static final int CLASS_DAO = 0;

	public static final int USER_DATAVER = 3;// 用户数据版本

	public static final int USER_TAG = 4;// 用户标注

	public static final int USER_BOOK = 5;// 用户书籍

	public static final int USER_INFO = 6;// 用户信息

	public static final int RELATION = 7;// 关系表

	public static final int LUSER_INFO = 8;

	public static final int SYNCHRO = 9; // 同步

	public static final int BOOK_DATA = 10; // 资料

	public static final int BOOK_RESOURCE = 11; // 资源

	@SuppressWarnings("unchecked")
	public static <T> T getDBDao(int dbFlag) {
		DBDaoSupport<?> dbDaoSupport = null;

		// A flag with no case, such as 1 or 2, leaves dbDaoSupport null, so null is returned.
		switch (dbFlag) {
		case CLASS_DAO:
			dbDaoSupport = new ClassDaoImpl();
			break;
		case USER_DATAVER:
			dbDaoSupport = new UserDataverDaoImpl();
			break;
		case USER_TAG:
			dbDaoSupport = new UserTagDaoImpl();
			break;
		case USER_BOOK:
			dbDaoSupport = new UserBookDaoImpl();
			break;
		case USER_INFO:
			dbDaoSupport = new UserInfoDaoImpl();
			break;
		case RELATION:
			dbDaoSupport = new RelationDaoImpl();
			break;
		case LUSER_INFO:
			dbDaoSupport = new LUserInfoDaoImpl();
			break;
		case SYNCHRO:
			dbDaoSupport = new SynchroDaoImpl();
			break;
		case BOOK_DATA:
			dbDaoSupport = new BookDataDaoImpl();
			break;
		case BOOK_RESOURCE:
			dbDaoSupport = new BookResourceDaoImpl();
			break;
		}
		// This cast is unchecked, so a wrong target type fails with ClassCastException at the
		// caller's assignment.
		return (T) dbDaoSupport;
	}
}

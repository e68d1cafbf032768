/*
 * Declares storage for per-book user signs: single and bulk insert, deletion, lookups by book or
 * page, and the largest local id.
 */
package cn.mibetia.androidpad.db.base.user;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.UserSign;

import java.util.List;

public interface UserSignDao extends DAO<UserSign> {
	
	long insert(List<UserSign> userSigns);
	
	long insert(UserSign userSign);
	
	long delete(String guid,int localid);
	
	long deleteByGuid(String guid);
	
	/**
	 * Returns an int rather than a UserSign record.
	 */
	int findUserSignByLocalid(int localid);
	
	List<UserSign> findUserSignByGuid(String guid);
	
	List<UserSign> findUserSignByGuid(String guid,String pageno);
	
	int getMaxLocalId();
	
}

/*
 * Declares storage for UserImg records keyed by shelf number, plus cache info listing and a full
 * clear.
 */
package cn.mibetia.androidpad.db.base.user;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.CacheInfo;
import cn.mibetia.androidpad.db.bean.UserImg;

import java.util.List;

public interface UserImgDao extends DAO<UserImg>{

	/**
	 * @param shelfno
	 * 根据用户帐号查找
	 */
	UserImg findByShelfno(String shelfno);

	List<CacheInfo> getCacheInfo();
	int deleteByshelfno(String shelfno);
	@Override
	void deleteAll();
	/**
	 * Returns the data version as an int for the given shelf number.
	 */
	int findDataverByShelfno(String shelfno);
	
}

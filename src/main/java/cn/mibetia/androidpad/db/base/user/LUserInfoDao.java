/*
 * Declares single and bulk insertion of UserInfo records and the lookup of one record by a string
 * key.
 */
package cn.mibetia.androidpad.db.base.user;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.UserInfo;

import java.util.List;

public interface LUserInfoDao extends DAO<UserInfo> {

	public UserInfo getUserInfoByShelfno(String guid);
	
	long insert(UserInfo userInfo);
	
	long insertList(List<UserInfo> userInfoList);
	
}

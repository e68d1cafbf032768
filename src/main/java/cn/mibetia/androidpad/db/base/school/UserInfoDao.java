/*
 * Declares three UserInfo operations on top of DAO<UserInfo>: a batch insert, a lookup of one
 * record by shelfno, and a lookup of many records from an array of string ids.
 */
package cn.mibetia.androidpad.db.base.school;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public interface UserInfoDao extends DAO<UserInfo> {

	/**
	 * 1：插入数据，生成表后，就没有删除和多次更新的时候，应用此方式
	 * 
	 * @param lstUserInfo
	 *            传入的集合
	 * @return long:最后一条插入记录的行id，失败为-1
	 */
	long insertList(List<UserInfo> lstUserInfo);

	/**
	 * 2：根据shelfno查找UserInfo对象数据
	 * 
	 * @return UserInfo：找到的信息，未找到时返回null
	 */
	UserInfo getUserInfoByShelfno(String shelfno);

	/**
	 * 根据班级id获取本班的所有学生信息
	 */
	ArrayList<UserInfo> getUserInfoByClassId(String[] classids);

}

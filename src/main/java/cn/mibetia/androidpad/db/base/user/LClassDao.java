/*
 * Declares bulk insertion of ClassInfo records and lookups of them all, by an array of class ids,
 * or by grade number.
 */
package cn.mibetia.androidpad.db.base.user;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.ClassInfo;

import java.util.List;

public interface LClassDao extends DAO<ClassInfo> {

	long insertList(List<ClassInfo> classInfoList);

	Object getClassInfoAll();
	public List<ClassInfo> findClassInfoByClassids(int[] ids);
	
	public List<ClassInfo> findClassInfoByGradeno( int gradeno);
	
}

package cn.mibetia.androidpad.db.base.school;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.ClassInfo;

import java.util.List;

/**
 * Read and bulk-insert access to classInfo rows. getClassInfoAll is declared as Object; the
 * implementation returns a List of ClassInfo, so callers cast.
 */
public interface ClassDao extends DAO<ClassInfo> {

	/**
	 * 1：插入多条信息
	 * 
	 * @param lstClassInfo
	 *            传入的集合
	 * @return long:最后一条插入记录的行id，失败为-1
	 */
	long insertList(List<ClassInfo> lstClassInfo);

	/**
	 * 2：查找单个或者多个班级信息
	 * 
	 * @param classids
	 *            传入要查找的班级id号
	 * @return List<ClassInfo>：将找到的信息以集合的方式返回
	 */
	List<ClassInfo> findClassInfoByClassids(int[] classids);

	/**
	 * 3：查找某一年级下的班级信息
	 * 
	 * @param gradeno
	 *            传入的年级号
	 * @return List<ClassInfo>：将找到的信息以集合的方式返回
	 */
	List<ClassInfo> findClassInfoByGradeno(int gradeno);

	/**
	 * 获取班级基本信息
	 * 
	 * @return 按classid排序的班级信息集合
	 */
	Object getClassInfoAll();

}

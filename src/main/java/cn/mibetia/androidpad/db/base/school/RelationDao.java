/*
 * Declares a lookup that returns the Relation for a class id, extending DAO<Relation>.
 */
package cn.mibetia.androidpad.db.base.school;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.Relation;

public interface RelationDao extends DAO<Relation> {

	/*
	 * 2.1：根据班级id查询班级设置的校本规则
	 */
	public Relation findRelationByClassId(int classid);
}

/*
 * Looks up one Relation by matching the given class id against the relation table's id column, and
 * maps id, relation, type and vsn from the row. It returns null when no row matches or the query
 * throws, and the cursor is closed in finally.
 */
package cn.mibetia.androidpad.db.base.school.impl;

import cn.mibetia.androidpad.db.base.SchoolDBDaoSupport;
import cn.mibetia.androidpad.db.base.school.RelationDao;
import cn.mibetia.androidpad.db.bean.Relation;

import net.sqlcipher.Cursor;

public class RelationDaoImpl extends SchoolDBDaoSupport<Relation> implements
		RelationDao {

	/*
	 * 2.1：根据班级id查询班级设置的校本规则
	 */
	@Override
	public Relation findRelationByClassId(int classid) {
		// 1：定义需要查找的资源
		String sql = "SELECT id,relation,type,vsn "
				+ " FROM relation WHERE  id=?";
		Cursor cursor = null;
		Relation relation = null;
		try {
			cursor = db.rawQuery(sql, new String[] { String.valueOf(classid) });
			// Only the first matching row is read; any further rows with the same id are ignored.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				relation = new Relation();
				relation.setId(cursor.getInt(cursor.getColumnIndex("id")));
				relation.setRelation(cursor.getString(cursor.getColumnIndex("relation")));
				relation.setType(cursor.getInt(cursor.getColumnIndex("type")));
				relation.setVsn(cursor.getString(cursor.getColumnIndex("vsn")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return relation;
	}

}

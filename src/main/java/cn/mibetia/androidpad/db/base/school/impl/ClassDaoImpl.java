/*
 * Reads and writes classInfo rows through the db handle inherited from SchoolDBDaoSupport, using
 * SQLCipher's cursor and statement API. The batch insert reuses one compiled statement inside one
 * transaction, and the three queries map cursor rows into ClassInfo by column name. Each method
 * catches and prints its own exceptions and returns -1, a partial list or an empty list instead of
 * throwing.
 */
package cn.mibetia.androidpad.db.base.school.impl;

import cn.mibetia.androidpad.db.base.SchoolDBDaoSupport;
import cn.mibetia.androidpad.db.base.school.ClassDao;
import cn.mibetia.androidpad.db.bean.ClassInfo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class ClassDaoImpl extends SchoolDBDaoSupport<ClassInfo> implements
		ClassDao {
	private static final String TAG = ClassDaoImpl.class.getName();

	/**
	 * 1：插入多条信息
	 * 
	 * @param lstClassInfo
	 *            传入的集合
	 * @return long:最后一条插入记录的行id，失败为-1
	 */
	@Override
	public long insertList(List<ClassInfo> lstClassInfo) {
		// Stays -1 for an empty list or when no insert succeeds; otherwise it holds the row id of
		// the last successful insert.
		long result = -1;
		SQLiteStatement sqLiteStatement = null;
		try {
			db.beginTransaction();
			// The statement has no column list, so bind positions 1 to 4 must follow the table's
			// column order.
			String sql = "INSERT INTO classInfo VALUES(?,?,?,?)";
			sqLiteStatement = db.compileStatement(sql);
			// 多条数据插入的时候
			for (ClassInfo classInfo : lstClassInfo) {
				// A row whose bind or insert throws is printed and skipped, and the other rows
				// still commit.
				try {
					sqLiteStatement.clearBindings();
					sqLiteStatement.bindLong(1, classInfo.getClassid());
					sqLiteStatement.bindLong(2, classInfo.getGrade());
					sqLiteStatement.bindString(3, classInfo.getName());
					sqLiteStatement.bindString(4, classInfo.getSchool());
					result = sqLiteStatement.executeInsert();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 3：释放资源
			if (sqLiteStatement != null) {
				sqLiteStatement.close();
			}
			// Ends the transaction even after an exception; without setTransactionSuccessful, as
			// when the list is null, the transaction rolls back.
			if (db != null) {
				if (db.isOpen()) {
					db.endTransaction();
				}
			}
		}
		return result;
	}

	/**
	 * 2：查找单个或者多个班级信息
	 * 
	 * @param classids
	 *            传入要查找的班级id号
	 * @return List<ClassInfo>：将找到的信息以集合的方式返回
	 */
	@Override
	public List<ClassInfo> findClassInfoByClassids(int[] classids) {
		// 1：定义需要查找的资源
		Cursor cursor = null;
		// Runs one query per id, in input order: ids with no row are skipped, and a repeated id
		// adds the class twice. Example: {3, 99, 3} with no class 99 gives [class 3, class 3].
		List<ClassInfo> lstClassInfos = new ArrayList<ClassInfo>();
		String sql = "SELECT classid,grade,name,school FROM classinfo WHERE classid=?";
		try {
			for (int i : classids) {
				// 关闭上一次查询的游标
				if (cursor != null) {
					// Closes the previous id's cursor before rawQuery replaces it; the finally
					// block closes only the last one.
					cursor.close();
				}
				cursor = db.rawQuery(sql, new String[] { String.valueOf(i) });
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						ClassInfo classInfo = new ClassInfo();
						classInfo.setClassid(cursor.getInt(cursor
								.getColumnIndex("classid")));
						classInfo.setGrade(cursor.getInt(cursor
								.getColumnIndex("grade")));
						classInfo.setName(cursor.getString(cursor
								.getColumnIndex("name")));
						classInfo.setSchool(cursor.getString(cursor
								.getColumnIndex("school")));
						lstClassInfos.add(classInfo);
					}
				}
			}
		} catch (Exception e) {
			// A null array lands here and yields an empty list.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lstClassInfos;
	}

	/**
	 * 3：查找某一年级下的班级信息
	 * 
	 * @param grade
	 *            传入的年级号
	 * @return List<ClassInfo>：将找到的信息以集合的方式返回
	 */
	@Override
	public List<ClassInfo> findClassInfoByGradeno(int grade) {
		// 1：定义需要查找的资源
		Cursor cursor = null;
		List<ClassInfo> lstClassInfos = new ArrayList<ClassInfo>();
		// Table names are case-insensitive in SQLite, so classinfo here and classInfo in the
		// insert are the same table.
		String sql = "SELECT classid,grade,name,school FROM classinfo WHERE grade=? ORDER BY classid";
		try {
			cursor = db.rawQuery(sql, new String[] { String.valueOf(grade) });
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ClassInfo classInfo = new ClassInfo();
					classInfo.setClassid(cursor.getInt(cursor
							.getColumnIndex("classid")));
					classInfo.setGrade(cursor.getInt(cursor
							.getColumnIndex("grade")));
					classInfo.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					classInfo.setSchool(cursor.getString(cursor
							.getColumnIndex("school")));
					lstClassInfos.add(classInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lstClassInfos;
	}

	/**
	 * Uses the same mapping over every row; the list is returned as Object, so callers must cast
	 * it to List<ClassInfo>.
	 */
	@Override
	public Object getClassInfoAll() {
		// 1：定义需要查找的资源
		Cursor cursor = null;
		List<ClassInfo> lstClassInfos = new ArrayList<ClassInfo>();
		String sql = "SELECT classid,grade,name,school FROM classinfo  "
				+ " ORDER BY classid";
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ClassInfo classInfo = new ClassInfo();
					classInfo.setClassid(cursor.getInt(cursor
							.getColumnIndex("classid")));
					classInfo.setGrade(cursor.getInt(cursor
							.getColumnIndex("grade")));
					classInfo.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					classInfo.setSchool(cursor.getString(cursor
							.getColumnIndex("school")));
					lstClassInfos.add(classInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lstClassInfos;
	}

}

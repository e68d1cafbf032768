/*
 * Reads and writes class records in the classinfo table through the inherited db handle, a
 * SQLCipher database. Each ClassInfo maps to four columns, classid, grade, name and school. The
 * insert binds them by position, and the queries read them back by column name. Every method
 * catches its own exceptions and returns what it has so far instead of throwing.
 */
package cn.mibetia.androidpad.db.base.user.impl;

import cn.mibetia.androidpad.db.base.UserDBDaoSupport;
import cn.mibetia.androidpad.db.base.user.LClassDao;
import cn.mibetia.androidpad.db.bean.ClassInfo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**
 * @ClassName: LClassDaoImpl
 * @Description: 班级信息
 *
 */
public class LClassDaoImpl extends UserDBDaoSupport<ClassInfo> implements LClassDao {
	private final static String TAG = "ClassDao";
	@Override
	public long insertList(List<ClassInfo> list) {
		long id = -1;
		SQLiteStatement stat = null;
		try {
			db.beginTransaction();
			// The VALUES list names no columns, so the bind order 1 to 4 must match the table's
			// column order.
			stat = db.compileStatement("INSERT INTO classInfo VALUES(?,?,?,?)");
			for (ClassInfo classInfo : list) {
				try {
					stat.clearBindings();
					stat.bindLong(1,  classInfo.getClassid());
					stat.bindLong(2,  classInfo.getGrade());
					stat.bindString(3, classInfo.getName());
					stat.bindString(4, classInfo.getSchool());
					id = stat.executeInsert();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(stat != null) stat.close();
			// setTransactionSuccessful is reached only when the loop finishes, so any earlier
			// failure rolls back here. A null list therefore commits nothing.
			if(db != null && db.isOpen()) db.endTransaction();
		}
		return id;
	}
	@Override
	public List<ClassInfo> findClassInfoByClassids(int[] classids) { 
		Cursor cursor = null;
		List<ClassInfo> list = new ArrayList<ClassInfo>();
		String sql = "SELECT classid,"+
				"grade,"+
				"name,"+
				"school FROM classinfo WHERE classid=?";
		try{
			for (int i=0; i<classids.length; i++){
				// Closes the previous id's cursor before the variable is reassigned. The finally
				// block closes the last one.
				if(cursor != null) cursor.close();
				cursor = db.rawQuery(sql, new String[] { String.valueOf(classids[i]) });
				if(cursor.getCount()>0) {
					if(cursor.moveToFirst()){
						ClassInfo classInfo = new ClassInfo();
						classInfo.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
						classInfo.setGrade(cursor.getInt(cursor.getColumnIndex("grade")));
						classInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
						classInfo.setSchool(cursor.getString(cursor.getColumnIndex("school")));
						
						list.add(classInfo);
					}
				}
			}
		}catch(Exception e) {
			// An error stops the loop, and the classes found so far are returned.
			e.printStackTrace();
		}finally {
			if(cursor != null) cursor.close();
		}
		return list;
	}
	@Override
	public List<ClassInfo> findClassInfoByGradeno(int grade) {
		Cursor cursor = null;
		List<ClassInfo> list = new ArrayList<ClassInfo>();
		String sql = "SELECT classid,"+
				"grade,"+
				"name,"+
				"school FROM classinfo WHERE grade=? ORDER BY classid";
		try{
				cursor = db.rawQuery(sql, new String[] {String.valueOf(grade)});
				if(cursor.getCount()>0) {
					while(cursor.moveToNext()){
						ClassInfo classInfo = new ClassInfo();
						classInfo.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
						classInfo.setGrade(cursor.getInt(cursor.getColumnIndex("grade")));
						classInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
						classInfo.setSchool(cursor.getString(cursor.getColumnIndex("school")));
						
						list.add(classInfo);
					}
				}
			}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) cursor.close();
		}
		return list;
	}
	@Override
	public Object getClassInfoAll() {
		Cursor cursor = null;
		List<ClassInfo> list = new ArrayList<ClassInfo>();
		String sql = "SELECT classid,"+
				"grade,"+
				"name,"+
				"school FROM classinfo  " +
				" ORDER BY classid";
		try{
				// The SQL has no placeholders, so no selection arguments are passed.
				cursor = db.rawQuery(sql, null);
				if(cursor.getCount()>0) {
					while(cursor.moveToNext()){
						ClassInfo classInfo = new ClassInfo();
						classInfo.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
						classInfo.setGrade(cursor.getInt(cursor.getColumnIndex("grade")));
						classInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
						classInfo.setSchool(cursor.getString(cursor.getColumnIndex("school")));
						
						list.add(classInfo);
					}
				}
			}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) cursor.close();
		}
		return list;
	}
}

/*
 * Stores and looks up user records in the userinfo table through the inherited db handle. Both
 * writes use a compiled seven-value INSERT whose bind order, usertype, member, shelfno, name, sex,
 * credits and extend, must match the table's column order. The lookup reads the same columns back
 * by name. Errors are logged and never thrown to the caller.
 */
package cn.mibetia.androidpad.db.base.user.impl;

import cn.mibetia.androidpad.db.base.UserDBDaoSupport;
import cn.mibetia.androidpad.db.base.user.LUserInfoDao;
import cn.mibetia.androidpad.db.bean.UserInfo;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**
 * @ClassName: LUserInfoDaoImpl
 * @Description: 用户信息
 *
 */
public class LUserInfoDaoImpl extends UserDBDaoSupport<UserInfo> implements LUserInfoDao {
	//插入用户列表
	@Override
	public long insertList(List<UserInfo> list) {
		long id = -1;
		SQLiteStatement stat = null;
		try {
			db.beginTransaction();
			stat = db.compileStatement("INSERT INTO userinfo VALUES(?,?,?,?,?,?,?)");
			for (UserInfo UserInfo : list) {
				try {
					stat.clearBindings();
					stat.bindLong(1,  UserInfo.getUsertype());
					stat.bindLong(2,  UserInfo.getMember());
					stat.bindString(3, UserInfo.getShelfno());
					stat.bindString(4, UserInfo.getName());
					stat.bindLong(5,  UserInfo.getSex());
					stat.bindLong(6,  UserInfo.getCredits());
					stat.bindString(7, UserInfo.getExtend());
					// id is overwritten on each success, so a later failure leaves the previous
					// row's id in place.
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
			// endTransaction is skipped once the db has been closed.
			if(db != null && db.isOpen()) db.endTransaction();
		}
		return id;
	}
	@Override
	public synchronized long insert(UserInfo ui) {
		long id = -1;
		SQLiteStatement stat = null;
		try {
			db.beginTransaction();
			stat = db.compileStatement("INSERT INTO userinfo VALUES(?,?,?,?,?,?,?)");
			try {
				stat.clearBindings();
				stat.bindLong(1,  ui.getUsertype());
				stat.bindLong(2,  ui.getMember());
				stat.bindString(3, ui.getShelfno());
				stat.bindString(4, ui.getName());
				stat.bindLong(5,  ui.getSex());
				stat.bindLong(6,  ui.getCredits());
				stat.bindString(7, ui.getExtend());
				id = stat.executeInsert();
			}catch(Exception e) {
				// A failed insert is only logged, so the transaction still commits with nothing
				// written and -1 is returned.
				e.printStackTrace();
			}
			db.setTransactionSuccessful();
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(stat != null) stat.close();
			if(db != null && db.isOpen()) db.endTransaction();
		}
		return id;
	}
	@Override
	public UserInfo getUserInfoByShelfno(String shelfno) {
		Cursor cursor = null;
		UserInfo userInfo = null;
		try {
			String sql = "SELECT usertype,"+
					"member,"+
					"shelfno,"+
					"name,"+
					"sex,"+
					"credits,"+
					"extend"+
					" FROM userinfo WHERE shelfno=?";
			cursor = db.rawQuery(sql, new String[] { shelfno});
			if(cursor.moveToFirst()){
				userInfo = new UserInfo();
				userInfo.setUsertype(cursor.getInt(cursor.getColumnIndex("usertype")));
				userInfo.setMember(cursor.getInt(cursor.getColumnIndex("member")));
				userInfo.setShelfno(cursor.getString(cursor.getColumnIndex("shelfno")));
				userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				userInfo.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				userInfo.setCredits(cursor.getInt(cursor.getColumnIndex("credits")));
				userInfo.setExtend(cursor.getString(cursor.getColumnIndex("extend")));
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return userInfo;
	}
}

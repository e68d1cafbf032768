/*
 * Stores and reads the rows of the sign table (guid, id, pageno, clr, time, be, keyed by localid)
 * through the inherited db handle. Inserts run through a compiled statement inside a transaction.
 * Deletes and the update go through the database helper with bound arguments, and the finders copy
 * cursor columns onto UserSign objects by name. Most methods catch and print exceptions and return
 * a default (-1, 0 or null) instead of throwing; update does not.
 */
package cn.mibetia.androidpad.db.base.user.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.db.base.UserDBDaoSupport;
import cn.mibetia.androidpad.db.base.user.UserSignDao;
import cn.mibetia.androidpad.db.bean.UserSign;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

/**
 * 书签实现
 * 
 */
public class UserSignDaoImpl extends UserDBDaoSupport<UserSign> implements
		UserSignDao{
	private static final String TAG = "SignDaoImpl";

	public UserSignDaoImpl() {
	}

	/**
	 * 新增书签
	 * 
	 * @param mSign
	 */
	public long insert(UserSign mSign) {
		// -1 stays the result when the insert throws; otherwise executeInsert returns the new
		// row's id.
		long count = -1l;
		SQLiteStatement stmt = null;
		try {
			db.beginTransaction();
			String SQL = "INSERT INTO sign('guid','id','pageno','clr','time','be')"
					+ " VALUES(?,?,?,?,?,?)";
			stmt = db.compileStatement(SQL);
			// The inner catch keeps a failed bind or insert from skipping
			// setTransactionSuccessful, so the transaction still commits with no row added and -1
			// is returned.
			try {
				stmt.clearBindings();
				stmt.bindString(1, mSign.guid);
				stmt.bindLong(2, mSign.id);
				stmt.bindLong(3, mSign.pageno);
				stmt.bindLong(4, mSign.clr);
				stmt.bindLong(5, mSign.time);
				stmt.bindString(6, mSign.be);
				count = stmt.executeInsert();
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The statement is closed before endTransaction, on both the success and the failure
			// path.
			if (stmt != null) {
				stmt.close();
			}
			if (db != null) {
				db.endTransaction();
			}
		}
		return count;
	}
	
	/**
	 * Inserts every sign with one compiled statement in one transaction; a row that fails is
	 * printed and skipped while the rest commit. Returns the row id of the last successful insert,
	 * or -1 for an empty list or when every row fails.
	 */
	public long insert(List<UserSign> mSignList) {
		long count = -1l;
		SQLiteStatement stmt = null;
		try {
			db.beginTransaction();
			String SQL = "INSERT INTO sign('guid','id','pageno','clr','time','be')"
					+ " VALUES(?,?,?,?,?,?)";
			stmt = db.compileStatement(SQL);
			for (UserSign mSign : mSignList) {
				try {
					stmt.clearBindings();
					stmt.bindString(1, mSign.guid);
					stmt.bindLong(2, mSign.id);
					stmt.bindLong(3, mSign.pageno);
					stmt.bindLong(4, mSign.clr);
					stmt.bindLong(5, mSign.time);
					stmt.bindString(6, mSign.be);
					count = stmt.executeInsert();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (db != null) {
				db.endTransaction();
			}
		}
		return count;
	}

	/**
	 * Returns the number of rows removed, 0 when none match or the delete throws.
	 */
	public long deleteByGuid(String guid) {
		int count = 0;
		try {
			count = db.delete(getTableName(), "guid=?", new String[] { guid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 删除
	 * 
	 * @param guid
	 * @return
	 */
	public long delete(String guid, int localId) {
		long result = 0;
		try {
			result = db.delete(getTableName(), "guid=? and localid=?",
					new String[] { guid, localId + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Only id, time and be are rewritten for the row with this localid; guid, pageno and clr keep
	 * their stored values. Exceptions from the update reach the caller.
	 */
	@Override
	public int update(UserSign userSign) {
		ContentValues cv = new ContentValues();
		cv.put("id", userSign.id);
		cv.put("time", userSign.time);
		cv.put("be", userSign.be);
		return db.update(getTableName(), cv, "localid=?",
				new String[] { userSign.localid+"" });
	}
	
	/**
	 * pageno is matched as a bound string argument. Returns an empty list when nothing matches and
	 * null when the query throws, because the list is created only after rawQuery returns.
	 */
	@Override
	public List<UserSign> findUserSignByGuid(String guid, String pageno) {
		List<UserSign> signlist = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT localid,guid,id,pageno,clr,time,be"
					+ " FROM sign WHERE guid=? AND pageno=?",
					new String[] { guid, pageno });
			signlist = new ArrayList<UserSign>();
			if (cursor.moveToFirst()) {
				do {
					UserSign sign = new UserSign();
					sign.localid = cursor.getInt(cursor.getColumnIndex("localid"));
					sign.guid = cursor.getString(cursor.getColumnIndex("guid"));
					sign.clr = cursor.getLong(cursor.getColumnIndex("clr"));
					sign.pageno = cursor.getInt(cursor.getColumnIndex("pageno"));
					sign.id = cursor.getInt(cursor.getColumnIndex("id"));
					sign.be = cursor.getString(cursor.getColumnIndex("be"));
					sign.time = cursor.getInt(cursor.getColumnIndex("time"));
					signlist.add(sign);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return signlist;
	}
	
	/**
	 * 根据GUID查询所有书签
	 * 
	 * @param guid
	 * @return
	 */
	@Override
	public List<UserSign> findUserSignByGuid(String guid) {
		List<UserSign> signlist = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT localid,guid,id,pageno,clr,time,be"
							+ "  FROM sign WHERE guid=? ORDER BY time desc",
					new String[] { guid });
			signlist = new ArrayList<UserSign>();
			if (cursor.moveToFirst()) {
				do {
					UserSign sign = new UserSign();
					sign.localid = cursor.getInt(cursor.getColumnIndex("localid"));
					sign.guid = cursor.getString(cursor.getColumnIndex("guid"));
					sign.clr = cursor.getLong(cursor.getColumnIndex("clr"));
					sign.pageno = cursor.getInt(cursor.getColumnIndex("pageno"));
					sign.id = cursor.getInt(cursor.getColumnIndex("id"));
					sign.be = cursor.getString(cursor.getColumnIndex("be"));
					sign.time = cursor.getInt(cursor.getColumnIndex("time"));
					signlist.add(sign);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return signlist;
	}
	
	/**
	 * 查询书签表中最大localid
	 * @return
	 */
	@Override
	public int getMaxLocalId() {
		int result =0;
		Cursor mCursor = null;
		try {
			String sql="SELECT max(localid) as bcount from sign";
			mCursor  = db.rawQuery(sql,null);
		   
			if(mCursor .moveToFirst()){
				int idx = mCursor.getColumnIndex("bcount");
				do{
					result = mCursor.getInt(idx);
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return result;
	}
	@Override
	public int findUserSignByLocalid(int localid) {
		int reslut = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT id "
							+ " FROM sign WHERE localid=?",
					new String[] { localid+"" });
			
			if (cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex("id");
				reslut  = cursor.getInt(idIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return reslut;
	}




}

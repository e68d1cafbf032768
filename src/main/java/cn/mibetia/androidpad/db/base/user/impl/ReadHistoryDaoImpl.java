/*
 * Maintains the readhistory table of guid, showpage, pageno and time rows in the user database.
 * insertList replaces the whole table in one transaction, insert appends a row after trimming once
 * the count passes 70, and update rewrites the rows that carry a given guid. Reads return the rows
 * newest first, a single row for a guid, or every stored guid. Exceptions are printed and
 * swallowed, leaving defaults such as null or 0 for the caller.
 */
package cn.mibetia.androidpad.db.base.user.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.db.base.UserDBDaoSupport;
import cn.mibetia.androidpad.db.base.user.ReadHistoryDao;
import cn.mibetia.androidpad.db.bean.ReadHistory;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

public class ReadHistoryDaoImpl extends UserDBDaoSupport<ReadHistory> implements
		ReadHistoryDao {
	@Override
	public long insertList(List<ReadHistory> readHistorys) {
		long ret = -1;
		SQLiteStatement stimet = null;
		try {
			db.beginTransaction();
			// A delete with a null where clause removes every row, so after commit the table holds
			// exactly the given list; because the loop has no per-row catch, any failed insert
			// rolls back the delete as well.
			db.delete(getTableName(), null, null);
			String sql = "INSERT  INTO readhistory (guid,showpage,pageno,time) VALUES(?,?,?,?)";
			stimet = db.compileStatement(sql);
			for (ReadHistory obj : readHistorys) {
				stimet.clearBindings();
				stimet.bindString(1, obj.guid);
				stimet.bindString(2, obj.showpage);
				stimet.bindLong(3, obj.pageno);
				stimet.bindLong(4, obj.time);
				stimet.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stimet != null) {
				stimet.close();
			}
			if (db != null) {
				db.endTransaction();
			}
		}
		return ret;
	}

	@Override
	public ArrayList<ReadHistory> findAll() {
		Cursor c = null;
		try {
			String sql = "Select * From readhistory order by time desc";
			c = db.rawQuery(sql, null);
			// An empty table gives an empty list; null is returned only if an exception is thrown.
			ArrayList<ReadHistory> list = new ArrayList<ReadHistory>();
			if (c.moveToFirst()) {
				do {
					ReadHistory obj = new ReadHistory();
					obj.localid = c.getInt(c.getColumnIndex("localid"));
					obj.guid = c.getString(c.getColumnIndex("guid"));
					obj.guid = c.getString(c.getColumnIndex("guid"));
					obj.time = c.getInt(c.getColumnIndex("time"));
					obj.showpage = c.getString(c.getColumnIndex("showpage"));
					obj.pageno = c.getInt(c.getColumnIndex("pageno"));
					list.add(obj);
				} while (c.moveToNext());
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	@Override
	public long delete(List<ReadHistory> readHistorys) {
		long ret = -1;
		SQLiteStatement stimet = null;
		try {
			db.beginTransaction();
			String sql = "DELETE FROM readhistory WHERE guid=?";
			stimet = db.compileStatement(sql);
			// Each entry removes every row carrying its guid, and all deletes commit or roll back
			// together.
			for (ReadHistory obj : readHistorys) {
				stimet.clearBindings();
				stimet.bindString(1, obj.guid);
				stimet.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stimet != null) {
				stimet.close();
			}
			if (db != null) {
				db.endTransaction();
			}
		}
		return ret;
	}

	@Override
	public ReadHistory findByGuid(String guid) {
		ReadHistory obj = null;
		Cursor c = null;
		try {
			String sql = "Select localid,guid,pageno,showpage,time From readhistory where guid=?";
			c = db.rawQuery(sql, new String[] { guid });
			// Only the first matching row is mapped; any others with the same guid are ignored.
			if (c.moveToFirst()) {
				obj = new ReadHistory();
				obj.localid = c.getInt(c.getColumnIndex("localid"));
				obj.guid = c.getString(c.getColumnIndex("guid"));
				obj.guid = c.getString(c.getColumnIndex("guid"));
				obj.time = c.getInt(c.getColumnIndex("time"));
				obj.showpage = c.getString(c.getColumnIndex("showpage"));
				obj.pageno = c.getInt(c.getColumnIndex("pageno"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}

		}
		return obj;
	}

	@Override
	public synchronized long insert(ReadHistory rhr) {
		long ret = -1;
		try {
			Cursor c = db.rawQuery(
					"select count(guid) as countread from readhistory", null);
			int count = 0;
			if (c.moveToFirst()) {
				count = c.getInt(c.getColumnIndex("countread"));
			}
			c.close();
			// once more than 70 entries are stored, drop the first row
			if (count > 70) {
				// Without ORDER BY, which row limit 0,1 returns is up to SQLite, and deleting by
				// its guid removes every row sharing it. Example with unique guids: 71 rows gives
				// 71 minus 1 plus 1, so the table settles at 71.
				String sql = "select guid from readhistory  limit 0,1;";
				c = db.rawQuery(sql, null);
				String guid = "";
				if (c.moveToFirst()) {
					guid = c.getString(c.getColumnIndex("guid"));
				}
				db.delete(getTableName(), "guid=?", new String[] { guid });
				c.close();
			}
			ContentValues cv = new ContentValues();
			cv.put("guid", rhr.guid);
			cv.put("showpage", rhr.showpage);
			cv.put("pageno", rhr.pageno);
			cv.put("time", rhr.time);
			// Returns the new row ID, or -1 if the insert fails or an exception occurs.
			ret = db.insert(getTableName(), null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int update(ReadHistory rhr) {
		int ret = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("guid", rhr.guid);
			cv.put("showpage", rhr.showpage);
			cv.put("pageno", rhr.pageno);
			cv.put("time", rhr.time);
			// Every row carrying rhr.guid is rewritten; the return is the count changed, 0 when
			// none matched or an exception occurred.
			ret = db.update(getTableName(), cv, "guid=?",
					new String[] { rhr.guid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public List<String> findAllByGuid() {
		Cursor c = null;
		List<String> ret = new ArrayList<String>();
		try {
			// No ordering and no DISTINCT, so guids come back in SQLite's scan order, with repeats
			// if a guid is stored more than once.
			c = db.rawQuery("SELECT guid  FROM readhistory",
					null);

			if (c.moveToFirst()) {
				do {
					String guid = c.getString(c.getColumnIndex("guid"));
					ret.add(guid);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}
}

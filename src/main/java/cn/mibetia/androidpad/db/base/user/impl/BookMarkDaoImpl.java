/*
 * Stores and reads per-book bookmarks in the bookmark table through the db handle inherited from
 * UserDBDaoSupport. Inserts run a compiled statement inside a transaction, while deletes, updates
 * and queries use db helpers or raw SQL keyed on guid and often pageno. Every method catches and
 * prints its own exceptions and returns a fallback value (-1, 0, null or a partly filled list)
 * instead of throwing. delOnOffLine marks rows by setting dataver to -2 rather than removing them,
 * and getGuidOnOffLine reads back the guids of such marked rows.
 */
package cn.mibetia.androidpad.db.base.user.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.db.base.UserDBDaoSupport;
import cn.mibetia.androidpad.db.base.user.BookMarkDao;
import cn.mibetia.androidpad.db.bean.BookMark;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

public class BookMarkDaoImpl extends UserDBDaoSupport<BookMark> implements
		BookMarkDao {

	/**
	 * Returns the row id from executeInsert, or -1 if binding or executing throws. That failure is
	 * caught inside the transaction, so the transaction is still marked successful and ended. The
	 * table name is written into the SQL here instead of coming from getTableName().
	 */
	@Override
	public long insert(BookMark bm) {
		long result = -1;
		SQLiteStatement statement = null;
		try {
			db.beginTransaction(); // 手动设置开始事务

			statement = db
					.compileStatement("INSERT INTO bookmark (guid,pageno,title,clr,tm) VALUES(?,?,?,?,?)");
			try {
				statement.clearBindings();
				statement.bindString(1, bm.getGuid());
				statement.bindLong(2, bm.getPageno());
				statement.bindString(3, bm.getTitle());
				statement.bindLong(4, bm.getClr());
				statement.bindLong(5, bm.getTm());
				result = statement.executeInsert();
			} catch (Exception e) {
				e.printStackTrace();
			}

			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path: the statement is closed, then endTransaction commits if
			// setTransactionSuccessful was reached. It rolls back otherwise, for example when
			// compileStatement throws.
			if(statement != null) {
				statement.close();
			}
			if (db != null) {
				db.endTransaction(); // 处理完成
			}
		}
		return result;
	}

	/**
	 * Inserts the whole list in one transaction, reusing one compiled statement and clearing its
	 * bindings before each row. A row that throws is skipped while the others still commit. The
	 * result is the row id of the last successful insert, or -1 for an empty list or when none
	 * succeed. Example: with three bookmarks where the second throws, the first and third are
	 * stored and the third's id is returned.
	 */
	@Override
	public long insert(List<BookMark> bmList) {
		long result = -1;
		SQLiteStatement statement = null;
		try {
			db.beginTransaction(); // 手动设置开始事务

			statement = db
					.compileStatement("INSERT INTO bookmark (guid,pageno,title,clr,tm) VALUES(?,?,?,?,?)");
			for (BookMark bm : bmList) {
				try {
					statement.clearBindings();
					statement.bindString(1, bm.getGuid());
					statement.bindLong(2, bm.getPageno());
					statement.bindString(3, bm.getTitle());
					statement.bindLong(4, bm.getClr());
					statement.bindLong(5, bm.getTm());
					result = statement.executeInsert();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(statement != null) {
				statement.close();
			}
			if (db != null) {
				db.endTransaction(); // 处理完成
			}
		}
		return result;
	}

	/**
	 * 删除书签 --仅仅删除数据库
	 */
	@Override
	public long deleteOffLine(String guid, int pageno) {
		// Removes matching rows outright, using the same guid-and-pageno condition as delete.
		// Returns the deleted row count, or 0 if nothing matched or the call threw.
		long result = 0;
		try {
			result = db.delete(getTableName(), "guid=? and pageno=?",
					new String[] { guid, pageno + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除书签 --仅仅删除数据库
	 */
	@Override
	public long delete(String guid, int pageno) {
		long result = 0;
		try {
			result = db.delete(getTableName(), "guid=? and pageno=?",
					new String[] { guid, pageno + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新书签
	 * 
	 * @param bm
	 * @return 如果更新成功，返回受影响的行数，如果没有更新成功，返回0
	 */
	@Override
	public int update(BookMark bm) {
		int result = 0;
		try {
			// Only tm is written; guid and pageno serve only to find the row, so bm's other fields
			// are not stored.
			ContentValues cv = new ContentValues();
			cv.put("tm", bm.getTm());
			result = db.update(getTableName(), cv, "guid=? AND pageno=?",
					new String[] { bm.getGuid(), bm.getPageno() + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public long deleteByGuid(String guid) {
		// Removes every bookmark of the book regardless of page; the int row count is widened to
		// long on return.
		int result = 0;
		try {
			result = db.delete(getTableName(), "guid=?", new String[] { guid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询书籍下面的书签列表
	 * 
	 * @param guid
	 * @return
	 */
	@Override
	public List<BookMark> findBookMarkByGuid(String guid) {

		// bms stays null if rawQuery throws, because the list is created only after the query
		// returns; an empty list means the book has no bookmarks.
		List<BookMark> bms = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT " + "localid,guid,pageno,title,clr,tm"
					+ " FROM bookmark WHERE guid=? ", new String[] { guid });
			bms = new ArrayList<BookMark>();
			if (cursor.moveToFirst()) {
				do {
					BookMark bm = new BookMark();
					bm.setLocalid(cursor.getInt(cursor
							.getColumnIndex("localid")));
					bm.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
					bm.setClr(cursor.getInt(cursor.getColumnIndex("clr")));
					bm.setPageno(cursor.getInt(cursor.getColumnIndex("pageno")));
					bm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					bm.setTm(cursor.getInt(cursor.getColumnIndex("tm")));
					bms.add(bm);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bms;
	}

	/**
	 * 查询离线书籍下面的书签列表
	 * 
	 * @param guid
	 * @param type
	 * @return
	 */
	@Override
	public List<BookMark> findOffLineBookMarkByGuid(String guid, String type) {

		// Runs the same guid query and mapping as findBookMarkByGuid, with the same null-or-list
		// results.
		List<BookMark> bms = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT " + "localid,guid,pageno,title,clr,tm"
					+ "  FROM bookmark WHERE guid=?", new String[] { guid });
			bms = new ArrayList<BookMark>();
			if (cursor.moveToFirst()) {
				do {
					BookMark bm = new BookMark();
					bm.setLocalid(cursor.getInt(cursor
							.getColumnIndex("localid")));
					bm.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
					bm.setClr(cursor.getInt(cursor.getColumnIndex("clr")));
					bm.setPageno(cursor.getInt(cursor.getColumnIndex("pageno")));
					bm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					bm.setTm(cursor.getInt(cursor.getColumnIndex("tm")));
					bms.add(bm);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bms;
	}

	/**
	 * 将书签标记为已删除 -- 同步
	 * 
	 * @param guid
	 * @param pageno
	 * @return
	 */
	@Override
	public long delOnOffLine(String guid, int pageno) {
		// Keeps the row but sets dataver to -2, a negative value that getGuidOnOffLine selects.
		// The find queries here do not filter on dataver, so marked rows still appear in them.
		// Returns the number of rows marked.
		int result = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("dataver", -2);
			result = db.update(getTableName(), cv, "guid=? AND pageno=?",
					new String[] { guid, pageno + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 查询被删除的guid
	 * 
	 * @return
	 */
	@Override
	public List<String> getGuidOnOffLine() {
		Cursor cursor = null;
		List<String> guids = null;
		try {
			// The list is created before the query, so a failed query yields an empty list rather
			// than null. DISTINCT returns each guid once even if several of its pages were marked.
			guids = new ArrayList<String>();
			cursor = db.rawQuery(
					"SELECT  DISTINCT guid FROM bookmark WHERE dataver<0", null);
			if (cursor.moveToFirst()) {
				do {

					String guid = cursor.getString(cursor.getColumnIndex("guid"));
					guids.add(guid);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();

			}
		}
		return guids;
	}

	/**
	 * 查询单个bookmark -- 去重处理
	 * 
	 * @param guid
	 * @param pageno
	 * @return
	 */
	@Override
	public BookMark findBookMarkByGuidAndPageno(String guid, int pageno) {
		Cursor cursor = null;
		BookMark bm = null;
		try {
			cursor = db.rawQuery("SELECT "
					+ "localid,guid,pageno,title,clr,tm"
					+ "  FROM bookmark WHERE guid=? AND pageno=?", new String[] {
					guid, pageno + "" });

			// Only the first matching row is mapped; null is returned when no row has this guid
			// and pageno.
			if (cursor.moveToFirst()) {
				bm = new BookMark();
				bm.setLocalid(cursor.getInt(cursor.getColumnIndex("localid")));
				bm.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
				bm.setClr(cursor.getInt(cursor.getColumnIndex("clr")));
				bm.setPageno(cursor.getInt(cursor.getColumnIndex("pageno")));
				bm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				bm.setTm(cursor.getInt(cursor.getColumnIndex("tm")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return bm;
	}

	/**
	 * 查询书籍下面的书签列表 根据tm时间倒序
	 * 
	 * @param guid
	 * @return
	 */
	@Override
	public List<BookMark> findBookMarkByTimeAndGuid(String guid) {

		List<BookMark> bms = null;
		Cursor cursor = null;
		try {
			// Same mapping as findBookMarkByGuid, but rows come newest first by tm, e.g. tm values
			// 5, 9, 2 come back as 9, 5, 2.
			cursor = db.rawQuery(
					"SELECT " + "localid,guid,pageno,title,clr,tm"
							+ " FROM bookmark WHERE guid=? order by tm desc",
					new String[] { guid });
			bms = new ArrayList<BookMark>();
			if (cursor.moveToFirst()) {
				do {
					BookMark bm = new BookMark();
					bm.setLocalid(cursor.getInt(cursor
							.getColumnIndex("localid")));
					bm.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
					bm.setClr(cursor.getInt(cursor.getColumnIndex("clr")));
					bm.setPageno(cursor.getInt(cursor.getColumnIndex("pageno")));
					bm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					bm.setTm(cursor.getInt(cursor.getColumnIndex("tm")));
					bms.add(bm);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bms;
	}
}

/*
 * Stores and reads annotation rows in the user database's postil table through the db handle
 * inherited from UserDBDaoSupport. Inserts use a compiled statement inside a transaction, updates
 * use ContentValues keyed by localid, and every read maps cursor rows into new Postil objects
 * field by field. localid is never bound on insert, so the database supplies it, and getMaxLocalId
 * reports the largest one present. Exceptions are printed and swallowed, so callers see defaults
 * instead: -1 from inserts, 0 from deletes and the max lookup, null from a list query whose
 * rawQuery call fails, and null from the localid lookup when no row matches.
 */
package cn.mibetia.androidpad.db.base.user.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.db.base.UserDBDaoSupport;
import cn.mibetia.androidpad.db.base.user.PostilDao;
import cn.mibetia.androidpad.db.bean.Postil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

public class PostilDaoImpl extends UserDBDaoSupport<Postil> implements
		PostilDao {

	@Override
	public long insert(Postil postil) {
		// Stays -1 unless executeInsert succeeds, in which case it holds the new row ID.
		long ret = -1;
		SQLiteStatement sqLiteStatement = null;
		try {
			// The transaction is opened before the statement is compiled, and the finally block
			// always ends it, even when compiling throws.
			db.beginTransaction();
			String sql = "INSERT INTO postil('id','guid','devicetype','pageno','showpage','zone','text','booktext','be','time') VALUES(?,?,?,?,?,?,?,?,?,?)";
			sqLiteStatement = db.compileStatement(sql);
			// This inner catch swallows a bind or insert failure, so setTransactionSuccessful is
			// still reached and the transaction commits with no row added, while ret stays -1.
			try {
				sqLiteStatement.clearBindings();
				// Bind positions follow the column list in sql; here 'be' is the 9th placeholder
				// and 'time' the 10th, the reverse of the batch insert below.
				sqLiteStatement.bindLong(1, postil.id);
				sqLiteStatement.bindString(2, postil.guid);
				sqLiteStatement.bindLong(3, postil.devicetype);
				sqLiteStatement.bindLong(4, postil.pageno);
				sqLiteStatement.bindString(5, postil.showpage);
				sqLiteStatement.bindLong(6, postil.zone);
				sqLiteStatement.bindString(7, postil.text);
				sqLiteStatement.bindString(8, postil.booktext);
				sqLiteStatement.bindString(9, postil.be);
				sqLiteStatement.bindLong(10, postil.time);
				ret = sqLiteStatement.executeInsert();
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqLiteStatement != null) {
				sqLiteStatement.close();
			}
			// endTransaction commits only if setTransactionSuccessful ran; if an exception skipped
			// it, the transaction rolls back.
			if (db != null) {
				db.endTransaction();
			}
		}
		return ret;
	}

	@Override
	public int update(Postil postil) {
		// Every stored column except localid is overwritten; localid only selects the row, turned
		// into text by concatenation (7 becomes "7"). The return value is the number of rows
		// changed, 0 if none matched.
		ContentValues cv = new ContentValues();
		cv.put("time", postil.time);
		cv.put("id", postil.id);
		cv.put("guid", postil.guid);
		cv.put("devicetype", postil.devicetype);
		cv.put("pageno", postil.pageno);
		cv.put("showpage", postil.showpage);
		cv.put("zone", postil.zone);
		cv.put("text", postil.text);
		cv.put("booktext", postil.booktext);
		cv.put("be", postil.be);
		return db.update(getTableName(), cv, "localid=?",
				new String[] { postil.localid + "" });
	}

	@Override
	public long insert(List<Postil> postils) {
		// After the loop this holds the row ID of the last row that inserted successfully; an
		// empty list leaves it at -1.
		long ret = -1;
		SQLiteStatement sqLiteStatement = null;
		try {
			db.beginTransaction();
			// The column order puts time before be, so bindings 9 and 10 are swapped to match.
			String sql = "INSERT INTO postil('id','guid','devicetype','pageno','showpage','zone','text','booktext','time','be') VALUES(?,?,?,?,?,?,?,?,?,?)";
			sqLiteStatement = db.compileStatement(sql);
			for (Postil info : postils) {
				// Each row has its own catch, so one failing row is skipped while the rest are
				// still inserted and committed together in one transaction.
				try {
					sqLiteStatement.clearBindings();
					sqLiteStatement.bindLong(1, info.id);
					sqLiteStatement.bindString(2, info.guid);
					sqLiteStatement.bindLong(3, info.devicetype);
					sqLiteStatement.bindLong(4, info.pageno);
					sqLiteStatement.bindString(5, info.showpage);
					sqLiteStatement.bindLong(6, info.zone);
					sqLiteStatement.bindString(7, info.text);
					sqLiteStatement.bindString(8, info.booktext);
					sqLiteStatement.bindLong(9, info.time);
					sqLiteStatement.bindString(10, info.be);
					ret = sqLiteStatement.executeInsert();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqLiteStatement != null) {
				sqLiteStatement.close();
			}
			if (db != null) {
				db.endTransaction();
			}
		}
		return ret;
	}

	@Override
	public long deleteByGuid(String guid) {
		// Returns how many rows carried this guid and were removed, or 0 if the delete threw.
		int ret = 0;
		try {
			ret = db.delete(getTableName(), "guid=?", new String[] { guid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public long delete(String guid, int localid) {
		long ret = 0;
		try {
			// A row is removed only when both guid and localid match, so other annotations sharing
			// the guid are kept.
			ret = db.delete(getTableName(), "guid=? and localid=?",
					new String[] { guid, localid + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	@Override
	public List<Postil> getPostilsByGuidAndPageno(String guid, String pageno) {
		List<Postil> ret = null;

		Cursor c = null;
		try {
			c = db.rawQuery(
							"SELECT localid,id,guid,devicetype,pageno,showpage,zone,text,booktext,be,time" +
							" FROM postil WHERE guid=? AND pageno=?",
					new String[] { guid, pageno });
			// The list is created only after rawQuery returns, so a query failure yields null,
			// while a query with no matches yields an empty list.
			ret = new ArrayList<Postil>();
			// moveToFirst returns false for an empty result, which skips the do-while so it never
			// reads from a cursor with no rows.
			if (c.moveToFirst()) {
				do {
					Postil postil = new Postil();
					postil.localid = c
							.getInt(c.getColumnIndex("localid"));
					postil.id = c.getInt(c.getColumnIndex("id"));
					postil.guid = c.getString(c.getColumnIndex("guid"));
					postil.devicetype = c
							.getInt(c.getColumnIndex("devicetype"));
					postil.showpage = c.getString(c.getColumnIndex("showpage"));
					postil.zone = c
							.getInt(c.getColumnIndex("zone"));
					postil.text = c.getString(c.getColumnIndex("text"));
					postil.booktext = c.getString(c.getColumnIndex("booktext"));
					postil.be = c.getString(c.getColumnIndex("be"));
					postil.time = c.getInt(c.getColumnIndex("time"));
					ret.add(postil);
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

	@Override
	public List<Postil> findPostilsByGuid(String guid) {
		List<Postil> ret = null;

		Cursor c = null;
		try {
			// ORDER BY time DESC puts the newest annotations first in the returned list.
			c = db.rawQuery(
							"SELECT  localid,id,guid,devicetype,pageno,showpage,zone,text,booktext,be,time  FROM postil WHERE guid=? ORDER BY time DESC",
							new String[] { guid });
			ret = new ArrayList<Postil>();
			if (c.moveToFirst()) {
				do {
					Postil postil = new Postil();
					postil.localid = c
							.getInt(c.getColumnIndex("localid"));
					postil.id = c.getInt(c.getColumnIndex("id"));
					postil.guid = c.getString(c.getColumnIndex("guid"));
					postil.devicetype = c
							.getInt(c.getColumnIndex("devicetype"));
					postil.showpage = c.getString(c.getColumnIndex("showpage"));
					postil.zone = c
							.getInt(c.getColumnIndex("zone"));
					postil.text = c.getString(c.getColumnIndex("text"));
					postil.booktext = c.getString(c.getColumnIndex("booktext"));
					postil.be = c.getString(c.getColumnIndex("be"));
					postil.time = c.getInt(c.getColumnIndex("time"));
					ret.add(postil);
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

	@Override
	public int getMaxLocalId() {
		Cursor c = null;
		int ret = 0;
		try {
			// The max aggregate yields one result row, so the loop below reads bcount once.
			String sql = "SELECT max(localid) as bcount from postil";
			c = db.rawQuery(sql, null);
			if (c.moveToFirst()) {
				do {
					ret = c.getInt(c.getColumnIndex("bcount"));
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;

	}

	@Override
	public Postil findPostilByLocalid(int localid) {
		Cursor c = null;
		Postil postil = null;

		try {
			// With SELECT * columns are still read by name, and only the first matching row is
			// mapped.
			c = db.rawQuery(
					"SELECT *  FROM postil WHERE localid=?",
					new String[] { localid + "" });
			if (c.moveToFirst()) {
				postil = new Postil();
				postil.localid = c
						.getInt(c.getColumnIndex("localid"));
				postil.id = c.getInt(c.getColumnIndex("id"));
				postil.guid = c.getString(c.getColumnIndex("guid"));
				postil.devicetype = c.getInt(c.getColumnIndex("devicetype"));
				postil.showpage = c.getString(c.getColumnIndex("showpage"));
				postil.zone = c
						.getInt(c.getColumnIndex("zone"));
				postil.text = c.getString(c.getColumnIndex("text"));
				postil.booktext = c.getString(c.getColumnIndex("booktext"));
				postil.be = c.getString(c.getColumnIndex("be"));
				postil.time = c.getInt(c.getColumnIndex("time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return postil;
	}

	@Override
	public List<Postil> getPostilsByGuidAndPageno(String guid, String pageno,
			String zone) {
		List<Postil> ret = null;

		Cursor c = null;
		try {
			// Same query as the two-argument overload with an extra zone filter; zone arrives as a
			// string like the other arguments.
			c = db.rawQuery(
					"SELECT localid,id,guid,devicetype,pageno,showpage,zone,text,booktext,be,time" +
					" FROM postil WHERE guid=? AND pageno=? AND zone=?",
					new String[] { guid, pageno, zone });
			ret = new ArrayList<Postil>();
			if (c.moveToFirst()) {
				do {
					Postil postil = new Postil();
					postil.localid = c
							.getInt(c.getColumnIndex("localid"));
					postil.id = c.getInt(c.getColumnIndex("id"));
					postil.guid = c.getString(c.getColumnIndex("guid"));
					postil.devicetype = c
							.getInt(c.getColumnIndex("devicetype"));
					postil.showpage = c.getString(c.getColumnIndex("showpage"));
					postil.zone = c
							.getInt(c.getColumnIndex("zone"));
					postil.text = c.getString(c.getColumnIndex("text"));
					postil.booktext = c.getString(c.getColumnIndex("booktext"));
					postil.be = c.getString(c.getColumnIndex("be"));
					postil.time = c.getInt(c.getColumnIndex("time"));
					ret.add(postil);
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

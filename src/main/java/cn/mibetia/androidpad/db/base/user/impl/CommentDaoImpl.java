/*
 * Stores and reads book comments in the bookcomment table through the db handle inherited from
 * UserDBDaoSupport. Inserts use a compiled statement inside a transaction. Update, single delete
 * and lookup identify a comment by localid, while deleteByGuid and findCommentsByGuid act on all
 * comments of one book. Every method except update catches and prints its exceptions and returns a
 * fallback value; update lets them reach the caller.
 */
package cn.mibetia.androidpad.db.base.user.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.db.base.UserDBDaoSupport;
import cn.mibetia.androidpad.db.base.user.CommentDao;
import cn.mibetia.androidpad.db.bean.Comment;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

public class CommentDaoImpl extends UserDBDaoSupport<Comment> implements
		CommentDao {

	/**
	 * Returns the row id from executeInsert, or -1 if binding or executing throws; the transaction
	 * is still marked successful and ended. localid is not among the inserted columns.
	 */
	@Override
	public long insert(Comment cm) {
		long result = -1;
		SQLiteStatement statement = null;
		try {
			db.beginTransaction(); // 手动设置开始事务

			statement = db
					.compileStatement("INSERT INTO bookcomment('id','guid','devicetype','text','time') VALUES(?,?,?,?,?)");
			try {
				statement.clearBindings();
				statement.bindLong(1, cm.id);
				statement.bindString(2, cm.guid);
				statement.bindLong(3, cm.devicetype);
				statement.bindString(4, cm.text);
				statement.bindLong(5, cm.time);
				result = statement.executeInsert();
			} catch (Exception e) {
				e.printStackTrace();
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
	 * 更新书评
	 * 
	 * @param cm
	 * @return 如果更新成功，返回受影响的行数，如果没有更新成功，返回0
	 */
	@Override
	public int update(Comment cm) {
		// Rewrites id, time, guid, devicetype and text of the row whose localid equals cm.localid.
		// With no try/catch, a database error propagates instead of giving 0.
		ContentValues cv = new ContentValues();
		cv.put("id", cm.id);
		cv.put("time", cm.time);
		cv.put("guid", cm.guid);
		cv.put("devicetype", cm.devicetype);
		cv.put("text", cm.text);
		return db.update(getTableName(), cv, "localid=?",
				new String[] { cm.localid + "" });
	}

	/**
	 * Inserts all comments in one transaction with one reused statement. Comments that throw are
	 * skipped while the rest commit, and the return is the last successful row id, or -1 for an
	 * empty list.
	 */
	@Override
	public long insert(List<Comment> cmList) {
		long result = -1;
		SQLiteStatement statement = null;
		try {
			db.beginTransaction(); // 手动设置开始事务

			statement = db
					.compileStatement("INSERT INTO bookcomment('id','guid','devicetype','text','time') VALUES(?,?,?,?,?)");
			for (Comment cm : cmList) {
				try {
					statement.clearBindings();
					statement.bindLong(1, cm.id);
					statement.bindString(2, cm.guid);
					statement.bindLong(3, cm.devicetype);
					statement.bindString(4, cm.text);
					statement.bindLong(5, cm.time);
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
	 * 删除书评
	 * 
	 * @param guid
	 * @return 返回删除的行数，如果没有删除，返回0
	 */
	@Override
	public long deleteByGuid(String guid) {
		int result = 0;
		try {
			result = db.delete(getTableName(), "guid=?", new String[] { guid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 删除书评
	 * 
	 * @param guid
	 * @param localid
	 * @return 返回删除的行数，如果没有删除，返回0
	 */
	@Override
	public long delete(String guid, int localid) {
		long result = 0;
		try {
			// Both guid and localid must match, so a localid belonging to another book deletes
			// nothing and returns 0.
			result = db.delete(getTableName(), "guid=? and " + "localid=?",
					new String[] { guid, localid + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据书籍guid查询书评列表
	 * 
	 * @param guid
	 * @return
	 */
	@Override
	public List<Comment> findCommentsByGuid(String guid) {
		// cms stays null if rawQuery throws; an empty list means the book has no comments. Rows
		// come newest first by time.
		List<Comment> cms = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT "
					+ " localid,id,guid,devicetype,text,time "
					+ " FROM bookcomment WHERE guid=? ORDER BY time DESC",
					new String[] { guid });

			cms = new ArrayList<Comment>();
			if (cursor.moveToFirst()) {
				do {
					Comment cm = new Comment();
					cm.localid = cursor.getInt(cursor.getColumnIndex("localid"));
					cm.id = cursor.getInt(cursor.getColumnIndex("id"));
					cm.guid = cursor.getString(cursor.getColumnIndex("guid"));
					cm.devicetype = cursor.getInt(cursor
							.getColumnIndex("devicetype"));
					cm.text = cursor.getString(cursor.getColumnIndex("text"));
					cm.time = cursor.getInt(cursor.getColumnIndex("time"));
					cms.add(cm);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cms;
	}

	/**
	 * 获取指定表下面最大的localId
	 * 
	 * @return
	 */
	@Override
	public int getMaxLocalId() {
		// max() is an aggregate that yields one row, so the loop body runs once; bcount stays 0 if
		// the query throws. Example: localids 3, 7 and 12 give 12.
		String sql = "SELECT max(localid) as bcount from bookcomment";
		Cursor cursor = null;
		int bcount = 0;

		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					bcount = cursor.getInt(cursor.getColumnIndex("bcount"));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bcount;
	}

	@Override
	public Comment findCommentByLocalid(int localid) {

		Comment cm = null;
		Cursor cursor = null;
		try {
			// Columns are looked up by name, so SELECT * works regardless of column order. Only
			// the first match is mapped, and null means no comment has that localid.
			cursor = db.rawQuery("SELECT *  FROM bookcomment WHERE localid=?",
					new String[] { localid + "" });

			if (cursor.moveToFirst()) {
				cm = new Comment();
				cm.localid = cursor.getInt(cursor.getColumnIndex("localid"));
				cm.id = cursor.getInt(cursor.getColumnIndex("id"));
				cm.guid = cursor.getString(cursor.getColumnIndex("guid"));
				cm.devicetype = cursor.getInt(cursor
						.getColumnIndex("devicetype"));
				cm.text = cursor.getString(cursor.getColumnIndex("text"));
				cm.time = cursor.getInt(cursor.getColumnIndex("time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cm;
	}
}

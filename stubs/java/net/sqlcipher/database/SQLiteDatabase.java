// Stand-in for SQLCipher's SQLiteDatabase: wraps android.database.sqlite.SQLiteDatabase (plain SQLite, final, so
// wrapped) and hands each call on. The file is not encrypted (see SQLiteOpenHelper).
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

public class SQLiteDatabase {
	/** Accepted for the helper's constructor only; Android's default cursors are used. */
	public interface CursorFactory {
	}

	final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** SQLCipher loads its native libraries here; plain SQLite has nothing to load. */
	public static void loadLibs(Context context) {
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	/** Android caps the statement cache at MAX_SQL_CACHE_SIZE (100); SQLCipher allowed 250. */
	public void setMaxSqlCacheSize(int size) {
		db.setMaxSqlCacheSize(Math.min(size, android.database.sqlite.SQLiteDatabase.MAX_SQL_CACHE_SIZE));
	}

	public SQLiteStatement compileStatement(String sql) {
		return new SQLiteStatement(db.compileStatement(sql));
	}

	public void execSQL(String sql) {
		try {
			db.execSQL(sql);
		} catch (android.database.SQLException e) {
			throw translate(e);
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		try {
			db.execSQL(sql, bindArgs);
		} catch (android.database.SQLException e) {
			throw translate(e);
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new CipherCursor(db.rawQuery(sql, selectionArgs));
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return new CipherCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return new CipherCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	/** Android's exception as the net.sqlcipher one the app catches. */
	static SQLException translate(android.database.SQLException e) {
		SQLException t = e instanceof android.database.sqlite.SQLiteConstraintException
				? new SQLiteConstraintException(e.getMessage()) : new SQLException(e.getMessage());
		t.initCause(e);
		return t;
	}

	private static final class CipherCursor extends CursorWrapper implements Cursor {
		CipherCursor(android.database.Cursor c) {
			super(c);
		}
	}
}

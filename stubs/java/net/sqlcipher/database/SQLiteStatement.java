// Stand-in for SQLCipher's SQLiteStatement: wraps android.database.sqlite.SQLiteStatement (final) and hands each call on.
package net.sqlcipher.database;

/**
 * Hands each call to Android's statement; only executeInsert converts errors to net.sqlcipher
 * exceptions.
 */
public class SQLiteStatement {
	private final android.database.sqlite.SQLiteStatement st;

	SQLiteStatement(android.database.sqlite.SQLiteStatement st) {
		this.st = st;
	}

	public void bindLong(int index, long value) {
		st.bindLong(index, value);
	}

	public void bindString(int index, String value) {
		st.bindString(index, value);
	}

	public void bindBlob(int index, byte[] value) {
		st.bindBlob(index, value);
	}

	public void clearBindings() {
		st.clearBindings();
	}

	public void close() {
		st.close();
	}

	public long executeInsert() {
		try {
			return st.executeInsert();
		} catch (android.database.SQLException e) {
			throw SQLiteDatabase.translate(e);
		}
	}

	public int executeUpdateDelete() {
		return st.executeUpdateDelete();
	}
}

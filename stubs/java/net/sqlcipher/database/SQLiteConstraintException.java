// Stand-in for SQLCipher's SQLiteConstraintException: what Android's SQLiteConstraintException reaches the app as.
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteConstraintException extends SQLException {
	public SQLiteConstraintException(String msg) {
		super(msg);
	}
}

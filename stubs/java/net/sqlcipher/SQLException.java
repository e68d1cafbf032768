// Stand-in for SQLCipher's SQLException: what an android.database.SQLException reaches the app as.
package net.sqlcipher;

public class SQLException extends RuntimeException {
	public SQLException(String msg) {
		super(msg);
	}
}

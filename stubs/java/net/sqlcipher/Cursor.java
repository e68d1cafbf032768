// Stand-in for SQLCipher's net.sqlcipher.Cursor: the cursors of the stand-in SQLiteDatabase (android.database.Cursor).
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}

/*
 * Base for SQLCipher open helpers that keeps the name passed to its constructor, so getNAME
 * reports this instance's own database.
 */
package cn.mibetia.androidpad.db.helper;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase.CursorFactory;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 数据库帮助类的基类
 */
public abstract class BaseSQLiteOpenHelper extends SQLiteOpenHelper {
	/**
	 * 子类在 setName() 中设置；静态字段为所有帮助类共用，所以实例的库名另存于 dbName
	 */
	protected static String NAME;

	private final String dbName;

	public BaseSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		// The same name tells SQLiteOpenHelper which database file to open or create.
		super(context, name, factory, version);
		dbName = name;
	}

	/**
	 * 本帮助类的数据库名，同名数据库共用一个连接
	 */
	public String getNAME() {
		return dbName;
	}
}

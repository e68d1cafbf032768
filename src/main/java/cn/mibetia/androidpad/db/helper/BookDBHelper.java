/*
 * Opens the shared book_data database and, on first creation, builds the tables for book
 * resources, the type tree, cover images, book metadata, per-type book lists with their data
 * versions, and book text with page offsets. The file name is fixed, so it does not vary with the
 * device code, unlike the helpers that prefix GloableParams.SHELFNO. The schema version is 1 and
 * onUpgrade only logs, so the tables change only when the file is created again.
 */
package cn.mibetia.androidpad.db.helper;

import android.content.Context;

import cn.mibetia.androidpad.log.Logger;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class BookDBHelper extends BaseSQLiteOpenHelper {

	private static final String TAG = "BookDBHelper";

	public BookDBHelper(Context context) {

		// A constructor must call super first, so the name comes from a static method that also
		// stores it in the inherited static NAME.
		super(context, setName(), null, 1);
	}
	protected static String setName()
	{
		NAME="book_data";
		return NAME;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A SQLException here is logged and swallowed, so the statements after the failing one are
		// not run and opening carries on with whatever tables were made.
		try {

			db.execSQL("CREATE TABLE [bookresource] ("
					+ "[guid] VARCHAR(30) NOT NULL, "
					+ " [dataver] INT,"
					+ " [catalog] VARCHAR(50),"
					+ " [readbase] VARCHAR(50),"
					+ " [brief] VARCHAR(50),"
					+ " CONSTRAINT [] PRIMARY KEY ([guid]));"
			+ "CREATE INDEX [guid] ON [bookresource] ([guid]);");

			db.execSQL("CREATE TABLE [typetree] ("
					+ "[typetree] TEXT NOT NULL,"
					+ " [typedataver] VARCHAR(50) NOT NULL);");

			db.execSQL("CREATE TABLE [bookimg] ("
					+ " [guid] VARCHAR(36) NOT NULL, "
					+ " [bm] LONGBLOB,"
					+ " [dataver] INTEGER, "
					
					+ " CONSTRAINT [] PRIMARY KEY ([guid]));");

			db.execSQL("CREATE TABLE [bookdata] (" 
					+ "[guid] VARCHAR(36) NOT NULL,"
					+ " [dataver] INTEGER NOT NULL,"
					+ " [pagecount] INTEGER NOT NULL,"
					+ " [wordcount] INTEGER NOT NULL,"
					+ " [presstime] INTEGER NOT NULL,"
					+ " [onlinetime] INTEGER NOT NULL,"
					+ " [typeid] INTEGER NOT NULL,"
					+ " [bonline] BOOLEAN NOT NULL,"
					+ " [name] VARCHAR(30) NOT NULL,"
					+ " [authors] VARCHAR(10) NOT NULL,"
					+ " [press] VARCHAR(30) NOT NULL,"
					+ " [datasize] INTEGER(30),"
					+ " CONSTRAINT [] PRIMARY KEY ([guid]));"
			+ "CREATE INDEX [guid] ON [bookdata] ([guid]);");

			db.execSQL("CREATE TABLE [typebook] ("
					+ "[typeid] INTEGER NOT NULL,"
					+ " [sort] INTEGER NOT NULL,"
					+ " [filter] INTEGER NOT NULL,"
					+ " [number] INTEGER NOT NULL,"
					+ " [guid]  VARCHAR(36) NOT NULL);");

			db.execSQL("CREATE TABLE [typebookdataver] ("
					+ "[typeid] VARCHAR(36) NOT NULL,"
					+ " [filter] INTEGER NOT NULL,"
					+ " [sort] INTEGER NOT NULL,"
					+ " [dataver] VARCHAR(36) NOT NULL);");

			db.execSQL("CREATE TABLE [booktext] ("
					+ "[guid] VARCHAR(36) NOT NULL,"
					+ " [booktext] text NOT NULL,"
					+ " [pageoffsets] BOLB NOT NULL);");

		} catch (SQLException e) {
			showMsg("创建数据表失败！！");
			Logger.i(TAG, e.getMessage());
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i(TAG, "onUpgrade");
	}

	private void showMsg(String msg) {
		Logger.d(" Sqlit ", msg);
	}

}

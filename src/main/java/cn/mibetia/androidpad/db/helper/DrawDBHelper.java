/*
 * Opens a per-device drawing database whose file name is GloableParams.SHELFNO followed by
 * draw_data. On first creation it builds tables for page data versions, fonts, page descriptions,
 * frames and mappings, sharing blobs, download progress and font sets. onUpgrade does nothing, so
 * the version-1 schema stays as first created.
 */
package cn.mibetia.androidpad.db.helper;

import android.content.Context;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.log.Logger;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class DrawDBHelper extends BaseSQLiteOpenHelper {

	private static final String TAG = "DrawDBHelper";

	public DrawDBHelper(Context context) {

		super(context, setName(), null, 1);
	}
	protected static String setName()
	{
		// SHELFNO is read when the constructor runs, so it must already hold the device code; a
		// code of X1, for example, gives the file X1draw_data.
		NAME = GloableParams.SHELFNO + "draw_data";
		return NAME;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE [drawdataver] ("
					+ "[guid] VARCHAR(30) NOT NULL,"
					+ "[dataver] INTEGER NOT NULL);"
			+ "CREATE INDEX [guid] ON [drawdataver] (" + "[guid]);");

			db.execSQL("CREATE TABLE [font] ("
					+ "[fontid] INTEGER NOT NULL PRIMARY KEY,"
					+ "[font] BLOB NOT NULL);"
					+ "CREATE INDEX [fontid] ON [fontid]);");

			// Rows are keyed by the pair guid and pagecount, so one book holds one row per page
			// number.
			db.execSQL("CREATE TABLE [pagedata] ("
					+ "[guid] VARCHAR(30) NOT NULL,"
					+ " [pagecount] INTEGER,"
					+ " [description] BLOB ,"
					+ "[frame] BLOB ,"
					+ "[mapping] BLOB,"
					+ "CONSTRAINT [] PRIMARY KEY ([guid], [pagecount]));"
			+ "CREATE INDEX [guid] ON [pagedata] (" + "[guid]);");

			db.execSQL("CREATE TABLE [shstm] ("
					+ "[sharid] INTEGER NOT NULL PRIMARY KEY, "
					+ "[sharing] BLOB NOT NULL);");

			db.execSQL("CREATE TABLE [download] ( " 
					+ "[guid] VARCHAR(30), "
					+ " [totalpage] INTEGER , " 
					+ " [time] INTEGER , "
					+ " [state] INTEGER ,"
					+ " CONSTRAINT [] PRIMARY KEY ([guid]));"
			+ "CREATE INDEX [guid] ON [download] (" + "[guid]);");
			
			db.execSQL("CREATE TABLE [fontset] (" 
					+ "[id] INTEGER NOT NULL PRIMARY KEY, "
					+ " [fontset] BLOB );");
			
			db.execSQL("CREATE TABLE [fontid] ( " 
					+ " [fontid] BLOB );");

		} catch (SQLException e) {
			showMsg("创建数据表失败！！");
			Logger.i(TAG, e.getMessage());
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void showMsg(String msg) {
		Logger.d(" Sqlit ", msg);
	}

}

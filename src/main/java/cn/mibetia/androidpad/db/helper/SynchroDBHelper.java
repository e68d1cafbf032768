/*
 * Opens a per-device database named GloableParams.SHELFNO plus synchro_data, holding one synchro
 * table. Each row gets its own AUTOINCREMENT id and carries the request id, the post body and an
 * iscommit flag; onUpgrade does nothing.
 */
package cn.mibetia.androidpad.db.helper;

import android.content.Context;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.log.Logger;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/*
 * 同步数据库：保存待提交的请求数据及其提交状态。
 */
public class SynchroDBHelper extends BaseSQLiteOpenHelper {

	private static final String TAG = SynchroDBHelper.class.getName();

	public SynchroDBHelper(Context context) {

		super(context, setName(), null, 1);
	}
	protected static String setName()
	{
		NAME=GloableParams.SHELFNO + "synchro_data";
		return NAME;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Runs only when the file is first made; a SQLException is logged and swallowed.
			db.execSQL("CREATE TABLE [synchro] ("
					+ " [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ " [reqid] INTEGER NOT NULL,"
					+ " [localid] INTEGER, "
					+ "  [postdata] BLOB NOT NULL, " 
					+ " [iscommit] INTEGER NOT NULL);");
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

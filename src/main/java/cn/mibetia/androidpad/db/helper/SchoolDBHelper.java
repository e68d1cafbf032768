/*
 * Opens the school_data database and creates the userinfo, relation and classInfo tables on first
 * creation. IF NOT EXISTS turns each statement into a no-op when its table is already there.
 */
package cn.mibetia.androidpad.db.helper;

import android.content.Context;

import cn.mibetia.androidpad.log.Logger;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class SchoolDBHelper extends BaseSQLiteOpenHelper {

	private static final String TAG = "BookDBHelper";

	public SchoolDBHelper(Context context) {

		super(context, setName(), null, 1);
	}
	/**
	 * Writes the name into the inherited static NAME before the super call uses it.
	 */
	protected static String setName()
	{
		NAME="school_data";
		return NAME;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The three tables are created in order and a SQLException is logged, skipping the rest,
		// so a failure on userinfo leaves none of them made.
		try {
			String studentSql="CREATE TABLE IF NOT EXISTS userinfo("
					+ "usertype INTEGER,"
					+ "member INTEGER,"
					+ "shelfno VARCHAR(36),"
					+ "name VARCHAR(36),"
					+ "sex INTEGER,"
					+ "credits VARCHAR(36),"
					+ "extend VARCHAR(36),"
					+ "PRIMARY KEY(shelfno))";
			           					
			db.execSQL(studentSql);
			
			String studentclassSql="CREATE TABLE IF NOT EXISTS relation("
					+ "id INTEGER,"
					+ "vsn VARCHAR(36),"
					+ "type INTEGER,"
					+ "relation VARCHAR(36),"
					+ "PRIMARY KEY(id));";
					
					db.execSQL(studentclassSql);
			String classInfoSql="CREATE TABLE IF NOT EXISTS classInfo("
					+ "classid INTEGER,"
					+ "grade INTEGER,"
					+ "name VARCHAR(36),"
					+ "school VARCHAR(36),"
					+ "PRIMARY KEY(classid));";
					db.execSQL(classInfoSql);
          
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

/*
 * Opens a per-device user database named GloableParams.SHELFNO plus user_data and, on first
 * creation, builds the tables for user info, classes, data versions, tags, the user's books,
 * avatar images, relations, page signs, annotation versions, postils, comments, bookmarks and
 * reading history. UserInfo, UserTag and UserSign map onto the userinfo, usertag and sign tables
 * created here. The statements run in a fixed order inside one try block, so the first
 * SQLException stops all the later ones. The schema version is 1 and onUpgrade is empty.
 */
package cn.mibetia.androidpad.db.helper;

import android.content.Context;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.log.Logger;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class UserDBHelper extends BaseSQLiteOpenHelper {
	/**
	 * Names the generated key column that the usertag, userbook, sign, postil, bookcomment,
	 * bookmark and readhistory tables all share.
	 */
	public static final String TABLE_ID="localid";
	public UserDBHelper(Context context) {

		super(context, setName(), null, 1);
	}

	protected static String setName() {
		NAME = GloableParams.SHELFNO + "user_data";
		return NAME;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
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
			db.execSQL(studentSql);// 用户信息表
           
			String classInfoSql="CREATE TABLE IF NOT EXISTS classInfo("
			           					+ "classid INTEGER,"
			           					+ "grade INTEGER,"
			           					+ "name VARCHAR(36),"
			           					+ "school VARCHAR(36),"
			           					+ "PRIMARY KEY(classid));";
			           					db.execSQL(classInfoSql);
			//----------userdataver数据版本表
			String userdataver = "CREATE TABLE [userdataver] ("
					+ "[head] INTEGER NOT NULL,"
					+ " [attention] INTEGER NOT NULL,"
					+ " [taglist] INTEGER NOT NULL,"
					+ " [booklist] INTEGER NOT NULL,"
					+ " [history] INTEGER NOT NULL);";
			db.execSQL(userdataver);
			//----------usertag 标签表
			String tag ="CREATE TABLE IF NOT EXISTS [usertag]("
					+ "[localid] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[id] INTEGER ,"	// id 跟服务器同步时的ID
					+ "[orderidx] INTEGER NOT NULL,"// 排序号
					+ "[name] VARCHAR(36) NOT NULL" + ");";
			db.execSQL(tag);// 标签
			// ----------------------------------------------------------
			// 用户书籍表
			String book = "CREATE TABLE IF NOT EXISTS [userbook]("
					+ "[localid] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[id] INTEGER NOT NULL,"
					+ "[guid] TEXT NOT NULL,"
					+ "[tag] INTEGER NOT NULL,"
					+ "[time] INTEGER NOT NULL,"
					+ "[orderidx] INTEGER NOT NULL,"
					+ "[name] TEXT NOT NULL"
					+ ")";
			db.execSQL(book);
			
			// The unique index on guid lets a book appear in userbook only once; inserting the
			// same guid again fails with a constraint error.
			db.execSQL("CREATE UNIQUE INDEX [guidIdex] ON [userbook] (" + "[guid]);");
			// 用户头像数据
			String userimgSql="CREATE TABLE [userimg] ("
			+ "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," 
			+ " [dataver] INT,"
			+ "[bm] LONGBLOB, "
			+ "[currenttime] INT, "
			+ "[shelfno] NVARCHAR NOT NULL UNIQUE);";
			// shelfno is UNIQUE in userimg, so there is at most one image row per device code.
			db.execSQL(userimgSql);
			// 关联信息表
			String relationInfoSql = "CREATE TABLE [relationinfo] ("
					+ " [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," 
					+ "   [usertype] INT," 
					+ "    [shelfno] VARCHAR,"
					+ "   [name] VARCHAR," 
					+ "  [sex] INT," 
					+ "   [studentno] INT," 
					+ "  [classes] VARCHAR);";
			db.execSQL(relationInfoSql); 

			// 用户标记
			db.execSQL("CREATE TABLE [sign] ( "
					+ "[localid] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," 
					+ " [guid] VARCHAR(36) ," 
					+ " [id] INT , " 
					+ " [pageno] INT ," 
					+" [clr]  INT64," // 颜色
					+ "[time] INT," 
					+ " [be] VARCHAR(50));"
					+ "CREATE INDEX [guid] ON [sign] (" + "[guid]);");

			//标注数据版本
			db.execSQL("CREATE TABLE [userbookver] ("
					+ "[guid] VARCHAR(36) PRIMARY KEY , " 
					+ "[bookmark] INT , " 
					+ "[sign] INT , " 
					+ " [postil] INT ," 
					+ " [comment]  INT);");
			
			// Every postil column is NOT NULL except del, which may be left empty.
			String userpostilSql="CREATE TABLE IF NOT EXISTS postil(" +
			"localid INTEGER PRIMARY KEY AUTOINCREMENT," +
			"id INT NOT NULL," +
			"guid TEXT NOT NULL," +
			"devicetype INT NOT NULL," +
			"pageno INT NOT NULL," +
			"showpage INTEGER NOT NULL," +
			"zone TEXT NOT NULL," +
			"text TEXT NOT NULL," +
			"booktext TEXT NOT NULL," +
			"be TEXT NOT NULL," +
			"time INT NOT NULL," +
			"del INT );";
			db.execSQL(userpostilSql ); 
			// The ascending guid index serves lookups of all postils for one book.
			db.execSQL( "CREATE INDEX idxBookPostil on postil(guid ASC);" );
			
			String usercommentSql="CREATE TABLE IF NOT EXISTS bookcomment(" +
			"localid INTEGER PRIMARY KEY AUTOINCREMENT," +
			"id INT NOT NULL," +
			"guid TEXT NOT NULL," +
			"devicetype INT NOT NULL," +
			"text TEXT NOT NULL," +
			"time INT64 NOT NULL," +
			"del int );";
			db.execSQL(usercommentSql ); 
			db.execSQL( "CREATE INDEX idxBookComment on bookcomment(guid ASC);" );

			db.execSQL("CREATE TABLE [bookmark] ("
					+ "[guid] VARCHAR(30), "
					+ "localid INTEGER PRIMARY KEY AUTOINCREMENT ," +
					"[pageno] INTEGER ," +
					" [title] VARCHAR(10) ," +
					" [clr]  INT64 ," +
					" [tm] INTEGER);"); 
			// The unique pair of guid and pageno allows one bookmark per page of a book; a second
			// mark on page 12 of the same book, for example, is rejected.
			db.execSQL("CREATE UNIQUE INDEX [guid_pageno] ON [bookmark] ([guid], [pageno]);");

			db.execSQL("CREATE TABLE [readhistory] (" +
					"[guid] VARCHAR(36) , " +
					"localid INTEGER PRIMARY KEY AUTOINCREMENT," +
					"[showpage]  VARCHAR(30) ," +
					" [pageno] INTEGER ," +
					" [time] INTEGER );"+
					"CREATE INDEX [guid] ON [readhistory] (" + "[guid]);");
		} catch (SQLException e) {
			showMsg("创建数据表失败！！");
			// Here the failure goes to the stack trace rather than to Logger, as the other helpers
			// do.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void showMsg(String msg) {
		Logger.d(" Sqlit ", msg);
	}
	/**
	 * Returns the static NAME shared by every helper, so once another helper has been constructed
	 * it holds that helper's name rather than this one's.
	 */
	public static String getName() {
		return NAME;
	}
	
}

/*
 * Stores and reads download records keyed by guid. Each method runs one statement on the inherited
 * db handle, and any exception is printed and swallowed rather than thrown.
 */
package cn.mibetia.androidpad.db.base.draw.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.db.base.DrawDBDaoSupport;
import cn.mibetia.androidpad.db.base.draw.DownloadDao;
import cn.mibetia.androidpad.db.bean.DownLoadInfo;

public class DownloadDaoImpl extends DrawDBDaoSupport<DownLoadInfo> implements
		DownloadDao {

	/**
	 * Removes every row whose guid matches; the table comes from getTableName(), and a failure is
	 * only logged.
	 */
	@Override
	public void deleteByGuid(String guid) {
		try {
			db.delete(getTableName(), "guid =? ", new String[] { guid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the values that fillContentValues builds from m onto every row with m.guid, and
	 * returns the affected-row count. It returns 0 when nothing matched or the update threw, and
	 * it is synchronized so concurrent updates run one at a time.
	 */
	@Override
	public synchronized int update(DownLoadInfo m) {
		int result = 0;
		try {
			ContentValues values = new ContentValues();
			fillContentValues(m, values);
			result = db.update(getTableName(), values, "guid =? ",
					new String[] { m.guid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns only the first matching row; the result is null when no row matches or the query
	 * fails.
	 */
	@Override
	public DownLoadInfo findDownloadInfoByGuid(String guid) {
		DownLoadInfo item = null;

		String sql = "SELECT * FROM download WHERE guid=?";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { guid });
			if (cursor.moveToFirst()) {

				item = new DownLoadInfo();

				item.guid = cursor.getString(cursor.getColumnIndex("guid"));
				item.totalpage = cursor.getInt(cursor.getColumnIndex("totalpage"));
				item.time = cursor.getInt(cursor.getColumnIndex("time"));
				item.state = cursor.getInt(cursor.getColumnIndex("state"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return item;
	}

}

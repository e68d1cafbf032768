/*
 * Stores and reads book images as blobs in the bookimg table, keyed by guid, through the db handle
 * from BookDBDaoSupport. insert and update are synchronized on the instance, so they are
 * serialized only within one DAO object, and reads and deletes take no lock. Failures are not
 * thrown; they show up as 0, null or an empty list.
 */
package cn.mibetia.androidpad.db.base.data.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.db.base.BookDBDaoSupport;
import cn.mibetia.androidpad.db.base.data.BookImgDao;
import cn.mibetia.androidpad.db.bean.BookImg;
import cn.mibetia.androidpad.db.bean.CacheInfo;
import cn.mibetia.androidpad.log.Logger;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteConstraintException;

/**
 * <p>
 * 书籍图片操作接口实现
 * </p>
 */
public class BookImgDaoImpl extends BookDBDaoSupport<BookImg> implements BookImgDao {

	private static final String TAG = "BookImgDaoImpl";

	@Override
	public synchronized long insert(BookImg m) {
		long result = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("guid", m.getGuid());
			cv.put("bm", m.getBm());
			cv.put("dataver", m.getDataver());
			try {
				result = db.insert(getTableName(), null, cv);
			} catch (SQLiteConstraintException e) {

			}
		} catch (Exception e) {
			Logger.i(TAG, e.getMessage());
		}
		return result;
	}

	@Override
	public synchronized int update(BookImg m) {
		int result = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("guid", m.getGuid());
			cv.put("bm", m.getBm());
			cv.put("dataver", m.getDataver());
			result = db.update(getTableName(), cv, "guid=?", new String[]{m
					.getGuid()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public BookImg findByGuid(String guid) {
		Cursor cursor = null;
		BookImg bm = null;
		try {
			String sql = "SELECT guid,bm, dataver " + " FROM bookimg WHERE guid=?";
			cursor = db.rawQuery(sql, new String[]{guid});
			if (cursor.moveToFirst()) {
				bm = new BookImg();
				bm.setBm(cursor.getBlob(cursor.getColumnIndex("bm")));
				bm.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
				bm.setDataver(cursor.getInt(cursor.getColumnIndex("dataver")));
			}
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bm;
	}

	/**
	 * Deletes the matching rows from the table named by getTableName() and returns how many were
	 * removed, or 0 on failure.
	 */
	public int deleteByGuid(String guid) {
		int result = 0;
		try {
			result = db.delete(getTableName(), "guid=?", new String[]{guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int findDataverByGuid(String guid) {
		int result = 0;
		Cursor cursor = null;
		try {
			String sql = "SELECT dataver FROM bookimg WHERE guid=?";
			cursor = db.rawQuery(sql, new String[]{guid});
			if (cursor.moveToFirst()) {
				result = cursor.getInt(cursor.getColumnIndex("dataver"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public void deleteAllByGuid(String guid) {
		try {
			// 删除图片
			db.delete("bookimg", "guid=?", new String[]{guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<CacheInfo> getCacheInfo() {
		Cursor cursor = null;
		List<CacheInfo> list = new ArrayList<CacheInfo>();
		try {
			// bsize is the blob length taken from a single row of each guid's group, not a total.
			// When a guid repeats, SQLite takes that bare column from an arbitrary row of the
			// group.
			String sql = "SELECT guid,count(guid) as bcount,length(bm) as bsize from bookimg  group by guid";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					CacheInfo pd = new CacheInfo();
					pd.guid = cursor.getString(cursor.getColumnIndex("guid"));
					pd.count = cursor.getInt(cursor.getColumnIndex("bcount"));
					pd.bsize = cursor.getInt(cursor.getColumnIndex("bsize"));
					list.add(pd);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

}

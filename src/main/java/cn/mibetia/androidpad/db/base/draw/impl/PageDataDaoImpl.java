/*
 * Stores cached page renderings in pagedata, one row per guid and pagecount holding three blobs
 * (mapping, frame, description), with a per-guid data version in drawdataver. Readers fetch whole
 * pages, only the mapping blob, the version, or per-guid size statistics. Deletes clear both
 * tables for a guid, and deleteCacheByGuid does it inside a transaction. Errors are printed and
 * turned into null, 0 or empty results.
 */
package cn.mibetia.androidpad.db.base.draw.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseIntArray;

import cn.mibetia.androidpad.db.base.DrawDBDaoSupport;
import cn.mibetia.androidpad.db.base.draw.PageDataDao;
import cn.mibetia.androidpad.db.bean.CacheInfo;
import cn.mibetia.androidpad.db.bean.PageData;
import cn.mibetia.androidpad.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class PageDataDaoImpl extends DrawDBDaoSupport<PageData> implements
		PageDataDao {

	private static final String TAG = "PageDataDaoImpl";

	/**
	 * Returns the new row id, forced to 0 if an exception occurs, and logs how long the insert
	 * took.
	 */
	@Override
	public long insert(PageData m) {
		long result = 0;

		try {
			long time = System.currentTimeMillis();

			ContentValues values = new ContentValues();
			values.put("description", m.desc);
			values.put("frame", m.fra);
			values.put("guid", m.guid);
			values.put("pageCount", m.pageCount);
			values.put("mapping", m.mapping);

			result = db.insert("pagedata", null, values);

			time = System.currentTimeMillis() - time;
			Logger.i(TAG, "PageData" + time);
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}

		return result;
	}

	/**
	 * Unlike the other methods, an exception from this insert is not caught here.
	 */
	@Override
	public void insertDever(String guid, int dataverInt) {
		ContentValues valuesDataver = new ContentValues();

		valuesDataver.put("dataver", dataverInt);
		valuesDataver.put("guid", guid);

		db.insert("drawdataver", null, valuesDataver);
	}

	@Override
	public PageData findPageDataByGuid(String guid, String pageCount) {
		PageData item = null;
		String sql = "SELECT mapping,frame,description,pagecount from pagedata where guid=? AND pagecount=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { guid, pageCount });
			if (cursor.moveToFirst()) {

				byte[] mapping = cursor.getBlob(cursor.getColumnIndex("mapping"));
				byte[] frame = cursor.getBlob(cursor.getColumnIndex("frame"));
				byte[] description = cursor.getBlob(cursor.getColumnIndex("description"));

				if (mapping != null && frame != null && description != null) {
					item = new PageData();
					item.mapping = mapping;
					item.fra = frame;
					item.desc = description;
					item.pageCount = cursor.getInt(cursor.getColumnIndex("pagecount"));
					item.guid = guid;
				} else {
					// incomplete rows are dropped so they get rebuilt
					db.delete("pagedata", "guid=? AND pagecount=?", new String[] { guid, pageCount });
				}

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

	@Override
	public byte[] findMappingByGuid(String guid, String pageCount) {

		byte[] mapping = null;
		String sql = "SELECT mapping from pagedata where guid=? AND pagecount=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { guid, pageCount });
			if (cursor.moveToFirst()) {
				mapping = cursor.getBlob(cursor.getColumnIndex("mapping"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mapping;
	}

	/**
	 * Returns the first stored version for guid, or 0 if there is none or the query fails.
	 */
	@Override
	public int findPageDataverByGuid(String guid) {
		int dataver = 0;
		String sql = "SELECT dataver FROM drawdataver where guid=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { guid });
			if (cursor.moveToFirst()) {
				dataver = cursor.getInt(cursor.getColumnIndex("dataver"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return dataver;
	}

	/**
	 * Both deletes run outside a transaction, and the returned count is the one from the
	 * drawdataver delete.
	 */
	@Override
	public int deleteAllByGuid(String guid) {
		int result = 0;

		try {
			result = db.delete("pagedata", "guid=?", new String[] { guid });
			result = db.delete("drawdataver", "guid=?", new String[] { guid });

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns true when the combined number of rows removed from the two tables is above zero.
	 */
	@Override
	public boolean deleteCacheByGuid(String guid) {

		int result = 0;

		try {
			db.beginTransaction();

			result = db.delete("pagedata", "guid=?", new String[] { guid });
			result += db.delete("drawdataver", "guid=?", new String[] { guid });

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.endTransaction();
			}
		}

		return (result > 0);
	}

	@Override
	public List<CacheInfo> getCacheInfo() {
		List<CacheInfo> cache = new ArrayList<CacheInfo>();

		String sql = "SELECT guid,count(guid) as bcount,sum(length(mapping)+length(frame)+length(description)) as bsize from pagedata group by guid";

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				do {
					CacheInfo pd = new CacheInfo();
					pd.guid = cursor.getString(cursor.getColumnIndex("guid"));
					pd.count = cursor.getInt(cursor.getColumnIndex("bcount"));
					pd.bsize = cursor.getInt(cursor.getColumnIndex("bsize"));
					cache.add(pd);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			cache = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return cache;
	}

	/**
	 * Uses the SparseIntArray as a sorted set, mapping each pagecount to itself, so duplicate page
	 * numbers collapse into one key.
	 */
	@Override
	public SparseIntArray getPageCount(String guid) {

		SparseIntArray list = new SparseIntArray();

		String sql = "SELECT pagecount FROM pagedata WHERE guid=? order by pagecount";

		Cursor cursor = null;

		try {

			cursor = db.rawQuery(sql, new String[] { guid });

			if (cursor.moveToFirst()) {
				do {
					int pgCout = cursor.getInt(cursor.getColumnIndex("pagecount"));

					list.put(pgCout, pgCout);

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

	@Override
	public CacheInfo getCacheInfoByGuid(String guid) {
		CacheInfo ci = null;

		// Without GROUP BY this aggregate returns one row even when no page matches, with a null
		// guid. The null-or-zero check below turns that case into a null result.
		String sql = "SELECT guid,count(guid) as bcount,sum(length(mapping)+length(frame)+length(description)) as bsize from pagedata WHERE guid=?";

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, new String[] { guid });

			if (cursor.moveToFirst()) {

				ci = new CacheInfo();
				ci.guid = cursor.getString(cursor.getColumnIndex("guid"));
				ci.count = cursor.getInt(cursor.getColumnIndex("bcount"));
				ci.bsize = cursor.getInt(cursor.getColumnIndex("bsize"));
				if (ci.guid == null || ci.bsize == 0) {
					ci = null;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ci;
	}

	/**
	 * Counts the pagedata rows for guid rather than taking a maximum pagecount, and returns 0 on
	 * failure.
	 */
	@Override
	public int findMaxPageCountByGuid(String guid) {

		int result = 0;

		String sql = "SELECT  count(*) as maxcount from pagedata WHERE guid=?";

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, new String[] { guid });

			if (cursor.moveToFirst())
				result = cursor.getInt(cursor.getColumnIndex("maxcount"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

}

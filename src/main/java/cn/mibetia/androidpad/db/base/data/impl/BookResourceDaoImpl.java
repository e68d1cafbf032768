/*
 * Reads and deletes rows of the bookresource table by guid, and summarizes that table per guid for
 * cache reporting. Every method catches any exception, prints its stack trace and falls back to a
 * default: null, 0, an empty or partly filled list, or no deletion. A caller therefore cannot tell
 * a failed query from a missing row. Cursors are closed in finally blocks. The db handle comes
 * from BookDBDaoSupport.
 */
package cn.mibetia.androidpad.db.base.data.impl;

import android.database.Cursor;

import cn.mibetia.androidpad.db.base.BookDBDaoSupport;
import cn.mibetia.androidpad.db.base.data.BookResourceDao;
import cn.mibetia.androidpad.db.bean.BookResource;
import cn.mibetia.androidpad.db.bean.CacheInfo;

import java.util.ArrayList;
import java.util.List;

public class BookResourceDaoImpl extends BookDBDaoSupport<BookResource>
		implements BookResourceDao {

	@Override
	public BookResource findBookResourceByGuid(final String guid) {
		Cursor cursor = null;
		BookResource pd = null;
		try {
			final String sql = "SELECT readbase,catalog,brief,dataver FROM bookresource WHERE guid=?";
			cursor = db.rawQuery(sql, new String[] { guid });
			// Only the first matching row is read, and when no row matches the method returns
			// null.
			if (cursor.moveToFirst()) {
				pd = new BookResource();
				pd.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
				pd.setReadbase(cursor.getString(cursor
						.getColumnIndex("readbase")));
				pd.setCatalog(cursor.getString(cursor.getColumnIndex("catalog")));
				pd.setDataver(cursor.getInt(cursor.getColumnIndex("dataver")));
				// guid is not among the selected columns, so the argument is copied into the
				// result.
				pd.setGuid(guid);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pd;
	}

	@Override
	public int findDataverByGuid(final String guid) {
		int ret = 0;
		Cursor cursor = null;
		try {
			final String sql = "SELECT dataver FROM bookresource WHERE guid=?";
			cursor = db.rawQuery(sql, new String[] { guid });
			// A missing row gives 0, the same value that is returned after an exception.
			if (cursor.moveToFirst()) {
				ret = cursor.getInt(cursor.getColumnIndex("dataver"));
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	@Override
	public void delete(final String guid) {
		try {
			// Every row with this guid is removed, and the affected-row count returned by delete
			// is ignored, the same as in deleteAllByGuid.
			db.delete("bookresource", "guid=?",
					new String[] { guid });
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deleteAllByGuid(final String guid) {
		try {
			db.delete("bookresource", "guid=?", new String[] { guid });
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<CacheInfo> getCacheInfo() {
		Cursor cursor = null;
		final List<CacheInfo> list = new ArrayList<CacheInfo>();
		try {
			// Rows are grouped by guid, with bcount the row count and bsize the summed string
			// lengths of the listed columns. For example, two rows whose lengths total 40 and 60
			// give bcount 2 and bsize 100. In SQLite a NULL in any of those columns makes that
			// row's term NULL, which sum() skips.
			final String sql = "SELECT guid,count(guid) as bcount,sum(length(guid)+length(dataver)+length(readbase)+length(brief)+length(extend)) as bsize from bookresource group by guid;";
			cursor = db.rawQuery(sql, null);
			// An empty table yields an empty list, not null.
			if (cursor.moveToFirst()) {
				do {
					final CacheInfo pd = new CacheInfo();
					pd.guid = cursor.getString(cursor.getColumnIndex("guid"));
					pd.count = cursor.getInt(cursor.getColumnIndex("bcount"));
					pd.bsize = cursor.getInt(cursor.getColumnIndex("bsize"));
					list.add(pd);
				} while (cursor.moveToNext());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}

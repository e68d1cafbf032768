/*
 * Caches font blobs in the font table, keyed by fontid, through an SQLCipher database. The three
 * insert overloads share one pattern: begin a transaction, compile a two-column INSERT once, bind
 * and execute it per font, mark the transaction successful even if single rows failed, then close
 * the statement and end the transaction only if db is still open. The readers look up one blob,
 * load every fontid into a caller's set, or count rows.
 */
package cn.mibetia.androidpad.db.base.draw.impl;

import android.database.Cursor;

import cn.mibetia.androidpad.db.base.DrawDBDaoSupport;
import cn.mibetia.androidpad.db.base.draw.FontTypeDao;
import cn.mibetia.androidpad.db.bean.FontType;
import cn.mibetia.androidpad.log.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import net.sqlcipher.database.SQLiteConstraintException;
import net.sqlcipher.database.SQLiteStatement;

public class FontTypeDaoImpl extends DrawDBDaoSupport<FontType> implements FontTypeDao {

	private static final String TAG = "FontTypeDaoImpl";

	/**
	 * A row whose bind or insert throws is logged and skipped, and the others still commit. The
	 * return is the row id of the last successful insert, or -1 if none succeeded.
	 */
	@Override
	public long insert(List<FontType> pageFont) {
		long result = -1;
		SQLiteStatement stat = null;
		try {
			db.beginTransaction();

			stat = db.compileStatement("INSERT INTO font VALUES(?,?)");

			for (FontType m : pageFont) {

				try {
					stat.clearBindings();
					stat.bindLong(1, m.fontid);
					stat.bindBlob(2, m.font);

					result = stat.executeInsert();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stat != null) {
				stat.close();
			}
			if (null != db && db.isOpen()) {
				db.endTransaction();
			}
		}

		return result;
	}

	@Override
	public long insert(ConcurrentSkipListMap<Integer, FontType> pageFont) {
		long result = -1;
		SQLiteStatement stat = null;
		try {
			db.beginTransaction();

			stat = db.compileStatement("INSERT INTO font VALUES(?,?)");

			// Takes the first entry len times, draining the map in ascending key order. Entries
			// added after size() wait for a later call, and an entry whose insert throws is
			// removed as well, so it is not picked again.
			int len = pageFont.size();
			for (int i = 0; i < len; i++) {

				try {

					Map.Entry<Integer, FontType> entry = pageFont.pollFirstEntry();
					if (entry != null) {
						FontType m = entry.getValue();
						Integer key = entry.getKey();

						stat.clearBindings();
						stat.bindLong(1, key);
						stat.bindBlob(2, m.font);

						result = stat.executeInsert();
						// The poll already took this entry; this also drops any value put again
						// under the same key in the meantime.
						pageFont.remove(key);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stat != null) {
				stat.close();
			}
			if (null != db && db.isOpen()) {
				try {
					db.endTransaction();
				} catch (Exception e) {

				}
			}
		}

		return result;
	}

	/**
	 * Inserts a single font. A SQLiteConstraintException from the insert is swallowed without
	 * logging, which leaves result at -1, and the transaction still commits.
	 */
	@Override
	public long insert(int dataIdx, byte[] font) {
		long result = -1;
		SQLiteStatement stat = null;
		try {
			db.beginTransaction();

			stat = db.compileStatement("INSERT INTO font VALUES(?,?)");

			try {
				stat.clearBindings();
				stat.bindLong(1, dataIdx);
				stat.bindBlob(2, font);

				try {
					result = stat.executeInsert();
				} catch (SQLiteConstraintException e) {
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stat != null) {
				stat.close();
			}
			if (null != db && db.isOpen()) {
				db.endTransaction();
			}
		}

		return result;
	}

	/**
	 * When no row matches, this still returns a FontType with fontid set and font left as the
	 * class default; it returns null only if the query threw.
	 */
	@Override
	public FontType findFontByFontId(int dataIdx) {
		FontType item = null;
		String sql = "SELECT font FROM font WHERE fontid=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { String.valueOf(dataIdx) });
			item = new FontType();
			if (cursor.moveToFirst()) {
				item.font = cursor.getBlob(cursor.getColumnIndex("font"));
			}
			item.fontid = dataIdx;
		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return item;
	}

	/**
	 * Adds every stored fontid to the caller's set without clearing it first, so existing ids
	 * stay. It then logs the elapsed milliseconds and the resulting set size.
	 */
	@Override
	public void findAll(HashSet<Integer> fontIdOfPageCache) {

		long time = System.currentTimeMillis();

		Cursor cursor = null;
		try {

			String sql = "SELECT fontid FROM font";

			cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				do {
					fontIdOfPageCache.add(cursor.getInt(cursor.getColumnIndex("fontid")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		time = System.currentTimeMillis() - time;
		Logger.i(TAG, "init fontid cache" + time + ":" + fontIdOfPageCache.size());

	}

	/**
	 * Returns the number of font rows, read as an int, or 0 on failure.
	 */
	@Override
	public long getCount() {

		long result = 0;

		String sql = "SELECT count(fontid) as fontidsum FROM font";

		Cursor cursor = null;

		try {

			cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst())
				result = cursor.getInt(cursor.getColumnIndex("fontidsum"));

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

/*
 * Stores and reads shstm rows, each an integer sharid with a sharing blob, through the db handle
 * inherited from DrawDBDaoSupport. Inserts write one row or a batch. findShstmById reads one blob,
 * findAllSharIds and findAll collect the ids, and getCount counts the rows. Each method catches
 * its exceptions and prints them, returning its starting value or whatever it had gathered so far
 * instead of throwing.
 */
package cn.mibetia.androidpad.db.base.draw.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.db.base.DrawDBDaoSupport;
import cn.mibetia.androidpad.db.base.draw.ShstmDao;
import cn.mibetia.androidpad.db.bean.Shstm;
import cn.mibetia.androidpad.log.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteStatement;

/**
 * 共享流（shstm 表）
 */
public class ShstmDaoImpl extends DrawDBDaoSupport<Shstm> implements ShstmDao {

	private static final String TAG = "ShstmDaoImpl";

	@Override
	public long insert(Shstm m) {
		// This stays 0 only if building or running the insert throws.
		long result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("sharid", m.sharid);
			values.put("sharing", m.sharing);
			result = db.insert("shstm", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public long insert(List<Shstm> list) {
		// This holds the last value executeInsert returned. It stays -1 for an empty list or when
		// every row throws; with three rows where only the third throws, the second row's value is
		// returned.
		long result = -1;
		SQLiteStatement stat = null;
		try {
			db.beginTransaction();
			// The statement is compiled once and re-bound for each row. VALUES(?,?) fills the
			// table's columns in their declared order, so that order must be sharid, then sharing.
			stat = db.compileStatement("INSERT INTO shstm VALUES(?,?)");
			for (Shstm m : list) {
				// A failing row is printed and skipped, so setTransactionSuccessful below still
				// commits the rows that succeeded.
				try {
					stat.clearBindings();
					stat.bindLong(1, m.sharid);
					stat.bindBlob(2, m.sharing);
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
			// Ending without setTransactionSuccessful rolls the batch back, for example when
			// compileStatement throws.
			if (null != db && db.isOpen()) {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Returns null when no row has this id or the query fails.
	 */
	@Override
	public Shstm findShstmById(int id) {
		Shstm item = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT sharing FROM shstm WHERE sharid=?", new String[] { String.valueOf(id) });
			// When sharid repeats, only the first matching row is read.
			if (cursor.moveToFirst()) {
				item = new Shstm();
				item.sharid = id;
				item.sharing = cursor.getBlob(cursor.getColumnIndex("sharing"));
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
	public void findAll(HashSet<Integer> ids) {
		long time = System.currentTimeMillis();
		// The ids are added to the caller's set, so ids already in it are kept. The log gives the
		// elapsed milliseconds and the set's new size.
		ids.addAll(findAllSharIds());
		time = System.currentTimeMillis() - time;
		Logger.i(TAG, "init sharid cache" + time + ":" + ids.size());
	}

	@Override
	public Set<Integer> findAllSharIds() {
		Set<Integer> ids = new HashSet<Integer>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT sharid FROM shstm", null);
			while (cursor.moveToNext()) {
				ids.add(cursor.getInt(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ids;
	}

	@Override
	public long getCount() {
		long result = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT count(sharid) FROM shstm", null);
			// count(sharid) leaves out rows whose sharid is null.
			if (cursor.moveToFirst())
				result = cursor.getLong(0);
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

/*
 * Keeps one font-settings blob per integer id in the fontset table: insert replaces any earlier
 * row for the id, and findSet reads it back.
 */
package cn.mibetia.androidpad.db.base.draw.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.db.base.DrawDBDaoSupport;
import cn.mibetia.androidpad.db.base.draw.FontSetDao;
import cn.mibetia.androidpad.db.bean.FontType;

public class FontSetDaoImpl extends DrawDBDaoSupport<FontType> implements
		FontSetDao {

	/**
	 * Deleting before inserting makes this act as a replace for the id, though the two steps are
	 * not in a transaction.
	 */
	@Override
	public int insert(int id, byte[] blob) {
		long result = 0L;

		try {

			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("fontset", blob);

			db.delete("fontset", "id=?", new String[] { String.valueOf(id) });
			result = db.insert("fontset", null, cv);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The long row id is narrowed to int; it stays 0 if an exception comes before the insert
		// finishes.
		return (int) result;
	}

	@Override
	public byte[] findSet(int id) {
		byte[] blob = null;

		String sql = "SELECT fontset FROM fontset WHERE id=?";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor.moveToFirst()) {
				blob = cursor.getBlob(cursor.getColumnIndex("fontset"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return blob;
	}

}

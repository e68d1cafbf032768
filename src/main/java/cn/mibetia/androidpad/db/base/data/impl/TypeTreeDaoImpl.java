/*
 * Manages the typetree table, which this code handles as a single entry: delete clears every row,
 * and both readers take only the first row returned. Exceptions are printed and turn into null
 * results.
 */
package cn.mibetia.androidpad.db.base.data.impl;

import android.database.Cursor;

import cn.mibetia.androidpad.db.base.BookDBDaoSupport;
import cn.mibetia.androidpad.db.base.data.TypeTreeDao;
import cn.mibetia.androidpad.db.bean.TypeTree;

public class TypeTreeDaoImpl<M> extends BookDBDaoSupport<TypeTree> implements TypeTreeDao {

	@Override
	public void delete() {
		try {
			// A null where clause removes every row in the table.
			db.delete(getTableName(), null, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public TypeTree findTypeTree() {
		Cursor cursor = null;
		TypeTree pd = null;
		try {
			// The query has no ORDER BY, so if several rows exist, SQLite decides which one comes
			// first.
			cursor = db.rawQuery("SELECT * FROM typetree", null);
			if (cursor.moveToFirst()) {
				pd = new TypeTree();
				pd.setTypetree(cursor.getString(cursor.getColumnIndex("typetree")));
				pd.setTypedataver(cursor.getString(cursor.getColumnIndex("typedataver")));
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
	public String getTypeDataVer() {
		String ret = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT typedataver FROM typetree", null);
			if (cursor.moveToFirst()) {
				ret = cursor.getString(cursor.getColumnIndex("typedataver"));
			}
			cursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
			ret = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
}

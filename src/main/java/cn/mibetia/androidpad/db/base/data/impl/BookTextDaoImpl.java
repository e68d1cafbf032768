/*
 * Loads and stores a book's text, together with its page-offset blob, in the booktext table keyed
 * by guid. Errors are printed instead of thrown, so a failed lookup returns null.
 */
package cn.mibetia.androidpad.db.base.data.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.db.base.BookDBDaoSupport;
import cn.mibetia.androidpad.db.base.data.BookTextDao;
import cn.mibetia.androidpad.db.bean.BookText;

public class BookTextDaoImpl extends BookDBDaoSupport<BookText> implements BookTextDao {
	private static final String TAG = BookTextDaoImpl.class.getName();

	@Override
	public BookText findTextByGuid(final String guid) {
		Cursor cursor = null;
		BookText pd = null;
		try {
			final String sql = "SELECT booktext,pageoffsets FROM booktext WHERE guid=?";
			cursor = db.rawQuery(sql, new String[] { guid });
			// Only the first matching row is read, and when nothing matches the method returns
			// null.
			if (cursor.moveToFirst()) {
				pd = new BookText();
				pd.booktext = cursor.getString(cursor.getColumnIndex("booktext"));
				pd.pageoffsets = cursor.getBlob(cursor.getColumnIndex("pageoffsets"));
				pd.guid = guid;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			// a partially read entry is not returned
			pd = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pd;
	}

	@Override
	public long insert(final BookText pd) {
		long ret = 0;
		try {
			final ContentValues values = new ContentValues();
			values.put("guid", pd.guid);
			values.put("booktext", pd.booktext);
			values.put("pageoffsets", pd.pageoffsets);
			// SQLiteDatabase.insert returns the new row id, or -1 when SQLite rejects the row. The
			// initial 0 is kept only if an exception was thrown.
			ret = db.insert(getTableName(), null, values);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}

/*
 * Reads and writes rows of the bookdata table through the db handle from BookDBDaoSupport, and
 * uses SQLCipher compiled statements for the batch insert. Each method opens its own cursor or
 * statement and closes it in a finally block. Errors are printed rather than thrown, and the
 * caller sees null, 0, -1, or an empty or partial list instead. The single-row insert checks for
 * an existing guid under a class-wide lock. The batch insert and the multi-guid lookup each run
 * their loops inside one transaction that is ended in finally.
 */
package cn.mibetia.androidpad.db.base.data.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.db.base.BookDBDaoSupport;
import cn.mibetia.androidpad.db.base.data.BookDataDao;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.CacheInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteStatement;

/**
 * <p>
 * 图书数据操作接口实现
 * </p>
 */
public class BookDataDaoImpl extends BookDBDaoSupport<BookData> implements BookDataDao {

    private final static String TAG = BookDataDaoImpl.class.getName();

    /**
     * Builds a guid-to-name map from every bookdata row. If a guid repeats, the name from the last
     * row read wins. An empty table gives an empty map, and any failure gives null.
     */
    @Override
    public Map<String, String> findAllBookName() {
        Cursor cursor = null;
        try {
            String sql = "SELECT guid,name FROM bookdata";
            cursor = db.rawQuery(sql, null);
            Map<String, String> names = new HashMap<String, String>();
            if (cursor.moveToFirst()) {
                do {
                    String guid = cursor.getString(cursor.getColumnIndex("guid"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    names.put(guid, name);
                } while (cursor.moveToNext());
            }
            return names;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads dataver as text from the first row with this guid. It returns null both when no row
     * matches and when the query fails, so a caller cannot tell these two cases apart.
     */
    public String findDataverByGuid(String guid) {
        Cursor cursor = null;
        try {
            String sql = "SELECT dataver FROM bookdata where guid=?";
            cursor = db.rawQuery(sql, new String[]{guid});
            String dataver = null;
            if (cursor.moveToFirst()) {
                dataver = cursor.getString(cursor.getColumnIndex("dataver"));
            }
            return dataver;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Inserts one book unless a row with the same guid already exists. In that case it returns 1
     * without writing anything.
     */
    @Override
    public long insert(BookData bd) {
        // The lock is on the class object, so the existence check and the insert cannot interleave
        // with another thread's call to this method, even across different instances.
        synchronized (BookDataDaoImpl.class) {
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM bookdata where guid=?";
                cursor = db.rawQuery(sql, new String[]{bd.getGuid()});
                if (cursor.moveToFirst()) {
                    // An existing guid short-circuits here, and the finally block still closes the
                    // lookup cursor.
                    return 1;
                }
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("authors", bd.getAuthors());
                values.put("guid", bd.getGuid());
                values.put("name", bd.getName());
                values.put("press", bd.getPress());
                values.put("onlinetime", bd.getOnlinetime());
                values.put("pagecount", bd.getPagecount());
                values.put("presstime", bd.getPresstime());
                values.put("wordcount", bd.getWordcount());
                values.put("bonline", bd.isBonline());
                values.put("dataver", bd.getDataver());
                values.put("typeid", bd.getTypeid());
                values.put("datasize", bd.getDatasize());

                // Returns the new row id, or -1 if the database rejects the row without throwing.
                return db.insert("bookdata", "", values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // This line is reached only after an exception, so 0 signals failure, which differs
            // from the 1 returned for an existing guid.
            return 0;
        }
    }

    @Override
    public BookData findBookDataByGuid(String guid) {
        Cursor cursor = null;
        try {
            String sql = "SELECT authors,dataver,guid,name,onlinetime,pagecount,press,wordcount,presstime,datasize FROM bookdata WHERE guid=?";
            cursor = db.rawQuery(sql, new String[]{guid});
            BookData bd = null;
            if (cursor.moveToFirst()) {
                bd = new BookData();
                bd.setAuthors(cursor.getString(cursor.getColumnIndex("authors")));
                bd.setDataver(cursor.getInt(cursor.getColumnIndex("dataver")));
                bd.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                bd.setName(cursor.getString(cursor.getColumnIndex("name")));
                bd.setOnlinetime(cursor.getInt(cursor.getColumnIndex("onlinetime")));
                bd.setPagecount(cursor.getInt(cursor.getColumnIndex("pagecount")));
                bd.setPress(cursor.getString(cursor.getColumnIndex("press")));
                bd.setWordcount(cursor.getInt(cursor.getColumnIndex("wordcount")));
                bd.setPresstime(cursor.getInt(cursor.getColumnIndex("presstime")));
                bd.setDatasize(cursor.getInt(cursor.getColumnIndex("datasize")));
            }
            return bd;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public List<BookData> findBookDataByGuid(List<String> guid) {
        Cursor cursor = null;
        List<BookData> bdmap = new ArrayList<BookData>();
        try {
            String sql = "SELECT authors,dataver,guid,name,onlinetime,pagecount,press,wordcount,presstime,datasize FROM bookdata WHERE guid=?";
            db.beginTransaction();
            for (int i = 0; i < guid.size(); i++) {
                String g = guid.get(i);
                // A new query runs for each guid, because the previous pass closes its cursor and
                // sets it to null at the end of the loop.
                if (cursor == null) {
                    cursor = db.rawQuery(sql, new String[]{g});
                }
                BookData bd = null;
                if (cursor.moveToFirst()) {
                    bd = new BookData();
                    bd.setAuthors(cursor.getString(cursor.getColumnIndex("authors")));
                    bd.setDataver(cursor.getInt(cursor.getColumnIndex("dataver")));
                    bd.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                    bd.setName(cursor.getString(cursor.getColumnIndex("name")));
                    bd.setOnlinetime(cursor.getInt(cursor.getColumnIndex("onlinetime")));
                    bd.setPagecount(cursor.getInt(cursor.getColumnIndex("pagecount")));
                    bd.setPress(cursor.getString(cursor.getColumnIndex("press")));
                    bd.setWordcount(cursor.getInt(cursor.getColumnIndex("wordcount")));
                    bd.setPresstime(cursor.getInt(cursor.getColumnIndex("presstime")));
                    bd.setDatasize(cursor.getInt(cursor.getColumnIndex("datasize")));
                    bdmap.add(bd);
                }
                // Setting the cursor to null after closing it lets the next pass open a fresh
                // query and stops the finally block from closing it a second time.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
            db.setTransactionSuccessful();
            return bdmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // endTransaction runs even after an exception. If setTransactionSuccessful was never
            // reached, the transaction is rolled back instead of committed.
            if (db != null) {
                db.endTransaction();
            }
        }
        return bdmap;
    }

    @Override
    public void deleteAllByGuid(String guid) {
        try {
            db.delete("bookdata", "guid=?", new String[]{guid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long insert(List<BookData> list) {
        long insert = -1;
        SQLiteStatement stmt = null;
        try {
            db.beginTransaction();
            // Values bind by position, so the order below must match the column list in the statement.
            stmt = db.compileStatement("INSERT INTO bookdata (guid,dataver,pagecount,wordcount,presstime,onlinetime,typeid,bonline,name,authors,press,datasize) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
            for (BookData bd : list) {
                try {
                    // Clears the previous book's values so that nothing carries over into this
                    // row.
                    stmt.clearBindings();
                    stmt.bindString(1, bd.getGuid());
                    stmt.bindLong(2, bd.getDataver());
                    stmt.bindLong(3, bd.getPagecount());
                    stmt.bindLong(4, bd.getWordcount());
                    stmt.bindLong(5, bd.getPresstime());
                    stmt.bindLong(6, bd.getOnlinetime());
                    stmt.bindLong(7, bd.getTypeid());
                    // The boolean is stored as 1 or 0, because SQLite has no boolean column type.
                    stmt.bindLong(8, bd.isBonline() ? 1 : 0);
                    stmt.bindString(9, bd.getName());
                    stmt.bindString(10, bd.getAuthors());
                    stmt.bindString(11, bd.getPress());
                    stmt.bindLong(12, bd.getDatasize());
                    // Each successful insert overwrites this value, so only the last row id is
                    // kept.
                    insert = stmt.executeInsert();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
            return insert;
        } catch (Exception e) {
            e.printStackTrace();
            return insert;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            // endTransaction runs only while the database is open. It commits only if
            // setTransactionSuccessful was reached, and rolls back otherwise.
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
    }

    @Override
    public List<CacheInfo> getCacheInfo() {
        Cursor cursor = null;
        List<CacheInfo> list = new ArrayList<CacheInfo>();
        try {
            String sql = "SELECT guid,count(guid) as bcount,sum(length(guid)+length(dataver)+length(pagecount)+length(wordcount)+length(price)+length(presstime)+length(onlinetime)+length(hwprice)+length(typeid)+length(bonline)+length(bpaper)+length(name)+length(authors)+length(press)+length(src)) as bsize from bookdata group by guid";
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

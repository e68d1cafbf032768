/*
 * Keeps the user's tag rows (id, name, orderidx, keyed by localid) in the user database through
 * the inherited db handle. A batch insert runs in one transaction, single-row updates and deletes
 * are keyed on localid, and finders read rows back as UserTag objects. modifyTagOrder chains the
 * order update with findTagByLocalId to renumber tags from a list and report their ids. Read
 * methods print exceptions and return a default; the write-by-localid methods let them propagate.
 */
package cn.mibetia.androidpad.db.base.user.impl;

import android.content.ContentValues;

import cn.mibetia.androidpad.db.base.UserDBDaoSupport;
import cn.mibetia.androidpad.db.base.user.UserTagDao;
import cn.mibetia.androidpad.db.bean.UserTag;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class UserTagDaoImpl extends UserDBDaoSupport<UserTag> implements
		UserTagDao {

	private final static String TAG = "UserDataverDao";

	public UserTagDaoImpl() {

	}

	/**
	 * Binds only id, name and orderidx, leaving localid to the table; a failing row is printed and
	 * skipped, and the return is the row id of the last successful insert, -1 if none.
	 * endTransaction is called only while the database is still open.
	 */
	@Override
	public long insertList(List<UserTag> mUserTaglist) {
		long count = -1l;
		SQLiteStatement stmt = null;
		try {
			db.beginTransaction();
			String SQL = "INSERT INTO usertag(id,name,orderidx)"
					+ " VALUES(?,?,?)";
			stmt = db.compileStatement(SQL);
			for (UserTag userTag : mUserTaglist) {
				try {
					stmt.clearBindings();
					stmt.bindLong(1, userTag.getId());
					stmt.bindString(2, userTag.getName());
					stmt.bindLong(3, userTag.getOrderidx());
					count = stmt.executeInsert();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (db != null && db.isOpen()) {
				db.endTransaction();
			}
		}
		return count;
	}

	/**
	 * Reads the largest localid from the table named by getTableName(); 0 when no row comes back
	 * or the query throws.
	 */
	@Override
	public int findLastTagLocalId() {
		int result = 0;
		String keyWord = "select Max(localid) as maxName from   "
				+ getTableName();
		Cursor mCursor = null;
		try {
			mCursor = db.rawQuery(keyWord, null);
			if (mCursor.moveToFirst()) {
				result = mCursor.getInt(mCursor.getColumnIndex("maxName"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return result;
	}

	/**
	 * This and the two modify methods below do not catch exceptions and return the number of rows
	 * affected.
	 */
	public int deleteByLocalId(String localid){
		return db.delete(getTableName(), "localid=?",
				new String[] { localid });
	}

	public int modifyNameByLocalId(String name, String localid) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		return db.update(getTableName(), cv, "localid=?",
				new String[] { localid });
	}


	public int modifyOrderByLocalId(int orderidx, String localid){
		ContentValues cv = new ContentValues();
		cv.put("orderidx", orderidx);
		return db.update(getTableName(), cv, "localid=?",
				new String[] { localid });
	}

	/**
	 * The list position becomes the new orderidx: for [7, 3, 9], localid 7 gets 0, 3 gets 1 and 9
	 * gets 2, and the result holds those tags' ids in the same order. Each update runs on its own
	 * rather than in one transaction, and a localid with no row adds nothing, so the result can be
	 * shorter than the input.
	 */
	public List<Integer> modifyTagOrder(List<Integer> localIDList){
		
		List<Integer> tagIDList = new ArrayList<Integer>(); 
		
		for (int i = 0; i < localIDList.size(); i++) {

			String localID = String.valueOf(localIDList.get(i));
			modifyOrderByLocalId(i, localID);
			
			UserTag tag = findTagByLocalId(localID);
			if (tag != null) {
				tagIDList.add(tag.getId());
			}
		}
		return tagIDList;
	}
	
	/**
	 * Returns the first row matching localid as a UserTag, or null when none matches or the query
	 * throws.
	 */
	public UserTag findTagByLocalId(String localid) {
		Cursor mCursor = null;
		UserTag userTag = null;
		try {
			String SQL = "SELECT * FROM " + getTableName() + " WHERE localid=?";
			mCursor = db.rawQuery(SQL, new String[] { localid });
			if (mCursor.moveToFirst()) {
				userTag = new UserTag();
				userTag.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
				userTag.setLocalid(mCursor.getInt(mCursor
						.getColumnIndex("localid")));
				userTag.setName(mCursor.getString(mCursor.getColumnIndex("name")));
				userTag.setOrderidx(mCursor.getInt(mCursor
						.getColumnIndex("orderidx")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return userTag;
	}

	/**
	 * Same mapping as findTagByLocalId, but keyed on id.
	 */
	public UserTag findTagById(int id) {
		Cursor mCursor = null;
		UserTag userTag = null;
		try {
			String SQL = "SELECT * FROM " + getTableName() + " WHERE id=?";
			mCursor = db.rawQuery(SQL, new String[] { String.valueOf(id) });
			if (mCursor.moveToFirst()) {
				userTag = new UserTag();
				userTag.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
				userTag.setLocalid(mCursor.getInt(mCursor
						.getColumnIndex("localid")));
				userTag.setName(mCursor.getString(mCursor.getColumnIndex("name")));
				userTag.setOrderidx(mCursor.getInt(mCursor
						.getColumnIndex("orderidx")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return userTag;
	}

	/**
	 * Synchronized on this instance; rows come back ordered by orderidx and are built through the
	 * inherited getInstance and fillField. The cursor starts before the first row, so moveToNext
	 * alone visits each row, and because the list is created before the query, an error yields an
	 * empty list, never null.
	 */
	@Override
	public synchronized ArrayList<UserTag> findAll() {
		Cursor mCursor = null;
		ArrayList<UserTag> result = new ArrayList<UserTag>();
		try {
			String SQL = "SELECT * FROM usertag ORDER BY orderidx";
			mCursor = db.rawQuery(SQL, null);
			if (mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					UserTag userTag = this.getInstance();
					fillField(mCursor, userTag);
					result.add(userTag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return result;
	}

	
	
}

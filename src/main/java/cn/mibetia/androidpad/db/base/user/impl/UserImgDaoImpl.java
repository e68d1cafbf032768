/*
 * Stores image blobs in the userimg table keyed by shelfno, each with a dataver and the time it
 * was inserted. Callers read a row back with findByShelfno, fetch only its version with
 * findDataverByShelfno, and get the total stored byte size from getCacheInfo. insert and update
 * are synchronized on the DAO instance. Errors are printed and become 0, null or an empty list.
 */
package cn.mibetia.androidpad.db.base.user.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.db.base.UserDBDaoSupport;
import cn.mibetia.androidpad.db.base.user.UserImgDao;
import cn.mibetia.androidpad.db.bean.CacheInfo;
import cn.mibetia.androidpad.db.bean.UserImg;

import java.util.ArrayList;
import java.util.List;

public class UserImgDaoImpl extends UserDBDaoSupport<UserImg> implements UserImgDao {
	
	
	public UserImgDaoImpl(){
	}

	/**
	 * Records the insert time in whole seconds, so 5000 ms since the epoch is stored as 5. Returns
	 * the new row id, or 0 if an exception was caught.
	 */
	public synchronized long insert(UserImg m) {
		long result = 0;
		try{
			
			ContentValues cv = new ContentValues();
			cv.put("shelfno",m.shelfno);
			cv.put("bm", m.bm);
			cv.put("dataver", m.dataver);
			cv.put("currenttime", (int) (System.currentTimeMillis()/1000));
			result = db.insert(getTableName(), null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public synchronized  int update(UserImg m){
		int result = 0;
		try{
			
			ContentValues cv = new ContentValues();
			cv.put("shelfno",m.shelfno);
			cv.put("bm", m.bm);
			cv.put("dataver", m.dataver);
			// currenttime is not included here, so it keeps the value set by insert.
			result = db.update(getTableName(), cv, "shelfno=?", new String[]{m.shelfno});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public UserImg findByShelfno(String shelfno) {
		Cursor cursor = null;
		UserImg bm = null;
		try {
			String sql = "SELECT shelfno,bm, dataver,currenttime  FROM userimg WHERE shelfno=?";
			cursor = db.rawQuery(sql, new String[] { shelfno });
			if (cursor.moveToFirst()) {
				bm = new UserImg();
				bm.bm = (cursor.getBlob(cursor.getColumnIndex("bm")));
				bm.shelfno = cursor.getString(cursor.getColumnIndex("shelfno"));
				bm.dataver = cursor.getInt(cursor.getColumnIndex("dataver"));
				bm.currenttime = cursor.getInt(cursor.getColumnIndex("currenttime"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return bm;
	}

	@Override
	public int deleteByshelfno(String shelfno) {
		int result = 0;
		try{
			result = db.delete(getTableName(), "shelfno=?", new String[]{shelfno});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		
	}
	@Override
	public int findDataverByShelfno(String shelfno) {
        Cursor cursor = null;
		// Zero is returned for a missing shelfno, for a failed query, and for a stored version of
		// 0.
		int result = 0;
		try {
			String sql = "SELECT dataver FROM userimg WHERE shelfno=?";
			cursor = db.rawQuery(sql, new String[] { shelfno });
			if (cursor.moveToFirst()) {
				result =  (cursor.getInt(cursor.getColumnIndex("dataver")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public List<CacheInfo> getCacheInfo() {
        Cursor cursor= null ;
        List<CacheInfo> list = new ArrayList<CacheInfo>();
		try {
			// total() returns 0.0 rather than NULL for an empty table, and without GROUP BY the
			// query returns exactly one row, so the list holds one CacheInfo unless the query
			// throws.
			String sql = "SELECT total(length(bm)) as bsize from userimg";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					CacheInfo pd = new CacheInfo();
					pd.bsize = cursor.getInt(cursor.getColumnIndex("bsize"));
					list.add(pd);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return list;
	}
	@Override
	public void deleteAll() {
		try{
			// A null WHERE clause deletes every row in userimg.
			db.delete("userimg", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

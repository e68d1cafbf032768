/*
 * Updates userbookver rows matched by guid, either setting one named integer column or writing
 * every field of a UserBookver.
 */
package cn.mibetia.androidpad.db.base.user.impl;

import android.content.ContentValues;

import cn.mibetia.androidpad.db.base.UserDBDaoSupport;
import cn.mibetia.androidpad.db.base.user.UserBookverDao;
import cn.mibetia.androidpad.db.bean.UserBookver;

public class UserBookverDaoImpl extends UserDBDaoSupport<UserBookver> implements UserBookverDao {
	
	private static final String TAG = "UserDataverDao";
	
	public UserBookverDaoImpl(){
	}

	@Override
	public void update(String guid, String culomn,int dataver) {
        ContentValues cv = new ContentValues();  
        cv.put(culomn, dataver);        
		db.update(getTableName(), cv, "guid =? ", new String[]{guid});
	}
	
	/**
	 * Synchronized on this instance. Returns the number of rows changed, or 0 on error.
	 */
	public synchronized int update(UserBookver m){
		int result = 0;
		try{
			
			ContentValues cv = new ContentValues();
			fillContentValues(m, cv);
			result = db.update(getTableName(), cv, "guid =? ", new String[]{m.getGuid()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

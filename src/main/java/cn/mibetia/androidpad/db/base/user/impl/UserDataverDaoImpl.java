/*
 * Updates the userdataver table with no WHERE clause, so each update writes its values to every
 * row.
 */
package cn.mibetia.androidpad.db.base.user.impl;

import android.content.ContentValues;

import cn.mibetia.androidpad.db.base.UserDBDaoSupport;
import cn.mibetia.androidpad.db.base.user.UserDataverDao;
import cn.mibetia.androidpad.db.bean.UserDataver;

public class UserDataverDaoImpl extends UserDBDaoSupport<UserDataver> implements UserDataverDao {
	
	private static final String TAG = "UserDataverDao";
	
	public UserDataverDaoImpl(){
	}

	@Override
	public void update(String culomn,int dataver) {
        ContentValues cv = new ContentValues();  
        cv.put(culomn, dataver);        
		db.update(getTableName(), cv, null, null);
	}
	
	/**
	 * Returns the number of rows overwritten, or 0 if the update throws.
	 */
	public int update(UserDataver m){
		int result = 0;
		try{
			
			ContentValues cv = new ContentValues();
			fillContentValues(m, cv);
			result = db.update(getTableName(), cv, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

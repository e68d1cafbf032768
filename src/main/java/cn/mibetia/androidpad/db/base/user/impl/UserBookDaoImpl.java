/*
 * Reads and writes rows of the userbook table through the inherited db handle, converting each row
 * to a UserBook and back. Lookups by guid or localid return the first matching row or null. List
 * queries return books sorted by ascending orderidx, and two aggregate queries give the smallest
 * orderidx and a count per tag. Each cursor is closed in a finally block, and most methods print
 * exceptions and return null, an empty collection or zero instead of throwing.
 */
package cn.mibetia.androidpad.db.base.user.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.db.base.UserDBDaoSupport;
import cn.mibetia.androidpad.db.base.user.UserBookDao;
import cn.mibetia.androidpad.db.bean.UserBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteStatement;

public class UserBookDaoImpl extends   UserDBDaoSupport<UserBook> implements UserBookDao {
	
	private static final String TAG = "UserDataverDao";
	
	public UserBookDaoImpl(){
	}

	/**
	 * Inserts all books in one transaction and returns the row id of the last successful insert.
	 * It returns -1 if the list is empty, no insert succeeded, or the statement could not be
	 * prepared. A book whose binding or insert throws is skipped while the rest are still
	 * committed. localid is not in the column list.
	 */
	public long insertList(List<UserBook> list){
		long result = -1;
		SQLiteStatement stmt = null;
		try{
			
			db.beginTransaction();
			stmt=db.compileStatement("INSERT INTO userbook(id,guid,tag,time,name,orderidx) VALUES(?,?,?,?,?,?)");
				for(UserBook m : list){
					try{
						// Clears the previous book's values so that each execution binds only this
						// book's fields.
						stmt.clearBindings();
						stmt.bindLong(1, m.getId());
						stmt.bindString(2, m.getGuid());
						stmt.bindLong(3, m.getTag());
						stmt.bindLong(4, m.getTime());
						stmt.bindString(5, m.getName());
						stmt.bindLong(6, m.getOrderidx());
						result = stmt.executeInsert();
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(stmt != null){
					stmt.close();
				}
				// endTransaction is skipped if the database is already closed.
				if(db != null && db.isOpen()){
					db.endTransaction();
				}
			}
		
		return result;
	}


	@Override
	public int delete(String guid) {
        // Deletes every row with this guid and returns how many were removed; errors here
        // propagate to the caller.
        return db.delete("userbook", "guid=?",new String[]{guid});
	}

	@Override
	public UserBook findUserBookByGuid(String guid) {
		Cursor cursor= null ;
		UserBook ub = null;
		try {
			String sql = "SELECT * FROM userbook WHERE guid=?";
			cursor = db.rawQuery(sql, new String[] { guid });
			// Only the first matching row is read; if none match, ub stays null.
			if (cursor.moveToFirst()) {
				ub = new UserBook();
				ub.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
				ub.setId(cursor.getInt(cursor.getColumnIndex("id")));
				ub.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
				ub.setTime(cursor.getInt(cursor.getColumnIndex("time")));
				ub.setName(cursor.getString(cursor.getColumnIndex("name")));
				ub.setOrderidx(cursor.getInt(cursor.getColumnIndex("orderidx")));
				ub.setLocalid(cursor.getInt(cursor.getColumnIndex("localid")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return ub;
	}

	@Override
	public List<UserBook> findUserBookByTAG(String tagId) {
		Cursor cursor= null ;
		List<UserBook> bdmap = new ArrayList<UserBook>();
		try {
			// tagId is bound as text, and no match or an error gives an empty list.
			String sql = "SELECT * FROM userbook WHERE tag=? order by orderidx";
			cursor = db.rawQuery(sql, new String[] { tagId });
			if (cursor.moveToFirst()) {
				do{
					UserBook ub = new UserBook();
					ub.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
					ub.setId(cursor.getInt(cursor.getColumnIndex("id")));
					ub.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
					ub.setTime(cursor.getInt(cursor.getColumnIndex("time")));
					ub.setName(cursor.getString(cursor.getColumnIndex("name")));
					ub.setOrderidx(cursor.getInt(cursor.getColumnIndex("orderidx")));
					ub.setLocalid(cursor.getInt(cursor.getColumnIndex("localid")));
					bdmap.add(ub);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return bdmap;
	}
	
	@Override
	public ArrayList<UserBook> findAll() {
		Cursor cursor= null ;
		ArrayList<UserBook> bdmap = new ArrayList<UserBook>();
		try {
			String sql = "SELECT * FROM userbook  order by orderidx";
			cursor = db.rawQuery(sql, new String[] {});
			if (cursor.moveToFirst()) {
				do{
					UserBook ub = new UserBook();
					ub.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
					ub.setId(cursor.getInt(cursor.getColumnIndex("id")));
					ub.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
					ub.setTime(cursor.getInt(cursor.getColumnIndex("time")));
					ub.setName(cursor.getString(cursor.getColumnIndex("name")));
					ub.setOrderidx(cursor.getInt(cursor.getColumnIndex("orderidx")));
					ub.setLocalid(cursor.getInt(cursor.getColumnIndex("localid")));
					bdmap.add(ub);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return bdmap;
	}



	/**
	 * Same row mapping as findUserBookByGuid, but the match is on localid, which is also the key
	 * update uses.
	 */
	public UserBook findUserBookByLocalId(String id){
		Cursor cursor= null ;
		UserBook ub = null;
		try {
			String sql = "SELECT * FROM userbook WHERE localid=?";
			cursor = db.rawQuery(sql, new String[] { id });
			if (cursor.moveToFirst()) {
				ub = new UserBook();
				ub.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
				ub.setId(cursor.getInt(cursor.getColumnIndex("id")));
				ub.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
				ub.setTime(cursor.getInt(cursor.getColumnIndex("time")));
				ub.setName(cursor.getString(cursor.getColumnIndex("name")));
				ub.setOrderidx(cursor.getInt(cursor.getColumnIndex("orderidx")));
				ub.setLocalid(cursor.getInt(cursor.getColumnIndex("localid")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return ub;
	}

	/**
	 * Overwrites the columns set by fillContentValues on the row whose localid matches m. Returns
	 * the number of rows changed, or 0 if nothing matched or the update threw.
	 */
	public int update(UserBook m){
		int result = 0;
		try{
			
			ContentValues cv = new ContentValues();
			fillContentValues(m, cv);
			result = db.update(getTableName(), cv, "localid =? ", new String[]{m.getLocalid()+""});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public int updateByTagId(int tagId,int newTagId) {
		ContentValues values = new ContentValues();  
        values.put("tag", newTagId+"");       
        return db.update("userbook", values,"tag=?", new String[]{tagId+""});
	}

	@Override
	public int findUserBookMinOrderIdx() {
		Cursor cursor= null ;
		int orderidx = 0;
		try {
			// An aggregate without GROUP BY returns one row even on an empty table, where MIN
			// yields NULL.
			String sql = "select Min(orderidx) as orderidx from userbook";
			cursor = db.rawQuery(sql, new String[] {});
			if (cursor.moveToFirst()) {
				orderidx = cursor.getInt(cursor.getColumnIndex("orderidx"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return orderidx;
	}

	@Override
	public Map<Integer,Integer> findBookCountByTag() {
		Cursor cursor= null ;
		Map<Integer,Integer> bdmap = new HashMap<Integer,Integer>();
		try {
			// Rows tagged 1, 1 and 2 produce the map {1=2, 2=1}.
			String sql = "select count(tag) as tagcount,tag from userbook  group by tag";
			cursor = db.rawQuery(sql, new String[] {});
			if (cursor.moveToFirst()) {
				
				do{
					bdmap.put(cursor.getInt(cursor.getColumnIndex("tag")), cursor.getInt(cursor.getColumnIndex("tagcount")));
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return bdmap;
	}
	
}

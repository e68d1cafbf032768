/*
 * Keeps a queue of pending sync records in the synchro table. Each row holds reqid, localid, a
 * serialized Action in postdata, and an iscommit flag that the class treats as 0 for pending and 1
 * for committed. insert and update compile a statement inside a transaction, and the finders run
 * raw queries and rebuild Synchro objects by deserializing postdata. findSynchroFirst and
 * deleteFirst both pick the row with the smallest localid, so they can be used as a peek/pop pair.
 * Several methods catch and print exceptions, so failures show up as -1, null, 0 or an empty list
 * rather than as errors.
 */
package cn.mibetia.androidpad.db.base.sync.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.db.base.SynchroDaoSupport;
import cn.mibetia.androidpad.db.base.sync.SynchroDao;
import cn.mibetia.androidpad.db.bean.Synchro;

import com.jalrenex.SerializableUitl;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

/**
 * db and getTableName() used below come from SynchroDaoSupport.
 */
public class SynchroDaoImpl extends SynchroDaoSupport<Synchro> implements SynchroDao{
	private static final String TAG ="SynchroDaoImpl";

	@Override
	public long insert(Synchro commit) {
		// Stays -1 when compiling or binding fails; executeInsert also gives -1 on failure.
		long ret = -1;
		SQLiteStatement stmt = null;
		try {
			db.beginTransaction();
			String sql = "INSERT INTO synchro(reqid,localid,postdata,iscommit) "
					+ "VALUES(?,?,?,?)";

			stmt = db.compileStatement(sql);
			// An error here is only printed and setTransactionSuccessful still runs, so the
			// transaction commits with nothing inserted and ret stays -1.
			try {
				stmt.clearBindings();
				stmt.bindLong(1, commit.getReqid());
				stmt.bindLong(2, commit.getLocalid());
				// The read methods undo this by deserializing the blob and casting it to Action.
				stmt.bindBlob(3, SerializableUitl.serialize(commit.getPostdata()));
				stmt.bindLong(4, commit.getCommit());
				ret = stmt.executeInsert();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The statement is closed before the transaction ends.
			if(stmt != null)
				stmt.close();
			if (db != null)
				db.endTransaction();
		}
		return ret;
	}

	@Override
	public Synchro findSynchroFirst() {
		Synchro ret = null;
		Cursor cursor = null;
		try {
			// "limit 0,1" means offset 0 and one row, so this is the row with the smallest
			// localid, the same row deleteFirst removes.
			cursor = db.rawQuery("select id, reqid,localid,postdata,iscommit from synchro order by localid limit 0,1;", 
					null);
			// On an empty table moveToFirst is false and null is returned.
			if(cursor.moveToFirst()){
				ret = new Synchro();
				ret.setId(cursor.getInt(cursor.getColumnIndex("id")));
				ret.setReqid(cursor.getInt(cursor.getColumnIndex("reqid")));
				ret.setLocalid(cursor.getInt(cursor.getColumnIndex("localid")));
				// If deserializing fails, the outer catch runs after ret was created, so a Synchro
				// with only id, reqid and localid set is returned.
				ret.setPostdata((Action)SerializableUitl.deserialize(cursor.getBlob(cursor.getColumnIndex("postdata"))));
				ret.setCommit(cursor.getLong(cursor.getColumnIndex("iscommit")));
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null)
				cursor.close();
		}
		
		return ret;
	}

	@Override
	public List<Synchro> findSynchro(int reqid) {
		Cursor cursor = null;
		List<Synchro> syns = new ArrayList<Synchro>();
		try {
			cursor = db.rawQuery("SELECT  id,reqid,localid,postdata,iscommit from synchro WHERE reqid=?", 
					new String[]{reqid+""});
			if(cursor.moveToFirst()){
				do{
					// A row that fails to deserialize is skipped, and the loop goes on to the next
					// row.
					try {
						Synchro syn = new Synchro();
						syn.setId(cursor.getInt(cursor.getColumnIndex("id")));
						syn.setReqid(cursor.getInt(cursor.getColumnIndex("reqid")));
						syn.setLocalid(cursor.getInt(cursor.getColumnIndex("localid")));
						syn.setPostdata((Action)SerializableUitl.deserialize(cursor.getBlob(cursor.getColumnIndex("postdata"))));
						syn.setCommit(cursor.getLong(cursor.getColumnIndex("iscommit")));
						syns.add(syn);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}while(cursor.moveToNext());
					
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null)
				cursor.close();
		}
		
		return syns;
	}

	@Override
	public List<Synchro> findSynchro(int reqid, int localid) {
		Cursor cursor = null;
		List<Synchro> syns = new ArrayList<Synchro>();
		try {
			cursor = db.rawQuery("SELECT id, reqid,localid,postdata,iscommit from synchro WHERE reqid=? AND localid=?", 
					new String[]{reqid+"",localid+""});
			// Only the first matching row is read, so the list has at most one element even when
			// several rows share reqid and localid.
			if(cursor.moveToFirst()){
				Synchro syn = new Synchro();
				syn.setId(cursor.getInt(cursor.getColumnIndex("id")));
				syn.setReqid(cursor.getInt(cursor.getColumnIndex("reqid")));
				syn.setLocalid(cursor.getInt(cursor.getColumnIndex("localid")));
				syn.setPostdata((Action)SerializableUitl.deserialize(cursor.getBlob(cursor.getColumnIndex("postdata"))));
				syn.setCommit(cursor.getLong(cursor.getColumnIndex("iscommit")));
				syns.add(syn);
					
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null)
				cursor.close();
		}
		
		return syns;
	}

	@Override
	public long deleteSynchroWhileCommited(int reqid, int id) {
		// Matches the primary id column, not localid, and only committed rows (iscommit=1). It
		// returns the number of rows deleted, which is 0 if the row is still pending.
		return db.delete(getTableName(), "reqid=? AND id=?   AND iscommit=1", new String[]{reqid+"", id+""});
	}

	@Override
	public long deleteSynchroWhileMerge(int reqid, int id) {
		// The counterpart of the method above, for rows still pending (iscommit=0).
		return db.delete(getTableName(), "reqid=? AND id=?   AND iscommit=0", new String[]{reqid+"", id+""});
	}

	@Override
	public int update(Synchro commit) {
		long ret = 0;
		SQLiteStatement stmt = null;
		try {
			db.beginTransaction();
			// Rows are matched on reqid and id, and reqid is written back with the same value, so
			// the row's reqid never changes here.
			String sql = "UPDATE synchro SET reqid=?,localid=?,postdata=?,iscommit=? WHERE reqid=? AND id=?;";	

			stmt = db.compileStatement(sql);
			try {
				stmt.clearBindings();
				stmt.bindLong(1, commit.getReqid());
				stmt.bindLong(2, commit.getLocalid());
				stmt.bindBlob(3, SerializableUitl.serialize(commit.getPostdata()));
				stmt.bindLong(4, commit.getCommit());
				stmt.bindLong(5, commit.getReqid());
				stmt.bindLong(6, commit.getId());
				ret = stmt.executeUpdateDelete();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(stmt != null)
				stmt.close();
			if (db != null)
				db.endTransaction();
		}
		// Row count from executeUpdateDelete; 0 when no row matched or the statement failed.
		return (int)ret;
	}

	@Override
	public long updateProgress(int reqid, int localid) {
		ContentValues values = new ContentValues();
        // Turns committed rows back into pending ones. For example, two rows with reqid 3, localid
        // 7 and iscommit 1 both become 0, and 2 is returned.
        values.put("iscommit", 0);
        return db.update(getTableName(), values, "reqid=? AND localid=? AND iscommit=1", new String[]{reqid+"", localid+""});
	}

	@Override
	public void deleteFirst() {
		try {
			// The subquery selects the id of the smallest-localid row, matching findSynchroFirst;
			// on an empty table nothing is deleted.
			db.execSQL("delete from synchro where id in (select id from synchro order by localid limit 0,1);");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	@Override
	public ArrayList<Synchro> findAllWhileUnCommid() {
		Cursor cursor = null;
		ArrayList<Synchro> syns = new ArrayList<Synchro>();
		try {
			// Columns are read by name below, so SELECT * is enough even if the table has extra
			// columns.
			cursor = db.rawQuery("SELECT * from synchro WHERE iscommit=?", 
					new String[]{"0"});
			if(cursor.moveToFirst()){

				do{
					try {
						Synchro syn = new Synchro();
						syn.setId(cursor.getInt(cursor.getColumnIndex("id")));
						syn.setReqid(cursor.getInt(cursor.getColumnIndex("reqid")));
						syn.setLocalid(cursor.getInt(cursor.getColumnIndex("localid")));
						syn.setPostdata((Action)SerializableUitl.deserialize(cursor.getBlob(cursor.getColumnIndex("postdata"))));
						syn.setCommit(cursor.getLong(cursor.getColumnIndex("iscommit")));
						syns.add(syn);
					} catch (Exception e) {
						e.printStackTrace();
					}
						
				}while(cursor.moveToNext());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null)
				cursor.close();
		}
		
		return syns;
	}

	@Override
	public void updateAllCommided() {
		ContentValues values = new ContentValues();
        values.put("iscommit", 1);
        // A null where clause updates every row, so all records are marked committed; the
        // changed-row count is discarded.
        db.update(getTableName(), values, null, null);
		
	}



}

/*
 * Stores and reads userinfo rows (usertype, member, shelfno, name, sex, credits, extend) through
 * the inherited db handle. The batch insert binds seven positional values per user into one reused
 * statement inside one transaction, and the two queries map cursor rows into UserInfo by column
 * name. Errors are printed and swallowed, so callers get -1, null or a possibly empty list.
 */
package cn.mibetia.androidpad.db.base.school.impl;

import cn.mibetia.androidpad.db.base.SchoolDBDaoSupport;
import cn.mibetia.androidpad.db.base.school.UserInfoDao;
import cn.mibetia.androidpad.db.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class UserInfoDaoImpl extends SchoolDBDaoSupport<UserInfo> implements
		UserInfoDao {

	/**
	 * 1：插入数据，生成表后，就没有删除和多次更新的时候，应用此方式
	 * 
	 * @param lstUserInfo
	 *            传入的集合
	 * @return long:最后一条插入记录的行id，失败为-1
	 */
	@Override
	public long insertList(List<UserInfo> lstUserInfo) {
		// Stays -1 for an empty list or when no insert succeeds; otherwise it holds the row id of
		// the last insert that succeeded.
		long result = -1;
		SQLiteStatement sqLiteStatement = null;
		try {
			// 1：开启插入数据的事务
			db.beginTransaction();
			String sql = "INSERT INTO userinfo VALUES(?,?,?,?,?,?,?)";
			sqLiteStatement = db.compileStatement(sql);
			// 逐条绑定并插入
			for (UserInfo userInfo : lstUserInfo) {
				// A failing row is printed and skipped while the loop continues, so the
				// transaction still commits the other rows.
				try {
					sqLiteStatement.clearBindings();
					sqLiteStatement.bindLong(1, userInfo.getUsertype());
					sqLiteStatement.bindLong(2, userInfo.getMember());
					sqLiteStatement.bindString(3, userInfo.getShelfno());
					sqLiteStatement.bindString(4, userInfo.getName());
					sqLiteStatement.bindLong(5, userInfo.getSex());
					sqLiteStatement.bindLong(6, userInfo.getCredits());
					sqLiteStatement.bindString(7, userInfo.getExtend());
					result = sqLiteStatement.executeInsert();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 3：释放资源
			if (sqLiteStatement != null) {
				sqLiteStatement.close();
			}
			// Calling endTransaction without setTransactionSuccessful, as after a null list, rolls
			// the transaction back.
			if (db != null) {
				if (db.isOpen()) {
					db.endTransaction();
				}
			}
		}
		return result;
	}

	/**
	 * 2：根据shelfno查找UserInfo对象数据
	 * 
	 * @return UserInfo：找到的信息，未找到时返回null
	 */
	@Override
	public UserInfo getUserInfoByShelfno(String shelfno) {
		// 1：定义需要查找的资源
		Cursor cursor = null;
		UserInfo userInfo = null;
		String sql =
				"SELECT usertype,member,shelfno,name,sex,credits,extend FROM userinfo WHERE shelfno=?";
		try {
			cursor = db.rawQuery(sql, new String[] { shelfno });
			// moveToFirst is false when nothing matches, which leaves the result null; with
			// several matches only the first row is mapped.
			if (cursor.moveToFirst()) {
				userInfo = new UserInfo();
				userInfo.setUsertype(cursor.getInt(cursor
						.getColumnIndex("usertype")));
				userInfo.setMember(cursor.getInt(cursor
						.getColumnIndex("member")));
				userInfo.setShelfno(cursor.getString(cursor
						.getColumnIndex("shelfno")));
				userInfo.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				userInfo.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				userInfo.setCredits(cursor.getInt(cursor
						.getColumnIndex("credits")));
				userInfo.setExtend(cursor.getString(cursor
						.getColumnIndex("extend")));

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userInfo;
	}

	@Override
	public ArrayList<UserInfo> getUserInfoByClassId(String[] classids) {
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		// An empty or null array returns early, which also guarantees at least one trailing comma
		// for deleteCharAt to remove.
		if( classids == null ||classids.length<=0) return users;
		// Every array entry is compared with the shelfno column.
		String sql = "SELECT usertype,member,shelfno,name,sex,credits,extend FROM userinfo WHERE 1=1 AND shelfno in ("; 
		Cursor cursor=null;
		try{
		  StringBuilder sb=new StringBuilder();
		  sb.append(sql);
		  // 用占位符绑定参数，null 值直接写入 NULL
		  List<String> args=new ArrayList<String>();
		  // Builds one placeholder per entry, writing null entries inline as NULL and collecting
		  // the rest as bind args. Example: {"a", null, "b"} gives IN (?,NULL,?) with args
		  // ["a","b"]; the NULL matches no row, since a comparison with NULL is never true.
		  for(int i=0;i<classids.length;i++){
			  if(classids[i]==null){
				  sb.append("NULL").append(",");
			  }else{
				  sb.append("?").append(",");
				  args.add(classids[i]);
			  }
		  }
		  sb.deleteCharAt(sb.length()-1);
		  // Results come back sorted by shelfno, not in input order, and a repeated id does not
		  // duplicate rows because IN only tests membership.
		  sb.append(")  order by shelfno ;");
		  cursor = db.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
		  
		  if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					UserInfo userInfo = new UserInfo();
					userInfo.setUsertype(cursor.getInt(cursor
							.getColumnIndex("usertype")));
					userInfo.setMember(cursor.getInt(cursor
							.getColumnIndex("member")));
					userInfo.setShelfno(cursor.getString(cursor
							.getColumnIndex("shelfno")));
					userInfo.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					userInfo.setSex(cursor.getInt(cursor
							.getColumnIndex("sex")));
					userInfo.setCredits(cursor.getInt(cursor
							.getColumnIndex("credits")));
					userInfo.setExtend(cursor.getString(cursor
							.getColumnIndex("extend")));
					users.add(userInfo);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return users;
	}

}

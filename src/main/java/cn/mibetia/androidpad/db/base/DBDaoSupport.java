/*
 * Maps annotated entity classes to SQLCipher tables through reflection. Each subclass picks its
 * database in createDBHelper, and the constructor opens one connection per database name or reuses
 * an open one. The CRUD methods turn @Coloumn fields into ContentValues and turn cursor rows back
 * into fields. Table and key names come from @TableName and @ID. Most methods print exceptions and
 * return 0, an empty list or null instead of throwing.
 */
package cn.mibetia.androidpad.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.ID;
import cn.mibetia.androidpad.db.base.annotation.TableName;
import cn.mibetia.androidpad.db.helper.BaseSQLiteOpenHelper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class DBDaoSupport<M> implements DAO<M> {
	@SuppressWarnings("unused")
	private static final String TAG = "DaoSupport";

	protected BaseSQLiteOpenHelper helper;

	protected volatile SQLiteDatabase db; 
	
	/**
	 * Static and shared by all subclasses, keyed by database name, so every DAO for one database
	 * uses the same open connection; entries are only ever added.
	 */
	protected static Map<String, SQLiteDatabase> map = new HashMap<String, SQLiteDatabase>();

	public DBDaoSupport() {
		synchronized (DBDaoSupport.class) {
			if (db == null) {
				// The helper must exist before the lookup because the map key comes from
				// helper.getNAME().
				createDBHelper();
				// 同名数据库共用一个连接
				SQLiteDatabase sqLiteDatabase = map.get(helper.getNAME());
				if (sqLiteDatabase != null) {
					db = sqLiteDatabase;
				} else {
					db = helper.getWritableDatabase(GloableParams.secret_key);
					map.put(helper.getNAME(), db);
					db.setMaxSqlCacheSize(250);
					db.execSQL("PRAGMA cache_size = 8000");
					db.execSQL("PRAGMA synchronous = OFF");
				}
			}
		}
	}

	/**
	 * 由子类创建对应数据库的帮助类
	 */
	protected abstract void createDBHelper();
	
	@Override
	public int delete(M m, Serializable whereValue) {
		int count = 0;
		try {
			// A null whereValue or a failing query is caught, and 0 deleted rows is returned.
			count = db.delete(getTableName(), getIdName(m) + " =? ", new String[] { whereValue.toString() });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public ArrayList<M> findAll() {
		Cursor cursor = null;
		ArrayList<M> list = new ArrayList<M>();
		try {
			cursor = db.query(getTableName(), null, null, null, null, null, null);
			// An exception part-way through, such as a bad int value, still returns the rows
			// already read.
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					M m = getInstance();
					fillField(cursor, m);
					list.add(m);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
			
		}
		return list;
	}

	@Override
	public List<M> findByCondition(String[] columns, String selection, String[] selectionArgs, String limit) {
		List<M> l = null;
		try {
			l = findByCondition(columns, selection, selectionArgs, null, null, null, limit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	@Override
	public List<M> findByCondition(String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		List<M> l = new ArrayList<M>();
		Cursor cursor = null;
		try {
			// Each row becomes a new M; columns left out of the projection leave those fields at
			// their defaults.
			cursor = db.query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			while (cursor.moveToNext()) {
				M m = getInstance();
				fillField(cursor, m);
				l.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return l;
	}

	@Override
	public long insert(M m) {
		long count = 0;
		try {
			ContentValues values = new ContentValues();
			fillContentValues(m, values);
			// Yields the row id from db.insert, or 0 when an exception is thrown first.
			count = db.insert(getTableName(), null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	@Override
	public int update(M m) {
		int count = 0;
		try {
			ContentValues values = new ContentValues();
			fillContentValues(m, values);
			// Matches on the first @ID field's column and value; a null ID value throws inside
			// getId, and update then returns 0.
			count = db.update(getTableName(), values, getIdName(m) + " =? ", new String[] { getId(m) });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	protected String getTableName() {
		// A throwaway instance is built only to read the annotation; without @TableName the name
		// is "".
		M m = getInstance();
		TableName tableName = m.getClass().getAnnotation(TableName.class);
		if (tableName != null) {
			return tableName.value();
		}
		return "";
	}

	/**
	 * 将游标中的值跟参数m对应起来，此方法将来只能给子类覆盖
	 * 
	 * @param cursor
	 * @param m
	 */
	protected void fillField(Cursor cursor, M m) {
		Field[] fields = m.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			Coloumn coloumn = field.getAnnotation(Coloumn.class);
			if (coloumn != null) {
				String columnValue = coloumn.value();
				int columnIndex = cursor.getColumnIndex(columnValue);
				// Columns missing from the cursor leave the field unchanged.
				if (columnIndex == -1) {
					continue;
				}
				String columnData = cursor.getString(columnIndex);
				try {
					Class<?> class1 = field.getType();
					// Every column is read as text. An int field is parsed, e.g. "12" becomes 12,
					// and any other field gets the string itself. A NULL or non-numeric int value
					// throws NumberFormatException, which is not caught here and reaches the
					// caller.
					if (class1 == int.class) {
						field.set(m, Integer.parseInt(columnData));
					} else {
						field.set(m, columnData);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将m中的属性和ContentValues 对应起来，子类将来可以覆盖
	 * 
	 * @param m
	 * @param values
	 */
	protected void fillContentValues(M m, ContentValues values) {
		Field[] fields = m.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			Coloumn coloumn = field.getAnnotation(Coloumn.class);
			if (coloumn != null) {
				String columnValue = coloumn.value();
				String columnData = "";
				try {
					try {
						// A null field value throws here, and the column is then written as "".
						columnData = field.get(m).toString();
					} catch (NullPointerException e) {
					}
					ID id = field.getAnnotation(ID.class);
					if (id != null) {
						// Auto-increment keys are left out so the database assigns them.
						if (!id.autoincrement()) {
							values.put(columnValue, columnData);
						}
					} else {
						if (TextUtils.isEmpty(columnData)) {
							columnData = "";
						}
						// Every value is stored as a string, e.g. an int 5 becomes "5".
						values.put(columnValue, columnData);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String getId(M m) {
		Field[] fields = m.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			ID id = field.getAnnotation(ID.class);
			if (id != null) {
				try {
					return field.get(m).toString();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private String getIdName(M m) {
		Field[] fields = m.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			ID id = field.getAnnotation(ID.class);
			if (id != null) {
				try {
					return field.getAnnotation(Coloumn.class).value();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Creates M from the first type argument of the concrete class's direct superclass. The DAO
	 * must therefore extend its parent with a concrete entity class, and that class needs a
	 * no-argument constructor, or null is returned.
	 */
	public M getInstance() {
		Class<?> clazz = this.getClass();
		Type type = clazz.getGenericSuperclass();
		// 获取第一个泛型类型的数组
		Type[] types = ((ParameterizedType) type).getActualTypeArguments();
		Class<?> class1 = (Class<?>) types[0];
		try {
			@SuppressWarnings("unchecked")
			M m = (M) class1.newInstance();
			return m;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void deleteAll() {
		// Failures here are not caught.
		db.delete(getTableName(), null, null);
	}

	public int findMinByColumnName(String cloumnName) {
		// The column name goes into the SQL text as given; the result is 0 when no row comes back
		// or the query fails.
		String sql = "select min(" + cloumnName + ") as minName" + " from " + getTableName();
		int minPos = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst())
				minPos = cursor.getInt(cursor.getColumnIndex("minName"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return minPos;
	}

}
